package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All SDK values share one private preferences file. A key stored with one type and read as
 * another throws inside the loaders, which then return the default.
 */
public class SharedPreferencesUtils {

    private static final String SDK_SHARED_PREFERENCES_FILE_NAME = "SDK_SHARED_PREFERENCES_FILE_NAME";

/*
 * ==============================================
 *              String Shared Preferences
 * ==============================================
 */

    public static void saveSharedPreferencesData(Context context, String key, String value) {

        // A null context or key is a silent no-op. apply updates memory at once and writes to disk
        // asynchronously.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SDK_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

            // Before saving you need to make sure variable 'sp' is not null and 'key' is not null.
            if (sp != null && key != null) {
                try {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(key, value);
                    editor.apply();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Null when the context or key is null, the key is absent, or the stored value is not a
     * String.
     */
    public static String loadSharedPreferencesData(Context context, String key) {

        String value = null;
        if (context != null && key != null) {
            try {
                SharedPreferences sp = context.getSharedPreferences(SDK_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                // Before getting a value from the SharedPreferences you need to make sure variable 'sp' is not null and 'key' is not null.
                if (sp != null)
                    value = sp.getString(key, null);
            } catch (Exception e) {
            }
        }

        return value;
    }

    /**
     * Unlike the other methods, exceptions here are not caught.
     */
    public static void removeSharedPreferencesData(Context context, String key) {
        if (context != null && key != null) {
            SharedPreferences sp = context.getSharedPreferences(SDK_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }

/*
 * ==============================================
 *              Boolean Shared Preferences
 * ==============================================
 */

    public static void saveBooleanSharedPreferencesData(Context context, String key, boolean value) {

        // Same null rules and asynchronous apply as the String save.
        if (context != null) {
            try {
                SharedPreferences sp = context.getSharedPreferences(SDK_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

                // Before saving you need to make sure variable 'sp' is not null and 'key' is not null.
                if (sp != null && key != null) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(key, value);
                    editor.apply();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * False for an absent key as well; use hasBooleanSharedPreferencesData to tell absent from a
     * stored false.
     */
    public static boolean loadBooleanSharedPreferencesData(Context context, String key) {
        boolean value = false;
        if (context != null && key != null) {
            try {
                SharedPreferences sp = context.getSharedPreferences(SDK_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                // Before getting a value from the SharedPreferences you need to make sure variable 'sp' is not null and 'key' is not null.
                if (sp != null)
                    value = sp.getBoolean(key, false);
            } catch (Exception e) {
            }
        }

        return value;
    }


    /**
     * contains matches a key of any type, not only booleans.
     */
    public static boolean hasBooleanSharedPreferencesData(Context context, String key) {
        boolean value = false;
        if (context != null && key != null) {
            try {
                SharedPreferences sp = context.getSharedPreferences(SDK_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                // Before getting a value from the SharedPreferences you need to make sure variable 'sp' is not null and 'key' is not null.
                if (sp != null)
                    value = sp.contains(key);
            } catch (Exception e) {
            }
        }

        return value;
    }

}
