/*
 * Stores and reads links between a kid ID and background item IDs in the SQLite table
 * "backgrounds", using its kid_id and background_id columns. Every method gets a database from the
 * shared DorlebexDatabase helper and runs one query, delete or insert. Any exception is logged and
 * turned into a null or false result instead of being thrown. The two save methods write the same
 * pair of columns, and the loads read back only background_id.
 */
package com.dorlebex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.communication.beans.responses.CommunicationObject;
import com.dorlebex.logic.Backgrounds.BackgroundsData;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.log.Logger;

import java.util.ArrayList;

class KidBackgroundData
{
    /**
     * Table and column names shared by the query, delete and insert calls below;
     * TABLE_KID_BACKGROUND_ID and BACKGROUND_ID name the same column.
     */
    protected static final String TABLE_KID_BACKGROUNDS = "backgrounds";
    protected static final String TABLE_KID_BACKGROUNDS_KID_ID = "kid_id";
    protected static final String TABLE_KID_BACKGROUND_ID = "background_id";
    protected static final String THUMB_URL = "thumb_url";
    protected static final String ICON_URL = "icon_url";
    protected static final String BACKGROUND_URL = "background_url";
    protected static final String BACKGROUND_NAME = "background_name";
    protected static final String BACKGROUND_ID = "background_id";
    protected static final String ITEM_ID = "item_id";
    /**
     * Context handed to every BackgroundsData built from a row.
     */
    private Context _context;
    private DorlebexDatabase _dorlebexDatabase;
    KidBackgroundData(Context context , DorlebexDatabase dorlebexDatabase)
    {
        _context = context;
        _dorlebexDatabase = dorlebexDatabase;
    }


    /**
     * Returns one BackgroundsData per row stored for the kid, each carrying only that row's
     * background_id as its item ID; returns null rather than an empty list when the kid has no
     * rows or the query fails, so callers must check for null.
     */
    public ArrayList<BackgroundsData> loadAllKidBackgrounds(String kidID)
    {
        ArrayList<BackgroundsData> result = new ArrayList<BackgroundsData>();
        Cursor aCursor = null;
        try
        {
            SQLiteDatabase db =  _dorlebexDatabase.getReadableDatabase();

            // The kid ID is bound as a selection argument rather than joined into the SQL text,
            // and String.valueOf turns a null kidID into the text "null".
            aCursor = db.query(TABLE_KID_BACKGROUNDS,
                    new String[]{TABLE_KID_BACKGROUND_ID,
                            TABLE_KID_BACKGROUNDS_KID_ID}, KidBackgroundData.TABLE_KID_BACKGROUNDS_KID_ID + "=?",
                    new String[]{String.valueOf(kidID)}, null, null, null);

            // The count check keeps an empty cursor from reaching moveToFirst; the do-while then
            // visits every row, so three stored rows give a list of three.
            if (aCursor.getCount() > 0) {
                aCursor.moveToFirst();
                do
                {
                    // Each item gets a fresh CommunicationObject with all-null fields, since only
                    // the ID is restored from the table.
                    CommunicationObject communicationObject = new CommunicationObject(null,null,null);
                    BackgroundsData backgroundData = new BackgroundsData(communicationObject,_context);
                    backgroundData.setItemID(aCursor.getString(aCursor.getColumnIndex(TABLE_KID_BACKGROUND_ID)));
                    result.add(backgroundData);
                } while (aCursor.moveToNext());
            }
            else{
                result = null;
            }
        }
        catch(Exception e)
        {
            Logger.e(e, "Error loading status");
            result = null;
        }
        finally {
            // Closing runs on both the success and failure paths; a failure while closing is only
            // logged, so the result already built is still returned.
            try
            {
                if(aCursor!=null)
                    aCursor.close();
            }
            catch(Exception e)
            {
                Logger.e(e,e.getMessage());
            }
        }

        return result;
    }


