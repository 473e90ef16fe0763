package com.dorlebex.lib.event_loger.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.event_loger.DorlebexEvent;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The stored app events, one row per event holding its JSON, read oldest first in bulks and
 * removed once sent.
 */
public class DorlebexEventsTable {

    private static final String TAG = DorlebexEventsTable.class.getSimpleName();

    public static final String TABLE_NAME = "DorlebexEventsTable";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EVENT_JSON = "COLUMN_EVENT_JSON";

    private final EventLogDatabaseManager mDBmanager;

    public DorlebexEventsTable(EventLogDatabaseManager manager) {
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

    public synchronized void inserLogEventToDB(DorlebexEvent event) {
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
            AppLogger.printErrorLog(TAG, "Error when trying to insert event: " + e.getMessage());
        } finally {
            mDBmanager.closeDatabase();
        }
    }

    public synchronized boolean isDBempty() {
        SQLiteDatabase db = mDBmanager.openDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, TABLE_NAME) == 0;
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to count events: " + e.getMessage());
            return true;
        } finally {
            mDBmanager.closeDatabase();
        }
    }

    /**
     * The oldest stored events, at most bulkSize of them.
     */
    public synchronized ArrayList<DorlebexEvent> getDorlebexEvents(int bulkSize) {
        ArrayList<DorlebexEvent> events = new ArrayList<>();
        SQLiteDatabase db = mDBmanager.openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID + " ASC", String.valueOf(bulkSize));
            while (cursor.moveToNext()) {
                DorlebexEvent event = new DorlebexEvent();
                event.setRowID(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                event.setJsonObject(new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EVENT_JSON))));
                events.add(event);
            }
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to load events: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDBmanager.closeDatabase();
        }
        return events;
    }

    public synchronized void removeLogEventsFromDB(ArrayList<DorlebexEvent> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        SQLiteDatabase db = mDBmanager.openDatabase();
        try {
            db.beginTransaction();
            for (DorlebexEvent event : events) {
                db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{event.getRowID()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to remove events: " + e.getMessage());
        } finally {
            db.endTransaction();
            mDBmanager.closeDatabase();
        }
    }
}
