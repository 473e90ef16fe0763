/*
 * Keeps the kid_apps table, which links each kid id to application package names with an AppStatus
 * and an optional display index. Readers check one package (isPermitted,
 * loadAppStatusByPackageName, existsKidApp) or load a kid's whole list, either as
 * ManageApplicationData rows from the table itself or as PresentableObject items from the
 * kid_apps_view view. Writers either append rows, change status or index on rows already stored,
 * or replace a kid's whole set inside one transaction. Every method takes its handle from the
 * shared DorlebexDatabase helper, except the upgrade step, which works on the handle passed in.
 * Errors are logged and turned into false, null or an empty result instead of being thrown.
 */
package com.dorlebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.communication.beans.responses.AllowedAppsForKidResponse;
import com.dorlebex.communication.beans.responses.login.Kid;
import com.dorlebex.logic.AppStatus;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.logic.login.AppsForKid;
import com.dorlebex.logic.login.AppsManager;
import com.dorlebex.ui.ManageAppsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * database for assign applications for kids
 */
class KidAppsData {
	private static final String APP_STATUS_WHERE_STATEMENT = "status ='%s'";
	// *****************************KID_APPS******************************//
	// table of applications assigned to kids
	protected static final String TABLE_KID_APPS = "kid_apps";
	protected static final String TABLE_KID_APPS_APP_ID = "app_id";
	protected static final String TABLE_KID_APPS_KID_ID = "kid_id";
	protected static final String TABLE_KID_APPS_STATUS = "status";
	protected static final String APPLICATION_INDEX = "application_index";

	/**
	 * Passed to each ManageApplicationData and ApplicationData that is built from a row.
	 */
	private Context _context;
	/**
	 * Source of every readable and writable handle here, except in getAllKidsIDArrayList and
	 * updateDatabase_1.
	 */
	private DorlebexDatabase _dorlebexDatabase;

	KidAppsData(Context context, DorlebexDatabase aDatabase) {
		_context = context;
		_dorlebexDatabase = aDatabase;
	}

	/**
	 * checks whether the application is allowed or approved for the kid
	 */
	public boolean isPermitted(String aKidID, String applicationPackageName) {
		Cursor aCursor = null;
		boolean aRetVal = false;
		try {
			SQLiteDatabase aDB = _dorlebexDatabase.getReadableDatabase();
			String[] from = new String[] { TABLE_KID_APPS_APP_ID, TABLE_KID_APPS_KID_ID };
			// The stored app_id is lowered in SQL and the argument is lowered in Java, so the
			// package match ignores case. For example, "Com.Game" matches a stored "com.game".
			// Rows with any other status, such as NONE, never count.
			String where = "(lower(" + TABLE_KID_APPS_APP_ID + ") =?)"
					+ " and (" + TABLE_KID_APPS_KID_ID + "=?)" + " and ((" + TABLE_KID_APPS_STATUS
					+ "='" + AppStatus.ALLOWED.toString() + "')" + " or (" + TABLE_KID_APPS_STATUS + "='"
					+ AppStatus.APPROVED.toString() + "'))";
			// A null package name throws here and is caught, so the method returns false.
			String[] whereArgs = new String[] { applicationPackageName.toLowerCase(), String.valueOf(aKidID) };
			aCursor = aDB.query(TABLE_KID_APPS, from, where, whereArgs, null, null, null);
			// Only the row count is read, so it does not matter how many rows match, as long as
			// there is at least one.
			int aCount = aCursor.getCount();
			if (aCount > 0) {
				aRetVal = true;
			}

		} catch (Exception e) {
			Logger.e(e, "Error checking if permitted");
		} finally {
			if (aCursor != null) {
				try {
					aCursor.close();
				} catch (Exception e) {

				}
			}
		}
		return aRetVal;
	}

