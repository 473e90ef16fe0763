/*
 * Stores one row per package name, holding the click's timestamp and the record's serialised
 * parameters, and reads it back as an IsEventRecord. Every operation takes the lock shared with
 * the other tables. It then opens the manager's shared connection and releases it in a finally
 * block, so the use count stays balanced even when the query throws. Errors are logged and
 * swallowed: insert reports a failed write as zero rows, and load returns null.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.structure.IsEventRecord;

/**
 * Clicks on promoted apps, kept so that a later install of the package can be attributed
 * ("install source" events). One row per package: the last click wins.
 */
public class IsEventTable extends BaseTable {

    private static final String TAG = IsEventTable.class.getSimpleName();

    public static final String TABLE_NAME = "IsEventTable";
    private static final String COLUMN_PACKAGE_NAME = "COLUMN_PACKAGE_NAME";
    private static final String COLUMN_TIME_STAMP = "COLUMN_TIME_STAMP";
    private static final String COLUMN_RECORD = "COLUMN_RECORD";

    public IsEventTable(DatabaseManager manager, Object syncObject) {
        super(manager, syncObject);
    }

    public static synchronized void onCreate(SQLiteDatabase db) {
        // The package name is the primary key, and insertRecord relies on this to replace an
        // earlier click instead of adding a second row.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + COLUMN_PACKAGE_NAME + " TEXT PRIMARY KEY, "
                + COLUMN_TIME_STAMP + " INTEGER, " + COLUMN_RECORD + " TEXT)");
    }

    public void insertRecord(IsEventRecord record) {
        if (record == null || record.getPackageName() == null) {
            return;
        }
        long timeStamp;
        // A null or non-numeric timestamp, for example "abc", fails to parse and is replaced by
        // the current time, so every stored row has a number.
        try {
            timeStamp = Long.parseLong(record.getTimeStamp());
        } catch (Exception e) {
            timeStamp = System.currentTimeMillis();
        }
        int rows = 0;
        // This lock is shared by both tables and is taken before handleDatabase, which also locks
        // the manager. The order is lock first, then manager, in every method.
        synchronized (mSyncObject) {
            try {
                SQLiteDatabase db = mDBmanager.handleDatabase(true);
                ContentValues values = new ContentValues();
                values.put(COLUMN_PACKAGE_NAME, record.getPackageName());
                values.put(COLUMN_TIME_STAMP, timeStamp);
                values.put(COLUMN_RECORD, record.getStringParams());
                // CONFLICT_REPLACE deletes the existing row for the same package and inserts the
                // new one. insertWithOnConflict returns -1 only on failure, which leaves rows at
                // 0.
                if (db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    rows = 1;
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error inserting record: " + e.getMessage());
            } finally {
                // This runs even when handleDatabase(true) itself threw, because the count was
                // raised before the open was attempted.
                mDBmanager.handleDatabase(false);
            }
        }
        // The log call happens after the lock is released, so logging does not hold up other
        // database users.
        printDBLog(DBactionType.INSERT, "insertRecord", TABLE_NAME, rows);
    }

    /** The recorded click on this package, or null when there is none. */
    public IsEventRecord loadRecord(String packageName) {
        if (packageName == null) {
            return null;
        }
        IsEventRecord record = null;
        synchronized (mSyncObject) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = mDBmanager.handleDatabase(true);
                // Only the serialised record column is read. The timestamp column is written but
                // not returned here.
                cursor = db.query(TABLE_NAME, new String[]{COLUMN_RECORD}, COLUMN_PACKAGE_NAME + "=?",
                        new String[]{packageName}, null, null, null);
                if (cursor.moveToFirst()) {
                    // The primary key allows at most one matching row, so only the first row is
                    // examined.
                    record = new IsEventRecord(cursor.getString(0));
                }
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error loading record: " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mDBmanager.handleDatabase(false);
            }
        }
        return record;
    }

    /**
     * Removes the package's row if there is one; a missing row is not an error.
     */
    public void deleteRecord(String packageName) {
        synchronized (mSyncObject) {
            try {
                SQLiteDatabase db = mDBmanager.handleDatabase(true);
                db.delete(TABLE_NAME, COLUMN_PACKAGE_NAME + "=?", new String[]{packageName});
            } catch (Exception e) {
                SDKLogger.printErrorLog(TAG, "Error deleting record: " + e.getMessage());
            } finally {
                mDBmanager.handleDatabase(false);
            }
        }
    }
}
