/*
 * Stores, for each kid, which apps appear and how. Each row holds a kid, package and activity,
 * plus a safe-environment status and a desktop status as enum ordinals, a parent-changed flag, an
 * order index and an allowed flag. Every write method here runs in one transaction and closes the
 * database through mDBmanager in a finally block; all but the view-order update also hold
 * mSyncObject. Reads join these rows with AppsTable on package and activity name to build AppData
 * objects sorted by order index, optionally filtered by the two status columns. The UNIQUE key on
 * kid, package and activity lets inserts skip rows that already exist.
 */
package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.dorlebex.lib.app.data_infrastructure.AppData;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The mDBmanager and mSyncObject used below come from BaseTable; each method is synchronized on
 * this object and most also lock mSyncObject inside.
 */
public class KidAppsTable extends com.dorlebex.lib.database.general.BaseTable {
    //TABLE FIELDS NAME
    public static final String KID_APPS_DB_TABLE_NAME = "KidAppsTable", COLUMN_KID_ID = "kidID",
            COLUMN_PACKAGE_NAME = "packageName", COLUMN_ACTIVITY_NAME = "activityName",
            COLUMN_APP_SAFE_ENV_STATUS = "appSafeEnvironmentStatus",
            COLUMN_APP_DESKTOP_STATUS = "appDesktopStatus",
            COLUMN_CHANGED_BY_PARENT = "changedByParent",
            COLUMN_ORDER_INDEX = "orderIndex",
            COLUMN_ALLOWED_BY_DORLEBEX = "isAllowedByDorlebex";


    /**
     * Statuses and flags are stored as integers (enum ordinals and 1/0), while orderIndex is
     * stored as text. The UNIQUE constraint over kid, package and activity is the conflict that
     * CONFLICT_IGNORE in insertKidAppsToDB relies on to keep an existing row instead of adding
     * another.
     */
    public static final String CREATE_KID_APPS_TABLE = "CREATE TABLE " + KID_APPS_DB_TABLE_NAME + "(" +
            COLUMN_KID_ID + " TEXT KEY NOT NULL," +
            COLUMN_PACKAGE_NAME + " TEXT," +
            COLUMN_ACTIVITY_NAME + " TEXT," +
            COLUMN_APP_SAFE_ENV_STATUS + " INTEGER," +
            COLUMN_APP_DESKTOP_STATUS + " INTEGER," +
            COLUMN_CHANGED_BY_PARENT + " INTEGER," +
            COLUMN_ORDER_INDEX + " TEXT," +
            COLUMN_ALLOWED_BY_DORLEBEX + " INTEGER," +
            "UNIQUE (" + COLUMN_KID_ID + "," +
            COLUMN_PACKAGE_NAME + "," +
            COLUMN_ACTIVITY_NAME + "))";


    public KidAppsTable(DatabaseManager dbManager, Object syncObject) {
        super(dbManager, syncObject);
    }

    /**
     * Runs the CREATE statement for this table on the database it is given.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_KID_APPS_TABLE);
    }

    /**
     * Only logs the old and new version numbers; no table change is made here.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        com.dorlebex.lib.util.AppLogger.printInfoLog(KidAppsTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
    }

    /**
     * Wraps the single app in a list and inserts it with updateFromUser false. No rows are deleted
     * first, and an existing row for the same kid, package and activity keeps its values.
     */
    public void insertKidAppToDB(String kidId, AppData app) {
        ArrayList<AppData> apps = new ArrayList<>(Arrays.asList(app));
        insertKidAppsToDB(kidId, apps, false);
    }