	/**
	 * load application status by application package name
	 */
	public AppStatus loadAppStatusByPackageName(String aKidID, String applicationPackageName) {
		Cursor aCursor = null;
		AppStatus aRetVal = null;
		try {
			SQLiteDatabase aDB = _dorlebexDatabase.getReadableDatabase();
			String[] from = new String[] { TABLE_KID_APPS_APP_ID, TABLE_KID_APPS_KID_ID, TABLE_KID_APPS_STATUS };
			// Unlike isPermitted, this match is case-sensitive, because it compares app_id
			// directly.
			String where = TABLE_KID_APPS_APP_ID + " =? and " + TABLE_KID_APPS_KID_ID + "=?";
			String[] whereArgs = new String[] { String.valueOf(applicationPackageName), String.valueOf(aKidID) };
			aCursor = aDB.query(TABLE_KID_APPS, from, where, whereArgs, null, null, null);
			int aCount = aCursor.getCount();
			if (aCount > 0) {
				// If several rows match, only the first row's status is used.
				aCursor.moveToFirst();
				String aStatus = aCursor.getString(aCursor.getColumnIndex(TABLE_KID_APPS_STATUS));
				// A status text that is not an AppStatus constant makes valueOf throw; the
				// exception is caught and the result stays null, the same as when no row is found.
				aRetVal = AppStatus.valueOf(aStatus);
			}
		} catch (Exception e) {
			Logger.e(e, "Error loading status");
		} finally {
			if (aCursor != null) {
				try {
					aCursor.close();
				} catch (Exception e) {

				}
			}
		}
		return aRetVal;
	}

	/**
	 * Reads straight from kid_apps in cursor order, returning every row for the kid whatever its
	 * status.
	 */
	public ArrayList<ManageAppsActivity.ManageApplicationData> loadKidApplications(String pKidID) {
		ArrayList<ManageAppsActivity.ManageApplicationData> aRetVal = new ArrayList<ManageAppsActivity.ManageApplicationData>();
		Cursor aCursor = null;
		try {
			SQLiteDatabase aDB = _dorlebexDatabase.getReadableDatabase();
			aCursor = aDB.query(TABLE_KID_APPS, new String[] { TABLE_KID_APPS_APP_ID, TABLE_KID_APPS_KID_ID,
					TABLE_KID_APPS_STATUS, APPLICATION_INDEX }, TABLE_KID_APPS_KID_ID + "=?",
					new String[] { String.valueOf(pKidID) }, null, null, null);

			if (aCursor.getCount() > 0) {
				aCursor.moveToFirst();
				if (!aCursor.isAfterLast()) {
					do {
						ManageAppsActivity.ManageApplicationData manageApplicationData = new ManageAppsActivity.ManageApplicationData(_context,
								aCursor.getString(aCursor.getColumnIndex(TABLE_KID_APPS_APP_ID)),
								AppStatus.valueOf(aCursor.getString(aCursor.getColumnIndex(TABLE_KID_APPS_STATUS))));

						manageApplicationData.setApplicationIndex(aCursor.getInt(aCursor
								.getColumnIndex(APPLICATION_INDEX)));
						aRetVal.add(manageApplicationData);
					} while (aCursor.moveToNext());
				}
			} else {
				// No rows gives null, not an empty list, so callers must check for null.
				// updateKidAppsData does this while it merges indexes.
				aRetVal = null;
			}

		} catch (Exception e) {
			// return null on error
			aRetVal = null;
			Logger.e(e, "Error loading applications by status");
		} finally {
			if (aCursor != null) {
				try {
					aCursor.close();
				} catch (Exception e) {

				}
			}
		}
		return aRetVal;
	}

