/*
 * Persists a single active session row in SQLite and reads it back. saveDorlebexSession clears the
 * table and inserts one row inside a transaction. loadDorlebexSession reads the first row into a
 * DorlebexSession, or returns a default-constructed one when the table is empty or the read
 * throws. Both methods lock on the instance and on the shared static syncObj, so calls through
 * separate instances are still serialized. Each opens the database through the manager and closes
 * it in a finally block, and booleans are stored as INTEGER 1 or 0.
 */
package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.util.AppLogger;

public class DorlebexSessionTable extends BaseTable {
    private static final String TAG = DorlebexSessionTable.class.getSimpleName();

    public static final String ACTIVE_SESSION_DB_TABLE = "ActivieSessionTable";

    /**
     * Static lock shared by every instance; the instance-level synchronized keyword alone would
     * not stop two instances from touching the table at once.
     */
    public static final Object syncObj = new Object();

    public static final String COLUMN_KID_ID = "ActiveKidID";
    public static final String COLUMN_IS_VALIDATE_USER_REQUIRED = "COLUMN_IS_VALIDATE_USER_REQUIRED";
    public static final String COLUMN_IS_BLOCK_MODE_ACTIVATED = "COLUMN_IS_BLOCK_MODE_ACTIVATED";
    public static final String COLUMN_IS_LOCK_MODE_ACTIVATED = "COLUMN_IS_LOCK_MODE_ACTIVATED";

    /**
     * The kid ID is the primary key; the three flag columns default to 0, which loading reads back
     * as false.
     */
    public static final String CREATE_ACTIVIE_SESSION_TABLE =
            "CREATE TABLE " + ACTIVE_SESSION_DB_TABLE + "(" +
                    COLUMN_KID_ID + " TEXT PRIMARY KEY, " +
                    COLUMN_IS_VALIDATE_USER_REQUIRED + " INTEGER DEFAULT '0', " +
                    COLUMN_IS_BLOCK_MODE_ACTIVATED + " INTEGER DEFAULT '0', " +
                    COLUMN_IS_LOCK_MODE_ACTIVATED + " INTEGER DEFAULT '0')";

    /**
     * Runs a plain CREATE TABLE without IF NOT EXISTS, so SQLite raises an error if the table is
     * already present.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_ACTIVIE_SESSION_TABLE);
    }

    /**
     * Only logs the version change; no table is dropped or altered here.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        AppLogger.printInfoLog(TAG, "Upgrading database from version " +
                oldVersion + " to " + newVersion + ", which will destroy all old data");
    }

    public DorlebexSessionTable(DatabaseManager dbManager, Object lock) {
        super(dbManager, lock);
    }

    /**
     * A null session is ignored entirely, including the log line at the end.
     */
    public synchronized void saveDorlebexSession(DorlebexSession dorlebexSession) {
        int saveActionResult = 0;

        if (dorlebexSession != null) {
            synchronized (syncObj) {
                SQLiteDatabase sqLiteDatabase = mDBmanager.openDatabase();

                try {
                    // Returning here still runs the finally block, so closeDatabase is called, but
                    // the log line below is skipped.
                    if (sqLiteDatabase == null) {
                        return;
                    }
                    sqLiteDatabase.beginTransaction();

                    ContentValues values = new ContentValues();

                    values.put(COLUMN_KID_ID, dorlebexSession.getActiveKidID());
                    values.put(COLUMN_IS_VALIDATE_USER_REQUIRED, (dorlebexSession.getIsValidateUserRequired()) ? 1 : 0);
                    values.put(COLUMN_IS_BLOCK_MODE_ACTIVATED, dorlebexSession.getIsBlockModeActivated() ? 1 : 0);
                    values.put(COLUMN_IS_LOCK_MODE_ACTIVATED, dorlebexSession.getIsLockModeActivated() ? 1 : 0);

                    // Only a single active session row is kept
                    sqLiteDatabase.delete(ACTIVE_SESSION_DB_TABLE, null, null);

                    // insertWithOnConflict returns the new row ID, or -1 on error without
                    // throwing; the log below maps -1 to a count of 0.
                    saveActionResult =
                            (int) sqLiteDatabase.insertWithOnConflict(ACTIVE_SESSION_DB_TABLE, null,
                                    values, SQLiteDatabase.CONFLICT_REPLACE);

                    // Reached only when nothing above threw; otherwise endTransaction rolls back,
                    // which also undoes the delete and keeps the previous row.
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.endTransaction();
                    }
                    mDBmanager.closeDatabase();
                }
            }

            // Logs 1 for any insert result other than -1 and 0 for -1.
            printDBLog(DBactionType.INSERT, "insertCurrentActiveSessionToDB", TAG, saveActionResult != -1 ? 1 : 0);
        }
    }

    public synchronized DorlebexSession loadDorlebexSession() {
        // This default-constructed session is what callers get when no row exists or the read
        // fails.
        DorlebexSession dorlebexSession = new DorlebexSession();
        int rowCounter = 0;

        synchronized (syncObj) {
            try {
                SQLiteDatabase database = mDBmanager.openDatabase();
                final Cursor cursor =
                        database.query(ACTIVE_SESSION_DB_TABLE, null, null, null, null, null, null,
                                null);

                if (cursor != null) {
                    rowCounter = cursor.getCount();

                    if (cursor.getCount() > 0) {
                        // Only the first row is read, which matches save keeping at most one row.
                        cursor.moveToFirst();

                        String activeKidID =
                                cursor.getString(cursor.getColumnIndex(COLUMN_KID_ID));

                        // Any stored value other than exactly 1 reads as false.
                        boolean isValidateUserRequired =
                                cursor.getInt(cursor
                                        .getColumnIndex(COLUMN_IS_VALIDATE_USER_REQUIRED)) == 1;

                        boolean isBlockModeActivated =
                                cursor
                                        .getInt(cursor.getColumnIndex(COLUMN_IS_BLOCK_MODE_ACTIVATED)) == 1;

                        boolean isLockModeActivated =
                                cursor
                                        .getInt(cursor.getColumnIndex(COLUMN_IS_LOCK_MODE_ACTIVATED)) == 1;

                        dorlebexSession = new DorlebexSession(activeKidID);
                        dorlebexSession.setIsValidateUserRequired(isValidateUserRequired);
                        dorlebexSession.setIsBlockModeActivated(isBlockModeActivated);
                        dorlebexSession.setIsLockModeActivated(isLockModeActivated);
                    }

                    cursor.close();
                }
            } catch (Exception e) {
                // Exceptions, including one from query when the database is null, are logged and
                // swallowed, so the default session is returned instead of propagating the error.
                AppLogger.printErrorLog(KidAppsTable.class.getName(),
                        "Error loading dorlebex session: " + e.getMessage());
            } finally {
                mDBmanager.closeDatabase();
            }

            // rowCounter stays 0 when the query failed before the count was taken.
            printDBLog(DBactionType.LOAD, "loadDorlebexSession", ACTIVE_SESSION_DB_TABLE, rowCounter);

            return dorlebexSession;
        }
    }
}