    /**
     * Bulk insert for one kid; a null list does nothing and logs nothing. With updateFromUser
     * true, the kid's rows not changed by a parent are deleted first, so the list replaces them
     * while parent-changed rows survive. Because inserts ignore conflicts, a surviving
     * parent-changed row keeps its values over an incoming app with the same package and activity.
     */
    public synchronized void insertKidAppsToDB(String kidId, ArrayList<AppData> applications, boolean updateFromUser) {
        int rowAffected = 0;
        if (applications != null) {
            synchronized (mSyncObject) {
                SQLiteDatabase database = mDBmanager.openDatabase();
                try {
                    // The delete and the inserts share this transaction. If any step throws,
                    // setTransactionSuccessful is skipped and endTransaction rolls back the delete
                    // as well, leaving the old rows in place.
                    database.beginTransaction();
                    // Remove unmodified values
                    if (updateFromUser)
                        database.delete(KID_APPS_DB_TABLE_NAME, COLUMN_KID_ID + "=? AND " + COLUMN_CHANGED_BY_PARENT + "=?", new String[]{kidId, "0"});
                    // Insert New Values
                    for (AppData app : applications) {
                        for (int i = 0; i < applications.size(); i++) {
                            ContentValues values = new ContentValues();
                            values.put(COLUMN_KID_ID, kidId);

                            values.put(COLUMN_PACKAGE_NAME, app.getPackageName());

                            values.put(COLUMN_ACTIVITY_NAME, app.getActivityName());

                            // Statuses are saved as enum ordinals and read back with
                            // values()[ordinal] in getKidAppsFromDB. The order of the enum
                            // constants in AppData must therefore stay fixed once rows exist.
                            values.put(COLUMN_APP_SAFE_ENV_STATUS, app.getAppSafeEnviermentStatus().ordinal());

                            values.put(COLUMN_APP_DESKTOP_STATUS, app.getAppDesktopStatus().ordinal());

                            // Booleans are stored as 1 or 0, the two values the reader maps back
                            // to true and false.
                            if (app.isModifiedByParent()) values.put(COLUMN_CHANGED_BY_PARENT, 1);
                            else values.put(COLUMN_CHANGED_BY_PARENT, 0);

                            values.put(COLUMN_ORDER_INDEX, app.getOrderIndex());

                            if (app.isAllowedByDorlebex()) values.put(COLUMN_ALLOWED_BY_DORLEBEX, 1);
                            else values.put(COLUMN_ALLOWED_BY_DORLEBEX, 0);

                            // rowAffected counts insert calls that did not return -1; it only
                            // feeds the log line.
                            if ((int) database.insertWithOnConflict(
                                    KID_APPS_DB_TABLE_NAME,
                                    null,
                                    values,
                                    SQLiteDatabase.CONFLICT_IGNORE) != -1) rowAffected++;

                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    // closeDatabase is paired with the openDatabase above on every path, including
                    // when the transaction fails.
                    database.endTransaction();
                    mDBmanager.closeDatabase();
                }
               printDBLog(DBactionType.INSERT, "insertKidAppsToDB", KidAppsTable.class.getName(), rowAffected);
            }
        }
    }


    /**
     * Saves each app's display position: the SparseArray key becomes orderIndex on the row
     * matching kid, package and activity. For example, keys 0 and 3 give orderIndex 0 and 3, and
     * since reads sort descending, the app under key 3 is listed first. This method holds only
     * this object's monitor, not mSyncObject, and a null array does nothing.
     */
    public synchronized void updateKidAppsViewOrderToDB(String kidId, SparseArray<AppData> apps) {
        int rowAffected = 0;
        if (apps != null) {
            SQLiteDatabase database;
            database = mDBmanager.openDatabase();
            try {
                database.beginTransaction();
                for (int i = 0; i < apps.size(); i++) {
                    // keyAt walks keys in ascending order, and get(index) looks up the app by that
                    // key, not by position i.
                    int index = apps.keyAt(i);
                    AppData app = apps.get(index);
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ORDER_INDEX, index);
                    // The update returns the number of rows changed, so rowAffected counts the
                    // updates issued rather than the rows that matched.
                    if (database.updateWithOnConflict(
                            KID_APPS_DB_TABLE_NAME,
                            values,
                            COLUMN_PACKAGE_NAME + "=? AND " + COLUMN_KID_ID + "=? AND " + COLUMN_ACTIVITY_NAME + "=?",
                            new String[]{app.getPackageName(), kidId, app.getActivityName()},
                            SQLiteDatabase.CONFLICT_REPLACE) != -1)
                        rowAffected++;

                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                mDBmanager.closeDatabase();
            }
           printDBLog(DBactionType.UPDATE, "updateKidAppsViewOrderToDB", KidAppsTable.class.getName(), rowAffected);
        }
    }

    /**
     * Writes one app's two statuses and its parent-changed flag, leaving orderIndex and the
     * allowed flag as they are. With a null activity name the match falls back to kid and package,
     * so every activity row of that package is updated.
     */
    public synchronized void updateKidAppStatus(String kidId, AppData app) {
        int rowAffected = 0;
        synchronized (mSyncObject) {
            SQLiteDatabase database = mDBmanager.openDatabase();
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(COLUMN_APP_SAFE_ENV_STATUS, app.getAppSafeEnviermentStatus().ordinal());
                values.put(COLUMN_APP_DESKTOP_STATUS, app.getAppDesktopStatus().ordinal());
                if (app.isModifiedByParent()) values.put(COLUMN_CHANGED_BY_PARENT, 1);
                else values.put(COLUMN_CHANGED_BY_PARENT, 0);

                String whereClause, whereArgs[] ;
                if(app.getActivityName() != null) {
                    whereClause = COLUMN_KID_ID + "=? AND "
                                        + COLUMN_PACKAGE_NAME + "=? AND "
                                        + COLUMN_ACTIVITY_NAME + "=?";

                    whereArgs = new String[]{kidId, app.getPackageName(), app.getActivityName()};
                } else {
                    whereClause = COLUMN_KID_ID + "=? AND "
                            + COLUMN_PACKAGE_NAME + "=?";

                    whereArgs = new String[]{kidId, app.getPackageName()};

                }
                // rowAffected ends as 1 for this single call, whatever number of rows the where
                // clause matched.
                if (database.updateWithOnConflict(
                        KID_APPS_DB_TABLE_NAME,
                        values,
                        whereClause,
                        whereArgs,
                        SQLiteDatabase.CONFLICT_IGNORE) != -1) rowAffected++;
                database.setTransactionSuccessful();

            } finally {
                database.endTransaction();
                mDBmanager.closeDatabase();
            }
           printDBLog(DBactionType.UPDATE, "updateKidAppStatus", KidAppsTable.class.getName(), rowAffected);
        }
    }

    //Delete a kid's apps by package name, or all of the kid's apps when the list is null
    public synchronized void deleteKidAppsFromDB(String kidId, ArrayList<AppData> apps) {
        // rowDeleted counts delete calls that returned other than -1, one per listed app; the
        // whole-kid delete sets it to 1. It only feeds the log.
        int rowDeleted = 0;
        synchronized (mSyncObject) {
            SQLiteDatabase database = mDBmanager.openDatabase();
            // The transaction begins before try, so the finally that ends it only runs once it has
            // begun.
            database.beginTransaction();
            try {
                if (apps != null) {
                    for (int i = 0; i < apps.size(); i++) {
                        AppData app = apps.get(i);
                        // Matching on kid and package only removes every activity row of that
                        // package for the kid.
                        if (database.delete(
                                KID_APPS_DB_TABLE_NAME,
                                COLUMN_KID_ID + "=? AND " + COLUMN_PACKAGE_NAME + "=?",
                                new String[]{kidId, app.getPackageName()}) != -1) rowDeleted++;
                    }
                } else {
                    // A null list clears every row of this kid.
                    if (database.delete(
                            KID_APPS_DB_TABLE_NAME,
                            COLUMN_KID_ID + "=?",
                            new String[]{kidId}) != -1)
                        rowDeleted = 1;
                }
                database.setTransactionSuccessful();

            } finally {
                database.endTransaction();
                mDBmanager.closeDatabase();
            }
            printDBLog(DBactionType.DELETE, "deleteKidAppsFromDB", KidAppsTable.class.getName(), rowDeleted);
        }
    }

    //Delete apps by package name for all kids
    public synchronized void deleteAppsFromKidAppsTableDB(ArrayList<AppData> apps) {
        // Deletes by package name across every kid. A null list deletes nothing but still commits
        // an empty transaction and logs 0.
        int rowDeleted = 0;
        synchronized (mSyncObject) {
            SQLiteDatabase database = mDBmanager.openDatabase();
            database.beginTransaction();
            try {
                if (apps != null) {
                    for (int i = 0; i < apps.size(); i++) {
                        if (database.delete(
                                KID_APPS_DB_TABLE_NAME,
                                COLUMN_PACKAGE_NAME + "=?",
                                new String[]{apps.get(i).getPackageName()}) != -1) rowDeleted++;
                    }

                }
                database.setTransactionSuccessful();

            } finally {
                database.endTransaction();
                mDBmanager.closeDatabase();
            }
            printDBLog(DBactionType.DELETE, "deleteAppsFromKidAppsTableDB", KidAppsTable.class.getName(), rowDeleted);
        }
    }

    /**
     * Unfiltered read: both filters are -1, so it returns all of the kid's rows that join with
     * AppsTable.
     */
    public synchronized ArrayList<AppData> getKidAppsFromDB(String kidID) {
        return getKidAppsFromDB(kidID, -1, -1);
    }

    /**
     * Maps the flags to ordinals: isVisible picks APP_VISIBLE or APP_INVISIBLE, and isAllowed
     * picks APP_ALLOWED or APP_BLOCKED. Both columns are then filtered at once.
     */
    public synchronized ArrayList<AppData> getKidAppsFromDBByStatus(String kidId, boolean isVisible, boolean isAllowed) {
        AppData.AppDesktopStatus.APP_VISIBLE.ordinal();
        AppData.AppSafeEnviermentStatus.APP_ALLOWED.ordinal();
        return getKidAppsFromDB(kidId,
                isVisible ? AppData.AppDesktopStatus.APP_VISIBLE.ordinal() : AppData.AppDesktopStatus.APP_INVISIBLE.ordinal(),
                isAllowed ? AppData.AppSafeEnviermentStatus.APP_ALLOWED.ordinal() : AppData.AppSafeEnviermentStatus.APP_BLOCKED.ordinal()
        );
    }


    /**
     * Filters on safe-environment status only; the desktop filter stays at -1.
     */
    public synchronized ArrayList<AppData> getKidAppsFromDBBySafeModeStatus(String kidId, boolean isAllowed) {
        AppData.AppSafeEnviermentStatus.APP_ALLOWED.ordinal();
        return getKidAppsFromDB(kidId,
                -1,
                isAllowed ? AppData.AppSafeEnviermentStatus.APP_ALLOWED.ordinal() : AppData.AppSafeEnviermentStatus.APP_BLOCKED.ordinal()
        );
    }

    /**
     * Filters on desktop visibility only; the safe-mode filter stays at -1.
     */
    public synchronized ArrayList<AppData> getKidAppsFromDBByDesctopVisibility(String kidId, boolean isVisible) {
        AppData.AppDesktopStatus.APP_VISIBLE.ordinal();
        return getKidAppsFromDB(kidId,
                isVisible ? AppData.AppDesktopStatus.APP_VISIBLE.ordinal() : AppData.AppDesktopStatus.APP_INVISIBLE.ordinal(),
                -1
        );
    }


    /**
     * A filter value of -1 means "not filtered". Each filter other than -1 adds a condition on
     * its own column, and the kid is always matched.
     */
    private synchronized ArrayList<AppData> getKidAppsFromDB(String kidId, int filterDesktopStatus, int filterSafeModeStatus) {
        ArrayList<AppData> apps = new ArrayList<>();
        synchronized (mSyncObject) {
            Cursor cursor = null;
            int rowCount = 0;
            String selection = null, selectionArgs[] = null, order;
            SQLiteDatabase database = mDBmanager.openDatabase();

            // For example, desktop 1 with safe -1 gives the kid-and-desktop clause with args
            // {kidId, "1"}. When both filters are set, the args are ordered safe status then
            // desktop status, to match the order in the clause.
            if (filterDesktopStatus != -1 || filterSafeModeStatus != -1) {
                if (filterDesktopStatus != -1 && filterSafeModeStatus == -1) {
                    selection = COLUMN_KID_ID + "=? AND " + COLUMN_APP_DESKTOP_STATUS + "=?";
                    selectionArgs = new String[]{kidId, String.valueOf(filterDesktopStatus)};
                } else if (filterDesktopStatus == -1 && filterSafeModeStatus != -1) {
                    selection = COLUMN_KID_ID + "=? AND " + COLUMN_APP_SAFE_ENV_STATUS + "=?";
                    selectionArgs = new String[]{kidId, String.valueOf(filterSafeModeStatus)};
                } else {
                    selection = COLUMN_KID_ID + "=? AND " +
                            COLUMN_APP_SAFE_ENV_STATUS + "=? AND " +
                            COLUMN_APP_DESKTOP_STATUS + "=?";
                    selectionArgs = new String[]{kidId, String.valueOf(filterSafeModeStatus), String.valueOf(filterDesktopStatus)};
                }
            }
            else {
                selection = COLUMN_KID_ID + "=?";
                selectionArgs = new String[]{kidId};
            }

            try {
                // orderIndex is text, so it is cast to integer before sorting. As text, "9" would
                // sort above "10" in descending order; cast, the order is 10 then 9.
                order = "CAST(" + KID_APPS_DB_TABLE_NAME + "." + COLUMN_ORDER_INDEX + " AS INTEGER) DESC";

                // Only kid rows with an AppsTable row of the same package and activity are
                // returned. The app name, thumbnail, icon type and preload flag come from
                // AppsTable.
                String tables = KID_APPS_DB_TABLE_NAME + " INNER JOIN AppsTable" +
                        " ON " + KID_APPS_DB_TABLE_NAME + "." + COLUMN_PACKAGE_NAME + "=AppsTable." + COLUMN_PACKAGE_NAME +
                        " AND " + KID_APPS_DB_TABLE_NAME + "." + COLUMN_ACTIVITY_NAME + "=AppsTable." + COLUMN_ACTIVITY_NAME;
                // The cursor reads below use fixed indexes 0 to 10 in this array's order, so
                // adding or moving a column means changing those reads too.
                String columns[] = new String[]{
                        KID_APPS_DB_TABLE_NAME + "." + COLUMN_PACKAGE_NAME,
                        KID_APPS_DB_TABLE_NAME + "." + COLUMN_ACTIVITY_NAME,
                        "AppsTable.appName",
                        "AppsTable.alternativeThumb",
                        KID_APPS_DB_TABLE_NAME + "." + COLUMN_APP_SAFE_ENV_STATUS,
                        KID_APPS_DB_TABLE_NAME + "." + COLUMN_APP_DESKTOP_STATUS,
                        KID_APPS_DB_TABLE_NAME + "." + COLUMN_ORDER_INDEX,
                        "AppsTable.iconType",
                        "AppsTable.isPreloadedApps",
                        KID_APPS_DB_TABLE_NAME + "." + COLUMN_CHANGED_BY_PARENT,
                        KID_APPS_DB_TABLE_NAME + "." + COLUMN_ALLOWED_BY_DORLEBEX,
                };
                cursor = database.query(tables,
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        order,
                        null);

                if (cursor != null) {
                    rowCount = cursor.getCount();
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            AppData app = new AppData();
                            String packageName = cursor.getString(0);
                            app.setPackageName(packageName);
                            app.setActivityName(cursor.getString(1));
                            app.setAppName(cursor.getString(2));
                            // The alternativeThumb text from AppsTable is what gets set as the
                            // icon.
                            app.setIcon(cursor.getString(3));
                            // values()[n] throws for an ordinal outside the enum; the catch below
                            // then logs it and returns the apps gathered so far.
                            app.setAppSafeEnviermentStatus(AppData.AppSafeEnviermentStatus.values()[cursor.getInt(4)]);
                            app.setAppDesktopStatus(AppData.AppDesktopStatus.values()[cursor.getInt(5)]);
                            app.setOrderIndex(cursor.getInt(6));
                            int iconTypeIndex = cursor.getInt(7);
                            if (AppData.AppIconType.values().length >= iconTypeIndex)
                                app.setIconType(AppData.AppIconType.values()[iconTypeIndex]);
                            int isPreloaded = cursor.getInt(8);
                            // Only 0 and 1 set the flag; any other stored value leaves AppData's
                            // own default. The same holds for the two flags below.
                            if (isPreloaded == 0) app.setPreloaded(false);
                            else if (isPreloaded == 1) app.setPreloaded(true);

                            int isModified = cursor.getInt(9);
                            if (isModified == 0) app.setModifiedByParent(false);
                            else if (isModified == 1) app.setModifiedByParent(true);

                            int isAllowed = cursor.getInt(10);
                            if (isAllowed == 0) app.setAllowedByDorlebex(false);
                            else if (isAllowed == 1) app.setAllowedByDorlebex(true);

                            // Rows loaded from the database are marked as synced.
                            app.setSynced(true);
                            apps.add(app);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                // Any failure in the query or the row mapping is logged, not thrown. The caller
                // gets a possibly partial list, or an empty one if the query itself failed.
                AppLogger.printErrorLog(KidAppsTable.class.getName(), "Error getting kid apps \n" + e.getMessage());
            } finally {
                if (cursor != null) cursor.close();
                mDBmanager.closeDatabase();
            }
            printDBLog(DBactionType.LOAD, "getKidAppsFromDB", AppsAndActivitesTable.class.getName(), rowCount);
            return apps;
        }
    }

    /**
     * Counts the kid's rows. It reports empty when the count is 0, when no row comes back and when
     * the query throws, since isEmpty starts as true.
     */
    public synchronized boolean isKidTableEmpty(String kidID) {
        boolean isEmpty = true;
        synchronized (mSyncObject) {
            Cursor cursor = null;
            SQLiteDatabase database = mDBmanager.openDatabase();
            try {
                cursor = database.rawQuery("SELECT count(*) FROM " + KID_APPS_DB_TABLE_NAME + " WHERE " + COLUMN_KID_ID + "=?", new String[]{kidID});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int count = cursor.getInt(0);
                        if (count > 0)
                            isEmpty = false;
                    }
                    cursor.close();
                }

            } catch (Exception e) {
                AppLogger.printErrorLog(KidAppsTable.class.getName(), "Check kid table empty \n" + e.getMessage());
            } finally {
                mDBmanager.closeDatabase();
            }
            return isEmpty;
        }

    }

