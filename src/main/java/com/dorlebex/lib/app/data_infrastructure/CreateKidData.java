package com.dorlebex.lib.app.data_infrastructure;

import android.graphics.Bitmap;

import com.dorlebex.lib.util.AppLogger;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Collects the fields entered while creating a kid profile. Name validity is stored as passed to
 * setIsKidNameValid, birthdate validity is recomputed only by getIsKidBirthdateValid, and gender
 * and language validity are computed on every call.
 */
public class CreateKidData implements Serializable {


    private static final long serialVersionUID = 1L;
    private final String TAG = CreateKidData.class.getSimpleName();

	// kid name
	private String mKidName;
	//kid ID (if exists)
	private String mKidID;

	// Avatar bitmap
	private transient Bitmap mAvatarBitmap;
	// kid gender
	private KidData.KID_GENDER mKidGender;
	// kid birthdate - month
	private String mKidBirthdate_MONTH;
	// kid birthdate - year
	private String mKidBirthdate_YEAR;
	// the selected language to create the account with.
	private String[] mContentLanguageCodeArray;
	
	
	// Default Birthdate constants
	private final int DEFAULT_BIRTH_DAY = 1;
	
	// various validation flags
	private boolean mIsKidNameValid;
	/**
	 * Stays false until getIsKidBirthdateValid() runs. printData() and getIsCreateKidDataValid()
	 * read this field as last stored and do not recompute it.
	 */
	private boolean mIsKidBirthdateValid;
	
	
	public CreateKidData(){
		
	}
	
	
	
	public void setKidID(String kidID){
		mKidID = kidID;
	}
	
	public String getKidID(){
		return mKidID;
	}
	
	public void setAvatarBitmap(Bitmap avatarBitmap){
		mAvatarBitmap = avatarBitmap;
	}
	
	public Bitmap getAvatarBitmap(){
		return mAvatarBitmap;
	}


	/**
	 * Only checks that the array is non-null and non-empty. The codes inside it are not examined.
	 */
	public boolean getIsContentLanguageValid(){
		return (mContentLanguageCodeArray != null && mContentLanguageCodeArray.length > 0 );
	}

	
	/**
	 * 
	 * @return a String array contains the Countries Codes of the languages for this kid. <br>
	 * Example: return[0] = "EN". return[1] = "ES".
	 */
	public String[] getContentLanguageArray(){
		return mContentLanguageCodeArray;
	}
	
	/**
	 * Set the Country codes for the ISO country codes of the languages this kid speaks. <br>
	 * Example: "EN", "ES". 
	 * @param contentLanguageArray
	 */
	public void setContentLanguageArray(String[] contentLanguageArray){
		mContentLanguageCodeArray = contentLanguageArray;
	}
	
	public String getKidName() {
		return mKidName;
	}


	public void setKidName(String kidName) {
		this.mKidName = kidName;
	}
	
	
	
	/**
	 * return the Time stamp of the Kid's birth date in seconds
	 * @return
	 */
	public String getKidBirthdate(){
		// Stays null when month or year is missing or is not a number, so callers must handle a
		// null result.
		String birthdateTimeStamp = null;
		
		if(mKidBirthdate_MONTH != null && mKidBirthdate_YEAR != null){
			try {
				Calendar cal = Calendar.getInstance();
				// Calendar months are zero-based, so month "10" becomes 9. Only year, month and
				// day are set, so the time of day comes from the current moment. Out-of-range
				// months roll over: "13" gives January of the next year.
				cal.set(Integer.parseInt(mKidBirthdate_YEAR), (Integer.parseInt(mKidBirthdate_MONTH)-1), DEFAULT_BIRTH_DAY);
				AppLogger.printDebbugLog(TAG, ">>>> Kid birthdate = " + cal.getTimeInMillis());
				// Dividing milliseconds by 1000 gives whole seconds, the same unit KidData uses
				// for its birth date string.
				birthdateTimeStamp = String.valueOf((cal.getTimeInMillis()/1000) );
			}
			catch(Exception ex){
				AppLogger.printErrorLog(TAG, "Error when trying to convert kid birthdate to time stamp: " + ex.getMessage());
			}
		}
		
		return birthdateTimeStamp;
		
	}
	
	/**
	 * The Kid Birthdate Month(number) Example "10" = October.
	 * @param kidBirthdate_MONTH
	 */
	public void setKidBirthdate_MONTH(String kidBirthdate_MONTH) {
		mKidBirthdate_MONTH = kidBirthdate_MONTH;
	}


