/*
 * Keeps purchase request parameters per kid in SQLite, so they can be listed and later removed one
 * order at a time. insertKidPurchaseRequestParams adds a row keyed by kid and order ID and drops a
 * repeat of the same pair. getKidPurchaseRequestParamsArrayList returns every stored row across
 * all kids. deleteKidPurchaseRequestParams removes the row for a given kid and order ID. Each
 * method opens the database through mDBmanager, does its work, closes it, and then reports a row
 * count through printDBLog.
 */
package com.dorlebex.lib.database.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlebex.lib.app.data_infrastructure.KidPurchaseRequestParams;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;

public class KidPurchasesTable extends BaseTable {
    private static final String TABLE_NAME = "KidPurchasesTable";
    private static final String COLUMN_KID_ID = "COLUMN_KID_ID";
    private static final String COLUMN_PRODUCT_ID = "COLUMN_PRODUCT_ID";
    private static final String COLUMN_DEVELOPER_PAYLOAD = "COLUMN_DEVELOPER_PAYLOAD";
    private static final String COLUMN_ORDER_ID = "COLUMN_ORDER_ID";
    private static final String COLUMN_ORIGINAL_JSON = "COLUMN_ORIGINAL_JSON";
    private static final String COLUMN_PURCHASE_TIME = "COLUMN_PURCHASE_TIME";

    /**
     * onCreate builds the same statement inline rather than using this constant, so a schema
     * change has to be made in both places.
     */
    public static final String CREATE_TABLE_STATEMENT = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_KID_ID + " TEXT," +
            COLUMN_PRODUCT_ID + " TEXT," +
            COLUMN_DEVELOPER_PAYLOAD + " TEXT," +
            COLUMN_ORDER_ID + " TEXT," +
            COLUMN_ORIGINAL_JSON + " TEXT," +
            COLUMN_PURCHASE_TIME + " TEXT," +
            "UNIQUE (" + COLUMN_KID_ID + "," + COLUMN_ORDER_ID + ")" +
            ")";

    private final String TAG = KidsTable.class.getSimpleName();

    public KidPurchasesTable(DatabaseManager databaseManager, Object synchObj) {
        super(databaseManager, synchObj);
    }

