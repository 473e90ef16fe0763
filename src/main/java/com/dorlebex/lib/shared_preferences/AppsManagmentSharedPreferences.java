package com.dorlebex.lib.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * this class encapsulate the access to Apps Managment related shared preferences properties.
 *
 */
public final class AppsManagmentSharedPreferences extends BaseSharedPreferences
{
	/**
	 * save last preloaded apps verion
	 * @param currentContext
	 * @param version
	 */
	public static void setlastPreloadedAppsVersion(Context currentContext, int version)
	{
		// Writes to the shared file under PRELOADED_APPS_VERION. apply returns at once and writes
		// to disk later.
		SharedPreferences prefs = currentContext.getSharedPreferences(
				SHARED_PREFERENCES_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PRELOADED_APPS_VERION, version);
		editor.apply();
	}

	/**
	 * get the last preloaded apps version 
	 * @param currentContext
	 * @return
	 */
	public static int getlastPreloadedAppsVersion(Context currentContext)
	{
		SharedPreferences prefs = currentContext.getSharedPreferences(
				SHARED_PREFERENCES_KEY,
				Context.MODE_PRIVATE);
		// -1 means no version has ever been saved.
		return prefs.getInt(PRELOADED_APPS_VERION, -1);
	}
}