	/**
	 * A null isNative means no native filter; true or false keeps only rows whose apps_is_native
	 * equals 1 or 0. The columns named here come from kid_apps_view, not from kid_apps.
	 */
	public ArrayList<PresentableObject> loadKidApplications(String pKidID, AppStatus[] pStatuses, Boolean isNative) {
		ArrayList<PresentableObject> aRetVal = new ArrayList<PresentableObject>();

		Cursor aCursor = null;
		try {
			// A null or empty status array returns null before any query runs; the finally block
			// still runs, with no cursor to close.
			if (pStatuses == null) {
				return null;
			} else if (pStatuses.length == 0) {
				return null;
			}
			SQLiteDatabase aDB = _dorlebexDatabase.getReadableDatabase();
			String[] from = new String[] { "apps_name",
					"apps_package_name",
					"apps_icon_url", "apps_is_native",
					KidAppsData.APPLICATION_INDEX };

			// Builds the IN list from the enum names. For example, {ALLOWED, APPROVED} gives
			// 'ALLOWED','APPROVED'. Only the kid id is passed as a bound argument.
			String aValues = "'" + pStatuses[0].toString() + "'";
			for (int i = 1; i < pStatuses.length; i++) {
				aValues += (",'" + pStatuses[i].toString() + "'");
			}
			String where = null;
			if (isNative != null) {
				int isNativeInt = isNative ? 1 : 0;
				where = "(" + TABLE_KID_APPS_STATUS + " in (" + aValues + ")) and ("
						+ TABLE_KID_APPS_KID_ID + "=?)" + " and ("
						+ "apps_is_native" + "=" + isNativeInt + ")";
			} else {

				where = "(" + TABLE_KID_APPS_STATUS + " in (" + aValues + ")) and ("
						+ TABLE_KID_APPS_KID_ID + "=?)";
			}
			aCursor = aDB.query("kid_apps_view", from, where, new String[] { String.valueOf(pKidID) }, null, null,
					null);

			// On an empty cursor, moveToFirst leaves it after the last row, so an empty result is
			// an empty list, not null.
			aCursor.moveToFirst();
			if (!aCursor.isAfterLast()) {
				do {
					String name = aCursor.getString(aCursor
							.getColumnIndex("apps_name"));
					String aPackageName = aCursor.getString(aCursor
							.getColumnIndex("apps_package_name"));
					// Rows with this package are left out of the result. Inside do-while, continue
					// jumps to moveToNext, so the loop goes on with the next row.
					if (aPackageName.equals("com.adobe.flashplayer")) {
						continue;
					}
					boolean aIsNative = aCursor
							.getInt(aCursor.getColumnIndex("apps_is_native")) == 1;
					String aIconURL = aCursor.getString(aCursor
							.getColumnIndex("apps_icon_url"));
					AllowedAppsForKidResponse.CommunicationApplication aCommunicationApplication = new AllowedAppsForKidResponse.CommunicationApplication(aPackageName,
							aIconURL);
					AppsForKid.ApplicationData applicationData = new AppsForKid.ApplicationData(aCommunicationApplication, name, aIsNative,
							_context);
					applicationData.setApplicationIndex(aCursor.getInt(aCursor.getColumnIndex(KidAppsData.APPLICATION_INDEX)));
					// The package name becomes the item id. updateApplicationIndex later reads
					// this id back to find the row.
					applicationData.setItemID(aPackageName);
					aRetVal.add(applicationData);
				} while (aCursor.moveToNext());
			}

		} catch (Exception e) {
			aRetVal = null;
			Logger.e(e, "Error loading list of applications");
		} finally {
			if (aCursor != null) {
				try {
					aCursor.close();
				} catch (Exception e) {

				}
			}
		}
		return aRetVal;
	}

	/**
	 * Same query with no native filter.
	 */
	public ArrayList<PresentableObject> loadKidApplications(String pKidID, AppStatus[] pStatuses) {
		return loadKidApplications(pKidID, pStatuses, null);
	}

	/**
	 * Removes the listed packages for every kid, because the WHERE clause has no kid condition.
	 */
	public boolean deleteKidsApplications(List<String> appsForRemove) {
		boolean aRetVal = false;
		String aInStatement = SQLKidDataStatementsUtils.getInStatementFromList(appsForRemove);
		// The text from getInStatementFromList follows IN directly, so it must be a parenthesised
		// list for the SQL to parse. A failure comes back as false.
		String aDeleteQuery = "DELETE FROM " + TABLE_KID_APPS + " WHERE " + TABLE_KID_APPS_APP_ID + " in "
				+ aInStatement;
		try {
			SQLiteDatabase aDB = _dorlebexDatabase.getWritableDatabase();
			aDB.execSQL(aDeleteQuery);
			aRetVal = true;
		} catch (Exception e) {
			Logger.e(e, "Error deleting app in " + TABLE_KID_APPS + " table");
			aRetVal = false;
		}
		return aRetVal;
	}

