/*
 * Holds the SDK's process-wide static state and drives startup. initialize validates the publisher
 * id and token, warns about demo ids, checks the manifest, bumps a persisted session counter, sets
 * up event logging, resets session storage and hands off to validateSDK. validateSDK seeds the
 * style version from the cached config and asks the server for a fresh one. Only a successful
 * server result sets isInitialized, refreshes the API domains, builds the HTML wrapper, persists
 * the config and posts INIT_SDK on EventBus; failures post a failure message instead. A static
 * block reads the build extension type before any of this runs.
 */
package com.dorlebex.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.dorlebex.events.EventManager;
import com.dorlebex.events.SDKGeneralEventSignObj;
import com.dorlebex.sdk.api.anr_handler.ANRBuster;
import com.dorlebex.sdk.api.anr_handler.ANRBusterListener;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.receivers.SdkReceiver;
import com.dorlebex.sdk.api.server_connect.ApiResultCallback;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.server_connect.StreamToStringConverter;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.new_dorlebex_banner.DorlebexBannerView;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Dorlebex SDK
 */
public final class DorlebexSDK
{
    // Fields
    public final static String TAG = DorlebexSDK.class.getSimpleName();
    /**
     * Set to true only inside the successful server callback in validateSDK, so it stays false
     * after initialize returns until the server answers with a valid config.
     */
    private static boolean isInitialized = false;
    /**
     * Written by initialize before validation runs and read by getApiManager, getPublisherID and
     * getAuthToken; null until the first initialize call.
     */
    private static String mPublisherId = null;
    private static String mSecurityKey = null;
    /**
     * Public and static, so it can also be replaced directly without going through
     * setDorlebexSDKDelegate.
     */
    public static DorlebexSDKDelegate mDorlebexSDKDelegate;
    /**
     * Shared between the ANRBuster callback that decides it and the initHtmlWrapper call that
     * consumes it; starts as true so the cache is cleared unless the cached and server loader
     * links match.
     */
    private static boolean clearHtmlCache = true;
    /**
     * Read when SdkAPIManager.init is called and after a successful server result, so a change
     * made by setLoggingEnabled reaches the API manager only on its next init call.
     */
    private static boolean isDeveloperLoggingON = false;
    static
    {
        // Any failure here, including a file whose text is not an integer, falls back to the
        // Android extension type; if the resource is absent the existing value is left unchanged.
        try
        {
            // Read the SDK extension type from the bundled build properties, if present
            InputStream inputStream = DorlebexSDK.class.getClassLoader().getResourceAsStream("build_properties.txt");
            if (inputStream != null)
            {
                BufferedInputStream bufferedReader = new BufferedInputStream(inputStream);
                String buildField = StreamToStringConverter.readStream(bufferedReader, null, false);
                // The whole resource text must parse as one integer; checkManifestDeclarations
                // later compares it against the known extension types.
                ConstantDef.SDK_EXTENSION_TYPE = Integer.parseInt(buildField);
            }

        } catch (Exception ex)
        {
            ConstantDef.SDK_EXTENSION_TYPE = ConstantDef.EXTENSION_TYPE_ANDROID;
        }
    }
    /**
     * Created lazily and kept for the life of the process, so repeated initialize calls reuse one
     * receiver instance.
     */
    private static SdkReceiver mSdkReceiver;
    /*
    * Dorlebex SDK default listener, registered to the Event bus service
    * */
    private static SDKGeneralEventSignObj sGeneralSDKEventObj;
    /**
     * Set by setAppId or the four-argument initialize; when non-null it replaces the package name
     * in the demo-id notice.
     */
    private static String mAppId = null;

    /**
     * Set the SDK delegate.
     *
     * @param dorlebexSDKDelegate delegate object
     * @see DorlebexSDKDelegate
     */
    public static void setDorlebexSDKDelegate(DorlebexSDKDelegate dorlebexSDKDelegate)
    {
        mDorlebexSDKDelegate = dorlebexSDKDelegate;
    }

