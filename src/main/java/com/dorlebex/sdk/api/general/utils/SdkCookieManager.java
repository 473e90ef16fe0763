/*
 * Stores string values in SharedPreferences under keys made by EncoderUtils.SHA1 from storageKey +
 * keyId, and reads them back. saveData and resetStorage choose one preferences file from the
 * StorageLife value: a "session" file and an "app" file shared by every requestor, or a
 * per-requestor file named requestorName + "widget". loadData searches the widget, session and app
 * files in turn and returns the first value found. All three operations lock on the class, and
 * each logs and swallows any exception.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.content.SharedPreferences;
import com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe.StorageLife;
import com.dorlebex.lib.util.EncoderUtils;

public class SdkCookieManager {

	private final static String SESSION_STORAGE = "session";
	private final static String APP_STORAGE = "app";
	private final static String WIDGET_STORAGE = "widget";
	public final static String TAG = SdkCookieManager.class.getSimpleName();

	private static SdkCookieManager instance = null;
	
	/**
	 * Lazily creates a single instance under the class lock; the static methods in this class do
	 * not use it.
	 */
	public static SdkCookieManager getInstance() {
		if (instance == null) {
			synchronized (SdkCookieManager.class) {
				if (instance == null){
					instance = new SdkCookieManager();
				}
				return instance;
			}
		}
		return instance;
	}

	public static void saveData(Context context, String requestorName, String storageKey, String keyId, String data,
			StorageLife storageType) {
		synchronized (SdkCookieManager.class) {
			try {
				// Only the joined text goes into EncoderUtils.SHA1, so storageKey "ab" with keyId
				// "c" reaches the same entry as "a" with "bc".
				final String finalKey = EncoderUtils.SHA1(storageKey + keyId);
				SharedPreferences prefs = context
						.getSharedPreferences(getSharedPreferenceName(requestorName, storageType), Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putString(finalKey, data);
				// apply() updates the in-memory preferences at once and writes to disk in the
				// background, so a loadData right afterwards already sees the value.
				editor.apply();
			} catch (Exception e) {
				SDKLogger.printErrorLog(TAG, "Error when trying to save data to cookie \n" + e.getMessage());
			}

		}
	}

	/**
	 * Takes no StorageLife. Because the widget file is checked first, a WIDGET value hides one
	 * saved under the same key in the session or app file.
	 */
	public static String loadData(Context context, String requestorName, String storageKey, String keyId) {
		synchronized (SdkCookieManager.class) {
			try {
				final String finalKey = EncoderUtils.SHA1(storageKey + keyId);
				SharedPreferences prefs = context
						.getSharedPreferences(getSharedPreferenceName(requestorName, StorageLife.WIDGET), Context.MODE_PRIVATE);
				String data = prefs.getString(finalKey, null);
				if (data != null) {
					return data;
				}
				prefs = context.getSharedPreferences(getSharedPreferenceName(requestorName, StorageLife.SESSION), Context.MODE_PRIVATE);
				data = prefs.getString(finalKey, null);
				if (data != null) {
					return data;
				}
				prefs = context.getSharedPreferences(getSharedPreferenceName(requestorName, StorageLife.APP), Context.MODE_PRIVATE);
				data = prefs.getString(finalKey, null);
				// null when no file holds the key.
				return data;
			} catch (Exception e) {
				SDKLogger.printErrorLog(TAG, "Error when trying to load data to cookie \n" + e.getMessage());
			}

			return null;
		}
	}

	/**
	 * Clears the whole file, so resetting SESSION or APP wipes the values of every requestor,
	 * while WIDGET clears only this requestor's file.
	 */
	public static void resetStorage(Context context, String requestorName, StorageLife storageType) {
		synchronized (SdkCookieManager.class) {
			try {
				SharedPreferences prefs = context
						.getSharedPreferences(getSharedPreferenceName(requestorName, storageType), Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.apply();
			} catch (final Exception e) {
				SDKLogger.printErrorLog(TAG, "Error when trying to reset  cookie \n" + e.getMessage());
			}
		}
	}

	private static String getSharedPreferenceName(String requestorName, StorageLife type) {
		String storageName = null;
		switch (type) {
		case SESSION:
			storageName = SESSION_STORAGE;
			break;
		case APP:
			storageName = APP_STORAGE;
			break;
		case WIDGET:
			// e.g. requestorName "feed" gives the file name "feedwidget".
			storageName = requestorName + WIDGET_STORAGE;
			break;
		default:
			break;
		}
		return storageName;
	}
}