	/**
	 * The Kid Birthdate Year Example "2000"
	 * @param kidBirthdate_YEAR
	 */
	public void setKidBirthdate_YEAR(String kidBirthdate_YEAR) {
		mKidBirthdate_YEAR = kidBirthdate_YEAR;
	}



	public KidData.KID_GENDER getKidGender() {
		return mKidGender;
	}


	public void setKidGender(KidData.KID_GENDER kidGender) {
		this.mKidGender = kidGender;
	}

	
	

	/**
	 * Returns if Kid Name data is valid or not
	 * @return
	 */
	public boolean getIsKidNameValid(){
		return mIsKidNameValid;
	}
	
	/**
	 * Set if the Kid Name data is valid or not
	 * @param isKidNameValid 
	 */
	public void setIsKidNameValid(boolean isKidNameValid){
		mIsKidNameValid = isKidNameValid;
	}
	
	/**
	 * Returns if Kid Birth Date data is valid or not
	 * @return
	 */
	public boolean getIsKidBirthdateValid(){
		// Month only has to be non-empty and year exactly four characters. Neither is checked to
		// be numeric here.
		if((mKidBirthdate_MONTH != null && mKidBirthdate_MONTH.length() > 0) 
				&& (mKidBirthdate_YEAR != null && mKidBirthdate_YEAR.length() == 4) ){
			
			mIsKidBirthdateValid = true;
		}
		else{
			mIsKidBirthdateValid = false;
		}
		
		return mIsKidBirthdateValid;
	}
	
	
	/**
	 * Returns if the kid gender data are valid or not
	 * @return
	 */
	public boolean getIsKidGenderValid(){
		if(mKidGender != null){
			return true;
		}
		
		return false;
	}
	
    public void printData(){
        AppLogger.printDebbugLog(TAG, "*** CreateKidData ***");
        AppLogger.printDebbugLog(TAG, "Kid name = " + mKidName);
        AppLogger.printDebbugLog(TAG, "Kid gender = " + mKidGender);
        AppLogger.printDebbugLog(TAG, "Kid birthdate month = " + mKidBirthdate_MONTH);
        AppLogger.printDebbugLog(TAG, "Kid birthdate year = " + mKidBirthdate_YEAR);
        
        AppLogger.printDebbugLog(TAG, "Is name valid = " + Boolean.toString(mIsKidNameValid));
        AppLogger.printDebbugLog(TAG, "Is gender valid = " + Boolean.toString(getIsKidGenderValid()));
        AppLogger.printDebbugLog(TAG, "Is birthdate valid = " + Boolean.toString(mIsKidBirthdateValid));
        
        if(mContentLanguageCodeArray != null){
        	AppLogger.printDebbugLog(TAG, "-- Content Language --");
        	for(String languageCode:mContentLanguageCodeArray ){
        		AppLogger.printDebbugLog(TAG, languageCode);
        	}
        }
        AppLogger.printDebbugLog(TAG, "Is content language valid = " + Boolean.toString(getIsContentLanguageValid()));
        
        AppLogger.printDebbugLog(TAG, "Is create kid profile valid = " + Boolean.toString(getIsCreateKidDataValid()));
    }
	
	/**
	 * returns if the all the data fields of this object is valid or not. 
	 * can be used to make sure all the required fields have been set.
	 * @return
	 */
	public boolean getIsCreateKidDataValid(){
		// Relies on getIsKidBirthdateValid() having been called after the birth date was last set,
		// because that flag is not refreshed here.
		return mIsKidNameValid && mIsKidBirthdateValid && getIsKidGenderValid() && getIsContentLanguageValid();
		
	}


    /**
     *
     * @return the Kid's age
     */
    public int getKidAge(){
        // Age is in whole years, one less than the year difference until this year's birthday. It
        // stays 0 when month or year is missing or fails to parse, and a future year gives a
        // negative value.
        int age = 0;

        if(mKidBirthdate_MONTH != null && mKidBirthdate_YEAR != null){
            try {
                Calendar birth = Calendar.getInstance();
                birth.set(Integer.parseInt(mKidBirthdate_YEAR), (Integer.parseInt(mKidBirthdate_MONTH)-1), DEFAULT_BIRTH_DAY);
                Calendar now = Calendar.getInstance();
                age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                        || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                        && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                    age--;
                }
            }
            catch(Exception ex){
                AppLogger.printErrorLog(TAG, "Error when trying to convert kid birthdate to time stamp: " + ex.getMessage());
            }
        }

        return age;
    }
}
