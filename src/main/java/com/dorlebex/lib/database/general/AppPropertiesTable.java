/*
 * Stores application settings as name/value text pairs in a two-column SQLite table keyed by
 * property name. insertProperty writes every key of a JSON object as one row and replaces any row
 * with the same name. loadProperty reads back the value for one name, and deleteProperty removes
 * one. Each data method takes this object's monitor and then the shared sync object given to the
 * constructor. It opens the database through the manager and closes it in a finally block, so
 * every openDatabase call here is paired with one closeDatabase.
 */
package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.util.AppLogger;

import java.util.Iterator;

import org.json.JSONObject;

public class AppPropertiesTable extends BaseTable {


    private static final String TAG = AppPropertiesTable.class.getSimpleName();
    public static String IS_SHOW_PROMOTED_APP_DIALOG = "IS_SHOW_PROMOTED_APP_DIALOG";
    public static final String APP_PROPERTY_SELECTED_LANGUAGE = "APP_PROPERTY_SELECTED_LANGUAGE";


    /**
     * The table takes the class's simple name, so renaming the class changes the table that
     * onCreate creates and that every query here addresses.
     */
    public static final String TABLE_NAME = TAG;

    public static final String COLUMN_PROPERTY_NAME = "COLUMN_PROPERTY_NAME";
    public static final String COLUMN_PROPERTY_VALUE = "COLUMN_PROPERTY_VALUE";


    /**
     * Class constructor
     *
     * @param dbManager  - the DBManager  Object
     * @param syncObject - the SyncObject Object
     */
    public AppPropertiesTable(DatabaseManager dbManager, Object syncObject) {

        super(dbManager, syncObject);
    }

    /**
     * This method handles the databse creation
     *
     * @param database
     */
    public static synchronized void onCreate(SQLiteDatabase database) {
        // A null database is skipped without error, and no table is created in that case.
        if (database != null) {
            // The property name is the primary key, so there is at most one row per name. This is
            // what lets CONFLICT_REPLACE in insertProperty overwrite an existing value instead of
            // adding a second row.
            String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_PROPERTY_NAME + " TEXT PRIMARY KEY," +
                    COLUMN_PROPERTY_VALUE + " TEXT)";

            database.execSQL(CREATE_TABLE);
        }
    }

    /**
     * This method handles the databse upgrade to new version
     *
     * @param database
     * @param close_db
     * @param open_db
     */
    public static synchronized void onUpgrade(SQLiteDatabase database, int close_db, int open_db) {

    }

    /**
     * This method return String propertiey
     *
     * @param propertyName - the property name
     */
    public synchronized String loadProperty(String propertyName) {

        // Stays null when the manager is missing, the name is null, no row matches or the query
        // throws, and callers receive null in all these cases alike.
        String propertyValue = null;

        int actionResult = 0;

        if (mDBmanager != null) {

            synchronized (mSyncObject) {

                if (propertyName != null) {

                    SQLiteDatabase database = mDBmanager.openDatabase();
                    Cursor cursor = null;
                    try {
                        String where = COLUMN_PROPERTY_NAME + "=?";
                        String[] wherArgs = {propertyName};
                        //searching for record matching where
                        cursor = database.query(TABLE_NAME, null, where, wherArgs, null, null, null);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                // actionResult only feeds the log line below, and because the name
                                // is the key it is 0 or 1.
                                actionResult = cursor.getCount();
                                // The query selects all columns (null projection), so the value
                                // column is looked up by name.
                                propertyValue = cursor.getString(cursor.getColumnIndex(COLUMN_PROPERTY_VALUE));
                            }
                        }

                    } catch (Exception exception) {
                        AppLogger.printErrorLog(TAG, "Error loading property: " + exception.getMessage());
                    } finally {

                        if (cursor != null) {
                            cursor.close();
                        }
                        // Runs even when the query throws, matching the openDatabase call above.
                        mDBmanager.closeDatabase();
                    }

                    printDBLog(DBactionType.LOAD, "loadProperty", TABLE_NAME, actionResult);
                }
            }

        }
        return propertyValue;
    }

    /**
     * This method insert all application properties from json
     *
     * @param properties
     */
    public synchronized void insertProperty(JSONObject properties) {

        int actionResult = 0;

        synchronized (mSyncObject) {

            if (properties != null) {


                SQLiteDatabase database = mDBmanager.openDatabase();
                try {

                    database.beginTransaction();
                    Iterator<String> iter = properties.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = properties.getString(key);

                        ContentValues cv = new ContentValues();
                        cv.put(COLUMN_PROPERTY_NAME, key);
                        cv.put(COLUMN_PROPERTY_VALUE, value);

                        // Example: inserting {"A":"x"} when A already holds "y" leaves a single
                        // row A=x.
                        long result = database.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

                        // Counts written rows for the log; -1 is the insert failure result.
                        if (((int) result) != -1) {

                            actionResult++;
                        }

                    }

                    // Reached only if the whole loop finishes. If getString or any insert throws,
                    // endTransaction rolls back every row from this call, so one JSON object is
                    // stored all or nothing.
                    database.setTransactionSuccessful();
                } catch (Exception exception) {
                    AppLogger.printErrorLog(TAG, "Error when trying to insert app property: " + exception.getMessage());

                } finally {
                    database.endTransaction();
                    mDBmanager.closeDatabase();
                }
            }
            // Logged even when properties is null, with a count of 0.
            printDBLog(DBactionType.INSERT, "insertProperty", TAG, actionResult);

        }
    }

    /**
     * Deletes the row for one property name inside a transaction and returns null in every path,
     * so the deleted count is visible only in the log.
     */
    public synchronized String deleteProperty(String propertyName) {

        int actionResult = 0;
        synchronized (mSyncObject) {

            if (propertyName != null) {

                SQLiteDatabase database = mDBmanager.openDatabase();
                database.beginTransaction();
                try {
                    String where = AppPropertiesTable.COLUMN_PROPERTY_NAME + "=?";
                    String[] whereArgs = {propertyName};
                    int result = database.delete(AppPropertiesTable.TABLE_NAME, where, whereArgs);
                    // delete returns the number of rows removed, which is 0 or 1 here because the
                    // name is the key.
                    if (result != -1) {

                        actionResult = result;
                    }

                    database.setTransactionSuccessful();
                } catch (Exception exception) {

                    AppLogger.printErrorLog(TAG, "Error when trying to delete property: " + exception.getMessage());
                } finally {
                    database.endTransaction();
                    mDBmanager.closeDatabase();
                }
                printDBLog(DBactionType.DELETE, "deleteProperty", AppPropertiesTable.TABLE_NAME, actionResult);

            } else {


                return null;
            }

            return null;

        }
    }

    /**
     * Print the contents of the DB Table
     */
    @Override
    public void printTable() {

        // Passes this table's name to the base class printer.
        super.printTable(TABLE_NAME);
    }

}
