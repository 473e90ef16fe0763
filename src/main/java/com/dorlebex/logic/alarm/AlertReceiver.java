/*
 * Handles the alarm broadcast set by Alert. It reads the allowed flag from the intent and, when
 * that flag is false, marks the application so the alert dialog is shown. In both cases it then
 * starts DesktopActivity and passes the same flag on to it.
 */
package com.dorlebex.logic.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorlebex.logic.login.LoginTimer;
import com.dorlebex.ui.DesktopActivity;
import com.dorlebex.ui.infrastructure.DorlebexApplication;

public class AlertReceiver extends BroadcastReceiver {

	/**
	 * The same key is used by Alert to write the extra, and here both to read it and to forward it
	 * to the activity.
	 */
	public static String ALERTRECEIVER_ALLOWED_FLAG = "alertAllowedFlagKey";
	
    @Override
    public void onReceive(Context context, Intent alertIntent) 
    {
    	// Open the activity of dorlebex
         Log.d("Text", "Dana: Alarm went off: ");
         LoginTimer.DEBUG_PRINT_TIME_BY_MILLISECS_FROM_START_OF_DAY(System.currentTimeMillis());
         boolean allowed = false;
         Bundle bundle = alertIntent.getExtras();
         // Bundle.getBoolean returns false for a missing key, so an alarm without the flag counts
         // as not allowed.
         allowed = bundle.getBoolean(ALERTRECEIVER_ALLOWED_FLAG);
         Log.d("Text", "Dana: allowed: " + allowed);
         if (allowed == false)
         {
        	 // Mark in global context that we should present the alert dialog
             DorlebexApplication dorlebexGlobalContext = (DorlebexApplication) context.getApplicationContext();
             dorlebexGlobalContext.setToDisplayAlertDialog();
         }
    	Intent alertReceiverIntent = new Intent(context, DesktopActivity.class);
		// Without this flag we won't be able to start an activity
		alertReceiverIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle alertReceiverBundle = new Bundle();
		// The flag is forwarded unchanged, so the activity sees the same value this receiver acted
		// on.
		alertReceiverBundle.putBoolean(ALERTRECEIVER_ALLOWED_FLAG, allowed);
		alertReceiverIntent.putExtras(alertReceiverBundle);
		context.startActivity(alertReceiverIntent);
    }
}
