/*
 * The old version's app monitor service. Screens start it and bind to it; through its binder they
 * say whether the system settings screen may be shown (e.g. the Wi-Fi settings from the
 * no-network dialog), which isSettingsActivityAllowed reports.
 */
package com.dorlebex.logic.safety;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppsMonitorService extends Service
{
	private static volatile boolean _isSettingsActivityAllowed = false;

	private final IDorlebex_AIDL.Stub _binder = new IDorlebex_AIDL.Stub()
	{
		@Override
		public void setIsSettingsActivityAllowed(boolean isAllowed)
		{
			_isSettingsActivityAllowed = isAllowed;
		}
	};

	public static boolean isSettingsActivityAllowed()
	{
		return _isSettingsActivityAllowed;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return _binder;
	}
}
