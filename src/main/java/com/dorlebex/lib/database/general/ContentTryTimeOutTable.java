/*
 * Stores one try-time usage record per pair of kid ID and item ID in an SQLite table, and lets
 * callers write, read and delete that record. A write replaces any row for the same pair, a read
 * rebuilds a TryTimeRecord from the matching row, and a delete removes rows that match both IDs.
 * Each operation holds both this object's monitor and the shared mSyncObject. Each one borrows the
 * connection through the manager's counted openDatabase and hands it back with closeDatabase in a
 * finally block, then reports a row count through printDBLog.
 */
package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.TryTimeRecord;
import com.dorlebex.lib.util.AppLogger;

public class ContentTryTimeOutTable extends BaseTable {

    public static final String TRY_TIMEOUT_TABLE = "TryTimeOutTable";

    public static final String COLUMN_KID_ID = "kidID";
    public static final String COLUMN_ITEM_ID = "itemID";
    public static final String COLUMN_DURATION_SECONDS = "duration_sec";
    public static final String COLUMN_LAST_USE_TIMESTAMP = "lastUseTimeTimeStamp";

    // Database creation SQL statement
    public static final String CREATE_KID_APPS_TABLE = "CREATE TABLE " +
            TRY_TIMEOUT_TABLE +
            "(" + COLUMN_KID_ID + " TEXT KEY NOT NULL," +
            COLUMN_ITEM_ID + " TEXT," +
            COLUMN_DURATION_SECONDS + " INTEGER," +
            COLUMN_LAST_USE_TIMESTAMP + " TEXT," +
            "UNIQUE (" + COLUMN_KID_ID + "," + COLUMN_ITEM_ID + "))";

    public ContentTryTimeOutTable(DatabaseManager databaseManager, Object syncObject) {
        super(databaseManager, syncObject);
    }

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_KID_APPS_TABLE);
    }

    /**
     * Only logs, so the table and its rows are left as they are when the version changes.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.printInfoLog(ContentTryTimeOutTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
    }

    public synchronized void insertOrUpdateItemUseRecordToDB(String kidId, String itemId, TryTimeRecord tryTimeRecord) {

        // A null record writes nothing and logs nothing.
        if (tryTimeRecord != null) {
            synchronized (mSyncObject) {
                int insertedIndex = -1;

                SQLiteDatabase db = mDBmanager.openDatabase();
                try {
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_KID_ID, kidId);
                    values.put(COLUMN_ITEM_ID, itemId);
                    values.put(COLUMN_DURATION_SECONDS, tryTimeRecord.getUseDuration());
                    values.put(COLUMN_LAST_USE_TIMESTAMP, tryTimeRecord.getLastUseTimeStamp());

                    // CONFLICT_REPLACE removes an existing row with the same kid and item before
                    // inserting, so saving (k1, i1, 30) and then (k1, i1, 45) leaves one row
                    // holding 45. The call returns the new row ID, or -1 on failure.
                    insertedIndex = (int) db.insertWithOnConflict(TRY_TIMEOUT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

                    db.setTransactionSuccessful();
                } finally {
                    // The insert is committed only if setTransactionSuccessful was reached.
                    // closeDatabase runs even on an exception, which keeps the manager's open
                    // counter balanced.
                    db.endTransaction();
                    mDBmanager.closeDatabase();
                }

                printDBLog(DBactionType.INSERT, "insertOrUpdateItemUseRecordToDB", ContentTryTimeOutTable.class.getName(), (insertedIndex != -1) ? 1 : 0);
            }
        }
    }

    /**
     * Returns null when no row matches or when the query throws. Errors are logged, not rethrown.
     */
    public synchronized TryTimeRecord getItemUseRecordFromDB(String kidId, String itemId) {
        TryTimeRecord itemTryTimeRecord = null;
        Cursor cursor = null;
        int resultSize = 0;

        synchronized (mSyncObject) {

            SQLiteDatabase db = mDBmanager.openDatabase();
            String dbWhereClause = COLUMN_KID_ID + "=? AND " + COLUMN_ITEM_ID + "=?";
            try {
                cursor = db.query(TRY_TIMEOUT_TABLE, null,
                        dbWhereClause,
                        new String[]{kidId, itemId},
                        null, null, null, null);
                if (cursor != null) {
                    resultSize = cursor.getCount();

                    if (cursor.getCount() > 0) {
                        // Only the first row is read; the UNIQUE constraint allows at most one
                        // match.
                        cursor.moveToFirst();

                        itemTryTimeRecord = new TryTimeRecord();
                        itemTryTimeRecord.setKidId(cursor.getString(cursor.getColumnIndex(COLUMN_KID_ID)));
                        itemTryTimeRecord.setItemId(cursor.getString(cursor.getColumnIndex(COLUMN_ITEM_ID)));
                        itemTryTimeRecord.setUseDuration(cursor.getInt(cursor.getColumnIndex(COLUMN_DURATION_SECONDS)));
                        // If the stored text is not a number, parseLong throws after the record
                        // has already been created. The catch below then lets the method return
                        // that record with kid, item and duration set but no timestamp.
                        itemTryTimeRecord.setLastUseTimeStamp(Long.parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_USE_TIMESTAMP))));
                    }

                    cursor.close();
                }
            } catch (Exception e) {
                AppLogger.printErrorLog(ContentTryTimeOutTable.class.getName(), "Error getting item use record \n" + e.getMessage());
            } finally {
                // Runs on success, on an empty result and after a caught exception alike.
                mDBmanager.closeDatabase();
            }

            printDBLog(DBactionType.LOAD, "getItemUseRecordFromDB", AppsAndActivitesTable.class.getName(), resultSize);
        }

        return itemTryTimeRecord;

    }

    public synchronized void deleteItemRecords(String kidId, String itemIdentifier) {
        synchronized (mSyncObject) {
            boolean isSuccess = false;

            SQLiteDatabase db = mDBmanager.openDatabase();

            db.beginTransaction();
            try {
                String dbWhereClause = COLUMN_KID_ID + "=? AND " + COLUMN_ITEM_ID + "=?";
                int deletedRows = db.delete(TRY_TIMEOUT_TABLE, dbWhereClause, new String[]{kidId, itemIdentifier});

                // The delete returns the number of rows removed, so a call that matches nothing
                // still gets a logged count of 1.
                if (deletedRows != -1) {
                    isSuccess = true;
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                mDBmanager.closeDatabase();
            }

            printDBLog(DBactionType.DELETE, "deleteItemRecords", ContentTryTimeOutTable.class.getName(), isSuccess ? 1 : 0);
        }
    }

    public synchronized void clearTable() {
        // Delegates to the BaseTable helper with this table's name.
        clearTable(TRY_TIMEOUT_TABLE);
    }
}
