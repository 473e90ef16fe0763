/*
 * Stores analytics events in a local database and hands them out in batches for syncing. Callers
 * get the one shared instance through getInstance; the first call runs init, which loads the log
 * level, developer ID and session ID from an init JSON object or from shared preferences. Each log
 * method builds an Event, adds its item fields and passes it to internalLogEvent. That method
 * drops the event unless its level is at or below mLogLevel, stamps the common fields and inserts
 * it into the events table. startEventsSync launches an EventSyncAsyncTask, and getNextBulk and
 * removeBulkFromDB let a sync step read a sized batch with device parameters and then delete it.
 */
package com.dorlebex.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.WindowManager;

import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.general.utils.Utils;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import static com.dorlebex.events.EventParameters.*;

/**
 * The open duration events, the log level, the session and the database manager all live in the
 * single object that getInstance returns.
 */
public class EventManager
{
	/**
	 * A lower number means a more important event: internalLogEvent keeps an event when its level
	 * is at most mLogLevel, so with mLogLevel 0 only level-0 events are stored, and with 1 both
	 * levels are stored.
	 */
	public static int			LOG_CRITICAL_LEVEL	= 0;

	public static int			LOG_NORMAL_LEVEL	= 1;

	public static int			SDK_STYLE_VERSION_NUM	= 0;
	
	private static final int WIFI_CONNECTON_TYPE_AMOUNT_EXTRA = 20;
	private static final int THREE_G_CONNECTON_TYPE_AMOUNT = 10;

	private static final int SCREEN_STATE_ON_AMOUNT = 10;

	/**
	 * Added to the bulk size in calculateBulkSize when ScreenUtils reports the screen off.
	 */
	private static final int SCREEN_STATE_OFF_AMOUNT_EXTRA = 20;

	private static final int DAY_TIME_AMOUNT = 10;

	/**
	 * Added to the base bulk of 30 in calculateBulkSize during night hours.
	 */
	private static final int	NIGHT_TIME_AMOUNT_EXTRA	= 50;

	/**
	 * With the strict comparisons in calculateBulkSize, the day hours are 9 to 20, and hours 21 to
	 * 23 and 0 to 8 count as night, including both bound hours.
	 */
	private static final int NIGHT_TIME_HOUR_VALUE_START = 21;

	private static final int NIGHT_TIME_HOUR_VALUE_END = 8;

	/**
	 * This value is written under the OS type key; it shadows the statically imported key of the
	 * same name, so the key is written out as EventParameters.OS_TYPE.
	 */
	private static final String OS_TYPE = "Android";

	/**
	 * The preferences file that keeps the log level and developer ID across runs.
	 */
	public static final String EVENTS_SHARED_PREFERENCES_KEY = "events_shared_preferences";

	public static final String EVENTS_LAST_SESSION_ID_KEY = "last_session_id";

	/**
	 * Used both as the JSON key in the init object and as the preferences key.
	 */
	public static final String LOG_LEVEL_KEY = "log_level";

	/**
	 * Created once by the first getInstance call and kept for the life of the process.
	 */
	private static EventManager	mEventManager		= null;

	/**
	 * Duration events that have been started but not yet ended, keyed by the eventId the caller
	 * chose; logEventWithDurationStart adds them and logEventWithDurationEnd removes them.
	 */
	private SparseArray<Event>	mOpenedEventsSet	= new SparseArray<Event>();

	private EventLogDatabaseManager mDatabaseManager = null;

	/**
	 * The last sync task launched; startEventsSync makes a new one only when this is null,
	 * cancelled or finished, so no new task starts while the previous one is still pending or
	 * running.
	 */
	private EventSyncAsyncTask mEventSyncAsyncTask = null;

	/**
	 * Static, so every instance shares one handler; it is built lazily by getMyHandler.
	 */
	private static Utils.StaticHandler mSyncEventHandler = null;

	/**
	 * The referral sent with the device params. It comes from SdkDeviceUtils unless the app
	 * defines a PROPERTY_APPLICATION_REFFERAL string resource, which then wins.
	 */
	private String mUserRefferal = null;

	/**
	 * The threshold that internalLogEvent compares against; it falls back to LOG_CRITICAL_LEVEL
	 * when neither the init object nor preferences hold a value.
	 */
	private int mLogLevel;

	/**
	 * Written into every event by fillBaseEventParameters. It is -1 when init had no JSON object
	 * and 0 when the object lacks SessionID; it is never saved to preferences.
	 */
	private long mSessionID;

