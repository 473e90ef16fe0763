/*
 * Saves, reads and removes string values in one fixed shared-preferences file, which is opened by
 * name through the given Context on every call. The four-argument forms take the file mode from
 * the caller, and the shorter overloads delegate to them with MODE_PRIVATE. A null context turns
 * any call into a no-op or a null result. Writes are applied asynchronously through an editor, so
 * they may not be on disk when the method returns.
 */
package com.dorlebex.lib.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {


    private static final String GENERAL_SHARED_PREFERENCES_FILE_NAME = "GENERAL_SHARED_PREFERENCES_FILE_NAME";

    public static void saveSharedPreferencesData(Context context, String key, String value, int type) {

        if (context != null) {

            // A null key skips the write, but a null value is still passed on, and Android treats
            // putString with null like a remove of that key.
            SharedPreferences preferences = context.getSharedPreferences(GENERAL_SHARED_PREFERENCES_FILE_NAME, type);
            if (key != null ) {

                SharedPreferences.Editor editor = preferences.edit();

                editor.putString(key, value);
                editor.apply();
            }
        }
    }


    /**
     * Returns null for a null context, a null key or a key that is not in the file.
     */
    public static String loadSharedPreferencesData(Context context, String key, int type) {
        String value = null;

        if (context != null && key != null) {

            SharedPreferences preferences = context.getSharedPreferences(GENERAL_SHARED_PREFERENCES_FILE_NAME, type);

            value = preferences.getString(key, null);
        }

        return value;
    }

    /**
     * The default applies only once the file is read: a null context or key returns null, not
     * defaultValue.
     */
    public static String loadSharedPreferencesData(Context context, String key, String defaultValue, int type) {
        String value = null;

        if (context != null && key != null) {

            SharedPreferences preferences = context.getSharedPreferences(GENERAL_SHARED_PREFERENCES_FILE_NAME, type);

            value = preferences.getString(key, defaultValue);
        }

        return value;
    }

    public static void removeSharedPreferencesData(Context context, String key, int type) {

        if (context != null && key != null) {

            SharedPreferences preferences = context.getSharedPreferences(GENERAL_SHARED_PREFERENCES_FILE_NAME, type);

            SharedPreferences.Editor editor = preferences.edit();

            editor.remove(key);

            editor.apply();
        }
    }


    public static void saveSharedPreferencesData(Context context, String key, String value) {

        if (context != null) {

            saveSharedPreferencesData(context, key, value, Context.MODE_PRIVATE);
        }
    }


    public static String loadSharedPreferencesData(Context context, String key) {
        String value = null;

        if (context != null ) {

            value = loadSharedPreferencesData(context, key, Context.MODE_PRIVATE);
        }

        return value;
    }

    public static String loadSharedPreferencesData(Context context, String key, String defaultValue) {
        String value = null;

        if (context != null ) {

            value = loadSharedPreferencesData(context, key, defaultValue, Context.MODE_PRIVATE);
        }

        return value;
    }

    public static void removeSharedPreferencesData(Context context, String key) {

        if (context != null ) {

            removeSharedPreferencesData(context, key, Context.MODE_PRIVATE);
        }
    }
}