	/**
	 * load apps status by apps package names
	 * 
	 * @param pAppsPackageNames
	 * @param pKidID
	 * @return statuses of the given packages, NONE for packages not stored for the kid
	 */
	public List<AppsManager.PackageStatus> loadAppsStatusByPackageNames(List<String> pAppsPackageNames, String pKidID) {
		// A null list returns null. A non-null list returns the stored statuses followed by NONE
		// for the rest.
		List<AppsManager.PackageStatus> aRetVal = null;
		if (pAppsPackageNames == null) {
			return null;
		}
		String aInStatement = SQLKidDataStatementsUtils.getInStatementFromList(pAppsPackageNames);

		String aSelectQuery = "SELECT * FROM " + TABLE_KID_APPS + " WHERE " + TABLE_KID_APPS_KID_ID + " " + "=?"
				+ " and " + TABLE_KID_APPS_APP_ID + " in " + aInStatement;

		// Stored statuses are added first, in cursor order; requested packages with no row are
		// added after them.
		aRetVal = new ArrayList<AppsManager.PackageStatus>();
		List<String> aPackages = new ArrayList<String>();
		Cursor aCursor = null;
		try {
			SQLiteDatabase aDB = _dorlebexDatabase.getReadableDatabase();
			aCursor = aDB.rawQuery(aSelectQuery, new String[] { String.valueOf(pKidID) });
			aCursor.moveToFirst();
			if (!aCursor.isAfterLast()) {
				do {
					String packageName = aCursor.getString(aCursor.getColumnIndex(TABLE_KID_APPS_APP_ID));
					AppStatus aStatus = AppStatus.valueOf(aCursor.getString(aCursor
							.getColumnIndex(TABLE_KID_APPS_STATUS)));
					AppsManager.PackageStatus aPackageStatus = new AppsManager.PackageStatus(packageName, aStatus);
					aRetVal.add(aPackageStatus);
					aPackages.add(packageName);
				} while (aCursor.moveToNext());
			}
			// For example, with a request of [a, b, c] and only a stored as ALLOWED, the result is
			// [a ALLOWED, b NONE, c NONE]. A package listed twice but not stored gets two NONE
			// entries.
			for (int i = 0; i < pAppsPackageNames.size(); i++) {
				if (!aPackages.contains(pAppsPackageNames.get(i))) {
					AppsManager.PackageStatus aPackageStatus = new AppsManager.PackageStatus(pAppsPackageNames.get(i), AppStatus.NONE);
					aRetVal.add(aPackageStatus);
				}
			}

		} catch (Exception e) {
			aRetVal = null;
			Logger.e(e, "Error loading list of applications");
		} finally {
			if (aCursor != null) {
				try {
					aCursor.close();
				} catch (Exception e) {

				}
			}
		}
		return aRetVal;
	}

	/**
	 * Only changes rows that already exist for the kid. Packages with no row are not inserted.
	 */
	public boolean updateStatusForApps(List<String> appsForApprove, AppStatus approved, String kidId) {
		boolean aRetVal = false;
		String aInStatement = SQLKidDataStatementsUtils.getInStatementFromList(appsForApprove);
		// The status name goes into the SQL text; the kid id is bound as the single "?" argument.
		String aDeleteQuery = "UPDATE " + TABLE_KID_APPS + " SET " + TABLE_KID_APPS_STATUS + "='"
				+ approved.toString() + "'" + " WHERE " + TABLE_KID_APPS_KID_ID + "=? "
				+ "and " + TABLE_KID_APPS_APP_ID + " IN " + aInStatement;
		try {
			SQLiteDatabase aDB = _dorlebexDatabase.getWritableDatabase();
			aDB.execSQL(aDeleteQuery, new Object[] { String.valueOf(kidId) });
			aRetVal = true;
		} catch (Exception e) {
			Logger.e(e, "Error updateing kid apps status ");
			aRetVal = false;
		}
		return aRetVal;
	}

