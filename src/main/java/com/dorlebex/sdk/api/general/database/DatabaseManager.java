/*
 * Keeps one SQLite helper for the whole application and hands both tables a single writable
 * connection. getInstance builds a new helper only when there is none yet or the application
 * context differs. Each table wraps its work between handleDatabase(true) and
 * handleDatabase(false), and a use count lets the connection close when the last user releases it.
 * Both tables get the same lock object at construction, so their operations never overlap. Schema
 * creation is passed on to each table's static onCreate.
 */
package com.dorlebex.sdk.api.general.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's own database (configuration and recorded promoted-app clicks). One instance per
 * application; its tables share one lock and one reference-counted connection.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "DORLEBEX_SDK_DATABASE";
    /**
     * Raising this above the version stored on the device makes SQLiteOpenHelper call onUpgrade on
     * the next open.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseManager sInstance;

    private final Context mAppContext;
    private final Object mSyncObject = new Object();
    private final ConfigurationTable mConfigTable;
    private final IsEventTable mIsEventTable;
    private SQLiteDatabase mDatabase;
    /**
     * Number of open calls not yet matched by a release; it never goes below zero.
     */
    private int mOpenCounter;

    public static synchronized DatabaseManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Comparing the stored application context means a different application context gets a
        // fresh helper instead of one bound to the old context.
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new DatabaseManager(appContext);
        }
        return sInstance;
    }

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mAppContext = context;
        mConfigTable = new ConfigurationTable(this, mSyncObject);
        mIsEventTable = new IsEventTable(this, mSyncObject);
    }

    /**
     * Runs once, when the database file does not exist yet, so both tables are created together.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ConfigurationTable.onCreate(db);
        IsEventTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ConfigurationTable.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * open true opens (or shares) the writable connection and returns it; open false releases one
     * use, closing the connection when no one holds it.
     */
    public synchronized SQLiteDatabase handleDatabase(boolean open) {
        if (open) {
            mOpenCounter++;
            // The connection is reopened for the first user, or when a previous release closed it.
            // Otherwise later users share the one already open.
            if (mOpenCounter == 1 || mDatabase == null || !mDatabase.isOpen()) {
                mDatabase = getWritableDatabase();
            }
            return mDatabase;
        }
        // A release with no open use leaves the count at zero, so an extra release cannot make it
        // negative.
        if (mOpenCounter > 0) {
            mOpenCounter--;
        }
        // Example: two users open, so the count is 2. The first release brings it to 1 and keeps
        // the connection. The second brings it to 0 and closes it.
        if (mOpenCounter == 0 && mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
        return null;
    }

    public ConfigurationTable getConfigTable() {
        return mConfigTable;
    }

    public IsEventTable getIsEventTable() {
        return mIsEventTable;
    }
}
