/*
 * Keeps a local SQLite table of launchable apps, one row per package and activity pair, holding an
 * allowed flag, gender and age-range filters, preloaded and synced flags, an order index and an
 * icon type. insertAppsToDB writes whole rows and replaces any row with the same pair.
 * updateAppsDB rewrites only the icon, filter and flag columns of rows that already exist. Every
 * list reader builds a WHERE clause with arguments and passes it to the private getAppsFromDB,
 * which turns each cursor row back into an AppData. Instance methods lock this object first and
 * then the shared sync object, and close the database in a finally block after opening it.
 */
package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.AppData;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AppsAndActivitesTable extends BaseTable {

    public static final String APPS_DB_TABLE = "AppsTable";
    // columns
    public static final String COLUMN_PACKAGE_NAME = "packageName";
    public static final String COLUMN_ACTIVITY_NAME = "activityName";
    public static final String COLUMN_APP_NAME = "appName";
    public static final String COLUMN_ICON_RESOURCE = "alternativeThumb";
    /**
     * The allowed, preloaded and synced flags are stored as INTEGER 0 or 1. The readers map only 0
     * and 1, so any other stored value leaves AppData's default for that field.
     */
    public static final String COLUMN_ALLOWED_BY_DORLEBEX = "isAllowedByDorlebex";
    public static final String COLUMN_GENDER = "appGenederFilter";
    public static final String COLUMN_AGE_TO = "appAgeToFilter";
    public static final String COLUMN_AGE_FROM = "appAgeFromFilter";
    public static final String COLUMN_PRELOADED = "isPreloadedApps";
    public static final String COLUMN_IS_SYNCED = "isSynced";
    public static final String COLUMN_ORDER_INDEX = "orderIndex";
    /**
     * Holds the ordinal of AppData.AppIconType, so reordering that enum's constants changes what
     * stored rows decode to.
     */
    public static final String COLUMN_ICON_TYPE = "iconType";
    /**
     * Creation query
     */
    public static final String CREATE_APPS_TABLE = "CREATE TABLE " + APPS_DB_TABLE + "("
            + COLUMN_PACKAGE_NAME + " TEXT KEY NOT NULL" + ","
            + COLUMN_ACTIVITY_NAME + " TEXT" + ","
            + COLUMN_APP_NAME + " TEXT" + ","
            + COLUMN_ICON_RESOURCE + " TEXT" + ","
            + COLUMN_ALLOWED_BY_DORLEBEX + " INTEGER" + ","
            + COLUMN_GENDER + " TEXT" + ","
            + COLUMN_AGE_TO + " INTEGER" + ","
            + COLUMN_AGE_FROM + " INTEGER" + ","
            + COLUMN_PRELOADED + " INTEGER" + ","
            + COLUMN_IS_SYNCED + " INTEGER" + ","
            + COLUMN_ORDER_INDEX + " INTEGER" + ","
            + COLUMN_ICON_TYPE + " INTEGER" + ","
            + "UNIQUE (" + COLUMN_PACKAGE_NAME + "," + COLUMN_ACTIVITY_NAME + ")" + ")";


    /**
     * Class constructor
     *
     * @param dbManager  - the DBManger  Object
     * @param syncObject - the Sync  Object
     */
    public AppsAndActivitesTable(DatabaseManager dbManager, Object syncObject) {
        super(dbManager, syncObject);

    }

    /**
     * This method handles the database creation
     *
     * @param database
     */
    public static void onCreate(SQLiteDatabase database) {

        // The UNIQUE constraint on package and activity makes CONFLICT_REPLACE in insertAppsToDB
        // replace an existing pair's row. A package with two activities keeps two separate rows.
        database.execSQL(CREATE_APPS_TABLE);
    }

    /**
     * This method handles the database upgrade to new version
     *
     * @param database
     * @param oldVersion
     * @param newVersion
     */
    public static void onUpgrade(
            SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only logs the versions; the table and its rows are left as they are.
        AppLogger.printInfoLog(
                AppsAndActivitesTable.class.getName(),

                "Upgrading database from version " + oldVersion + " to "

                        + newVersion + ", which will destroy all old data");

    }

    /**
     * This method insert list od apps which controlled
     *
     * @param apps
     */
    public synchronized void insertAppsToDB(ArrayList<AppData> apps) {
        // Counts successful inserts for the log; insertWithOnConflict returns -1 on failure.
        int actionResult = 0;

        if (apps != null) {
            synchronized (mSyncObject) {

                SQLiteDatabase database = mDBmanager.openDatabase();
                try {
                    // One transaction covers the whole list. There is no catch, so if any getter
                    // or insert throws, endTransaction rolls back every row of this call and the
                    // exception reaches the caller.
                    database.beginTransaction();
                    for (int i = 0; i < apps.size(); i++) {
                        AppData app = apps.get(i);
                        ContentValues cv = new ContentValues();

                        cv.put(COLUMN_PACKAGE_NAME, app.getPackageName());
                        cv.put(COLUMN_ACTIVITY_NAME, app.getActivityName());
                        cv.put(COLUMN_APP_NAME, app.getAppName());
                        cv.put(COLUMN_ICON_RESOURCE, app.getIcon());
                        if (app.isAllowedByDorlebex()) {
                            cv.put(COLUMN_ALLOWED_BY_DORLEBEX, 1);
                        } else {
                            cv.put(COLUMN_ALLOWED_BY_DORLEBEX, 0);
                        }
                        cv.put(COLUMN_GENDER, app.getGender());
                        cv.put(COLUMN_AGE_TO, app.getAgeTo());
                        cv.put(COLUMN_AGE_FROM, app.getAgeFrom());
                        if (app.isPreloaded()) {
                            cv.put(COLUMN_PRELOADED, 1);
                        } else {
                            cv.put(COLUMN_PRELOADED, 0);
                        }
                        if (app.isSynced()) {
                            cv.put(COLUMN_IS_SYNCED, 1);
                        } else {
                            cv.put(COLUMN_IS_SYNCED, 0);
                        }
                        cv.put(COLUMN_ORDER_INDEX, app.getOrderIndex());
                        // getIconType must not return null here, or ordinal() throws and the whole
                        // batch rolls back.
                        cv.put(COLUMN_ICON_TYPE, app.getIconType().ordinal());


                        // Example: inserting (com.a, Main) twice leaves one row holding the second
                        // call's values.
                        long result = database.insertWithOnConflict(
                                APPS_DB_TABLE, null,
                                cv, SQLiteDatabase.CONFLICT_REPLACE);

                        if (((int) result) != -1) {
                            actionResult++;
                        }
                    }

                    database.setTransactionSuccessful();

                } finally {
                    database.endTransaction();
                    mDBmanager.closeDatabase();
                }

                printDBLog(DBactionType.INSERT, "insertAppsToDB", AppsAndActivitesTable.class.getName(), actionResult);
            }
        }
    }

    /**
     * This method updates the stored properties of the given apps
     *
     * @param appsList
     */
    public synchronized void updateAppsDB(ArrayList<AppData> appsList) {

        // Counts apps processed rather than rows changed. An app with no stored row still adds
        // one, because updateWithOnConflict returns 0 there, not -1.
        int actionResult = 0;

        if (appsList != null) {

            synchronized (mSyncObject) {
                SQLiteDatabase database = mDBmanager.openDatabase();
                try {
                    database.beginTransaction();

                    for (AppData app : appsList) {

                        ContentValues cv = new ContentValues();

                        // Package, activity and app name are never written here, so they keep
                        // their stored values and also serve as the match key below.
                        cv.put(COLUMN_ICON_RESOURCE, app.getIcon());
                        cv.put(COLUMN_ICON_TYPE, app.getIconType().ordinal());
                        if (app.isAllowedByDorlebex()) {
                            cv.put(COLUMN_ALLOWED_BY_DORLEBEX, 1);
                        } else {
                            cv.put(COLUMN_ALLOWED_BY_DORLEBEX, 0);
                        }
                        cv.put(COLUMN_GENDER, app.getGender());
                        cv.put(COLUMN_AGE_TO, app.getAgeTo());
                        cv.put(COLUMN_AGE_FROM, app.getAgeFrom());
                        if (app.isSynced()) {
                            cv.put(COLUMN_IS_SYNCED, 1);
                        } else {
                            cv.put(COLUMN_IS_SYNCED, 0);
                        }
                        // The order index is written only for preloaded apps; for other apps the
                        // stored order index is kept.
                        if (app.isPreloaded()) {
                            cv.put(COLUMN_ORDER_INDEX, app.getOrderIndex());
                        }

                        // Rows are matched on the same pair that the UNIQUE constraint covers, so
                        // each app updates at most one row.
                        String where = COLUMN_PACKAGE_NAME + "=?"
                                + " AND " + COLUMN_ACTIVITY_NAME + "=?";

                        String[] whereArgs = {app.getPackageName(), app.getActivityName()};
                        long result = database.updateWithOnConflict(APPS_DB_TABLE, cv,

                                where, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);

                        if (((int) result) != -1) {

                            actionResult++;
                        }
                    }

                    // As in insertAppsToDB, a throw anywhere in the loop rolls back all updates of
                    // this call and propagates to the caller.
                    database.setTransactionSuccessful();

                } finally {
                    database.endTransaction();
                    mDBmanager.closeDatabase();
                }

                printDBLog(DBactionType.UPDATE, "updateAppsDB", AppsAndActivitesTable.class.getName(), actionResult);

            }
        }
    }

    /**
     * This method return not synced apps List
     *
     * @return
     */
    public synchronized ArrayList<AppData> getNotSyncedAppsFromDB() {

        // Selects apps that are neither preloaded nor synced. The arguments are text, and SQLite's
        // INTEGER column affinity converts "0" before comparing.
        String selection = COLUMN_PRELOADED + "=?"
                + " AND " + COLUMN_IS_SYNCED + "=?";

        String[] whereArgs = {"0", "0"};

        return getAppsFromDB(selection, whereArgs);
    }

    /**
     * This method return list of apps describes in Database
     *
     * @param isControlledApps
     * @return
     */
    public synchronized ArrayList<AppData> getAppsFromDB(
            boolean isControlledApps) {
        // true returns every row unfiltered; false returns only rows whose preloaded flag is 0.
        if (isControlledApps) {
            return getAppsFromDB(null, null);
        }
        String selection = COLUMN_PRELOADED + "=?";
        String[] whereArgs = {"0"};

        return getAppsFromDB(selection, whereArgs);
    }

    public synchronized ArrayList<AppData> getAllApprovedOnDeviceFromDB(boolean isPreloaded) {

        String selection = COLUMN_ALLOWED_BY_DORLEBEX + "=?"
                + " AND " + COLUMN_PRELOADED + "=?";
        // Example: isPreloaded=false gives the arguments {"1","0"}, that is, allowed apps that are
        // not preloaded.
        int preloadedValue = 0;
        if (isPreloaded) {
            preloadedValue = 1;
        }
        //preloadedValue = 0 -- not preloaded apps
        String[] whereArgs = {"1", String.valueOf(preloadedValue)};

        return getAppsFromDB(selection, whereArgs);
    }

    /**
     * This method return list of allowed apps matching the kid's gender and age
     *
     * @return - list of apps objects
     * @param gender
     * @param birthDay
     */
    public synchronized ArrayList<AppData> getKidAllowedByFilterAppsFromDB( String gender, String birthDay) {

        // calculatingAge
        GregorianCalendar cal = new GregorianCalendar(Locale.getDefault());
        // birthDay must be epoch milliseconds as a decimal string. A null or non-numeric value
        // throws NumberFormatException to the caller before the database is opened.
        cal.setTimeInMillis(Long.parseLong(birthDay));
        GregorianCalendar now = new GregorianCalendar(Locale.getDefault());
        // Age is in whole years, one less than the year difference until this year's birthday.
        int age = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
        // Example: year difference 14, birth month and today's month equal, birth day 20 and today
        // day 10, so the birthday has not come yet and age becomes 13.
        if (now.get(Calendar.MONTH) < cal.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        String kidAge = String.valueOf(age);

        AppLogger.printWarningLog(" Time Stamp :   " + birthDay);
        AppLogger.printWarningLog(" Age :   " + kidAge);
        // Allowed preloaded apps pass with no filter. Other allowed apps need gender "all" or the
        // given gender, and an age range containing the kid's age at both ends inclusive; e.g. age
        // 7 matches from 5 to 8. These literal column names must stay in step with the constants
        // above.
        String selection = "isAllowedByDorlebex=? AND (isPreloadedApps=? OR" + " ((appGenederFilter=?  OR appGenederFilter=?)  AND appAgeFromFilter<=? AND appAgeToFilter>=?" +
                "" + "))";

        // Argument order follows the six placeholders: allowed, preloaded, the two gender values,
        // then the age twice.
        String[] selectionArgs = {"1", "1", "all", gender, kidAge, kidAge};

        return getAppsFromDB(selection, selectionArgs);
    }

    /**
     * Shared reader behind every list query. Null selection and arguments return all rows, and the
     * result is an empty list, not null, when nothing matches.
     */
    private ArrayList<AppData> getAppsFromDB(String selection,
                                             String[] selectionArgs) {
        // Takes this object's lock before the sync object, the same order used by every method in
        // this class, so the two locks are taken in one order.
        synchronized (this) {
            ArrayList<AppData> apps = new ArrayList<>();
            int resultCount = 0;

            synchronized (mSyncObject) {

                SQLiteDatabase database = mDBmanager.openDatabase();

                try {

                    Cursor cursor = null;

                    //searching for record matching where
                    cursor = database.query(APPS_DB_TABLE, null, selection,
                            selectionArgs, null, null, null, null);

                    if (cursor != null) {
                        // resultCount only feeds the log line after the query.
                        resultCount = cursor.getCount();

                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();

                            do {
                                AppData app = new AppData();

                                app.setPackageName(cursor.getString(cursor
                                        .getColumnIndex(COLUMN_PACKAGE_NAME)));
                                app.setActivityName(cursor.getString(cursor
                                        .getColumnIndex(COLUMN_ACTIVITY_NAME)));
                                app.setAppName(cursor.getString(cursor
                                        .getColumnIndex(COLUMN_APP_NAME)));
                                app.setIcon(cursor.getString(cursor
                                        .getColumnIndex(COLUMN_ICON_RESOURCE)));


                                int isAllowedByDorlebex = cursor.getInt(cursor.getColumnIndex(COLUMN_ALLOWED_BY_DORLEBEX));
                                // The allowed flag sets three fields together: 1 gives allowed,
                                // APP_ALLOWED and APP_VISIBLE, and 0 gives not allowed,
                                // APP_BLOCKED and APP_INVISIBLE.
                                switch (isAllowedByDorlebex) {
                                    case 0:
                                        app.setAllowedByDorlebex(false);
                                        app.setAppSafeEnviermentStatus(AppData.AppSafeEnviermentStatus.APP_BLOCKED);
                                        app.setAppDesktopStatus(AppData.AppDesktopStatus.APP_INVISIBLE);
                                        break;
                                    case 1:
                                        app.setAllowedByDorlebex(true);
                                        app.setAppSafeEnviermentStatus(AppData.AppSafeEnviermentStatus.APP_ALLOWED);
                                        app.setAppDesktopStatus(AppData.AppDesktopStatus.APP_VISIBLE);
                                        break;
                                }


                                app.setGender(cursor.getString(cursor
                                        .getColumnIndex(COLUMN_GENDER)));
                                app.setAgeTo(cursor.getInt(cursor
                                        .getColumnIndex(COLUMN_AGE_TO)));
                                app.setAgeFrom(cursor.getInt(cursor
                                        .getColumnIndex(COLUMN_AGE_FROM)));
                                int isPreloaded = cursor.getInt(cursor
                                        .getColumnIndex(COLUMN_PRELOADED));

                                switch (isPreloaded) {
                                    case 0:
                                        app.setPreloaded(false);
                                        break;
                                    case 1:
                                        app.setPreloaded(true);
                                        break;
                                }
                                int isSynced = cursor.getInt(cursor
                                        .getColumnIndex(COLUMN_IS_SYNCED));
                                switch (isSynced) {
                                    case 0:
                                        app.setSynced(false);
                                        break;
                                    case 1:
                                        app.setSynced(true);
                                        break;
                                }

                                app.setOrderIndex(cursor.getInt(
                                        cursor.getColumnIndex(COLUMN_ORDER_INDEX)));
                                // Converts the stored ordinal back to its AppIconType constant.
                                int iconTypeIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_ICON_TYPE));
                                if (AppData.AppIconType.values().length >= iconTypeIndex) {

                                    AppData.AppIconType iconType = AppData.AppIconType.values()[iconTypeIndex];
                                    app.setIconType(iconType);
                                }

                                apps.add(app);
                            } while (cursor.moveToNext());
                        }
                        // The cursor is closed once every row has been copied into the list.
                        cursor.close();
                    }
                } catch (Exception e) {
                    AppLogger.printErrorLog(AppsAndActivitesTable.class.getName(),
                            "Error retrieving apps \n" + e.getMessage());
                } finally {
                    // Runs even when the query or mapping throws. The error is logged above, and
                    // any rows already added are still returned.
                    mDBmanager.closeDatabase();
                }
                printDBLog(DBactionType.LOAD, "getAppsFromDB", AppsAndActivitesTable.class.getName(), resultCount);

            }

            return apps;
        }

    }

    /**
     * Looks up by package name only and fills an AppData only when exactly one row matches. No
     * match, several activity rows for one package, or a query error all return null. The method
     * is not declared synchronized but takes the same two locks inside.
     */
    public AppData getAppInfoFromDB(String packageName) {

        synchronized (this) {
            AppData appData = null;
            int resultCount = 0;
            synchronized (mSyncObject) {

                SQLiteDatabase database = mDBmanager.openDatabase();

                try {

                    Cursor cursor = null;

                    String where = COLUMN_PACKAGE_NAME + "=?";
                    String[] whereArgs = {packageName};

                    //searching for record matching where
                    cursor = database.query(APPS_DB_TABLE, null, where,
                            whereArgs, null, null, null, null);

                    if (cursor != null) {
                        resultCount = cursor.getCount();

                        // With exactly one row, the do-while below runs a single time.
                        if (cursor.getCount() == 1) {

                            cursor.moveToFirst();
                            do {
                                AppData app = new AppData();
                                // appData is set before its fields are filled, so an exception
                                // part way through the mapping returns a partly filled object.
                                appData = app;

                                app.setPackageName(cursor.getString(cursor
                                        .getColumnIndex(COLUMN_PACKAGE_NAME)));
                                app.setActivityName(cursor.getString(cursor
                                        .getColumnIndex(COLUMN_ACTIVITY_NAME)));
                                app.setAppName(cursor.getString(cursor
                                        .getColumnIndex(COLUMN_APP_NAME)));
                                app.setIcon(cursor.getString(cursor
                                        .getColumnIndex(COLUMN_ICON_RESOURCE)));
                                int isAllowedByDorlebex = cursor.getInt(cursor.getColumnIndex(COLUMN_ALLOWED_BY_DORLEBEX));
                                switch (isAllowedByDorlebex) {
                                    case 0:
                                        app.setAllowedByDorlebex(false);
                                        app.setAppSafeEnviermentStatus(AppData.AppSafeEnviermentStatus.APP_BLOCKED);
                                        app.setAppDesktopStatus(AppData.AppDesktopStatus.APP_INVISIBLE);
                                        break;
                                    case 1:
                                        app.setAllowedByDorlebex(true);
                                        app.setAppSafeEnviermentStatus(AppData.AppSafeEnviermentStatus.APP_ALLOWED);
                                        app.setAppDesktopStatus(AppData.AppDesktopStatus.APP_VISIBLE);
                                        break;

                                }
                                app.setGender(cursor.getString(cursor
                                        .getColumnIndex(COLUMN_GENDER)));
                                app.setAgeTo(cursor.getInt(cursor
                                        .getColumnIndex(COLUMN_AGE_TO)));
                                app.setAgeFrom(cursor.getInt(cursor
                                        .getColumnIndex(COLUMN_AGE_FROM)));

                                int isPreloaded = cursor.getInt(cursor
                                        .getColumnIndex(COLUMN_PRELOADED));

                                switch (isPreloaded) {
                                    case 0:
                                        app.setPreloaded(false);
                                        break;
                                    case 1:
                                        app.setPreloaded(true);
                                        break;
                                }
                                int isSynced = cursor.getInt(cursor
                                        .getColumnIndex(COLUMN_IS_SYNCED));
                                switch (isSynced) {
                                    case 0:
                                        app.setSynced(false);
                                        break;
                                    case 1:
                                        app.setSynced(true);
                                        break;
                                }

                                app.setOrderIndex(cursor.getInt(
                                        cursor.getColumnIndex(COLUMN_ORDER_INDEX)));

                                int iconTypeIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_ICON_TYPE));
                                if (AppData.AppIconType.values().length >= iconTypeIndex) {
                                    AppData.AppIconType iconType = AppData.AppIconType.values()[iconTypeIndex];
                                    app.setIconType(iconType);
                                }
                            } while (cursor.moveToNext());


                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    AppLogger.printErrorLog(AppsAndActivitesTable.class.getName(),
                            "Error retrieving app info \n" + e.getMessage());
                } finally {
                    mDBmanager.closeDatabase();
                }

                printDBLog(DBactionType.LOAD, "getAppInfoFromDB", AppsAndActivitesTable.class.getName(), resultCount);

            }

            return appData;
        }
    }

    /**
     * This method delete chosen app from DB
     *
     * @param apps
     */
    public synchronized void deleteAppsFromDB(ArrayList<AppData> apps) {

        synchronized (mSyncObject) {

            // A null list clears the whole table through the base class clearTable. An empty list
            // opens a transaction that deletes nothing.
            if (apps == null) {

                clearTable(APPS_DB_TABLE);

            } else {

                int actionResult = 0;

                SQLiteDatabase database = mDBmanager.openDatabase();
                database.beginTransaction();

                try {
                    if (apps != null) {

                        // Deletes by package name only, so every activity row of that package
                        // goes. The count rises once per app, not once per deleted row.
                        for (AppData app : apps) {
                            String where = COLUMN_PACKAGE_NAME + "=?";
                            String[] whereArgs = {app.getPackageName()};
                            long result = database.delete(APPS_DB_TABLE, where, whereArgs);

                            if (((int) result) != -1) {
                                actionResult++;
                            }
                        }
                    }

                    // A null element makes getPackageName throw, and endTransaction then rolls
                    // back all deletes of this call.
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    mDBmanager.closeDatabase();
                }

                printDBLog(DBactionType.DELETE, "deleteAppsFromDB", KidAppsTable.class.getName(), actionResult);
            }
        }
    }

    /**
     * This method check if DB table is empty
     *
     * @return
     */
    public synchronized boolean isDBTableEmpty() {

        // Starts true, so a failure during the count reports the table as empty.
        boolean isEmpty = true;

        synchronized (mSyncObject) {

            SQLiteDatabase database = mDBmanager.openDatabase();

            try {

                // count(*) always yields exactly one row, so moveToFirst succeeds unless the query
                // itself fails.
                Cursor cursor = database.rawQuery("SELECT count(*) FROM "
                        + APPS_DB_TABLE, null);
                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        int result = cursor.getInt(0);
                        if (result > 0) {

                            isEmpty = false;
                        }
                    }

                    cursor.close();
                }
            } catch (Exception e) {
                AppLogger.printErrorLog(AppsAndActivitesTable.class.getName(),
                        "Error checking database empty \n" + e.getMessage());
            } finally {
                mDBmanager.closeDatabase();
            }
        }

        return isEmpty;

    }

    /**
     * This method delete all DB apps
     */
    public synchronized void clearTable() {

        synchronized (mSyncObject) {

            // Takes the sync object before delegating, so the base class clear runs under the same
            // lock as the other table operations.
            clearTable(APPS_DB_TABLE);

        }
    }
}
