/*
 * Keeps the table of launchable apps in the local database filled and decides which of those apps
 * each kid profile gets. startLogics works on a background task: when the apps table is empty it
 * seeds it from a bundled JSON resource plus the launcher activities found on the device, then
 * passes apps to syncAppsWithServer. That method either applies server gender, age and approval
 * values or marks the apps synced but not allowed, then writes them back and rebuilds the kid rows
 * through insertKidApplications. Background work shares one static task slot, and
 * getManageableApplicationData merges and orders the apps for one kid's management list.
 */
package com.dorlebex.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ManageableApplicationData;
import com.dorlebex.lib.app.data_infrastructure.ServerPropertiesObj;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Class is uses to handle all the logic related with applications inserting, updating and preparing the user applications.
 */
public class AppsEngine {

    private static final String TAG = AppsEngine.class.getSimpleName();
    /**
     * Holds the last task started by startAsyncTask. A new start calls cancel(false) on it, which
     * does not interrupt a running doInBackground but makes AsyncTask skip onPostExecute, so that
     * task's post-execute callback is lost.
     */
    private static AsyncTask<Void, Void, Void> sLogicsAsyncTask;

    public static void startLogics(final Context context, final IOnAppApprovedListener approvedListener) {
        startAsyncTask(new AsyncTaskMethod() {

            @Override
            public void onPostExecuteMethod() {
            }

            @Override
            public void doInBackgroundMethod() {
                // The device scan and first kid assignment happen only while the apps table is
                // empty; later runs go straight to syncing.
                if (AppsEngine.getIsAppsTableEmpty()) {
                    prepareDeviceApps(context);
                    insertKidApplications();
                }
                ArrayList<ApplicationData> notSyncedApps = DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().loadApps(false, false, null);
                // Passing true makes the sync depend on the server's sync-all switch rather than
                // the single-app one.
                AppsEngine.syncAppsWithServer(true, notSyncedApps, approvedListener);
            }
        }, "startLogics");
    }

    /**
     * Preloaded entries come first and device entries after them, and both go to the table in a
     * single insertApps call. Preloaded entries arrive already marked synced and allowed, while
     * device entries carry only name, package, activity and icon.
     */
    private static void prepareDeviceApps(Context context) {

        ArrayList<ApplicationData> apps = new ArrayList<>();
        ArrayList<ApplicationData> preloadedApps = AppsEngine.getPreloadedApps(context);
        ArrayList<ApplicationData> deviceApps = AppsEngine.getDeviceApps(context);

        apps.addAll(preloadedApps);
        apps.addAll(deviceApps);

        DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().insertApps(apps);

    }

    private static boolean getIsAppsTableEmpty() {
        boolean isEmpty = DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().getIsTableEmpty();
        AppLogger.printDebbugLog(TAG, "Is apps table empty = " + Boolean.toString(isEmpty));
        return isEmpty;
    }

    /**
     * The resource is read as text and parsed as a JSON object whose "apps" array lists package
     * name, name resource and icon resource per entry. An empty or unparsable resource makes the
     * JSONObject constructor throw, which is logged, and an empty list is returned.
     */
    private static ArrayList<ApplicationData> getPreloadedApps(Context context) {
        ArrayList<ApplicationData> appPackageNamesList = new ArrayList<>();

        InputStream inputStream = context.getResources().openRawResource(R.raw.dorlebex_preloaded_apps);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            // The first line of the resource is skipped
            buffreader.readLine();
            while ((line = buffreader.readLine()) != null) {
                // Lines are joined with no separator, so the JSON must not depend on line breaks.
                text.append(line);
            }
        } catch (IOException e) {
            AppLogger.printErrorLog(TAG, "Error when trying to load resource file: " + e.getMessage());
        } finally {
            try {
                inputStream.close();
                buffreader.close();
                inputreader.close();
            } catch (Exception e) {
            }
        }

        String jsonString = text.toString();