    public static synchronized void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // The UNIQUE pair of kid ID and order ID is what lets CONFLICT_IGNORE in the insert
            // discard a second purchase for the same order.
            db.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_KID_ID + " TEXT," +
                    COLUMN_PRODUCT_ID + " TEXT," +
                    COLUMN_DEVELOPER_PAYLOAD + " TEXT," +
                    COLUMN_ORDER_ID + " TEXT," +
                    COLUMN_ORIGINAL_JSON + " TEXT," +
                    COLUMN_PURCHASE_TIME + " TEXT," +
                    "UNIQUE (" + COLUMN_KID_ID + "," + COLUMN_ORDER_ID + ")" +
                    ")");
        }
    }

    public static synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if ((db != null) && (newVersion > oldVersion)) {
            AppLogger.printInfoLog(KidPurchasesTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // The table is created only for databases older than version 2. For example, upgrading
            // from 1 to 3 runs onCreate, while upgrading from 2 to 3 only logs.
            if (oldVersion < 2) {
                onCreate(db);
            }
        }
    }

    public synchronized void insertKidPurchaseRequestParams(KidPurchaseRequestParams kidPurchaseRequestParams) {
        // A null argument is ignored, and nothing is written or logged.
        if (kidPurchaseRequestParams != null) {
            synchronized (mSyncObject) {
                int numberOfInserts = 0;
                SQLiteDatabase db = mDBmanager.openDatabase();
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_KID_ID, kidPurchaseRequestParams.getKidID());
                    values.put(COLUMN_PRODUCT_ID, kidPurchaseRequestParams.getProductID());
                    values.put(COLUMN_DEVELOPER_PAYLOAD, kidPurchaseRequestParams.getDeveloperPayload());
                    values.put(COLUMN_ORDER_ID, kidPurchaseRequestParams.getOrderID());
                    values.put(COLUMN_ORIGINAL_JSON, kidPurchaseRequestParams.getOriginalJson());
                    values.put(COLUMN_PURCHASE_TIME, kidPurchaseRequestParams.getPurchaseTime());
                    // With CONFLICT_IGNORE, a duplicate kid and order pair returns -1 without
                    // throwing, so numberOfInserts stays 0 for repeats as well as for failures.
                    int result = (int) db.insertWithOnConflict(TABLE_NAME, null, values,
                            SQLiteDatabase.CONFLICT_IGNORE);
                    if (result != -1) {
                        numberOfInserts = 1;
                    }
                    // The transaction is committed even when the row was ignored, since nothing
                    // was changed.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to insert kid purchase request params: " + e.getMessage());
                } finally {
                    db.endTransaction();
                    mDBmanager.closeDatabase();
                }
                // The log runs after the finally block, so an insert that failed is still
                // reported, with 0.
                printDBLog(DBactionType.INSERT, "insertKidPurchaseRequestParams", TABLE_NAME, numberOfInserts);
            }
        }
    }

    public synchronized ArrayList<KidPurchaseRequestParams> getKidPurchaseRequestParamsArrayList() {
        ArrayList<KidPurchaseRequestParams> loadedData = new ArrayList<KidPurchaseRequestParams>();
        if (mDBmanager != null) {
            synchronized (mSyncObject) {
                int numberOfRows = 0;
                SQLiteDatabase db = mDBmanager.openDatabase();
                try {
                    // The query has no selection or ORDER BY, so it returns all kids' rows in
                    // whatever order SQLite yields them.
                    Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
                    // An empty table leaves the list empty and numberOfRows at 0. An exception
                    // inside the loop keeps the items already added.
                    if (c != null && c.getCount() > 0) {
                        numberOfRows = c.getCount();
                        c.moveToFirst();
                        do {
                            KidPurchaseRequestParams kidPurchaseRequestParams = new KidPurchaseRequestParams();
                            kidPurchaseRequestParams.setKidID(c.getString(c.getColumnIndex(COLUMN_KID_ID)));
                            kidPurchaseRequestParams.setProductID(c.getString(c.getColumnIndex(COLUMN_PRODUCT_ID)));
                            kidPurchaseRequestParams.setDeveloperPayload(c.getString(c.getColumnIndex(COLUMN_DEVELOPER_PAYLOAD)));
                            kidPurchaseRequestParams.setOrderID(c.getString(c.getColumnIndex(COLUMN_ORDER_ID)));
                            kidPurchaseRequestParams.setOriginalJson(c.getString(c.getColumnIndex(COLUMN_ORIGINAL_JSON)));
                            kidPurchaseRequestParams.setPurchaseTime(c.getString(c.getColumnIndex(COLUMN_PURCHASE_TIME)));
                            loadedData.add(kidPurchaseRequestParams);

                        } while (c.moveToNext());
                    }
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error getKidPurchaseRequestParamsArrayList: " + e.getMessage());
                } finally {
                    mDBmanager.closeDatabase();
                }
                printDBLog(DBactionType.LOAD, "getKidPurchaseRequestParamsArrayList", TABLE_NAME, numberOfRows);
            }
        }
        return loadedData;
    }

    public synchronized void deleteKidPurchaseRequestParams(KidPurchaseRequestParams kidPurchaseRequestParams) {
        if (kidPurchaseRequestParams != null) {
            int numberOfDeletions = 0;
            SQLiteDatabase db = mDBmanager.openDatabase();
            db.beginTransaction();

            try {
                // The match is on the same pair the UNIQUE constraint covers, so at most one row
                // is removed per call.
                int rowsAffected = db.delete(TABLE_NAME, "COLUMN_KID_ID=? AND COLUMN_ORDER_ID=?", new String[]
                        {kidPurchaseRequestParams.getKidID(), kidPurchaseRequestParams.getOrderID()});

                if (rowsAffected != -1) {
                    numberOfDeletions = rowsAffected;
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to delete KidPurchaseRequestParams: " + e.getMessage());
            } finally {
                db.endTransaction();
                mDBmanager.closeDatabase();
            }
            // The count is 0 when no row matched or the delete threw.
            printDBLog(DBactionType.DELETE, "deleteKidPurchaseRequestParams", TABLE_NAME, numberOfDeletions);
        }
    }
}