	/**
	 * insert kids app data
	 * 
	 * @param kidsItems
	 * @param applicationsArrayList
	 * @param pStatus
	 * @return true for success false for error
	 */
	public boolean insertKidsAppsData(ArrayList<Kid> kidsItems, ArrayList<PresentableObject> applicationsArrayList,
			AppStatus pStatus) {
		// Inserts one row per kid and application pair, so 2 kids and 3 applications give 6 rows.
		// Existing rows are not removed first, and application_index is not bound.
		SQLiteDatabase aDB = null;
		DatabaseUtils.InsertHelper iHelp = null;
		boolean aRetVal = false;
		try {
			aDB = _dorlebexDatabase.getWritableDatabase();
			aDB.beginTransaction();
			iHelp = new DatabaseUtils.InsertHelper(aDB, TABLE_KID_APPS);
			int aKidID = iHelp.getColumnIndex(TABLE_KID_APPS_KID_ID);
			int aAppName = iHelp.getColumnIndex(TABLE_KID_APPS_APP_ID);
			int aStatus = iHelp.getColumnIndex(TABLE_KID_APPS_STATUS);
			for (int i = 0; i < kidsItems.size(); i++) {
				for (int j = 0; j < applicationsArrayList.size(); j++) {
					iHelp.prepareForInsert();
					iHelp.bind(aKidID, kidsItems.get(i).getId());
					// Each list item must be an AppsForKid.ApplicationData. Any other type throws
					// ClassCastException, which is caught and rolls everything back.
					iHelp.bind(aAppName, ((AppsForKid.ApplicationData) applicationsArrayList.get(j)).getAppPackageName());
					iHelp.bind(aStatus, pStatus.toString());
					iHelp.execute();
				}
			}
			// Without this call, endTransaction rolls back, so a failure part way through leaves
			// none of the new rows.
			aDB.setTransactionSuccessful();
			aRetVal = true;
		} catch (Exception e) {
			Logger.e(e, "Error inserting applicaiton " + " data");
			aRetVal = false;
		} finally {
			if (iHelp != null) iHelp.close();
			// endTransaction runs only when a handle was opened and is still open. It commits or
			// rolls back depending on whether setTransactionSuccessful was reached.
			if (aDB != null && aDB.isOpen()) {
				aDB.endTransaction();
			}
		}
		return aRetVal;
	}