	/**
	 * Feeds the device hash and the DeveloperID field; it is empty when neither the init object
	 * nor preferences supply one.
	 */
	private String mDeveloperID;

	/**
	 * Private, so the only way to get an instance is through getInstance.
	 */
	private EventManager()
	{

	}

	/**
	 * The first call creates the instance and inits it from preferences alone. Every later call,
	 * through either overload, returns that instance and skips init.
	 */
	public static EventManager getInstance(Context context)
	{
		if (mEventManager == null)
		{
			mEventManager = new EventManager();

			mEventManager.init(context, null);

		}

		return mEventManager;
	}

	/**
	 * On the first call, init takes its settings from eventsInitObj. If an instance already exists
	 * the argument is ignored, so the object takes effect only when it is passed on the very first
	 * getInstance call.
	 */
	public static EventManager getInstance(Context context, JSONObject eventsInitObj)
	{
		if (mEventManager == null)
		{
			mEventManager = new EventManager();

			mEventManager.init(context, eventsInitObj);

		}

		return mEventManager;
	}

	/**
	 * Creates the database manager on first use if init did not create one, then returns the same
	 * one every time.
	 */
	private EventLogDatabaseManager getEventDB(Context context)
	{
		if (mDatabaseManager == null)
		{
			mDatabaseManager = new EventLogDatabaseManager(context);

		}

		return mDatabaseManager;
	}