    /**
     * Get the SDK delegate
     *
     * @return delegate object
     * @see DorlebexSDKDelegate
     */
    public static DorlebexSDKDelegate getDorlebexSDKDelegate()
    {
        return mDorlebexSDKDelegate;
    }

    private static void registerPackageChangeReceiver(Context context)
    {
        // Runtime registration happens only on API 26 (Android 8.0) and above; below that nothing
        // is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (mSdkReceiver == null)
            {
                mSdkReceiver = new SdkReceiver();
            }
            // Called on every initialize on those versions, with the filter supplied by the
            // receiver itself.
            mSdkReceiver.register(context, mSdkReceiver.getIntentFilter());
        }
    }

    /**
     * Validate initialization parameters
     *
     * @param context
     * @param publisherId
     * @param securityToken
     */
    private static void validateParameters(final Context context, String publisherId, String securityToken)
    {
        SDKLogger.printDebugLog(TAG, "validateParameters");
        // These checks run outside initialize's try block, so each RuntimeException here reaches
        // the caller of initialize rather than being logged.
        if (context == null)
        {
            throw new RuntimeException("Context can't be null!");
        }

        // A null token or one longer than 48 characters is rejected; for example, a 49-character
        // token throws.
        if (securityToken == null || securityToken.length() > 48)
        {
            throw new RuntimeException("Invalid Security Token! Please recheck you security token..");
        }

        if (publisherId == null)
        {
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
        }

        // The id must parse as a signed 64-bit integer: "1024" passes, "12a" fails, and
        // "9223372036854775808" fails because it overflows a long.
        try
        {
            Long.parseLong(publisherId);
        }
        catch (NumberFormatException ex)
        {
            throw new RuntimeException("Invalid publisher id! Please check you publisher id..");
        }
    }

    /**
     * Alert for developer not to use a demo publisher id
     *
     * @param context
     * @param publisherId
     */
    private static void notifyUserUsingDemoPublisherID(final Context context, String publisherId)
    {
        // Only called after validateParameters, so publisherId is non-null here.
        SDKLogger.printDebugLog(TAG, "notifyUserUsingDemoPublisherID");
        // Demo publisher ids
        boolean isDemoID = ((publisherId.equals("5")) || publisherId.equals("7") || publisherId.equals("8"));
        // Only the three listed ids trigger the notice; any other valid id returns silently.
        if (isDemoID)
        {
            if (context instanceof Activity)
            {
                Activity activity = (Activity) context;
                // A Toast has to be shown from the UI thread, so it is posted through the activity
                // rather than shown directly.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(context, "Notice ! You are using Demo PUBLISHER ID ! " + (getAppId() != null ? getAppId() : context.getPackageName()), Toast.LENGTH_LONG).show();
                    }
                });
            } else
            {
                // A context that is not an Activity has no runOnUiThread, so the notice is logged
                // instead of shown.
                SDKLogger.printErrorLog("Notice ! You are using Demo PUBLISHER ID ! " + ", Package Name :" + (getAppId() != null ? getAppId() : context.getPackageName()));
            }
        }

    }

    /**
     * SDK initialization function.</br>
     * The function will validate parameters and manifest declarations, create session (start) event,
     * reset dorlebex storage, request server for SDK configuration values and create Html5 wrapper.
     *
     * @param activity      Activity context
     * @param publisherId   Publisher ID given by Dorlebex on registration
     * @param securityToken Publisher security key given by Dorlebex on registration
     */

    public static void initialize(Activity activity, String publisherId, String securityToken)
    {

        // register package changes only if android O and above
        registerPackageChangeReceiver(activity);
        // Persists the id under PUBLISHER_ID and keeps both credentials in the static fields that
        // getApiManager reuses when it re-initialises SdkAPIManager.
        SharedPreferencesUtils.saveSharedPreferencesData(activity, "PUBLISHER_ID", publisherId);
        mPublisherId = publisherId;
        mSecurityKey = securityToken;

        // Logs the flag as it stood before this call, so a repeated initialize logs true.
        SDKLogger.printDebugLog(TAG, "initialize : " + isInitialized);

        // Every "CT" log below measures from this one start point, so each figure is cumulative.
        // For example, 1534 ms elapsed prints as 1.534 seconds.
        long totalTime = System.currentTimeMillis();
        // Validate input variables
        validateParameters(activity, publisherId, securityToken);
        SDKLogger.printDebugLog(TAG, "CT validateParameters time = " + (System.currentTimeMillis() - totalTime)/1000.0 + " seconds");

        // Alert for developer not to use demo publisher
        notifyUserUsingDemoPublisherID(activity, publisherId);
        SDKLogger.printDebugLog(TAG, "CT notifyUserUsingDemoPublisherID time = " + (System.currentTimeMillis() - totalTime)/1000.0 + " seconds");

        // Make sure all manifest changes are done
        checkManifestDeclarations(activity);
        SDKLogger.printDebugLog(TAG, "CT checkManifestDeclarations time = " + (System.currentTimeMillis() - totalTime)/1000.0 + " seconds");
        // Everything from here on is caught and only logged, so initialize returns normally even
        // if event setup or the config request fails.
        try
        {
            // SDK Optimization
            SdkDeviceUtils.getGoogleAdvertisingID(activity);
            SDKLogger.printDebugLog(TAG, "CT getGoogleAdvertisingID time = " + (System.currentTimeMillis() - totalTime)/1000.0 + " seconds");

            Utils.preInitiate(activity);
            SDKLogger.printDebugLog(TAG, "CT preInitiate time = " + (System.currentTimeMillis() - totalTime)/1000.0 + " seconds");

            //Init Events
            SharedPreferences eventSharedPreferences = activity.getSharedPreferences("events_shared_preferences", Context.MODE_PRIVATE);
            // The counter defaults to 0, so the first launch stores session 1, the next stores 2,
            // and so on. apply() writes to disk asynchronously, but the in-memory value is updated
            // at once.
            long sessionId = eventSharedPreferences.getLong("last_session_id", 0);
            sessionId++;
            SharedPreferences.Editor editor = eventSharedPreferences.edit();
            editor.putLong("last_session_id", sessionId);
            editor.apply();
            SDKLogger.printDebugLog(TAG, "CT SharedPreferences time = " + (System.currentTimeMillis() - totalTime)/1000.0 + " seconds");
            // This settings object carries the publisher id, normal log level and the new session
            // id into EventManager.init, which must run before the session-start event is logged
            // below.
            JSONObject developerSettingsObj = new JSONObject();
            developerSettingsObj.put("DeveloperID", publisherId);
            developerSettingsObj.put("log_level", EventManager.LOG_NORMAL_LEVEL);
            developerSettingsObj.put("SessionID", sessionId);

            EventManager.getInstance(activity).init(activity, developerSettingsObj);

            //Create EVENT for session start
            EventManager.getInstance(activity).logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "Session", "Session Start", publisherId);

            // A repeated initialize is recorded as an event but is not stopped; the rest of the
            // setup runs again.
            if (isInitialized)
            {
                EventManager.getInstance(activity).logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Already Initiated", publisherId);
            }
            SDKLogger.printDebugLog(TAG, "CT EventManager time = " + (System.currentTimeMillis() - totalTime)/1000.0 + " seconds");

            // reset storage
            SdkCookieManager.resetStorage(activity, null, StorageLife.SESSION);

            // Init SDK api manager
            SdkAPIManager.init(activity, publisherId, securityToken,isDeveloperLoggingON);

            // Check for SDK configurations.
            validateSDK(activity, publisherId);

            SDKLogger.printDebugLog(TAG, "CT initialize time = " + (System.currentTimeMillis() - totalTime)/1000.0 + " seconds");

        } catch (Exception ex)
        {
            SDKLogger.printErrorLog(TAG, "Error when trying to init SDK: " + ex.getMessage());
        }

    }

    /**
     * SDK initialization function with a specific app id
     *
     * @param activity      Activity context
     * @param publisherId   Publisher ID given by Dorlebex on registration
     * @param securityToken Publisher security key given by Dorlebex on registration
     * @param appId         App id to use
     */
    public static void initialize(Activity activity, String publisherId, String securityToken, String appId)
    {
        mAppId = appId;
        initialize(activity, publisherId, securityToken);
    }

    //Specific APP ID.
    public static void setAppId(String appId)
    {
        mAppId = appId;
    }

    public static String getAppId()
    {
        return mAppId;
    }

    /**
     * Check for new SDK configuration values from server
     */
    private static void validateSDK(final Activity activity, final String publisher_id)
    {
        // startTime is captured before the request so the success log covers the full server round
        // trip.
        SDKLogger.printDebugLog(TAG, "validateSDK");
        final long startTime = System.currentTimeMillis();
        // A null activity returns without a request and without posting any failure event.
        if (activity == null)
        {
            return;
        }

        try
        {
            // Seeds the style version from the config cached in the database so it is available
            // before the server answers; it stays unchanged if nothing is cached.
            PropertiesObj updateProperties = DatabaseManager.getInstance(activity).getConfigTable().loadAppProperties();
            if (updateProperties != null)
            {
                EventManager.SDK_STYLE_VERSION_NUM = updateProperties.getSdkStyleVersion();
            }

            // initSdk reports back through this callback; onFailed posts
            // INIT_SDK_FAIL_NO_SERVER_RESULT, while onServerResult acts only on a successful
            // PropertiesObj result.
            ApiResultCallback<PropertiesObj> listener = new ApiResultCallback<PropertiesObj>()
            {
                @Override
                public void onFailed()
                {
                    // Lets listeners registered through setSDKListener learn that no server result
                    // arrived.
                    EventMessage event = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_NO_SERVER_RESULT);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onServerResult(ResultData<?> resultData)
                {
                    // A result that is null, has no status, is not successful or carries some
                    // other data type falls through silently: no event is posted and isInitialized
                    // stays false.
                    if (resultData != null && resultData.getResponseStatus() != null &&
                            resultData.getResponseStatus().getIsSuccessful() && resultData.getData() != null && resultData.getData() instanceof PropertiesObj)
                    {
                        final PropertiesObj fServerConfig = (PropertiesObj) resultData.getData();
                        EventManager.SDK_STYLE_VERSION_NUM = fServerConfig.getSdkStyleVersion();
                        // Later API and waterfall requests go to the domains supplied by the
                        // server config.
                        SdkAPIManager.updateDomain(fServerConfig.getGPSFeedApiDomain());
                        SdkAPIManager.updateWaterfallDomain(fServerConfig.getWaterfallDomain());

                        // Keep the html cache only if the loader link didn't change
                        ANRBuster anrBuster = new ANRBuster(new ANRBusterListener() {
                            @Override
                            public void onStart()
                            {
                                // The database still holds the previous config here, because the
                                // new one is inserted only further down, so this compares the old
                                // cached loader link with the server's link.
                                PropertiesObj dbProperties = DatabaseManager.getInstance(activity).getConfigTable().loadAppProperties();
                                clearHtmlCache = true;

                                // For example, cached "x" and server "x" keep the cache (false); a
                                // different link, a missing cached link or no cached config leaves
                                // it true.
                                if(dbProperties != null) {
                                    String linkDBProperties = dbProperties.getHtmlLoaderDefaultLink();
                                    String linkLoadedProperties = fServerConfig.getHtmlLoaderDefaultLink();
                                    if(dbProperties != null && linkDBProperties !=null && linkDBProperties.equals(linkLoadedProperties)){
                                        clearHtmlCache = false;
                                    }
                                }

                            }

                            @Override
                            public void onSuccess()
                            {

                            }

                            @Override
                            public void onANRDetected()
                            {
                            }
                        });


                        // initHtmlWrapper on the next line receives the current value of
                        // clearHtmlCache, whose default is true.
                        anrBuster.start();
                        initHtmlWrapper(activity,fServerConfig,clearHtmlCache);
                        // Storing the server config here makes it the cached copy that the next
                        // launch's link comparison and style-version seeding read.
                        DatabaseManager.getInstance(activity).getConfigTable().insertAppProperties(fServerConfig);
                        // Parses the global style parameters asynchronously with no completion
                        // callback.
                        AssetUtil.parseStyleAsync(activity, AssetUtil.ParserAsyncTask.StyleType.GLOBAL_PARAMS_STYLE,null);
                        // The flag is set before the SDK Init event and events sync, so
                        // isInitialised already reports true when INIT_SDK is posted.
                        isInitialized = true;
                        EventManager.getInstance(activity).logEvent(activity, null, null, EventManager.LOG_CRITICAL_LEVEL, "SDK", "SDK Init", publisher_id);
                        EventManager.getInstance(activity).startEventsSync(activity);

                        // Subscribers on the default EventBus, including the object registered by
                        // setSDKListener, receive this as the success signal.
                        EventMessage event = new EventMessage(EventMessage.MessageType.INIT_SDK);
                        EventBus.getDefault().post(event);
                        //CT start
                        SDKLogger.printDebugLog(TAG, "CT validateSDK time = " + (System.currentTimeMillis() - startTime)/1000.0 + " seconds");
                        //CT end
                        if(isDeveloperLoggingON)
                        {
                            // This success message is printed only when developer logging was
                            // enabled before the result arrived.
                            SDKLogger.printDebugLog("Dorlebex SDK has been successfully Initialized !");
                        }
                    }


                }
            };
            //Get server config
            getApiManager(activity).initSdk(activity, listener);
        } catch (Exception ex)
        {
            // Covers exceptions thrown while reading the cache, building the callback or starting
            // the request, but not those thrown later inside the callback.
            SDKLogger.printErrorLog(TAG, "Error when trying to validateSDK: " + ex.getMessage());
            EventMessage event = new EventMessage(EventMessage.MessageType.INIT_SDK_FAIL_VALIDATION_EXCEPTION);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Set a global listener for Dorlebex SDK events.
     * The listener is registered only if no listener object is registered yet.
     * </br>
     *
     * @param sdkEventListener
     */
    public static void setSDKListener(SDKEventListener sdkEventListener)
    {
        // Registration happens only once; after the first listener is registered, later calls
        // leave it in place and ignore the new listener.
        if(!EventBus.getDefault().isRegistered(sGeneralSDKEventObj)){
            sGeneralSDKEventObj =  new SDKGeneralEventSignObj();
            sGeneralSDKEventObj.setSDKListener(sdkEventListener);
            EventBus.getDefault().register(sGeneralSDKEventObj);
        }
    }

    /**
     * Initialize Html wrapper
     *
     * @param activity
     * @param serverConfig
     */
    private static void initHtmlWrapper(Activity activity, PropertiesObj serverConfig, boolean clearCache)
    {
        SDKLogger.printDebugLog(TAG, "initHtmlWrapper");
        final long startTime = System.currentTimeMillis();
        // clearCache is passed on to the default HTML view's setup; its result is used here
        // without a null check.
        HtmlViewWrapper htmlViewWrapper = HtmlManager.initDefaultHtmlView(activity,clearCache);
        // The listener is attached before loading starts, so completion can be reported; it only
        // logs the time elapsed since startTime.
        htmlViewWrapper.setSdkInitListener(new HtmlViewWrapper.IOnInitFinishedListener() {
            @Override
            public void onInitFinished() {
                //CT start
                SDKLogger.printDebugLog(TAG, "CT initHtmlWrapper time = " + (System.currentTimeMillis() - startTime)/1000.0 + " seconds");
                //CT end
            }
        });
        // Loads the loader page whose link the server config supplied.
        htmlViewWrapper.loadHtml(serverConfig.getHtmlLoaderDefaultLink());
    }

    /**
     * Get api manager
     */
    private static SdkAPIManager getApiManager(Context context)
    {
        // Create and init sdk api manager
        SdkAPIManager.init(context, mPublisherId, mSecurityKey, isDeveloperLoggingON);
        // SdkAPIManager.init is run again with the stored credentials and logging flag before the
        // instance is fetched, so the manager reflects the latest values.
        return SdkAPIManager.getSdkApiInstance(context);
    }

    /**
     * Returns true if SDK initialized, otherwise false.</br>
     * Use this method to check the access to the SDK features.
     *
     * @return True if SDK initialized, otherwise false.
     */
    public static boolean isInitialised()
    {
        // Reflects only a successful server configuration, not whether initialize was called.
        return isInitialized;
    }

    /**
     * Check for Android manifest declarations of the SDK receiver.
     *
     * @param context
     */
    private static void checkManifestDeclarations(Context context)
    {
        SDKLogger.printDebugLog(TAG, "checkManifestDeclarations");
        boolean isValidManifest = false;
        // The receiver check runs only for these three extension types; for any other value
        // nothing is checked or logged.
        if (ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_ANDROID || ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_ECLIPSE
                || ConstantDef.SDK_EXTENSION_TYPE == ConstantDef.EXTENSION_TYPE_COCOS_DX)
        {
            try
            {
                // GET_RECEIVERS fills the receivers array from the manifest; it is null when the
                // app declares none.
                ActivityInfo[] receivers = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
                String receiverName = SdkReceiver.class.getName();

                if (receivers != null)
                {
                    // Check for SdkReceiver
                    for (ActivityInfo info : receivers)
                    {
                        // Matches on the fully qualified class name; the loop continues after a
                        // match without changing the outcome.
                        if (info.name.equals(receiverName))
                        {
                            isValidManifest = true;
                        }
                    }
                }

            } catch (PackageManager.NameNotFoundException e)
            {
                // Do nothing
            }

            // A NameNotFoundException also leaves the flag false, so the same instructions are
            // logged in that case.
            if (!isValidManifest)
            {
                SDKLogger.printErrorLog("DORLEBEX SDK", "IMPORTANT !!! Missing Android Manifest declaration !!! \n" + "Please add the following lines to your Manifest.xml file.." +
                        "\n...\n" +

                        "\n<receiver android:name=\"com.dorlebex.sdk.api.receivers.SdkReceiver\">\n" +
                        "    <intent-filter>\n" +
                        "         <action android:name=\"android.intent.action.PACKAGE_ADDED\" />\n" +
                        "         <data android:scheme=\"package\" />\n" +
                        "    </intent-filter>\n" +
                        "</receiver> \n" +

                        "...\n");
            }
        }
    }

    /**
     * Create a new Dorlebex banner view
     */
    public static DorlebexBannerView getDorlebexBanner(Activity activity)
    {
        // Each call builds a new view; nothing is cached or reused.
        return new DorlebexBannerView(activity);
    }


    /**
     * Full logging for developers
     */

    public static void setLoggingEnabled(boolean enabled)
    {
        // Set this before initialize so the flag is passed into SdkAPIManager.init.
        isDeveloperLoggingON = enabled;
    }




    /**
     * Returns the Publisher ID which was passed to the "initialize" method
     *
     * @return the Publisher ID
     */
    public static String getPublisherID() {
        // Null before the first initialize; afterwards it returns the value given even if
        // validation then rejected it.
        return mPublisherId;
    }

    /**
     * Returns the Publisher Auth Token which was passed to the "initialize" method
     *
     * @return the Publisher Auth Token
     */
    public static String getAuthToken() {
        // Same lifecycle as the publisher id: set at the start of initialize, null before it.
        return mSecurityKey;
    }

    /**
     * @return the SDK version
     */
    public static String getSDKVersion() {
        // A fixed string in the class, independent of the build property read in the static block.
        return "0.8.5.2";
    }
}
