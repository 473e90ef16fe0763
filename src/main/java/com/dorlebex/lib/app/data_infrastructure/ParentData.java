/*
 * Holds a parent account's ID, email, password, language and flags, plus a registration status and
 * a user status that each map to a fixed int code. Instances move between Android components as a
 * Parcelable: writeToParcel writes the fields in one fixed order and the Parcel constructor reads
 * them back in that same order, so a new field must go at the same position in both. The
 * no-argument and field constructors both start with NOT_REGISTERED and PENDING.
 * createGuestParentData fills a guest profile from string resources, and printData logs the fields
 * with the password masked.
 */
package com.dorlebex.lib.app.data_infrastructure;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorlebex.lib.R;
import com.dorlebex.lib.util.AppLogger;

import java.util.Locale;

public class ParentData implements Parcelable {
	private final String TAG = ParentData.class.getName();
	
	/**
	 * Byte codes for booleans in the parcel; reading treats any non-zero byte as true, not just
	 * TRUE.
	 */
	private static final byte FALSE = 0;
	private static final byte TRUE = 1;
	
	private String mParentID;
	private String mEmail;
	private String mPassword;
	private String mLanguage;
	private boolean mIsSwapKidsRequirePassword;
	private boolean mIsGuest;
	/**
	 * Both constructors set this to NOT_REGISTERED and writeToParcel calls getValue on it, so it
	 * must not be null when the object is parcelled.
	 */
	private REGISTRATION_STATUS mRegistrationStatus;
	private USER_STATUS mUserStatus;
	private boolean mIsCanShowPromoted;
	private boolean mIsProUser;
	
	public enum REGISTRATION_STATUS{
		NOT_REGISTERED(0), REGISTERED_NO_CREDIT_CARD(1), REGISTERED_WITH_CREDIT_CARD(2);
		
		private int mValue;
		
		REGISTRATION_STATUS(int value){
			mValue = value;
		}
		
		public int getValue(){
			return mValue;
		}
		
		/**
		 * Codes outside 0 to 2 fall back to NOT_REGISTERED, so reading a parcel never fails on an
		 * unknown code; for example 5 gives NOT_REGISTERED.
		 */
		static public REGISTRATION_STATUS convertValueToObject(int value){
			REGISTRATION_STATUS result = REGISTRATION_STATUS.NOT_REGISTERED;
			
			switch (value) {
			case 0:
				result = REGISTRATION_STATUS.NOT_REGISTERED;
				break;
				
			case 1:
				result = REGISTRATION_STATUS.REGISTERED_NO_CREDIT_CARD;
				break;
				
			case 2:
				result = REGISTRATION_STATUS.REGISTERED_WITH_CREDIT_CARD;
				break;

			default:
				break;
			}
			
			return result;
		}
	}
	
	public enum USER_STATUS{
		ACTIVE(1), PENDING(2), NOT_VERIFIED(3);
		
		private int mValue;
		
		USER_STATUS(int value){
			mValue = value;
		}
		
		public int getValue(){
			return mValue;
		}
		
		/**
		 * Codes outside 1 to 3, including 0, fall back to PENDING; for example 7 gives PENDING.
		 */
		static public USER_STATUS convertValueToObject(int value){
			USER_STATUS result = PENDING;
			
			switch (value) {
				case 1:
					result = ACTIVE;
					break;
					
				case 2:
					result = PENDING;
					break;
					
				case 3:
					result = NOT_VERIFIED;
					break;	
				default:
					break;
			}
			
			return result;
		}
	}
	
	public ParentData(){
		mRegistrationStatus = REGISTRATION_STATUS.NOT_REGISTERED;
		mUserStatus = USER_STATUS.PENDING;
	}
	
	/**
	 * Reads four strings, two flag bytes, the registration int, two more flag bytes, then the user
	 * status int, mirroring writeToParcel; any change in order would put values into the wrong
	 * fields.
	 */
	public ParentData(Parcel in){
		mParentID = in.readString();
		mEmail = in.readString();
		mPassword = in.readString();
		mLanguage = in.readString();
		mIsSwapKidsRequirePassword = (in.readByte() != FALSE);
		mIsGuest = (in.readByte() != FALSE);
		mRegistrationStatus = REGISTRATION_STATUS.convertValueToObject(in.readInt());
		mIsCanShowPromoted = (in.readByte() != FALSE);
		mIsProUser = (in.readByte() != FALSE);
		mUserStatus = USER_STATUS.convertValueToObject(in.readInt());
	}
	
