package com.dorlebex.lib.event_loger.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlebex.lib.util.AppLogger;

/**
 * Manages the log event db structure creation and tables access
 */
public class EventLogDatabaseManager extends SQLiteOpenHelper {

    /// **** CLASS MEMBERS ****/
    private static final String TAG = EventLogDatabaseManager.class.getSimpleName();

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DORLEBEX_LOG_EVENT_DATABASE_V3";

    /**
     * Number of openDatabase calls not yet matched by closeDatabase; the connection is opened at 1
     * and closed back at 0.
     */
    private int mOpenCounter;
    private SQLiteDatabase mDatabase;
    private DorlebexEventsTable mDorlebexEventsTable;

    /// **** METHODS ****/

    public EventLogDatabaseManager(Context context) {
        // SQLiteOpenHelper creates or opens the database file only on the first
        // getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        initDatabase();
    }

    /**
     * Initialize the database
     */
    private void initDatabase() {
        mDorlebexEventsTable = new DorlebexEventsTable(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DorlebexEventsTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        DorlebexEventsTable.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }

    public DorlebexEventsTable getDorlebexEventsTable() {
        return mDorlebexEventsTable;
    }

    /**
     * Open the local database in a thread safe manner.
     *
     * @return - the opened instance of the db
     */
    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mOpenCounter == 1) {
            // Opening new database
            try {
                // Only the first concurrent caller opens; later callers share this same instance.
                mDatabase = getWritableDatabase();
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to open database: " + e.getMessage());
                mDatabase = null;
            }
        }
        return mDatabase;
    }

    /**
     * Close the local database in a thread safe manner.
     */
    public synchronized void closeDatabase() {
        mOpenCounter--;
        // An unmatched close leaves the counter below zero, and then the next open never reaches 1
        // and never reopens.
        if (mOpenCounter == 0) {
            // Closing database
            try {
                if (null != mDatabase) {
                    mDatabase.close();
                }
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to close database: " + e.getMessage());
            }
        }
    }
}
