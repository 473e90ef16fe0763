/*
 * Turns the system screen-on and screen-off broadcasts into a boolean: true for on, false for off.
 * Each matching broadcast goes first to the listener set through setScreenStateListener, if one is
 * set, and then to the event logger with the application instance. The receiver is registered with
 * the filter from getIntentFilter.
 */
package com.dorlebex.recievers_and_listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;

public class ScreenReceiver extends BroadcastReceiver
{
	private ScreenStateListener mScreenStateListener = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (mScreenStateListener != null)
		{
			if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				mScreenStateListener.onScreenStateChanged(false);
			}
			else if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				mScreenStateListener.onScreenStateChanged(true);
			}
		}

		// Logging runs whether or not a listener is set, so screen changes are recorded even
		// before setScreenStateListener is called.
		if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
		{
			LogEventHelperTypeEvent.sendScreenStateChange(DorlebexApplication.getApplicationInstance(),
					false);
		}
		else if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON))
		{
			LogEventHelperTypeEvent.sendScreenStateChange(DorlebexApplication.getApplicationInstance(), true);
		}
	}

	public void setScreenStateListener(ScreenStateListener screenStateListenerr)
	{
		mScreenStateListener = screenStateListenerr;
	}

	public IntentFilter getIntentFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

		return intentFilter;
	}


	public interface ScreenStateListener
	{
		public void onScreenStateChanged(boolean activated);
	}




}