	/**
	 * replaces the kid's applications, keeping the stored application index of known ones
	 * 
	 * @param pKidID
	 * @param pApplicationData
	 * @return true for success false for error
	 */
	public boolean updateKidAppsData(String pKidID, ArrayList<ManageAppsActivity.ManageApplicationData> pApplicationData) {
		boolean aRetVal = false;
		// The kid's current rows must be read before the delete below, because they are the only
		// source of the stored indexes.
		ArrayList<ManageAppsActivity.ManageApplicationData> applicationsArrayList = loadKidApplications(pKidID);
		//just add application index
		for (int itemIndex = 0; itemIndex < pApplicationData.size(); itemIndex++) {
			ManageAppsActivity.ManageApplicationData newApplication = pApplicationData.get(itemIndex);
			// Handles the null that loadKidApplications returns when the kid has no rows.
			for(int matchItemIndex = 0; applicationsArrayList != null && matchItemIndex < applicationsArrayList.size();matchItemIndex++){
				ManageAppsActivity.ManageApplicationData oldApplication = applicationsArrayList.get(matchItemIndex);
				if (newApplication.getPackageName().equals(oldApplication.getPackageName())){
					// The stored index is copied only when the incoming item's index is not -1.
					// For example, incoming index 0 with stored 5 becomes 5, while incoming -1
					// keeps -1. Once a match is copied, the inner loop stops.
					if(newApplication.getApplicationIndex()!=-1){
						newApplication.setApplicationIndex(oldApplication.getApplicationIndex());
						break;
					}

				}
				
			}
		}

		String aDeleteQuery = "DELETE FROM " + TABLE_KID_APPS + " WHERE " + TABLE_KID_APPS_KID_ID + " =?";
		SQLiteDatabase aDB = null;
		DatabaseUtils.InsertHelper iHelp = null;
		try {
			aDB = _dorlebexDatabase.getWritableDatabase();
			aDB.beginTransaction();
			// Deleting and re-inserting in the same transaction means a failed insert rolls back
			// the delete too, so the kid keeps the old rows.
			aDB.execSQL(aDeleteQuery, new Object[] { String.valueOf(pKidID) });

			iHelp = new DatabaseUtils.InsertHelper(aDB, TABLE_KID_APPS);
			int aKidID = iHelp.getColumnIndex(TABLE_KID_APPS_KID_ID);
			int aAppName = iHelp.getColumnIndex(TABLE_KID_APPS_APP_ID);
			int aStatus = iHelp.getColumnIndex(TABLE_KID_APPS_STATUS);
			int aApplicationIndex = iHelp.getColumnIndex(APPLICATION_INDEX);

			for (int i = 0; i < pApplicationData.size(); i++) {
				iHelp.prepareForInsert();
				iHelp.bind(aKidID, pKidID);
				iHelp.bind(aAppName, pApplicationData.get(i).getPackageName());
				iHelp.bind(aStatus, pApplicationData.get(i).getAppStatus().toString());
				// Binds the index after the merge above, so known packages keep their stored
				// index.
				iHelp.bind(aApplicationIndex, pApplicationData.get(i).getApplicationIndex());
				iHelp.execute();
			}
			aDB.setTransactionSuccessful();
			aRetVal = true;
		} catch (Exception e) {
			Logger.e(e, "Error inserting applicaiton " + " data");
			aRetVal = false;
		} finally {
			if (iHelp != null) iHelp.close();
			if (aDB != null && aDB.isOpen()) {
				aDB.endTransaction();
			}
		}
		return aRetVal;
	}

	/**
	 * insert kid app data
	 * 
	 * @param pKidID
	 * @param pApplicationData
	 * @return true for success false for error
	 */
	public boolean insertKidAppsData(String pKidID, ArrayList<ManageAppsActivity.ManageApplicationData> pApplicationData) {
		boolean aRetVal = false;
		String aDeleteQuery = "DELETE FROM " + TABLE_KID_APPS + " WHERE " + TABLE_KID_APPS_KID_ID + " =?";
		SQLiteDatabase aDB = null;
		DatabaseUtils.InsertHelper iHelp = null;
		try {
			aDB = _dorlebexDatabase.getWritableDatabase();
			aDB.beginTransaction();
			aDB.execSQL(aDeleteQuery, new Object[] { String.valueOf(pKidID) });

			iHelp = new DatabaseUtils.InsertHelper(aDB, TABLE_KID_APPS);
			int aKidID = iHelp.getColumnIndex(TABLE_KID_APPS_KID_ID);
			int aAppName = iHelp.getColumnIndex(TABLE_KID_APPS_APP_ID);
			int aStatus = iHelp.getColumnIndex(TABLE_KID_APPS_STATUS);
			for (int i = 0; i < pApplicationData.size(); i++) {
				iHelp.prepareForInsert();
				iHelp.bind(aKidID, pKidID);
				iHelp.bind(aAppName, pApplicationData.get(i).getPackageName());
				iHelp.bind(aStatus, pApplicationData.get(i).getAppStatus().toString());
				iHelp.execute();
			}
			aDB.setTransactionSuccessful();
			aRetVal = true;
		} catch (Exception e) {
			Logger.e(e, "Error inserting applicaiton " + " data");
			aRetVal = false;
		} finally {
			if (iHelp != null) iHelp.close();
			if (aDB != null && aDB.isOpen()) {
				aDB.endTransaction();
			}
		}
		return aRetVal;
	}

