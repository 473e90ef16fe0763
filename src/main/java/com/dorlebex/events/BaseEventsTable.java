/*
 * Stores events as JSON text, one row per event. Subclasses supply the database open and close
 * pair, a blank event and an error logger. Each public method is synchronized on the table, opens
 * the database, does one operation and closes it in finally. Events go in through
 * insertLogEventToDB, come out oldest first in bulks through getEvents, and are deleted by row ID
 * through removeLogEventsFromDB.
 */
package com.dorlebex.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A table of stored events, one row per event holding its JSON, read oldest first in bulks and
 * removed once sent. The SDK's EventsTable and the app's DorlebexEventsTable are two of them, each in
 * its own database.
 */
public abstract class BaseEventsTable<E extends Event> {

    /**
     * Declared AUTOINCREMENT, so IDs are never reused and ascending ID order is insertion order.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_EVENT_JSON = "COLUMN_EVENT_JSON";

    private final String mTableName;

    protected BaseEventsTable(String tableName) {
        mTableName = tableName;
    }

    /**
     * Subclasses call this from their database onCreate with their own table name.
     */
    protected static void createTable(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE " + tableName + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_EVENT_JSON + " TEXT)");
    }

    /**
     * Every call is paired with closeDatabase in a finally block.
     */
    protected abstract SQLiteDatabase openDatabase();

    protected abstract void closeDatabase();

    /**
     * A blank event that getEvents fills from one row.
     */
    protected abstract E newEvent();

    protected abstract void printErrorLog(String message);

    public synchronized void insertLogEventToDB(E event) {
        // An event without JSON is not stored.
        if (event == null || event.getJSONObject() == null) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_EVENT_JSON, event.getJSONObject().toString());
            long rowId = db.insert(mTableName, null, values);
            // db.insert returns -1 when the row is not added, and that value becomes the event's
            // row ID.
            event.setRowID(String.valueOf(rowId));
        } catch (Exception e) {
            printErrorLog("Error when trying to insert event: " + e.getMessage());
        } finally {
            closeDatabase();
        }
    }

    public synchronized boolean isDBempty() {
        SQLiteDatabase db = openDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, mTableName) == 0;
        } catch (Exception e) {
            printErrorLog("Error when trying to count events: " + e.getMessage());
            // On a failure the table is reported as empty.
            return true;
        } finally {
            closeDatabase();
        }
    }

    /**
     * The oldest stored events, at most bulkSize of them.
     */
    public synchronized ArrayList<E> getEvents(int bulkSize) {
        ArrayList<E> events = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        try {
            // The limit caps the result: with 250 rows and a bulkSize of 100, the 100 rows with
            // the smallest IDs are returned.
            cursor = db.query(mTableName, null, null, null, null, null, COLUMN_ID + " ASC", String.valueOf(bulkSize));
            while (cursor.moveToNext()) {
                E event = newEvent();
                // The row ID is kept so that removeLogEventsFromDB can delete exactly the rows
                // that were read.
                event.setRowID(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                event.setJsonObject(new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EVENT_JSON))));
                events.add(event);
            }
        } catch (Exception e) {
            // A row whose JSON doesn't parse ends the loop; the events read before it are still
            // returned.
            printErrorLog("Error when trying to load events: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return events;
    }

    public synchronized void removeLogEventsFromDB(ArrayList<E> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        try {
            // All deletions share one transaction, so they are committed together or not at all.
            db.beginTransaction();
            for (E event : events) {
                db.delete(mTableName, COLUMN_ID + "=?", new String[]{event.getRowID()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            printErrorLog("Error when trying to remove events: " + e.getMessage());
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls the deletions back.
            db.endTransaction();
            closeDatabase();
        }
    }
}
