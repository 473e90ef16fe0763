package com.dorlebex.lib.event_loger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dorlebex.lib.event_loger.database.EventLogDatabaseManager;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;

import org.json.JSONObject;

/**
 * Static-only event logger. It stores events in a local database on background threads and keeps
 * open screen events so each one's duration can be logged. It also builds bulks for the sync
 * service, sized by time of day, connection and screen state.
 */
public class DorlebexEventManager {

    private static final String TAG = DorlebexEventManager.class.getSimpleName();
    private static EventLogDatabaseManager sDatabaseManager;
    private static ArrayList<TimedEventParams> sTimedEventsArrayList;
    private static GeneralUtils.StaticHandler sStaticHandler;

    private static final String OS_TYPE = "Android";

    /**
     * The three amounts below are summed by calculateBulkSize: time gives 10 or 60, connection
     * gives 10 or 30, and screen gives 10 or 30. So a bulk is 30 to 120 events.
     */
    private static final int DAY_TIME_AMOUNT = 10;
    private static final int NIGHT_TIME_AMOUNT_EXTRA = 50;
    private static final int THREE_G_CONNECTON_TYPE_AMOUNT = 10;
    private static final int WIFI_CONNECTON_TYPE_AMOUNT_EXTRA = 20;
    private static final int SCREEN_STATE_OFF_AMOUNT_EXTRA = 20;
    private static final int SCREEN_STATE_ON_AMOUNT = 10;

    /**
     * Night runs from hour 21 through 23 and from 0 through 8, both ends inclusive, so 08:59 still
     * counts as night.
     */
    private static final int NIGHT_TIME_HOUR_VALUE_START = 21;
    private static final int NIGHT_TIME_HOUR_VALUE_END = 8;

    /**
     * 1000 * 60 * 60 * 3 = 10,800,000 ms, or 3 hours, which fits in an int.
     */
    private static final int SYNC_ALARM_INTERVAL_IN_MILLISECONDS = 1000 * 60 * 60 * 3;
    /**
     * The request code and action together identify the alarm's PendingIntent. setSyncAlarm and
     * cancelSyncAlarm must build it identically or the cancel finds nothing.
     */
    public static final int SYNC_ALARM_INTENT_REQUEST_CODE = 1982;
    public static final String SYNC_ALARM_INTENT = "dorlebex.sync.alarm.event.action";

    public static final String STOP_SERVICE_EXTRA = "STOP_SERVICE_EXTRA";

    /**
     * Checked only in logEvent. Timed-event bookkeeping still runs while logging is disabled, and
     * dropped events are not queued.
     */
    private static boolean isDisableEventLogging = false;

    private DorlebexEventManager() {
    }

    public static void setDisableLoggingEvents(boolean aIsDisable) {
        isDisableEventLogging = aIsDisable;
    }

    //========================= init Manager =====================//

    public static void initDorlebexEventManager(Context aContext) {

        // Each field is created only while null, so entry points call this first. After
        // resetEvents clears the list, the next call recreates it.
        if (sTimedEventsArrayList == null)
            sTimedEventsArrayList = new ArrayList<>();

        if (sDatabaseManager == null)
            sDatabaseManager = new EventLogDatabaseManager(aContext);

        //lazy loaded
        if (sStaticHandler == null)
            sStaticHandler = new GeneralUtils.StaticHandler();


    }

    //===================== sync alarm ========================//


