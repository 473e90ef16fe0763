package com.dorlebex.lib.shared_preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

public class GeneralSharedPreferences extends BaseSharedPreferences
{

	/**
	 * Defaults to false when the flag has never been set.
	 */
	public synchronized static boolean getIfStartKidGallery(Context context)
	{

		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(BaseSharedPreferences.START_KID_GALLERY, false);
	}
	public synchronized static void setStartKidGallery(Context context , boolean startKidGallery)
	{
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(START_KID_GALLERY, startKidGallery);
		editor.apply();
	}


	/***
	 * Set isApplicationRunning shared preferences value 
	 * @param context
	 * @param isrunning
	 */
	public synchronized static void setApplicationRunning(final Context context, final boolean isrunning)
	{
		// The write runs on a background thread with commit. A getIsApplicationRunning call made
		// right after this may still see the old value, because synchronized only covers starting
		// the task.
		new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean(BaseSharedPreferences.IS_DORLEBEX_RUNNING_AND_SHOWN_KEY, isrunning);
				editor.commit();
				return null;
			}
		}.execute();

	}

	/***
	 * 
	 * Return isApplicationRunning shared preferences value
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static boolean getIsApplicationRunning(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(BaseSharedPreferences.IS_DORLEBEX_RUNNING_AND_SHOWN_KEY, false);
	}

	/**
	 * check whether the guest mode dialog flag for the store is set,
	 * and clear the flag
	 *  
	 * @return
	 */
	public synchronized static boolean isShowGuestModeDialogForDorlebexStore(Context ctx)
	{
		SharedPreferences sharedPreferencesData = ctx.getSharedPreferences(
				"sharedPreferencesDataFile", Context.MODE_PRIVATE);
		// Any non-null string stored under the key counts as the flag being set.
		boolean showGuestModeDailog = sharedPreferencesData.getString(
				"SHARED_PREFERENCES_KEY_FOR_GUEST_LIMITATION_DIALOG", null) == null ? false
				: true;
		// remove the flag so the indication is shown only once
		SharedPreferences.Editor editor = sharedPreferencesData.edit();
		// The key is removed on every call, so a second call returns false until something writes
		// the key again.
		editor.remove("SHARED_PREFERENCES_KEY_FOR_GUEST_LIMITATION_DIALOG").commit();
		return showGuestModeDailog;
	}
	
	/**
	 * clear the guest mode special event for dorlebex store
	 * @param ctx
	 */
	public synchronized static void clearShowGuestModeDialogForDorlebexStoreFlag(Context ctx)
	{
		if(ctx!=null)
		{
			SharedPreferences sharedPreferencesData = ctx.getSharedPreferences(
					"sharedPreferencesDataFile", Context.MODE_PRIVATE);
			// remove the flag
			SharedPreferences.Editor editor = sharedPreferencesData.edit();
			editor.remove("SHARED_PREFERENCES_KEY_FOR_GUEST_LIMITATION_DIALOG").commit();
		}
	}

	/***
	 * save wallpaper color 
	 * @param ctx
	 * @param sharedPreferenceKeyForWallpaperColor
	 * @param wallpaperColor
	 */
	public synchronized static void savePostProcessedWallapaperColor(Context ctx,
			String sharedPreferenceKeyForWallpaperColor,int wallpaperColor)
	{
		if(ctx!=null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(sharedPreferenceKeyForWallpaperColor,wallpaperColor);
			editor.commit();
		}
	}
	
	/***
	 * get saved wallpaper color
	 * @param ctx
	 * @param sharedPreferenceKeyForWallpaperColor
	 * @return
	 */
	public synchronized static int getPostProcessedWallapaperColor(Context ctx,
			String sharedPreferenceKeyForWallpaperColor)
	{
		// Returns 0 when the context or key is null or nothing is stored.
		int savedWallpaperColor = 0;
		if(ctx!=null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			if(sharedPreferenceKeyForWallpaperColor!= null)
			{
				savedWallpaperColor = prefs.getInt(sharedPreferenceKeyForWallpaperColor, 0);
			}
		}
		return savedWallpaperColor;
	}
	
	/**
	 *  this function checks if the saved version code of the last
	 *  ran version differs from the current version code,
	 *  and saves the current version code if so
	 * @param currentContext
	 * @return
	 */
	public synchronized static boolean isNeedResetAppDB(Context currentContext)
	{
		// Returns true on the first run and after every version code change, and stores the new
		// code so the next call returns false. If the version code can't be read, it returns false
		// and stores nothing.
		boolean needReset = false;
		if (currentContext != null)
		{
			// get current version code
			int currentVersionCode = -1;
			try
			{
				PackageInfo pInfo = currentContext.getPackageManager().getPackageInfo(currentContext.getPackageName(), 0);
				if (pInfo != null)
				{
					currentVersionCode = pInfo.versionCode;
				}
			}
			catch (Exception e)
			{
				// version code stays unknown
			}
			// -1 stands for an unknown version code, both here and as the default for the stored
			// value.
			if (currentVersionCode != -1)
			{
				SharedPreferences prefs = currentContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
				int lastSavedVersion = prefs.getInt(LAST_RUNNING_VERSION, -1);
				if ((lastSavedVersion == -1 || currentVersionCode != lastSavedVersion))
				{
					needReset = true;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(LAST_RUNNING_VERSION, currentVersionCode);
					editor.apply();
				}
			}
		}
		return needReset;
	}
	
	/**
	 * @param ctx
	 * @param shouldRelaunch
	 */
	public synchronized static void setNeedToRelaunchOnBoot(Context ctx, boolean shouldRelaunch)
	{
		if(ctx!=null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(RELOUNCH_ON_BOOT_KEY,shouldRelaunch);
			editor.apply();
		}
	}
	
	

	/**
	 * @param ctx
	 * @return
	 */
	public synchronized static boolean isNeedToRelaunchOnBoot(Context ctx)
	{
		boolean shouldRelaunch = false;
		if(ctx!=null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			shouldRelaunch = prefs.getBoolean(RELOUNCH_ON_BOOT_KEY, false);
		}
		return shouldRelaunch;
	}
	
	/**
	 * update On Back To Desktop interstitial refresh Counter
	 * @param ctx
	 * @param refreshCounter
	 */
	public synchronized static void updateOnBackInterstitialRefreshCounter(Context ctx, int refreshCounter)
	{
		if(ctx!=null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(BACK_TO_DESKTOP_INTERSTITIAL_REFRESH_COUNTER, refreshCounter);
			editor.apply();
		}
	}
	
	/**
	 * update On App Click interstitial refresh Counter
	 * 
	 * 
	 * @param ctx
	 * @param refreshCounter
	 */
	public synchronized static void updateOnAppClickInterstitialRefreshCounter(Context ctx, int refreshCounter)
	{
		if(ctx!=null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(APP_CLICK_INTERSTITIAL_REFRESH_COUNTER, refreshCounter);
			editor.apply();
		}
	}
	/**
	 * get On App Click interstitial refresh Counter
	 * 
	 * 
	 * @param ctx
	 * @return
	 */
	public synchronized static int getOnAppClickInterstitialRefreshCounter(Context ctx)
	{
		// Defaults to 1, the same value the refresh counters go back to after an ad is shown.
		int refreshCounter = 1;
		if(ctx!=null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			refreshCounter =  prefs.getInt(APP_CLICK_INTERSTITIAL_REFRESH_COUNTER, 1);
		}
		return refreshCounter;
	}
	
	/**
	 * update Video Ad View Refresh Counter
	 * @param ctx
	 * @param refreshCounter
	 */
	public synchronized static void updateVideoAdViewRefreshCounter(Context ctx, int refreshCounter)
	{
		if(ctx!=null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(VIDEO_AD_REFRESH_COUNTER, refreshCounter);
			editor.apply();
		}
	}
	
	

	/**
	 * reset the entire interstitial counter
	 * @param ctx
	 */
	public synchronized static void resetInterstitialCounter(Context ctx)
	{
		// ctx must not be null here. Only the back-to-desktop counters are reset; the app click
		// and video counters keep their values.
		SharedPreferences prefs = ctx.getSharedPreferences(
				SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(BACK_TO_DESKTOP_INTERSTITIAL_REFRESH_COUNTER ,1);
		editor.putInt(BACK_TO_DESKTOP_INTERSTITIAL_X_TIMES_COUNTER ,0);
		editor.apply();
	}
	/**
	 * check if interstitial ad should be shown or not on back 
	 * BY general interstitial settings counters 
	 * 
	 * @param ctx
	 * @param showEveryXtimes
	 * @param refreshRate
	 * @return
	 */
	public synchronized static boolean getIsShowOnBackInterstitial(Context ctx, int showEveryXtimes, int refreshRate)
	{
		// Example with showEveryXtimes = 2 and refreshRate = 3: calls 1–3 count up the X-times
		// counter and return false. After that the refresh counter goes 1→2 and 2→3 with false,
		// then resets to 1 and returns true on call 6, and again on calls 9, 12 and so on.
		boolean isShowInterstitial = false;
		if(ctx!=null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			
			// take the interstitial internal counter 
			int accumulatedCounterSavedValue = prefs.getInt(BACK_TO_DESKTOP_INTERSTITIAL_X_TIMES_COUNTER, 0);
			Editor editor = null;
			SharedPreferences.Editor prefsEditor = prefs.edit();

			// check if the first X times were already counted
			boolean showEveryTime = showEveryXtimes > 0 && accumulatedCounterSavedValue <= showEveryXtimes ? false : true;
			// get X times 
			if(!showEveryTime){
				accumulatedCounterSavedValue++;
				prefsEditor.putInt(BACK_TO_DESKTOP_INTERSTITIAL_X_TIMES_COUNTER, accumulatedCounterSavedValue);
				// apply updates the in-memory values at once, so the next call sees the new count
				// even before the disk write.
				prefsEditor.apply();
			}
			
			// check if to show every x times the interstitial or unlimited 
			if (showEveryTime && refreshRate > 0)
			{
				// take the interstitial refresh rate and params
				int refreshCounter = prefs.getInt(BACK_TO_DESKTOP_INTERSTITIAL_REFRESH_COUNTER, 1);
				if(refreshCounter < refreshRate)
				{
					refreshCounter ++;
					// increase the refresh counter
					prefsEditor.putInt(BACK_TO_DESKTOP_INTERSTITIAL_REFRESH_COUNTER, refreshCounter);
					prefsEditor.apply();
				}
				else
				{
					// show the current interstitial and reset the refresh counter
					prefsEditor.putInt(BACK_TO_DESKTOP_INTERSTITIAL_REFRESH_COUNTER, 1);
					prefsEditor.apply();
					isShowInterstitial = true;
				}
			}
		}
		return isShowInterstitial;
	}
	
	/**
	 * check if Video ad should be shown or not on back 
	 * By general video ad settings counters 
	 * 
	 * @param ctx
	 * @param showEveryXtimes
	 * @param refreshRate
	 * @return
	 */
	public synchronized static boolean getIsShowVideoAds(Context ctx, int showEveryXtimes, int refreshRate)
	{
		// Same counting as getIsShowOnBackInterstitial, but it uses the video counters, which
		// resetInterstitialCounter does not touch.
		boolean isShowInterstitial = false;
		if(ctx!=null)
		{
			SharedPreferences prefs = ctx.getSharedPreferences(
					SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
			
			// take the interstitial internal counter 
			int accumulatedCounterSavedValue = prefs.getInt(VIDEO_AD__X_TIMES_COUNTER, 0);
			SharedPreferences.Editor editor = prefs.edit();

			// check if the first X times were already counted
			boolean showEveryTime = showEveryXtimes > 0 && accumulatedCounterSavedValue <= showEveryXtimes ? false : true;
			// get X times 
			if(!showEveryTime){
				accumulatedCounterSavedValue++;
				editor.putInt(VIDEO_AD__X_TIMES_COUNTER, accumulatedCounterSavedValue);
				editor.apply();
			}
			
			// check if to show every x times the interstitial or unlimited 
			if (showEveryTime && refreshRate > 0)
			{
				// take the interstitial refresh rate and params
				int refreshCounter = prefs.getInt(VIDEO_AD_REFRESH_COUNTER, 1);
				if(refreshCounter < refreshRate)
				{
					refreshCounter ++;
					// increase the refresh counter
					editor.putInt(VIDEO_AD_REFRESH_COUNTER, refreshCounter);
					editor.apply();
				}
				else
				{
					// show the current interstitial and reset the refresh counter
					editor.putInt(VIDEO_AD_REFRESH_COUNTER, 1);
					editor.apply();
					isShowInterstitial = true;
				}
			}
		}
		return isShowInterstitial;
	}
	

}
