/*
 * Stores and reads the apps table, where each row holds an app's display name, package name, icon
 * URL and a 0/1 native flag. Rows come from ApplicationData objects in three ways: one at a time,
 * as a list in a single transaction, or as the fixed built-in list that getDorlebexApplications
 * builds from BaseActivity.DORLEBEX_APPS and string resources. Rows are read back as ApplicationData
 * objects or as bare package names. Package name is the key for lookup, update and delete, and
 * every method logs its own exceptions and reports failure as false or null instead of throwing.
 */
package com.dorlebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils.InsertHelper;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.R;
import com.dorlebex.communication.beans.responses.AllowedAppsForKidResponse.CommunicationApplication;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.logic.login.AppsForKid.ApplicationData;
import com.dorlebex.ui.infrastructure.BaseActivity;

import java.util.ArrayList;
import java.util.List;

class AppsData {

	static final String TABLE_APPS = "apps";
	protected static final String TABLE_APPS_NAME = "apps_name";
	protected static final String TABLE_APPS_PACKAGE_NAME = "apps_package_name";
	protected static final String TABLE_APPS_IS_NATIVE = "apps_is_native";
	protected static final String TABLE_APPS_ICON_URL = "apps_icon_url";
	private DorlebexDatabase _dorlebexDatabase;
	/**
	 * Passed to each ApplicationData built while loading, and used to read the built-in apps'
	 * display names.
	 */
	private Context _context;

	AppsData(Context context, DorlebexDatabase dorlebexDatabase) {
		_context = context;
		_dorlebexDatabase = dorlebexDatabase;
	}

	/**
	 * True only when at least one row has this package name; a query failure is logged and also
	 * gives false, the same as a missing app, and String.valueOf turns a null name into the text
	 * "null" for the match.
	 */
	public boolean appExists(String packageName) {
		Cursor c = null;
		try {
			SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
			c = db.query(TABLE_APPS, new String[] { TABLE_APPS_PACKAGE_NAME }, TABLE_APPS_PACKAGE_NAME + "=?", new String[] { String.valueOf(packageName) }, null, null, null);
			if(c.getCount() > 0) {
				return true;
			}
			else {
				return false;
			}
		}
		catch(Exception ex) {
			Logger.e(ex,"Error check app exists");
		}
		finally {
			if(c != null)
			try {
				c.close();
			} catch (Exception ex) {}
		}
		return false;
	}

	/**
	 * Writes the whole list in one transaction on the handle the caller supplies, not one from
	 * DorlebexDatabase. Every element must be an ApplicationData with a non-null
	 * CommunicationApplication, or the cast or getAppThumb throws and endTransaction rolls back
	 * every row; with three items where the third fails, none are stored and the result is false.
	 */
	public boolean insertDorlebexApplicationData(SQLiteDatabase db, ArrayList<PresentableObject> applicationData) {
		boolean insertFinished = false;
		// A null handle returns false before any transaction is opened.
		if(db == null) {
			return insertFinished;
		}
		InsertHelper iHelper = null;
		try {
			db.beginTransaction();
			iHelper = new InsertHelper(db, TABLE_APPS);
			int name = iHelper.getColumnIndex(TABLE_APPS_NAME);
			int packageName = iHelper.getColumnIndex(TABLE_APPS_PACKAGE_NAME);
			int isNativeApp = iHelper.getColumnIndex(TABLE_APPS_IS_NATIVE);
			int url = iHelper.getColumnIndex(TABLE_APPS_ICON_URL);
			for (int i = 0; i < applicationData.size(); i++) {
				iHelper.prepareForInsert();
				iHelper.bind(name, applicationData.get(i).getObjectName());
				iHelper.bind(packageName, ((ApplicationData) applicationData.get(i)).getAppPackageName());
				CommunicationApplication commObject = ((ApplicationData) applicationData.get(i)).getCommunicationApplication();
				iHelper.bind(url, commObject.getAppThumb());
				boolean isNative = ((ApplicationData) applicationData.get(i)).isNativeApp();
				// The boolean is stored as 1 or 0; loadApplications compares against 1 to read it
				// back.
				iHelper.bind(isNativeApp, isNative ? 1 : 0);
				iHelper.execute();
			}
			db.setTransactionSuccessful();
			insertFinished = true;
		} catch (Exception ex) {
			Logger.e(ex,"Error inserting applicaiton  data");
		} finally {
			if(iHelper != null) iHelper.close();
			// Ending the transaction commits only if setTransactionSuccessful was reached; the
			// database itself stays open for the caller.
			if(db != null && db.isOpen())
			db.endTransaction();
		}
		return insertFinished;

	}

