/*
 * Keeps a repeating sync cycle going. register sets the first alarm and registers this receiver.
 * Each matching broadcast then starts a sync and sets the next alarm, so the chain continues while
 * broadcasts arrive.
 */
package com.dorlebex.lib.event_loger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dorlebex.lib.util.AppLogger;

/**
 * Receives the events sync alarm (DorlebexEventManager.SYNC_ALARM_INTENT): starts the sync service
 * and sets the next alarm. Registering it sets the first alarm.
 */
public class SyncReciever extends BroadcastReceiver {

    private static final String TAG = SyncReciever.class.getSimpleName();

    /**
     * Per-instance flag; once it is true, register does nothing more and returns null, so a second
     * call neither sets a second alarm nor registers twice.
     */
    boolean isRegistered;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored, and no alarm is reset for it.
        if (intent != null && DorlebexEventManager.SYNC_ALARM_INTENT.equals(intent.getAction())) {
            // A failing sync is only logged, so the next alarm below is still set and one error
            // does not end the cycle.
            try {
                DorlebexEventManager.startSync(context);
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to start syncing logs: " + e.getMessage());
            }
            DorlebexEventManager.setSyncAlarm(context);
        }
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(DorlebexEventManager.SYNC_ALARM_INTENT);
    }

    public Intent register(Context context, IntentFilter intentFilter) {
        try {
            if (!isRegistered) {
                DorlebexEventManager.setSyncAlarm(context);
                // From API 33 the flagged form is available; RECEIVER_NOT_EXPORTED limits delivery
                // to broadcasts from this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                }
                return context.registerReceiver(this, intentFilter);
            }
        } finally {
            isRegistered = true;
        }
        return null;
    }
}