	/**
	 * insert status for specific applications for specific kid
	 * 
	 * @param applicationData
	 * @param pStatus
	 * @param pKidID
	 * @return true for success false for error
	 */
	public boolean insertStatusForApps(List<String> applicationData, AppStatus pStatus, String pKidID) {
		// Appends one row per package for the kid, all with the same status. Existing rows are
		// neither deleted nor checked first.
		SQLiteDatabase aDB = null;
		DatabaseUtils.InsertHelper iHelp = null;
		boolean aRetVal = false;
		try {
			aDB = _dorlebexDatabase.getWritableDatabase();
			aDB.beginTransaction();
			iHelp = new DatabaseUtils.InsertHelper(aDB, TABLE_KID_APPS);
			int aKidID = iHelp.getColumnIndex(TABLE_KID_APPS_KID_ID);
			int aAppName = iHelp.getColumnIndex(TABLE_KID_APPS_APP_ID);
			int aStatus = iHelp.getColumnIndex(TABLE_KID_APPS_STATUS);
			for (int i = 0; i < applicationData.size(); i++) {
				iHelp.prepareForInsert();
				iHelp.bind(aKidID, pKidID);
				iHelp.bind(aAppName, applicationData.get(i));
				iHelp.bind(aStatus, pStatus.toString());
				iHelp.execute();
			}
			aDB.setTransactionSuccessful();
			aRetVal = true;
		} catch (Exception e) {
			Logger.e(e, "Error inserting applicaiton " + " data");
			aRetVal = false;
		} finally {
			if (iHelp != null) iHelp.close();
			if (aDB != null && aDB.isOpen()) {
				aDB.endTransaction();
			}
		}
		return aRetVal;
	}

	/**
	 * checks whether the application is assigned to the kid
	 * 
	 * @param mobileKid
	 * @param pApplicationData
	 * @return true if a matching row exists
	 */
	public boolean existsKidApp(Kid mobileKid, AppsForKid.ApplicationData pApplicationData) {
		// Matches on kid id and exact package name with any status, unlike isPermitted, which
		// accepts only ALLOWED or APPROVED.
		boolean aRetVal = false;
		Cursor cCursor = null;
		try {
			SQLiteDatabase aDB = _dorlebexDatabase.getReadableDatabase();

			String[] columns = { TABLE_KID_APPS_KID_ID, TABLE_KID_APPS_APP_ID };
			String where = TABLE_KID_APPS_KID_ID + " " + "=? and "
					+ TABLE_KID_APPS_APP_ID + " " + "=?";
			String[] whereArgs = { String.valueOf(mobileKid.getId()),
					String.valueOf(pApplicationData.getAppPackageName()) };
			cCursor = aDB.query(TABLE_KID_APPS, columns, where, whereArgs, null, null, null);
			int count = cCursor.getCount();
			if (count > 0) {
				aRetVal = true;
			} else {
				aRetVal = false;
			}
		} catch (Exception e) {
			Logger.e(e, "Error check app exists");
			aRetVal = false;
		} finally {
			if (cCursor != null) {
				try {
					cCursor.close();
				} catch (Exception e) {

				}
			}
		}
		return aRetVal;
	}

