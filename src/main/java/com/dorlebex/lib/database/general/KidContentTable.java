/*
 * Stores content items per kid in SQLite and trims each kid and content type pair after every
 * insert through a chain of separate connections. insertContentItem writes one row stamped with
 * the current milliseconds. After closing the database it calls deleteRowsItemsIfNedded, which
 * counts the pair's rows. When the count is over the cap, deleteRows picks the oldest rowid and
 * deleteContentByRowID removes it. Every step opens and closes its own database through mDBmanager
 * while holding both the instance monitor and mSyncObject. loadContentItems reads a pair back
 * newest first and rebuilds ContentItem objects from the columns.
 */
package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.CONTENT_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.ITEM_TYPE;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;

/**
 * Stores content items per kid, keeping at most MAX_NUMBER_OF_CONTENT_ITEM rows for each kid and
 * content type pair. When an insert pushes the count over the cap, the row with the oldest
 * timestamp is removed.
 */
public class KidContentTable extends BaseTable {
    // /////////////////////////////////////////////////////////////////////////////////////// Database attributes
    private static final String TAG = KidContentTable.class.getSimpleName();
    /**
     * The table name is the class's runtime simple name, so renaming the class changes which table
     * is created and queried.
     */
    private static final String TABLE_NAME = TAG;
    // table columns
    private static final String COLUMN_CONTENT_ITEM_ID = "COLUMN_CONTENT_ITEM_ID";
    private static final String COLUMN_CONTENT_ITEM_NAME = "COLUMN_CONTENT_ITEM_NAME";
    private static final String COLUMN_CONTENT_ITEM_TYPE = "COLUMN_CONTENT_ITEM_TYPE";
    private static final String COLUMN_CONTENT_TYPE = "COLUMN_CONTENT_TYPE";
    private static final String COLUMN_NUMBER_OF_LIKES = "COLUMN_NUMBER_OF_LIKES";
    private static final String COLUMN_CONTENT_URL = "COLUMN_CONTENT_URL";
    private static final String COLUMN_CONTENT_THUMB_URL = "COLUMN_CONTENT_THUMB_URL";
    private static final String COLUMN_ITEM_DOMAIN = "COLUMN_ITEM_DOMAIN";
    private static final String COLUMN_KID_ID = "COLUMN_KID_ID";
    /**
     * Holds System.currentTimeMillis() as decimal text. deleteRows sorts on it ascending to find
     * the oldest row, and loadContentItems sorts on it descending to list the newest first.
     */
    private static final String COLUMN_TIME_STAMP = "COLUMN_TIME_STAMP";
    /**
     * The three flag columns store 1 or 0 as written by insertContentItem, and default to 0 when a
     * value is absent.
     */
    private static final String COLUMN_IS_LIKED = "COLUMN_IS_LIKED";
    private static final String COLUMN_IS_PURCHASED = "COLUMN_IS_PURCHASED";
    private static final String COLUMN_IS_PREMIUM = "COLUMN_IS_PREMIUM";

    // private class attributes
    private final int MAX_NUMBER_OF_CONTENT_ITEM = 24;


    //////////////////////////////////////////////////////////////////////////////////////// Constructors
    public KidContentTable(DatabaseManager databaseManager, Object synchObj) {
        super(databaseManager, synchObj);
    }

