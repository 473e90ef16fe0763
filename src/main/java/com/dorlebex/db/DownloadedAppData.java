/*
 * Keeps a per-kid list of app names as rows pairing kid_id with an app name in the downloaded_app
 * table. Apps go in one at a time or as a set, are read back as a HashSet filtered by kid id, and
 * are removed together for one kid. Write errors are swallowed into a false result, while read and
 * delete errors are logged.
 */
package com.dorlebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.logic.log.Logger;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Downloaded/installed app db class
 * 
 */
class DownloadedAppData {
	/**
	 * Will hold the DownloadedApp data of dorlebex
	 */
	protected static final String TABLE_DOWNLOADED_APP = "downloaded_app";

	/**
	 * Will hold the kid Id of Downloaded app
	 */
	protected static final String TABLE_DOWNLOADED_APP_KID_ID = "kid_id";

	/**
	 * The wanted downloaded app name
	 */
	protected static final String TABLE_DOWNLOADED_APP_NAME = "downloaded_app_name";

	// private members
	private Context _context;
	private DorlebexDatabase _dorlebexDatabase;

	DownloadedAppData(Context context, DorlebexDatabase dorlebexDatabase) {
		_context = context;
		_dorlebexDatabase = dorlebexDatabase;
	}
	
	/**
	 * Insert downloaded app flag into the db
	 * @param kidId - the kid id
	 * @param downloadedApp - a hash set of all the downlaoded apps of Dorlebex
	 * @return true if the insert worked, false otherwise
	 */
	public boolean insertDownloadedApps(String kidId, HashSet<String> downloadedApp) {
		boolean result = false;
		try {
			SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
			ContentValues vals = new ContentValues();
			// One ContentValues is reused, and each put overwrites both keys, so every insert
			// writes exactly one kid/app row. An empty set inserts nothing and still yields true,
			// and a null set throws here and yields false.
			Iterator<String> it = downloadedApp.iterator();
			while (it.hasNext()) {
				String app = it.next();
				vals.put(TABLE_DOWNLOADED_APP_KID_ID, kidId);
				vals.put(TABLE_DOWNLOADED_APP_NAME, app);

				db.insert(TABLE_DOWNLOADED_APP, null, vals);
			}
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Insert downloaded app flag into the db
	 * 
	 * @param kidId
	 *            - the kid id
	 * @param downloadedApp
	 *            - app name
	 * @return true if the insert worked, false otherwise
	 */
	public boolean insertDownloadedApp(String kidId, String downloadedApp) {
		boolean result = false;
		try {
			SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
			ContentValues vals = new ContentValues();
			vals.put(TABLE_DOWNLOADED_APP_KID_ID, kidId);
			vals.put(TABLE_DOWNLOADED_APP_NAME, downloadedApp);

			db.insert(TABLE_DOWNLOADED_APP, null, vals);
			result = true;
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * Loads the DownloadedApp
	 * 
	 * @return The downloaded app names for this kid id, null if none or on error
	 */
	public HashSet<String> loadDownloadedApp(String kidId) {
		Cursor cursor = null;
		HashSet<String> downloadedApp = new HashSet<String>();
		try {
			SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
			cursor = db.query(TABLE_DOWNLOADED_APP, new String[] { TABLE_DOWNLOADED_APP_NAME },
					TABLE_DOWNLOADED_APP_KID_ID + "=?", new String[] { String.valueOf(kidId) }, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
				// moveToFirst positions the cursor on the first row, and the do/while reads that
				// row before testing moveToNext, so no row is skipped. The set drops repeated app
				// names.
				downloadedApp.add(cursor.getString(cursor.getColumnIndex(TABLE_DOWNLOADED_APP_NAME)));
				} while (cursor.moveToNext());
			} else {
				// No matching rows gives null rather than an empty set, so callers must check for
				// null. The finally block still closes the cursor.
				return null;
			}
		} catch (Exception e) {
			Logger.e(e, "Error loading DownloadedApp");
			return null;
		} finally {
			try {
				if (null != cursor) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		return downloadedApp;
	}
	
	/**
	 * Deletes the downloaded apps of the given kid id
	 * 
	 * @return true if the delete worked, false otherwise
	 */
	public boolean deleteDownloadedApp(String kidId) {
		boolean result = false;
		try {
			SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
			// true here does not depend on how many rows matched, unlike deleteConfigTable.
			db.delete(TABLE_DOWNLOADED_APP, TABLE_DOWNLOADED_APP_KID_ID + "=?", new String[] { String.valueOf(kidId) });
			result = true;
		} catch (Exception e) {
			Logger.e(e, "Error deleting DownloadedApp");
		}
		return result;
	}
}
