/*
 * Stores server-defined properties as name/value text rows. loadAppProperties builds a
 * ServerPropertiesObj from every row, and insertAppProperties replaces all rows with a new set,
 * optionally on a background thread. Both hold the instance monitor and the shared sync object
 * across open, work and close. Because of the shared lock, these calls don't overlap with other
 * tables of the same DatabaseManager.
 */
package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.ServerPropertiesObj;
import com.dorlebex.lib.util.AppLogger;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Key/value store of the properties the server defines (getAppProperties), one row per property
 * name. The sibling of AppPropertiesTable.
 */
public class ServerDefinedPropertiestTable extends BaseTable {

    private static final String TAG = ServerDefinedPropertiestTable.class.getSimpleName();

    /**
     * The table name is the class's simple name, so renaming the class renames the table.
     */
    public static final String TABLE_NAME = TAG;

    public static final String COLUMN_PROPERTY_NAME = "COLUMN_PROPERTY_NAME";
    public static final String COLUMN_PROPERTY_VALUE = "COLUMN_PROPERTY_VALUE";

    public ServerDefinedPropertiestTable(DatabaseManager dbManager, Object syncObject) {
        super(dbManager, syncObject);
    }

    /**
     * The property name is the primary key, so a table holds at most one row per name.
     */
    public static synchronized void onCreate(SQLiteDatabase database) {
        if (database != null) {
            String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_PROPERTY_NAME + " TEXT PRIMARY KEY," +
                    COLUMN_PROPERTY_VALUE + " TEXT)";

            database.execSQL(CREATE_TABLE);
        }
    }

    /**
     * An upgrade creates the table only when it is absent, so stored properties survive a version
     * change.
     */
    public static synchronized void onUpgrade(SQLiteDatabase database, int close_db, int open_db) {
        if (database != null) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    COLUMN_PROPERTY_NAME + " TEXT PRIMARY KEY," +
                    COLUMN_PROPERTY_VALUE + " TEXT)");
        }
    }

    /**
     * Loads the stored server properties. With nothing stored, the object is empty and its
     * getters give their defaults.
     */
    public synchronized ServerPropertiesObj loadAppProperties() {
        ServerPropertiesObj serverPropertiesObj = new ServerPropertiesObj();
        JSONObject properties = new JSONObject();
        // Counts the rows read, for the debug log only.
        int actionResult = 0;

        synchronized (mSyncObject) {
            SQLiteDatabase database = mDBmanager.openDatabase();
            try {
                Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Every value comes back as a string, since it is stored as text.
                        properties.put(cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTY_NAME)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTY_VALUE)));
                        actionResult++;
                    }
                    cursor.close();
                }
            } catch (Exception exception) {
                AppLogger.printErrorLog(TAG, "Error loading server properties: " + exception.getMessage());
            } finally {
                mDBmanager.closeDatabase();
            }
            // After an error, the properties read before it are still returned.
            printDBLog(DBactionType.LOAD, "loadAppProperties", TABLE_NAME, actionResult);
        }

        serverPropertiesObj.setProperties(properties);
        return serverPropertiesObj;
    }

    /**
     * Replaces the stored properties with the given ones, in one transaction.
     */
    public synchronized void insertAppProperties(ServerPropertiesObj serverPropertiesObj) {
        if (serverPropertiesObj == null || serverPropertiesObj.getProperties() == null) {
            return;
        }
        int actionResult = 0;

        synchronized (mSyncObject) {
            SQLiteDatabase database = mDBmanager.openDatabase();
            try {
                database.beginTransaction();
                // Deleting first makes names missing from the new set disappear. It runs in the
                // same transaction, so after a failure the old rows remain.
                database.delete(TABLE_NAME, null, null);
                JSONObject properties = serverPropertiesObj.getProperties();
                Iterator<String> iter = properties.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    ContentValues cv = new ContentValues();
                    cv.put(COLUMN_PROPERTY_NAME, key);
                    // getString turns any non-null value into text; for example, the number 5 is
                    // stored as "5".
                    cv.put(COLUMN_PROPERTY_VALUE, properties.getString(key));
                    // REPLACE overwrites a duplicate name. The count grows only when a row ID is
                    // returned, not -1.
                    if (database.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                        actionResult++;
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception exception) {
                AppLogger.printErrorLog(TAG, "Error when trying to insert server properties: " + exception.getMessage());
            } finally {
                // Rolls back everything, the delete included, unless setTransactionSuccessful was
                // reached.
                database.endTransaction();
                mDBmanager.closeDatabase();
            }
            printDBLog(DBactionType.INSERT, "insertAppProperties", TABLE_NAME, actionResult);
        }
    }

    /**
     * insertAppProperties on a background thread.
     */
    public void insertAppPropertiesAsync(final ServerPropertiesObj serverPropertiesObj) {
        // Returns at once and gives no sign of completion. The thread is named after the table.
        new Thread(new Runnable() {
            @Override
            public void run() {
                insertAppProperties(serverPropertiesObj);
            }
        }, TAG).start();
    }
}
