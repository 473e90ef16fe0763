/*
 * Reads a parent's login details from an older local SQLite database, so the user can be signed in
 * without entering them again. A shared-preferences key acts as a "checked" marker. Once any
 * string is stored under it, createParentDataFromV2 returns null without touching the database.
 * The marker is written after every completed check, so credentials are handed out at most once.
 * Only an exception while reading leaves the marker unset, which lets a later call try again. The
 * class also offers a read-only table-existence probe and a read of a boolean flag from a separate
 * preferences file.
 */
package com.dorlebex.migration_from_v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.EncoderUtils;

import java.io.File;

public class MigrationFromV2Helper {

    private static final String TAG = MigrationFromV2Helper.class.getSimpleName();

    /**
     * Returns null when migration was already checked, when no old database exists, when the
     * parent is a guest or lacks credentials, or when reading fails.
     */
    public static ParentData createParentDataFromV2(Context context) {

        ParentData pParentDataForLogin = null;

        String parentDataUpdateFieldString = SharedPreferencesUtils.loadSharedPreferencesData(context,
                "SHARED_PREFERENCES_V2_PARENT_DATA_KEY");

        // Any stored value counts as checked. The code stores the key string itself as the value.
        if (parentDataUpdateFieldString == null) {


            if (doesDatabaseExist(context, "dorlebex_data")) {

                SQLiteDatabase db = null;
                Cursor groupCursor = null;

                try {
                    db = SQLiteDatabase.openDatabase(context.getDatabasePath("dorlebex_data").toString(), null,
                            SQLiteDatabase.OPEN_READONLY);
                    groupCursor = db.query("parent", null, null, null, null, null, null);

                    // Only the first row of the parent table is read. An empty table builds
                    // nothing, but still reaches the marker write below.
                    if (groupCursor.getCount() > 0) {

                        groupCursor.moveToFirst();

                        String parentEmail = groupCursor.getString(groupCursor.getColumnIndex("email"));
                        String parent_pw = groupCursor.getString(groupCursor.getColumnIndex("password"));
                        String language = groupCursor.getString(groupCursor.getColumnIndex("language"));

                        int isGuestInt = groupCursor.getInt(groupCursor.getColumnIndex("is_guest"));
                        boolean isGuest = (isGuestInt == 1);

                        // Both email and password must be present and is_guest must not be 1. For
                        // example, is_guest 0 with both fields set builds the data.
                        if ((parentEmail != null) && (parent_pw != null) && (!isGuest)) {

                            pParentDataForLogin = new ParentData();
                            pParentDataForLogin.setEmail(parentEmail);
                            // The stored password is not copied directly. It is passed, together
                            // with the email, through EncoderUtils.encryptWithMD5.
                            pParentDataForLogin.setPassword(EncoderUtils.encryptWithMD5(parentEmail, parent_pw));
                            pParentDataForLogin.setLanguage(language);

                        } else {
                            // guest or missing credentials, mark migration as checked
                            SharedPreferencesUtils.saveSharedPreferencesData(context, "SHARED_PREFERENCES_V2_PARENT_DATA_KEY",
                                    "SHARED_PREFERENCES_V2_PARENT_DATA_KEY");
                        }
                    }

                } catch (Exception e) {

                    // Reaching here skips the marker write, so the next call reads the database
                    // again.
                    AppLogger.printErrorLog(TAG, "Error when trying to create parent data from v2: " + e.getMessage());
                    if (groupCursor != null)
                        groupCursor.close();
                    if (db != null)
                        db.close();
                    return pParentDataForLogin;

                }

                // Closes the cursor and database, then marks the check done. This also happens
                // when credentials were just built, so later calls return null.
                try {

                    if (groupCursor != null)
                        groupCursor.close();

                    if (db != null)
                        db.close();

                    // mark migration as checked either if its guest or normal login
                    SharedPreferencesUtils.saveSharedPreferencesData(context, "SHARED_PREFERENCES_V2_PARENT_DATA_KEY",
                            "SHARED_PREFERENCES_V2_PARENT_DATA_KEY");

                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to close cursor: " + e.getMessage());
                }
            } else {

                // no v2 database, mark migration as checked
                SharedPreferencesUtils.saveSharedPreferencesData(context, "SHARED_PREFERENCES_V2_PARENT_DATA_KEY",
                        "SHARED_PREFERENCES_V2_PARENT_DATA_KEY");
            }

        }

        return pParentDataForLogin;

    }

    /**
     * Any failure, such as a missing database file or a missing table making the query throw, is
     * logged and reported as false. Null names return false without opening anything.
     */
    public static boolean getIsTableExist(Context context, String databaseName, String tableName) {
        if (databaseName == null || tableName == null) {
            return false;
        }

        try {
            SQLiteDatabase checkdb = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).toString(), null,
                    SQLiteDatabase.OPEN_READONLY);
            try {
                // The query result is not read. Only whether the query succeeds matters, and the
                // cursor is closed at once.
                checkdb.query(tableName, null, null, null, null, null, null).close();
                return true;
            } finally {
                checkdb.close();
            }
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to check if table exist: " + e.getMessage());
        }

        return false;
    }

    /**
     * Checks only that the file exists, without opening it.
     */
    private static boolean doesDatabaseExist(Context context, String databaseName) {
        File dbFile = context.getDatabasePath(databaseName);
        return dbFile.exists();
    }

    /**
     * Returns false unless the flag was stored as true. It uses a different preferences file than
     * SharedPreferencesUtils may use here.
     */
    public static boolean isSafeEmviermentOnPriorV2Update(Context pContext) {

        int mode;
        // MODE_MULTI_PROCESS is chosen on systems newer than Gingerbread so values written by
        // another process are reloaded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            mode = Context.MODE_MULTI_PROCESS;
        } else {
            mode = Context.MODE_PRIVATE;
        }

        SharedPreferences pSharedPreferences = pContext.getSharedPreferences("sharedPreferencesDataFile", mode);

        return pSharedPreferences.getBoolean("allowSafeEnviermentBlocking", false);
    }
}
