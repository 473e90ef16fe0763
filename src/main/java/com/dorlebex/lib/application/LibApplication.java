/*
 * Holds process-wide settings as mutable static flags and exposes the application instance and a
 * lazily created DatabaseManager. onCreate calls the initProperties hook with the application
 * context. initApplication must be called separately to publish sApplication. getDatabase falls
 * back to sApplication as its context, so it relies on initApplication having run first.
 */
package com.dorlebex.lib.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorlebex.lib.database.general.DatabaseManager;

public class LibApplication extends Application {

    public static String SERVER_CONNECTION_URL = "https://dorlebex.net";
    public static boolean IS_USING_GOOGLE_PLAY_BILLING = true;
    public static boolean IS_DORLEBEX_STORE_STAND_ALONE;
    public static boolean IS_OEM;
    public static boolean IS_DEBUG_MODE_ACTIVE;

    public static boolean IS_DISABLE_LOGGING_EVENTS;
    public static String DEVICE_REFFERAL = "ANDROID_MARKET";
    public static String PAINTER_EXTERNAL_APK_LOCATION = "";
    public static boolean IS_DOWNLOAD_PAINTER_FROM_EXTERNAL_LINK = false;

    /**
     * Set only by initApplication, so it stays null until that method runs.
     */
    protected static LibApplication sApplication;
    protected DatabaseManager mDatabaseManager;

    private int mAppVersionCode = -1;

    public static String getServerConnectionURL() {
        return SERVER_CONNECTION_URL;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initProperties(this.getApplicationContext());
    }

    protected void initApplication() {
        sApplication = this;
        mDatabaseManager = new DatabaseManager(this);
    }

    public static LibApplication getApplicationInstance() {
        return sApplication;
    }

    /**
     * Synchronized so that concurrent first calls create only one DatabaseManager; an instance
     * already set by initApplication is returned as is.
     */
    public synchronized DatabaseManager getDatabase() {
        if (mDatabaseManager == null)
            mDatabaseManager = new DatabaseManager(sApplication);
        return this.mDatabaseManager;
    }

    /**
     * Caches the version code in mAppVersionCode after the first successful lookup. If the lookup
     * throws NameNotFoundException, the field stays -1, the string "-1" is returned, and the next
     * call tries again.
     */
    public String getAppVersionCode() {
        if (mAppVersionCode < 0) {
            PackageManager manager = this.getPackageManager();
            String packageName = this.getPackageName();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(packageName, 0);
                mAppVersionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        return mAppVersionCode + "";
    }

    /**
     * Empty hook that onCreate calls; it is public and not final, so a subclass can override it to
     * set the static flags.
     */
    public void initProperties(Context context) {

    }
}
