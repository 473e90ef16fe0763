/*
 * Stores and reads application records in one SQLite table. The create statement and the upgrade
 * step define the columns. The insert and icon-update methods write lists of ApplicationData
 * inside a transaction, and the two loadApps variants turn rows back into ApplicationData objects.
 * Every instance method holds both its own monitor and the shared lock object given to the
 * constructor, opens the database through the manager, and closes it in a finally block, so calls
 * from different threads run one at a time on that shared lock. Booleans are stored as 1 or 0, and
 * the install time is stored as text, with a sentinel value for rows that have no recorded time.
 */
package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class AppsTable extends BaseTable
{
    private static final String TAG = AppsTable.class.getSimpleName();
    
    /**
     * Static DB values
     */
    // Table name 
    public static final String TABLE_NAME = "AppsTable";

    // Columns
    public static final String COLUMN_PACKAGE_NAME = "COLUMN_PACKAGE_NAME";
    
    private static final String COLUMN_ACTIVITY_NAME = "COLUMN_ACTIVITY_NAME";
    private static final String COLUMN_APP_NAME = "COLUMN_APP_NAME";
    private static final String COLUMN_APP_ICON_IDENTIFIER = "COLUMN_APP_ICON_IDENTIFIER";
    private static final String COLUMN_GENDER_FILTER = "COLUMN_GENDER_FILTER";
    private static final String COLUMN_LOWER_AGE_FILTER = "COLUMN_LOWER_AGE_FILTER";
    private static final String COLUMN_UPPER_AGE_FILTER = "COLUMN_UPPER_AGE_FILTER";
    private static final String COLUMN_IS_PRELOADED = "COLUMN_PRELOADED";
    private static final String COLUMN_IS_ALLOWED_BY_DORLEBEX = "COLUMN_ALLOWED_BY_DORLEBEX";
    private static final String COLUMN_IS_SYNCED = "COLUMN_IS_SYNCED";
    public static final String COLUMN_INSTALL_TIME_IN_MILLISECONDS = "COLUMN_INSTALL_TIME_IN_MILLISECONDS";

    /**
     * Text sentinel written for apps that are not new. Both load methods skip the age check when
     * they read it, and the create statement also uses it as the column default.
     */
    public static final String DEFAULT_INSTALL_TIME = "-1";
    
    /**
     * Package and activity together must be unique, so one package may own several rows, one per
     * activity. Inserting an existing pair with replace-on-conflict overwrites that row instead of
     * adding a second one.
     */
    public static final String CREATE_APPS_TABLE = "CREATE TABLE "  + TABLE_NAME + "("
            + COLUMN_PACKAGE_NAME + " TEXT KEY NOT NULL,"
            + COLUMN_ACTIVITY_NAME + " TEXT,"
            + COLUMN_APP_NAME + " TEXT,"
            + COLUMN_APP_ICON_IDENTIFIER + " TEXT,"
            + COLUMN_IS_ALLOWED_BY_DORLEBEX + " INTEGER,"
            + COLUMN_INSTALL_TIME_IN_MILLISECONDS+ " TEXT DEFAULT " + DEFAULT_INSTALL_TIME + "," 
            
            + COLUMN_GENDER_FILTER + " TEXT,"
            + COLUMN_LOWER_AGE_FILTER + " INTEGER,"
            + COLUMN_UPPER_AGE_FILTER + " INTEGER,"
            
            + COLUMN_IS_PRELOADED + " INTEGER,"
            + COLUMN_IS_SYNCED + " INTEGER,"
            + "UNIQUE ("+ COLUMN_PACKAGE_NAME + "," + COLUMN_ACTIVITY_NAME + ")"
            + ")";

    /**
     * Passes the manager and the shared lock object to the base class; every method below works
     * through them as mDBmanager and mSyncObject.
     */
    public AppsTable(DatabaseManager mManager, Object mSyncObject)
    {
        super(mManager, mSyncObject);
    }

	/**
	 * Static, so it can run against the database handed in during creation, before any instance
	 * exists.
	 */
	public static void onCreate(SQLiteDatabase database) {

		database.execSQL(CREATE_APPS_TABLE);
	}
	
	/**
	 * Acts only when a database is given and the version goes up. Rows that existed before the
	 * install-time column was added hold null in it, which both load methods treat like the
	 * sentinel.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,int newVersion) {
		
		if (database != null)
		{
			if (newVersion > oldVersion)
			{
				AppLogger.printInfoLog(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
				
				// For example, going from version 2 to 4 adds the install-time column, while going
				// from 3 to 4 changes nothing here.
				if (oldVersion < 3)
				{
					String alterTable = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_INSTALL_TIME_IN_MILLISECONDS + " INTEGER";
					database.execSQL(alterTable);
				}
				
			}
		}

	}

	/**
	 * Inserts the applications to the database
	 * @param apps applications to insert or replace
	 */
	public synchronized void insertApps(ArrayList<ApplicationData> apps)
    {
        // A null list does nothing and logs nothing. An empty list opens and commits an empty
        // transaction and logs a count of 0.
        if (apps != null) 
        {
            int numApps = 0;
            synchronized (mSyncObject)
            {
                SQLiteDatabase mDatabase = null;

                try
                {
                    mDatabase = mDBmanager.openDatabase();

                    // One transaction covers the whole list. An exception on any row skips
                    // setTransactionSuccessful, so endTransaction rolls back every row written so
                    // far, and the exception then leaves this method after the database is closed.
                    mDatabase.beginTransaction();

                    ContentValues values = null;
                    for (ApplicationData app : apps)
                    {
                        // A fresh ContentValues per app keeps a column set for one app from
                        // leaking into the next row.
                        values = new ContentValues();
                        values.put(COLUMN_PACKAGE_NAME, app.getPackageName());
                        values.put(COLUMN_ACTIVITY_NAME, app.getActivityName());
                        values.put(COLUMN_APP_NAME, app.getName());
                        values.put(COLUMN_APP_ICON_IDENTIFIER, app.getIconIdentifier());
                        values.put(COLUMN_GENDER_FILTER, app.getGenderFilter());
                        values.put(COLUMN_LOWER_AGE_FILTER, app.getLowerAgeFilter());
                        values.put(COLUMN_UPPER_AGE_FILTER, app.getUpperAgeFilter());

                        // Flags go in as 1 or 0 because the load methods treat only the value 1 as
                        // true.
                        values.put(COLUMN_IS_PRELOADED, app.getIsPreloaded() ? 1 : 0);
                        values.put(COLUMN_IS_SYNCED, app.getIsSynced() ? 1 : 0);
                        values.put(COLUMN_IS_ALLOWED_BY_DORLEBEX, app.getIsAllowedByDorlebex() ? 1 : 0);

                        // New apps get the current time as text; all others get the sentinel.
                        // Because the insert replaces existing rows, re-inserting a known app that
                        // is not new overwrites its stored install time with the sentinel.
                        if (app.getIsNewApp())
                        {
                            // getTimeInMillis gives milliseconds since the epoch, so the value
                            // does not depend on the time zone passed in.
                            long currentTimeInMilliseconds = ((GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getDefault())).getTimeInMillis();
                            values.put(COLUMN_INSTALL_TIME_IN_MILLISECONDS, String.valueOf(currentTimeInMilliseconds));
                        }
                        else
                        {
                        	values.put(COLUMN_INSTALL_TIME_IN_MILLISECONDS, DEFAULT_INSTALL_TIME);
                        }
                        
                        // With CONFLICT_REPLACE, a row with the same package and activity is
                        // removed and the new one is inserted. Only a -1 result is left out of the
                        // count, so with 3 apps of which one fails, numApps ends at 2.
                        if (((int) mDatabase.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)) != -1)
                        {
                            numApps++;
                        }

                        // Logged for every app, whether or not its insert succeeded.
                        AppLogger.printDebbugLog(TAG, ">> Insert New App: " + app.getName());
                    }

                    mDatabase.setTransactionSuccessful();
                }
                finally
                {
                    // mDatabase stays null only if openDatabase threw, in which case no
                    // transaction was started to end; closeDatabase still runs either way.
                    if (mDatabase != null)
                    {
                        mDatabase.endTransaction();
                    }
                    
                	mDBmanager.closeDatabase();
                }

                printDBLog(DBactionType.INSERT, "insertAppsToDB", TAG, numApps);
            }
        }

    }
	
	/**
	 * Updates icon identifier and name of the given applications, matched on package and activity name
	 * @param newApps applications with the new values
	 */
	public synchronized void updateAppsIcon(ArrayList<ApplicationData> newApps)
    {
		// A null list does nothing. This method never adds rows: an app with no matching row
		// simply changes nothing.
		if (newApps != null)
		{
			int numApps = 0;
	        synchronized (mSyncObject)
	        {
	            SQLiteDatabase mDatabase = null;

	            try
	            {
	                mDatabase = mDBmanager.openDatabase();

	                mDatabase.beginTransaction();

	                ContentValues values = null;

	                for (ApplicationData app : newApps)
	                {
	                    values = new ContentValues();

	                    // Package and activity are written back with the same values the where
	                    // clause matches on, so the key stays the same and only the icon and name
	                    // change.
	                    values.put(COLUMN_PACKAGE_NAME, app.getPackageName());
	                    values.put(COLUMN_APP_ICON_IDENTIFIER, app.getIconIdentifier());
	                    values.put(COLUMN_ACTIVITY_NAME, app.getActivityName());
	                    values.put(COLUMN_APP_NAME, app.getName());

	                    // Only -1 is left out of the count, so a row that matched nothing (0 rows
	                    // updated) is still counted. For example, 2 apps with one missing from the
	                    // table log a count of 2.
	                    String[] selectionArgs = {app.getPackageName(), app.getActivityName()};

	                    // The match is on package plus activity name, so only the row of that
	                    // activity is updated and the package's other activity rows are kept.
	                    if ((mDatabase.updateWithOnConflict(TABLE_NAME, values, COLUMN_PACKAGE_NAME + "=? AND " + COLUMN_ACTIVITY_NAME + "=?", selectionArgs, SQLiteDatabase.CONFLICT_REPLACE)) != -1)
	                    {
	                        numApps++;
	                    }

	                    AppLogger.printDebbugLog(TAG, ">> Update New App: " + app.getName());
	                }

	                mDatabase.setTransactionSuccessful();
	            }
	            finally
	            {
	                if (mDatabase != null)
	                {
	                    mDatabase.endTransaction();
	                }
	                mDBmanager.closeDatabase();
	            }

	            // Reported under the INSERT action type, the same as insertApps.
	            printDBLog(DBactionType.INSERT, "UpdateAppsToDB", TAG, numApps);
	        }
		}
    }
	
	/**
	 * Returns one ApplicationData per row whose preloaded and synced columns match the given
	 * flags. orderByAscending is passed straight through as the ORDER BY clause, and null leaves
	 * the order to SQLite. Errors are logged and whatever was collected so far is returned, so the
	 * caller gets a partial or empty list instead of an exception.
	 */
	public synchronized ArrayList<ApplicationData> loadApps(boolean isPreloadedApp, boolean isSynced, String orderByAscending)
    {
		ArrayList<ApplicationData> allApps = new ArrayList<ApplicationData>();
		
        int numApps = 0;
        synchronized (mSyncObject)
        {
            Cursor cursor = null;
            SQLiteDatabase mDatabase = null;

            try
            {
                mDatabase = mDBmanager.openDatabase();

                // Flags are bound as the strings "1" or "0". The columns' integer affinity lets
                // these text arguments compare equal to the stored integers.
                String isPreloadedStr = isPreloadedApp ? String.valueOf(1) : String.valueOf(0);

                String isSyncedStr = isSynced ? String.valueOf(1) : String.valueOf(0);

                String[] selectionArgs = {isSyncedStr, isPreloadedStr};

                // A null projection selects every column, which the getColumnIndex lookups below
                // rely on.
                cursor = mDatabase.query(TABLE_NAME, null, COLUMN_IS_PRELOADED + "=?" + " AND " + COLUMN_IS_SYNCED + "=?", selectionArgs, null, null, orderByAscending, null);

                if (cursor != null)
                {
                    // Taken before the rows are built, and used only for the log line.
                    numApps = cursor.getCount();

                    if (cursor.getCount() > 0)
                    {
                        // The do-while is entered only after the count check, so moveToFirst
                        // always lands on a row.
                        cursor.moveToFirst();
                        do
                        {
                            ApplicationData data = new ApplicationData();

                            data.setActivityName(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIVITY_NAME)));
                            data.setGenderFilter(cursor.getString(cursor.getColumnIndex(COLUMN_GENDER_FILTER)));
                            data.setIconIdentifier(cursor.getString(cursor.getColumnIndex(COLUMN_APP_ICON_IDENTIFIER)));
                            data.setIsAllowedByDorlebex(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_ALLOWED_BY_DORLEBEX)) == 1 ? true : false);
                            data.setIsPreloaded(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PRELOADED)) == 1 ? true : false);
                            data.setIsSynced(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SYNCED)) == 1 ? true : false);
                            // The age filters are stored as INTEGER but read back with getString,
                            // so callers receive their text form.
                            data.setLowerAgeFilter(cursor.getString(cursor.getColumnIndex(COLUMN_LOWER_AGE_FILTER)));
                            data.setName(cursor.getString(cursor.getColumnIndex(COLUMN_APP_NAME)));
                            data.setPackageName(cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME)));
                            data.setUpperAgeFilter(cursor.getString(cursor.getColumnIndex(COLUMN_UPPER_AGE_FILTER)));

                            String installTimeInMseconds = cursor.getString(cursor.getColumnIndex(COLUMN_INSTALL_TIME_IN_MILLISECONDS));
                                                        
                            // Null (rows from before the upgrade) and the sentinel both skip the
                            // age check, so the new-app flag stays as the ApplicationData
                            // constructor left it.
                            if (installTimeInMseconds != null && !installTimeInMseconds.equals(DEFAULT_INSTALL_TIME))
                            {
                               try
                                {
                                   long currentTimeInMilliseconds = ((GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getDefault())).getTimeInMillis();
                                   long appInstallTime = Long.parseLong(installTimeInMseconds);
                                   
                                   // For example, a stored time of 1,000,000 read at 1,070,000
                                   // gives 70,000, which is more than 60,000, so the app is
                                   // flagged new. Read at 1,050,000 it gives 50,000, and the flag
                                   // is not set.
                                   if(currentTimeInMilliseconds - appInstallTime  > 60000)
                                   {
                                	   data.setIsNewApp(true);
                                   }
                                }
                                catch (Exception e)
                                {
                                    // A bad time value only skips the flag; the row is still added
                                    // to the result.
                                    AppLogger.printErrorLog(TAG, "Error when trying to parse install time: "+ e.getMessage());
                                }
                            }

                            allApps.add(data);
                        }
                        while (cursor.moveToNext());
                    }
                }

                // Reached only when the loop finishes normally. After an exception, the cursor is
                // not closed here.
                cursor.close();
            }
            catch (Exception e)
            {
                AppLogger.printErrorLog(AppsTable.class.getName(), "Error cloading applications \n" + e.getMessage());
            }
            finally
            {
            	// Runs after both success and failure, so every openDatabase above is matched by
            	// one closeDatabase.
            	mDBmanager.closeDatabase();
            }

            printDBLog(DBactionType.LOAD, "getAppsFromDB", TAG, numApps);

        }

        // Never null; an empty list means either no matching rows or an error.
        return (allApps);
    }
	
	/**
	 * Returns indication if apps table is empty (no records)
	 */
	public synchronized boolean getIsTableEmpty()
	{		
		synchronized (mSyncObject)
        {
			// Starts as true, so a failed query reports the table as empty.
			boolean isTableEmpty = true;
            Cursor cursor = null;
            SQLiteDatabase mDatabase = null;

            try
            {
                mDatabase = mDBmanager.openDatabase();
                
                cursor = mDatabase.rawQuery("SELECT count(*) FROM " + TABLE_NAME,  null);
               
                if (cursor != null)
                {  
                	// moveToFirst fails when there is no result row; only a count above zero marks
                	// the table as non-empty.
                	if (cursor.moveToFirst() && cursor.getInt(0) > 0)
                	{
                		isTableEmpty = false;
                	}
                	
                	cursor.close();
                }
                
            }
            catch (Exception e)
            {
            	AppLogger.printErrorLog(AppsTable.class.getName(), "Check database empty \n" + e.getMessage());
            }
            finally
            {
            	mDBmanager.closeDatabase();
            }
            
            return isTableEmpty;
        }
	}
	
	
	/**
	 * Deletes by package name alone, so every activity row of a listed package is removed. numApps
	 * counts the packages that removed at least one row: a package with three activity rows counts
	 * once, and a duplicate entry later in the list deletes nothing and is not counted.
	 */
	public synchronized void deleteApps(ArrayList<ApplicationData> appsToDelete)
    {
        int numApps = 0;
        synchronized (mSyncObject)
        {
        	if (appsToDelete == null)
        	{
    			// A null list clears the whole table while the lock is held; this path logs no
    			// count.
    			clearTable(TABLE_NAME);
    		}
    		else
    		{
    			SQLiteDatabase mDatabase = null;

                try
                {
                    mDatabase = mDBmanager.openDatabase();

                    // All per-package deletes commit together. If any delete throws, the
                    // transaction is not marked successful, and endTransaction undoes the earlier
                    // deletes.
                    mDatabase.beginTransaction();
                    
                    if (appsToDelete != null)
                    {
                        String packageName;
                        
                        for (ApplicationData app : appsToDelete)
                        {
                           packageName = app.getPackageName();
                           

                           String selection = COLUMN_PACKAGE_NAME + "=?";
                           String[] selectionArgs = {packageName};

                           if (mDatabase.delete(TABLE_NAME, selection, selectionArgs) > 0)
                           {
                               numApps++;
                           }
                        }
                    }

                    mDatabase.setTransactionSuccessful();
                }
                finally
                {
                    if (mDatabase != null)
                    {
                        mDatabase.endTransaction();
                    }
                    
                	mDBmanager.closeDatabase();
                }

                // Logged only on the list path, after the database is closed.
                printDBLog(DBactionType.DELETE, "deleteAppsFromDB", KidAppsTable.class.getName(), numApps);
            }
    		
    	}
    }
	
	/**
	 * With a null packageName, the selection and arguments stay null, so every row is returned in
	 * SQLite's default order. Otherwise, every activity row of that package is returned. Rows are
	 * turned into objects with the same mapping and new-app rule as the flag-based overload.
	 */
	public synchronized ArrayList<ApplicationData> loadApps(String packageName)
    {
		ArrayList<ApplicationData> allApps = new ArrayList<ApplicationData>();
		
        int numApps = 0;
        synchronized (mSyncObject)
        {
            Cursor cursor = null;
            SQLiteDatabase mDatabase = null;

            try
            {
                mDatabase = mDBmanager.openDatabase();

                String[] selectionArgs = null;
                String selection = null;
                
                if (packageName != null)
                {
                	selectionArgs = new String[]{packageName};
                	selection = COLUMN_PACKAGE_NAME + "=?";
                }

                // A null selection with null arguments makes the query return every row of the
                // table.
                cursor = mDatabase.query(TABLE_NAME, null, selection, selectionArgs, null, null, null, null);

                if (cursor != null)
                {
                    numApps = cursor.getCount();

                    if (cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        do
                        {
                            ApplicationData data = new ApplicationData();

                            data.setActivityName(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIVITY_NAME)));
                            data.setGenderFilter(cursor.getString(cursor.getColumnIndex(COLUMN_GENDER_FILTER)));
                            data.setIconIdentifier(cursor.getString(cursor.getColumnIndex(COLUMN_APP_ICON_IDENTIFIER)));
                            data.setIsAllowedByDorlebex(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_ALLOWED_BY_DORLEBEX)) == 1 ? true : false);
                            data.setIsPreloaded(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_PRELOADED)) == 1 ? true : false);
                            data.setIsSynced(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SYNCED)) == 1 ? true : false);
                            data.setLowerAgeFilter(cursor.getString(cursor.getColumnIndex(COLUMN_LOWER_AGE_FILTER)));
                            data.setName(cursor.getString(cursor.getColumnIndex(COLUMN_APP_NAME)));
                            data.setPackageName(cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME)));
                            data.setUpperAgeFilter(cursor.getString(cursor.getColumnIndex(COLUMN_UPPER_AGE_FILTER)));

                            String installTimeInMseconds = cursor.getString(cursor.getColumnIndex(COLUMN_INSTALL_TIME_IN_MILLISECONDS));
                                                        
                            if (installTimeInMseconds != null && !installTimeInMseconds.equals(DEFAULT_INSTALL_TIME))
                            {
                               try
                                {
                                   long currentTimeInMilliseconds = ((GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getDefault())).getTimeInMillis();
                                   long packageInstallTime = Long.parseLong(installTimeInMseconds);
                                   
                                   // Same 60,000 ms threshold as the other overload: more than
                                   // that since the stored time sets the new-app flag.
                                   if(currentTimeInMilliseconds - packageInstallTime  > 60000)
                                   {
                                	   data.setIsNewApp(true);
                                   }
                                }
                                catch (Exception e)
                                {
                                    AppLogger.printErrorLog(TAG, "Error when trying to parse install time: "+ e.getMessage());
                                }
                            }
                            
                            
                            allApps.add(data);
                        }
                        while (cursor.moveToNext());
                    }
                    
                    // Closed inside the null check, only on the normal path; an exception while
                    // reading leaves it to the catch below.
                    cursor.close();
                }


            }
            catch (Exception e)
            {
                // Errors are logged and the list built so far is returned instead of an exception.
                AppLogger.printErrorLog(AppsTable.class.getName(), "Error loading single app \n" + e.getMessage());
            }
            finally
            {
            	mDBmanager.closeDatabase();
            }

            printDBLog(DBactionType.LOAD, "loadSingleApp", TAG, numApps);

        }

        return (allApps);
    }
	
	/**
     * Marks all non-preloaded applications as not synced
     */
    public synchronized void unsyncAllApps()
    {
    	// Holds at most 1, because the update below is a single statement.
    	int numOfUnsynced = 0;
        synchronized (mSyncObject)
        {	
        	
            SQLiteDatabase mDatabase = null;

            try
            {
                mDatabase = mDBmanager.openDatabase();
                
                ContentValues values = new ContentValues();
                // Matches only rows with preloaded equal to 0, so preloaded apps keep their synced
                // value. This is a single statement, so no explicit transaction is opened.
                String[] args = {String.valueOf(0)};
                String whereClause = COLUMN_IS_PRELOADED + "=?";
                values.put(COLUMN_IS_SYNCED, 0);

                // The counter goes up once when the statement does not return -1, so the logged
                // number is 1, whatever number of rows changed.
                if ((mDatabase.updateWithOnConflict(TABLE_NAME, values, whereClause, args, SQLiteDatabase.CONFLICT_REPLACE)) != -1)
                {
                    numOfUnsynced++;
                }
            }
            finally
            {
            	// There is no catch here, so a failure propagates to the caller after the database
            	// is closed, and the log line is skipped.
            	mDBmanager.closeDatabase();
            }

            printDBLog(DBactionType.UPDATE, "unsyncAllApps", TAG, numOfUnsynced);
        }
    }

}
