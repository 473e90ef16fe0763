/*
 * Checks for new feed items for the parent's kids and alerts the parent about them. onHandleIntent
 * cancels the short feed-update alarm and releases the wake lock held by FeedNotificationReciever.
 * The synchronization method asks the server for items newer than each kid's latest stored
 * timestamp, saves the response locally and keeps only the items marked for notification. When the
 * app is not running, BitmapDownloaderAsyncTask downloads one thumbnail and its completion builds
 * a system notification. When the app is running, per-kid item counts are broadcast to
 * NewFeedIncomingUpdateReciver instead, and mKidsMap, filled during synchronization, supplies the
 * kid names for notification titles.
 */
package com.dorlebex.notifications.feed;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.SparseIntArray;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.FeedItem;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.KidsFeeds;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.app.server_connect.api.DorlebexAPIManager;
import com.dorlebex.lib.app.server_connect.api.KidsFeedRequest;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceAppManager;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.notifications.NotificationCancelledReceiver;
import com.dorlebex.ui.activities.main_activity.MainActivity;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedUpdateNotificationService extends IntentService {

    /**
     * Extra set to true on the notification's click intent; createAndroidNotification also stores
     * this key in shared preferences after posting.
     */
    public static final String IS_FEED_NOTIFICATION_CLICK_KEY = "IS_FEED_NOTIFICATION_CLICK_KEY";
    /**
     * Extra carrying the clicked item: the linked content item ID as a string when one kid has
     * updates, or the int -1000 when several kids do.
     */
    public static final String IS_FEED_NOTIFICATION_CLICK_FEED_ITEM_ID = "IS_FEED_NOTIFICATION_CLICK_KID_ID_PASSED_KEY";
    /**
     * Fixed ID passed to notify, so a newer feed notification replaces one that is still shown
     * instead of stacking beside it.
     */
    private static final int NOTIFICATION_ID = 112;
    /**
     * Large icon edge before scaling by the device DPI factor in createAndroidNotification.
     */
    private static final int DEFAULT_LARGE_ICON_SIZE = 65;
    private final String TAG = FeedUpdateNotificationService.class.getName();
    private DorlebexAPIManager dorlebexAPIManager;
    /**
     * Kid ID to kid, rebuilt on each synchronization and read later to put kid names into
     * notification titles.
     */
    private HashMap<String, KidData> mKidsMap;
    private FeedPopupNotificationView popup;
    private DatabaseManager mDataBaseManager;


    public FeedUpdateNotificationService() {
        super("NotificationService");
    }

    /**
     * Runs on the IntentService worker thread: it cancels the short update alarm first, then
     * completes the wakeful intent so the wake lock taken at delivery is released.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        AppLogger.printInfoLog("FFFEEEEDDDDDDDD NNOOOTTTIIIFFFIICCAATTIINNNNSSSSSSSSS");
        AppLogger.printInfoLog("FFFEEEEDDDDDDDD NNOOOTTTIIIFFFIICCAATTIINNNNSSSSSSSSS");
        AppLogger.printInfoLog("FFF                                               FFF");
        AppLogger.printInfoLog("FFF      NOTIFICATION SERVICE DORLEBEX V - 3.0.0     FFF");
        AppLogger.printInfoLog("FFF                                               FFF");
        AppLogger.printInfoLog("FFFEEEEDDDDDDDD NNOOOTTTIIIFFFIICCAATTIINNNNSSSSSSSSS");
        AppLogger.printInfoLog("FFFEEEEDDDDDDDD NNOOOTTTIIIFFFIICCAATTIINNNNSSSSSSSSS");

        FeedNotificationReciever.cancelShortFeedUpdateAlarm(getApplicationContext());

        if (intent != null) {
            removeWakefullLock(intent);
        }
    }

    /**
     * Builds one feed request that covers every non-null kid, each asking for items newer than
     * that kid's most recent stored timestamp, and sends it. Guests, and parents with no stored
     * kids, stop before any request; mKidsMap is reset before the kids check, so an empty kid list
     * leaves it empty.
     */
    private void makeSynchronizationForNewFeeds() {
        AppLogger.printInfoLog("Get parent active feeds");
        ParentData parent = mDataBaseManager.getParentTable().loadParent();
        if (parent == null || parent.getIsGuest()) {
            return;
        }
        ArrayList<KidData> kidsData = mDataBaseManager.getKidsTable().loadKids(null);
        mKidsMap = new HashMap<>();

        if (kidsData == null || kidsData.isEmpty()) {
            return;
        }
        // Store presence is sent in each kid's request entry; without a context it counts as not
        // installed.
        boolean isDorlebexStoreInstalled = getApplicationContext() != null && (DeviceAppManager.getDorlebexStoreTypeExists(getApplicationContext()) != DeviceAppManager.DORLEBEX_STORE_TYPE.NOT_INSTALLED);
        KidsFeedRequest paramsObject = new KidsFeedRequest();

        // Starts at "0" so a list holding only null kids ends at the early return below.
        String lastTimeStamp = "0";
        for (KidData kid : kidsData) {
            if (kid != null) {
                mKidsMap.put(kid.getKidID(), kid);
                // Overwritten for each kid, so after the loop only the last non-null kid's
                // timestamp is left for the check below.
                lastTimeStamp = DorlebexApplication.getApplicationInstance().getFeedContentDBHelper(this).getMostRecentFeedUpdateTimeStamp(kid.getKidID());
                paramsObject.addKidToRequest(ScreenUtils.getDeviceScreenType(getApplicationContext()), kid.getKidID(), lastTimeStamp, KidsFeedRequest.TimeFrameType.NEWER_THAN, 0, (String) null, true, isDorlebexStoreInstalled, DeviceUtils.getDeviceReferral(getApplicationContext()), DorlebexApplication.getApplicationInstance().getAppVersionCode());
            }
        }
        // Example: kids with timestamps "1500" then "0" return here with no request, while "0"
        // then "1500" go on; a null timestamp also stops here.
        if (lastTimeStamp == null || lastTimeStamp.equals("0")) {
            return;
        }
        // The log event goes out each time a request is about to be sent, before the result is
        // known.
        LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(FeedUpdateNotificationService.this);
        dorlebexAPIManager.getFeedContent(paramsObject, 0, new BaseAPIManager.WebServiceResultCallback<KidsFeeds>() {
            @Override
            public void onResult(WebServiceResult<?> result) {
                // A null or empty response does nothing; failures reach only onError, which logs
                // the code.
                if (result.getData() != null) {
                    if ((!((KidsFeeds) result.getData()).isEmpty())) {
                        KidsFeeds resultData = (KidsFeeds) result.getData();
                        // The response is queued for the async local save before the notification
                        // filtering below runs.
                        DorlebexApplication.getApplicationInstance().getFeedContentDBHelper(FeedUpdateNotificationService.this).saveFeedContentToLocalDBAsync(resultData);
                        for (int i = 0; i < resultData.getKidsIDs().size(); i++) {
                            ArrayList<FeedItem> feeds = ((KidsFeeds) result.getData()).getFeedsLsit(resultData.getKidsIDs().get(i));
                            // Only kids known locally with a non-empty list are filtered; other
                            // IDs in the response are left as they are.
                            if (mKidsMap.get(resultData.getKidsIDs().get(i)) != null && feeds != null && !feeds.isEmpty()) {
                                try {
                                    // Walks backward so that removing index k does not shift the
                                    // items still to be checked; with four items, removing index 2
                                    // leaves indexes 0 and 1 in place for the next steps.
                                    for (int k = feeds.size() - 1; k >= 0; k--) {
                                        if (!feeds.get(k).isAddToNotification()) {
                                            feeds.remove(k);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        // App not running: show a system notification, whose image comes from the
                        // first kid, in response order, whose filtered list still has items.
                        if (!GeneralSharedPreferences.getIsApplicationRunning(FeedUpdateNotificationService.this)) {
                            BitmapDownloaderAsyncTask bitmapDownloaderAsyncTask = new BitmapDownloaderAsyncTask(resultData);
                            // Stays null when every list is empty after filtering, and the task
                            // then receives a null URL.
                            String imageUrl = null;
                            for (int i = 0; i < resultData.getKidsIDs().size(); i++) {
                                ArrayList<FeedItem> feeds = ((KidsFeeds) result.getData()).getFeedsLsit(((KidsFeeds) result.getData()).getKidsIDs().get(i));
                                if (!feeds.isEmpty()) {
                                    imageUrl = feeds.get(0).getItemThumb();
                                    break;
                                }
                            }
                            // Runs on the shared thread pool rather than the serial AsyncTask
                            // queue; the notification is posted from onPostExecute once the
                            // download ends.
                            bitmapDownloaderAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
                        } // DORLEBEX Is UP & RUNNING !!!!
                        else {
                            // App running: tell the UI through a broadcast instead of posting a
                            // notification.
                            AppLogger.printInfoLog("DORLEBEX RUNNING !!!!");
                            if (resultData.getKidsIDs().isEmpty())
                                return;

                            JSONObject jsonObject = new JSONObject();
                            try {
                                // Builds a JSON object of kid ID to filtered item count that skips
                                // kids with none, e.g. {"k1":3}; a JSONException keeps whatever
                                // was put before it.
                                for (String kidId : resultData.getKidsIDs()) {
                                    if (resultData.getFeedsLsit(kidId).isEmpty())
                                        continue;
                                    jsonObject.put(kidId, resultData.getFeedsLsit(kidId).size());
                                }
                            } catch (JSONException e) {
                            }
                            // No broadcast when every kid's list is empty.
                            if (jsonObject.length() == 0)
                                return;

                            // The counts travel as a JSON string under
                            // KID_ID_COLLECTION_EXTRA_KEY, with the action that
                            // NewFeedIncomingUpdateReciver.getIntentFilter matches.
                            Intent intent = new Intent(NewFeedIncomingUpdateReciver.FEED_INCOMING_UPDATE_INTENT_ACTION);
                            intent.putExtra(NewFeedIncomingUpdateReciver.KID_ID_COLLECTION_EXTRA_KEY, jsonObject.toString());
                            sendBroadcast(intent);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorCode) {
                AppLogger.printErrorLog("Error recieving Kids Notifications - RrorCode :" + errorCode);
            }
        });
    }

    /**
     * Shows a popup with the item count and keeps it in a field. Tapping it starts MainActivity,
     * which needs FLAG_ACTIVITY_NEW_TASK because the start comes from a service and not from an
     * activity.
     */
    @Deprecated
    private void showHasNewFeedsGlobalDialog(int count) {
        AppLogger.printInfoLog("", "SHOW GLOBAL NOTIFICATION DIALOG");

        popup = new FeedPopupNotificationView(FeedUpdateNotificationService.this, new FeedPopupNotificationView.IOnPopupClickListener() {
            @Override
            public void onPopupClick() {
                Intent intent = new Intent(FeedUpdateNotificationService.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                FeedUpdateNotificationService.this.startActivity(intent);
            }
        });
        popup.showPopup(count);
    }

    /**
     * Builds and posts the feed notification from the filtered response and an optional image.
     * With one kid the title names the content type and the kid, the text is the first item's text
     * and the info is its item count. With several kids the title is generic and the info is the
     * total count.
     */
    private void createAndroidNotification(KidsFeeds kidsFeeds, Bitmap image) {
        int icon = R.drawable.notification_ticker_icon;
        Uri sound = null;
        String tickerText = "";
        String contentText = "";
        String contentTitle = "";
        String contentInfo = "";

        if (kidsFeeds.getKidsIDs().size() == 1) {
            tickerText = getString(R.string.new_messages_from_dorlebex);
            if (kidsFeeds.getKidsIDs() != null && kidsFeeds.getKidsIDs().size() == 1) {
                ArrayList<FeedItem> feeds = kidsFeeds.getFeedsLsit(kidsFeeds.getKidsIDs().get(0));
                if (feeds != null && !feeds.isEmpty()) {
                    if (mKidsMap.get(kidsFeeds.getKidsIDs().get(0)) != null && feeds.get(0).getLinkedContentItem() != null) {
                        // The template from getProperContentMassageType takes the kid name; an
                        // unlisted content type gives an empty template and so an empty title.
                        contentTitle = String.format(getProperContentMassageType(feeds.get(0).getLinkedContentItem().getContentType()), mKidsMap.get(kidsFeeds.getKidsIDs().get(0)).getKidName());
                    }
                    contentText = feeds.get(0).getItemText();
                    contentInfo = String.valueOf(feeds.size());
                }
            } else if (kidsFeeds.getKidsIDs() != null) {
                ArrayList<FeedItem> feeds = kidsFeeds.getFeedsLsit(kidsFeeds.getKidsIDs().get(0));
                if (feeds != null && !feeds.isEmpty()) {
                    if (mKidsMap.get(kidsFeeds.getKidsIDs().get(0)) != null) {
                        try {
                            contentTitle = String.format(getString(R.string.number_new_messages_for_name), String.valueOf(feeds.size())) + " " + mKidsMap.get(kidsFeeds.getKidsIDs()).getKidName();
                        } catch (Exception e) {
                            contentTitle = getString(R.string.number_new_messages_for_name);
                        }
                    }
                    contentText = feeds.get(0).getItemText();
                    contentInfo = String.valueOf(feeds.size());
                }
            }
        } else {
            // Adds up every kid's list size; e.g. lists of 2 and 3 items give 5, which ends up as
            // the content info.
            int fullSizeOfMessages = 0;
            if (kidsFeeds.getKidsIDs().size() != 0) {
                for (int i = 0; i < kidsFeeds.getKidsIDs().size(); i++) {
                    fullSizeOfMessages += kidsFeeds.getFeedsLsit(kidsFeeds.getKidsIDs().get(i)).size();
                }
            }
            tickerText = getString(R.string.new_messages_from_dorlebex);
            contentInfo = String.format(getString(R.string.number_new_messages_from_dorlebex), String.valueOf(fullSizeOfMessages));
            contentTitle = getString(R.string.new_messages_from_dorlebex);
            ArrayList<FeedItem> feeds = kidsFeeds.getFeedsLsit(kidsFeeds.getKidsIDs().get(0));
            if (feeds != null && !feeds.isEmpty()) {
                contentText = feeds.get(0).getItemText();
            }
            contentInfo = String.valueOf(fullSizeOfMessages);


        }

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        GregorianCalendar calendar = new GregorianCalendar();
        int hours = calendar.get(GregorianCalendar.HOUR_OF_DAY);

        // Play a sound when the screen is on, otherwise only during daytime hours
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pm.isInteractive()) {  //Lollipop and up
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && pm.isScreenOn()) {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else if (hours <= 21 && hours >= 9) {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // The click opens MainActivity as the root of a fresh task, replacing any existing task
        // for it.
        Intent mIntent = new Intent();
        mIntent.setClass(FeedUpdateNotificationService.this, MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.putExtra(IS_FEED_NOTIFICATION_CLICK_KEY, true);
        // With several kids the item ID extra is the int -1000. With one kid it is the first
        // item's linked content ID as a string, or absent when that item has no linked content.
        if (kidsFeeds != null && kidsFeeds.getKidsIDs().size() > 1) {
            mIntent.putExtra(IS_FEED_NOTIFICATION_CLICK_FEED_ITEM_ID, -1000);
        } else {
            ArrayList<FeedItem> fItems = kidsFeeds.getFeedsLsit(kidsFeeds.getKidsIDs().get(0));
            if (fItems != null && !fItems.isEmpty() && fItems.get(0).getLinkedContentItem() != null) {
                mIntent.putExtra(IS_FEED_NOTIFICATION_CLICK_FEED_ITEM_ID, String.valueOf(fItems.get(0).getLinkedContentItem().getItemID()));
            }
        }

        // The request code comes from the current time truncated to int, so successive pending
        // intents do not match and reuse an earlier one's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(FeedUpdateNotificationService.this, (int) System.currentTimeMillis(), mIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(FeedUpdateNotificationService.this);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(icon);
        notificationBuilder.setTicker(tickerText);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setContentInfo(contentInfo);
        notificationBuilder.setSound(sound);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setWhen(System.currentTimeMillis());


        // Dismissing the notification broadcasts FEED_NOTIFICATION_CANCELLED to
        // NotificationCancelledReceiver.
        Intent intentCancelleIntentService = new Intent(FeedUpdateNotificationService.this, NotificationCancelledReceiver.class);
        if (kidsFeeds != null) {
            kidsFeeds.getKidsIDs().size();
        }
        intentCancelleIntentService.setAction("FEED_NOTIFICATION_CANCELLED");
        // FLAG_CANCEL_CURRENT drops any matching pending intent before this one is created.
        PendingIntent pendingIntentCancelleIntentService = PendingIntent.getBroadcast(FeedUpdateNotificationService.this, (int) System.currentTimeMillis(), intentCancelleIntentService, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setDeleteIntent(pendingIntentCancelleIntentService);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        if (image != null) {
            // Example: with a DPI factor of 2.0 the icon is 130 by 130 px, center-cropped from the
            // downloaded image.
            int LARGE_ICON_SIZE = (int) (DEFAULT_LARGE_ICON_SIZE * DeviceUtils.getDeviceDPIFactor(FeedUpdateNotificationService.this));
            notificationBuilder.setLargeIcon(ThumbnailUtils.extractThumbnail(image, LARGE_ICON_SIZE, LARGE_ICON_SIZE));

            // The expanded view shows the full image with the item text under it and the grey logo
            // as its large icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
                notiStyle.bigPicture(image);
                notiStyle.setSummaryText(contentText);
                Bitmap greyLogo = BitmapFactory.decodeResource(getResources(), R.drawable.notification_large_icon);
                notiStyle.bigLargeIcon(greyLogo);
                notificationBuilder.setStyle(notiStyle);
            }
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();

        // Auto-cancel is set on both the builder and the built flags, so tapping the notification
        // removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION_ID, notification);
        // Stores the key as its own value, marking that a feed notification was posted.
        SharedPreferencesUtils.saveSharedPreferencesData(this, IS_FEED_NOTIFICATION_CLICK_KEY, IS_FEED_NOTIFICATION_CLICK_KEY);
    }

    /**
     * Maps the linked content type to a format string with one slot for the kid name.
     */
    private String getProperContentMassageType(ContentRequestAttr.CONTENT_TYPE contentType) {
        switch (contentType) {
            case GAME:
                return getString(R.string.new_game_for_name);
            case VIDEO:
                return getString(R.string.new_video_for_name);
            case APP:
                return getString(R.string.new_app_name);
            case WEB_SITE:
                return getString(R.string.new_site_for_name);
            case IMAGE:
                return getString(R.string.new_art_for_name);
            case WALLPAPER:
                return getString(R.string.new_background_for_name);
            default:
                return "";
        }
    }

    /**
     * Completes the wakeful intent through FeedNotificationReciever to release its wake lock; any
     * failure is logged and swallowed so the handler still finishes.
     */
    public void removeWakefullLock(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            FeedNotificationReciever.completeWakefulIntent(intent);
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to completeWakefulIntent: " + e.getMessage());
        }
    }


    public enum NotificationType {
        APP_RUNNING_DESKTOP, APP_RUNNING_DIALOG, APP_CLOSED_NOTIFICATION
    }


    /**
     * Non-static inner class, so onPostExecute can call createAndroidNotification on this service;
     * it holds the response for that call.
     */
    class BitmapDownloaderAsyncTask extends AsyncTask<String, Void, Bitmap> {

        private KidsFeeds mKidsFeeds;
        private SparseIntArray mArray;

        public BitmapDownloaderAsyncTask(KidsFeeds feeds) {
            mKidsFeeds = feeds;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Downloads only the first URL; createAndroidNotification posts a text-only
            // notification when this returns null.
            return BaseConnectionClient.loadImageFromUrl(params[0], 0, 0, "feedService");
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread after the download finishes.
            createAndroidNotification(mKidsFeeds, result);
        }
    }
}
