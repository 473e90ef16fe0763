package com.dorlebex.sdk.api.general.database;

import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * Base of the SDK database tables: the manager, the shared lock, row change logging and
 * table clearing.
 */
public class BaseTable {

    protected DatabaseManager mDBmanager;

    /** The lock shared by every table of one DatabaseManager. */
    protected Object mSyncObject;

    public enum DBactionType {
        INSERT, UPDATE, DELETE, LOAD
    }

    public BaseTable(DatabaseManager manager, Object syncObject) {
        mDBmanager = manager;
        mSyncObject = syncObject;
    }

    protected static void printDBLog(DBactionType dbActionType, String methodName, String tableName, int rows) {
        SDKLogger.printDebugLog("SDK DataBase", "(" + methodName + ") " + dbActionType + " [" + rows + "] items, table " + tableName);
    }

    /** Deletes every row of the given table. */
    protected void clearTable(String tableName) {
        synchronized (mSyncObject) {
            int rowsDeleted = 0;
            try {
                SQLiteDatabase db = mDBmanager.handleDatabase(true);
                rowsDeleted = db.delete(tableName, null, null);
            } catch (Exception e) {
                SDKLogger.printErrorLog("BaseTable", "Error clearing " + tableName + ": " + e.getMessage());
            } finally {
                mDBmanager.handleDatabase(false);
            }
            printDBLog(DBactionType.DELETE, "clearTable", tableName, rowsDeleted);
        }
    }
}
