/*
 * Keeps one app name string in a private SharedPreferences file named installed_apps. Each set
 * replaces the previous value, so only the latest name is held.
 */
package com.dorlebex.db;

import android.content.Context;
import android.content.SharedPreferences;

public class InstalledAppSharedPreference {
	/**
	 * the name of the sharedPref file name
	 */
	public static final String PREFS_NAME = "installed_apps";

	/**
	 * The last app name we have installed
	 */
	public static final String INSTALLED_APPS_NAME = "installed_apps_name";

	/**
	 * Hold a shared preference object to hold the data of installed app
	 */
	private SharedPreferences _installedShPref = null;

	/**
	 * Hold the app context
	 */
	private Context _context = null;

	/**
	 * Basic c'tor
	 * 
	 * @param context
	 */
	public InstalledAppSharedPreference(Context context) {
		_context = context;
		_installedShPref = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Get the last installed app name
	 * 
	 * @return the last installed app name
	 */
	public String getLastInstalledAppName() {
		// Returns null until a name has been set.
		return _installedShPref.getString(INSTALLED_APPS_NAME, null);

	}

	/**
	 * Set the last installed app name
	 * 
	 * @return true if the app name got saved false otherwise
	 */
	public boolean setLastInstalledAppName(String appName) {
		boolean result = false;
		try {
			SharedPreferences.Editor editor = _installedShPref.edit();
			// Storing null through putString removes the key, so the getter then gives null again.
			editor.putString(INSTALLED_APPS_NAME, appName);
			// commit writes synchronously, so the new name is on disk before the method returns
			// true.
			editor.commit();
			result = true;

		} catch (Exception e) {

		}
		return result;
	}
}
