/*
 * Keeps a static cache of every installed package's PackageInfo, keyed by package name, and
 * answers install, version and store-status questions from it. initManager or the constructor must
 * run first: reloadInstalledApps fills the cache and sets the shared PackageManager and Context
 * that lounchApplication and vlaidateAndUpdateLoadedAppsStatus read later. Each later reload
 * compares the live package list with the cache to report newly added packages.
 * vlaidateAndUpdateLoadedAppsStatus feeds that report, together with checkAppStatus, into the
 * store's loaded AppItem map. Other helpers launch or uninstall apps, list launcher activities,
 * build icon Uris, manage the temporary APK folder and detect how the store is present.
 */
package com.dorlebex.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.dorlebex.lib.app.data_infrastructure.AppData;
import com.dorlebex.lib.store.data_infrastructure.AppItem;
import com.dorlebex.lib.store.data_infrastructure.AppItem.APP_STATUS;
import com.dorlebex.lib.store.data_infrastructure.DataHolderSingletone;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAppManager {
    private static final String TAG = DeviceAppManager.class.getName();
    private static final String STORE_DEFAULT_FOLDER_NAME = "DorlebexStore/Temp/Apps";
    private static DeviceAppManager deviceAppManager = null;
    /**
     * Set on each construction and reused by initManager and vlaidateAndUpdateLoadedAppsStatus, so
     * later reloads use the first caller's Context rather than the one passed in.
     */
    private static Context mContext;
    /**
     * Assigned only inside reloadInstalledApps, so it stays null until the first reload has run.
     */
    private static PackageManager pm = null;
    /**
     * Package name to PackageInfo; every lookup method reads this snapshot, not the live
     * PackageManager.
     */
    private static HashMap<String, PackageInfo> installedApps = new HashMap<String, PackageInfo>();


    public enum DORLEBEX_STORE_TYPE {
        NOT_INSTALLED, STAND_ALONE, INNER_ACTIVITY
    }

    public DeviceAppManager(Context context) {
        mContext = context;
        reloadInstalledApps(mContext);
    }

    /**
     * Only a rise in the package count is treated as a change. With 50 cached and 52 now, every
     * package missing from the cache is returned with isNewlyAdded true. With 50 cached and 50 or
     * fewer now, the cache is rebuilt and an empty map is returned, so an uninstall followed by an
     * install is not reported.
     */
    public static HashMap<String, LocalAppStatus> reloadInstalledApps(Context context) {
        pm = context.getPackageManager();
        List<?> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // An empty cache means this is the first load, so the cache is only filled and nothing is
        // reported as new.
        if (installedApps.isEmpty()) {
            for (Object app : apps) {
                PackageInfo tmp;
                try {
                    // A package removed between the two PackageManager calls throws
                    // NameNotFoundException and is simply left out of the cache.
                    tmp = pm.getPackageInfo(((ApplicationInfo) app).packageName, 0);
                    installedApps.put(((ApplicationInfo) app).packageName, tmp);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            // if its the first calculation return empty map
            return new HashMap<String, LocalAppStatus>();
        } else if (apps.size() > installedApps.size()) {
            // Built in a separate map and swapped in at the end, so the containsKey checks below
            // still compare against the old snapshot.
            HashMap<String, LocalAppStatus> newApplications = new HashMap<String, LocalAppStatus>();
            HashMap<String, PackageInfo> currentInstalledApplications = new HashMap<String, PackageInfo>();
            for (Object app : apps) {
                PackageInfo tmp;
                try {
                    tmp = pm.getPackageInfo(((ApplicationInfo) app).packageName, 0);
                    currentInstalledApplications.put(((ApplicationInfo) app).packageName, tmp);
                    if (installedApps.containsKey(((ApplicationInfo) app).packageName) == false) {
                        newApplications.put(((ApplicationInfo) app).packageName,
                                new LocalAppStatus(true, ((ApplicationInfo) app).packageName));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            // The cache is cleared and refilled in place rather than replaced, so the static map
            // instance stays the same.
            installedApps.clear();
            installedApps.putAll(currentInstalledApplications);
            return newApplications;
        } else {
            // The package count did not grow, so the cache is simply rebuilt to match the device.
            installedApps.clear();
            for (Object app : apps) {
                PackageInfo tmp;
                try {
                    tmp = pm.getPackageInfo(((ApplicationInfo) app).packageName, 0);
                    installedApps.put(((ApplicationInfo) app).packageName, tmp);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        return new HashMap<String, LocalAppStatus>();
    }

    public static void initManager(Context context) {
        if (deviceAppManager == null) {
            deviceAppManager = new DeviceAppManager(context);
        } else {
            // Reloads with the Context stored on first construction; the context argument is not
            // used on this path.
            deviceAppManager.reloadInstalledApps(mContext);
        }
    }

    public static void lounchApplication(Context context, String packageName) {
        // Uses the static pm, so a reload must have happened first; null means the package has no
        // launchable activity.
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            AppLogger.printErrorLog("Cannot launch application ,No such application exsists!");
        }
    }

    public static void unInstallApplication(Context context, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = null;
        uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        // On API 14 and above the ACTION_DELETE intent built just before is replaced by
        // ACTION_UNINSTALL_PACKAGE with the same package Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
        }
        context.startActivity(uninstallIntent);
    }


    /**
     * Function to check if an application is installed on the device.
     *
     * @param applicationPackageID to check if exsits
     * @return True if application exists
     */
    public static boolean isAppInstalled(String applicationPackageID) {
        if (installedApps.containsKey(applicationPackageID)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * reurn installed application version code if the applicatio exsists
     *
     * @param applicationPackageID
     * @return int application version code, or 0 if package is not installed
     */
    public static int getIstalledAppVersionCode(String applicationPackageID) {
        // Reads versionCode from the cached PackageInfo, so an update made after the last reload
        // is not seen.
        if (installedApps.containsKey(applicationPackageID)) {
            return installedApps.get(applicationPackageID).versionCode;
        } else {
            return 0;
        }
    }


    /**
     * check coins value,isUserPurchasedApp and isAppInstalledOnDevice to determine the app status to show
     *
     * @param appItem
     * @return APP_STATUS enum value
     */
    public static APP_STATUS checkAppStatus(AppItem appItem) {

        // Installed apps are judged by version alone, before coins or purchase state. Installed 5
        // against store 6 gives UPGRADE, and installed 6 or higher gives OPEN_AND_PLAY.
        if (DeviceAppManager.isAppInstalled(appItem.getAppPackageID()) == true) {
            // update app status according to version etc..
            if (DeviceAppManager.getIstalledAppVersionCode(appItem.getAppPackageID()) >= appItem.getAppVersionCode()) {
                return APP_STATUS.OPEN_AND_PLAY;
            } else {
                return APP_STATUS.UPGRADE;
            }

        } else if (appItem.getCoins() == 0) {
            return APP_STATUS.FREE_DOWNLOAD;
        } else if (appItem.isAppPurchased()) {
            return APP_STATUS.DOWNLOAD;
        } else {
            return APP_STATUS.BUY;
        }
    }

    /**
     * update apps current status if there are changes detected over the user apps
     *
     * @return list of apps that were newly installed or whose status changed, empty if none
     */
    public static ArrayList<LocalAppStatus> vlaidateAndUpdateLoadedAppsStatus() {
        HashMap<String, LocalAppStatus> newlyInstalledAppsMap = new HashMap<String, LocalAppStatus>();
        // With no store apps loaded, the cache is not reloaded and the result is an empty list.
        if (DataHolderSingletone.getHolder().getFastAccesAppMap().isEmpty() == true) {
            // return empty map - no apps loaded yet
        } else {
            // Entries from the reload carry isNewlyAdded true and include any new package, whether
            // or not the store knows it.
            newlyInstalledAppsMap = DeviceAppManager.reloadInstalledApps(mContext);
            for (Map.Entry<String, AppItem> currApp : DataHolderSingletone.getHolder().getFastAccesAppMap().entrySet()) {
                APP_STATUS currentAppStatus = checkAppStatus(currApp.getValue());
                if (currApp.getValue().getInnerAppStaus() != currentAppStatus) {

                    // An app whose status changed is added with isNewlyAdded false, unless the
                    // reload already reported it as newly added.
                    if (newlyInstalledAppsMap.containsKey(currApp.getValue().getAppPackageID()) == false) {
                        newlyInstalledAppsMap.put(currApp.getValue().getAppPackageID(), new LocalAppStatus(false, currApp.getValue().getAppPackageID()));
                    }
                }
                // The new status is written back on every pass, so the next call only reports
                // changes made after this one.
                currApp.getValue().setInnerAppStaus(currentAppStatus);
            }
        }

        if (newlyInstalledAppsMap.isEmpty()) {
            return new ArrayList<LocalAppStatus>();
        } else {
            return new ArrayList<LocalAppStatus>(newlyInstalledAppsMap.values());
        }
    }

    public static File getMarketDownloadFolderPath() {
        // The temporary APK folder sits under the writable external storage root returned by
        // DeviceUtils.
        File filePath = new File(DeviceUtils.getWritableExternalStorageFilePath().getAbsolutePath() + File.separator + STORE_DEFAULT_FOLDER_NAME);
        if (!filePath.exists()) { //create save folder if not exsits
            filePath.mkdirs(); //create path
        }
        AppLogger.printWarningLog("FILE PATH: " + filePath.getAbsolutePath());
        return filePath;
    }

    public static void clearTempStoreFolder() {
        // Runs on its own thread, so clearTempStoreFolder returns before the folder has been
        // cleared and callers get no signal when it finishes.
        class MyRunnable implements Runnable {
            @Override
            public void run() {
                File sdCard = DeviceUtils.getWritableExternalStorageFilePath();
                if (sdCard != null) {
                    File apkDownloadFolder = new File(sdCard.getAbsolutePath() + File.separator + STORE_DEFAULT_FOLDER_NAME);
                    try {
                        if (apkDownloadFolder.exists()) {
                            // listFiles is not recursive, and File.delete cannot remove a
                            // subdirectory that still has contents, so only plain files directly
                            // in the folder are removed.
                            File[] files = apkDownloadFolder.listFiles();
                            if ((files != null) && (files.length > 0)) {
                                for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
                                    files[fileIndex].delete();
                                }
                            }
                        } else {
                            // A missing folder is created instead, so it exists for later
                            // downloads.
                            apkDownloadFolder.mkdirs();
                        }
                    } catch (Exception e) {
                        AppLogger.printErrorLog("DeviceAppManager", "Error clearing Apk download folder !");
                    }
                }
            }
        }
        Thread thread = new Thread(new MyRunnable());
        thread.start();
    }

    public static ArrayList<AppData> loadAllLounchableApplicationsExistsOnDevice(Context context) {
        ArrayList<AppData> allLounchApplicationsList = new ArrayList<AppData>();
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Matches every MAIN or LAUNCHER activity, so a package with two launcher activities
        // produces two entries.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
        if (resolveInfoList.isEmpty() == false) {
            for (int i = 0; i < resolveInfoList.size(); i++) {
                ResolveInfo resolveInfo = resolveInfoList.get(i);
                ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
                AppData appData = new AppData();
                appData.setPackageName(appInfo.packageName);
                appData.setActivityName(resolveInfo.activityInfo.name);
                appData.setAllowedByDorlebex(false);
                appData.setAppName(packageManager.getApplicationLabel(appInfo).toString());
                // Stores the icon's resource id from the app's ApplicationInfo as a decimal
                // string, not an image.
                appData.setIcon(String.valueOf(appInfo.icon));
                appData.setIconType(AppData.AppIconType.ICON_APP_PACKAGE_TYPE);
                appData.setPreloaded(false);
                appData.setSynced(false);
                // Integer.MAX_VALUE makes these entries sort after any entry with a real order
                // index.
                appData.setOrderIndex(Integer.MAX_VALUE);
                allLounchApplicationsList.add(appData);
            }
        }
        return allLounchApplicationsList;
    }


    /**
     * Builds the resource Uri of an application's icon.
     *
     * @param context
     * @param packageName
     * @return icon Uri, or null if it could not be resolved
     */
    public static Uri getApplicationIconURI(Context context, String packageName) {
        String path = null;
        Uri uri = null;
        try {
            path = "android.resource://"
                    + packageName
                    + "/drawable/"
                    + context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                    .icon;
            uri = Uri.parse(path);
        } catch (Exception e) {
            // A missing package (NameNotFoundException) ends up here, and the method returns null.
            AppLogger.printErrorLog(TAG, ": Error PArsing Application [" + packageName + "] Icon \n: " + e.getMessage());
        }
        return uri;
    }

    /**
     * check if DorlebexStore is installed as standalone app or as an inner activity inside DorlebexSuite app
     *
     * @param context
     * @return DORLEBEX_STORE_TYPE
     */
    public static DORLEBEX_STORE_TYPE getDorlebexStoreTypeExists(Context context) {
        // The in-process activity class takes priority; the stand-alone checks run only when that
        // class is missing. STAND_ALONE needs both the intent filter match and a launch intent for
        // com.dorlebex.store.
        DORLEBEX_STORE_TYPE dorlebexStoreType = DORLEBEX_STORE_TYPE.NOT_INSTALLED;
        try {
            // check if inner activity exists
            if (Class.forName("com.dorlebex.store.ui.activities.MarketLauncherActivity") != null) {
                dorlebexStoreType = DORLEBEX_STORE_TYPE.INNER_ACTIVITY;
            }
        } catch (ClassNotFoundException e) {
            // check if dorlebexStore is running as standAlone app using receiver intentFilter
            if (DeviceUtils.getIsAppInstalledByIntentFilter(context, "com.dorlebex.store.DORLEBEX_STORE_IS_INSTALLED_AS_STAND_ALONE_APP_ACTION_FILTER") == true) {
                dorlebexStoreType = DORLEBEX_STORE_TYPE.STAND_ALONE;
            }
            if (dorlebexStoreType == DORLEBEX_STORE_TYPE.STAND_ALONE) {
                if (DeviceUtils.getLaunchIntentForPackageName(context, "com.dorlebex.store") == null) {
                    dorlebexStoreType = DORLEBEX_STORE_TYPE.NOT_INSTALLED;
                }
            }
        }
        return dorlebexStoreType;
    }
}
