package com.dorlebex.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The stored SDK events, one row per event holding its JSON, read oldest first in bulks and
 * removed once sent.
 */
public class EventsTable {

    private static final String TAG = EventsTable.class.getSimpleName();

    public static final String TABLE_NAME = "EventsTable";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EVENT_JSON = "COLUMN_EVENT_JSON";

    private final EventLogDatabaseManager mDBmanager;

    public EventsTable(EventLogDatabaseManager manager) {
        mDBmanager = manager;
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_EVENT_JSON + " TEXT)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public synchronized void insertLogEventToDB(Event event) {
        if (event == null || event.getJSONObject() == null) {
            return;
        }
        SQLiteDatabase db = mDBmanager.openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_EVENT_JSON, event.getJSONObject().toString());
            long rowId = db.insert(TABLE_NAME, null, values);
            event.setRowID(String.valueOf(rowId));
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to insert event: " + e.getMessage());
        } finally {
            mDBmanager.closeDatabase();
        }
    }

    public synchronized boolean isDBempty() {
        SQLiteDatabase db = mDBmanager.openDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, TABLE_NAME) == 0;
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to count events: " + e.getMessage());
            return true;
        } finally {
            mDBmanager.closeDatabase();
        }
    }

    /**
     * The oldest stored events, at most bulkSize of them.
     */
    public synchronized ArrayList<Event> getEvents(int bulkSize) {
        ArrayList<Event> events = new ArrayList<>();
        SQLiteDatabase db = mDBmanager.openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID + " ASC", String.valueOf(bulkSize));
            while (cursor.moveToNext()) {
                Event event = new Event();
                event.setRowID(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                event.setJsonObject(new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EVENT_JSON))));
                events.add(event);
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to load events: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDBmanager.closeDatabase();
        }
        return events;
    }

    public synchronized void removeLogEventsFromDB(ArrayList<Event> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        SQLiteDatabase db = mDBmanager.openDatabase();
        try {
            db.beginTransaction();
            for (Event event : events) {
                db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{event.getRowID()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to remove events: " + e.getMessage());
        } finally {
            db.endTransaction();
            mDBmanager.closeDatabase();
        }
    }
}