    /**
     * 10800000 millisecond - 3 hours
     */
    public static void setSyncAlarm(Context aContext) {


        AlarmManager alarmManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(aContext, SyncReciever.class);
        intent.setAction(SYNC_ALARM_INTENT);
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent, so a new set() replaces the
        // pending alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(aContext, SYNC_ALARM_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Random r = new Random();
        // The bound is exclusive: 0 to 10,799,999 ms of random spread.
        int randomSentTime = r.nextInt(SYNC_ALARM_INTERVAL_IN_MILLISECONDS);

        // This is a one-shot alarm that fires between 3 hours and just under 6 hours from now,
        // e.g. now + 10,800,000 + 5,400,000 = 4.5 hours.
        alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + SYNC_ALARM_INTERVAL_IN_MILLISECONDS + randomSentTime, alarmIntent);
    }

    public static void cancelSyncAlarm(Context aContext) {

        Intent intent = new Intent(aContext, SyncReciever.class);
        intent.setAction(SYNC_ALARM_INTENT);
        // FLAG_NO_CREATE returns null instead of creating one when no matching alarm intent
        // exists.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                aContext, SYNC_ALARM_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        //no alarm was set
        if (pendingIntent == null)
            return;
        AlarmManager alarmManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    //==================== timed events related =================//

    public static void logTimedEventView(Context aContext, DorlebexEvent aScreenDorlebexEvent) {

        // The previous screen is closed first: its duration is measured up to now, it is logged
        // and removed, and its Action becomes this event's CallingScreen.
        initDorlebexEventManager(aContext);

        //find last screen view action on the event stack
        String callingScreen = endTimedEventAndGetLastScreenLabel(aContext);

        //first write last screen label to new screen event
        if (callingScreen != null)
            aScreenDorlebexEvent.addParameterToJsonObject("CallingScreen", callingScreen);

        //now push logged screen to timed event's array list (helps grabbing action data on next screen event)
        TimedEventParams params = new TimedEventParams();
        params.setDorlebexEvent(aScreenDorlebexEvent);
        // The start time is taken now and the end time when the next screen event arrives. Through
        // this path the list never holds more than one entry.
        params.setEventStartTimeInMilliseconds(System.currentTimeMillis());
        sTimedEventsArrayList.add(params);
    }


    /**
     * first read last screen value if exist,else
     * then calculate last screen duration
     * then reset last screen value to null
     *
     * @param aContext - the context to initialize the db manager and static handler if needed
     */
    public static String endTimedEventAndGetLastScreenLabel(Context aContext) {

        //if there are no last screens exist return default value
        if (sTimedEventsArrayList == null || sTimedEventsArrayList.isEmpty())
            return null;

        //read all needed data from these last screen values from params
        TimedEventParams params = sTimedEventsArrayList.get(sTimedEventsArrayList.size() - 1);

        //then calculate last screen duration and write it to json object
        params.getDuration();                 //first only calculate duration, not change anything in DorlebexEvent json object
        // getDuration also stamps the end time. This call repeats it, so the stored end time and
        // logged Duration come from this second call.
        params.calculateAndAddEventDuration();

        //now send last screen data as log to the server
        logEvent(aContext, params.getDorlebexEvent());

        //then reset last screen
        sTimedEventsArrayList.remove(sTimedEventsArrayList.size() - 1);
        //then return with last screen label
        try {
            // A missing "Action" key makes getString throw. The exception is logged and null is
            // returned, so the next screen gets no CallingScreen. The event has already been
            // logged and removed by then.
            return params.getDorlebexEvent().getJSONObject().getString("Action");
        } catch (Exception ex) {
            AppLogger.printErrorLog(TAG, "Error when trying to get last screen value: " + ex.getMessage());
        }

        return null;
    }


    //======================================= logging methods ========================================//


    //========================= BASE METHODS of logging ======================//

    public static void logEvent(final Context aContext, final DorlebexEvent dorlebexEvent) {

        // Creates the handler and database manager if needed, so this can be called before any
        // explicit init.
        initDorlebexEventManager(aContext);

        if (!isDisableEventLogging) {

            try {

                // The posted runnable only starts a new thread, so each insert runs on its own
                // thread and insert order between events is not fixed. Exceptions inside that
                // thread are not caught by the surrounding try.
                sStaticHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AppLogger.printInfoLog(TAG, "*** DorlebexEventManager ***");
                                AppLogger.printInfoLog(TAG, ">>Insert New Log:");
                                dorlebexEvent.printData();
                                sDatabaseManager.getDorlebexEventsTable().inserLogEventToDB(dorlebexEvent);
                            }
                        }).start();
                    }
                });

            } catch (Exception ex) {

            }

        }
    }


    //========================= DEVICE + PACKAGE PARAMETERS =========================//

    /**
     * create device params json object
     */
    private static JSONObject getDeviceParamsJsonObject(Context aContext) {

        // The first exception stops filling. Keys already put stay and later keys are missing, and
        // the method never returns null.
        JSONObject deviceParams = new JSONObject();
        try {

            // The ANDROID_ID is sent only as its CRC32: an unsigned 32-bit value, 0 to 4294967295,
            // as a decimal string. A null ID throws here and leaves the object empty.
            String lAndroidID = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            CRC32 crc = new CRC32();
            crc.update(lAndroidID.getBytes());
            deviceParams.put("DeviceHash", String.valueOf(crc.getValue()));

            deviceParams.put("UserRefferal", DeviceUtils.getDeviceReferral(aContext));

            deviceParams.put("PackageID", aContext.getPackageName());
            deviceParams.put("AppVersion", String.valueOf(aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName));
            deviceParams.put("DeviceType", String.valueOf(Build.DEVICE));
            deviceParams.put("DeviceBrand", String.valueOf(Build.MANUFACTURER));
            deviceParams.put("DeviceModel", String.valueOf(Build.MODEL));

            // The mask keeps only the size bucket, from Configuration.SCREENLAYOUT_SIZE_UNDEFINED
            // (0) to SCREENLAYOUT_SIZE_XLARGE (4).
            int screenType = aContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            deviceParams.put("ScreenType", String.valueOf(screenType));

            deviceParams.put("ScreenSize", String.valueOf(ScreenUtils.getDeviceScreenSizeInInches(aContext)));

            WindowManager wm = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displayMetrics);

            //device DPI (Dots Per Inch) : (String)
            deviceParams.put("DpiFactor", String.valueOf(displayMetrics.densityDpi));

            //device Width : (String)
            deviceParams.put("ScreenW", String.valueOf(DeviceUtils.getScreenSize(aContext, true)));

            //device Height : (String)
            deviceParams.put("ScreenH", String.valueOf(DeviceUtils.getScreenSize(aContext, false)));

            //OS type : (String)
            deviceParams.put("OsType", OS_TYPE);

            //OS version : (String)
            deviceParams.put("OsVersion", String.valueOf(Build.VERSION.SDK_INT));

            //connection type
            deviceParams.put("ConnectionType", LogParameters.convertConnectionTypeToString(BaseAPIManager.getConnectionType(aContext)));

            //device language (String)
            deviceParams.put("DeviceLang", String.valueOf(Locale.getDefault().getLanguage()));

            //timezone
            deviceParams.put("TimeZone", LogParameters.getCurrentTimezoneOffset());

            //country:
            deviceParams.put("Country", String.valueOf(Locale.getDefault().getCountry()));

        } catch (Exception ex) {
            AppLogger.printErrorLog(TAG, "Error when trying to create device params: " + ex.getMessage());
        }

        return deviceParams;
    }

    //==================================== sync methods ============================================//


    public static boolean getIsCanSendLog(final Context aContext) {
        initDorlebexEventManager(aContext);

        // This is the sync loop's continue condition. It is false when offline or when the table
        // is empty.
        return BaseConnectionClient.isNetworkAvailable(aContext)
                && !sDatabaseManager.getDorlebexEventsTable().isDBempty();
    }

    public static void startSync(Context aContext) {

        Intent lIntent = new Intent(aContext, SyncEventService.class);

        // From API 26 a background start needs startForegroundService, and the service must call
        // startForeground soon after. SyncEventService does that first in onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            aContext.startForegroundService(lIntent);
        } else {
            aContext.startService(lIntent);
        }
    }

    public static Intent getSyncServiceIntent(Context aContext) {
        return new Intent(aContext, SyncEventService.class);
    }

    public static void stopSync(Context aContext) {

        Intent lIntent = new Intent(aContext, SyncEventService.class);
        lIntent.putExtra(STOP_SERVICE_EXTRA, true);
        aContext.stopService(lIntent);
    }

    /**
     * this method should be used by the sync service only
     *
     * @param aContext - context
     * @return - return new events bulk to send, apply for parameters of bulk size
     */
    public static EventsBulk getNextBulk(Context aContext) {

        // Device parameters are rebuilt for every bulk, so they reflect connection type and
        // timezone at send time.
        initDorlebexEventManager(aContext);

        EventsBulk events = new EventsBulk();
        events.setDeviceParamsJSONObject(getDeviceParamsJsonObject(aContext));
        events.setDorlebexEventArrayList(sDatabaseManager.getDorlebexEventsTable().getDorlebexEvents(calculateBulkSize(aContext)));
        return events;
    }

    /**
     * this method should be used by the sync service only
     *
     * @param aContext   - context
     * @param aEventBulk - the sent events bulk to remove from the DB
     */
    public static void removeBulkFromDB(Context aContext, EventsBulk aEventBulk) {

        // Removes exactly the events read into this bulk. Call it only after the server accepted
        // them, or they are lost.
        initDorlebexEventManager(aContext);
        //remove the bulk events from the DB after sending successfully to the server
        sDatabaseManager.getDorlebexEventsTable().removeLogEventsFromDB(aEventBulk.getDorlebexEventArrayList());
    }

    /**
     * the bulks caluculation method we use to send events
     *
     * @param aContext - context
     * @return - the size of bulk
     */
    private static int calculateBulkSize(Context aContext) {

        // Example: at 22:00 on WiFi with the screen off, 60 + 30 + 30 = 120. At noon on another
        // connection with the screen on, 10 + 10 + 10 = 30.
        int resultBulkSize = 0;

        // Timing parameters factor

        Calendar calendar = Calendar.getInstance();

        int timeAmount = 0;
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        // OR is needed because the night window wraps past midnight.
        if (currentHour >= NIGHT_TIME_HOUR_VALUE_START || currentHour <= NIGHT_TIME_HOUR_VALUE_END) {
            timeAmount = DAY_TIME_AMOUNT + NIGHT_TIME_AMOUNT_EXTRA;
        } else {
            timeAmount = DAY_TIME_AMOUNT;
        }

        resultBulkSize += timeAmount;

        // Connection type factor
        //base amount for every connection, WIFI gets an extra amount
        int connectionExtraType = THREE_G_CONNECTON_TYPE_AMOUNT;
        int connectionType = BaseAPIManager.getConnectionType(aContext);
        switch (connectionType) {

            // Only connection type 1 is treated as WiFi. Every other value, including no
            // connection, keeps the base 10.
            case ConnectivityManager.TYPE_WIFI: //WIFI Connection - max bulk
                connectionExtraType += WIFI_CONNECTON_TYPE_AMOUNT_EXTRA;
                break;
        }
        resultBulkSize += connectionExtraType;
        // Screen state factor

        int screenExtraAmount = 0;
        // An off screen adds 20 more, giving larger bulks while the device is idle.
        if (ScreenUtils.getIsScreenOff(aContext)) { //screen is off, user not playing, can do aggressive sending.
            screenExtraAmount += SCREEN_STATE_ON_AMOUNT + SCREEN_STATE_OFF_AMOUNT_EXTRA;
        } else {                                    //screen is on, use is using the phone, dont do aggressive sending.
            screenExtraAmount += SCREEN_STATE_ON_AMOUNT;
        }

        resultBulkSize += screenExtraAmount;


        return resultBulkSize;

    }

    /**
     * Open timed events are dropped without logging their durations, so the next screen event gets
     * no CallingScreen.
     */
    public static void resetEvents() {
        if (sTimedEventsArrayList != null) {
            sTimedEventsArrayList.clear();
            sTimedEventsArrayList = null;
        }
    }

}