	/**
	 * Returns true even when no row matched, because the count returned by update is not checked.
	 * Only an exception gives false, and it is not logged.
	 */
	public boolean updateKidAppsData(String pKidID, AppsForKid.ApplicationData pApp, AppStatus pApplicationStatus) {
		boolean aRetVal = false;
		try {
			SQLiteDatabase aDB = _dorlebexDatabase.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TABLE_KID_APPS_STATUS, pApplicationStatus.toString());
			aDB.update(TABLE_KID_APPS, cv, TABLE_KID_APPS_KID_ID + "=? and " + TABLE_KID_APPS_APP_ID + "=?",
					new String[] { String.valueOf(pKidID), String.valueOf(pApp.getAppPackageName()) });
			aRetVal = true;
		} catch (Exception e) {

		}
		return aRetVal;
	}

	/**
	 * The row id returned by insert is not checked, so true only means no exception was thrown.
	 * Rows added here have no application_index bound.
	 */
	public boolean insertKidAppsData(String pKidID, AppsForKid.ApplicationData pApp, AppStatus pApplicationStatus) {
		boolean aRetVal = false;
		try {
			SQLiteDatabase aDB = _dorlebexDatabase.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TABLE_KID_APPS_KID_ID, pKidID);
			cv.put(TABLE_KID_APPS_APP_ID, pApp.getAppPackageName());
			cv.put(TABLE_KID_APPS_STATUS, pApplicationStatus.toString());
			aDB.insert(TABLE_KID_APPS, null, cv);
			aRetVal = true;
		} catch (Exception e) {
		}
		return aRetVal;
	}
	/**
	 * stores the application index of each application for the kid
	 * 
	 * @param kidID
	 * @param applicationsArrayList
	 * @return true for success false for error
	 */
	public boolean updateApplicationIndex(String kidID,
			ArrayList<PresentableObject> applicationsArrayList) {
		// The same ContentValues is reused, and each pass overwrites its single index entry. The
		// item id is matched against app_id.
		boolean aRetVal = false;
		try {
			// There is no transaction, so updates done before an exception stay stored while the
			// method returns false.
			SQLiteDatabase aDB = _dorlebexDatabase.getWritableDatabase();
			ContentValues cv = new ContentValues();
			for(int itemIndex = 0; itemIndex < applicationsArrayList.size();itemIndex++){
				cv.put(APPLICATION_INDEX,applicationsArrayList.get(itemIndex).getApplicationIndex());
				aDB.update(TABLE_KID_APPS, cv, TABLE_KID_APPS_KID_ID + "=? and " + TABLE_KID_APPS_APP_ID + "=?",
						new String[] { String.valueOf(kidID),
								String.valueOf(applicationsArrayList.get(itemIndex).getItemId()) });
			}
			aRetVal = true;
		} catch (Exception e) {

		}
		return aRetVal;
	}
	/**
	 * get all kids IDs array list
	 * @param aDB
	 * @return distinct kid ids found in the table
	 */
	private ArrayList<String> getAllKidsIDArrayList(SQLiteDatabase aDB) {
		// Returns kid ids in the order they are first seen, without duplicates. An error logs and
		// returns whatever was collected up to that point.
		Cursor aCursor = null;
		ArrayList<String> aRetVal = new ArrayList<String>();
		try {
			aCursor = aDB.query(TABLE_KID_APPS, new String[] { TABLE_KID_APPS_KID_ID }, null, null,
					null, null, null);
			aCursor.moveToFirst();

			if (!aCursor.isAfterLast()) {
				do {
					String kidID = aCursor.getString(aCursor.getColumnIndex(TABLE_KID_APPS_KID_ID));
					// Removes duplicates with a linear contains check, so the cost grows with the
					// square of the row count.
					if (!aRetVal.contains(kidID)) {
						aRetVal.add(kidID);
					}
				} while (aCursor.moveToNext());
			}

		} catch (Exception e) {
			Logger.e(e, "Error loading list of applications");
		} finally {
			if (aCursor != null) {
				try {
					aCursor.close();
				} catch (Exception e) {

				}
			}
		}

		return aRetVal;
	}
	/**
	 * database update adding the backgrounds item for each kid
	 * @param aDB
	 */
	public void updateDatabase_1(SQLiteDatabase aDB) {
		// Builds the list from the same handle it was given. Since getAllKidsIDArrayList never
		// returns null, this check always passes.
		ArrayList<String> kidsIDArrayString = getAllKidsIDArrayList(aDB);
		if(kidsIDArrayString !=null){
			try{
				// Adds one ALLOWED row for the package named below for every kid found in the
				// table. An exception stops the loop, and rows inserted before it stay in place.
				for(String kidID : kidsIDArrayString){

					ContentValues cv = new ContentValues();
					cv.put(KidAppsData.TABLE_KID_APPS_KID_ID, kidID );
					cv.put(KidAppsData.TABLE_KID_APPS_APP_ID, "net.dorlebex.core.apps.backgrounds");
					cv.put(KidAppsData.TABLE_KID_APPS_STATUS, "ALLOWED");
					aDB.insert(KidAppsData.TABLE_KID_APPS, null, cv);
				}
			}catch(Exception e){
				Logger.e(e, e.getMessage());
			} 
		}
	}


	
}