	/**
	 * Built on the main looper with an empty handleMessage; it is used only to post the sync-start
	 * runnables, so these run one after another on that looper's thread.
	 */
	private Handler getMyHandler()
	{
		if (mSyncEventHandler == null)
		{
			mSyncEventHandler = new Utils.StaticHandler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg)
				{
				}

			};
		}

		return mSyncEventHandler;
	}

	public void init(Context context, JSONObject eventsInitObj)
	{

		mUserRefferal = SdkDeviceUtils.getDeviceReferral(context);

		// Any failure in the resource lookup is swallowed, which leaves the device referral in
		// place.
		try
		{
			// getIdentifier returns 0 when the app's package has no string resource with this
			// name.
			int resId = context.getResources().getIdentifier(
					"PROPERTY_APPLICATION_REFFERAL", "string",
					context.getPackageName());

			if (resId != 0)
			{
                String appReferal = context.getString(resId);
				mUserRefferal = appReferal;

			}

		} catch (Exception e)
		{

		}

		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = context.getSharedPreferences(
				EVENTS_SHARED_PREFERENCES_KEY, 0);

		try
		{

			// With an object, its values win and are saved; without one, the saved values are
			// restored.
			if (eventsInitObj != null)
			{
				mLogLevel = eventsInitObj.optInt(LOG_LEVEL_KEY, LOG_CRITICAL_LEVEL);
				mDeveloperID = eventsInitObj.optString(EventParameters.DEVELOPER_ID, "");
				// mSessionID is read as a long, so IDs beyond int range come through whole.
				mSessionID = eventsInitObj.optLong(EventParameters.SESSION_ID, 0);
				
				// Only the log level and developer ID are saved, so a later start without an
				// object gets them back, while the session ID falls back to -1.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(LOG_LEVEL_KEY, mLogLevel);
				editor.putString(EventParameters.DEVELOPER_ID, mDeveloperID);
				editor.apply();
				
			} else
			{
				mLogLevel = prefs.getInt(LOG_LEVEL_KEY, LOG_CRITICAL_LEVEL);
				mDeveloperID = prefs.getString(EventParameters.DEVELOPER_ID, "");
				mSessionID = -1;
			}

			// Creating the manager here means getEventDB usually just returns it.
			if (mDatabaseManager == null)
			{
				mDatabaseManager = new EventLogDatabaseManager(context);

			}

			SDKLogger.printInfoLog("init Event manager");
		} catch (Exception e)
		{
			SDKLogger.printErrorLog("Error on EventManager init "
					+ e.getMessage());
		}

	}

	/**
	 * True when the events table holds at least one row, meaning there is something to sync.
	 */
	public boolean getIsNeedEventsSync(Context context)
	{
		EventLogDatabaseManager eventDB = getEventDB(context);
		return !eventDB.getEventsTable().isDBempty();
	}

	/**
	 * Combines device params computed at this moment with events read from the table, using
	 * calculateBulkSize as the count to fetch.
	 */
	public EventBulk getNextBulk(Context context)
	{
		EventBulk bulk = new EventBulk();

		bulk.setDeviceParamsJSONObject(getBulkDeviceParamsJsonObject(context));

		EventLogDatabaseManager eventDB = getEventDB(context);

		bulk.setEventArrayList(eventDB.getEventsTable().getEvents(calculateBulkSize(context)));

		return bulk;
	}

	/**
	 * Deletes the events the bulk carried. Call it once a bulk from getNextBulk has been handled;
	 * until then those rows stay in the table.
	 */
	public void removeBulkFromDB(Context context, EventBulk bulk)
	{
		EventLogDatabaseManager eventDB = getEventDB(context);
		eventDB.getEventsTable().removeLogEventsFromDB(bulk.getEventArrayList());

	}

	/**
	 * The base size of 30 becomes 80 at night and gains 20 more while the screen is off. For
	 * example, 23:00 with the screen off gives 100, 14:00 with the screen on gives 30, and 08:00
	 * already counts as night, giving 80.
	 */
	private int calculateBulkSize(Context context)
	{
		int bulkSize = 30;

		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		// Outside day hours a larger bulk is sent
		if (!((hour < NIGHT_TIME_HOUR_VALUE_START)
				&& (hour > NIGHT_TIME_HOUR_VALUE_END)))
		{
			bulkSize = bulkSize + NIGHT_TIME_AMOUNT_EXTRA;
		}

		if (ScreenUtils.getIsScreenOff(context))
		{
			bulkSize = bulkSize + SCREEN_STATE_OFF_AMOUNT_EXTRA;

		}

		return bulkSize;
	}

	/**
	 * Logged at normal level, so it is dropped while mLogLevel is 0. The caller's category goes
	 * into the Action field and CATEGORY_CONTENT_CLICK becomes the category. It always returns 0.
	 */
	public int logClickEvent(Context context, String widgetType, String styleId, String category, String label, String itemID, int itemIndex)
	{
		Event event = new Event();
		event.addParameterToJsonObject(ITEM_ID, itemID);
		event.addParameterToJsonObject(ITEM_INDEX, itemIndex);
		internalLogEvent(context, widgetType, styleId, LOG_NORMAL_LEVEL, event, CATEGORY_CONTENT_CLICK, category, label);
		return 0;

	}

	/**
	 * With no event passed, internalLogEvent creates an empty one.
	 */
	public int logEvent(Context context, String widgetType, String styleId, int logLevel, String category, String action, String label)
	{
		internalLogEvent(context, widgetType, styleId, logLevel, null, category, action, label);
		return 0;
	}

	/**
	 * Builds and stamps the event now but writes nothing to the database; the event waits in
	 * mOpenedEventsSet for the matching end call, and the level check happens only then. Reusing
	 * an eventId that is still open replaces the earlier event. It always returns 0.
	 */
	public int logEventWithDurationStart(String widgetType, String styleId, int logLevel, int eventId, String category, String action, String label, String itemID)
	{
		try
		{
			Event event = new Event();
			fillBaseEventParameters(event, category, action, label, widgetType, styleId);

			event.addParameterToJsonObject(ITEM_ID, itemID);

			event.setLogLevel(logLevel);

			mOpenedEventsSet.put(eventId, event);

		} catch (Exception e)
		{
			SDKLogger.printErrorLog("Error on EventManager logEventWithDuration "
					+ e.getMessage());
		}

		return 0;

	}

	/**
	 * When eventId is not open, nothing is logged and only the info log runs.
	 */
	public int logEventWithDurationEnd(Context context, String widgetType, String styleId, int eventId)
	{
		try
		{

			Event event = mOpenedEventsSet.get(eventId);

			if (event != null)
			{
				// Elapsed time in milliseconds since the Event was created, stored as an int.
				long durationTime = System.currentTimeMillis() - event.getEventCreationTime();
				event.addParameterToJsonObject(DURATION, (int) durationTime);

				// The null category, action and label make fillBaseEventParameters skip them, so
				// the values set at start remain; it uses the level stored at start.
				internalLogEvent(context, widgetType, styleId, event.getLogLevel(), event, null, null, null);

				mOpenedEventsSet.remove(eventId);

			}

			SDKLogger.printInfoLog("activity end event called");

		} catch (Exception e)
		{
			SDKLogger.printErrorLog("Error on EventManager logEventWithDuration "
					+ e.getMessage());
		}

		return 0;

	}

	/**
	 * Logged at level 0, so it passes the level check at any mLogLevel of 0 or above. The caller's
	 * category becomes the Action under the Sponsored Content category. It returns -1 if building
	 * or logging throws, otherwise 0.
	 */
	public int logSponsoredContentImpressionEvent(Context context, String adProviderType, String styleId, String category, String label, String advertiserID, String itemId, int itemIndex)
	{
		try
		{
			Event event = new Event();
			event.addParameterToJsonObject(ITEM_ID, itemId);
			event.addParameterToJsonObject(EventParameters.ADVERTISER_ID, advertiserID);
			event.addParameterToJsonObject(ITEM_INDEX, itemIndex);

			internalLogEvent(context, adProviderType, styleId, LOG_CRITICAL_LEVEL, event, CATEGORY_SPONSORED_CONTENT, category, label);

		} catch (Exception e)
		{
			SDKLogger.printErrorLog("Error on EventManager logImpressionEvent "
					+ e.getMessage());
			return -1;
		}

		return 0;

	}

	/**
	 * Works like the sponsored impression but has no advertiser ID and uses the Organic Content
	 * category.
	 */
	public int logOrganicContentImpressionEvent(Context context, String adProviderType, String styleId, String category, String label, String itemId, int itemIndex)
	{
		try
		{
			Event event = new Event();
			event.addParameterToJsonObject(ITEM_ID, itemId);
			event.addParameterToJsonObject(ITEM_INDEX, itemIndex);

			internalLogEvent(context, adProviderType, styleId, LOG_CRITICAL_LEVEL, event, CATEGORY_ORGANIC_CONTENT, category, label);

		} catch (Exception e)
		{
			SDKLogger.printErrorLog("Error on EventManager logImpressionEvent "
					+ e.getMessage());
			return -1;
		}

		return 0;
	}

	/**
	 * The action is fixed to Click and there is no category parameter; it returns -1 if something
	 * throws.
	 */
	public int logSponsoredContentClickEvent(Context context, String adProviderType, String styleId, String label, String advertiserID, String itemId, int itemIndex)
	{
		try
		{
			Event event = new Event();
			event.addParameterToJsonObject(ITEM_ID, itemId);
			event.addParameterToJsonObject(EventParameters.ADVERTISER_ID, advertiserID);
			event.addParameterToJsonObject(ITEM_INDEX, itemIndex);

			internalLogEvent(context, adProviderType, styleId, LOG_CRITICAL_LEVEL, event, CATEGORY_SPONSORED_CONTENT, ACTION_CLICK, label);

		} catch (Exception e)
		{
			SDKLogger.printErrorLog("Error on EventManager logImpressionEvent "
					+ e.getMessage());
			return -1;
		}

		return 0;
	}

	/**
	 * When event is given, the fields are added to the caller's own object, so the caller sees
	 * that object changed; when it is null, a fresh Event is used.
	 */
	public int logSponsoredConversionEvent(Context context, String adProviderType, String styleId, Event event, String label, String advertiserID, String itemId, int itemIndex, int intFieldValue, int intField2Value)
	{
		try
		{
			Event eventToLog = event;

			if (eventToLog == null)
			{
				eventToLog = new Event();
			}

			eventToLog.addParameterToJsonObject(ITEM_ID, itemId);
			eventToLog.addParameterToJsonObject(EventParameters.ADVERTISER_ID, advertiserID);
			eventToLog.addParameterToJsonObject(ITEM_INDEX, itemIndex);

			eventToLog.addParameterToJsonObject(INT_FIELD, intFieldValue);
			eventToLog.addParameterToJsonObject(INT_FIELD_2, intField2Value);

			internalLogEvent(context, adProviderType, styleId, LOG_CRITICAL_LEVEL, eventToLog, CATEGORY_SPONSORED_CONTENT, ACTION_CONVERSION, label);

		} catch (Exception e)
		{
			SDKLogger.printErrorLog("Error on EventManager logSponsoredConversionEvent "
					+ e.getMessage());
			return -1;
		}

		return 0;
	}

	/**
	 * The action is fixed to Install Completed under the Sponsored Content category, at level 0.
	 */
	public int logSponsoredContentInstallEvent(Context context, String adProviderType, String styleId, String label, String advertiserID, String itemId, int itemIndex)
	{
		try
		{
			Event event = new Event();
			event.addParameterToJsonObject(ITEM_ID, itemId);
			event.addParameterToJsonObject(EventParameters.ADVERTISER_ID, advertiserID);
			event.addParameterToJsonObject(ITEM_INDEX, itemIndex);

			internalLogEvent(context, adProviderType, styleId, LOG_CRITICAL_LEVEL, event, CATEGORY_SPONSORED_CONTENT, ACTION_PROMOTED_APP_INSTALL_COMPLETE, label);

		} catch (Exception e)
		{
			SDKLogger.printErrorLog("Error on EventManager logImpressionEvent "
					+ e.getMessage());
			return -1;
		}

		return 0;

	}

	/**
	 * Returns whatever internalLogEvent returns, which is 0.
	 */
	public int LogEventWithIntField(Context context, String widgetType, String styleId, int logLevel, String category, String action, String label, int intField)
	{
		Event event = new Event();

		event.addParameterToJsonObject(INT_FIELD, intField);

		return internalLogEvent(context, widgetType, styleId, logLevel, event, category, action, label);
	}

	/**
	 * This public overload passes the caller's Event straight through; it is stamped in place.
	 */
	public int logEvent(Context context, String widgetType, String styleId, int logLevel, Event event, String category, String action, String label)
	{
		return internalLogEvent(context, widgetType, styleId, logLevel, event, category, action, label);
	}

	/**
	 * The shared sink for every log method above. It always returns 0, even when the event is
	 * filtered out or the insert fails.
	 */
	private int internalLogEvent(Context context, String widgetType, String styleId, int logLevel, Event event, String category, String action, String label)
	{
		// Example: a level-1 event with mLogLevel 0 fails this test and is discarded without being
		// stored.
		if (logLevel <= mLogLevel)
		{
			Event eventToLog = event;

			if (eventToLog == null)
			{
				eventToLog = new Event();
			}

			// This runs outside the try below, so an exception here reaches the caller; the public
			// methods that wrap their body in try/catch turn it into -1.
			fillBaseEventParameters(eventToLog, category, action, label, widgetType, styleId);

			EventLogDatabaseManager eventDB;

			// Database errors are swallowed, so a failed insert is silent.
			try
			{
				eventDB = getEventDB(context);

				if (eventDB != null)
				{
					eventDB.getEventsTable().insertLogEventToDB(eventToLog);
				}


			} catch (Exception e)
			{

			}

		}
		return 0;

	}

	/**
	 * Null category, action, label, widget type and style are skipped rather than written; the
	 * session ID and SDK version are always added. It always returns 0.
	 */
	private int fillBaseEventParameters(Event event, String category, String action, String label, String widgetType, String styleId)
	{

		if (category != null)
		{
			event.addParameterToJsonObject(CATEGORY, category);
		}

		if (action != null)
		{
			event.addParameterToJsonObject(ACTION, action);
		}

		if (label != null)
		{
			event.addParameterToJsonObject(LABEL, label);
		}

		event.addParameterToJsonObject(SESSION_ID, mSessionID);

		if (widgetType != null)
		{
			event.addParameterToJsonObject(WIDGET_TYPE, widgetType);
		}

		if (styleId != null)
		{
			event.addParameterToJsonObject(STYLE_ID, styleId);
		}
		
		// getBulkDeviceParamsJsonObject writes the same version literal, so the two stay matched
		// only if both are edited together.
		event.addParameterToJsonObject(ACTUAL_SDK_VERSION, "0.8.5.2");
				
		
		return 0;

	}
	
	/*
	 * This method creates the params object that sent to bulk table to be sent
	 * to server
	 */
	private JSONObject getBulkDeviceParamsJsonObject(Context context)
	{
		// With a null context the object stays empty. If any step below throws, the object keeps
		// only the keys added before the failure.
		JSONObject params = new JSONObject();

		if (context != null)
		{

			String deviceID = "";
			String appID = "";
			String packageName = "";
			String appVession = "";
			DisplayMetrics metrics = null;
			WindowManager wm;
			
			try
			{				
				// The developer ID is reloaded from preferences only if init never assigned it.
				if (mDeveloperID == null)
				{
					SharedPreferences prefs = context.getSharedPreferences(EventManager.EVENTS_SHARED_PREFERENCES_KEY, 0);
					mDeveloperID = prefs.getString(EventParameters.DEVELOPER_ID, "");
				}

				// The device hash is derived from both the package name and the developer ID, so a
				// different developer ID gives a different hash.
				deviceID = Utils.generateUniqeDeviceID(context.getPackageName(), mDeveloperID);
				
				// device id
				params.put(DEVICE_HASH, deviceID);
				
				//refferal id
				params.put(USER_REFFERAL, mUserRefferal);
				
				packageName = context.getPackageName();

				// package id
				params.put(DORLEBEX_APP_PACKAGE_NAME, packageName);

				// getPackageInfo can throw NameNotFoundException, which the catch below handles.
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);

				appVession = String.valueOf(pInfo.versionName);
				// app version
				params.put(APP_VERSION, appVession);

				appID = String.valueOf(pInfo.packageName);
				// app Id
				params.put(APP_ID, appID);
				
				// developer id
				params.put(DEVELOPER_ID, mDeveloperID);
				
				//event version
				params.put("EventVersion", 0);
				
				//device type
				params.put(DEVICE_TYPE, String.valueOf(Build.DEVICE));

				//device brand
				params.put(DEVICE_BRAND, String.valueOf(Build.MANUFACTURER));

				//device model
				params.put(DEVICE_MODEL, String.valueOf(Build.MODEL));

				//screen type
				params.put(SCREEN_TYPE, String.valueOf(context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
				
				//screen size
				params.put(SCREEN_SIZE, String.valueOf(ScreenUtils.getDeviceScreenSizeInInches(context)));

	            // densityDpi is read from the default display's metrics.
	            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	            metrics = new DisplayMetrics();
	            wm.getDefaultDisplay().getMetrics(metrics);
	            
	            
	            //dpi factor
	            params.put(DPI_FACTOR, String.valueOf(metrics.densityDpi));
	            
	            //screen width
	            params.put(SCREEN_WIDTH, String.valueOf(SdkDeviceUtils.getScreenSize(context, true)));
	            
	            //screen height
	            params.put(SCREEN_HEIGHT, String.valueOf(SdkDeviceUtils.getScreenSize(context, false)));
	            
	            //os type
	            params.put(EventParameters.OS_TYPE, OS_TYPE);
	            
	            //os version
	            params.put(OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
	            
	            //device language
	            params.put(DEVICE_LANGUAGE, String.valueOf(Locale.getDefault().getLanguage()));
	            
	            //time offset
	            params.put(TIME_ZONE, EventParameters.getCurrentTimezoneOffset());

	            //country
	            params.put(COUNTRY, String.valueOf(Locale.getDefault().getCountry()));
	            
	            //event type
	            params.put(EVENT_TYPE, EVENT_TYPE_DEVICE_INFO);
	            
	            // The device params also carry the event type Device Info and the extension type
	            // from ConstantDef.
	            params.put(ACTUAL_SDK_VERSION, "0.8.5.2");
	            
	            params.put(SDK_EXTENSION_TYPE, ConstantDef.SDK_EXTENSION_TYPE);
			}
			
			 catch (Exception e) {
		        	SDKLogger.printErrorLog("Error when trying to create device params: " + e.getMessage());
		        }


			
		}
		
		return params;
	}
	
	/**
	 * Runs the check on the handler thread so that concurrent callers' runnables are handled one
	 * at a time.
	 */
	public void startEventsSync(final Context context)
	{
		getMyHandler().post(new Runnable() {
			
			@Override
			public void run() 
			{
				
				// Any existing task that is pending or running is left alone, and this call does
				// nothing.
				if ((mEventSyncAsyncTask == null) || mEventSyncAsyncTask.isCancelled() || (mEventSyncAsyncTask.getStatus() ==  AsyncTask.Status.FINISHED))
				{
					mEventSyncAsyncTask = new EventSyncAsyncTask(context);
					
					// executeOnExecutor exists only from Honeycomb on; with THREAD_POOL_EXECUTOR
					// the task runs in parallel instead of waiting behind other AsyncTasks on the
					// default serial executor.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						mEventSyncAsyncTask.execute();
					}
					
					else
					{
						mEventSyncAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					
				}
				
			}
		});
	}
	
	/**
	 * The delay is in milliseconds; the task check happens when the runnable runs, not when it is
	 * posted.
	 */
	public void startEventsSync(final Context context, int delay)
	{
		getMyHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				if ((mEventSyncAsyncTask == null) || mEventSyncAsyncTask.isCancelled() || (mEventSyncAsyncTask.getStatus() == AsyncTask.Status.FINISHED))
				{
					mEventSyncAsyncTask = new EventSyncAsyncTask(context);

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{

						mEventSyncAsyncTask.execute();
					}

					else
					{

						mEventSyncAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

				}
				
			}
		}, delay);
	}
}
