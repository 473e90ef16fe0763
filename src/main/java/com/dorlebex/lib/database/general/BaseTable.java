package com.dorlebex.lib.database.general;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.util.AppLogger;

/**
 * BaseTable class - base for the tables of the DatabaseManager database
 * <p/>
 * Holds the manager and the shared sync object, row change logging and table clearing
 */
public class BaseTable
{

	protected DatabaseManager mDBmanager;

	/** The lock shared by every table of one DatabaseManager. */
	protected Object mSyncObject;

	public enum DBactionType
	{
		INSERT, UPDATE, DELETE, LOAD

	}

	public BaseTable(DatabaseManager manager, Object syncObject)
	{
		mDBmanager = manager;
		mSyncObject = syncObject;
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
		if (AppLogger.IS_DEBBUG_MODE)
		{
			String dbLog = "";
			switch (dbActionType)
			{
			case INSERT:
				dbLog = "(" + methodName + ")  : Inserted [" + rowId + "] items into " + tableName + "DB Table";
				break;
			case UPDATE:
				dbLog = "(" + methodName + ") :  Updated [" + rowId + "] items at " + tableName + "DB Table";
				break;
			case DELETE:
				dbLog = "(" + methodName + ") :  Deleted [" + rowId + "] items from " + tableName + "DB Table";
				break;
			case LOAD:
				dbLog = "(" + methodName + ") :  Loaded [" + rowId + "] items from " + tableName + "DB Table";
				break;
			default:
				break;
			}

			AppLogger.printInfoLog("Dorlebex DataBase Print Log", dbLog);
		}
	}

	/**
	 * Deletes every row of the given table, holding the shared lock across open, delete and close.
	 */
	public void clearTable(String tableName)
	{
		synchronized (mSyncObject)
		{
			SQLiteDatabase db = mDBmanager.openDatabase();
			int rowsDeleted = 0;
			try
			{
				rowsDeleted = db.delete(tableName, null, null);
			}
			catch (Exception exception)
			{
				AppLogger.printErrorLog("BaseTable", "Error clearing " + tableName + ": " + exception.getMessage());
			}
			finally
			{
				mDBmanager.closeDatabase();
			}

			printDBLog(DBactionType.DELETE, "clearTable", tableName, rowsDeleted);
		}
	}

	/**
	 * Prints the contents of the table; each table names its own.
	 */
	public void printTable()
	{
	}

	/**
	 * Prints every row of the given table to the log, in debug mode only.
	 */
	protected void printTable(String tableName)
	{
		if (!AppLogger.IS_DEBBUG_MODE)
		{
			return;
		}
		synchronized (mSyncObject)
		{
			SQLiteDatabase db = mDBmanager.openDatabase();
			try
			{
				Cursor cursor = db.query(tableName, null, null, null, null, null, null);
				AppLogger.printInfoLog("Dorlebex DataBase Print Log", "Table " + tableName + ": " + cursor.getCount() + " rows");
				while (cursor.moveToNext())
				{
					StringBuilder row = new StringBuilder();
					for (int i = 0; i < cursor.getColumnCount(); i++)
					{
						row.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append("; ");
					}
					AppLogger.printInfoLog("Dorlebex DataBase Print Log", row.toString());
				}
				cursor.close();
			}
			catch (Exception exception)
			{
				AppLogger.printErrorLog("BaseTable", "Error printing " + tableName + ": " + exception.getMessage());
			}
			finally
			{
				mDBmanager.closeDatabase();
			}
		}
	}

}
