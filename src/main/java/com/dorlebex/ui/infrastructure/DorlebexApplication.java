/*
 * Application API of the older screens: holds the data repository, the guest-mode flag, the last
 * shown screen, the current login, flags one screen sets for the next (kid added, catalog changed,
 * finish this activity, alert to show), the apps the market has downloaded, and an event tracker
 * that reports to Flurry.
 */
package com.dorlebex.ui.infrastructure;

import android.app.Activity;
import android.app.Application;

import com.dorlebex.db.DorlebexDataRepository;
import com.dorlebex.logic.login.Login;
import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DorlebexApplication extends Application
{
	private static DorlebexApplication _instance;
	private static boolean _isGuestMode = false;

	private DorlebexDataRepository _dorlebexRepository;
	private final Tracker _tracker = new Tracker();
	private WeakReference<Activity> _lastActivity;
	private Login _login;
	private boolean _isKidAdded = false;
	private boolean _isCatalogIdChanged = false;
	private boolean _finishThisActivity = true;
	private boolean _toDisplayAlertDialog = false;
	private ArrayList<String> _marketDownloadedApps;

	@Override
	public void onCreate()
	{
		super.onCreate();
		_instance = this;
	}

	public static DorlebexApplication global()
	{
		return _instance;
	}

	public static boolean getIsGuestMode()
	{
		return _isGuestMode;
	}

	public static void setIsGuestMode(boolean isGuestMode)
	{
		_isGuestMode = isGuestMode;
	}

	public Tracker getTracker()
	{
		return _tracker;
	}

	/** One repository for the process, made on first use. */
	public synchronized DorlebexDataRepository getDorlebexRepository()
	{
		if (_dorlebexRepository == null)
		{
			_dorlebexRepository = new DorlebexDataRepository(this);
		}
		return _dorlebexRepository;
	}

	public void setLastActivity(Activity activity)
	{
		_lastActivity = new WeakReference<Activity>(activity);
	}

	public Activity getLastActivity()
	{
		return _lastActivity == null ? null : _lastActivity.get();
	}

	public void setLogin(Login login)
	{
		_login = login;
	}

	public void setIsKidAdded(boolean isKidAdded)
	{
		_isKidAdded = isKidAdded;
	}

	public void setIsCatalogIdChanged(boolean isCatalogIdChanged)
	{
		_isCatalogIdChanged = isCatalogIdChanged;
	}

	public void setFinishThisActivity(boolean finishThisActivity)
	{
		_finishThisActivity = finishThisActivity;
	}

	public boolean finishThisActivity()
	{
		return _finishThisActivity;
	}

	public void setToDisplayAlertDialog()
	{
		_toDisplayAlertDialog = true;
	}

	public void setMarketDownloadedApps(Collection<String> packageNames)
	{
		_marketDownloadedApps = new ArrayList<String>(packageNames);
	}

	public ArrayList<String> getMarketDownloadedApps()
	{
		return _marketDownloadedApps;
	}

	public void cleanDorlebexMarketDownloadedAppsArray()
	{
		if (_marketDownloadedApps != null)
		{
			_marketDownloadedApps.clear();
		}
	}

	/** Reports screen views and item use as Flurry events. */
	public static class Tracker
	{
		public void trackEvent(String eventName)
		{
			FlurryAgent.logEvent(eventName);
		}

		public void trackSiteView(String siteId)
		{
			trackItem("site_view", siteId);
		}

		public void trackGamePlay(String gameId)
		{
			trackItem("game_play", gameId);
		}

		public void trackVideosItemsView(String channelId)
		{
			trackItem("videos_items_view", channelId);
		}

		private void trackItem(String eventName, String itemId)
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("item_id", itemId);
			FlurryAgent.logEvent(eventName, params);
		}
	}
}
