/*
 * Owns the app's SQLite database through SQLiteOpenHelper: it builds one helper object per table,
 * each given this instance so they all open connections through it, and exposes them through
 * getters. On a fresh install onCreate builds every table, the kid_apps view and its index, then
 * seeds the apps table; on an older file onUpgrade adds columns, rows and tables step by step. The
 * helper opens the file lazily, so neither callback runs until one of the table objects first
 * calls getReadableDatabase or getWritableDatabase.
 */
package com.dorlebex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlebex.logic.log.Logger;

class DorlebexDatabase extends SQLiteOpenHelper {
    /**
     * Integer encoding for boolean columns, since SQLite has no boolean type: 1 is true, 0 is
     * false.
     */
    protected static final int TRUE = 1, FALSE = 0;
    protected static final String VIEW_KID_APPS = "kid_apps_view";
    protected static final String KID_APPS_INDEX = "kid_apps_index";
    
    private ParentData _parentData;
    private AppsData _appsData;
    private KidAppsData _kidAppsData;
    private KidData _kidData;
    private ConfigData _configData;
    private DownloadedAppData _downloadedAppData;

    private BackgroundsDataTable _backgroundsDataTable;
    private KidsBackgroundsTable _kidsBackgroundsTable;
    private KidBackgroundData _backgroundsData;

    private Context _context;

    /**
     * Every table object receives this same helper, so they share the database instance the helper
     * caches once it is opened.
     */
    public DorlebexDatabase(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        _context = context;
        _appsData = new AppsData(context, this);
        _kidAppsData = new KidAppsData(context, this);
        _kidData = new KidData(context, this);
        _parentData = new ParentData(context, this);
        _configData = new ConfigData(context, this);
        _downloadedAppData = new DownloadedAppData(context, this);
        _backgroundsData = new KidBackgroundData(context, this);
        _backgroundsDataTable = new BackgroundsDataTable(context, this);
        _kidsBackgroundsTable = new KidsBackgroundsTable(_context, this);
    }

    protected AppsData getAppsData() {
        return _appsData;
    }

    protected KidAppsData getKidAppsData() {
        return _kidAppsData;
    }

    protected KidData getKidData() {
        return _kidData;
    }

    protected ParentData getParent() {
        return _parentData;
    }

    protected ConfigData getConfigData() {
        return _configData;
    }

    protected DownloadedAppData getDownloadedAppData() {
        return _downloadedAppData;
    }


    public KidBackgroundData getBackgroundsData() {
        return _backgroundsData;
    }

    protected BackgroundsDataTable getBackgroundsDataTable() {
        return _backgroundsDataTable;
    }

