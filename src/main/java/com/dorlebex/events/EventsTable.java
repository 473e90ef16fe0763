/*
 * Binds the shared events table to the SDK's EventLogDatabaseManager for opening and closing, to
 * plain Event objects and to the SDK logger.
 */
package com.dorlebex.events;

import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * The stored SDK events, in the SDK's event database.
 */
public class EventsTable extends BaseEventsTable<Event> {

    private static final String TAG = EventsTable.class.getSimpleName();

    public static final String TABLE_NAME = "EventsTable";

    private final EventLogDatabaseManager mDBmanager;

    public EventsTable(EventLogDatabaseManager manager) {
        super(TABLE_NAME);
        mDBmanager = manager;
    }

    public static void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME);
    }

    /**
     * An upgrade drops the table, together with every stored event, and creates it again empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    @Override
    protected SQLiteDatabase openDatabase() {
        return mDBmanager.openDatabase();
    }

    @Override
    protected void closeDatabase() {
        mDBmanager.closeDatabase();
    }

    @Override
    protected Event newEvent() {
        return new Event();
    }

    @Override
    protected void printErrorLog(String message) {
        SDKLogger.printErrorLog(TAG, message);
    }
}
