/*
 * Stores which backgrounds each kid owns and which one is selected, with one row per
 * kid-background pair in kids_backgrounds_table. Each row is keyed by the kid id and background id
 * joined with an underscore, and insertion and select-marking both rebuild that same key.
 * Selection is a flag on each row: resetAllKidIsBackgroundsSelectedToFalse clears every flag of a
 * kid, markKidSelectBackground sets one, and getKidSelectedBackgroundID reads back the first flag
 * it finds set.
 */
package com.dorlebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.logic.Backgrounds;
import com.dorlebex.logic.log.Logger;

import java.util.ArrayList;

public class KidsBackgroundsTable {
    protected static final String TABLE_NAME = "kids_backgrounds_table";
    protected static final String PRAIMARY_KEY = "primary_key";
    protected static final String KID_ID = "kid_id";
    protected static final String BACKGROUND_ID = "background_id";
    protected static final String IS_SELECTED = "is_selected";
    /**
     * Separator of the composite key: kid "k7" and background "b3" give the key "k7_b3". If it
     * changed, lookups by key would no longer match rows stored with the old key.
     */
    private final String PRIMARY_KEY_SEPERATOR = "_";
    private Context _context;
    private DorlebexDatabase _dorlebexDatabase;

    KidsBackgroundsTable(Context context, DorlebexDatabase dorlebexDatabase) {
        _context = context;
        _dorlebexDatabase = dorlebexDatabase;
    }


