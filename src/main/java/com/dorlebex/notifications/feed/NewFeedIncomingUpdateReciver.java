/*
 * Receiver for the new-feed broadcast that FeedUpdateNotificationService sends while the app is
 * running, with the action and extra key both sides share. getIntentFilter gives the filter used
 * to register it, and a listener can be passed in through the second constructor.
 */
package com.dorlebex.notifications.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

public class NewFeedIncomingUpdateReciver extends BroadcastReceiver {

    public static final String FEED_INCOMING_UPDATE_INTENT_ACTION = "com.dorlebex.feed.intent.action.FEED_INCOMING_UPDATE";
    /**
     * Extra holding a JSON string that maps kid ID to new item count.
     */
    public static final String KID_ID_COLLECTION_EXTRA_KEY = "KID_ID_EXTRA_KEY";
    private IFeedIncomingUpdateListener incomingUpdateListener;

    public NewFeedIncomingUpdateReciver() {
    }

    public NewFeedIncomingUpdateReciver(NewFeedIncomingUpdateReciver.IFeedIncomingUpdateListener listener) {
        incomingUpdateListener = listener;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FEED_INCOMING_UPDATE_INTENT_ACTION);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public interface IFeedIncomingUpdateListener {

        /**
         * Callback receiving kid IDs mapped to counts, both as strings.
         */
        void onNewFeedNotification(HashMap<String, String> kidsIdToCount);
    }
}
