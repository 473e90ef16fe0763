package com.dorlebex.lib.app.data_infrastructure;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorlebex.lib.R;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Parcelable kid profile. Only ID, birth date, name, gender and coins balance cross a Parcel.
 * Timer data, content languages, URLs, password and all flags are left behind and take default
 * values on the receiving side.
 */
public class KidData implements Parcelable {

    private final String TAG = KidData.class.getSimpleName();


    /**
     * the kid's ID.
     */
    private String mKidID;

    /**
     * Kid's birth date.
     */
    private String mKidBirthDate;

    /**
     * Holds the Kid's Selected Content Languages.
     */
    private ArrayList<String> mContentLanguageArrayList;

    /**
     * The coins balance of this user.
     */
    private int mCoinsBalance;


    public enum KID_GENDER {
        /**
         * These strings are what goes into a Parcel. ALL writes "all", and createFromString maps
         * it back to ALL because any value other than "M" or "F" does, so every constant survives
         * a round trip.
         */
        BOY("M"), GIRL("F"), ALL("all");

        private String mGender;

        KID_GENDER(String kidGender) {
            mGender = kidGender;
        }

        public String getValue() {
            return mGender;
        }


        /**
         * returns the correct KID_GENDER enum from the String parameter. if a valid String is not provided KID_GENDER.ALL is returned
         *
         * @param kidGender the Kid Gender in String. Possible values: "M" for BOY, "F" for GIRL.
         * @return
         */
        public static KID_GENDER createFromString(String kidGender) {
            // Matching is exact and case-sensitive, so null, "m" and "" all give ALL.
            KID_GENDER gender = KID_GENDER.ALL;

            if (kidGender != null) {
                if (kidGender.equals(KID_GENDER.BOY.getValue())) {
                    gender = KID_GENDER.BOY;
                } else if (kidGender.equals(KID_GENDER.GIRL.getValue())) {
                    gender = KID_GENDER.GIRL;
                }
            }

            return gender;
        }

    }

    /**
     * Defaults to ALL. writeToParcel calls getValue() on it, so it must not be null when the
     * object is parcelled.
     */
    private KID_GENDER mKidGender = KID_GENDER.ALL;

    /**
     * Holds the Kid's Timer configuration
     */
    private TimerData mTimerData;


    /**
     * Kid's Name.
     */
    private String mKidName;

    /**
     * the URL to the Kid's Avatar.
     */
    private String mKidAvatarURL;

    /**
     * the URL to the desktop background image.
     */
    private String mKidDesktopBackgroundURL;

    /**
     * Kid's unblocking password.
     */
    private String mKidPassword;

    /**
     * Indicates if Kid's timer settings are enabled or not.
     */
    private boolean mIsTimerEnabled;

    /**
     * Indicates if all the preloaded apps are sync'd with the server.
     */
    private boolean mIsPreloadedAppsSynced;

    /**
     * Indicates if all the apps are sync'd with the server.
     */
    private boolean mIsAppsSyncedWithServer;

    /**
     * Indicates if Kid's wall is enabled
     */
    private boolean mIsWallEnabled;

    /**
     * Indicates if Kid's Wall notifications are enabled or not
     */
    private boolean mIsWallNotificationsEnabled;

    /**
     * Indicates if Kid's friends settings are enabled or not.
     */
    private boolean mIsFriendsEnabled;

    /**
     * Indicates if parent needs to add password to download apps from feed
     */
    private boolean mIsDownloadAppsRequiresPassword;

    /**
     * Indicates if parent needs to enter password to quit app
     */
    private boolean mIsQuitWithPassword;

    /**
     * Indicates if kid user blocks the incoming phone calls or not.
     */
    private boolean mIsBlockPhoneCalls;

    /**
     * Default Constructor
     */
    public KidData() {

        // Only this constructor creates the timer data and the language list. setKidID and
        // addContentLanguage rely on both being non-null.
        mTimerData = new TimerData();
        mContentLanguageArrayList = new ArrayList<String>();
    }

