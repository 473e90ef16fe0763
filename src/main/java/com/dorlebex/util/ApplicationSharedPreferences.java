/*
 * Stores strings in two private preference files: one holds only the last active kid's ID under a
 * fixed key, the other is a general key-value store used through save, load and remove. Every
 * method opens the file from the given Context on each call. Writes use apply, which updates the
 * in-memory values at once and writes to disk in the background. Writers ignore null inputs, and
 * readers return null for them.
 */
package com.dorlebex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class for managing and handling the application's shared preferences.
 *
 */
public final class ApplicationSharedPreferences {

    /**
     * File used by the general key-value methods, kept apart from the last-active-kid file.
     */
    private final static String SHARED_PREFERENCES_FILE_NAME = "sharedPreferencesDataFile";

    /**
     * Saving the last active kids ID in the SharedPreferences on the device.
     * @param context
     * 			Context
     * @param lastActiveKidID
     * 			Kid's ID
     */
    public static void saveLastActiveKidID(Context context, String lastActiveKidID) {
        // Obtain the application's Preferences
        SharedPreferences settings = context.getSharedPreferences(
                "DORLEBEX_LAST_ACTIVE_KID_ID", Context.MODE_PRIVATE);

        // A null ID is ignored rather than stored, so clearing the saved ID has to go through
        // removeLastActiveKidID.
        if (lastActiveKidID != null) {
            // Now store the kid's ID
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("LAST_KID_ID", lastActiveKidID);
            editor.apply();
        }
    }

    /**
     * @return Returns the id of the last active kid.
     * @param context
     *            Context
     */
    public static String getLastActiveKidID(Context context) {
        // Obtain the application's Preferences
        SharedPreferences settings = context.getSharedPreferences(
                "DORLEBEX_LAST_ACTIVE_KID_ID", Context.MODE_PRIVATE);
        // Returns null when no ID was saved or after removeLastActiveKidID.
        return settings.getString("LAST_KID_ID", null);
    }

    /**
     * Erases the id of the last active kid.
     * @param context
     *            Context
     */
    public static void removeLastActiveKidID(Context context) {
        // Obtain the application's Preferences
        SharedPreferences settings = context.getSharedPreferences(
                "DORLEBEX_LAST_ACTIVE_KID_ID", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // SharedPreferences treats putting null for a key like removing it, so getLastActiveKidID
        // then returns null.
        editor.putString("LAST_KID_ID", null);
        editor.apply();
    }

    /**
     * Saving the data in the SharedPreferences on the device.
     * @param context
     *            Context
     * @param key
     * 			key for the data to be saved
     * @param valueToBeSaved
     * 			value for the data to be saved
     */
    public static void saveSharedPreferencesData(Context context, String key, String valueToBeSaved) {
        // Obtain the application's Preferences
        SharedPreferences settings = context.getSharedPreferences(
                SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        // Both key and value must be non-null; otherwise nothing is written and no error is
        // raised.
        if (key != null && valueToBeSaved != null) {
            // Now store the value
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, valueToBeSaved);
            editor.apply(); // commit changes
        }
    }

    /**
     * @return Returns the value for loaded from the SharedPreferences for the specified key
     * @param context
     *            Context
     * @param key
     * 			The key for the value that is saved in SharedPreferences
     */
    public static String loadSharedPreferencesData(Context context, String key) {
        // Obtain the application's Preferences
        String loadedValue = null;

        // A null key returns null without opening the file, and a key that is not stored also
        // yields null.
        if(key != null) {
            SharedPreferences settings = context.getSharedPreferences(
                    SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            loadedValue = settings.getString(key, null);
        }

        return loadedValue;
    }

    /**
     * Removes the value for the specified key from the SharedPreferences on the device.
     *
     * @param context
     *            Context
     * @param key
     * 			The key for the value that is to be removed from the SharedPreferences
     */
    public static void removeSharedPreferencesData(Context context, String key) {

        // A null key makes this a no-op, and removing a key that is not stored has no effect.
        if(key != null) {
            // Obtain the application's Preferences
            SharedPreferences settings = context.getSharedPreferences(
                    SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            editor.apply(); // commit changes
        }
    }
}
