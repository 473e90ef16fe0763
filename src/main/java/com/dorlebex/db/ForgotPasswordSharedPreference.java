/*
 * Persists one long timestamp under a fixed key in a private SharedPreferences file named
 * forgot_password. The constructor opens the file once, and both accessors reuse that handle.
 */
package com.dorlebex.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference data holder for the forgot password timestamp
 * 
 */
public class ForgotPasswordSharedPreference {
	/**
	 * the name of the sharedPref file name
	 */
	public static final String PREFS_NAME = "forgot_password";

	/**
	 * The last time the password was updated
	 */
	public static final String LAST_TIME_PASSWORD_UPDATE_TIMESTAMP = "last_time_password_update_timestamp";

	/**
	 * Hold a shared preference object to hold the data of forgot password
	 * settings
	 */
	private SharedPreferences _forgotPassShPref = null;

	/**
	 * Hold the app context
	 */
	private Context _context = null;

	/**
	 * Basic c'tor
	 * 
	 * @param context
	 */
	public ForgotPasswordSharedPreference(Context context) {
		_context = context;
		// context must be non-null here, or construction throws.
		_forgotPassShPref = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Get the last time the password had successfully updated
	 * 
	 * @return the last time the password had updated, 0 if none was stored
	 */
	public long getLastPasswordUpdateTimestamp() {
		// A key that was never set reads as 0, so a stored 0 looks the same as no value.
		return _forgotPassShPref.getLong(LAST_TIME_PASSWORD_UPDATE_TIMESTAMP, 0);

	}

	/**
	 * Set the last time the password had successfully updated
	 * 
	 * @return true if the timestamp got updated false otherwise
	 */
	public boolean setLastPasswordUpdateTimestamp(long timestamp) {
		boolean result = false;
		try {
			SharedPreferences.Editor editor = _forgotPassShPref.edit();
			editor.putLong(LAST_TIME_PASSWORD_UPDATE_TIMESTAMP, timestamp);
			// commit writes synchronously before returning. result becomes true once the edit, put
			// and commit calls run without throwing.
			editor.commit();
			result = true;

		} catch (Exception e) {

		}
		return result;
	}
}
