/*
 * Collects registration input (user ID, email, password, language, pro flag) together with
 * validity flags. Callers set the email and password validity, while setLanguage computes language
 * validity itself. getIsRegistrationValid combines only the email and password flags.
 */
package com.dorlebex.lib.app.data_infrastructure;

public class RegistrationData{
	public static final String DEFAULT_LANGUAGE = "en";
	private String mUserID;
	private String mEmail;
	private String mPassword;
	private String mLanguage;
	private boolean mIsEmailValid;
	private boolean mIsPasswordValid;
	private boolean mIsLanguageValid;
	private boolean mIsProUser;
	
	/**
	 * Sets the default language directly rather than through setLanguage, so mIsLanguageValid
	 * stays false until setLanguage is called.
	 */
	public RegistrationData(){
		mLanguage = DEFAULT_LANGUAGE;
	}
	
	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String language) {
		this.mLanguage = language;
		
		// A null or empty language marks it invalid; any other string, such as "fr", marks it
		// valid.
		if (mLanguage != null && !mLanguage.isEmpty()) {
			mIsLanguageValid = true;
		}else {
			mIsLanguageValid = false;
		}
	}
	
	public String getUserID(){
		return mUserID;
	}
	
	public void setUserID(String userId){
		this.mUserID = userId;
	}
	
	public String getEmail(){
		return mEmail;
	}
	
	public void setEmail(String email){
		this.mEmail = email;
	}
	
	public String getPassword(){
		return mPassword;
	}
	
	public void setPassword(String password){
		this.mPassword = password;
	}
	
	public void setIsEmailValid(boolean bool){
		mIsEmailValid = bool;
	}
	
	public void setIsPasswordValid(boolean bool){
		mIsPasswordValid = bool;
	}
	
	public boolean getIsEmailValid(){
		return mIsEmailValid;
	}
	
	public boolean getIsPasswordValid(){
		return mIsPasswordValid;
	}
	
	public boolean getIsLanguageValid(){
		return mIsLanguageValid;
	}
	
	/**
	 * Language validity is not part of this check.
	 */
	public boolean getIsRegistrationValid(){
		return mIsEmailValid && mIsPasswordValid;
	}
	
	public boolean getIsProUser(){
		return mIsProUser;
	}
	
	public void setIsProUser(boolean value){
		mIsProUser = value;
	}
	
	/**
	 * Clears email, password and all three validity flags and restores "en", but keeps mUserID and
	 * mIsProUser.
	 */
	public void reset(){
		mEmail = null;
		mPassword = null;
		mLanguage = DEFAULT_LANGUAGE;
		mIsEmailValid = false;
		mIsPasswordValid = false;
		mIsLanguageValid = false;
	}
}
