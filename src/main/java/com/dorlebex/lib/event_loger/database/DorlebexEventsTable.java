/*
 * Binds BaseEventsTable's table logic to this app. It supplies the table name, opens and closes
 * the database through EventLogDatabaseManager, and lets the base class create DorlebexEvent
 * objects. It also sends error messages to the app log. The static onCreate and onUpgrade build
 * the schema on a database they are given.
 */
package com.dorlebex.lib.event_loger.database;

import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.events.BaseEventsTable;
import com.dorlebex.lib.event_loger.DorlebexEvent;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;

/**
 * The stored app events, in the app's event database.
 */
public class DorlebexEventsTable extends BaseEventsTable<DorlebexEvent> {

    private static final String TAG = DorlebexEventsTable.class.getSimpleName();

    /**
     * Passed both to the base class and to createTable, so renaming it changes which table is
     * created and read.
     */
    public static final String TABLE_NAME = "DorlebexEventsTable";

    private final EventLogDatabaseManager mDBmanager;

    public DorlebexEventsTable(EventLogDatabaseManager manager) {
        super(TABLE_NAME);
        mDBmanager = manager;
    }

    public static void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME);
    }

    /**
     * Any version change drops the table and recreates it empty, so all stored events are lost;
     * the old and new versions are not compared.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void inserLogEventToDB(DorlebexEvent event) {
        insertLogEventToDB(event);
    }

    /**
     * bulkSize is passed straight to the base class's getEvents, which decides how many rows come
     * back.
     */
    public ArrayList<DorlebexEvent> getDorlebexEvents(int bulkSize) {
        return getEvents(bulkSize);
    }

    @Override
    protected SQLiteDatabase openDatabase() {
        return mDBmanager.openDatabase();
    }

    @Override
    protected void closeDatabase() {
        mDBmanager.closeDatabase();
    }

    /**
     * Lets the base class build events of the app's own type, so results come out as
     * DorlebexEvent.
     */
    @Override
    protected DorlebexEvent newEvent() {
        return new DorlebexEvent();
    }

    @Override
    protected void printErrorLog(String message) {
        AppLogger.printErrorLog(TAG, message);
    }
}
