/*
 * Exposes the parent table through a ContentProvider, with static helpers that store, read and
 * remove parent data via ParentTable and the ContentResolver. None of the helpers passes a
 * selection, so each acts on the whole table: load reads from a cursor over all rows, delete
 * clears every row, and update writes by insert-or-replace. Insert and update log failures, while
 * load and delete discard them silently, so load returns null on any error.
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
import android.util.Log;

import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.lib.database.general.ParentTable;

public class ParentDataContentProvider extends ContentProvider {

    private static final String PROVIDER_NAME = "com.dorlebex.kurio.net.provider.ParentData";
    private static final String URL = "content://" + PROVIDER_NAME;
    public static final Uri PARENT_DATA_CONTENT_URI = Uri.parse(URL);


    private DatabaseManager mDatabaseManager;

    @Override
    public boolean onCreate() {
        mDatabaseManager = new DatabaseManager(getContext());
        return mDatabaseManager != null;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor stays open for the caller, which loadParentGlobal closes in its finally
        // block.
        return mDatabaseManager.openDatabase().query("ParentTable", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        count = db.delete("ParentTable", selection, selectionArgs);
        mDatabaseManager.closeDatabase();
        // Observers are notified even when the table was already empty.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        // Selection and arguments are ignored, and the values go through insertWithOnConflict with
        // REPLACE. The return is the new row id cast to int, or -1 on failure, rather than a row
        // count.
        count = (int) db.insertWithOnConflict("ParentTable", "", values, SQLiteDatabase.CONFLICT_REPLACE);
        mDatabaseManager.closeDatabase();
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long row = 0;
        SQLiteDatabase db = mDatabaseManager.openDatabase();
        row = db.insertWithOnConflict("ParentTable", "", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        mDatabaseManager.closeDatabase();

        // A row id of 0 or less ends in SQLException, which insertParentGlobal catches and logs.
        if (row > 0) {
            Uri _uri = ContentUris.withAppendedId(PARENT_DATA_CONTENT_URI, row);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        throw new SQLException("Fail to add a new record into " + uri);
    }

    public static void insertParentGlobal(Context context, ParentData parentData) {

        try {

            // Null parent data is skipped, so no resolver call is made.
            if (parentData != null) {


                ContentValues newContentValues = ParentTable.generateContentValues(parentData);
                context.getContentResolver().insert(
                        ParentDataContentProvider.PARENT_DATA_CONTENT_URI,
                        newContentValues);

            }

        } catch (Exception e) {
            Log.e("ParentDataContentProvider", "Failed to insert parent data", e);
        }

    }

    public static void updateParentGlobal(Context context, ParentData parentData) {
        try {
            if (parentData != null) {

                ContentValues newContentValues = ParentTable.generateContentValues(parentData);

                // This reaches the same insert-or-replace path as insertParentGlobal, so a row
                // clashing on a unique constraint is replaced, and any other row is added.
                context.getContentResolver().update(
                        ParentDataContentProvider.PARENT_DATA_CONTENT_URI,
                        newContentValues,
                        null,
                        null);
            }

        } catch (Exception e) {
            Log.e("ParentDataContentProvider", "Failed to update parent data", e);
        }

    }

    public static ParentData loadParentGlobal(Context context) {
        ParentData parentData = null;


        try {
            Cursor parentCursor = context.getContentResolver().query(
                    PARENT_DATA_CONTENT_URI,        // The content URI of the parent table
                    null,                       // The columns to return for each row
                    null,                   // Selection criteria
                    null,                    // Selection arguments
                    null);

            if (parentCursor != null) {
                try {
                    // ParentTable decides which row of the cursor is read; with no rows, or on any
                    // exception, the result stays null.
                    if (parentCursor.getCount() > 0) {
                        parentData = ParentTable.extractParentDataFromCursor(parentCursor);

                    }
                } finally {
                    parentCursor.close();
                }

            }

        } catch (Exception ex) {

        }

        return parentData;
    }

    public static void deleteParentDataGlobal(Context context) {
        try {


            // A null context skips the call; otherwise the null selection deletes every parent
            // row.
            if (context != null) {
                context.getContentResolver().delete(
                        ParentDataContentProvider.PARENT_DATA_CONTENT_URI,
                        null,
                        null
                );
            }

        } catch (Exception ex) {

        }
    }
}
