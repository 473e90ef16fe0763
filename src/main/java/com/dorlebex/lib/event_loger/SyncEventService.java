/*
 * Runs one send pass per start on a new thread: it checks the network and stored events before
 * each bulk, posts the bulk through DorlebexAPIManager, and deletes it from the database only when
 * the server reports success. It promotes itself to the foreground before the thread starts and
 * calls stopSelf when the pass ends.
 */
package com.dorlebex.lib.event_loger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.dorlebex.lib.app.server_connect.api.DorlebexAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.AppLogger;

/**
 * Started service that drains stored events to the server on a background thread, sending up to
 * five bulks per start, and stops itself when the pass ends. It does not support binding.
 */
public class SyncEventService extends Service {

    public static final String TAG = SyncEventService.class.getSimpleName();
    private boolean mIsThreadShouldRun = false;
    /**
     * Shared between onStartCommand and its worker thread; while a pass runs it is true, so a
     * thread started by another start command skips the loop and ends without sending.
     */
    private boolean mSyncRunning = false;

    /**
     * Reset to 0 at the start of each pass; counts attempts, failed ones included.
     */
    private int mSentCount = 0;

    /**
     * With failed sends the same stored events are read again, so a failing server gets at most
     * five tries per pass.
     */
    private static final int MAX_NUMBER_SEND_PER_SYNC = 5;

    private Context mContext;
    private DorlebexAPIManager mDorlebexAPIManager;

    private int NOTIFICATION_ID;
    private String CHANNEL_ID = "my_channel_01";
    private NotificationChannel mChannel;
    private Notification mNotification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Built once and cached, so repeated starts reuse the same channel object.
     */
    private NotificationChannel createNotificationChannel() {

        if (mChannel == null) {
            mChannel = new NotificationChannel(CHANNEL_ID, "name", NotificationManager.IMPORTANCE_MIN);
            mChannel.setDescription("description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{0});
        }
        return mChannel;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // On Android O and later startForegroundService expects startForeground soon after, so it
        // runs before any slow work.
        createNotificationAndStartForeground();

        mIsThreadShouldRun = true;

        AppLogger.printDebbugLog(TAG, ">>>> SyncEventService : onHandleIntent");

        mContext = this;

        new Thread() {
            @Override
            public void run() {

                // Together with the break at its end, this loop body runs at most once.
                while (!mSyncRunning) {

                    mSentCount = 0;
                    // A fresh API manager is made for each pass.
                    mDorlebexAPIManager = new DorlebexAPIManager(mContext);
                    AppLogger.printWarningLog(" ----------------------  ******************************  ----------------------");
                    AppLogger.printWarningLog(" -----------------  START SYNCHRONIZATION OF LOG EVENTS DATA  V3.0 ----------------------");
                    AppLogger.printWarningLog(" ----------------------  ******************************  ----------------------");
                    mSyncRunning = true;
                    // Rechecked before every bulk: the pass ends when the network is lost or the
                    // table is empty.
                    while (DorlebexEventManager.getIsCanSendLog(mContext)) {

                        // The sixth iteration reaches the else branch and ends the pass even if
                        // events remain.
                        if (mSentCount < MAX_NUMBER_SEND_PER_SYNC) {
                            mSentCount++;

                            AppLogger.printWarningLog(TAG, ">>>> SyncEventService : sending logs");
                            // Each bulk carries fresh device data and a size from the time of day,
                            // connection type and screen state.
                            EventsBulk events = DorlebexEventManager.getNextBulk(mContext);

                            if (events != null) {

                                //send the events
                                String eventsJSON = events.toString();
                                if (eventsJSON != null) {
                                    WebServiceResult<Boolean> result = mDorlebexAPIManager.sendDorlebexEventsToServerNotAsync(eventsJSON);

                                    // On a failed or null result nothing is removed, so the next
                                    // iteration resends the same oldest events.
                                    if (result != null && result.getResponseStatus().getIsSuccssesfull()) {
                                        DorlebexEventManager.removeBulkFromDB(mContext, events);
                                        AppLogger.printWarningLog(TAG, "Bulk Successfully SENT !!!><!!!");
                                    }
                                } else {
                                    AppLogger.printErrorLog(TAG, "Log Events Sync Error : Couldn't create JSON representation of an Events BULK !");
                                    break;
                                }
                            } else {
                                AppLogger.printErrorLog(TAG, "Log Events Sync Error : Events BULK object is NULL !");
                                break;
                            }

                        } else {
                            break;
                        }
                    }
                    // Cleared before stopSelf so a later start can run a new pass.
                    mSyncRunning = false;
                    // The pass is over: the service and its foreground notification end here.
                    stopSelf();
                    break;
                }
            }
        }.start();

        // don't recreate the service after it has been killed
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        try {
            // Removes the foreground notification; any exception here is ignored so
            // super.onDestroy still runs.
            stopForeground(true);
        } catch (Exception e) {}
        mIsThreadShouldRun = false;
        super.onDestroy();
    }

    /**
     * Below Android O there is no channel API, so the service stays in the background.
     */
    private void createNotificationAndStartForeground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Derived from the clock, ranging 1 to 10000 (startForeground refuses 0); a time ending in
        // ...1234 gives 1235.
        NOTIFICATION_ID = (int) (System.currentTimeMillis() % 10000) + 1;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(createNotificationChannel());

        Notification.Builder b = new Notification.Builder(this, CHANNEL_ID);
        // Empty title and text; the channel's minimum importance keeps it low-key.
        mNotification = b.setContentText("").setContentTitle("").build();
        startForeground(NOTIFICATION_ID, mNotification);
    }
}