        if (jsonString != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                if (jsonObj.has("apps")) {
                    JSONArray jAppsArray = jsonObj.getJSONArray("apps");
                    if (jAppsArray != null) {
                        if (jAppsArray.length() > 0) {

                            for (int i = 0; i < jAppsArray.length(); i++) {
                                JSONObject jAppObject = jAppsArray.getJSONObject(i);
                                if (jAppObject != null) {

                                    String packageName = null;
                                    if (jAppObject.has("AppPackageName") && !jAppObject.isNull("AppPackageName")) {
                                        packageName = jAppObject.getString("AppPackageName");
                                    }

                                    String appName = null;
                                    if (jAppObject.has("AppNameResourceID") && !jAppObject.isNull("AppNameResourceID")) {
                                        appName = jAppObject.getString("AppNameResourceID");
                                        // getIdentifier returns 0 when no string resource of that
                                        // name exists in this package; the raw name from the JSON
                                        // is then kept as the app name.
                                        int nameResourceId = context.getResources().getIdentifier(appName, "string", context.getPackageName());
                                        if (nameResourceId != 0) {
                                            appName = context.getString(nameResourceId);
                                        }
                                    }

                                    String iconIdentifier = null;
                                    if (jAppObject.has("AppIconResourceID") && !jAppObject.isNull("AppIconResourceID")) {
                                        iconIdentifier = jAppObject.getString("AppIconResourceID");
                                        int iconResourceId = context.getResources().getIdentifier(iconIdentifier, "drawable", context.getPackageName());
                                        if (iconResourceId != 0) {
                                            // A found icon is stored as its numeric resource id in
                                            // decimal text, for example id 42 becomes "42", the
                                            // same form getDeviceApps uses for appInfo.icon. An
                                            // unknown name stays as the raw text.
                                            iconIdentifier = String.valueOf(iconResourceId);
                                        }
                                    }

                                    ApplicationData appData = new ApplicationData();
                                    appData.setIconIdentifier(iconIdentifier);
                                    // Preloaded entries match every gender and the inclusive age
                                    // range 0 to 99, and are marked allowed. insertKidApplications
                                    // therefore gives them to any kid whose age parses into that
                                    // range.
                                    appData.setGenderFilter(KidData.KID_GENDER.ALL.getValue());
                                    appData.setLowerAgeFilter(String.valueOf(0));
                                    appData.setUpperAgeFilter(String.valueOf(99));
                                    appData.setIsPreloaded(true);
                                    appData.setIsSynced(true);
                                    appData.setIsAllowedByDorlebex(true);
                                    appData.setName(appName);
                                    appData.setPackageName(packageName);
                                    // The JSON gives no activity, so the package name is used for
                                    // it too.
                                    appData.setActivityName(packageName);

                                    appData.printData();

                                    appPackageNamesList.add(appData);

                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // The catch surrounds the whole loop, so one bad entry stops parsing and only the
                // entries built before it are returned.
                AppLogger.printErrorLog(TAG, "Error when trying to parse preloaded apps from JSON: " + e.getMessage());
            }
        }
        return appPackageNamesList;
    }

    /**
     * Get all launcher applications installed on device, except this one and the Dorlebex store
     *
     * @param context
     * @return ArrayList of application objects
     */
    public static ArrayList<ApplicationData> getDeviceApps(Context context) {
        ArrayList<ApplicationData> apps = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final List<ResolveInfo> resolveList = packageManager.queryIntentActivities(mainIntent, PackageManager.GET_SIGNATURES);

        if (resolveList != null) {
            for (ResolveInfo resolveInfo : resolveList) {

                ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;

                // This package and the com.dorlebex.store package are never listed.
                if (!appInfo.packageName.equals(context.getPackageName()) && !appInfo.packageName.equals("com.dorlebex.store")) {

                    // appInfo.icon is a resource id inside that app's own package, and 0 when the
                    // app declares no icon.
                    int iconIdentifier = appInfo.icon;

                    ApplicationData appData = new ApplicationData();
                    appData.setIconIdentifier(String.valueOf(iconIdentifier));
                    appData.setName(packageManager.getApplicationLabel(appInfo).toString());
                    appData.setPackageName(appInfo.packageName);
                    appData.setActivityName(resolveInfo.activityInfo.name);
                    appData.printData();

                    apps.add(appData);
                }
            }
        }
        return apps;
    }

    /**
     * Inserting to kid_apps_table the apps applicable to the specific kid.
     */
    public static void insertKidApplications() {
        AppLogger.printDebbugLog(TAG, ">>>>APPS ENGINE insertKidApplications");

        ArrayList<ApplicationData> notInstalledApps = DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().loadApps(true, true, null);
        ArrayList<ApplicationData> installedApps = DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().loadApps(true, false, null);

        ArrayList<ApplicationData> appsList = new ArrayList<>();
        appsList.addAll(notInstalledApps);
        appsList.addAll(installedApps);

        ArrayList<KidData> kidsList = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null);

        if (kidsList != null) {
            for (KidData kid : kidsList) {
                ArrayList<ApplicationData> newKidApps = new ArrayList<>();

                for (ApplicationData app : appsList) {
                    if (app.getIsAllowedByDorlebex()) {
                        if (kid.getKidGender() != null && app.getGenderFilter() != null) {
                            if (kid.getKidGender().getValue().equals(app.getGenderFilter()) || app.getGenderFilter().equals(KidData.KID_GENDER.ALL.getValue())) {
                                if (kid.getKidAge() != null && app.getLowerAgeFilter() != null && app.getUpperAgeFilter() != null) {
                                    try {
                                        int age = Integer.parseInt(kid.getKidAge());
                                        int lowerAge = Integer.parseInt(app.getLowerAgeFilter());
                                        int upperAge = Integer.parseInt(app.getUpperAgeFilter());

                                        if (age >= lowerAge && age <= upperAge) {
                                            newKidApps.add(app);
                                        }
                                    } catch (Exception e) {
                                        AppLogger.printErrorLog(TAG, "Error when trying to filter kid apps: " + e.getMessage());
                                    }
                                }
                            }
                        }
                    }
                }
                // Kids with no matching app get no insert call at all.
                if (!newKidApps.isEmpty()) {
                    DorlebexApplication.getApplicationInstance().getDatabase().getKidAppsTable().insertApps(kid.getKidID(), newKidApps, true);
                }
            }
        }

        // The refresh is broadcast even when there are no kids or nothing was inserted.
        // LocalBroadcastManager delivers it only to receivers inside this process.
        Intent reloadDesktopIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP.name());
        reloadDesktopIntent.putExtra("StartSession", "StartSession");

        LocalBroadcastManager.getInstance(DorlebexApplication.getApplicationInstance()).sendBroadcast(reloadDesktopIntent);

    }

    /**
     * The listener is called from onPostExecute on the main thread once insertKidApplications has
     * finished. Because the task uses the shared slot, a later startAsyncTask cancels it and the
     * listener is then never called.
     */
    public static void reloadKidApps(final AppsEngineListenr appsEngineListenr) {
        startAsyncTask(new AsyncTaskMethod() {

            @Override
            public void onPostExecuteMethod() {
                if (appsEngineListenr != null) {
                    appsEngineListenr.onLoadFinished();
                }
            }

            @Override
            public void doInBackgroundMethod() {
                insertKidApplications();
            }
        }, "reloadKidApps");
    }

    /**
     * Any task still in the shared slot is cancelled before the new one replaces it. Since
     * cancellation does not stop running work, two doInBackground bodies can run at the same time.
     */
    private static void startAsyncTask(final AsyncTaskMethod asyncTaskMethod, final String asyncTaskName) {
        if (sLogicsAsyncTask != null) {
            AppLogger.printDebbugLog(TAG, ">>>>startAsyncTask: canceling " + asyncTaskName);
            sLogicsAsyncTask.cancel(false);
        }

        sLogicsAsyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (asyncTaskMethod != null) {
                    AppLogger.printDebbugLog(TAG, ">>>>startAsyncTask: doInBackground " + asyncTaskName);
                    asyncTaskMethod.doInBackgroundMethod();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (asyncTaskMethod != null) {
                    AppLogger.printDebbugLog(TAG, ">>>>startAsyncTask: onPostExecute " + asyncTaskName);
                    asyncTaskMethod.onPostExecuteMethod();
                }
            }
        };

        // Before Honeycomb execute() already ran tasks in parallel; from Honeycomb on it runs them
        // one at a time, so the thread pool executor is chosen to keep them concurrent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            sLogicsAsyncTask.execute();
        } else {
            sLogicsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Runs the same pair of callbacks but keeps no reference, so neither this task nor the shared
     * one can cancel the other.
     */
    private static void startAsyncTaskNew(final AsyncTaskMethod asyncTaskMethod, final String asyncTaskName) {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (asyncTaskMethod != null) {
                    AppLogger.printDebbugLog(TAG, ">>>>startAsyncTask: doInBackground " + asyncTaskName);
                    asyncTaskMethod.doInBackgroundMethod();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (asyncTaskMethod != null) {
                    AppLogger.printDebbugLog(TAG, ">>>>startAsyncTask: onPostExecute " + asyncTaskName);
                    asyncTaskMethod.onPostExecuteMethod();
                }
            }
        };

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.execute();
        } else {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A null kidID returns an empty list. Otherwise the kid's own rows come first, then the two
     * app-table lists, with entries already present skipped by contains, which relies on
     * ApplicationData's equals.
     */
    public static ArrayList<ManageableApplicationData> getManageableApplicationData(String kidID) {
        ArrayList<ManageableApplicationData> manageableApplicationsData = new ArrayList<>();
        if (kidID != null) {
            /** Getting the list of applications inserted to the specific kid */
            final ArrayList<ApplicationData> inkidAppAsArray = DorlebexApplication.getApplicationInstance().getDatabase().getKidAppsTable().loadApps(kidID, true);

            ArrayList<ApplicationData> notInstaledKidAppsAsArray = DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().loadApps(true, true, null);

            ArrayList<ApplicationData> installedKidAppsAsArray = DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().loadApps(true, false, null);
            ArrayList<ApplicationData> allApps = new ArrayList<>();
            allApps.addAll(inkidAppAsArray);
            for (ApplicationData appData : notInstaledKidAppsAsArray) {
                if (appData != null) {
                    if (!allApps.contains(appData)) {
                        allApps.add(appData);
                    }
                }
            }
            for (ApplicationData appData : installedKidAppsAsArray) {
                if (appData != null) {
                    if (!allApps.contains(appData)) {
                        allApps.add(appData);
                    }
                }
            }


            if (!allApps.isEmpty()) {
                // Walking backwards lets remove(i) shift only entries that have already been
                // checked.
                for (int i = allApps.size() - 1; i >= 0; i--) {
                    ApplicationData appData = allApps.get(i);
                    if (appData.getPackageName() == null) {
                        allApps.remove(i);
                    }
                }
            }

            // Collections.sort is stable, so each later sort decides first and the earlier sorts
            // only order entries it treats as equal. Here com.dorlebex packages move ahead of the
            // rest.
            Collections.sort(allApps, new Comparator<ApplicationData>() {

                @Override
                public int compare(ApplicationData lhs, ApplicationData rhs) {
                    int result = 0;

                    if (lhs != null && lhs.getPackageName() != null && rhs != null && rhs.getPackageName() != null) {
                        if (lhs.getPackageName().startsWith("com.dorlebex") && !rhs.getPackageName().startsWith("com.dorlebex")) {
                            result = -1;
                        } else if (!lhs.getPackageName().startsWith("com.dorlebex") && rhs.getPackageName().startsWith("com.dorlebex")) {
                            result = 1;
                        }
                    }
                    return result;

                }
            });

            Collections.sort(allApps, new Comparator<ApplicationData>() {

                @Override
                public int compare(ApplicationData lhs, ApplicationData rhs) {
                    int result = 0;

                    if (lhs != null && lhs.getIsAllowedByDorlebex() && rhs != null && !rhs.getIsAllowedByDorlebex()) {
                        return -1;
                    } else if (lhs != null && !lhs.getIsAllowedByDorlebex() && rhs != null && rhs.getIsAllowedByDorlebex()) {
                        return 1;
                    }
                    return result;
                }
            });

            // This last sort decides first. Rank 0 is in the kid list but not allowed, rank 1 is
            // allowed but not in the kid list, and rank 2 is everything else. Within a rank,
            // allowed apps come before the rest, then com.dorlebex packages, then the merge order.
            // For example, A in the kid list and not allowed, B allowed and not in the list, and C
            // both end up as A, B, C.
            Collections.sort(allApps, new Comparator<ApplicationData>() {

                @Override
                public int compare(ApplicationData lhs, ApplicationData rhs) {
                    int result = 0;

                    int lhsRank = getRank(lhs);
                    int rhsRank = getRank(rhs);
                    if (lhsRank < rhsRank) {
                        return -1;
                    } else if (lhsRank > rhsRank) {
                        return 1;
                    }
                    return result;

                }

                private int getRank(ApplicationData appData) {
                    if (appData != null && inkidAppAsArray.contains(appData) && !appData.getIsAllowedByDorlebex()) {
                        return 0;
                    } else if (appData != null && !inkidAppAsArray.contains(appData) && appData.getIsAllowedByDorlebex()) {
                        return 1;
                    }
                    return 2;
                }
            });

            for (ApplicationData appData : allApps) {
                // Each entry records whether the kid already has the app and whether it is
                // allowed, which the ordering above also used.
                ManageableApplicationData manageableData = new ManageableApplicationData(appData, inkidAppAsArray.contains(appData), appData.getIsAllowedByDorlebex());
                manageableApplicationsData.add(manageableData);
            }
        }

        return manageableApplicationsData;
    }

    /**
     * Syncing goes to the server only when server properties exist, the switch chosen by isSyncAll
     * is on, and the list is non-empty. In every other case the apps get default values locally,
     * and a non-empty list is then written and the kid rows are rebuilt.
     */
    public static void syncAppsWithServer(final boolean isSyncAll, final ArrayList<ApplicationData> notSyncedApps, final IOnAppApprovedListener approvedListener) {
        ServerPropertiesObj serverPropertiesObj = DorlebexApplication.getApplicationInstance().getServerProperties();
        boolean activated = false;
        if (serverPropertiesObj != null) {
            activated = isSyncAll ? serverPropertiesObj.getIsSyncAllAppsActivated() : serverPropertiesObj.getIsSyncSingleAppsActivated();
        }

        if (activated && notSyncedApps != null && !notSyncedApps.isEmpty()) {
            final long whitListingStartTime = System.currentTimeMillis();
            DorlebexApplication.getApplicationInstance().getDorlebexApiManager().syncAppsWithServer(notSyncedApps, new BaseAPIManager.WebServiceResultCallback<ArrayList<ApplicationData>>() {

                @Override
                public void onResult(WebServiceResult<?> result) {
                    if (result != null) {
                        // The elapsed time is sent in whole seconds through integer division, so
                        // 2500 ms becomes 2.
                        LogEventHelperTypeEvent.sendAllInstalledApplicationsLog(DorlebexApplication.getApplicationInstance(), notSyncedApps, ((System.currentTimeMillis() - whitListingStartTime) / 1000));
                        ArrayList<ApplicationData> syncedAppsArrayList = ((ArrayList<ApplicationData>) result.getData());
                        if (syncedAppsArrayList != null) {
                            // Keyed by package name: with duplicate package names (one entry per
                            // launcher activity) the map holds the last entry, and a null package
                            // name is still a valid HashMap key. The server values go to every
                            // entry of the package.
                            HashMap<String, ApplicationData> referencedMap = new HashMap<>();
                            for (ApplicationData appData : notSyncedApps) {
                                referencedMap.put(appData.getPackageName(), appData);
                            }
                            for (ApplicationData appData : syncedAppsArrayList) {
                                for (ApplicationData referencedObj : notSyncedApps) {
                                    // Objects.equals lets null package names match each other.
                                    // Local entries with no server counterpart keep their old
                                    // filters and sync flag but are still written back below.
                                    if (java.util.Objects.equals(referencedObj.getPackageName(), appData.getPackageName())) {
                                        referencedObj.setGenderFilter(appData.getGenderFilter());
                                        referencedObj.setLowerAgeFilter(appData.getLowerAgeFilter());
                                        referencedObj.setUpperAgeFilter(appData.getUpperAgeFilter());
                                        referencedObj.setIsAllowedByDorlebex(appData.getIsAllowedByDorlebex());
                                        referencedObj.setIsSynced(true);

                                        // The new-app flag follows the promoted-apps manager and
                                        // is set on both the server entry and the local entry.
                                        if (DorlebexApplication.getApplicationInstance().getPromotedAppsManager().getIsPromotedApp(referencedObj.getPackageName(), true)) {
                                            appData.setIsNewApp(true);
                                            referencedObj.setIsNewApp(true);
                                        } else {
                                            appData.setIsNewApp(false);
                                            referencedObj.setIsNewApp(false);
                                        }
                                    }
                                }
                            }

                            // The listener is called once per server entry whose package maps to a
                            // local entry that is now synced and allowed.
                            if (!syncedAppsArrayList.isEmpty() && approvedListener != null) {
                                for (ApplicationData appData : syncedAppsArrayList) {
                                    ApplicationData referencedObj = referencedMap.get(appData.getPackageName());
                                    if (referencedObj != null) {
                                        if (referencedObj.getIsSynced() && referencedObj.getIsAllowedByDorlebex()) {
                                            approvedListener.onAppAproved(referencedObj);
                                        }
                                    }
                                }
                            }

                            // The database write runs on the shared slot, so it cancels whatever
                            // task was there. Nothing is written when the result or its data is
                            // null, or when onError is called; the apps then keep their stored
                            // state.
                            startAsyncTask(new AsyncTaskMethod() {

                                @Override
                                public void onPostExecuteMethod() {
                                }

                                @Override
                                public void doInBackgroundMethod() {
                                    DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().insertApps(notSyncedApps);
                                    AppsEngine.insertKidApplications();
                                }
                            }, "syncAppsWithServer");

                        }
                    }

                }

                @Override
                public void onError(String error) {
                }
            });
        } else {
            if (notSyncedApps != null) {
                for (ApplicationData appData : notSyncedApps) {
                    if (appData != null) {
                        String genderFilter = KidData.KID_GENDER.ALL.getValue();
                        String lowerAgeFilter = String.valueOf(0);
                        String upperAgeFilter = String.valueOf(99);

                        appData.setGenderFilter(genderFilter);
                        appData.setLowerAgeFilter(lowerAgeFilter);
                        appData.setUpperAgeFilter(upperAgeFilter);
                        // Without server approval the apps are stored as synced but not allowed,
                        // so insertKidApplications gives them to no kid.
                        appData.setIsAllowedByDorlebex(false);
                        appData.setIsSynced(true);

                        if (DorlebexApplication.getApplicationInstance().getPromotedAppsManager().getIsPromotedApp(appData.getPackageName(), true)) {
                            appData.setIsNewApp(true);
                        } else {
                            appData.setIsNewApp(false);
                        }
                    }
                }
            }

            startAsyncTask(new AsyncTaskMethod() {

                @Override
                public void onPostExecuteMethod() {
                }

                @Override
                public void doInBackgroundMethod() {
                    if (notSyncedApps != null) {
                        if (notSyncedApps.size() > 0) {
                            DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().insertApps(notSyncedApps);
                            AppsEngine.insertKidApplications();
                        }
                    }
                }
            }, "syncAppsWithServer");
        }
    }

    /**
     * @param appDataArray
     * @return number of preloaded apps.
     */
    public static int getNumberOfPreloadedApps(ArrayList<ApplicationData> appDataArray) {

        int sum = 0;

        if (appDataArray != null && !appDataArray.isEmpty()) {
            for (ApplicationData appData : appDataArray) {
                if (appData.getIsPreloaded()) {
                    sum += 1;
                }
            }
        }
        return sum;
    }

    /**
     * Prints the kid apps table.
     *
     * @param context
     */
    public static void refreshAllAppsResources(Context context) {

        DorlebexApplication.getApplicationInstance().getDatabase().getKidAppsTable().printTable();
    }

    /**
     * Called from syncAppsWithServer once for each app the server approved.
     */
    public static interface IOnAppApprovedListener {
        public void onAppAproved(ApplicationData appData);
    }

    /**
     * Called on the main thread after reloadKidApps has rebuilt the kid rows, unless its task was
     * cancelled.
     */
    public static interface AppsEngineListenr {
        public void onLoadFinished();
    }

    /**
     * doInBackgroundMethod runs on a worker thread and onPostExecuteMethod runs after it on the
     * main thread; the second is skipped when the task has been cancelled.
     */
    public static interface AsyncTaskMethod {
        public void doInBackgroundMethod();

        public void onPostExecuteMethod();
    }

}
