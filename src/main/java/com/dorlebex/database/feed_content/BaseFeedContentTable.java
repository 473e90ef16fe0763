package com.dorlebex.database.feed_content;

import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.util.AppLogger;

/**
 * BaseFeedContentTable class - base for the feed content database tables
 * <p/>
 * Provides a shared lock, row change logging and table clearing
 */
public class BaseFeedContentTable
{

	/**
	 * One static lock shared by every subclass, so operations on different feed content tables
	 * also run one at a time.
	 */
	protected static final Object syncObj = new Object();

	protected FeedContentDatabaseManager mDBmanager;
	public static final int TRUE = 1;
	public static final int FALSE = 0;

	public enum DBactionType
	{
		INSERT, UPDATE, DELETE, LOAD

	}

	public BaseFeedContentTable(FeedContentDatabaseManager manager)
	{
		mDBmanager = manager;
	}

	/**
	 * Print the rows changes info to log
	 *
	 * @param dbActionType
	 * @param methodName
	 * @param tableName
	 * @param rowId number of affected items
	 */
	protected static void printDBLog(DBactionType dbActionType, String methodName, String tableName, int rowId)
	{
		// The message is only built and printed in debug mode; otherwise this method does nothing.
		if (AppLogger.IS_DEBBUG_MODE)
		{
			String dbLog = "";
			switch (dbActionType)
			{
			case INSERT:
				dbLog = "FEED CONTENT (" + methodName + ")  : Inserted [" + rowId + "] items into " + tableName
						+ "DB Table";
				break;
			case UPDATE:
				dbLog = "FEED CONTENT (" + methodName + ") :  Updated [" + rowId + "] items at " + tableName
						+ "DB Table";
				break;
			case DELETE:
				dbLog = "FEED CONTENT (" + methodName + ") :  Deleted [" + rowId + "] items from " + tableName
						+ "DB Table";
				break;
			case LOAD:
				dbLog = "FEED CONTENT (" + methodName + ") :  Loaded [" + rowId + "] items from " + tableName
						+ "DB Table";
				break;
			default:
				break;

			}

			AppLogger.printInfoLog("Dorlebex DataBase Print Log", dbLog);
		}
	}
	
	protected void clearTable(String tableName)
	{
		// Holds the shared lock across open, delete and close so another table method cannot use
		// or close the database in between.
		synchronized (syncObj)
		{
			SQLiteDatabase db = mDBmanager.getWritableDatabase();

			// A null where clause deletes every row in the table, and the return value is the
			// number of rows removed.
			int rowsDeleted = db.delete(tableName, null, null);

			// A result of -1 is logged as 0.
			rowsDeleted = rowsDeleted != -1 ? rowsDeleted : 0;

			printDBLog(DBactionType.DELETE, "clearTable", tableName, rowsDeleted);
			// The database is closed before the lock is released.
			db.close();
		}
	}

}
