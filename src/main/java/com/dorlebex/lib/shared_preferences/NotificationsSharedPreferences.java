package com.dorlebex.lib.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * this class encapsulate the access to notifications related shared preferences properties.
 */
public class NotificationsSharedPreferences extends BaseSharedPreferences
{
	/**
	 * Set notification id
	 * @param currentContext
	 * @param notID
	 */
	public static void setLastNotificationID(Context currentContext, int notID)
	{
		// Stores the id as given. The caller must work out the next id itself.
		SharedPreferences prefs = currentContext.getSharedPreferences(
				SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(NOTIFICATION_ID_NUM, notID);
		editor.apply();
	}
	
	/**
	 * get last notification id
	 * @param currentContext
	 * @return
	 */
	public static int getLastNotificationID(Context currentContext)
	{
		SharedPreferences prefs = currentContext.getSharedPreferences(
				SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		// -1 means no notification id has been saved yet.
		return prefs.getInt(NOTIFICATION_ID_NUM, -1);
	}
}