    /**
     * Sets is_selected to 0 on every row of the kid; a kid with no rows updates nothing. Unlike
     * markKidSelectBackground, this runs without an explicit transaction.
     */
    public void resetAllKidIsBackgroundsSelectedToFalse(String kidID) {
        try {
            SQLiteDatabase db = _dorlebexDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KidsBackgroundsTable.IS_SELECTED, 0);
            String whereStatement = KID_ID + "=?";
            String[] whereValue = {kidID};
            db.update(KidsBackgroundsTable.TABLE_NAME, values, whereStatement, whereValue);
        } catch (Exception e) {
            Logger.e(e, "Error update all backgrounds status");
        }
    }

    /**
     * Inserts every item inside one transaction so they commit together, and each new row starts
     * unselected.
     */
    public void insertKidBackgrounds(String kidID, ArrayList<Backgrounds.BackgroundsData> backgroundsDataArrayList) {
        SQLiteDatabase db = null;

        try {
            db = _dorlebexDatabase.getWritableDatabase();
            db.beginTransaction();

        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
            if (db != null && db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }
            return;
        }


        for (Backgrounds.BackgroundsData backgroundsData : backgroundsDataArrayList) {
            // A new InsertHelper is created for each item and closed in finally, so an item that
            // throws cannot leave one open.
            DatabaseUtils.InsertHelper iHelp = null;
            try {
                String itemID = backgroundsData.getItemId();
                // New backgrounds are always stored as not selected
                boolean isSelected = false;

                iHelp = new DatabaseUtils.InsertHelper(db, TABLE_NAME);
                int primaryKey = iHelp.getColumnIndex(PRAIMARY_KEY);
                int kidIDColumnIndex = iHelp.getColumnIndex(KID_ID);
                int itemIDColumnIndex = iHelp.getColumnIndex(BACKGROUND_ID);
                int isSelectedColumnIndex = iHelp.getColumnIndex(IS_SELECTED);

                iHelp.prepareForInsert();
                // Because this key is the primary key, a pair the kid already has cannot gain a
                // second row.
                iHelp.bind(primaryKey, kidID + PRIMARY_KEY_SEPERATOR + itemID);
                iHelp.bind(kidIDColumnIndex, kidID);
                iHelp.bind(itemIDColumnIndex, itemID);
                iHelp.bind(isSelectedColumnIndex, isSelected ? 1 : 0);

                iHelp.execute();
            } catch (Exception e) {
                Logger.e(e, "Error inserting background ");
            } finally {
                if (iHelp != null) {
                    iHelp.close();
                }
            }

        }
        // Reached even when some items failed, so the transaction commits whichever rows did
        // insert; an empty list commits an empty transaction.
        db.setTransactionSuccessful();
        if (db != null && db.isOpen()) {
            db.endTransaction();
        }

    }

    /**
     * Sets the flag only on the row keyed by this kid and background and leaves every other row as
     * it is; if no row matches, nothing changes. Clearing a previous selection is done by
     * resetAllKidIsBackgroundsSelectedToFalse.
     */
    public void markKidSelectBackground(String kidID, Backgrounds.BackgroundsData backgroundData) {
        SQLiteDatabase db = null;
        try {
            db = _dorlebexDatabase.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(KidsBackgroundsTable.IS_SELECTED, 1);
            String whereStatement = PRAIMARY_KEY + "=?";
            String[] whereValue = {kidID + PRIMARY_KEY_SEPERATOR + backgroundData.getItemId()};
            db.update(KidsBackgroundsTable.TABLE_NAME, values, whereStatement, whereValue);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(e, "Error update all backgrounds status");
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                Logger.e(e, e.getMessage());
            }
        }
    }

    /**
     * Scans the kid's rows and returns the background id of the first row whose is_selected is 1,
     * stopping the loop once it is found. Returns null when the kid has no rows, when none is
     * selected, or when the query fails.
     */
    public String getKidSelectedBackgroundID(String kidID) {
        String result = null;
        Cursor aCursor = null;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();

            String[] columns = new String[]{KidsBackgroundsTable.KID_ID, KidsBackgroundsTable.BACKGROUND_ID, KidsBackgroundsTable.IS_SELECTED};

            aCursor = db.query(KidsBackgroundsTable.TABLE_NAME, columns, KidsBackgroundsTable.KID_ID + "=?", new String[]{String.valueOf(kidID)}, null, null, null);

            if (aCursor.getCount() > 0) {
                boolean isFound = false;
                aCursor.moveToFirst();
                do {
                    int isSelected = aCursor.getInt(aCursor.getColumnIndex(KidsBackgroundsTable.IS_SELECTED));
                    if (isSelected == 1) {
                        result = aCursor.getString(aCursor.getColumnIndex(KidsBackgroundsTable.BACKGROUND_ID));
                        isFound = true;
                    }

                } while (aCursor.moveToNext() && !isFound);
            }
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
            result = null;
        } finally {
            if (aCursor != null) {
                try {
                    aCursor.close();
                } catch (Exception e) {
                    Logger.e(e, e.getMessage());
                }
            }
        }

        return result;

    }

    /**
     * Returns every background id of the kid in query order. The result is an empty list when
     * there are none and null when the query throws, so callers have to handle both cases.
     */
    public ArrayList<String> getAllKidBackgroundsID(String kidID) {
        ArrayList<String> result = new ArrayList<String>();
        Cursor aCursor = null;
        try {
            SQLiteDatabase db = _dorlebexDatabase.getReadableDatabase();

            String[] columns = new String[]{KidsBackgroundsTable.KID_ID, KidsBackgroundsTable.BACKGROUND_ID};

            aCursor = db.query(KidsBackgroundsTable.TABLE_NAME, columns, KidsBackgroundsTable.KID_ID + "=?", new String[]{String.valueOf(kidID)}, null, null, null);


            if (aCursor.getCount() > 0) {
                aCursor.moveToFirst();
                do {
                    String itemID = aCursor.getString(aCursor.getColumnIndex(KidsBackgroundsTable.BACKGROUND_ID));
                    result.add(itemID);
                } while (aCursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
            result = null;
        } finally {
            if (aCursor != null) {
                try {
                    aCursor.close();
                } catch (Exception e) {
                    Logger.e(e, e.getMessage());
                }
            }
        }

        return result;

    }

    /**
     * Creates the table for databases upgraded from before version 5, with the same schema as
     * onCreate. An error, such as the table already existing, is logged and swallowed so the
     * upgrade carries on.
     */
    public void updateDatabase_1(SQLiteDatabase db) {
        try {
            String create_table_cmd = "CREATE TABLE " + TABLE_NAME
                    + "(" + PRAIMARY_KEY + " text primary key, "
                    + KID_ID + " text, "
                    + BACKGROUND_ID + " text, "
                    + IS_SELECTED + " integer NOT NULL DEFAULT '0')";

            db.execSQL(create_table_cmd);
        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
        }
    }
}
