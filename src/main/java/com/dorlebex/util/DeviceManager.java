/*
 * Device facts for the older screens: screen size and density factor, the orientation a screen
 * takes (landscape on tablets, portrait on phones), the first Google account's e-mail and the
 * current default launcher.
 */
package com.dorlebex.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.ScreenUtils;

public class DeviceManager {

	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	/** Screen width (isWidth) or height in pixels. */
	public static int getScreenSize(Context context, boolean isWidth) {
		return ScreenUtils.getScreenSize(context, isWidth);
	}

	public static double getDeviceDPIFactor(Context context) {
		return ScreenUtils.getDeviceDPIFactor(context);
	}

	/** Locks the activity to landscape on a tablet and to portrait otherwise; true for landscape. */
	public static boolean setOrientation(Context context, Activity activity) {
		boolean isLandscape = ScreenUtils.getIsTablet(context);
		activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return isLandscape;
	}

	/** The e-mail of the first Google account on the device, or null when there is none. */
	public static String getDeviceFirstEmailAccounts(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
			return accounts.length > 0 ? accounts[0].name : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getCurrentDefaultLauncherPackageName(Context context) {
		return DeviceUtils.getCurrentDefaultLauncherPackageName(context);
	}
}
