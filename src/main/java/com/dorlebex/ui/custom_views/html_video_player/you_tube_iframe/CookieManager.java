/*
 * Stores string values in SharedPreferences files chosen by a storage name and a StorageLife,
 * keying each entry by the SHA1 of two joined key parts. Writes and clears go to one file. Reads
 * try the per-name widget file, then the shared session file, then the shared app file, and return
 * the first hit. Each static operation locks on the class, and exceptions are logged and
 * swallowed, so saves and resets fail silently and loads return null.
 */
package com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.EncoderUtils;

public class CookieManager {
    /**
     * LOG
     */
    public static final String TAG = CookieManager.class.getSimpleName();
    private static final String APP_STORAGE = "app";
    private static final String SESSION_STORAGE = "session";
    private static final String WIDGET_STORAGE = "widget";
    private static CookieManager instance = null;

    /**
     * Checks outside the lock first, then creates under the class lock only if still null.
     */
    public static CookieManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (CookieManager.class) {
                if (instance == null) {
                    instance = new CookieManager();
                }
                return instance;
            }
        }
    }

    public static void saveData(Context context, String storageName, String key1, String key2, String value,
                                StorageLife storageLife) {
        synchronized (CookieManager.class) {
            try {

                // The parts are joined before hashing, so ("ab", "c") and ("a", "bc") give the
                // same key.
                String key = EncoderUtils.SHA1(key1 + key2);
                SharedPreferences prefs = context.getSharedPreferences(getSharedPreferenceName(storageName, storageLife),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(key, value);
                // commit writes synchronously, so the value is stored when this returns.
                edit.commit();
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to save data to cookie \n" + e.getMessage());
            }
        }

    }

    public static String loadData(Context context, String storageName, String key1, String key2) {
        synchronized (CookieManager.class) {
            try {
                String key = EncoderUtils.SHA1(key1 + key2);
                // A key saved under WIDGET hides the same key under SESSION or APP, because WIDGET
                // is checked first.
                SharedPreferences prefs = context.getSharedPreferences(
                        getSharedPreferenceName(storageName, StorageLife.WIDGET), Context.MODE_PRIVATE);
                String retVal = prefs.getString(key, null);
                if (retVal == null) {
                    prefs = context.getSharedPreferences(getSharedPreferenceName(storageName, StorageLife.SESSION),
                            Context.MODE_PRIVATE);
                    retVal = prefs.getString(key, null);

                    if (retVal == null) {
                        prefs = context.getSharedPreferences(getSharedPreferenceName(storageName, StorageLife.APP),
                                Context.MODE_PRIVATE);
                        retVal = prefs.getString(key, null);
                    }
                }

                return retVal;

            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to load data to cookie \n" + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Clears only the one file that storageName and storageLife select.
     */
    public static void resetStorage(Context context, String storageName, StorageLife storageLife) {
        synchronized (CookieManager.class) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(getSharedPreferenceName(storageName, storageLife),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.clear();
                edit.commit();
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to reset  cookie \n" + e.getMessage());
            }
        }

    }

    /**
     * Only WIDGET files are per storage name, e.g. "player" gives "playerwidget". APP and SESSION
     * map to "app" and "session" for any name, so resetting one of those clears it for every
     * storage name.
     */
    private static String getSharedPreferenceName(String storageName, StorageLife storageLife) {
        String storageTypeName = null;

        switch (storageLife) {
            case APP:
                storageTypeName = APP_STORAGE;
                break;
            case SESSION:
                storageTypeName = SESSION_STORAGE;
                break;
            case WIDGET:
                storageTypeName = storageName + WIDGET_STORAGE;
                break;

        }

        return storageTypeName;
    }

}
