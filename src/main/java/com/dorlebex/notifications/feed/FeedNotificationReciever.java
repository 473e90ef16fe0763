/*
 * Schedules two repeating wall-clock alarms that both broadcast to this receiver. One fires daily
 * near DEFAULT_ALARM_HOUR local time and the other every ten minutes. Both use the same explicit
 * intent, so only their request codes tell them apart. The same code and intent are rebuilt with
 * FLAG_NO_CREATE to check whether an alarm exists or to cancel it. Any broadcast that reaches
 * onReceive, whichever alarm sent it, cancels the short alarm.
 */
package com.dorlebex.notifications.feed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.GeneralUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimeZone;

public class FeedNotificationReciever extends WakefulBroadcastReceiver {

    /**
     * Distinct request codes keep the daily and short PendingIntents separate; changing a code
     * leaves any alarm already registered under the old code unreachable by these methods.
     */
    static final public int FEED_LONG_UPDATE_REQUEST_CODE = 5;
    static final public int FEED_SHORT_UPDATE_REQUEST_CODE = 7;
    public static final int DEFAULT_ALARM_HOUR = 17;
    public static final long SHORT_ALARM_FEED_UPDATE_REPEAT_TIME = 1000 * 60 * 10; //10 minutes
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    public static final long LONG_ARARM_FEED_NOTIFICATION_REPEAT_TIME = 86400000L;
    /**
     * Width of the random window placed around the target hour: 240000 ms.
     */
    public static final int NOTIFICATION_FRAME = 1000 * 60 * 4; /// 4 minutes

    private final String TAG = FeedNotificationReciever.class.getSimpleName();
    private GeneralUtils.StaticHandler staticHandler = new GeneralUtils.StaticHandler();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any exception is swallowed, so a failing cancel never escapes the receiver.
            cancelShortFeedUpdateAlarm(context);
        } catch (Exception e) {
        }
    }


    public static void setFeedNotificationAlarm(Context context) {

        try {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_UPDATE_CURRENT reuses the PendingIntent matching this code and intent, so
            // setRepeating replaces an earlier daily alarm instead of adding a second one.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, FEED_LONG_UPDATE_REQUEST_CODE, new Intent(context, FeedNotificationReciever.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            GregorianCalendar gc = new GregorianCalendar(TimeZone.getDefault());
            long diff = getCorrectTimeOffset(gc);
            // Worked case at 14:30: diff is 150 minutes, and randInt gives 0 to 240000 ms, so
            // after the two-minute subtraction the first trigger falls between 16:58 and 17:02,
            // plus the current seconds, which the offset ignores. It then repeats daily, and RTC
            // alarms do not wake the device.
            int randIntValue = randInt(0, NOTIFICATION_FRAME);

            // Fire around the default hour, spread randomly over the notification frame
            alarmMgr.setRepeating(AlarmManager.RTC,
                    gc.getTimeInMillis() + diff - 1000 * 60 * 2 + randIntValue
                    ,
                    LONG_ARARM_FEED_NOTIFICATION_REPEAT_TIME,
                    alarmIntent);

        } catch (Exception e) {
            AppLogger.printInfoLog(e.getMessage());
        }
    }

    /**
     * Returns milliseconds to the next DEFAULT_ALARM_HOUR:00, counting whole minutes only. Before
     * the hour, 14:30 gives (17−14)×60−30 = 150 min. At or after it, 19:15 gives 1440−(2×60+15) =
     * 1305 min, the next day. Exactly 17:00 gives 1440, not 0.
     */
    private static long getCorrectTimeOffset(GregorianCalendar gc) {
        int hours = gc.get(Calendar.HOUR_OF_DAY);
        int minutes = gc.get(Calendar.MINUTE);

        long diff = 0;
        if (hours >= DEFAULT_ALARM_HOUR) {
            hours -= DEFAULT_ALARM_HOUR;
            diff = hours * 60;
            diff += minutes;

            diff = 24 * 60 - diff;
        } else {
            diff = DEFAULT_ALARM_HOUR - hours;
            diff *= 60;
            diff -= minutes;
        }

        diff = (diff * 60 * 1000);

        if (diff < 0) {
            diff = -diff;
        }

        return diff;
    }

    /**
     * Returns a pseudo-random number between min and max, inclusive.
     * The difference between min and max can be at most
     * <code>Integer.MAX_VALUE - 1</code>.
     *
     * @param min Minimum value
     * @param max Maximum value.  Must not be less than min.
     * @return Integer between min and max, inclusive.
     * @see java.util.Random#nextInt(int)
     */
    public static int randInt(int min, int max) {

        // With min 0 and max NOTIFICATION_FRAME this yields 0 to 240000; max − min + 1 must stay
        // positive or nextInt throws.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    public static boolean isFeedNotificationAlarmRunning(Context context) {
        Intent intent = new Intent(context, FeedNotificationReciever.class);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this reports whether
        // one with this code and intent currently exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, FEED_LONG_UPDATE_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        return pendingIntent != null;
    }

    public static void setShortFeedNotificationAlarm(Context context) {

        try {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, FEED_SHORT_UPDATE_REQUEST_CODE, new Intent(context, FeedNotificationReciever.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Calendar gc = Calendar.getInstance();

            // First fires ten minutes from now, then every ten minutes after that.
            alarmMgr.setRepeating(AlarmManager.RTC,
                    gc.getTimeInMillis() + SHORT_ALARM_FEED_UPDATE_REPEAT_TIME,
                    SHORT_ALARM_FEED_UPDATE_REPEAT_TIME,
                    alarmIntent);

        } catch (Exception e) {
            AppLogger.printErrorLog(e.getMessage());
        }
    }

    public static boolean isShortFeedUpdateAlarmRunning(Context context) {
        Intent intent = new Intent(context, FeedNotificationReciever.class);
        // Same existence check as the daily one, keyed by the short request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, FEED_SHORT_UPDATE_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        return pendingIntent != null;
    }

    public static void cancelShortFeedUpdateAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FeedNotificationReciever.class);
        // Must match the code and intent used when setting the short alarm, or the lookup returns
        // null and nothing is cancelled.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, FEED_SHORT_UPDATE_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        // No pending intent means the short alarm was never set
        if (alarmIntent != null) {
            alarmMgr.cancel(alarmIntent);
        }
    }

    public static void startFeedNotificationAlarmIfNeeded(Context context) {
        // Sets the alarm without checking first; because the PendingIntent is reused, repeated
        // calls reschedule the daily alarm from the current time rather than stacking alarms.
        setFeedNotificationAlarm(context);
    }

}
