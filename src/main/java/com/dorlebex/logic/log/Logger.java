/*
 * Log helper of the older screens (cf. lib.util.AppLogger): debug lines by tag, errors with their
 * throwable.
 */
package com.dorlebex.logic.log;

import android.util.Log;

public class Logger {

	public static final String GENERAL_TAG = "DORLEBEX";

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void e(Throwable throwable, String message) {
		e(GENERAL_TAG, throwable, message);
	}

	public static void e(String tag, Throwable throwable, String message) {
		Log.e(tag, String.valueOf(message), throwable);
	}
}
