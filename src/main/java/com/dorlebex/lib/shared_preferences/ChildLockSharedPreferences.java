package com.dorlebex.lib.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps its values in a separate file, not in SHARED_PREFERENCES_KEY, so the keys here never clash
 * with those in BaseSharedPreferences.
 */
public class ChildLockSharedPreferences {
	
	
	/**
	 * shared preferences file name, to manage user spf
	 */
	private static final String SAFE_ENVIRONMENT_SHARED_PREFERENCES_FILE_NAME = "SAFE_ENVIRONMENT_SHARED_PREFERENCES_FILE_NAME";
	public static final String SKIP = "SKIP";
	public static final String ACTIVATE = "ACTIVATE";
	public static final String REMEMBER_CHOISE = "REMEMBER_CHOISE";

	/**
	 * save shared preferences property
	 * @param ctx
	 * @param key
	 * @param value
	 */
	public static void saveSharedPreferencesData (Context ctx , String key , String value)
	{
		//MODE_MULTI_PROCESS used to support multiprocess 
		SharedPreferences prefs = ctx.getSharedPreferences(SAFE_ENVIRONMENT_SHARED_PREFERENCES_FILE_NAME , Context.MODE_MULTI_PROCESS| Context.MODE_PRIVATE);
		// A null key is ignored silently and nothing is written.
		if (key!=null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key,value);
			editor.apply();
		}
	}
	
	/**
	 * 
	 * get shared preferences properties 
	 * @param ctx
	 * @param key
	 */
	public static String loadSharedPreferencesData (Context ctx , String key)
	{
		// Returns null when the key is null or nothing is stored under it.
		String value = null;
		if (key!=null)
		{
			// support multiprocess 
			SharedPreferences prefs = ctx.getSharedPreferences(SAFE_ENVIRONMENT_SHARED_PREFERENCES_FILE_NAME , Context.MODE_MULTI_PROCESS| Context.MODE_PRIVATE);
			value = prefs.getString(key, null);
		}
		return value;
	}
	
	/**
	 * remove shared preferences property
	 * @param ctx
	 * @param key
	 */
	public static void removeSharedPreferencesData (Context ctx , String key)
	{
		// A null key is ignored, so the call does nothing.
		if (key!=null)
		{
			// support multiprocess 
			SharedPreferences prefs = ctx.getSharedPreferences(SAFE_ENVIRONMENT_SHARED_PREFERENCES_FILE_NAME , Context.MODE_MULTI_PROCESS| Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(key);
			editor.apply();
		}
	}
}
