/*
 * Every command arrives as a Message on mHandler, and handleCommand updates the allowed, blocked,
 * pause and timer state from its Bundle. Monitoring starts with a start command, which posts
 * mCheckRunnable. That runnable reposts itself every CHECK_INTERVAL, reads the usage events since
 * the previous poll, remembers the latest foreground package, and relaunches MainActivity when
 * that package fails isAllowed. Commands and checks all run on the main looper, so the state they
 * share needs no locking. A stop command ends the loop and the service.
 */
package com.dorlebex.safe_envieronment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.ui.activities.main_activity.MainActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Block mode's watcher. Runs in the foreground, takes SafeEnviermentHelper's "commandKey" commands
 * through its Messenger, and while monitoring brings the desktop back whenever an app outside the
 * kid's allowed list comes to the foreground.
 */
public class SafeEnviermentMonitorService extends Service {

    public static final String TAG = SafeEnviermentMonitorService.class.getSimpleName();

    private static final int NOTIFICATION_ID = 4210;
    private static final String CHANNEL_ID = "safe_environment_channel";
    /**
     * Poll period in milliseconds, also used as the look-back window for the first query after a
     * start.
     */
    private static final long CHECK_INTERVAL = 1000;

    /**
     * These codes must match the values the sender puts under "commandKey"; any other value only
     * logs a warning.
     */
    private static final int CMD_START_MONITORING = 1;
    private static final int CMD_STOP_TEMPORARY = 3;
    private static final int CMD_STOP_MONITORING = 4;
    private static final int CMD_ADD_ALLOWED = 5;
    private static final int CMD_REMOVE_ALLOWED = 7;
    private static final int CMD_CLEAR_ALLOWED = 9;
    private static final int CMD_ADD_BLOCKED = 10;
    private static final int CMD_SESSION_CHANGED = 11;
    private static final int CMD_REMOVE_BLOCKED = 12;
    private static final int CMD_TIMER_IS_UP = 13;

    /**
     * The main looper serializes commands and checks, so no two of them touch the sets or flags at
     * the same time.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleCommand(msg.getData());
        }
    };
    private final Messenger mMessenger = new Messenger(mHandler);
    private Messenger mClientMessenger;

    private boolean mIsMonitoring = false;
    private boolean mIsTimerUp = false;
    private long mPausedUntil = 0;
    private long mLastQueryTime = 0;
    private String mForegroundPackage;

    /**
     * Refilled from the database on each start command and each session change; it is empty when
     * no kid is active.
     */
    private final HashSet<String> mKidAllowedPackages = new HashSet<>();
    /** Package -> expiry time in ms, or -1 while it stays allowed until removed or cleared. */
    private final HashMap<String, Long> mTemporaryAllowed = new HashMap<>();
    /**
     * Checked before both allowed sets, so a blocked package stays blocked even when it is also
     * temporarily allowed or on the kid's list.
     */
    private final HashSet<String> mBlockedPackages = new HashSet<>();

