package com.dorlebex.lib.util;

import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.dorlebex.lib.application.LibApplication;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's device helpers. The screen, file, object, language, launcher and install checks are
 * the SDK's (inherited from SdkDeviceUtils); the members here are the app's own.
 */
public class DeviceUtils extends SdkDeviceUtils {

    private static final String TAG = DeviceUtils.class.getSimpleName();
    private static final String BACKGROUNDS_FOLDER_NAME = "Backgrounds";

    /**
     * The app's referral setting (PROPERTY_APPLICATION_REFFERAL, read at start into
     * LibApplication.DEVICE_REFFERAL), not the SDK's "SDK_..." referral.
     */
    public static String getDeviceReferral(Context context) {
        return LibApplication.DEVICE_REFFERAL;
    }

    /**
     * Null for a null package name or a package without a launch activity.
     */
    public static Intent getLaunchIntentForPackageName(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * The folder downloaded wallpapers are kept in, created when absent. Null before the
     * application has started.
     */
    public static File getBackgroundsFolderLocationPath() {
        File storage = getWritableExternalStorageFilePath();
        if (storage == null) {
            return null;
        }
        File folder = new File(storage, BACKGROUNDS_FOLDER_NAME);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        return folder;
    }

    /**
     * The shared external storage when it is mounted and writable, else the app's own external
     * files folder, else its internal files folder. Null before the application has started.
     */
    public static File getWritableExternalStorageFilePath() {
        Context context = LibApplication.getApplicationInstance();
        File root = Environment.getExternalStorageDirectory();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && root != null && root.canWrite()) {
            return root;
        }
        if (context == null) {
            return null;
        }
        File appExternal = context.getExternalFilesDir(null);
        return appExternal != null ? appExternal : context.getFilesDir();
    }

    /**
     * SHA1 of the device's ANDROID_ID with the app's package name, so the same device gives the
     * same hash for this app.
     */
    public static String getDeviceHash(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return EncoderUtils.SHA1(androidId + context.getPackageName());
    }

    /**
     * SHA1 over all values in ascending key order, then ts and the secret (the SDK's request-hash
     * rule). "hash" must not be among the values yet.
     */
    public static String generateRequestHash(ContentValues values, long ts, String secret) {
        List<String> keys = new ArrayList<String>(values.keySet());
        Collections.sort(keys);
        StringBuilder requestData = new StringBuilder();
        for (String key : keys) {
            requestData.append(values.getAsString(key));
        }
        requestData.append(ts).append(secret);
        return EncoderUtils.SHA1(requestData.toString());
    }

    /**
     * The versionName of this app, or null when the package manager does not know it.
     */
    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.printErrorLog(TAG, "Error retrieving app version name: " + e.getMessage());
            return null;
        }
    }

    /**
     * True when the user has given this app usage-access (needed to see the foreground app).
     */
    public static boolean isDeviceUsageStatsEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Stores whether the launcher is running and shown (read back by isAppRunning).
     */
    public static void setIsDorlebexRunning(Context context, boolean isRunning) {
        GeneralSharedPreferences.setApplicationRunning(context, isRunning);
    }

    public static boolean isAppRunning(Context context) {
        return GeneralSharedPreferences.getIsApplicationRunning(context);
    }

    /**
     * True when this app's manifest requests the given permission.
     */
    public static boolean isManifetsPermissionExists(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.printErrorLog(TAG, "Error reading manifest permissions: " + e.getMessage());
        }
        return false;
    }
}