    protected KidsBackgroundsTable getKidsBackgroundsTable() {
        return _kidsBackgroundsTable;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql_cmd = "CREATE TABLE " + ParentData.TABLE_PARENT + "(" + ParentData.TABLE_PARENT_ID + " text primary key "
                + "," + ParentData.TABLE_PARENT_EMAIL + " text" + "," + ParentData.TABLE_PARENT_PASSWORD + " text" + ","
                + ParentData.TABLE_PARENT_LANGUAGE + " text" + "," + ParentData.TABLE_PARENT_IS_QUIT_WITH_PASSWORD + " integer" + ","
                + ParentData.TABLE_PARENT_IS_LANUCH_ON_STARTUP + " integer" + "," + ParentData.TABLE_PARENT_IS_GUEST + " INTEGER NOT NULL DEFAULT '0')";

        db.execSQL(sql_cmd);

        sql_cmd = "CREATE TABLE kid(id text primary key,parent_id text,name text,gender text,avatar text,is_timer integer,"
                + "daily_time_limit text,daily_start_time_limit text,daily_end_time_limit text,desktop_background text,"
                + "time_already_spent bigint(20),last_logout_day integer,time_login bigint(20),is_login integer,"
                + "is_active integer,is_allowed integer,is_synced integer, is_deleted integer)";

        db.execSQL(sql_cmd);

        sql_cmd = "CREATE TABLE apps(apps_name text,apps_package_name text primary key,apps_icon_url text,apps_is_native integer)";

        db.execSQL(sql_cmd);

        sql_cmd = "CREATE TABLE kid_apps(app_id text,kid_id text,status text,application_index integer)";

        db.execSQL(sql_cmd);

        sql_cmd = "CREATE TABLE config(catalog_id text)";
        db.execSQL(sql_cmd);

        sql_cmd = "CREATE TABLE downloaded_app(kid_id text,downloaded_app_name text)";
        db.execSQL(sql_cmd);

        sql_cmd = "CREATE TABLE backgrounds(kid_id text primary key, background_id text)";
        db.execSQL(sql_cmd);

        sql_cmd = "CREATE TABLE background_data_table"
                + "(background_id text primary key, "
                + "background_name text, "
                + "background_url text, "
                + "thumb_url text, "
                + "price text DEFAULT '0', "
                + "is_already_bought integer NOT NULL DEFAULT '0')";

        db.execSQL(sql_cmd);

        sql_cmd = "CREATE TABLE " + KidsBackgroundsTable.TABLE_NAME
                + "(" + KidsBackgroundsTable.PRAIMARY_KEY + " text primary key, "
                + KidsBackgroundsTable.KID_ID + " text, "
                + KidsBackgroundsTable.BACKGROUND_ID + " text, "
                + KidsBackgroundsTable.IS_SELECTED + " integer NOT NULL DEFAULT '0')";

        db.execSQL(sql_cmd);

        // The view is an inner join: a kid_apps row appears only when its kid_id matches a kid and
        // its app_id matches an apps package name, and SELECT * brings in every column of all
        // three tables.
        String create_view_cmd = "CREATE VIEW " + VIEW_KID_APPS + " AS " + "SELECT * " + "FROM "
                + "kid,apps,kid_apps "
                + "WHERE " + "(kid.id=kid_apps.kid_id) "
                + "AND " + "(apps.apps_package_name=kid_apps.app_id)";

        db.execSQL(create_view_cmd);
        // The composite index serves lookups that filter by kid, or by kid and app together.
        create_view_cmd = "create index " + KID_APPS_INDEX + " on kid_apps(kid_id,app_id)";
        db.execSQL(create_view_cmd);

        // Seeding uses the db passed to onCreate, because the helper's own getWritableDatabase
        // cannot be called from inside its creation callback.
        _appsData.saveDorlebexApplicationData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 5) {
            try {
                String ALTER_TABLE = "";

                if (oldVersion < 2) {
                    ALTER_TABLE = "ALTER TABLE kid ADD COLUMN is_deleted INTEGER NOT NULL DEFAULT '0'";
                    db.execSQL(ALTER_TABLE);
                }
                if (oldVersion < 3) {
                    ALTER_TABLE = "ALTER TABLE kid_apps ADD COLUMN application_index INTEGER NOT NULL DEFAULT '-1'";
                    db.execSQL(ALTER_TABLE);
                    ALTER_TABLE = "ALTER TABLE " + ParentData.TABLE_PARENT + " ADD COLUMN " + ParentData.TABLE_PARENT_IS_GUEST + " INTEGER NOT NULL DEFAULT '0'";
                    db.execSQL(ALTER_TABLE);
                }

                if (oldVersion < 5) {
                    // apps_package_name is the primary key, so if a row with this package name
                    // already exists, this insert throws and the whole upgrade fails.
                    ALTER_TABLE = "INSERT INTO apps VALUES ('Backgrounds', 'net.dorlebex.core.apps.backgrounds', 'null', 0)";
                    db.execSQL(ALTER_TABLE);

                    // These steps create the tables that onCreate builds for new installs.
                    // KidsBackgroundsTable.updateDatabase_1 logs and swallows its own errors, so a
                    // failure there does not stop the upgrade.
                    _kidsBackgroundsTable.updateDatabase_1(db);
                    _backgroundsDataTable.updateDatabase_1(db);
                    _kidAppsData.updateDatabase_1(db);
                }


            } catch (Exception ex) {
                // Rethrowing lets SQLiteOpenHelper roll back its upgrade transaction. The stored
                // version then stays at oldVersion, and the upgrade is attempted again on the next
                // open.
                Logger.e(ex, ex.getMessage());
                throw new RuntimeException(ex);
            }
        }
    }
}