    /**
     * Reads must follow the exact order and types written by writeToParcel. Timer data and the
     * language list stay null in an object built here, so setKidID and addContentLanguage throw
     * NullPointerException on it until setters supply them.
     */
    public KidData(Parcel in) {
        mKidID = in.readString();
        mKidBirthDate = in.readString();
        mKidName = in.readString();
        mKidGender = KID_GENDER.createFromString(in.readString());
        mCoinsBalance = in.readInt();
    }

    /**
     * @param contentLanguageArrayList the contentLanguageArrayList to set
     */
    public void setContentLanguageArrayList(
            ArrayList<String> contentLanguageArrayList) {
        // Stores the caller's list itself. Passing null makes addContentLanguage throw.
        mContentLanguageArrayList = contentLanguageArrayList;
    }


    /**
     * @return the mContentLanguageArrayList
     */
    public ArrayList<String> getContentLanguageArrayList() {
        return mContentLanguageArrayList;
    }

    /**
     * Adds a String representing a content language to the arrayList
     *
     * @param countryISO the language code. Example: "EN".
     */
    public void addContentLanguage(String countryISO) {
        // No duplicate or format check is made, so the same code can be added twice.
        mContentLanguageArrayList.add(countryISO);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order and these types matched with KidData(Parcel). Gender is written as its
        // string value and read back through createFromString.
        dest.writeString(mKidID);
        dest.writeString(mKidBirthDate);
        dest.writeString(mKidName);
        dest.writeString(mKidGender.getValue());
        dest.writeInt(mCoinsBalance);
    }

    /**
     * @param coinsBalance the coinsBalance to set
     */
    public void setCoinsBalance(int coinsBalance) {
        this.mCoinsBalance = coinsBalance;
    }

    public int getCoinsBalance() {
        return mCoinsBalance;
    }


    public String getKidID() {
        return mKidID;
    }


    public void setKidID(String kidID) {
        mKidID = kidID;

        // Keeps the timer data's kid ID in step with this one. A null timer makes this line throw.
        mTimerData.setKidID(kidID);
    }


    /**
     * @return the kidBirthDate
     */
    public String getKidBirthDate() {
        return mKidBirthDate;
    }


    /**
     * @param kidBirthDate the kidBirthDate to set
     */
    public void setKidBirthDate(String kidBirthDate) {
        mKidBirthDate = kidBirthDate;
    }


    /**
     * @return the kidName
     */
    public String getKidName() {
        return mKidName;
    }


    /**
     * @param kidName the kidName to set
     */
    public void setKidName(String kidName) {
        mKidName = kidName;
    }


    /**
     * @return the kidGender
     */
    public KID_GENDER getKidGender() {
        return mKidGender;
    }


    /**
     * @param kidGender the kidGender to set
     */
    public void setKidGender(KID_GENDER kidGender) {
        mKidGender = kidGender;
    }


    /**
     * @return the kidAvatarURL
     */
    public String getKidAvatarURL() {
        return mKidAvatarURL;
    }


    /**
     * @param kidAvatarURL the kidAvatarURL to set
     */
    public void setKidAvatarURL(String kidAvatarURL) {
        mKidAvatarURL = kidAvatarURL;
    }


    /**
     * @return the kidPassword
     */
    public String getKidPassword() {
        return mKidPassword;
    }


    /**
     * @param kidPassword the kidPassword to set
     */
    public void setKidPassword(String kidPassword) {
        mKidPassword = kidPassword;
    }


    /**
     * @return the kidDesktopBackgroundURL
     */
    public String getKidDesktopBackgroundURL() {
        return mKidDesktopBackgroundURL;
    }


    /**
     * @param kidDesktopBackgroundURL the kidDesktopBackgroundURL to set
     */
    public void setKidDesktopBackgroundURL(String kidDesktopBackgroundURL) {
        mKidDesktopBackgroundURL = kidDesktopBackgroundURL;
    }


