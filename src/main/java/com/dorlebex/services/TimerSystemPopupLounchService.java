/*
 * Foreground service that puts up a time-left popup and then stops itself. Each start goes
 * foreground with a low-importance notification. When the intent carries TIMER_TIME_LEFT_KEY it
 * shows TimeReminderSystemAlertDialogPopup, then schedules stopSelf after STOP_DELAY on a
 * main-thread handler. A later start replaces the pending stop, and onDestroy clears it. The
 * popup's add-time button launches the app's own launch intent, marked for parental control, and
 * stops the service at once.
 */
package com.dorlebex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dorlebex.R;
import com.dorlebex.dorlebex_timer.DorlebexTimer;
import com.dorlebex.dorlebex_timer.TimeReminderSystemAlertDialogPopup;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;

/**
 * Shows the time-left reminder as a system overlay while the app is not in front (DorlebexTimer
 * starts it with TIMER_TIME_LEFT_KEY). "Add time" reopens the app on parental control, which asks
 * for the parent's password.
 */
public class TimerSystemPopupLounchService extends Service {

    private static final String TAG = TimerSystemPopupLounchService.class.getSimpleName();
    public static final String TIMER_TIME_LEFT_KEY = "TIMER_TIME_LEFT_KEY";

    private static final int NOTIFICATION_ID = 4211;
    private static final String CHANNEL_ID = "timer_reminder_channel";
    /** The popup hides itself after 5 s; the service stays a little longer. */
    private static final long STOP_DELAY = 8000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Going foreground first keeps the notification up even when the popup below fails.
        startForeground(NOTIFICATION_ID, buildNotification());

        // Without the extra no popup is shown, but the service still goes foreground and stops
        // after the delay.
        if (intent != null && intent.hasExtra(TIMER_TIME_LEFT_KEY)) {
            long timeLeft = intent.getLongExtra(TIMER_TIME_LEFT_KEY, 0);
            try {
                TimeReminderSystemAlertDialogPopup popup = new TimeReminderSystemAlertDialogPopup(this,
                        new TimeReminderSystemAlertDialogPopup.IOnTimeRemindPopupListener() {
                            @Override
                            public void onAddTimeClick() {
                                Intent launchIntent = DeviceUtils.getLaunchIntentForPackageName(TimerSystemPopupLounchService.this, getPackageName());
                                if (launchIntent != null) {
                                    // Needed to start an activity from a service context, which
                                    // has no task of its own.
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The launched screen looks for this extra to open parental
                                    // control.
                                    launchIntent.putExtra(DorlebexTimer.SHOW_PARENTAL_CONTROL_INTENT_EXTRA, DorlebexTimer.SHOW_PARENTAL_CONTROL_INTENT_EXTRA);
                                    startActivity(launchIntent);
                                }
                                // Stops right away rather than waiting for the delayed stop.
                                stopSelf();
                            }
                        });
                // The long is narrowed to int, so values above Integer.MAX_VALUE would wrap.
                popup.showPopup((int) timeLeft);
            } catch (Exception e) {
                // Any failure to build or show the popup is only logged, and the delayed stop
                // below still runs.
                AppLogger.printErrorLog(TAG, "Error when trying to show time reminder: " + e.getMessage());
            }
        }
        // Clearing first means a second start restarts the countdown rather than adding a second
        // pending stop.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, STOP_DELAY);
        // If the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Drops the pending stop so it does not run after the service is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // From Android O a notification must name a channel, so the channel is created under the
        // same CHANNEL_ID on each start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.TimeLeft), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.notification_ticker_icon)
                .setContentTitle(getString(R.string.TimeLeft))
                .build();
    }
}
