/*
 * Schedules one wall-clock alarm that broadcasts to AlertReceiver with a boolean allowed flag, and
 * cancels it again. clearAllAndTriggerAlarmInMillisecs first calls CancelAlarm and then registers
 * a new alarm relative to the current time. Both methods build an intent for the same receiver
 * with request code 0, so they refer to the same PendingIntent and at most one such alarm is
 * pending.
 */
package com.dorlebex.logic.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorlebex.logic.login.LoginTimer;

public class Alert {
	AlarmManager _alarmManager;
	Context _context;

	public Alert(Context context) {
		_alarmManager = (AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE);
		_context = context;
		
	}
	
	/**
	 * millisecs is an offset from now: at a current time T, a value of 90000 sets the alarm for T
	 * + 90000, about ninety seconds later. Nothing happens if the AlarmManager or context is null.
	 */
	public void clearAllAndTriggerAlarmInMillisecs(long millisecs , boolean allowedFlag)
	{
		if ((_alarmManager != null) && (_context != null))
		{
			// Cancel all alarms before setting the alarm for the given time.
			CancelAlarm();
			
			// Open a broadcast receiver that calls a certain activity
			Intent i = new Intent(_context, AlertReceiver.class);
			// allowedFlag have to give to the Alerter receiver as it is, we have to read it later.
			Bundle bundle = new Bundle();
			bundle.putBoolean(AlertReceiver.ALERTRECEIVER_ALLOWED_FLAG, allowedFlag);
			i.putExtras(bundle);
			// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
			// receiver reads the newest allowedFlag.
			PendingIntent PI = PendingIntent.getBroadcast(_context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Get current time 
			long curTime = System.currentTimeMillis();
			// RTC uses wall-clock time and does not wake a sleeping device; the broadcast is
			// delivered when it next wakes.
			_alarmManager.set(AlarmManager.RTC, curTime + millisecs , PI);
			
			// Debug prints
			Log.d("Text", "Dana: AlarmManagerActivity: current time: ");
			LoginTimer.DEBUG_PRINT_TIME_BY_MILLISECS_FROM_START_OF_DAY(curTime);
			Log.d("Text", "Dana: AlarmManagerActivity: Set alarm in: ");
			LoginTimer.DEBUG_PRINT_MILLISECS(millisecs);
			Log.d("Text", "Dana: AlarmManagerActivity: Set alarm to: ");
			LoginTimer.DEBUG_PRINT_TIME_BY_MILLISECS_FROM_START_OF_DAY(curTime + millisecs);
		}
	}
	
	// The intent for the receiver doesn't change so we don't need any extras when cancel
    public void CancelAlarm()
    {
    	if (_context != null)
    	{
	    	Intent intent = new Intent(_context, AlertReceiver.class);
	        // Extras play no part in matching, so with flags 0 this resolves to the same
	        // PendingIntent that clearAllAndTriggerAlarmInMillisecs registers.
	        PendingIntent sender = PendingIntent.getBroadcast(_context, 0, intent, 0);
	        // The AlarmManager is fetched from the context again, so cancelling works even when
	        // the _alarmManager field is null.
	        AlarmManager alarmManager = (AlarmManager)_context.getSystemService(android.content.Context.ALARM_SERVICE);
	        alarmManager.cancel(sender); // To cancel alarm
    	}
    }
}
