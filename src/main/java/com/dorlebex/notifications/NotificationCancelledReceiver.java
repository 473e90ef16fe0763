package com.dorlebex.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.notifications.feed.FeedUpdateNotificationService;

/**
 * Delete intent of the feed notification (action FEED_NOTIFICATION_CANCELLED): a dismissed
 * notification drops the mark that it was posted, so the desktop does not open on the feed.
 */
public class NotificationCancelledReceiver extends BroadcastReceiver {

    public static final String FEED_NOTIFICATION_CANCELLED = "FEED_NOTIFICATION_CANCELLED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && FEED_NOTIFICATION_CANCELLED.equals(intent.getAction())) {
            SharedPreferencesUtils.removeSharedPreferencesData(context, FeedUpdateNotificationService.IS_FEED_NOTIFICATION_CLICK_KEY);
        }
    }
}
