/*
 * Holds the JSON keys and fixed string values that EventManager writes into events and into the
 * device params of each bulk, plus a helper that formats the device's UTC offset. Keys such as
 * CATEGORY, ACTION and LABEL name fields, while the constants grouped under them are values for
 * those fields. The offset helper feeds the TimeZone device param.
 */
package com.dorlebex.events;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class EventParameters
{
	public static final String TAG = EventParameters.class.getSimpleName();
	/**
	 * Keys and values go out as they are written here, so renaming a value changes what is stored
	 * and sent.
	 */
	public static final String CATEGORY = "Category";
	public static final String CATEGORY_ORGANIC_CONTENT = "Organic Content";
	public static final String CATEGORY_SPONSORED_CONTENT = "Sponsored Content";
	/**
	 * EventManager.logClickEvent uses this as the category and moves its caller's category into
	 * the Action field.
	 */
	public static final String CATEGORY_CONTENT_CLICK = "Content Click";
	public static final String CATEGORY_SDK_BANNER = "SDK Banner";
	public static final String CATEGORY_SDK = "SDK";
	public static final String CATEGORY_VIDEO_PLAYER = "Video Player";
	public static final String CATEGORY_WEB_PLAYER = "Web Player";
	public static final String CATEGORY_SESSION = "Session";
	public static final String CATEGORY_PARENTAL_LOCK = "Parental Lock";
	public static final String CATEGORY_MAXIMIZED_VIEW = "Maximized View";
	public static final String CATEGORY_WEB_VIEW_ERROR = "WebView Error";
	
	/**
	 * The sponsored click, install and conversion methods in EventManager set Click, Install
	 * Completed and Conversion as their fixed actions.
	 */
	public static final String ACTION = "Action";
	public static final String ACTION_IMPRESSION = "Impression";
	public static final String ACTION_CLICK = "Click";
	public static final String ACTION_PROMOTED_APP_INSTALL_COMPLETE = "Install Completed";
	public static final String ACTION_CONVERSION = "Conversion";
	public static final String ACTION_FEED_ITEM_CLICK = "Feed Click";
	public static final String ACTION_WIDGET_VIEW = "Widget View";
	public static final String FEED_VIEW = "Feed View";
	public static final String PANEL_VIEW = "Panel View";
	public static final String BANNER_VIEW = "Banner View";
	public static final String INTERSTITIAL_VIEW = "Interstitial View";
	public static final String ACTION_VIDEO_VIEW = "Video Player View";
	public static final String ACTION_GAME_VIEW = "Online Games Player View";
	public static final String ACTION_WEBSITE_VIEW = "Website View";
	public static final String ACTION_HTML_VIEW = "Html View";
	public static final String ACTION_EXTERNAL_LINK_VIEW = "Web External Link View";
	public static final String ACTION_SESSION_START = "Session Start";
	public static final String ACTION_PARENTAL_CORRECT_PASSWORD = "Correct Password";
	public static final String ACTION_PARENTAL_INCORRECT_PASSWORD = "Incorrect Password";
	public static final String ACTION_PARENTAL_DIALOG_SHOW = "Dialog Show";
	public static final String ACTION_PARENTAL_DIALOG_DISMISS = "Dialog Dismiss";
	public static final String ACTION_OPEN_DIALOG = "Open Dialog";
	public static final String ACTION_CLOSE_DIALOG = "Close Dialog";
	public static final String ACTION_SDK_INIT = "SDK Init";
	public static final String ACTION_SDK_ALREADY_INIT = "SDK Already Initiated";
	public static final String ACTION_BUTTON_VIEW = "Button View";
	public static final String ACTION_VIEW_DURATION = "View Duration";
	public static final String ACTION_IMPRESSION_SERVED = "Impression Served";
	
	public static final String LABEL = "Label";
	public static final String LABEL_ROVIO = "Rovio";
	public static final String LABEL_ONLINE_GAME = "Online Games Player";
	public static final String LABEL_WEBSITE = "Website";
	public static final String LABEL_EXTERNAL_LINK = "Web External Link";
	public static final String LABEL_HTML = "Html";
	public static final String LABEL_FLEXI_VIEW = "Flexi View";
	public static final String LABEL_VIDEO_UNIT_BUTTON_VIEW = "Video Unit Button View";
	public static final String LABEL_TOONS_TV_BUTTON_VIEW = "ToonsTV Button View";
	public static final String LABEL_FEED_BUTTON_VIEW = "Feed Button View";
	public static final String LABEL_PANEL_BUTTON_VIEW = "Panel Button View";
	public static final String LABEL_CLOSE_BUTTON = "Close";
	public static final String LABEL_EXIT_BUTTON = "Exit";
	public static final String LABEL_WEB = "Web";
	public static final String LABEL_PARENTAL_LOCK_BUTTON = "Lock Button";
	public static final String LABEL_CONTENT_TYPE_ONLINE_GAME = "Online Game";
	public static final String LABEL_CONTENT_TYPE_URL = "URL";
	public static final String LABEL_CONTENT_TYPE_EXTERNAL_URL = "External Url";
	public static final String LABEL_CONTENT_TYPE_GOOGLE_PLAY_APP = "Google Play App";
	public static final String LABEL_VIEW_OPEN_TYPE = "Open Type";
	public static final String LABEL_PANEL_VIEW_TYPE = "Panel Type";

	/**
	 * Used both as the event field EventManager stamps and as the key it reads from the init JSON
	 * object.
	 */
	public static final String SESSION_ID = "SessionID";
	public static final String LOG_TIME_UTC = "LogTimeUTC";
	public static final String LOG_TIME_LOCAL = "LogTimeLocal";
	/**
	 * Holds the output of getCurrentTimezoneOffset in the device params.
	 */
	public static final String TIME_ZONE = "TimeZone";
	public static final String WIDGET_TYPE = "WidgetType";
	public static final String STYLE_ID = "StyleId";
	/**
	 * The same key appears in each event and in the device params, and both take the same literal
	 * version string.
	 */
	public static final String ACTUAL_SDK_VERSION = "SdkVersion";
	public static final String SDK_EXTENSION_TYPE = "ExtensionType";
	
	/**
	 * The device params built by getBulkDeviceParamsJsonObject use each key from here down to
	 * USER_REFFERAL, with EVENT_TYPE_DEVICE_INFO as the value for EVENT_TYPE.
	 */
	public static final String DEVICE_HASH = "DeviceHash";
	public static final String DEVICE_TYPE = "DeviceType";
	public static final String DEVICE_BRAND = "DeviceBrand";
	public static final String DEVICE_MODEL = "DeviceModel";
	public static final String DEVICE_LANGUAGE = "DeviceLang";
	public static final String SCREEN_TYPE = "ScreenType";
	public static final String SCREEN_SIZE = "ScreenSize";
	public static final String DPI_FACTOR = "DpiFactor";
	public static final String SCREEN_WIDTH = "ScreenW";
	public static final String SCREEN_HEIGHT = "ScreenH";
	public static final String OS_VERSION = "OsVersion";
	/**
	 * EventManager has its own OS_TYPE field holding the value Android, so there this key is
	 * always written qualified.
	 */
	public static final String OS_TYPE = "OsType";
	public static final String COUNTRY = "Country";
	public static final String APP_VERSION = "AppVersion";
	public static final String APP_ID = "AppID";
	/**
	 * Also serves as the preferences key and the init object key for the developer ID.
	 */
	public static final String DEVELOPER_ID = "DeveloperID";
	public static final String EVENT_TYPE = "EventType";
	public static final String EVENT_TYPE_DEVICE_INFO = "Device Info";
	public static final String USER_REFFERAL = "UserRefferal";

	public static final String DORLEBEX_APP_PACKAGE_NAME = "PackageID";
	public static final String ITEM_ID = "ItemID";
	public static final String ITEM_INDEX = "ItemIndex";
	public static final String ADVERTISER_ID = "AdvertiserID";
	/**
	 * EventManager stores the elapsed milliseconds between the start and end calls under this key,
	 * as an int.
	 */
	public static final String DURATION = "Duration";
	/**
	 * LogEventWithIntField writes INT_FIELD; the conversion event writes both INT_FIELD and
	 * INT_FIELD_2.
	 */
	public static final String INT_FIELD = "intField";
	public static final String INT_FIELD_2 = "intField2";

	/**
	 * These are strings, not ints, so they compare as the text 0 and 1.
	 */
	public static final String AUTOMATIC_OPEN = "0";
	public static final String MANUAL_OPEN = "1";

	/**
	 * Returns the whole-hour offset from UTC, with its sign and two digits, for the current
	 * moment.
	 */
	public static String getCurrentTimezoneOffset()
	{
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = GregorianCalendar.getInstance(tz);
		// getOffset takes the current instant, so the result includes daylight saving when it is
		// in force.
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

		// The integer division truncates toward zero and drops minutes: +5:30 is 19800000 ms,
		// giving 5 and then +05, while -3:00 gives -03.
		String offset = String.format(Locale.getDefault(), "%02d", Math.abs(offsetInMillis / 3600000));
		// The sign comes from the raw milliseconds, so -0:30 becomes 0 hours but still gets a
		// minus sign, giving -00, and UTC gives +00.
		offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

		return offset;
	}
}