    /**
     * get value for the <code>mIsPreloadedAppsSynced</code> data member. this indicates that all the preloaded apps are sync'd correctly with the server.
     *
     * @return the mIsPreloadedAppsSynced
     */
    public boolean getIsPreloadedAppsSynced() {
        return mIsPreloadedAppsSynced;
    }


    /**
     * set the value for the <code>mIsPreloadedAppsSynced</code> data member. indicating if the preloaded apps are sync'd with the server.
     *
     * @param isPreloadedAppsSynced the mIsPreloadedAppsSynced to set
     */
    public void setIsPreloadedAppsSynced(boolean isPreloadedAppsSynced) {
        mIsPreloadedAppsSynced = isPreloadedAppsSynced;
    }

    /**
     * get value for the <code>mIsAppsSyncedWithServer</code> data member. this indicates that all the apps have been sync'd with the server.
     *
     * @return the mIsAppsSyncedWithServer
     */
    public boolean getIsAppsSyncedWithServer() {
        return mIsAppsSyncedWithServer;
    }


    /**
     * set the value for the <code>mIsAppsSyncedWithServer</code> data member. indicating if the apps are sync'd with the server.
     *
     * @param isAppsSyncedWithServer the mIsAppsSyncedWithServer to set
     */
    public void setIsAppsSyncedWithServer(boolean isAppsSyncedWithServer) {
        mIsAppsSyncedWithServer = isAppsSyncedWithServer;
    }

    /**
     * get value for the <code>mIsTimerEnabled</code> data member. this indicates if the Timer is enabled or not.
     *
     * @return the mIsTimerEnabled
     */
    public boolean getIsTimerEnabled() {
        return mIsTimerEnabled;
    }


    /**
     * set the value for the <code>mIsTimerEnabled</code> data member. indicating if the Timer is enabled or not.
     *
     * @param isTimerEnabled the mIsTimerEnabled to set
     */
    public void setIsTimerEnabled(boolean isTimerEnabled) {
        mIsTimerEnabled = isTimerEnabled;
    }

    /**
     * get value for the <code>mIsWallEnabled</code> data member. this indicates if the Wall is enabled or not.
     *
     * @return the mIsWallEnabled
     */
    public boolean getIsWallEnabled() {
        return mIsWallEnabled;
    }


    /**
     * set the value for the <code>mIsWallEnabled</code> data member. indicating if the Wall is enabled or not.
     *
     * @param isWallEnabled the mIsWallEnabled to set
     */
    public void setIsWallEnabled(boolean isWallEnabled) {
        mIsWallEnabled = isWallEnabled;
    }

    /**
     * get value for the <code>mIsWallNotificationsEnabled</code> data member. this indicates if the Wall notifications are enabled or not.
     *
     * @return the mIsWallNotificationsEnabled
     */
    public boolean getIsWallNotificationsEnabled() {
        return mIsWallNotificationsEnabled;
    }


    /**
     * set the value for the <code>mIsWallNotificationsEnabled</code> data member. indicating if the wall notifications are enabled or not.
     *
     * @param isWallNotificationsEnabled the mIsWallNotificationsEnabled to set
     */
    public void setIsWallNotificationsEnabled(boolean isWallNotificationsEnabled) {
        mIsWallNotificationsEnabled = isWallNotificationsEnabled;
    }

    /**
     * get value for the <code>mIsFriendsEnabled</code> data member. this indicates if the Friends are enabled or not.
     *
     * @return the mIsFriendsEnabled
     */
    public boolean getIsFriendsEnabled() {
        return mIsFriendsEnabled;
    }


    /**
     * set the value for the <code>mIsFriendsEnabled</code> data member. indicating if the Friends are enabled or not.
     *
     * @param isFriendsEnabled the mIsFriendsEnabled to set
     */
    public void setIsFriendsEnabled(boolean isFriendsEnabled) {
        mIsFriendsEnabled = isFriendsEnabled;
    }