	/**
	 * Single-row version of the list insert, on a writable handle from DorlebexDatabase; db stays
	 * null if getWritableDatabase throws, which is why the finally checks it, and no existing row
	 * with the same package name is checked for here.
	 */
	public boolean insertApplicationData(PresentableObject applicationData) {
		boolean insertFinished = false;
		SQLiteDatabase db = null;
		InsertHelper iHelper = null;
		try {
			db = _dorlebexDatabase.getWritableDatabase();
			db.beginTransaction();
			iHelper = new InsertHelper(db, TABLE_APPS);
			int name = iHelper.getColumnIndex(TABLE_APPS_NAME);
			int packageName = iHelper.getColumnIndex(TABLE_APPS_PACKAGE_NAME);
			int isNativeApp = iHelper.getColumnIndex(TABLE_APPS_IS_NATIVE);
			int url = iHelper.getColumnIndex(TABLE_APPS_ICON_URL);
			iHelper.prepareForInsert();
			iHelper.bind(name, applicationData.getObjectName());
			iHelper.bind(packageName, ((ApplicationData) applicationData).getAppPackageName());
			CommunicationApplication commObject = ((ApplicationData) applicationData).getCommunicationApplication();
			iHelper.bind(url, commObject.getAppThumb());
			boolean isNative = ((ApplicationData) applicationData).isNativeApp();
			iHelper.bind(isNativeApp, isNative ? 1 : 0);
			iHelper.execute();
			db.setTransactionSuccessful();
			insertFinished = true;
		} catch (Exception ex) {
			Logger.e(ex,"Error inserting applicaiton  data");
		} finally {
			if(iHelper != null) iHelper.close();
			if(db != null && db.isOpen()) {
				db.endTransaction();
			}
		}
		return insertFinished;
	}

