/*
 * Collects request parameters describing the publisher, app, device, screen and network, and sends
 * them to several endpoints through BaseConnectionClient's static helpers and
 * startServerConnection. A single instance comes from getSdkApiInstance. init stores the publisher
 * id and token in shared static fields that later parameter sets, hashes and Access-Key headers
 * read, so anything built before init sees null there. Content and waterfall requests add a
 * timestamp in seconds and a hash over all their parameters; the other requests are unsigned.
 * Results come back through ApiResultCallback, except event sending, which blocks and returns
 * ResultData.
 */
package com.dorlebex.sdk.api.server_connect;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dorlebex.events.EventBulk;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SdkAPIManager extends BaseAPIManager {

    private static final String TAG = SdkAPIManager.class.getName();

    private String mPackageName;

    private static SdkAPIManager mSdkInstnace;
    public static final String METHOD_NAME = "method_name";
    private static final String INIT_SDK_CONFIGURATION = "initSDK";
    private static final String SEND_DORLEBEX_EVENTS_TO_SERVER = "SendDorlebexEventsToServer";
    private static final String REQUEST_FORMAT = "resFormat";
    private static final String JSON = "JSON";

    private String mCalculatedDeviceHash = null;

    private boolean mDeveloperLogging;

    private static final String GET_CONTENT = "getContent";
    private static final String WATERFALL = "waterfall";

    /**
     * Installs the shared cookie manager. The package id comes from DorlebexSDK.getAppId when that
     * is set, and otherwise falls back to the app's own package name.
     */
    public SdkAPIManager(Context context) {

        initConnectionClient(context);
        mPackageName = DorlebexSDK.getAppId() !=null?DorlebexSDK.getAppId():context.getPackageName();
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context.
     */
    public static SdkAPIManager getSdkApiInstance(Context context) {

        if (mSdkInstnace == null) {
            mSdkInstnace = new SdkAPIManager(context);
        }
        return mSdkInstnace;
    }

    public static void init(Context context, String publisherId, String securityToken, boolean developerLogging) {

        getSdkApiInstance(context).setProperties(publisherId, securityToken, developerLogging);

    }

    /**
     * The publisher id and token go into BaseConnectionClient's static fields, so all later
     * parameter sets and Access-Key headers share them.
     */
    private void setProperties(String publisherId, String securityToken, boolean developerLogging) {
        mPublicherId = publisherId;
        mSecurityToken = securityToken;
        mDeveloperLogging = developerLogging;

    }

    /**
     * Requests content for a style id and widget type as a signed GET to the API path on DOMAIN.
     */
    public void loadContent(Context context, String contentId, String widgetType, ApiResultCallback<ContentData> apiResultCallback) {
        ContentValues params = new ContentValues();
        params.put(METHOD_NAME, GET_CONTENT);
        setGeneralParams(context, params);
        params.put("style_id", contentId);
        params.put("widget_type", widgetType);

        // Whole seconds since the epoch; for example, 1,234,567 ms gives 1234.
        long currentTimeSeconds = System.currentTimeMillis() / 1000L;
        params.put("ts", currentTimeSeconds);
        // ts is already in params, so the hash covers it. The hash itself is put only after
        // generateRequestHash returns, so it is never part of its own input.
        params.put("hash", generateRequestHash(params, currentTimeSeconds, mSecurityToken));

        startServerConnection(context, HTTP_SCHEME + DOMAIN + MAIN_API,
                BaseConnectionClient.CONNECTION_TYPE.GET,
                SdkRequestType.LOAD_SDK_CONTENT,
                params, 1, apiResultCallback, mDeveloperLogging, false);
    }

    /**
     * Built and signed like loadContent with an extra is_rewarded value, but sent to the waterfall
     * host, which must already be set through updateWaterfallDomain.
     */
    public void loadWaterfall(Context context, String contentId, String widgetType, String isRewarded, ApiResultCallback<ContentData> apiResultCallback) {
        ContentValues params = new ContentValues();
        params.put(METHOD_NAME, WATERFALL);
        setGeneralParams(context, params);
        params.put("style_id", contentId);
        params.put("widget_type", widgetType);
        params.put("is_rewarded", isRewarded);

        long currentTimeSeconds = System.currentTimeMillis() / 1000L;
        params.put("ts", currentTimeSeconds);
        params.put("hash", generateRequestHash(params, currentTimeSeconds, mSecurityToken));

        startServerConnection(context, HTTP_SCHEME + WATERFALL_DOMAIN + WATERFALL_URL,
                BaseConnectionClient.CONNECTION_TYPE.GET,
                SdkRequestType.LOAD_WATERFALL,
                params, 1, apiResultCallback, mDeveloperLogging, false);
    }

    /**
     * Carries only the general parameters, with no ts or hash. An exception thrown while starting
     * the request is logged and reported through onFailed.
     */
    public void initSdk(Context context, ApiResultCallback<PropertiesObj> apiResultCallback) {
        ContentValues params = new ContentValues();
        params.put(METHOD_NAME, INIT_SDK_CONFIGURATION);
        setGeneralParams(context, params);

        try {

            startServerConnection(context, HTTP_SCHEME + SDK_API_URL + INIT_SDK_CONFIGURATION,
                    BaseConnectionClient.CONNECTION_TYPE.GET,
                    SdkRequestType.VALIDATE_SDK,
                    params, 1, apiResultCallback, mDeveloperLogging, false);
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to validateSDK: " + e.getMessage());
            apiResultCallback.onFailed();
        }
    }

    /**
     * Fills params with publisher, app, device, screen, WebView and network details. The lookups
     * wrapped in try blocks fail independently, so one failure drops or defaults only its own
     * fields.
     */
    public void setGeneralParams(Context context, ContentValues params) {
        params.put("publisher_id", mPublicherId);
        params.put("package_id", mPackageName);
        params.put("device_lang", Locale.getDefault().getLanguage());
        // The value comes from getDeviceHash, which computes it once and then reuses it.
        params.put("device_hash", getDeviceHash());
        String googleAdvertisingID = SdkDeviceUtils.getGoogleAdvertisingID(context);
        params.put("google_id", googleAdvertisingID == null ? "" : googleAdvertisingID);
        // "2" for a tablet, "1" for anything else.
        params.put("device_type", (ScreenUtils.getIsTablet(context)) ? "2" : "1");
        params.put("sdk_version", ConstantDef.SDK_CONTENT_VERSION);
        params.put("version", ConstantDef.SDK_CONTENT_VERSION);
        params.put("actual_sdk_version", "0.8.5.2");
        params.put("os_type", "android");
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));

        params.put("extension_type", ConstantDef.SDK_EXTENSION_TYPE);

        params.put("access_token", mSecurityToken);

        // Chrome-based WebView reports "c_<version>", anything else "w"
        String webViewVersionStr = "w";
        // Example: an agent containing "Chrome/X.Y Mobile" is cut from "Chrome", split on spaces
        // to "Chrome/X.Y", then split on / to give "c_X.Y". A "Chrome" token with no slash keeps
        // "w".
        String agentStr = Utils.getDefaultUserAgent();
        if (agentStr != null && agentStr.contains("Chrome")) {
            int indexStart = agentStr.indexOf("Chrome");
            int indexEnds = agentStr.length();
            String chromeStr = agentStr.substring(indexStart, indexEnds);
            if (chromeStr != null) {
                String[] versionArray = chromeStr.split(" ");
                if (versionArray != null && versionArray.length > 0) {
                    versionArray = versionArray[0].split("/");
                    if (versionArray != null && versionArray.length > 1) {
                        webViewVersionStr = "c_" + versionArray[1];
                    }
                }
            }
        }

        params.put("webview_version", webViewVersionStr);

        // If one screen lookup fails, the screen fields after it are skipped; those already put
        // are kept.
        try {
            Point screenSize = ScreenUtils.getScreenSize(context);

            params.put("resolution_height", screenSize.y);
            params.put("resolution_width", screenSize.x);
            params.put("screen_size", ScreenUtils.getDeviceScreenSizeInInches(context));

            // density is the scale factor against a 160 dpi baseline, e.g. 2.0 on a 320 dpi
            // screen, not a dots-per-inch count.
            params.put("dpi", context.getResources().getDisplayMetrics().density);

            // Masking keeps only the size class of screenLayout: 1 small, 2 normal, 3 large, 4
            // xlarge, 0 undefined.
            params.put("screen_category", context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK);
        } catch (Exception e) {

        }

        // Both stay empty strings if the package lookup fails.
        String versionCode = "";
        String versionName = "";
        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(pInfo.versionCode);
            versionName = pInfo.versionName;

        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error when trying to get app version name and code: " + e.getMessage());
        }
        params.put("app_version_code", versionCode);
        params.put("app_version_name", versionName);

        try {

            params.put("manufacturer", Build.MANUFACTURER);
            params.put("model", Build.MODEL);
        } catch (Exception e) {

        }

        // Reported as wifi unless the active network is known to be something else
        boolean isWifiConnected = true;
        // A null active network makes getType throw, and the catch then leaves wifi_mode at 1.
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();

            if (mWifi.getType() != ConnectivityManager.TYPE_WIFI) {
                isWifiConnected = false;
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog("DORLEBEX", " " + e.getMessage());
        }
        if (isWifiConnected)
            params.put("wifi_mode", "1");
        else
            params.put("wifi_mode", "0");

        // Stays "unknown" if the telephony service cannot be read.
        String carrierName = "unknown";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            SDKLogger.printErrorLog("DORLEBEX", " " + e.getMessage());
        }

        params.put("carrier_name", carrierName);
        String networkType = "Unknown";
        try {

            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getNetworkType()) {

                default:
                    break;
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog("DORLEBEX", " " + e.getMessage());
        }
        params.put("network_type", networkType);
    }


    /**
     * Runs the POST on the calling thread and blocks until it ends. Returns null when there is no
     * 200 response or anything throws; otherwise returns what EventBulk parses from the body.
     */
    public ResultData<Boolean> sendDorlebexEventsToServerNotAsync(String eventObjAsJson) {

        ContentValues params = new ContentValues();
        params.put("methodName", SEND_DORLEBEX_EVENTS_TO_SERVER);
        ResultData<Boolean> tResultData = null;
        try {
            // getPostDataString appends values unencoded, so the JSON is URL-encoded here before
            // it enters the form body.
            params.put("DorlebexEventsLogAsJson", URLEncoder.encode(eventObjAsJson, "UTF-8"));
            params.put(REQUEST_FORMAT, JSON);


            String response = makePostConnection(HTTP_SCHEME + DORLEBEX_ANALITYCS_SERVER_URL, params);

            if (response != null) {
                tResultData = EventBulk.parseResultSuccsessStatus(response);
            }

        } catch (Exception e) {
            SDKLogger.printErrorLog(" \n IO Exception On Event send request! \n" + e.getMessage());
        }

        return tResultData;
    }

    /**
     * Sorts the keys in natural String order, concatenates their values with no separator, appends
     * ts and the access token, and passes the string to EncoderUtils.SHA1. Example: {b="2",
     * a="1"}, ts 100 and token "t" give "12100t". A null value or token is appended as "null".
     * Callers also put ts in params, so it appears twice.
     */
    private String generateRequestHash(ContentValues params, long ts, String accessToken) {

        Set<String> keys = params.keySet();
        List<String> keyList = new ArrayList<String>();
        keyList.addAll(keys);

        Collections.sort(keyList);

        StringBuilder requestMD5 = new StringBuilder();
        for (int i = 0; i < keyList.size(); i++) {

            String paramStr = params.getAsString(keyList.get(i));
            requestMD5.append(paramStr);

        }
        requestMD5.append(ts).append(accessToken);

        return EncoderUtils.SHA1(requestMD5.toString());
    }

    /**
     * Computed from the package id and publisher id on the first call and then reused, so a
     * publisher id set later does not change it.
     */
    private String getDeviceHash() {
        if (mCalculatedDeviceHash == null) {
            mCalculatedDeviceHash = Utils.generateUniqeDeviceID(mPackageName, mPublicherId);
        }
        return mCalculatedDeviceHash;
    }

    /**
     * Sends a fixed key parameter as a POST to a country-code endpoint; the result arrives through
     * apiResultCallback.
     */
    public void getCountryCode(Context context, ApiResultCallback<String> apiResultCallback) {
        ContentValues params = new ContentValues();
        params.put("key", "YOUR_COUNTRY_CODE_API_KEY");
        startServerConnection(context, HTTP_SCHEME + "accounts.adsdk.example/api/cc",
                BaseConnectionClient.CONNECTION_TYPE.POST,
                SdkRequestType.GET_COUNTRY_CODE,
                params, 0, apiResultCallback, mDeveloperLogging, false);
    }

    /**
     * subUrl is used as the complete URL, with no parameters.
     */
    public void callGetURL(Context context, String subUrl, ApiResultCallback<String> apiResultCallback) {

        startServerConnection(context, subUrl,
                BaseConnectionClient.CONNECTION_TYPE.GET,
                SdkRequestType.SEND_EVENT, null, 0, apiResultCallback, mDeveloperLogging, false);
    }

}
