/*
 * Builds and posts a high-priority notification about an approved app, which opens MainActivity
 * when tapped. The sound is decided at post time: it plays when the screen is on, and otherwise
 * only during daytime hours. Each post takes the next id from a counter kept in
 * NotificationsSharedPreferences. The counter wraps back to 1, so older notifications are
 * eventually replaced rather than piling up without limit.
 */
package com.dorlebex.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.dorlebex.R;
import com.dorlebex.lib.shared_preferences.NotificationsSharedPreferences;
import com.dorlebex.ui.activities.main_activity.MainActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AppInstalledApprovedNotification {

    /**
     * Does nothing if either text is null. The ticker text also becomes the title.
     */
    public static void createAndPublishNewAppApprovedNotification(Context cxt, String tickerText, String notificationBoby) {


        if ((tickerText != null) && (notificationBoby != null)) {

            // The same drawable serves as both the small and the large icon.
            int notificationsLargeIconToUse = R.drawable.notification_large_new_app_added_icon;
            int notificationsSmallIconToUse = R.drawable.notification_large_new_app_added_icon;

            // A null sound left here makes the notification silent.
            Uri playSound = null;

            // Play sound if screen is on or during daytime hours
            PowerManager powerManager = (PowerManager) cxt.getSystemService(Context.POWER_SERVICE);
            final GregorianCalendar scheduleTime = new GregorianCalendar();

            // With the screen off, sound plays only when the hour is 9 through 21. For example,
            // 21:45 plays, while 22:05 and 08:59 stay silent.
            if (powerManager.isScreenOn()) {
                playSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else if ((scheduleTime.get(Calendar.HOUR_OF_DAY) <= 21) && (scheduleTime.get(Calendar.HOUR_OF_DAY) >= 9)) {
                playSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            // Constructs an intent that detects the notification Clik.
            Intent applicationIntent = new Intent(cxt, MainActivity.class);
            // Key and value are the same string, so MainActivity can tell it was opened from this
            // notification.
            applicationIntent.putExtra("Approved App Notification Clicked", "Approved App Notification Clicked");

            // These flags reuse an existing MainActivity at the top and remove activities above
            // it, rather than stacking a new copy.
            applicationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with an equal intent means every such notification resolves to the
            // same immutable PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(cxt, 0, applicationIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder alertNotificationBuilder = new NotificationCompat.Builder(cxt);

            alertNotificationBuilder.setAutoCancel(true);

            alertNotificationBuilder.setSmallIcon(notificationsSmallIconToUse);
            alertNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(cxt.getResources(), notificationsLargeIconToUse));

            alertNotificationBuilder.setTicker(tickerText);

            alertNotificationBuilder.setContentTitle(tickerText);

            alertNotificationBuilder.setContentText(notificationBoby);
            alertNotificationBuilder.setContentInfo("");

            alertNotificationBuilder.setSound(playSound);
            alertNotificationBuilder.setContentIntent(contentIntent);

            alertNotificationBuilder.setWhen(System.currentTimeMillis());

            // alert should have max priority
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                alertNotificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            }

            NotificationManager notificationManager = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification newNotification = alertNotificationBuilder.build();
            // Auto-cancel is set on the built notification as well as through the builder.
            newNotification.flags |= Notification.FLAG_AUTO_CANCEL;

            // handle incremental Ids
            int notificationIdToUse = NotificationsSharedPreferences.getLastNotificationID(cxt);
            // No stored id (-1) or a value above 150 restarts at 1, otherwise the id increments.
            // For example, 150 becomes 151 and 151 becomes 1, so ids stay within 1..151.
            if ((notificationIdToUse == -1) || (notificationIdToUse > 150)) {
                notificationIdToUse = 1;
            } else {
                notificationIdToUse++;
            }

            // The new id is saved before posting. Posting with an id already on screen replaces
            // that older notification.
            NotificationsSharedPreferences.setLastNotificationID(cxt, notificationIdToUse);
            notificationManager.notify(notificationIdToUse, newNotification);
        }

    }
}
