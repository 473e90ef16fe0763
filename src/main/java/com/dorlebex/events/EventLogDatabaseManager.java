package com.dorlebex.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the event database and hands out one shared connection, counting how many callers hold it.
 */
public class EventLogDatabaseManager extends SQLiteOpenHelper
{

	private EventsTable mEventsTable;
	private SQLiteDatabase mDatabase;
	private int mOpenCounter;

	/*
	 * The Dorlebex SDK Event Database instance variables
	 */

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "DORLEBEX_SDK_EVENT_DATABASE";
	
	public EventLogDatabaseManager(Context context)
	{
		// Raising DATABASE_VERSION causes onUpgrade to run on existing installs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		initDatabase();
	}
	
	private void initDatabase()
	{
		mEventsTable = new EventsTable(this);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		EventsTable.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		EventsTable.onUpgrade(db, oldVersion, newVersion);
	}

	//***************************** P U B L I C *********************************//

	/**
	 * Get the Events Table data API
	 * 
	 * @return
	 */
	public EventsTable getEventsTable()
	{
		return mEventsTable;
	}
	
	/**
	 * Only the first caller opens the database; later callers share the same instance. Each call
	 * must be paired with closeDatabase.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter == 0) {
			// Opening new database
			mDatabase = this.getWritableDatabase();
		}
		mOpenCounter += 1;

		return mDatabase;
	}

	public synchronized void closeDatabase() {
		mOpenCounter -= 1;
		// The connection is closed only when the last holder releases it.
		if (mOpenCounter == 0) {
			// Closing database
			mDatabase.close();
		}
	}
}