    /**
     * Returns a BackgroundsData when at least one row exists for the kid, and null when none exist
     * or the query fails; like the items of loadAllKidBackgrounds, it carries only the first row's
     * background_id as its item ID.
     */
    public PresentableObject loadKidBackground(String kidId)
    {
        BackgroundsData result = null;
        Cursor aCursor = null;
        try
        {
            SQLiteDatabase db =  _dorlebexDatabase.getReadableDatabase();

            aCursor = db.query(TABLE_KID_BACKGROUNDS,
                    new String[]{TABLE_KID_BACKGROUND_ID,TABLE_KID_BACKGROUNDS_KID_ID},TABLE_KID_BACKGROUNDS_KID_ID+"=?",
                    new String[]{String.valueOf(kidId)},null,null,null );

            if(aCursor.getCount()>0)
            {
                aCursor.moveToFirst();
                result = new BackgroundsData(new CommunicationObject(null,null,null),_context);
                result.setItemID(aCursor.getString(aCursor.getColumnIndex(TABLE_KID_BACKGROUND_ID)));
            }
        }
        catch(Exception e)
        {
            result = null;
            Logger.e(e,"Error loading status");
        }
        finally
        {
            try
            {
                if(aCursor!=null)
                    aCursor.close();
            }
            catch(Exception e)
            {
                //Ignore
            }
        }

        return result;
    }


    /**
     * Removes every row for the kid; returns true even when no row matched, and false only when
     * the delete throws.
     */
    public boolean deleteKidBackground(String kidId)
    {
        boolean result = true;
        SQLiteDatabase db = null;
        try
        {
            db = _dorlebexDatabase.getWritableDatabase();
            db.delete(TABLE_KID_BACKGROUNDS, TABLE_KID_BACKGROUNDS_KID_ID + "=?", new String[]{String.valueOf(kidId)});

        }
        catch(Exception e)
        {
            result = false;
            Logger.e(e,"Error deleting DownloadedApp");
        }

        return result;
    }

    /**
     * Inserts one row pairing kidId with the item ID inside a transaction; if anything throws it
     * returns false, and endTransaction without setTransactionSuccessful rolls the insert back.
     */
    public boolean saveKidBackground(String kidId,BackgroundsData backgroundsData)
    {
        SQLiteDatabase db = null;
        DatabaseUtils.InsertHelper iHelp = null;
        try
        {
            db = _dorlebexDatabase.getWritableDatabase();
            db.beginTransaction();

            iHelp = new DatabaseUtils.InsertHelper(db, TABLE_KID_BACKGROUNDS);
            // Column indexes come from the helper's view of the table so each bind places its
            // value in the right column.
            int bKidID = iHelp.getColumnIndex(TABLE_KID_BACKGROUNDS_KID_ID);
            int bId = iHelp.getColumnIndex(TABLE_KID_BACKGROUND_ID);

            iHelp.prepareForInsert();
            iHelp.bind(bKidID,kidId);
            iHelp.bind(bId,backgroundsData.getItemId());
            iHelp.execute();
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Logger.e(e,"Error inserting kid background ");
            return false;
        }
        finally
        {
            // The null check covers a failure in getWritableDatabase, where no transaction was
            // begun.
            if(db!=null&&db.isOpen())
            {
                db.endTransaction();
            }
            if(iHelp!=null)
            {
                iHelp.close();
            }
        }

        return true;
    }

    /**
     * Same insert as saveKidBackground, but accepts any PresentableObject so callers need not hold
     * a BackgroundsData; the item ID comes from getItemId.
     */
    public boolean saveBackground(String kidId, PresentableObject presentableObject)
    {
        SQLiteDatabase db = null;
        DatabaseUtils.InsertHelper iHelp = null;
        try
        {
            db = _dorlebexDatabase.getWritableDatabase();
            db.beginTransaction();

            iHelp = new DatabaseUtils.InsertHelper(db, TABLE_KID_BACKGROUNDS);
            int bKidID = iHelp.getColumnIndex(TABLE_KID_BACKGROUNDS_KID_ID);
            int bId = iHelp.getColumnIndex(TABLE_KID_BACKGROUND_ID);

            iHelp.prepareForInsert();
            iHelp.bind(bKidID,kidId);
            iHelp.bind(bId,presentableObject.getItemId());
            iHelp.execute();
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            Logger.e(e,"Error inserting kid background ");
            return false;
        }
        finally
        {
            if(db!=null&&db.isOpen())
            {
                db.endTransaction();
            }
            if(iHelp!=null)
            {
                iHelp.close();
            }
        }

        return true;
    }
}
