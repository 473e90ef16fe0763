/*
 * Owns the single SQLite database file through SQLiteOpenHelper, plus one wrapper object per
 * table. Each wrapper is built with this manager and one shared lock object. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade when the stored version is older than
 * DATABASE_VERSION; both pass the database to each table's static hook in a fixed order. Table
 * code borrows the connection with openDatabase and must pair every call with closeDatabase. The
 * shared connection is opened by the first caller and closed when the last one releases it.
 */
package com.dorlebex.lib.database.general;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlebex.lib.util.AppLogger;

public class DatabaseManager extends SQLiteOpenHelper {
    private static final String TAG = DatabaseManager.class.getSimpleName();
    /**
     * Changing the name makes the helper create and populate a new file instead of reading the
     * existing one.
     */
    public static final String DATABASE_NAME = "DORLEBEX_DATABASE_V3";

    /**
     * Raising this makes the helper call onUpgrade with the old and new values the next time an
     * existing file is opened.
     */
    private static final int DATABASE_VERSION = 9;
    /**
     * Number of callers currently holding the connection. It is changed only inside the
     * synchronized openDatabase and closeDatabase.
     */
    private int mOpenCounter;

    /**
     * Connection shared by all overlapping callers. It is assigned only when the counter goes from
     * 0 to 1.
     */
    private SQLiteDatabase mDatabase;
    private KidsTable mKidsTable;
    private AppsTable mAppsTable;
    private KidApplicationsTable mKidAppsTable;
    private DorlebexSessionTable mActiveSessionTable;
    private ParentTable mParentTable;
    private ContentTryTimeOutTable mContentTryTimeOutTable;
    private KidContentTable mKidContentTable;
    private KidPurchasesTable mKidPurchasesTable;
    private AppPropertiesTable mAppPropertiesTable;
    private ServerDefinedPropertiestTable mServerDefinedPropertiestTable;
    private PromotedContentTable mPromotedContentTable;

    /**
     * One lock passed to every table. Because ContentTryTimeOutTable's operations synchronize on
     * it, they never run at the same time as another table operation that uses the same lock.
     */
    protected Object mSyncObject = new Object();

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Tables are built here so the getters below return the same instances for the lifetime of
        // this manager.
        initDatabase();
    }

    private void initDatabase() {
        mKidsTable = new KidsTable(this, mSyncObject);
        mAppsTable = new AppsTable(this, mSyncObject);
        mKidAppsTable = new KidApplicationsTable(this, mSyncObject);
        mParentTable = new ParentTable(this, mSyncObject);
        mActiveSessionTable = new DorlebexSessionTable(this, mSyncObject);
        mContentTryTimeOutTable = new ContentTryTimeOutTable(this, mSyncObject);
        mKidContentTable = new KidContentTable(this, mSyncObject);
        mKidPurchasesTable = new KidPurchasesTable(this, mSyncObject);
        mAppPropertiesTable = new AppPropertiesTable(this, mSyncObject);
        mServerDefinedPropertiestTable = new ServerDefinedPropertiestTable(this, mSyncObject);
        mPromotedContentTable = new PromotedContentTable(this, mSyncObject);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        KidsTable.onCreate(database);
        AppsTable.onCreate(database);
        KidApplicationsTable.onCreate(database);
        KidAppsTable.onCreate(database);
        ParentTable.onCreate(database);
        DorlebexSessionTable.onCreate(database);
        ContentTryTimeOutTable.onCreate(database);
        KidContentTable.onCreate(database);
        KidPurchasesTable.onCreate(database);
        AppPropertiesTable.onCreate(database);
        ServerDefinedPropertiestTable.onCreate(database);
        PromotedContentTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        KidsTable.onUpgrade(db, oldVersion, newVersion);
        AppsTable.onUpgrade(db, oldVersion, newVersion);
        KidApplicationsTable.onUpgrade(db, oldVersion, newVersion);
        KidAppsTable.onUpgrade(db, oldVersion, newVersion);
        ParentTable.onUpgrade(db, oldVersion, newVersion);
        DorlebexSessionTable.onUpgrade(db, oldVersion, newVersion);
        ContentTryTimeOutTable.onUpgrade(db, oldVersion, newVersion);
        KidContentTable.onUpgrade(db, oldVersion, newVersion);
        KidPurchasesTable.onUpgrade(db, oldVersion, newVersion);
        AppPropertiesTable.onUpgrade(db, oldVersion, newVersion);
        ServerDefinedPropertiestTable.onUpgrade(db, oldVersion, newVersion);
        PromotedContentTable.onUpgrade(db, oldVersion, newVersion);
    }

    public PromotedContentTable getPromotedContentTable() {
        return mPromotedContentTable;
    }

    public AppPropertiesTable getAppPropertiesTable() {
        return mAppPropertiesTable;
    }

    public KidContentTable getKidContentTable() {
        return mKidContentTable;
    }

    public KidsTable getKidsTable() {
        return mKidsTable;
    }

    public AppsTable getAppsTable() {
        return mAppsTable;
    }

    public KidApplicationsTable getKidAppsTable() {
        return mKidAppsTable;
    }

    public ParentTable getParentTable() {
        return mParentTable;
    }

    public DorlebexSessionTable getActiveSessionTable() {
        return mActiveSessionTable;
    }

    public ContentTryTimeOutTable getTryTimeOutTable() {
        return mContentTryTimeOutTable;
    }

    public KidPurchasesTable getKidPurchasesTable() {
        return mKidPurchasesTable;
    }

    public ServerDefinedPropertiestTable getServerDefinedProperties() {
        return mServerDefinedPropertiestTable;
    }

    /**
     * Only the first of overlapping callers opens the connection. For example: A opens (1,
     * opened), B opens (2, reused), A closes (1, stays open), B closes (0, closed). If
     * getWritableDatabase throws, the error is logged and null is returned.
     */
    public synchronized SQLiteDatabase openDatabase() {
        // The counter goes up before the open is attempted. For example, if the first open throws,
        // the counter is 1 and null is returned; a second caller then gets the cached null without
        // a retry, until closes bring the counter back to 0.
        mOpenCounter++;
        if (mOpenCounter == 1) {
            try {
                mDatabase = getWritableDatabase();
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to open database: " + e.getMessage());
                mDatabase = null;
            }
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // This guard stops the counter from going negative when closeDatabase is called more often
        // than openDatabase.
        if (mOpenCounter > 0) {
            mOpenCounter--;
        }

        // At zero the connection is closed but the reference is kept. The next open at a count of
        // 1 replaces it with a fresh one from getWritableDatabase.
        if (mOpenCounter == 0) {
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