    /**
     * Counts rows for the kid and package, and also for the activity when it is not null, so a
     * null activity matches any activity of that package. Returns false on error.
     */
    public synchronized boolean isApplicationExistInDB(String kidId, AppData app) {
        boolean isExist = false;
        synchronized (mSyncObject) {
            Cursor cursor = null;
            SQLiteDatabase database = mDBmanager.openDatabase();
            try {
                if (app.getActivityName() != null) {
                    cursor = database.rawQuery("SELECT count(*) FROM " + KID_APPS_DB_TABLE_NAME +
                            " WHERE " + COLUMN_KID_ID + "=?" +
                            " AND " + COLUMN_PACKAGE_NAME + "=?" +
                            " AND " + COLUMN_ACTIVITY_NAME + "=?",
                            new String[]{kidId, app.getPackageName(), app.getActivityName()});
                } else {
                    cursor = mDBmanager.getReadableDatabase().rawQuery("SELECT count(*) FROM " + KID_APPS_DB_TABLE_NAME +
                                    " WHERE " + COLUMN_KID_ID + "=?" +
                                    " AND " + COLUMN_PACKAGE_NAME + "=?",
                            new String[]{kidId, app.getPackageName()});
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int count = cursor.getInt(0);
                        if (count > 0)
                            isExist = true;
                        else isExist = false;

                    }
                }
            } catch (Exception e) {
                AppLogger.printErrorLog(KidAppsTable.class.getName(), "Is application exist \n" + e.getMessage());
            } finally {
                if (cursor != null) cursor.close();
                mDBmanager.closeDatabase();
            }
            return isExist;
        }
    }

    /**
     * Counts rows of the whole table across all kids, not for one kid; the long count is cast to
     * int before the check.
     */
    public synchronized boolean isKidsTableEmpty() {
        boolean isEmpty = true;
        synchronized (mSyncObject) {
            SQLiteDatabase database = mDBmanager.openDatabase();
            long numOfEntry = DatabaseUtils.queryNumEntries(database, KID_APPS_DB_TABLE_NAME);
            int len = (int) numOfEntry;
            if (len > 0)
                isEmpty = false;

            mDBmanager.closeDatabase();

        }
        return isEmpty;
    }

    /**
     * Delegates to BaseTable's clearTable with this table's name.
     */
    public synchronized void clearTable() {
        clearTable(KID_APPS_DB_TABLE_NAME);
    }
}
