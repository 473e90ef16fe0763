package com.dorlebex.safe_envieronment.call_blocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dorlebex.lib.util.AppLogger;

/**
 * Receives PHONE_STATE broadcasts while block mode has it enabled (SafeEnvironmentManager) and
 * hands the call state on to CallBlockerService, which shows or removes the blocker overlay.
 */
public class PhoneStateBroadcastReciever extends BroadcastReceiver {

    private static final String TAG = PhoneStateBroadcastReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null
                || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent(context, CallBlockerService.class);
        service.putExtras(intent.getExtras());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to start call blocker: " + e.getMessage());
        }
    }
}