    /**
     * get value for the <code>mIsDownloadAppsRequiresPassword</code> data member. this indicates if the parent needs to add password to download apps from feed.
     *
     * @return the mIsDownloadAppsRequiresPassword
     */
    public boolean getIsDownloadAppsRequiresPassword() {
        return mIsDownloadAppsRequiresPassword;
    }


    /**
     * set the value for the <code>mIsDownloadAppsRequiresPassword</code> data member. indicating if the parent needs to add password to download apps from feed.
     *
     * @param isDownloadAppsRequiresPassword the mIsDownloadAppsRequiresPassword to set
     */
    public void setIsDownloadAppsRequiresPassword(boolean isDownloadAppsRequiresPassword) {
        mIsDownloadAppsRequiresPassword = isDownloadAppsRequiresPassword;
    }


    /**
     * get value for the <code>mIsQuitWithPassword</code> data member. this indicates if the parent needs to enter password to quit app.
     *
     * @return the mIsQuitWithPassword
     */
    public boolean getIsQuitWithPassword() {
        return mIsQuitWithPassword;
    }


    /**
     * set the value for the <code>mIsQuitWithPassword</code> data member. indicating if the parent needs to enter password to quit app.
     *
     * @param isQuitWithPassword the mIsQuitWithPassword to set
     */
    public void setIsQuitWithPassword(boolean isQuitWithPassword) {
        mIsQuitWithPassword = isQuitWithPassword;
    }


    /**
     * @return the timerData
     */
    public TimerData getTimerData() {
        return mTimerData;
    }


    /**
     * @param timerData the timerData to set
     */
    public void setTimerData(TimerData timerData) {
        // The new timer data is not given the current kid ID here. Call setKidID afterwards if it
        // needs one.
        mTimerData = timerData;
    }

    public void printData() {
        AppLogger.printDebbugLog("*** KidData ***");

        AppLogger.printDebbugLog(TAG, "Kid ID = " + mKidID);
        AppLogger.printDebbugLog(TAG, "Kid Coins Balance = " + mCoinsBalance);
        AppLogger.printDebbugLog(TAG, "Kid birth date = " + mKidBirthDate);
        AppLogger.printDebbugLog(TAG, "Kid name = " + mKidName);
        AppLogger.printDebbugLog(TAG, "Kid gender = " + mKidGender);
        AppLogger.printDebbugLog(TAG, "Kid avatar URL = " + mKidAvatarURL);
        AppLogger.printDebbugLog(TAG, "Kid desktop backgroundURL = " + mKidDesktopBackgroundURL);

        AppLogger.printDebbugLog(TAG, "Is preloaded apps synced = " + Boolean.toString(mIsPreloadedAppsSynced));
        AppLogger.printDebbugLog(TAG, "Is timer enabled = " + Boolean.toString(mIsTimerEnabled));
        AppLogger.printDebbugLog(TAG, "Is apps synced with server = " + Boolean.toString(mIsAppsSyncedWithServer));

        AppLogger.printDebbugLog(TAG, "Is wall enabled = " + Boolean.toString(mIsWallEnabled));
        AppLogger.printDebbugLog(TAG, "Is wall notifications enabled = " + Boolean.toString(mIsWallNotificationsEnabled));

        AppLogger.printDebbugLog(TAG, "Is friends enabled = " + Boolean.toString(mIsFriendsEnabled));

        AppLogger.printDebbugLog(TAG, "Is download feed apps enabled enabled = " + Boolean.toString(mIsDownloadAppsRequiresPassword));
        AppLogger.printDebbugLog(TAG, "Is quit with password = " + Boolean.toString(mIsQuitWithPassword));

        if (mTimerData != null) mTimerData.printData();
    }