    // Creation of the table
    public static synchronized void onCreate(SQLiteDatabase db) {
        // A null db is skipped without error. Every value column is TEXT, so the likes count and
        // the timestamp come back as strings.
        if (db != null) {
            // The UNIQUE clause is what lets CONFLICT_REPLACE in insertContentItem overwrite the
            // row for the same kid and item ID instead of adding a second one.
            db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + COLUMN_KID_ID + " TEXT "
                    + "," + COLUMN_CONTENT_ITEM_ID + " TEXT" + "," + COLUMN_TIME_STAMP + " TEXT" + "," + COLUMN_CONTENT_ITEM_NAME + " TEXT" + "," + COLUMN_CONTENT_ITEM_TYPE + " TEXT" +
                    "," + COLUMN_CONTENT_TYPE + " TEXT" + "," + COLUMN_NUMBER_OF_LIKES + " TEXT" +
                    "," + COLUMN_CONTENT_URL + " TEXT" + "," + COLUMN_CONTENT_THUMB_URL + " TEXT" + "," + COLUMN_ITEM_DOMAIN + " TEXT" +
                    "," + COLUMN_IS_LIKED + " INTEGER DEFAULT '0'" + "," + COLUMN_IS_PURCHASED + " INTEGER DEFAULT '0'" + "," + COLUMN_IS_PREMIUM + " INTEGER DEFAULT '0'" + ",UNIQUE ("
                    + COLUMN_KID_ID + "," + COLUMN_KID_ID + "," + COLUMN_CONTENT_ITEM_ID + "))");
        }
    }

    // Upgrading to the table
    public static synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs when the version rises; this table's schema and rows are left as they are.
        if ((db != null) && (newVersion > oldVersion)) {
            AppLogger.printInfoLog(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////// Insert content item
    public synchronized void insertContentItem(String kidID, ContentItem contentItem) {
        // Returns without writing anything when the manager, item, item type or kid ID is null,
        // when the item is a CHANNEL, or when it is locked. Callers get no signal of which case
        // happened.
        if ((mDBmanager != null) && (contentItem != null)
                && (contentItem.getItemType() != null)
                && (contentItem.getItemType() != ITEM_TYPE.CHANNEL)
                && (!contentItem.getIsItemLocked())
                && (kidID != null)) {
            // Locking mSyncObject inside the instance monitor means any table built with the same
            // lock object cannot interleave its open and close calls with this insert.
            synchronized (mSyncObject) {
                int numberOfInserts = 0;
                SQLiteDatabase db = mDBmanager.openDatabase();
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_KID_ID, kidID);
                    values.put(COLUMN_CONTENT_ITEM_ID, contentItem.getItemID());
                    values.put(COLUMN_CONTENT_ITEM_NAME, contentItem.getItemName());
                    values.put(COLUMN_CONTENT_ITEM_TYPE, ITEM_TYPE.getNameFromType(contentItem.getItemType()));
                    values.put(COLUMN_CONTENT_TYPE, CONTENT_TYPE.getNameFromType(contentItem.getContentType()));
                    values.put(COLUMN_NUMBER_OF_LIKES, contentItem.getLikesNumber());
                    values.put(COLUMN_CONTENT_URL, contentItem.getContentData());
                    values.put(COLUMN_CONTENT_THUMB_URL, contentItem.getThumbURL());
                    values.put(COLUMN_ITEM_DOMAIN, contentItem.getItemDomain());
                    values.put(COLUMN_IS_LIKED, contentItem.getIsLiked() ? 1 : 0);
                    values.put(COLUMN_IS_PURCHASED, contentItem.isPurchased() ? 1 : 0);
                    values.put(COLUMN_IS_PREMIUM, contentItem.isPremiumContent() ? 1 : 0);
                    // The stamp is set on every insert, so re-inserting an existing item makes it
                    // the newest and pushes it to the end of the trim order.
                    values.put(COLUMN_TIME_STAMP, String.valueOf(System.currentTimeMillis()));
                    // On a kid and item ID clash, REPLACE removes the old row and adds the new
                    // one, so a re-insert does not grow the pair's count. The result is -1 only
                    // when the insert fails.
                    int result = (int) db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    if (result == -1) {
                        numberOfInserts = 0;
                    } else {
                        numberOfInserts = 1;
                    }
                    // The transaction is committed even when result is -1. Only an exception skips
                    // this line and lets endTransaction roll back.
                    db.setTransactionSuccessful();
                    printDBLog(DBactionType.INSERT, "insert content item", TABLE_NAME, numberOfInserts);
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to insert content item data: " + e.getMessage());
                } finally {
                    db.endTransaction();
                    // The trim check that follows runs in finally on a fresh connection, so it
                    // still runs when the insert threw or returned -1.
                    mDBmanager.closeDatabase();
                    // check if we must to delete rows
                    deleteRowsItemsIfNedded(kidID, contentItem);
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////// Delete Rows
    // check if we must to delete rows
    private synchronized void deleteRowsItemsIfNedded(String kidID, ContentItem contentItem) {
        if ((mDBmanager != null) && (contentItem != null) && (kidID != null)) {
            synchronized (mSyncObject) {
                // If the count query throws, rowCount stays at -1, which is below the cap, so no
                // row is deleted after a failed count.
                int rowCount = -1;
                Cursor c = null;
                SQLiteDatabase db = mDBmanager.openDatabase();
                db.beginTransaction();
                try {
                    // Only rows of the inserted item's content type are counted, so each content
                    // type of a kid has its own cap of 24.
                    String selection = "COLUMN_KID_ID=? AND COLUMN_CONTENT_TYPE=?";
                    String[] selectionArgs = new String[]{kidID, CONTENT_TYPE.getNameFromType(contentItem.getContentType())};
                    c = db.rawQuery("SELECT count(*) FROM " + TABLE_NAME + " WHERE " + selection, selectionArgs);
                    if (c != null) {
                        // count(*) always yields exactly one row, so the first row holds the
                        // total.
                        c.moveToFirst();
                        rowCount = c.getInt(0);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to count rows: " + e.getMessage());
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    db.endTransaction();
                    mDBmanager.closeDatabase();
                    // Each call removes only one row. For example, 25 rows go down to
                    // 24. Since an insert adds at most one row, this keeps the pair at the cap.
                    if (rowCount > MAX_NUMBER_OF_CONTENT_ITEM) {
                        deleteRows(kidID, contentItem);
                    }
                }
            }
        }
    }

    /**
     * Finds the oldest row for this kid and content type, then deletes that row once the read
     * connection is closed.
     */
    private synchronized void deleteRows(String kidID, ContentItem contentItem) {
        if ((mDBmanager != null) && (contentItem != null) && (kidID != null)) {
            synchronized (mSyncObject) {
                String deletionRowID = null;
                Cursor c = null;
                SQLiteDatabase db = mDBmanager.openDatabase();
                db.beginTransaction();
                try {
                    String selection = "COLUMN_KID_ID=? AND COLUMN_CONTENT_TYPE=?";
                    String[] selectionArgs = new String[]{kidID, CONTENT_TYPE.getNameFromType(contentItem.getContentType())};
                    // Only the SQLite rowid is fetched, because deleteContentByRowID deletes by
                    // it. Sorting by the timestamp with no direction is ascending, so the first
                    // row is the oldest.
                    c = db.query(TABLE_NAME, new String[]{"rowid"}, selection, selectionArgs, null, null, COLUMN_TIME_STAMP);
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        // This stays null when no rows match, and then deleteContentByRowID
                        // does nothing.
                        deletionRowID = c.getString(0);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to delete rows: " + e.getMessage());
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    db.endTransaction();
                    mDBmanager.closeDatabase();
                    // the oldest row is deleted once this connection is closed
                    deleteContentByRowID(deletionRowID);
                }
            }
        }
    }

    /**
     * Removes one row by SQLite rowid inside its own transaction, with the rowid passed as a
     * string bind argument. Any failure is logged and rolled back.
     */
    private synchronized void deleteContentByRowID(String rowID) {
        if ((mDBmanager != null) && (rowID != null)) {
            synchronized (mSyncObject) {
                SQLiteDatabase db = mDBmanager.openDatabase();
                db.beginTransaction();
                try {
                    db.delete(TABLE_NAME, "rowid=?", new String[]{rowID});
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to delete rows: " + e.getMessage());
                } finally {
                    db.endTransaction();
                    mDBmanager.closeDatabase();
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////// Load Content Items
    public synchronized ArrayList<ContentItem> loadContentItems(String kidID, CONTENT_TYPE contentType) {
        // The list is never null. It is empty when an argument is null or nothing matches, and
        // when a read throws midway, the items built before the exception are still returned.
        ArrayList<ContentItem> loadedData = new ArrayList<ContentItem>();
        if ((mDBmanager != null) && (kidID != null) && (contentType != null)) {
            synchronized (mSyncObject) {
                int numberOfRows = 0;
                Cursor c = null;
                SQLiteDatabase db = mDBmanager.openDatabase();
                // Reads run without a transaction, unlike the insert and delete paths.
                try {
                    String orderBy = COLUMN_TIME_STAMP + " DESC";
                    String selection = "COLUMN_KID_ID=? AND COLUMN_CONTENT_TYPE=?";
                    String[] selectionArgs = new String[]{kidID, CONTENT_TYPE.getNameFromType(contentType)};
                    c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy);
                    if (c != null && c.getCount() > 0) {
                        numberOfRows = c.getCount();
                        c.moveToFirst();
                        do {
                            ContentItem contItem = new ContentItem();
                            // Columns are looked up by name through getColumnIndex because the
                            // query selects all columns, which does not tie the code to their
                            // order in the schema.
                            contItem.setItemID(c.getString(c.getColumnIndex(COLUMN_CONTENT_ITEM_ID)));
                            contItem.setItemName(c.getString(c.getColumnIndex(COLUMN_CONTENT_ITEM_NAME)));
                            // Item and content types round-trip through their names:
                            // getNameFromType on insert and getTypeByName here.
                            contItem.setItemType(ITEM_TYPE.getTypeByName(c.getString(c.getColumnIndex(COLUMN_CONTENT_ITEM_TYPE))));
                            contItem.setContentType(CONTENT_TYPE.getTypeByName(c.getString(c.getColumnIndex(COLUMN_CONTENT_TYPE))));
                            contItem.setLikesNumber(c.getString(c.getColumnIndex(COLUMN_NUMBER_OF_LIKES)));
                            contItem.setContentData(c.getString(c.getColumnIndex(COLUMN_CONTENT_URL)));
                            contItem.setThumbURL(c.getString(c.getColumnIndex(COLUMN_CONTENT_THUMB_URL)));
                            contItem.setItemDomain(c.getString(c.getColumnIndex(COLUMN_ITEM_DOMAIN)));
                            // A flag is true only when the stored integer is exactly 1, matching
                            // the 1 or 0 written by insertContentItem.
                            contItem.setIsLiked((c.getInt(c.getColumnIndex(COLUMN_IS_LIKED)) == 1));
                            contItem.setPremiumContent((c.getInt(c.getColumnIndex(COLUMN_IS_PREMIUM)) == 1));
                            contItem.setPurchased((c.getInt(c.getColumnIndex(COLUMN_IS_PURCHASED)) == 1));
                            loadedData.add(contItem);
                        } while (c.moveToNext());
                    }
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to load content: " + e.getMessage());
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    mDBmanager.closeDatabase();
                }
                // The log runs after the database is closed. It reports 0 when nothing matched or
                // when the query threw before getCount.
                printDBLog(DBactionType.LOAD, "load content items", TABLE_NAME, numberOfRows);
            }
        }
        return loadedData;
    }
}