	/**
	 * Rebuilds ApplicationData for every row whose native flag matches: the stored package name
	 * and icon URL form a new CommunicationApplication, and the stored name and flag go to the
	 * ApplicationData constructor. No matching rows give an empty list, while any failure gives
	 * null, so callers must handle both.
	 */
	public ArrayList<PresentableObject> loadApplications(boolean isNative) {
		ArrayList<PresentableObject> applicationData = new ArrayList<PresentableObject>();
		Cursor c = null;
		try {
			int isNativeFlag = isNative ? 1 : 0;

			SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
			// The flag is an int made from a boolean, so the concatenated selection is always
			// is_native=0 or is_native=1.
			c = db.query(TABLE_APPS, new String[] { TABLE_APPS_NAME, TABLE_APPS_PACKAGE_NAME, TABLE_APPS_ICON_URL, TABLE_APPS_IS_NATIVE }, TABLE_APPS_IS_NATIVE + "=" + isNativeFlag, null, null, null, null);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String name = c.getString(c.getColumnIndex(TABLE_APPS_NAME));
				String packageName = c.getString(c.getColumnIndex(TABLE_APPS_PACKAGE_NAME));
				boolean isAppNative = c.getInt(c.getColumnIndex(TABLE_APPS_IS_NATIVE)) == 1 ? true : false;
				String url = c.getString(c.getColumnIndex(TABLE_APPS_ICON_URL));
				CommunicationApplication object = new CommunicationApplication(packageName, url);
				ApplicationData appData = new ApplicationData(object, name, isAppNative, _context);
				applicationData.add(appData);
			}
		} catch (Exception ex) {
			Logger.e(ex,"Error loading list of applications");
			applicationData = null;
		}
		finally {
			if(c != null)
			try {
				c.close();
			} catch (Exception ex) {
		}
			}
		return applicationData;
	}

	/**
	 * Returns only the package names of rows flagged native (is_native=1), in cursor order; as
	 * with the overload, no rows give an empty list and a failure gives null.
	 */
	public ArrayList<String> loadApplications() {
		ArrayList<String> appsPackageName = new ArrayList<String>();
		Cursor c = null;
		try {
			SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
			c = db.query(TABLE_APPS, new String[] { TABLE_APPS_NAME,TABLE_APPS_PACKAGE_NAME },
					TABLE_APPS_IS_NATIVE+"=1", null, null, null, null);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String packageName = c.getString(c.getColumnIndex(TABLE_APPS_PACKAGE_NAME));
				appsPackageName.add(packageName);
			}
		} catch (Exception ex) {
			Logger.e(ex, "Error loading list of applications package name");
			appsPackageName = null;
		}

		finally {
			if(c != null)
			try {
				c.close();
			} catch (Exception ex) {}
		}

		return appsPackageName;
	}

	/**
	 * Overwrites the name, package name, native flag and, when it can be read, the icon URL of
	 * rows whose package name equals this object's. It returns true whenever update runs without
	 * throwing, even if no row matched, and any exception, such as a failed cast, gives false
	 * without logging.
	 */
	public boolean updateApplicationData(PresentableObject applicationData) {
		boolean updateFinished = false;
		try {

			SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(TABLE_APPS_NAME, applicationData.getObjectName());
			values.put(TABLE_APPS_PACKAGE_NAME, ((ApplicationData) applicationData).getAppPackageName());
			int isApplicationNative = ((ApplicationData) applicationData).isNativeApp() ? 1 : 0;
			values.put(TABLE_APPS_IS_NATIVE, isApplicationNative);

			// The icon lookup has its own try, so a missing CommunicationApplication only leaves
			// the icon column out of the update and keeps the stored URL.
			try {
				String applicationURL = ((ApplicationData) applicationData).getCommunicationApplication().getAppThumb();
				values.put(TABLE_APPS_ICON_URL, applicationURL);
			}

			catch (Exception e) {
			}
			db.update(TABLE_APPS, values, TABLE_APPS_PACKAGE_NAME + "=?", new String[] { String.valueOf(((ApplicationData) applicationData).getAppPackageName()) });
			updateFinished = true;
		} catch (Exception ex) {
		}
		return updateFinished;
	}

	/**
	 * Removes every row whose package name is in the list by appending the IN clause from
	 * SQLKidDataStatementsUtils to a raw DELETE; true means execSQL finished, not that any row was
	 * removed.
	 */
	public boolean deleteApplications(List<String> packagesNames) {
		String inStatement = SQLKidDataStatementsUtils.getInStatementFromList(packagesNames);
		String deleteStatement = "DELETE FROM " + TABLE_APPS + " WHERE " + TABLE_APPS_PACKAGE_NAME + " in " + inStatement;
		boolean result = false;
		try {
			SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
			db.execSQL(deleteStatement);
			result = true;
		} catch (Exception ex) {
			Logger.e(ex, "Error deleting app in apps table");
			result = false;
		}
		return result;
	}

	/**
	 * Builds the built-in entries in memory only: for each value of BaseActivity.DORLEBEX_APPS, its
	 * getName() becomes the package name, the icon URL is null, and the display name comes from
	 * the matching string resource. A value with no case below falls to default and is left out of
	 * the list.
	 */
	protected ArrayList<PresentableObject> getDorlebexApplications() {
		ArrayList<PresentableObject> applicationArrayListData = new ArrayList<PresentableObject>();

		for (int i = 0; i < BaseActivity.DORLEBEX_APPS.length; i++) {
			CommunicationApplication commApplication = new CommunicationApplication(BaseActivity.DORLEBEX_APPS[i].getName(), null);
			PresentableObject applicationData = new ApplicationData(commApplication, false, _context);
			switch (BaseActivity.DORLEBEX_APPS[i]) {
			case BROWSER:
			((ApplicationData) applicationData).setApplicationName(_context.getString(R.string.dorlebex_browser_app_name));
			applicationArrayListData.add(applicationData);
			break;
			case TV:
			((ApplicationData) applicationData).setApplicationName(_context.getString(R.string.dorlebex_tv_app_name));
			applicationArrayListData.add(applicationData);
			break;
			case GAMES:
			((ApplicationData) applicationData).setApplicationName(_context.getString(R.string.dorlebex_games_app_name));
			applicationArrayListData.add(applicationData);
			break;
			case MARKET:
			((ApplicationData) applicationData).setApplicationName(_context.getString(R.string.dorlebex_market_app_name));
			applicationArrayListData.add(applicationData);
			break;
			case EMAIL:
			((ApplicationData) applicationData).setApplicationName(_context.getString(R.string.dorlebex_email_app_name));
			applicationArrayListData.add(applicationData);
			break;
			case BACKGROUND:
			((ApplicationData) applicationData).setApplicationName(_context.getString(R.string.dorlebex_backgrounds_app_name));
			applicationArrayListData.add(applicationData);
			break;
			default:
			break;
			}

		}

		return applicationArrayListData;
	}

	/**
	 * Writes the built-in entries through insertDorlebexApplicationData on the caller's handle, and
	 * discards its success flag.
	 */
	protected void saveDorlebexApplicationData(SQLiteDatabase db) {
			ArrayList<PresentableObject> applicationArrayListData = getDorlebexApplications();
			insertDorlebexApplicationData(db, applicationArrayListData);
	}

	/**
	 * List insert in one transaction that takes the native flag from the argument for every row,
	 * not from each object, so isNative=true marks the whole list native. A failure on any element
	 * rolls back all rows and returns false.
	 */
	public boolean insertApplicationsByList(ArrayList<ApplicationData> applicationData, boolean isNative) {
		boolean insertFinished = false;
		SQLiteDatabase db = null;
		InsertHelper iHelper = null;
		try {
			db = _dorlebexDatabase.getWritableDatabase();
			db.beginTransaction();
			iHelper = new InsertHelper(db, TABLE_APPS);
			int name = iHelper.getColumnIndex(TABLE_APPS_NAME);
			int packageName = iHelper.getColumnIndex(TABLE_APPS_PACKAGE_NAME);
			int isNativeApp = iHelper.getColumnIndex(TABLE_APPS_IS_NATIVE);
			int url = iHelper.getColumnIndex(TABLE_APPS_ICON_URL);
			for (int i = 0; i < applicationData.size(); i++) {
				iHelper.prepareForInsert();
				iHelper.bind(name, applicationData.get(i).getObjectName());
				iHelper.bind(packageName, applicationData.get(i).getAppPackageName());
				CommunicationApplication commObject = applicationData.get(i).getCommunicationApplication();
				iHelper.bind(url, commObject.getAppThumb());
				iHelper.bind(isNativeApp, isNative ? 1 : 0);
				iHelper.execute();
			}
			db.setTransactionSuccessful();
			insertFinished = true;
		} catch (Exception ex) {
			Logger.e(ex,"Error inserting applicaiton  data");
		} finally {
			if(iHelper != null) iHelper.close();
			if(db != null && db.isOpen()) {
				db.endTransaction();
			}
		}
		return insertFinished;
	}


}
