/*
 * Exposes the app properties table through a ContentProvider backed by a DatabaseManager. Static
 * helpers build name/value ContentValues and go through the ContentResolver to insert, update,
 * read or delete one property. The provider never looks at the URI to pick a table, so every URI
 * reaches the same table. Each write opens the database, runs, closes it and then notifies
 * observers. The static helpers catch and log every exception, so callers see a failure only as a
 * missing effect or a null value.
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

import com.dorlebex.lib.database.general.AppPropertiesTable;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.lib.util.AppLogger;

public class AppPropertiesContentProvider extends ContentProvider {

    private static final String TAG = AppPropertiesContentProvider.class.getSimpleName();

    private static final String PROVIDER_NAME = "com.dorlebex.kurio.net.provider.AppProperties";
    private static final String URL = "content://" + PROVIDER_NAME;
    /**
     * Base URI that the static helpers pass to the resolver; a successful insert appends the new
     * row id to it.
     */
    public static final Uri APP_PROPERTIES_CONTENT_URI = Uri.parse(URL);

    private DatabaseManager mDatabaseManager;


    @Override
    public boolean onCreate() {
        mDatabaseManager = new DatabaseManager(getContext());
        // Returns true whenever construction succeeds, because a constructed object is never null.
        return mDatabaseManager != null;
    }

    @Override
    public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The returned cursor depends on the opened database and is not closed here; the caller
        // must close it, as loadAppProperty does in its finally block.
        return mDatabaseManager.openDatabase().query(AppPropertiesTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db =  mDatabaseManager.openDatabase();
        count = db.delete ( AppPropertiesTable.TABLE_NAME, selection, selectionArgs);
        mDatabaseManager.closeDatabase();
        // Observers of the given URI are notified even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db =  mDatabaseManager.openDatabase();
        // Selection and selectionArgs are ignored. The values go through insertWithOnConflict with
        // REPLACE, so a row clashing on a unique constraint is replaced. The number returned is
        // the new row id narrowed to int, or -1 on failure, not a count of affected rows.
        count =(int) db.insertWithOnConflict(AppPropertiesTable.TABLE_NAME, "", values, SQLiteDatabase.CONFLICT_REPLACE);
        mDatabaseManager.closeDatabase();
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        long row = 0;
        SQLiteDatabase db =  mDatabaseManager.openDatabase();
        row =db.insertWithOnConflict(AppPropertiesTable.TABLE_NAME, "", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        mDatabaseManager.closeDatabase();

        // A row id of 0 or less, including -1 on failure, ends in SQLException; insertAppProperty
        // catches and logs it.
        if (row > 0) {
            Uri _uri = ContentUris.withAppendedId(APP_PROPERTIES_CONTENT_URI, row);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        throw new SQLException("Fail to add a new record into " + uri);
    }

    public static void insertAppProperty (Context context, String propertyName, String propertyValue) {
        try {
            // A null name or value returns silently, so these helpers never write a row with a
            // null name or value column.
            if (propertyName == null || propertyValue == null)
                return;

            ContentValues newAppPropertyValues = new ContentValues();
            newAppPropertyValues.put("COLUMN_PROPERTY_NAME", propertyName);
            newAppPropertyValues.put("COLUMN_PROPERTY_VALUE", propertyValue);

            // The insert goes through the resolver rather than straight to the database, so
            // observers of the provider URI are notified by the provider's insert.
            context.getContentResolver().insert(
                    AppPropertiesContentProvider.APP_PROPERTIES_CONTENT_URI,
                    newAppPropertyValues);

        } catch (Exception ex) {
            AppLogger.printErrorLog(TAG, "Error when trying to insert app properties: " + ex.getMessage());
        }
    }

    public static void updateAppProperty (Context context,  String propertyName, String propertyValue) {
        try {
            if (propertyName == null || propertyValue == null)
                return;

            ContentValues newAppPropertyValues = new ContentValues();
            newAppPropertyValues.put("COLUMN_PROPERTY_NAME", propertyName);
            newAppPropertyValues.put("COLUMN_PROPERTY_VALUE", propertyValue);


            // No selection is passed, because this provider's update writes by insert-or-replace
            // instead of matching rows. The effect on the table equals insertAppProperty; only the
            // notified URI and the return value differ.
            context.getContentResolver().update(
                    AppPropertiesContentProvider.APP_PROPERTIES_CONTENT_URI,
                    newAppPropertyValues,
                    null,
                    null);

        } catch (Exception ex) {
            AppLogger.printErrorLog(TAG, "Error when trying to update app properties: " + ex.getMessage());
        }
    }


    public static String loadAppProperty (Context context, String propertyName) {
        String appPropertyValue = null;

        try {


            if (propertyName != null) {
                // The parameterized selection keeps the property name out of the SQL text, so
                // names containing quotes still match.
                String mSelectionClause = "COLUMN_PROPERTY_NAME" + "=?";
                String[] mSelectionArgs = {propertyName};

                Cursor appProperyCursor = context.getContentResolver().query(
                        AppPropertiesContentProvider.APP_PROPERTIES_CONTENT_URI,
                        null,
                        mSelectionClause,
                        mSelectionArgs,
                        null
                );

                if (appProperyCursor != null) {
                    try {
                        // Only the first matching row is read. With no match, or on any exception,
                        // the method returns null.
                        if (appProperyCursor.getCount() > 0) {
                            appProperyCursor.moveToFirst();
                            appPropertyValue = appProperyCursor.getString(appProperyCursor.getColumnIndex("COLUMN_PROPERTY_VALUE"));
                        }
                    } finally {
                        appProperyCursor.close();
                    }
                }
            }

        } catch (Exception ex) {
            AppLogger.printErrorLog(TAG, "Error when trying to insert app properties: " + ex.getMessage());
        }

        return appPropertyValue;
    }

    public static void deleteAppProperty (Context context, String propertyName) {
        try {


            // A null name deletes nothing; by contrast, a null selection sent straight to the
            // provider's delete would clear the whole table.
            if (propertyName != null) {
                String mSelectionClause = "COLUMN_PROPERTY_NAME" + "=?";
                String[] mSelectionArgs = {propertyName};
                context.getContentResolver().delete(
                        AppPropertiesContentProvider.APP_PROPERTIES_CONTENT_URI,
                        mSelectionClause,
                        mSelectionArgs
                );
            }

        } catch (Exception ex) {
            AppLogger.printErrorLog(TAG, "Error when trying to delete app property: " + ex.getMessage());
        }
    }

}
