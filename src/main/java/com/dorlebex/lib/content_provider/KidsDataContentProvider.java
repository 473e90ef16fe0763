/*
 * Exposes the kids table through a ContentProvider, with static helpers that turn KidData lists
 * into rows and back through KidsTable and route them via the ContentResolver. Inserts and updates
 * make one resolver call per kid. Because the try block wraps the whole loop, an exception on one
 * kid skips every kid after it. Delete and load take an optional kid id, and null widens them to
 * every row. Every helper catches and logs exceptions instead of throwing.
 */
package com.dorlebex.lib.content_provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.TimerData;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.lib.database.general.KidsTable;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;

public class KidsDataContentProvider extends ContentProvider {

    private static final String TAG = KidsDataContentProvider.class.getSimpleName();


    private static final String PROVIDER_NAME = "com.dorlebex.kurio.net.provider.KidData";
    private static final String URL = "content://" + PROVIDER_NAME;
    public static final Uri KIDS_DATA_CONTENT_URI = Uri.parse(URL);

    private DatabaseManager mDatabaseManager;


    @Override
    public boolean onCreate() {
        mDatabaseManager = new DatabaseManager(getContext());
        return mDatabaseManager != null;
    }

    @Override
    public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor stays open for the caller to close, as loadKidsGlobal does in its finally
        // block.
        return mDatabaseManager.openDatabase().query("KidsTable", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db =  mDatabaseManager.openDatabase();
        count = db.delete ( "KidsTable", selection, selectionArgs);
        mDatabaseManager.closeDatabase();
        // Observers are notified even when no rows matched the selection.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db =  mDatabaseManager.openDatabase();
        // Rows matching the selection receive the new values, and REPLACE resolves
        // unique-constraint clashes. The number of changed rows is returned, so it is 0 when no
        // row matched.
        count = db.updateWithOnConflict("KidsTable", values, selection, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
        mDatabaseManager.closeDatabase();
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long row = 0;
        SQLiteDatabase db =  mDatabaseManager.openDatabase();
        row =db.insertWithOnConflict("KidsTable", "", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        mDatabaseManager.closeDatabase();

        // A row id of 0 or less ends in SQLException; insertKidsGlobal catches it, and the
        // remaining kids in its list are not inserted.
        if (row > 0) {
            Uri _uri = ContentUris.withAppendedId(KIDS_DATA_CONTENT_URI, row);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        throw new SQLException("Fail to add a new record into " + uri);
    }

    public static void insertKidsGlobal(Context context, ArrayList<KidData> kidsList) {
       try {


           // A null list does nothing, and an empty list makes no resolver calls.
           if (kidsList != null) {
               Iterator itr = kidsList.iterator();

               while (itr.hasNext()) {
                   KidData currentKidData = (KidData) itr.next();
                   if (currentKidData.getTimerData() == null) {
                       TimerData timerData = new TimerData();
                   }
                   // KidsTable decides which columns are filled from each KidData.
                   ContentValues newContentValues = KidsTable.generateContentValues(currentKidData);
                   context.getContentResolver().insert(
                           KidsDataContentProvider.KIDS_DATA_CONTENT_URI,
                           newContentValues);
               }
           }

       } catch (Exception e) {

           AppLogger.printErrorLog(TAG, ">>>>Error inserting kids: = " + e.getMessage());

       }

    }

    public static void updateKidsGlobal(Context context, ArrayList<KidData> kidsList) {
        try {
            if (kidsList != null) {
                Iterator itr = kidsList.iterator();

                while (itr.hasNext()) {
                    KidData currentKidData = (KidData) itr.next();


                    // Each kid is matched by COLUMN_KID_ID, so a kid with no existing row changes
                    // nothing here and is not added.
                    String mSelectionClause = "COLUMN_KID_ID" + "=?";
                    String[] mSelectionArgs = {currentKidData.getKidID()};

                    if (currentKidData.getTimerData() == null) {
                        TimerData timerData = new TimerData();
                    }

                    ContentValues newContentValues = KidsTable.generateContentValues(currentKidData);
                    context.getContentResolver().update(

                            KidsDataContentProvider.KIDS_DATA_CONTENT_URI,
                            newContentValues,
                            mSelectionClause,
                            mSelectionArgs);
                }
            }

        } catch (Exception e) {

            AppLogger.printErrorLog(TAG, ">>>>Error updating kids: = " + e.getMessage());

        }

    }

    public static void deleteKidsGlobal(Context context, String kidID) {
        try {
            String mSelectionClause = null;
            String[] mSelectionArgs = null;
            // With a null kidID, both selection and arguments stay null, so the provider's delete
            // removes every kid row.
            if (kidID != null) {
                mSelectionClause = "COLUMN_KID_ID" + "=?";
                mSelectionArgs = new String[]{kidID};
            }

            int rowsCount = context.getContentResolver().delete(
                    KidsDataContentProvider.KIDS_DATA_CONTENT_URI,
                    mSelectionClause,
                    mSelectionArgs);

            // Logs how many rows were removed, for example 0 when the id matched nothing.
            AppLogger.printDebbugLog(TAG, ">>>>rowsCount = " + rowsCount);

        } catch (Exception e) {

            AppLogger.printErrorLog(TAG, ">>>>Error deleting kids: = " + e.getMessage());

        }

    }

    public static ArrayList<KidData> loadKidsGlobal(Context context, String kidID) {
        ArrayList<KidData> kidsDataList = new ArrayList<>();

        String mSelectionClause = null;
        String[] mSelectionArgs = null;

        // A null kidID loads every kid; otherwise only rows with that id are loaded.
        if (kidID != null) {
            mSelectionArgs = new String[]{kidID};
            mSelectionClause = "COLUMN_KID_ID" + "=?";
        }

        try {
            Cursor kidsCursor = context.getContentResolver().query(
                    KIDS_DATA_CONTENT_URI,        // The content URI of the kids table
                    null,                       // The columns to return for each row
                    mSelectionClause,                   // Selection criteria
                    mSelectionArgs,                    // Selection arguments
                    null);

            if (kidsCursor != null) {
                try {
                    // With no rows, or on an exception, the empty list created at the start is
                    // returned.
                    if (kidsCursor.getCount() > 0) {
                        kidsDataList = KidsTable.extractKidDataFromCursor(kidsCursor);

                    }
                } finally {
                    kidsCursor.close();
                }

            }

        } catch (Exception ex) {

            AppLogger.printErrorLog(TAG, ">>>>Error loading kids: = " + ex.getMessage());

        }

        return kidsDataList;
    }
}
