/*
 * Screen metrics of an activity's display.
 */
package com.dorlebex.ui.infrastructure;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreensUtil
{
	/**
	 * Fills a new DisplayMetrics from the activity's default display on every call, so each getter
	 * reads fresh values and nothing is cached.
	 */
	private static DisplayMetrics getMetrics(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static int getScreenWidth(Activity activity)
	{
		return getMetrics(activity).widthPixels;
	}

	/**
	 * Each getter calls getMetrics anew, so reading width and height costs two lookups.
	 */
	public static int getScreenHeigth(Activity activity)
	{
		return getMetrics(activity).heightPixels;
	}

	/** The display's density in dots per inch. */
	public static int getScreenDensity(Activity activity)
	{
		return getMetrics(activity).densityDpi;
	}
}
