/*
 * Keeps a per-kid list of launchable apps in one SQLite table, with one row per kid, package and
 * activity, and lets callers insert, refresh names and icons, load, count and delete those rows.
 * The instance methods that touch the database lock both this object and the shared sync object
 * given to the constructor, then open the database through the manager and close it when done.
 * insertApps calls loadApps first, so that a parent's earlier allow or block choice survives a
 * reload of the list. loadApps joins AppsTable to read each app's install time and flag apps
 * installed in the last 24 hours. The static onCreate and onUpgrade take a raw database handle and
 * do not lock.
 */
package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class KidApplicationsTable extends BaseTable {


    // Table Columns
    private static final String COLUMN_KID_ID = "COLUMN_KID_ID";
    private static final String COLUMN_PACKAGE_NAME = "COLUMN_PACKAGE_NAME";
    private static final String COLUMN_ACTIVITY_NAME = "COLUMN_ACTIVITY_NAME";
    private static final String COLUMN_APP_NAME = "COLUMN_APP_NAME";
    private static final String COLUMN_APP_ICON_IDENTIFIER = "COLUMN_APP_ICON_IDENTIFIER";
    /**
     * The string stored in the schema is COLUMN_ALLOWED_BY_DORLEBEX, not the constant's own name,
     * so raw SQL or other tables must use the string value.
     */
    private static final String COLUMN_IS_ALLOWED_BY_DORLEBEX = "COLUMN_ALLOWED_BY_DORLEBEX";
    /**
     * As with the column above, the stored name is COLUMN_PRELOADED, which differs from the
     * constant's name.
     */
    private static final String COLUMN_IS_PRELOADED = "COLUMN_PRELOADED";
    private static final String COLUMN_IS_SYNCED = "COLUMN_IS_SYNCED";
    private static final String COLUMN_GENDER_FILTER = "COLUMN_GENDER_FILTER";
    private static final String COLUMN_LOWER_AGE_FILTER = "COLUMN_LOWER_AGE_FILTER";
    private static final String COLUMN_UPPER_AGE_FILTER = "COLUMN_UPPER_AGE_FILTER";
    private static final String COLUMN_ALLOWED_BY_PARENT = "COLUMN_ALLOWED_BY_PARENT";


    // Table name and tag
    private static final String TABLE_NAME = "KidApplicationsTable";
    private static final String TAG = KidApplicationsTable.class.getSimpleName();


    /**
     * The UNIQUE triple of kid, package and activity is what lets insertApps replace a row instead
     * of adding a duplicate. Because SQLite treats NULLs as distinct in UNIQUE constraints, the
     * insert and update code store a null activity as "" so that two null-activity rows for the
     * same kid and package still collide.
     */
    public static final String CREATE_APPS_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_PACKAGE_NAME + " TEXT KEY NOT NULL," +
                    COLUMN_ACTIVITY_NAME + " TEXT," +
                    COLUMN_KID_ID + " TEXT," +
                    COLUMN_APP_NAME + " TEXT," +
                    COLUMN_APP_ICON_IDENTIFIER + " TEXT," +
                    COLUMN_IS_ALLOWED_BY_DORLEBEX + " INTEGER," +
                    COLUMN_GENDER_FILTER + " TEXT," +
                    COLUMN_LOWER_AGE_FILTER + " INTEGER," +
                    COLUMN_UPPER_AGE_FILTER + " INTEGER," +
                    COLUMN_IS_PRELOADED + " INTEGER," +
                    COLUMN_IS_SYNCED + " INTEGER," +
                    COLUMN_ALLOWED_BY_PARENT + " INTEGER DEFAULT 1," +
                    "UNIQUE (" + COLUMN_KID_ID + ","+COLUMN_PACKAGE_NAME+","+COLUMN_ACTIVITY_NAME+")" +
                    ")";


    /**
     * The sync object is shared through the base class and is locked by the instance methods here,
     * in addition to this object's own monitor.
     */
    public KidApplicationsTable(DatabaseManager databaseManager, Object objectSync) {
        super(databaseManager, objectSync);
    }

    public static void onCreate(SQLiteDatabase db) {

        // Creates the table in its current form, so a fresh database already has
        // COLUMN_ALLOWED_BY_PARENT and needs none of the onUpgrade steps.
        db.execSQL(CREATE_APPS_TABLE);
    }


    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {


        // Databases older than version 4 lack the parent-permission column. The ALTER adds it with
        // DEFAULT 1, so every existing row reads back as allowed by the parent. This is the only
        // schema step taken here for any version change.
        if (oldVersion < 4)
        {
            db.execSQL("ALTER TABLE "+ TABLE_NAME + " ADD COLUMN "+ COLUMN_ALLOWED_BY_PARENT + " INTEGER DEFAULT 1");
        }

        // The message is logged on every upgrade call, whatever the versions are and whether or
        // not the ALTER ran.
        AppLogger.printInfoLog(TAG, "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
    }


    /**
     * Insert a list of apps
     */
    public synchronized void insertApps(String kidId, ArrayList<ApplicationData> appsList, boolean isShouldOverwriteData) {

        // A null kid or list writes nothing and logs nothing. An empty list still opens a
        // transaction and logs a count of 0.
        if(kidId == null || appsList == null)
        {
            return;
        }

        synchronized (this.mSyncObject) {

            // loadApps, called below while this thread already holds both monitors, opens and
            // closes the database itself. Java monitors are reentrant, so that nested call does
            // not block.
            SQLiteDatabase mDB = mDBmanager.openDatabase();

            int count = 0;

            // If we should keep existing parents permissions and overwrite only the other data
            if (isShouldOverwriteData) {
                HashMap<String, ApplicationData> packagesWithParentPermission = new HashMap<>();

                // Passing false loads every row of the kid, blocked ones included, so that blocked
                // choices are carried over too.
                ArrayList<ApplicationData> existingApps = loadApps(kidId,false);

                // Create a list of apps and their parent permission if needed
                if (existingApps != null && !existingApps.isEmpty())
                    for (int i = 0 ; i < existingApps.size() ; i++){
                        // Keyed by package name, and by package and activity name (stored as ""
                        // when null): an incoming entry takes the permission of its own activity's
                        // row, and only an activity with no row takes that of the package's row
                        // loaded last.
                        packagesWithParentPermission.put(existingApps.get(i).getPackageName(),existingApps.get(i));
                        packagesWithParentPermission.put(existingApps.get(i).getPackageName() + "/" + existingApps.get(i).getActivityName(),existingApps.get(i));
                    }

                if (!packagesWithParentPermission.isEmpty()) {
                    // Update every app's parents permission
                    for (int i = 0; i < appsList.size(); i++) {
                        // Worked example: existing rows ("com.a", "", blocked) and ("com.a",
                        // ".Main", allowed) give the keys "com.a", "com.a/" and "com.a/.Main".
                        // Incoming com.a/.Main finds its own key and stays allowed. Incoming
                        // com.a/.Other misses, falls back to "com.a", and takes that row's value.
                        // Incoming apps with neither key keep the value they arrived with.
                        String appKey = appsList.get(i).getPackageName() + "/" + (appsList.get(i).getActivityName() == null ? "" : appsList.get(i).getActivityName());
                        if (!packagesWithParentPermission.containsKey(appKey)) {
                            appKey = appsList.get(i).getPackageName();
                        }
                        if (packagesWithParentPermission.containsKey(appKey)) {
                            ApplicationData existingApp = packagesWithParentPermission.get(appKey);
                            // This changes the caller's ApplicationData objects in place, so the
                            // caller's list reflects the merged permissions after the call.
                            appsList.get(i).setIsAllowedByParent(existingApp.isAllowedByParent());
                        }
                    }
                }
            }

            // Every insert runs in one transaction. If any insert throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back all rows written so far in this call.
            try {
                mDB.beginTransaction();


                // Go over all of the apps and insert them
                for (ApplicationData appData : appsList) {


                    // Prepare the values to insert
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(COLUMN_KID_ID, kidId);
                    contentValues.put(COLUMN_PACKAGE_NAME, appData.getPackageName());
                    // A null activity is stored as "" so that it matches the UNIQUE key and the ""
                    // keys used by the permission merge and by loadApps' join.
                    contentValues.put(COLUMN_ACTIVITY_NAME, appData.getActivityName() == null ? "" : appData.getActivityName());
                    contentValues.put(COLUMN_APP_NAME, appData.getName());
                    contentValues.put(COLUMN_APP_ICON_IDENTIFIER, appData.getIconIdentifier());
                    contentValues.put(COLUMN_GENDER_FILTER, appData.getGenderFilter());
                    contentValues.put(COLUMN_LOWER_AGE_FILTER, appData.getLowerAgeFilter());
                    contentValues.put(COLUMN_UPPER_AGE_FILTER, appData.getUpperAgeFilter());
                    contentValues.put(COLUMN_IS_PRELOADED, appData.getIsPreloaded() ? 1 : 0);
                    contentValues.put(COLUMN_IS_SYNCED, appData.getIsSynced() ? 1 : 0);
                    contentValues.put(COLUMN_IS_ALLOWED_BY_DORLEBEX, appData.getIsAllowedByDorlebex() ? 1 : 0);
                    // Without the merge above, this would write whatever permission the incoming
                    // object carries, and the REPLACE below would drop the parent's earlier
                    // choice.
                    contentValues.put(COLUMN_ALLOWED_BY_PARENT, appData.isAllowedByParent() ? 1 : 0);





                    // Insert to data base
                    int updateResults = (int) mDB.insertWithOnConflict(TABLE_NAME,
                            null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

                    // insertWithOnConflict returns -1 when a row is not inserted, so count is the
                    // number of rows written.
                    if (updateResults != -1)
                        count++;

                }

                mDB.setTransactionSuccessful();
            } finally {
                mDB.endTransaction();
                mDBmanager.closeDatabase();
            }

            printDBLog(DBactionType.INSERT, "insertAppsToDB", TAG, count);
        }
    }


    /**
     * Matches rows by package and activity name. Every kid's row for that activity is updated,
     * and the package's other activity rows are kept.
     */
    public synchronized void updateKidAppsIcon(ArrayList<ApplicationData> appsList)
    {
        if(appsList == null || appsList.isEmpty())
        {
            return;
        }

        synchronized (this.mSyncObject) {

            SQLiteDatabase mDB = mDBmanager.openDatabase();

            int count = 0;

            try {
                mDB.beginTransaction();

                // Go over all of the apps and update them
                for (ApplicationData appData : appsList) {

                    // Entries without a package name are skipped and are not counted.
                    if (appData.getPackageName() == null)
                        continue;

                    // Prepare the values to update
                    ContentValues contentValues = new ContentValues();
                    // The match is on package plus activity name (stored as "" when null), so only
                    // the rows of that activity are updated and no row is rewritten onto another's
                    // unique key.
                    contentValues.put(COLUMN_PACKAGE_NAME, appData.getPackageName());
                    // The package and activity are written back with the values they are matched
                    // on, so the update changes only the name and icon columns.
                    contentValues.put(COLUMN_ACTIVITY_NAME, appData.getActivityName() == null ? "" : appData.getActivityName());
                    contentValues.put(COLUMN_APP_NAME, appData.getName());
                    contentValues.put(COLUMN_APP_ICON_IDENTIFIER, appData.getIconIdentifier());

                    // Update the rows of this package and activity in the data base
                    int updateResults = mDB.updateWithOnConflict(TABLE_NAME,
                            contentValues, COLUMN_PACKAGE_NAME + "=? AND " + COLUMN_ACTIVITY_NAME + "=?", new String[]{appData.getPackageName(), appData.getActivityName() == null ? "" : appData.getActivityName()},SQLiteDatabase.CONFLICT_REPLACE);

                    // updateWithOnConflict returns the number of rows changed, so this counts each
                    // processed app, including ones that matched no row.
                    if (updateResults != -1)
                        count++;

                }

                mDB.setTransactionSuccessful();
            } finally {
                mDB.endTransaction();
                mDBmanager.closeDatabase();
            }

            // Logged under the INSERT action type, with the count of processed apps.
            printDBLog(DBactionType.INSERT, "updateAppsToDB", TAG, count);
        }
    }


    /**
     * check if table is empty
     */

    public synchronized boolean getIsTableEmpty() {
        // Starts as true, so a null cursor or any query error reports the table as empty.
        boolean isEmpty = true;

            synchronized (this.mSyncObject) {
                SQLiteDatabase mDB = mDBmanager.openDatabase();

            try {
                // Counts rows across all kids; a single row for any kid makes the table non-empty.
                String query = "SELECT count(*) FROM " + TABLE_NAME;

                Cursor cursor = mDB.rawQuery(query, null);

                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                        isEmpty = false;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // Errors are logged and swallowed, and the method then returns the default of
                // true.
                AppLogger.printErrorLog(KidApplicationsTable.class.getName(), "Error getting is empty table \n" + e.getMessage());
            } finally {
                mDBmanager.closeDatabase();
            }
        }
        return isEmpty;
    }





    /**
     * get AppsData from table
     */

    public synchronized ArrayList<ApplicationData> loadApps(String kidId, boolean onlyAllowedApps) {
        // Always returns a list and never null; a null kid gives an empty list without touching
        // the database.
        ArrayList<ApplicationData> appsList = new ArrayList<>();


        if(kidId == null)
        {
            return appsList;
        }

        synchronized (this.mSyncObject) {
            // Holds the cursor's row count only for the log line at the end.
            int i = 0;
            SQLiteDatabase mDB = mDBmanager.openDatabase();

            try {
                // Get all the fields of the table kid apps and the install time
                // of the app from the apps table
                String selection = COLUMN_KID_ID + "=?";
                String[] selectionArgs = new String[1];
                selectionArgs[0] = kidId;

                if(onlyAllowedApps)
                {
                    selection = selection + " AND " + COLUMN_ALLOWED_BY_PARENT + "=?";
                    // The "1" is bound as text, but SQLite applies the column's INTEGER affinity
                    // in the comparison, so it matches rows storing the integer 1. Rows where the
                    // parent column is 0 or NULL are left out.
                    selectionArgs = new String[]{kidId,"1"};
                }

                // The LEFT JOIN keeps kid apps that have no AppsTable row. For those apps the
                // install time comes back null and the new-app check below is skipped. It matches
                // the activity too (stored here as "" when null), so each kid row is returned once
                // even when its package has rows for several activities.
                Cursor cursor = mDB.query(TABLE_NAME
                                + " LEFT JOIN "
                                + "AppsTable"
                                + " ON "
                                + TABLE_NAME
                                + "."
                                + COLUMN_PACKAGE_NAME
                                + " = "
                                + "AppsTable"
                                + "."
                                + "COLUMN_PACKAGE_NAME"
                                + " AND "
                                + TABLE_NAME
                                + "."
                                + COLUMN_ACTIVITY_NAME
                                + " = IFNULL("
                                + "AppsTable"
                                + "."
                                + "COLUMN_ACTIVITY_NAME, '')"
                        , new String[]{
                                TABLE_NAME
                                        + "."
                                        + COLUMN_KID_ID,
                                TABLE_NAME
                                        + "."
                                        + COLUMN_PACKAGE_NAME,
                                TABLE_NAME
                                        + "."
                                        + COLUMN_ACTIVITY_NAME,
                                TABLE_NAME
                                        + "."
                                        + COLUMN_APP_NAME,
                                TABLE_NAME
                                        + "."
                                        + COLUMN_APP_ICON_IDENTIFIER,
                                TABLE_NAME
                                        + "."
                                        + COLUMN_IS_ALLOWED_BY_DORLEBEX,
                                TABLE_NAME
                                        + "."
                                        + COLUMN_GENDER_FILTER,
                                TABLE_NAME
                                        + "."
                                        + COLUMN_LOWER_AGE_FILTER,
                                TABLE_NAME
                                        + "."
                                        + COLUMN_UPPER_AGE_FILTER,
                                TABLE_NAME
                                        + "."
                                        + COLUMN_IS_PRELOADED,
                                TABLE_NAME
                                        + "."
                                        + COLUMN_IS_SYNCED,
                                TABLE_NAME
                                        + "."
                                        + COLUMN_ALLOWED_BY_PARENT,
                                "AppsTable"
                                        + "."
                                        + "COLUMN_PACKAGE_NAME",
                                "AppsTable"
                                        + "."
                                        + "COLUMN_INSTALL_TIME_IN_MILLISECONDS"}
                        , selection, selectionArgs, null, null, null, null);

                if (cursor != null) {
                    // A query that matches nothing leaves i at 0, skips the loop, and returns an
                    // empty list.
                    i = cursor.getCount();
                    // Get all of the data from the cursor

                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {

                            ApplicationData appData = new ApplicationData();
                            appData.setActivityName(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIVITY_NAME)));
                            appData.setGenderFilter(cursor.getString(cursor.getColumnIndex(COLUMN_GENDER_FILTER)));
                            appData.setIconIdentifier(cursor.getString(cursor.getColumnIndex(COLUMN_APP_ICON_IDENTIFIER)));
                            // Only a stored 1 reads as true; 0 and NULL both give false.
                            appData.setIsAllowedByDorlebex(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_ALLOWED_BY_DORLEBEX)) == 1);
                            appData.setIsPreloaded(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PRELOADED)) == 1);
                            appData.setIsSynced(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SYNCED)) == 1);
                            // The age filters are stored as INTEGER but read back as strings, and
                            // a NULL stays null.
                            appData.setLowerAgeFilter(cursor.getString(cursor.getColumnIndex(COLUMN_LOWER_AGE_FILTER)));
                            appData.setName(cursor.getString(cursor.getColumnIndex(COLUMN_APP_NAME)));
                            appData.setPackageName(cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME)));
                            appData.setUpperAgeFilter(cursor.getString(cursor.getColumnIndex(COLUMN_UPPER_AGE_FILTER)));
                            // Rows added before the version 4 upgrade hold the column's default of
                            // 1 and so read as allowed.
                            appData.setIsAllowedByParent(cursor.getInt(cursor.getColumnIndex(COLUMN_ALLOWED_BY_PARENT)) == 1);


                            // The value is null when the LEFT JOIN found no AppsTable row. Null
                            // and "-1" both skip the new-app check, and isNewApp then keeps the
                            // value ApplicationData starts with.
                            String installTimeMilliSeconds = cursor.getString(cursor.getColumnIndex("COLUMN_INSTALL_TIME_IN_MILLISECONDS"));

                            if(installTimeMilliSeconds != null && !installTimeMilliSeconds.equals("-1")) {

                                try {
                                    // Calculate the time that passed since the app was installed
                                    GregorianCalendar greCalendar = (GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getDefault());
                                    // getTimeInMillis is epoch-based, so the default time zone
                                    // does not change the result. Example: now 1,000,000,000 and
                                    // install 950,000,000 give 50,000,000 ms, which is under
                                    // 86,400,000, so the app is flagged new.
                                    long millisecondsSincePackageInstalled = greCalendar.getTimeInMillis() - Long.parseLong(installTimeMilliSeconds);

                                    // App is new if less than 24 hours have passed (1000 * 60 * 60 * 24 = 86400000 milliseconds)
                                    if(millisecondsSincePackageInstalled < 86400000)
                                    {
                                        appData.setIsNewApp(true);
                                    }
                                }catch (Exception ex)
                                {
                                    // A value that does not parse as a long only loses the new-app
                                    // flag, and the row is still added below.
                                    AppLogger.printErrorLog(TAG, "Error when trying to parse install time: " + ex.getMessage());
                                }
                            }
                            // Each joined row adds one entry, even when its install time could not
                            // be used.
                            appsList.add(appData);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

            } catch (Exception e) {
                // An error partway through is logged and the apps built before it are still
                // returned, so callers may get a partial list rather than an exception.
                AppLogger.printErrorLog(KidApplicationsTable.class.getName(), "Error loading apps \n" + e.getMessage());
            } finally {
                mDBmanager.closeDatabase();
            }
            // Logs the cursor's row count, not the size of the returned list.
            printDBLog(DBactionType.LOAD, "getAppsFromDB", TAG, i);
        }

        // Return a list of all the apps
        return appsList;

    }


    /**
     * Delete List of apps
     */
    public synchronized void deleteApps(String kidId, ArrayList<ApplicationData> appsList) {

        synchronized (this.mSyncObject) {

            SQLiteDatabase mDB = mDBmanager.openDatabase();
            // The transaction begins before the try, so a failure in beginTransaction skips the
            // finally and the database is not closed here.
            mDB.beginTransaction();

            int count = 0;

            try {


                // If list is not null, delete the list's apps
                if (appsList != null) {

                    // Go over all of the apps in the list
                    for (ApplicationData appData : appsList) {

                        String selection = null;
                        String[] selectionArgs = null;
                        // With a kid id, only that kid's rows for the package go. With a null kid,
                        // the package is removed for every kid.
                        if(kidId != null)
                        {
                            // The match is on package alone, so every activity row of the package
                            // is deleted, not only the one described by this ApplicationData.
                            selection = COLUMN_KID_ID + "=? AND " + COLUMN_PACKAGE_NAME + "=?";
                            selectionArgs = new String[]{kidId,appData.getPackageName()};
                        }
                        else
                        {
                            selection = COLUMN_PACKAGE_NAME + "=?";
                            selectionArgs = new String[]{appData.getPackageName()};
                        }



                        // Delete the row from the data base
                        int deleted = mDB.delete(TABLE_NAME, selection,
                                selectionArgs);

                        // delete returns the number of rows removed, so count is the number of
                        // apps processed, including those that matched no row.
                        if (deleted != -1)
                            count++;
                    }
                }

                // The deletes are committed together; an exception before this point rolls back
                // every delete in this call.
                mDB.setTransactionSuccessful();
            } finally {
                mDB.endTransaction();
                mDBmanager.closeDatabase();
            }

            printDBLog(DBactionType.DELETE, "Detelete Kid apps", TAG, count);
        }
    }


    /**
     * Counts the preloaded apps of the kid
     * @return The number of preloaded apps for this kid
     */
    public synchronized int getPreloadedAppsCount(String kidId) {
        int count = 0;
        synchronized (this.mSyncObject) {

            // The "1" is compared under INTEGER affinity, as in loadApps, so preloaded rows that
            // store 1 are counted.
            String selection = COLUMN_IS_PRELOADED + "=? AND " + COLUMN_KID_ID + "=?";
            String[] selectionArgs = {"1", kidId};

            SQLiteDatabase mDB = mDBmanager.openDatabase();
            // queryNumEntries runs SELECT count(*) with this filter and returns a long, which is
            // narrowed to int here.
            count = (int) DatabaseUtils.queryNumEntries(mDB, TABLE_NAME,
                    selection, selectionArgs);
            mDBmanager.closeDatabase();


        }
        return count;
    }



    /**
     * Prints the entire table
     */
    public void printTable() {

        // Hands the table name to the base class, which does the actual printing.
        super.printTable(TABLE_NAME);
    }
}
