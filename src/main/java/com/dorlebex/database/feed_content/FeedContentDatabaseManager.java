/*
 * Owns the feed content SQLite database and its single FeedContentTable, and shares one writable
 * connection among callers by reference counting. Table creation and upgrades are delegated to
 * static FeedContentTable methods. SQLiteOpenHelper calls them when the database is first opened
 * or when its version rises. Each openDatabase call must be matched by exactly one closeDatabase
 * call.
 */
package com.dorlebex.database.feed_content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlebex.lib.util.AppLogger;

public class FeedContentDatabaseManager extends SQLiteOpenHelper {

    // Logcat tag
    private static final String TAG = FeedContentDatabaseManager.class.getName();

    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "DORLEBEX_FEED_CONTENT_DATABASE_V3";
    private SQLiteDatabase mDatabase;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase; only the synchronized open and
     * close methods change it.
     */
    private int mOpenCounter;

    private FeedContentTable mFeedContentTable;

    public FeedContentDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        initDatabase();
    }

    private void initDatabase() {

        mFeedContentTable = new FeedContentTable(this);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        FeedContentTable.onCreate(db);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FeedContentTable.onUpgrade(db, oldVersion, newVersion);
    }

    // db interfaces
    public FeedContentTable getFeedContentTable() {
        return mFeedContentTable;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        // Only the first of several overlapping opens creates the connection, and later ones reuse
        // mDatabase. Callers must handle a null return, which means opening failed.
        if (mOpenCounter == 1) {
            // Opening new database
            try {
                mDatabase = this.getWritableDatabase();
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to open database: " + e.getMessage());
                mDatabase = null;
            }

        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        // Two opens followed by one close leave the counter at 1 and the connection open. The
        // second close brings it to 0 and closes the connection.
        if (mOpenCounter == 0) {
            // Closing database
            try {
                if (mDatabase != null) {
                    mDatabase.close();
                }

            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to close database: " + e.getMessage());
            }

        }
    }

}