	/**
	 * Statuses are not parameters here; they start at NOT_REGISTERED and PENDING, the same as the
	 * no-argument constructor.
	 */
	public ParentData(String parentID, String email, String password, String language, boolean isSwapKidsRequirePassword, boolean isGuest, boolean isCanShowPromoted,boolean isProUser){
		mRegistrationStatus = REGISTRATION_STATUS.NOT_REGISTERED;
		mUserStatus = USER_STATUS.PENDING;
		
		mParentID = parentID;
		mEmail = email;
		mPassword = password;
		mLanguage = language;
		mIsSwapKidsRequirePassword = isSwapKidsRequirePassword;
		mIsGuest = isGuest;
		mIsCanShowPromoted = isCanShowPromoted;
		mIsProUser = isProUser;
	}
	
	public String getParentID() {
		return mParentID;
	}
	
	public void setParentID(String parentID) {
		this.mParentID = parentID;
	}
	
	public String getEmail() {
		return mEmail;
	}
	
	public void setEmail(String email) {
		this.mEmail = email;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public void setPassword(String password) {
		this.mPassword = password;
	}
	

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String language) {
		this.mLanguage = language;
	}

	public boolean getIsSwapKidsRequirePassword() {
		return mIsSwapKidsRequirePassword;
	}

	public void setIsSwapKidsRequirePassword(boolean isSwapKidsRequirePassword) {
		this.mIsSwapKidsRequirePassword = isSwapKidsRequirePassword;
	}
	
	
	public boolean getIsCanShowPromoted() {
		return mIsCanShowPromoted;
	}

	public void setIsCanShowPromoted(boolean isCanShowPromoted) {
		this.mIsCanShowPromoted = isCanShowPromoted;
	}

	
	public boolean getIsProUser() {
		return mIsProUser;
	}

	public void setIsProUser(boolean isProUser) {
		this.mIsProUser = isProUser;
	}

	public boolean getIsGuest() {
		return mIsGuest;
	}

	public void setIsGuest(boolean isGuest) {
		this.mIsGuest = isGuest;
	}

	public  REGISTRATION_STATUS getRegistrationStatus() {
		return mRegistrationStatus;
	}

	public USER_STATUS getUserStatus() {
		return mUserStatus;
	}

	public  void setRegistrationStatus(REGISTRATION_STATUS registrationStatus) {
		this.mRegistrationStatus = registrationStatus;
	}

	public void setUserStatus(USER_STATUS userStatus) {
		this.mUserStatus = userStatus;
	}

	public void printData(){
		AppLogger.printDebbugLog(TAG, "*** ParentData ***");
		AppLogger.printDebbugLog(TAG, "Parent ID = " + mParentID);
		AppLogger.printDebbugLog(TAG, "Email = " + mEmail);
		// Logs only whether a password is set: "***" when present, "null" otherwise.
		AppLogger.printDebbugLog(TAG, "Password = " + (mPassword != null ? "***" : null));
		AppLogger.printDebbugLog(TAG, "Language = " + mLanguage);
		AppLogger.printDebbugLog(TAG, "Is swap kids require password = " + Boolean.toString(mIsSwapKidsRequirePassword));
		AppLogger.printDebbugLog(TAG, "Guest = " + Boolean.toString(mIsGuest));
		AppLogger.printDebbugLog(TAG, "Is can show promoted = " + Boolean.toString(mIsCanShowPromoted));
		AppLogger.printDebbugLog(TAG, "Is pro user = " + Boolean.toString(mIsProUser));
	}
	
	/**
	 * With a null context this returns a plain default object: null strings, NOT_REGISTERED and
	 * PENDING, and not marked as a guest.
	 */
	public static ParentData createGuestParentData(Context context){
		ParentData result = new ParentData();
		
		if (context != null) {
			result.setParentID(context.getString(R.string.GUEST_USER_ID));
			result.setEmail(context.getString(R.string.GUEST_EMAIL));
			result.setPassword(context.getString(R.string.GUEST_PASSWORD));
			result.setIsGuest(true);
			// Uses the device default locale's language code, for example "en".
			result.setLanguage(Locale.getDefault().getLanguage());
			result.setIsSwapKidsRequirePassword(false);
			result.setIsCanShowPromoted(true);
		}
		
		return result;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mParentID);
		dest.writeString(mEmail);
		dest.writeString(mPassword);
		dest.writeString(mLanguage);
		dest.writeByte((byte) (mIsSwapKidsRequirePassword ? TRUE : FALSE));
		dest.writeByte((byte) (mIsGuest ? TRUE : FALSE));
		dest.writeInt(mRegistrationStatus.getValue());
		dest.writeByte((byte) (mIsCanShowPromoted ? TRUE : FALSE));
		dest.writeByte((byte) (mIsProUser ? TRUE : FALSE));
		dest.writeInt(mUserStatus.getValue());
	}
	
	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ParentData> CREATOR = new Parcelable.Creator<ParentData>() {
		@Override
		public ParentData createFromParcel(final Parcel in) {
			return new ParentData(in);
		}

		@Override
		public ParentData[] newArray(int size) {
			return new ParentData[size];
		}
	};
}