    /**
     * return this Kid's Age of(by Years)
     *
     * @return
     */
    public String getKidAge() {
        // The birth date is expected as seconds since the epoch, held in a string. "0" is returned
        // when it is null.
        String age = "0";
        int retAge = 0;
        if (mKidBirthDate != null) {
            Calendar birth = Calendar.getInstance();

            try {
                // Appending "000" turns seconds into milliseconds without arithmetic, so
                // "1500000000" becomes "1500000000000". Age counts whole years up to today.
                birth.setTimeInMillis(Long.parseLong((mKidBirthDate + "000")));
                age = ageInWholeYears(birth);
            } catch (Exception ex) {
                AppLogger.printErrorLog(TAG, "Error when trying to parse kid age: " + ex.getMessage());

                // Retries the raw string as milliseconds. An exception thrown by this retry is not
                // caught in this method.
                birth = Calendar.getInstance();
                birth.setTimeInMillis(Long.parseLong(mKidBirthDate));
                age = ageInWholeYears(birth);
            }
        }

        // age always holds digits here, so parseInt succeeds. With a null birth date it is "0" and
        // the reread below is skipped.
        try {
            retAge = Integer.parseInt(age);
            // A value already stored in milliseconds lands far in the future once "000" is
            // appended, which gives a negative age, so it is reread as milliseconds. If that
            // reread fails, the exception is caught below and the negative age is returned.
            if (retAge < 0) {
                Calendar birth = Calendar.getInstance();
                birth.setTimeInMillis(Long.parseLong(mKidBirthDate));
                age = ageInWholeYears(birth);
            }

        } catch (Exception ex) {
            AppLogger.printErrorLog(TAG, "Error when trying to parse kid age: " + ex.getMessage());

        }
        return age;
    }

    /** Whole years from birth to now: one less than the year difference until this year's birthday. */
    private static String ageInWholeYears(Calendar birth) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return String.valueOf(age);
    }


    /**
     * get value for the <code>mIsBlockPhoneCalls</code> data member. this indicates if parent enable block phone calls for kid user or not.
     *
     * @return the mIsBlockPhoneCalls
     */
    public boolean getIsBlockPhoneCalls() {
        return mIsBlockPhoneCalls;
    }


    /**
     * set the value for the <code>mIsBlockPhoneCalls</code> data member. indicating if the parent blocks phone calls for this user or not.
     *
     * @param isBlockPhoneCalls the mIsBlockPhoneCalls to set
     */
    public void setIsBlockPhoneCalls(boolean isBlockPhoneCalls) {
        mIsBlockPhoneCalls = isBlockPhoneCalls;
    }


    /**
     * used to create a Guest kid user with all default values needed to be configured as a guest user.
     *
     * @return a <code>KidData</code> object representing a Guest user.
     */
    public static KidData createGuestKidData(Context context) {
        // With a null context the guest has no name or ID and keeps every default value.
        KidData guest = new KidData();

        if (context != null) {
            //general data
            guest.setKidName(context.getString(R.string.GuestKidName));
            // setKidID also copies the ID into the timer data created by the constructor.
            guest.setKidID(context.getString(R.string.GuestKidID));
            guest.setIsDownloadAppsRequiresPassword(false);

            //birth date.
            Calendar cal = Calendar.getInstance();
            // The birth date is the current moment minus the configured guest age in years, stored
            // in seconds like real kids. getKidAge() then returns exactly that age, as long as the
            // calendar year has not changed since.
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - context.getResources().getInteger(R.integer.GUEST_KID_AGE));
            guest.setKidBirthDate(String.valueOf((cal.getTimeInMillis() / 1000)));
            guest.setKidGender(KID_GENDER.ALL);
        }
        return guest;
    }

    /**
     * Android's Parcel machinery looks up this static field by name to rebuild instances.
     */
    public static final Parcelable.Creator<KidData> CREATOR = new Parcelable.Creator<KidData>() {

        @Override
        public KidData createFromParcel(Parcel source) {
            return new KidData(source);
        }

        @Override
        public KidData[] newArray(int size) {
            return new KidData[size];
        }
    };


}