    /**
     * The loop reposts only while mIsMonitoring is true; a stop also removes the pending post, so
     * no further check runs.
     */
    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsMonitoring) {
                checkForegroundApp();
                mHandler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start comes through startForegroundService, which needs this each time.
        startForeground(NOTIFICATION_ID, buildNotification());
        if (intent != null && intent.hasExtra("Messenger")) {
            mClientMessenger = intent.getParcelableExtra("Messenger");
        }
        // After a kill the system may restart the service with a null intent, which the check
        // above handles; monitoring then stays off until a new start command arrives.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        mIsMonitoring = false;
        // A null token removes the pending check together with any queued command messages.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void handleCommand(Bundle data) {
        if (data == null) {
            return;
        }
        // Read for every command; it is null for the commands that carry no package.
        String packageName = data.getString("alloweActivityORPackage");
        switch (data.getInt("commandKey", -1)) {
            case CMD_START_MONITORING:
                // The list reloads even when monitoring already runs, so a repeated start
                // refreshes it without launching a second loop.
                loadKidAllowedPackages();
                if (!mIsMonitoring) {
                    mIsMonitoring = true;
                    // Looking back one interval makes the first query also catch a switch made
                    // just before monitoring began.
                    mLastQueryTime = System.currentTimeMillis() - CHECK_INTERVAL;
                    // Posting rather than delaying runs the first check as soon as the main thread
                    // is free.
                    mHandler.post(mCheckRunnable);
                }
                break;
            case CMD_STOP_TEMPORARY:
                // The delay comes in seconds: 30 pauses checks until now + 30000 ms. Each command
                // replaces the previous pause, and a missing key or 0 ends any pause by the next
                // check.
                mPausedUntil = System.currentTimeMillis() + data.getInt("tempStopDelay", 0) * 1000L;
                break;
            case CMD_STOP_MONITORING:
                mIsMonitoring = false;
                mHandler.removeCallbacks(mCheckRunnable);
                // Removes the ongoing notification before the service stops itself.
                stopForeground(true);
                stopSelf();
                break;
            case CMD_ADD_ALLOWED:
                if (packageName != null) {
                    long allowedTime = data.getLong("allowedTime", -1);
                    // allowedTime is in milliseconds: 60000 allows the package for one minute from
                    // now. A missing or negative value stores -1, which keeps it allowed until a
                    // remove or clear command. Re-adding a package replaces its expiry.
                    mTemporaryAllowed.put(packageName, allowedTime < 0 ? -1 : System.currentTimeMillis() + allowedTime);
                }
                break;
            case CMD_REMOVE_ALLOWED:
                // Only the temporary grant is removed; a package on the kid's stored list stays
                // allowed.
                mTemporaryAllowed.remove(packageName);
                break;
            case CMD_CLEAR_ALLOWED:
                mTemporaryAllowed.clear();
                break;
            case CMD_ADD_BLOCKED:
                if (packageName != null) {
                    mBlockedPackages.add(packageName);
                }
                break;
            case CMD_REMOVE_BLOCKED:
                mBlockedPackages.remove(packageName);
                break;
            case CMD_SESSION_CHANGED:
                loadKidAllowedPackages();
                break;
            case CMD_TIMER_IS_UP:
                // A missing key sets false and lifts the time-up state.
                mIsTimerUp = data.getBoolean("timerIsUpKey", false);
                break;
            default:
                AppLogger.printWarningLog(TAG, "Unknown command");
        }
    }

    /** The active kid's apps that the parent allowed. */
    private void loadKidAllowedPackages() {
        // Cleared first, so a missing session or a failed load leaves only the always-passing and
        // temporary packages allowed.
        mKidAllowedPackages.clear();
        try {
            DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
            if (session != null && session.getActiveKidID() != null) {
                for (ApplicationData app : DorlebexApplication.getApplicationInstance().getDatabase().getKidAppsTable().loadApps(session.getActiveKidID(), true)) {
                    mKidAllowedPackages.add(app.getPackageName());
                }
            }
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when loading allowed apps: " + e.getMessage());
        }
    }

    private void checkForegroundApp() {
        long now = System.currentTimeMillis();
        // Null means no app came to the foreground since the last poll. The remembered package is
        // then checked again, so an app that stays open is still caught.
        String foreground = readForegroundPackage(now);
        if (foreground != null) {
            mForegroundPackage = foreground;
        }
        if (mForegroundPackage == null || now < mPausedUntil || isAllowed(mForegroundPackage, now)) {
            return;
        }
        AppLogger.printWarningLog(TAG, "Not allowed in block mode: " + mForegroundPackage);
        // Marking the own package as current keeps the next polls from relaunching the desktop
        // while no new foreground event arrives.
        mForegroundPackage = getPackageName();
        Intent desktop = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one
        // on top.
        desktop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(desktop);
    }

    private boolean isAllowed(String packageName, long now) {
        // The app itself, "android" and the system UI pass before the time-up and blocked checks,
        // so they stay reachable in every state.
        if (packageName.equals(getPackageName()) || packageName.equals("android") || packageName.equals("com.android.systemui")) {
            return true;
        }
        // When the kid's time is up only the app itself stays open.
        if (mIsTimerUp || mBlockedPackages.contains(packageName)) {
            return false;
        }
        Iterator<Map.Entry<String, Long>> entries = mTemporaryAllowed.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Long> entry = entries.next();
            // An entry of -1 never expires. One whose expiry equals now still passes this check
            // and is removed on the next one.
            if (entry.getValue() >= 0 && entry.getValue() < now) {
                entries.remove();
            }
        }
        return mTemporaryAllowed.containsKey(packageName) || mKidAllowedPackages.contains(packageName);
    }

    /** The package of the last app moved to the foreground since the previous check, or null. */
    private String readForegroundPackage(long now) {
        String packageName = null;
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            // The window runs from the last query time up to now + 1, an end that is left out, so
            // it covers events up to now. The next window starts exactly where this one ends, so
            // no event is read twice.
            UsageEvents events = usageStatsManager.queryEvents(mLastQueryTime, now + 1);
            // One Event object is reused; getNextEvent overwrites it on each step.
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                // Only the last move to the foreground counts: if A and then B came forward within
                // one window, B is returned.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                }
            }
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when reading usage events: " + e.getMessage());
        }
        // The start time moves forward even after a failed query, so events from a failed window
        // are never read again.
        mLastQueryTime = now + 1;
        return packageName;
    }

    private Notification buildNotification() {
        Intent exitIntent = new Intent(this, MainActivity.class);
        // The boolean extra under TAG tells MainActivity it was opened from this notification.
        exitIntent.putExtra(TAG, true);
        exitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE exists from API 23 on and is added only there; FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, exitIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on each build of the notification; creating a channel with an existing id does
            // not add a second one.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.safe_environment_notification_title), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Ongoing keeps the notification from being swiped away while the service runs in the
        // foreground.
        return builder.setSmallIcon(R.drawable.notification_ticker_icon)
                .setContentTitle(getString(R.string.safe_environment_notification_title))
                .setContentText(getString(R.string.safe_environment_notification_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }
}
