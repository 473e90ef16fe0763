/*
 * Stores and reads a single catalog id string in the config table of the database that
 * DorlebexDatabase opens. Each method asks for a fresh readable or writable handle, so the class
 * holds no open connection. Insert adds a row and update rewrites every existing row, so the
 * caller chooses which one fits. Load returns whichever row the query yields first.
 */
package com.dorlebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.logic.log.Logger;

class ConfigData {
	/**
	 * Will holds the config data of dorlebex
	 */
	protected static final String TABLE_CONFIG = "config";
	
	/**
	 * Will holds the unique catalog id for the app
	 */
	protected static final String TABLE_CONFIG_CATALOG_ID = "catalog_id";

	// private members
	private Context _context;
	private DorlebexDatabase _dorlebexDatabase;

	ConfigData(Context context, DorlebexDatabase dorlebexDatabase) {
		_context = context;
		_dorlebexDatabase = dorlebexDatabase;
	}

	/**
	 * Insert a catalog id flag into the db
	 * @param catalogId
	 *            - the catalog id to store
	 * @return true if the insert worked, false otherwise
	 */
	public boolean insertCatalogId(String catalogId) {
		boolean result = false;
		try {
			SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
			ContentValues vals = new ContentValues();
			vals.put(TABLE_CONFIG_CATALOG_ID, catalogId);
			long rowId = db.insert(TABLE_CONFIG, null, vals);
			// true here means that no exception was thrown while building the values and
			// calling insert, and that insert returned a row id rather than -1.
			result = rowId != -1;
		} catch (Exception e) {
			
		}
		return result;
	}

	/**
	 * Loads the CatalogId
	 * 
	 * @return the catalog id if we have one, null if we don't
	 */
	public String loadCatalogId() {
		String catalogId = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();
			// The query has no selection, so every row's catalog_id comes back and the first one
			// read wins.
			cursor = db.query(TABLE_CONFIG, new String[] { TABLE_CONFIG_CATALOG_ID }, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				catalogId = cursor.getString(cursor.getColumnIndex(TABLE_CONFIG_CATALOG_ID));
			} else {
				// Returning here still runs the finally block, so the cursor is closed. An
				// exception instead is logged and leaves catalogId null.
				return null;
			}
		} catch (Exception e) {
			Logger.e(e, "Error loading catalog id flag");
		} finally {
			try {
				if (null != cursor) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		return catalogId;
	}
	
	/**
	 * Update a catalog id flag into the db
	 * @param catalogId
	 * @return true if the update worked, false otherwise
	 */
	public boolean updateCatalogId(String catalogId) {
		boolean result = false;
		try {
			SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
			ContentValues vals = new ContentValues();
			vals.put(TABLE_CONFIG_CATALOG_ID, catalogId);
			// A null where clause rewrites catalog_id in every row. On an empty table nothing is
			// written and no row is added.
			db.update(TABLE_CONFIG, vals, null, null); 
			result = true;
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Deletes the config table
	 * @return true if any rows were deleted, false otherwise
	 */
	public boolean deleteConfigTable() {
		boolean result = false;
		try {
			SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
			// This removes every row but keeps the table. The result is true only when at least
			// one row existed to remove.
			int rows = db.delete(TABLE_CONFIG, null, null);
			if (rows > 0) {
				result = true;
			}
		} catch (Exception e) {
			Logger.e(e, "Error deleting ConfigTable");
		}
		return result;
	}
}
