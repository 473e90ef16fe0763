/*
 * Keeps the app's local data for parents, kids, installed and downloaded apps, config and
 * backgrounds, using one DorlebexDatabase and its table helpers. The constructor opens the database
 * once and keeps each table helper in a field, and every public method is synchronized on this
 * repository instance, so callers on different threads take turns. Many methods find the current
 * kid the same way: load the stored parent, then load that parent's active kid, and stop with
 * false or null if either step finds nothing. Some methods combine several table calls in a fixed
 * order, such as deleting before inserting or resetting before marking, and that order decides
 * what is left in the tables.
 */
package com.dorlebex.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.communication.beans.responses.login.LoginResponse;
import com.dorlebex.logic.AppStatus;
import com.dorlebex.logic.Backgrounds.BackgroundsData;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.login.AppsForKid.ApplicationData;
import com.dorlebex.logic.login.AppsManager.PackageStatus;
import com.dorlebex.logic.login.LoginTimer.TimerLimits;
import com.dorlebex.ui.ManageAppsActivity.ManageApplicationData;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.BitmapUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DorlebexDataRepository {

    public static final String DATABASE_NAME = "dorlebex_data";
    /**
     * Passed with DATABASE_NAME to the DorlebexDatabase constructor, which opens the store that all
     * the table helpers below use.
     */
    public static final int DATABASE_VERSION = 5;

    private static final String TAG = DorlebexDataRepository.class.getSimpleName();
    private DorlebexDatabase _db;

    private AppsData _appsData;
    private KidAppsData _kidAppsData;
    private KidData _kidData;
    private ParentData _parentData;
    private ConfigData _configData;
    private DownloadedAppData _downloadedAppData;
    private KidBackgroundData _backgroundData;
    private BackgroundsDataTable _backgroundDataTable;
    private KidsBackgroundsTable _kidsBackgroundsTable;
    private Context _context;

    /**
     * Each table helper is fetched once here and never reassigned, so every method works through
     * the same helper objects from the same _db. The context is kept for loading background
     * bitmaps.
     */
    public DorlebexDataRepository(Context context) {
        _db = new DorlebexDatabase(context, DATABASE_NAME, DATABASE_VERSION);
        _appsData = _db.getAppsData();
        _kidAppsData = _db.getKidAppsData();
        _kidData = _db.getKidData();
        _parentData = _db.getParent();
        _configData = _db.getConfigData();
        _downloadedAppData = _db.getDownloadedAppData();
        _backgroundData = _db.getBackgroundsData();
        _backgroundDataTable = _db.getBackgroundsDataTable();
        _kidsBackgroundsTable = _db.getKidsBackgroundsTable();
        _context = context;

    }

    public synchronized boolean parentExists() {
        return _parentData.parentExists();
    }

    /**
     * Clears the parent table before inserting, so the new row replaces any earlier parent instead
     * of sitting beside it. The result comes only from the insert and ignores the delete. If the
     * insert fails, the table is left empty.
     */
    public synchronized boolean saveParentData(
            String userId,
            String email,
            String password,
            String mainLanguage,
            boolean isQuitWithPassword,
            boolean isLaunch,
            boolean isGuest
    ) {

        _parentData.deleteParentTable();

        return _parentData.insertParentData(
                userId,
                email,
                password,
                mainLanguage,
                isQuitWithPassword,
                isLaunch,
                isGuest
        );

    }

    public synchronized boolean updateParentData(
            String userId,
            String email,
            String password,
            boolean isQuitWithPassword,
            boolean isLaunch
    ) {
        return _parentData.updateParentData(userId, email, password, isQuitWithPassword, isLaunch);
    }

    /**
     * Writes the quit-with-password flag and the launch-on-startup flag in one call to the parent
     * table.
     */
    public synchronized boolean updateParentIsQuitWithPassword(boolean flag, boolean isLanuchOnStartup) {
        return _parentData.updateParentIsQuitWithPassword(flag, isLanuchOnStartup);
    }

    public synchronized boolean isQuitWithPassword() {
        return _parentData.loadIsQuitWithPassword();
    }

    public synchronized LoginResponse.Parent getParent() {
        return _parentData.loadParent();
    }

    /**
     * Guest mode counts as available whenever the parent table returns a guest parent, whatever
     * that parent's other fields hold.
     */
    public synchronized boolean isGuestModeAvailable() {
        return _parentData.loadGuestParent() != null;
    }

    public synchronized boolean removeParentInfo() {
        return _parentData.deleteParentTable();
    }

    /**
     * Finds the active kid through the stored parent. With no parent or no active kid the app is
     * reported as not permitted. Otherwise the answer is the kid-apps table's permission check for
     * that kid and package.
     */
    public synchronized boolean isApplicationPermited(String applicationPackageName) {

        Kid kid = null;
        LoginResponse.Parent parent = _parentData.loadParent();

        if (parent != null)
            kid = _kidData.loadActiveKid(parent.getUserID());

        if (kid != null)
            return _kidAppsData.isPermitted(kid.getId(), applicationPackageName);
        else
            return false;
    }

    /**
     * Upserts by package name: an existing row is updated, otherwise a new row is inserted. A null
     * argument writes nothing and returns false.
     */
    public synchronized boolean saveApplication(ApplicationData applicationData) {

        if (applicationData == null) return false;

        if (_appsData.appExists(applicationData.getAppPackageName())) {
            return _appsData.updateApplicationData(applicationData);
        } else {
            return _appsData.insertApplicationData(applicationData);
        }
    }

    /**
     * Replaces rows in bulk. Rows for every incoming package name are deleted first, then the
     * whole list is inserted with the isNative flag, so each package is stored once with the new
     * data and not duplicated. The delete result is ignored and only the insert result is
     * returned. A null list returns false without touching the table.
     */
    public synchronized boolean saveApplications(ArrayList<ApplicationData> applicationData, boolean isNative) {

        if (applicationData != null) {

            List<String> packageNames = new ArrayList<String>();

            for (int i = 0; i < applicationData.size(); i++) {
                packageNames.add(applicationData.get(i).getAppPackageName());
            }

            _appsData.deleteApplications(packageNames);
            return _appsData.insertApplicationsByList(applicationData, isNative);

        } else {
            return false;
        }

    }

    /**
     * parentId is used only to check that an active kid exists. The returned list comes from the
     * apps table filtered by the native flag alone, not by that kid.
     */
    public synchronized ArrayList<PresentableObject> getApplications(boolean isNativeApp, String parentId) {
        Kid kid = _kidData.loadActiveKid(parentId);

        return kid != null ? _appsData.loadApplications(isNativeApp) : null;
    }

    public synchronized ArrayList<String> getNativeApplications() {
        return _appsData.loadApplications();
    }

    /**
     * Status rows in the kid-apps table go first, then the app rows themselves. The return value
     * reflects only the apps delete.
     */
    public synchronized boolean removeApplications(List<String> appsToRemove) {

        _kidAppsData.deleteKidsApplications(appsToRemove);
        return _appsData.deleteApplications(appsToRemove);
    }

    /**
     * Orders a kid's managed apps in three groups: Dorlebex core apps, in the order of
     * BaseActivity.DORLEBEX_APPS, then other apps whose status is ALLOWED or BLOCKED, then everything
     * else, each of the last two in load order. Example: DORLEBEX_APPS names [A, B] and loaded rows
     * [X(ALLOWED), B, Y(other status), A] give [A, B, X, Y]. A null load gives just the list of
     * core apps taken from an empty list, which is empty.
     */
    public synchronized ArrayList<ManageApplicationData> getManageApplications(String kidId) {
        ArrayList<ManageApplicationData> appsStatusList = _kidAppsData.loadKidApplications(kidId);
        ArrayList<ManageApplicationData> sortedManageApplicationData = new ArrayList<ManageApplicationData>();
        ArrayList<ManageApplicationData> dorlebexCoreApp = new ArrayList<ManageApplicationData>();
        ArrayList<ManageApplicationData> dorlebexApp = new ArrayList<ManageApplicationData>();
        ArrayList<ManageApplicationData> naitiveApp = new ArrayList<ManageApplicationData>();
        ArrayList<ManageApplicationData> sortedDorlebexApp = new ArrayList<ManageApplicationData>();
        ArrayList<String> dorlebexAppsPackageName = new ArrayList<String>();
        for (int i = 0; i < BaseActivity.DORLEBEX_APPS.length; i++) {
        	dorlebexAppsPackageName.add(BaseActivity.DORLEBEX_APPS[i].getName());
        }
        if (appsStatusList != null) {
        	for( int i = 0; i < appsStatusList.size(); i++) {
            	// Membership in the core-app name list is checked before status, so a core app
            	// goes into the first group even if its status is ALLOWED or BLOCKED.
            	if (dorlebexAppsPackageName.contains(appsStatusList.get(i).getPackageName())) {
            		dorlebexCoreApp.add(appsStatusList.get(i));
            	}else if (appsStatusList.get(i).getAppStatus() == AppStatus.ALLOWED || appsStatusList.get(i).getAppStatus() == AppStatus.BLOCKED) { 
            		dorlebexApp.add(appsStatusList.get(i));
            	} else {
            		naitiveApp.add(appsStatusList.get(i));
            	}
            }
        }
    	// The outer loop walks the DORLEBEX_APPS order, so core apps come out in that order, not in
    	// load order. A core package that appears in several loaded rows is added once for each
    	// row.
    	for(int i = 0; i < dorlebexAppsPackageName.size(); i++) {
    		for(int j = 0; j < dorlebexCoreApp.size(); j++) {
    			if (dorlebexAppsPackageName.get(i).equals(dorlebexCoreApp.get(j).getPackageName())) {
    				sortedDorlebexApp.add(dorlebexCoreApp.get(j));
    			}
    		}
    	}	

    	sortedManageApplicationData.addAll(sortedDorlebexApp);
    	sortedManageApplicationData.addAll(dorlebexApp);
    	sortedManageApplicationData.addAll(naitiveApp);

        return sortedManageApplicationData; 
    }

    public synchronized List<PackageStatus> getAppsStatusByPackageNames(List<String> packageNames, String kidId) {
        return _kidAppsData.loadAppsStatusByPackageNames(packageNames, kidId);
    }

    public synchronized boolean updateStatusForApps(List<String> packageNames, AppStatus status, String kidId) {
        return _kidAppsData.updateStatusForApps(packageNames, status, kidId);
    }

    public synchronized boolean setKidApplication(List<String> apps, AppStatus status, String kidId) {
        return _kidAppsData.insertStatusForApps(apps, status, kidId);
    }

    public synchronized boolean kidExists(String parentId) {
        return _kidData.kidExists(parentId);
    }

    /**
     * Syncs the stored kids of one parent with the given list in three steps: flag missing kids as
     * deleted, update kids already stored, insert new kids. The result is true only when new kids
     * were inserted and their default app statuses seeded. A call that only updates or flags kids
     * returns false. kids must not be null.
     */
    public synchronized boolean saveKids(ArrayList<Kid> kids, String parentId) {

        boolean isInserted = false;

		/*This part checks for delete kids*/
        if (_kidData != null) {

            ArrayList<Kid> kidsForDelete;
            kidsForDelete = _kidData.loadKids(parentId);

            if (kidsForDelete != null && !kidsForDelete.isEmpty()) {
                for (Kid kid : kidsForDelete) {
                    // The membership test uses Kid's equals, and stored kids absent from the
                    // incoming list get the deleted flag both on the object and in the table. They
                    // are not removed.
                    if (kids.contains(kid) == false) {
                        kid.setIsDeleted(true);
                        _kidData.setKidIsDeletedInDatabase(kid.getId(), parentId, true);
                    }
                }
            }
        }

        ArrayList<Kid> updateKids = new ArrayList<Kid>();
        ArrayList<Kid> insertKids = new ArrayList<Kid>();

        for (int i = 0; i < kids.size(); i++) {
            // Existence is checked per kid id within this parent, which decides update versus
            // insert for each incoming kid.
            if (_kidData.kidExists(kids.get(i).getId(), parentId)) {
                updateKids.add(kids.get(i));
            } else {
                insertKids.add(kids.get(i));
            }
        }

        if (updateKids.size() > 0) {
            for (int i = 0; i < updateKids.size(); i++) {
                _kidData.updateKidData(updateKids.get(i), parentId);
            }
        }

        // The Dorlebex application list is loaded once, before any insert, and used as the default
        // app set for every new kid.
        ArrayList<PresentableObject> apps = _appsData.getDorlebexApplications();

        if (insertKids.size() > 0) {
            /*
             * insert kids and default Kids data for appstatus
			 */
            boolean insertedKid = _kidData.insertKids(insertKids, parentId);
            // App statuses are seeded only when the kid insert succeeds. Each new kid starts with
            // every Dorlebex application marked ALLOWED.
            if (insertedKid) {
                _kidAppsData.insertKidsAppsData(insertKids, apps, AppStatus.ALLOWED);
                isInserted = true;
            }
        }

        return isInserted;
    }

    /**
     * Upserts one app's status for the active kid, found through the stored parent. Without a
     * parent or an active kid, nothing is written and the result is false.
     */
    public synchronized boolean insertKidsApps(ApplicationData app, AppStatus status) {
        Kid kid = null;
        LoginResponse.Parent parent = _parentData.loadParent();

        if (parent != null)
            kid = _kidData.loadActiveKid(parent.getUserID());

        if (kid != null) {
            if (_kidAppsData.existsKidApp(kid, app)) {
                return _kidAppsData.updateKidAppsData(kid.getId(), app, status);
            } else {
                return _kidAppsData.insertKidAppsData(kid.getId(), app, status);
            }
        }

        return false;
    }

    public synchronized boolean updateKidTimerLimits(String kidId, TimerLimits timerLimits, String parentId) {
        return _kidData.updateKidTimerLimits(kidId, timerLimits, parentId);
    }

    public synchronized TimerLimits loadKidTimerLimits(String kidId, String parentId) {
        return _kidData.loadKidTimerLimits(kidId, parentId);
    }

    public synchronized Kid getKid(String kidId, String parentId) {
        return _kidData.loadKid(kidId, parentId);
    }

    public synchronized ArrayList<Kid> getKids(String parentId) {
        return _kidData.loadKids(parentId);
    }

    public synchronized Kid getActiveKid(String parentId) {
        return _kidData.loadActiveKid(parentId);
    }

    /**
     * Returns whatever loadKidRemainingDailyTime reads for this kid. The matching write is
     * updateKidTimeAlreadySpent.
     */
    public synchronized long getTimeAlreadySpentThisLoginDay(String kidId, String parentId) {

        return _kidData.loadKidRemainingDailyTime(kidId, parentId);
    }

    /**
     * Reads the stored day value as an int through loadKidRemainingDailyTimeDate. It pairs with
     * updateKidLastLogoutDay.
     */
    public synchronized int getKidLastLogoutDay(String kidId, String parentId) {

        return _kidData.loadKidRemainingDailyTimeDate(kidId, parentId);
    }

    public synchronized boolean updateKidTimeAlreadySpent(String kidId, long currentlySpentTime, String parentId) {
        return _kidData.updateKidTimeAlreadySpent(kidId, currentlySpentTime, parentId);
    }

    public synchronized boolean updateKidLastLogoutDay(String kidId, int date, String parentId) {
        return _kidData.updateKidLastLogoutDay(kidId, date, parentId);
    }

    public synchronized boolean inserKid(ArrayList<Kid> kidsForInsert, String parentId) {
        return _kidData.insertKids(kidsForInsert, parentId);
    }

    public synchronized boolean setKidActive(String kidId, String parentId) {

        return _kidData.setKidActive(kidId, parentId);
    }

    public synchronized boolean updateKidIsAllowed(String kidId, boolean isAllowed, String parentId) {

        return _kidData.updateKidIsAllowed(kidId, isAllowed, parentId);
    }

    public synchronized boolean isKidAllowed(String kidId, String parentId) {

        return _kidData.loadIsKidAllowed(kidId, parentId);
    }

    public synchronized boolean isKidSynced(String kidId, String parentId)
    {
        return _kidData.loadisKidSynced(kidId, parentId);
    }

    public synchronized boolean updateKidSyncedFlag(String kidId, boolean isSynced, String parentId)
    {
        return _kidData.updateKidSyncedFlag(kidId, isSynced, parentId);
    }

    public synchronized boolean updateKidsSyncedFlag(ArrayList<Kid> kids, boolean isSynced, String parentId)
    {
        return _kidData.updateKidsSyncedFlag(kids, isSynced, parentId);
    }

    public synchronized boolean setTimeLogin(String kidId, long timeLogin, String parentId) {
        return _kidData.updateTimeLogin(kidId, timeLogin, parentId);
    }

    public synchronized long getTimeLogin(String kidId, String parentId) {
        return _kidData.loadTimeLogin(kidId, parentId);
    }

    public synchronized boolean setIsLogin(String kidId, boolean isLogin, String parentId) {

        return _kidData.updateIsLogin(kidId, isLogin, parentId);
    }

    public synchronized boolean isLogin(String kidId, String parentId) {

        return _kidData.loadIsLogin(kidId, parentId);
    }

    public synchronized AppStatus getKidAppStatusByPackageName(String kidId, String packageName) {

        return _kidAppsData.loadAppStatusByPackageName(kidId, packageName);
    }

    /**
     * Returns null, not an empty list, when the parent has no active kid, so callers must check
     * for null.
     */
    public synchronized ArrayList<PresentableObject> getCurrentKidApplications(final AppStatus[] statuses, String parentId) {

        Kid kid = _kidData.loadActiveKid(parentId);

        return kid != null ? _kidAppsData.loadKidApplications(kid.getId(), statuses) : null;
    }
    
	/**
	 * Like the overload above, but also filters by native flag. For non-native apps only Dorlebex
	 * core apps are kept, in BaseActivity.DORLEBEX_APPS order, and every loaded item is cast to
	 * ApplicationData to read its package name. For native apps the loaded list is returned as it
	 * is.
	 */
	public synchronized ArrayList<PresentableObject> getCurrentKidApplications(final AppStatus[] statuses,
			boolean isNativeApp, String parentId) {
		ArrayList<PresentableObject> dorlebexApps;
        Kid kid = _kidData.loadActiveKid(parentId);

		if (kid == null)
			return null;
		
		ArrayList<PresentableObject> tempApps = _kidAppsData.loadKidApplications(
                kid.getId(), statuses, Boolean.valueOf(isNativeApp));
		dorlebexApps = new ArrayList<PresentableObject>();
		if (isNativeApp == false){
			ArrayList<String> dorlebexAppsPackageName = new ArrayList<String>();
		    for (int i = 0; i < BaseActivity.DORLEBEX_APPS.length; i++) {
		    	dorlebexAppsPackageName.add(BaseActivity.DORLEBEX_APPS[i].getName());
		    }
	    	for(int i = 0; i < dorlebexAppsPackageName.size(); i++) {
	    		for(int j = 0; j < tempApps.size(); j++) {
	    			if (dorlebexAppsPackageName.get(i).equals(((ApplicationData)tempApps.get(j)).getAppPackageName())) {
	    				dorlebexApps.add(tempApps.get(j));
	    			}
	    		}
	    	}
		} else dorlebexApps = tempApps;
		
		return dorlebexApps;
	}

    /**
     * Writes the statuses of all the given managed apps for this kid in one kid-apps table call.
     */
    public synchronized boolean updateKisAppStatus(String kidId, ArrayList<ManageApplicationData> apps) {
        return _kidAppsData.updateKidAppsData(kidId, apps);
    }

    public synchronized String getSelectedBackgroundID(String kidID) {
        return _kidsBackgroundsTable.getKidSelectedBackgroundID(kidID);
    }

    /**
     * Looks up the kid's selected background id, wraps it in a one-element list to reuse the bulk
     * lookup, and loads the bitmap from the file system or its URL. The cached name is the
     * background id plus "_full_image", under "Background_Gallery_Item". It returns null when no
     * background data matches.
     */
    public synchronized Bitmap getBackgroundBitmap(String kidId) {
        String selectedBackgroundID = _kidsBackgroundsTable.getKidSelectedBackgroundID(kidId);
        ArrayList<String> backgroundsIDArrayList = new ArrayList<String>();
        backgroundsIDArrayList.add(selectedBackgroundID);
        ArrayList<BackgroundsData> backgroundsDataArrayList = _backgroundDataTable.createBackgroundsDataArrayList(backgroundsIDArrayList);
        Bitmap resultBitmap = null;
        if (backgroundsDataArrayList != null && backgroundsDataArrayList.size() > 0) {
            String backgroundURL = backgroundsDataArrayList.get(0).getBackgroundUrl();
            String backgroundID = backgroundsDataArrayList.get(0).getBackgroundId();
            resultBitmap = BitmapUtils.getFromFSOrURL(backgroundURL,
                    "Background_Gallery_Item",
                    backgroundID + "_full_image", _context);
        }

        return resultBitmap;
    }

    public synchronized boolean deleteAllKidBackgrounds(String kidID) {
        return _backgroundData.deleteKidBackground(kidID);
    }

    /**
     * Only a background whose price string equals "0" exactly, or that is marked as already
     * bought, can be selected. Otherwise nothing changes and the result is false. data must not be
     * null.
     */
    public synchronized boolean saveSelectedKidBackground(String kidID,
                                                          BackgroundsData data) {

		/*A free or already bought background can be set as selected*/
        if (data.getBackgroundPrice().equals("0")
                || data.getIsAlreadyBought()) {

            /*First reset the selected field of all the kid's backgrounds*/
            _kidsBackgroundsTable.resetAllKidIsBackgroundsSelectedToFalse(kidID);
			
		/*Sets the background with backgroundID as selected field*/
            _kidsBackgroundsTable.markKidSelectBackground(kidID, data);
			
            return true;
        }
        return false;
    }

    public synchronized boolean saveBackground(String kidID, PresentableObject iconItem) {
        return _backgroundData.saveBackground(kidID, iconItem);
    }

    public synchronized void insertBackgroundsToDatabase(
            ArrayList<BackgroundsData> backgroundsData) {

        _backgroundDataTable.insertBackgroundsToDatabase(backgroundsData);

    }

    public synchronized void saveKidBackgroundsToDatabase(
            String kidID, ArrayList<BackgroundsData> boughtBackgroundsData) {

        _kidsBackgroundsTable.insertKidBackgrounds(kidID, boughtBackgroundsData);
    }

    /**
     * Two steps: collect the kid's background ids from the kid-backgrounds table, then expand them
     * into full background records from the backgrounds table.
     */
    public synchronized ArrayList<BackgroundsData> loadAllKidBackgrounds(
            String kidID) {
        ArrayList<String> kidsBackgroundsIDArrayList = _kidsBackgroundsTable.getAllKidBackgroundsID(kidID);

        return _backgroundDataTable.createBackgroundsDataArrayList(kidsBackgroundsIDArrayList);
    }

    /**
     * A null argument skips the update and returns false.
     */
    public synchronized boolean updateBackgroundAsAlreadyBought(
            BackgroundsData data) {

        if (data != null) {
            return _backgroundDataTable.updateBackgroundAsAlreadyBought(data);
        }

        return false;
    }

    /**
     * A null kidId falls back to the active kid of the stored parent. If there is no parent or no
     * active kid, null is passed on to the downloaded-apps lookup.
     */
    public synchronized HashSet<String> getDownloadedApps(String kidId) {

        if (kidId == null) {
            LoginResponse.Parent parent = _parentData.loadParent();
            Kid kid = null;
            if (parent != null)
                kid = _kidData.loadActiveKid(parent.getUserID());
            if (kid != null)
                kidId = kid.getId();
        }

        return _downloadedAppData.loadDownloadedApp(kidId);
    }

    public synchronized boolean setDownloadedApps(String kidId, HashSet<String> apps) {

        return _downloadedAppData.insertDownloadedApps(kidId, apps);
    }

    /**
     * Records one downloaded package for the active kid. It returns false without writing when no
     * active kid can be found.
     */
    public synchronized boolean setDownloadedApps(String app) {

        Kid kid = null;
        LoginResponse.Parent parent = _parentData.loadParent();

        if (parent != null)
            kid = _kidData.loadActiveKid(parent.getUserID());

        return kid != null ? _downloadedAppData.insertDownloadedApp(kid.getId(), app) : false;
    }

    public synchronized boolean removeDownloadedApps(String kidId) {

        return _downloadedAppData.deleteDownloadedApp(kidId);
    }

    /**
     * Clears the whole config table before inserting, so after this call the table holds only the
     * new catalog id row and any other config rows are gone.
     */
    public synchronized boolean saveCatalogId(String catalogId) {
        removeConfigTable();
        return _configData.insertCatalogId(catalogId);

    }

    public synchronized String getCatalogId() {
        return _configData.loadCatalogId();
    }

    public synchronized boolean removeConfigTable() {
        return _configData.deleteConfigTable();
    }

    /**
     * The loop stops at the first unsynced kid. Example: kids [k1 synced, k2 unsynced, k3] are
     * checked through k2 and the result is false, without k3 being read. Any exception is logged
     * and the flag as it stood at that moment is returned.
     */
    public synchronized boolean isAllKidsSync(String parentID) {

        boolean isAllKidsSynced = true;
        ArrayList<Kid> kidsArrayList = null;

        try {
            if (parentID != null) {
                kidsArrayList = getKids(parentID);
            }
            for (int i = 0; i < kidsArrayList.size() && isAllKidsSynced; i++) {
                Kid currentKid = kidsArrayList.get(i);
                if(!isKidSynced(currentKid.getId(), parentID)) {
                    isAllKidsSynced = false;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "DorlebexDataRepository - isAllKidsSync(): " + e.getMessage());
        }

        return isAllKidsSynced;
    }

    /**
     * A null kidID skips the update. Exceptions from the update are logged and swallowed, and the
     * returned flag is never changed from true.
     */
    public synchronized boolean updateDesktopApplicationsIndices(String kidID,
                                                                 ArrayList<PresentableObject> applicationsArrayList) {

        boolean isApplicationIndexUpdated = true;
        try {
            if (kidID != null) {
                _kidAppsData.updateApplicationIndex(kidID, applicationsArrayList);
            }
        } catch (Exception e) {
            Log.d(TAG, "DorlebexDataRepository - saveDesktopApplicationsIndices(): " + e.getMessage());
        }
        return isApplicationIndexUpdated;
    }

}
