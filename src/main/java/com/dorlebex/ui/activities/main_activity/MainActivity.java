/*
 * Hosts the app's main screen as a FragmentActivity and hands page navigation to a fragment engine
 * held by the application object. onCreate builds everything in a fixed order: SDK and
 * interstitial, caches, language, content view, then initActivity (wallpaper view, dialogs,
 * receivers, fragment engine, OTA check), then broadcast registration and saved-state restore.
 * Other screens drive the UI by sending local broadcasts whose actions are UI_UPDATE_TYPE names;
 * initUIEventListener maps each one to a handler. onNewIntent, onResume, onSaveInstanceState,
 * onKeyDown and onDestroy all call mFragmentsEngine, so none of them may run before onCreate has
 * built it. invokeInterstitialRequest stores the request source and listener in fields that the
 * interstitial's onClosed callback reads later, so only one request is tracked at a time.
 */
package com.dorlebex.ui.activities.main_activity;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.billing.util.IabHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.dorlebex_os_ads.DorlebexOSInterstitial;
import com.dorlebex.lib.anr_handler.ANRBuster;
import com.dorlebex.lib.anr_handler.ANRBusterListener;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.event_loger.DorlebexEventManager;
import com.dorlebex.lib.receivers.BlockViewTouchReciever;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.SystemUiManager;
import com.dorlebex.ota.OTAmanager;
import com.dorlebex.recievers_and_listeners.ScreenReceiver;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.DorlebexSDKDelegate;
import com.dorlebex.sdk.api.interfaces.SDKEventListener;
import com.dorlebex.sdk.api.ui_views.PasswordDialogCallback;
import com.dorlebex.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.KidZoneView;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_kid_profile_fragment.CreateKidProfileFragmentHelper;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;
import com.dorlebex.ui.custom_views.wallpaper_view.WallpaperView;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.GuestModeCreateAcountDialog;
import com.dorlebex.ui.dialogs.LoadingDialog;
import com.dorlebex.ui.dialogs.PasswordDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends FragmentActivity {

    private final String TAG = MainActivity.class.getSimpleName();

    public WallpaperView mWallpaperView;

    /**
     * Public flag with its own getter and setter. Nothing in this class reads or writes it except
     * those two methods.
     */
    public boolean mIsBgWallpaperSet = false;

    private ScreenReceiver mScreenReceiver;

    private BaseFragmentEngine mFragmentsEngine;

    private LoadingDialog mLoadingDialog;

    /**
     * Set true by onNewIntent and cleared at the end of onResume by resetActivityParametes. This
     * stops the resume that follows a new intent from calling loadFragment(null, NONE) over
     * whatever the engine's handleNewIntent just did.
     */
    private boolean mIsNewIntent;

    private UserInterfaceUpdateBroadcastReciever mUserInterfaceUpdateBroadcastReciever;

    private GuestModeCreateAcountDialog mGuestModeCreateAcountDialog;

    /**
     * File path taken from the last ACTION_SEND image intent. It is read once through
     * getPassedSharedImage, which clears it.
     */
    public String mExternalSharedImage = null;

    private OTAmanager mOTAmanager;

    /**
     * Built lazily by performParentalControlClick and then reused, so its isShowing() check can
     * stop a second parental request from opening another dialog.
     */
    private PasswordDialog passwordDialog;

    /**
     * Given from outside through setUglySolutionForIabHelper. onActivityResult passes it only
     * request code 10001 with RESULT_OK.
     */
    private IabHelper mUglySolutionForIabHelper;

    /**
     * Kept apart from mStaticHandler so that onStop can cancel the pending OTA check with
     * removeCallbacksAndMessages(null). That call does not drop the time-out dialog, interstitial
     * show or system-UI refresh posted on the other handler.
     */
    private GeneralUtils.StaticHandler otaHandler = new GeneralUtils.StaticHandler();

    private BlockViewTouchReciever mBlockViewTouchReciever;

    /**
     * Holds at most one installing dialog: SHOW_INSTALLING_DIALOG_MESSAGE closes the previous one
     * before making a new one, and REMOVE_INSTALLING_DIALOG_MESSAGE closes it but keeps the
     * reference.
     */
    private BasicMessageDialog mInstallingMessage;

    /**
     * Used for delayed UI work: the 1000 ms time-out dialog, the 500 ms interstitial show and
     * refreshSystemUI.
     */
    private GeneralUtils.StaticHandler mStaticHandler = new GeneralUtils.StaticHandler();

    // INTERSTITIAL

    private IOnLocalInterstitialRequestListener mInterstitialRequestListener;
    /**
     * The blocker-touch receiver also reads this field: while the interstitial is showing, bottom
     * touches go to it and top touches are ignored.
     */
    private DorlebexOSInterstitial mDorlebexOSInterstitial;
    /**
     * Passed to the listener's onClosed. It is forced true for desktop-back requests and set back
     * to true after each close, so a false from setAllowDesktopClickOpenAction affects only the
     * next close.
     */
    private boolean mAllowDesktopClickOpenAction = true;
    /**
     * Source of the most recent invokeInterstitialRequest. The interstitial's onClosed reads it to
     * decide whether to force the open action on.
     */
    private InterstitialRequestSourceType mRequestSourceType = InterstitialRequestSourceType.ON_DESKTOP_BACK_REQUEST;

    /**
     * On every configuration change this re-applies the stored language and redraws the guest-mode
     * dialog if it is open. It passes the new configuration to getSafeEnviornmetHelper() only
     * while block mode is active.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateCurrentUserLanguage(this);

        //re-create the Guest Mode dialog
        if (mGuestModeCreateAcountDialog != null && mGuestModeCreateAcountDialog.isShowing()) {
            mGuestModeCreateAcountDialog.refreshDialog();
        }

        //notify Safe Environment Object on configuration change
        if (DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated()) {
            DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().onConfigurationChange(newConfig);
        }
    }

    /**
     * The "LANGUAGE" shared preference wins. For example "fr" becomes new Locale("fr"), which is
     * written into the resources' Configuration object and applied with updateConfiguration. When
     * the preference is missing, it falls back to the active session's parent language through
     * DeviceUtils.setDeviceLanguage. With no session, no parent or no parent language, nothing
     * changes.
     */
    public static void updateCurrentUserLanguage(Context context) {
        String language = SharedPreferencesUtils.loadSharedPreferencesData(context, "LANGUAGE");
        if (language != null) {
            Configuration config = context.getResources().getConfiguration();
            final Locale locale = new Locale(language);
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        } else {
            //set default language from parent
            DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
            if (session != null) {
                ParentData parentData = session.getParentData();
                if (parentData != null && parentData.getLanguage() != null) {
                    DeviceUtils.setDeviceLanguage(context, parentData.getLanguage());
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The flag is set first so the onResume that follows skips reloading the last fragment.
        // The steps below handle the time-out and parental extras, then the engine's own intent
        // handling, then any shared image. getIntent() is not replaced here, so it still returns
        // the launch intent.
        mIsNewIntent = true;

        showTimeOtDialogOrLounchPArentalIfNeeded(intent);

        mFragmentsEngine.handleNewIntent(intent);

        recieveAndHandleSharedImageFromExternalAppIfExists(intent);


        AppLogger.printWarningLog("*****************************   Main Activity - ON NEW INTENT   ***************************");

    }

    /**
     * Initializes the DorlebexSDK if it is enabled by the PROPERTY_USE_DORLEBEX_SDK resource
     *
     * @param activity the activity you want to init with the DorlebexSDK
     */
    private void initDorlebexSDK(Activity activity) {
        // The resource is looked up by name when the app runs. When it is missing or the lookup
        // throws, the SDK is enabled.
        if (getUseDorlebexSDK(activity)) {
            DorlebexSDK.initialize(activity, "1001", "stub-sdk-token-1001");
            // The interstitial is created only after a successful init. After onInitError,
            // mDorlebexOSInterstitial stays null and interstitial requests return early.
            DorlebexSDK.setSDKListener(new SDKEventListener() {
                @Override
                public void onInitSuccess() {
                    initInterstitialAdView();
                }

                @Override
                public void onInitError(String s) {
                }
            });

            // The delegate reads the active kid's setting to decide whether app downloads need a
            // password. It builds a fresh PasswordDialog for each request.
            DorlebexSDK.setDorlebexSDKDelegate(new DorlebexSDKDelegate() {
                @Override
                public boolean isDownloadAppsRequiresPassword() {
                    KidData kidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();

                    return kidData.getIsDownloadAppsRequiresPassword();
                }

                @Override
                public void openDownloadAppsPassword(final Context context, final PasswordDialogCallback passwordDialogCallback) {
                    final PasswordDialog passwordDialog = new PasswordDialog(context);
                    passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {
                        @Override
                        public void onActionButtonClick(boolean passwordOK) {
                            // The SDK callback is told every result, right or wrong. The dialog
                            // closes only on a correct password; a wrong one opens an error dialog
                            // and leaves the password dialog up for another try.
                            if (passwordDialogCallback != null) {
                                passwordDialogCallback.passwordEntered(passwordOK);
                            }
                            if (passwordOK) {
                                passwordDialog.closeDialog();
                            } else {
                                new BasicMessageDialog(context, getString(R.string.PasswordErrorDialogTitle)).openDialog();
                            }
                        }
                    });
                    passwordDialog.openDialog(null, "Apps", "Desktop View");
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the window is created
        // translucent, fullscreen and without a title bar.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        AppLogger.printWarningLog("*****************************   Main Activity - ON CREATE   ***************************");

        super.onCreate(savedInstanceState);

        //init the DorlebexSDK only if the value of the property is true
        initDorlebexSDK(this);

        // Both interstitial refresh counters are set back to 1 each time the activity is created.
        GeneralSharedPreferences.updateOnBackInterstitialRefreshCounter(this, 1);
        GeneralSharedPreferences.updateOnAppClickInterstitialRefreshCounter(this, 1);

        //clear app db if needed after update
        resetCacheOnAppUpdate();

        //load server defined properties
        if (DorlebexApplication.getApplicationInstance() != null && getApplicationContext() != null) {
            DorlebexApplication.getApplicationInstance().loadServerDefinedPropertiesFromServer(getApplicationContext());
        }

        setSystemUIFlags();

        //init static boolean - DORLEBEX IS RUNNING IF THIS ACTIVITY IS CREATED
        DeviceUtils.setIsDorlebexRunning(this, true);


        //send notification click event - if exists
        Intent intent = getIntent();
        // A notification launch is logged as a click event; any other intent with a data URI only
        // has its data and host written to the debug log.
        if (intent != null && intent.hasExtra("Approved App Notification Clicked")) {
            // Notification clicked to start Dorlebex
            LogEventHelperTypeEvent.sendNotificationClick(this, "Approved App Notification Clicked");

        } else if (intent != null) {
            //log data uri if exists
            Uri data = intent.getData();
            if (intent != null && data != null) {
                AppLogger.printDebbugLog(">>>>INTENT_FILTER", "Data = " + data.toString());
                AppLogger.printDebbugLog(">>>>INTENT_FILTER", "Host = " + data.getHost());
            }

        }

        // The language is applied before setContentView, so the layout inflates with the chosen
        // locale's resources.
        updateCurrentUserLanguage(this);

        recieveAndHandleSharedImageFromExternalAppIfExists(getIntent());


        // The layout must exist before initActivity, because initWallpaperImageView finds the
        // wallpaper view in it.
        setContentView(R.layout.main_activity_layout);

        initActivity();


        // Must run after initActivity, which creates both receivers registered here. The fragment
        // engine that restoreState uses below is also built inside initActivity.
        registerBroadcastRecievers();


        // check if cache size need to be cleared
        DorlebexApplication.getApplicationInstance().getDataCacheManager().checkAndFreeCacheMemIfNeeded();


        //restore state if exists
        mFragmentsEngine.restoreState(savedInstanceState);
    }

    /**
     * Boolean.parseBoolean is applied to the resource's text, so any value other than "true"
     * (ignoring case) turns the SDK off. A missing resource (id 0) or any exception turns it on.
     */
    public boolean getUseDorlebexSDK(Context context) {
        try {
            int resId = context.getResources().getIdentifier("PROPERTY_USE_DORLEBEX_SDK", "bool", context.getPackageName());
            if (resId != 0) {
                return Boolean.parseBoolean(context.getString(resId));
            } else {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Runs only when isNeedResetAppDB reports true. Clearing the two app tables and clearing
     * Fresco's image caches sit in separate try blocks, so a failure in one still lets the other
     * run. The outer catch also swallows failures from reading the flag.
     */
    private void resetCacheOnAppUpdate() {
        try {
            if (GeneralSharedPreferences.isNeedResetAppDB(getApplicationContext())) {
                try {
                    DorlebexApplication.getApplicationInstance().getDatabase().getAppsTable().clearTable("AppsTable");
                    DorlebexApplication.getApplicationInstance().getDatabase().getKidAppsTable().clearTable("KidAppsTable");
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to clear fresco cache: " + e.getMessage());
                }
                try {
                    Fresco.getImagePipeline().clearCaches();
                } catch (Exception e) {
                    AppLogger.printErrorLog(TAG, "Error when trying to clear fresco cache: " + e.getMessage());
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        AppLogger.printDebbugLog(TAG, ">>>>onSaveInstanceState");

        // The engine writes its state after the superclass has saved its own. onCreate reads it
        // back through mFragmentsEngine.restoreState.
        super.onSaveInstanceState(savedInstanceState);

        //save state of fragment engine
        mFragmentsEngine.addStateToBundle(savedInstanceState);

    }

    /**
     * Only an ACTION_SEND intent with a MIME type that starts with "image/" updates
     * mExternalSharedImage. For example "image/png" stores the resolved path, which may be null;
     * "text/plain" or any other action leaves the previous value untouched.
     */
    public void recieveAndHandleSharedImageFromExternalAppIfExists(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                AppLogger.printWarningLog("ON ACTION SEND");

                if (type.startsWith("image/")) {
                    //handle external image shared
                    mExternalSharedImage = handleExternalSendImageUriAndReturnPath(intent);
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // On each resume this reports the session as active and re-applies the language. It then
        // opens the gallery or the last fragment, marks the app as running and asks for a
        // wallpaper refresh.
        super.onResume();

        AppLogger.printWarningLog("*****************************   Main Activity - ON RESUME   ***************************");

        //track ANR
        new ANRBuster(new ANRBusterListener() {
            @Override
            public void onANRDetected() {
            }

            @Override
            public void onStart() {
                LogEventHelperTypeEvent.sendSessionStateChanged(DorlebexApplication.getApplicationInstance(), true);
            }

            @Override
            public void onSuccess() {
                //do nothing
            }
        }).start();

        //update language for current active kid
        updateCurrentUserLanguage(this);


        //set event logger instance if needed
        DorlebexEventManager.initDorlebexEventManager(this);

        //INTENT EXTRA CHECK START
        if (GeneralSharedPreferences.getIfStartKidGallery(this)) {
            // The flag is cleared before the gallery is loaded, so each time it is set the gallery
            // opens only once.
            GeneralSharedPreferences.setStartKidGallery(this, false);

            ContentItem item = new ContentItem();
            item.setContentType(ContentRequestAttr.CONTENT_TYPE.IMAGE);
            item.setItemType(ContentRequestAttr.ITEM_TYPE.GALLERY);

            FragmentData data = new FragmentData();
            data.mContentItem = item;
            data.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.GALLERY;

            //open gallery with given args and dont load the last fragment
            mFragmentsEngine.loadFragment(data, BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT);
        } else {
            //start the last used fragment only if new intent was not made
            if (!mIsNewIntent) {
                mFragmentsEngine.loadFragment(null, BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.NONE);
            }
        }

        // Clearing the flag here means it suppresses only the single resume that directly follows
        // onNewIntent.
        resetActivityParametes();

        // APPLICATION IS RUNNING
        GeneralSharedPreferences.setApplicationRunning(getApplicationContext(), true);


        // The wallpaper is refreshed by broadcasting to this activity's own receiver.
        // LocalBroadcastManager delivers it later on the main thread, where the REFRESH_WALLPAPER
        // entry of initUIEventListener handles it.
        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_WALLPAPER.name());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    private void lockScreen() {
        // setShowWhenLocked and setTurnScreenOn exist from API 27 (O_MR1); on older devices this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(false);
            setTurnScreenOn(false);
        }
    }

    private void unLockScreen() {
        // From API 27 this lets the activity show over the lock screen and turn the screen on. It
        // also asks KeyguardManager to dismiss the keyguard, with no callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        }
    }

    private void resetActivityParametes() {
        mIsNewIntent = false;
    }

    @Override
    protected void onPause() {
        // The activity's own UI receiver is not registered for CLOSE_DIALOG, so only other local
        // receivers registered for that action react.
        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.CLOSE_DIALOG.name());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        AppLogger.printWarningLog("*****************************   Main Activity - ON PAUSE   ***************************");

        //cancel potential running tasks
        cancelPotentialLoading();

        // Reports the session as inactive, the counterpart of the report in onResume.
        new ANRBuster(new ANRBusterListener() {
            @Override
            public void onStart() {
                LogEventHelperTypeEvent.sendSessionStateChanged(DorlebexApplication.getApplicationInstance(), false);
            }

            @Override
            public void onANRDetected() {

            }

            @Override
            public void onSuccess() {

            }
        }).start();

        GeneralSharedPreferences.setApplicationRunning(this, false);

        //do try catch around the event logger - in case it have any problems
        try {
            DorlebexEventManager.startSync(getApplicationContext()); //try to sync logs to server
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to start syncing logs: " + e.getMessage());
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs after super.onDestroy. It ends the engine's timed event, stops the timer
        // and undoes the registrations made in onCreate. The screen receiver was registered
        // through the context and the UI and blocker receivers through LocalBroadcastManager, so
        // each is removed through its own API.
        super.onDestroy();

        AppLogger.printWarningLog("*****************************   Main Activity - ON DESTROY   ***************************");

        //end timed event of fragment engine
        mFragmentsEngine.endTimedEvent();

        //set DORLEBEX IS RUNNING TO FALSE
        DeviceUtils.setIsDorlebexRunning(this, false);

        //stop dorlebex timer
        DorlebexApplication.getApplicationInstance().getDorlebexTimer().stopTimer();

        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }

        //release app sound manager
        DorlebexApplication.getApplicationInstance().getAppSoundManager().releaseManager();

        unRegisterBroadcastReciever();

        GeneralSharedPreferences.clearShowGuestModeDialogForDorlebexStoreFlag(getApplicationContext());

        //release resources
        DorlebexApplication.getApplicationInstance().releaseResource();
    }

    @Override
    protected void onStop() {

        AppLogger.printWarningLog("*****************************   Main Activity - ON STOP   ***************************");

        // Dropping pending callbacks on otaHandler cancels an OTA check that has not yet fired
        // when the activity stops within its 1000 ms delay.
        super.onStop();


        //cancel pending OTA check
        otaHandler.removeCallbacksAndMessages(null);
    }


    /**
     * init activity - all the basic logic
     */
    public void initActivity() {
        // Needs setContentView to have run first. The screen receiver is registered and the OTA
        // check is scheduled as side effects of this sequence.
        initWallpaperImageView();
        initMainActivityHelper();
        initLoadingDialog();
        initScreenReceiver();
        initFragmentsEngine();
        initUIEventListener();
        initAppLanguage();
        initAndStartOTAmanager();
        initBlockerViewTouchListener();
    }


    private void initBlockerViewTouchListener() {
        // Top-bar touches reach the fragment engine only when no interstitial is showing.
        // Bottom-bar touches go to the interstitial while it shows and otherwise to the engine.
        // For example, a bottom touch at (x, y) during an ad goes to delagateTouchEvent(x, y) and
        // stops there.
        mBlockViewTouchReciever = new BlockViewTouchReciever(new BlockViewTouchReciever.IonTitleBlockerTouchListener() {
            @Override
            public void onTopBlockerViewTouch(int x, int y) {

                if (mDorlebexOSInterstitial == null || !mDorlebexOSInterstitial.isShowing()) {
                    if (mFragmentsEngine != null) {
                        mFragmentsEngine.delegateAndPerformClickOfAppropriateTopBarAction(x, y);
                    }
                }
            }

            @Override
            public void onBottomBlockerViewTouch(int x, int y) {
                if (mDorlebexOSInterstitial != null && mDorlebexOSInterstitial.isShowing()) {
                    mDorlebexOSInterstitial.delagateTouchEvent(x, y);
                    return;
                }
                if (mFragmentsEngine != null) {
                    mFragmentsEngine.delegateAndPerformClickOfAppropriateBottomBarAction(x, y);
                }
            }
        });
    }

    private void initAppLanguage() {
        //init application language
        ParentData parentData = DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().loadParent();
        if (parentData != null) {
            String language = parentData.getLanguage();
            if (language != null && CreateKidProfileFragmentHelper.getIsLanguageCodeAvailable(this, language)) {
                //get readable language
                String[] lingualLanguageNameArr = getResources().getStringArray(R.array.LinguiLanguageNameArray);
                String[] standardLanguageCodeArr = getResources().getStringArray(R.array.LanguageCodeArray);

                for (int i = 0; i < standardLanguageCodeArr.length; i++) {
                    if (standardLanguageCodeArr[i].equals(language)) {
                        String languageReadable = lingualLanguageNameArr[i];
                        break;
                    }
                }
            }
        }
    }

    /**
     * init UI update event - listener instance
     */
    private void initUIEventListener() {
        // Each key is a UI_UPDATE_TYPE whose name() is used as the broadcast action. A handler
        // runs only if its type is also listed in the filter in registerBroadcastRecievers, so
        // both places must be changed together.
        HashMap<UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE, UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener> reactionsMap = new HashMap<>();

        //add reaction to load fragment request
        reactionsMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {
            @Override
            public void onAction(Intent intent) {
                // The payload sits under an extra whose key is the type's own name. The instanceof
                // test also rejects a null value. The FragmentData chooses its own enter
                // direction.
                if (intent != null && intent.hasExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name()) && intent.getExtras().get(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name()) instanceof FragmentData) {
                    FragmentData fragmentData = (FragmentData) intent.getExtras().get(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                    mFragmentsEngine.loadFragment(fragmentData, fragmentData.mFragmentEnterDirection);
                }
            }
        });

        reactionsMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LANGUAGE_UPDATE, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {
            @Override
            public void onAction(Intent intent) {
                // getDeskTopFragment() can return null, for example before the desktop has been
                // created; every handler here checks for that before using it.
                DesktopFlowFragment desktopFragment = (DesktopFlowFragment) mFragmentsEngine.getDeskTopFragment();
                if (desktopFragment != null) {
                    desktopFragment.updateTextFields();
                }
            }
        });

        //add reaction to wallpaper background change
        reactionsMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_WALLPAPER, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {
            @Override
            public void onAction(Intent intent) {
                // Loads the active kid's desktop background URL. When loading finishes, the
                // returned background color is passed to the kid-zone header, if the desktop and
                // its kid-zone view exist. Without kid data nothing is loaded.
                DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
                KidData kidData = session.getKidData();
                if (kidData != null) {
                    mWallpaperView.loadWallpaper(kidData.getKidDesktopBackgroundURL(), true, new WallpaperView.WallpaperLoadListener() {
                        @Override
                        public void onLoadFinished(int backgroundColor) {
                            DesktopFlowFragment desktopFragment = (DesktopFlowFragment) mFragmentsEngine.getDeskTopFragment();
                            if (desktopFragment != null) {
                                View kidZoneInnerView = desktopFragment.mDesktopInnerViewContent.get(DesktopFlowFragment.KID_ZONE_VIEW);
                                if (kidZoneInnerView != null) {
                                    KidZoneView kidZoneFragment = (KidZoneView) kidZoneInnerView;
                                    kidZoneFragment.initAndSetHeaderBackground(backgroundColor);
                                }
                            }
                        }
                    });
                }
            }
        });

        //add reaction to change desktop view event
        reactionsMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {
            @Override
            public void onAction(Intent intent) {
                // Two forms are accepted. An ApplicationData under the type's name refreshes that
                // single app; otherwise a "StartSession" extra starts the desktop session. An
                // intent with neither does nothing.
                if (intent != null && intent.hasExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP.name()) && intent.getExtras().get(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP.name()) instanceof ApplicationData) {
                    //here adding single app
                    ApplicationData appData = (ApplicationData) intent.getExtras().get(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP.name());
                    if (appData != null) {
                        DesktopFlowFragment desktopFragment = (DesktopFlowFragment) mFragmentsEngine.getDeskTopFragment();
                        if (desktopFragment != null) {
                            desktopFragment.refreshDesktop(appData);
                        }
                    }
                } else if (intent != null && intent.hasExtra("StartSession")) {
                    //start desktop session

                    DesktopFlowFragment desktopFragment = (DesktopFlowFragment) mFragmentsEngine.getDeskTopFragment();
                    if (desktopFragment != null) {

                        desktopFragment.startSession();
                    }
                }
            }
        });

        //add reaction to open guest mode dialog
        reactionsMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {
            @Override
            public void onAction(Intent intent) {
                // Both "CallingScreen" and "Label" must be Strings. The RETURN_TO_DESKTOP key only
                // has to be present, whatever its value, to set the focus flag.
                if (intent != null && intent.hasExtra("CallingScreen") && intent.hasExtra("Label") && intent.getExtras().get("CallingScreen") instanceof String && intent.getExtras().get("Label") instanceof String) {
                    String header = (String) intent.getExtras().get("CallingScreen");
                    String content = (String) intent.getExtras().get("Label");

                    boolean focusReturnToDeskTopButton = intent.getExtras().containsKey(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.RETURN_TO_DESKTOP.name());

                    //open guest mode dialog
                    openGuestModeDialog(header, content, focusReturnToDeskTopButton);
                }
            }
        });

        //add reaction to return to desktop
        reactionsMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.RETURN_TO_DESKTOP, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {
            @Override
            public void onAction(Intent intent) {
                DesktopFlowFragment desktopFragment = (DesktopFlowFragment) mFragmentsEngine.getDeskTopFragment();
                if (desktopFragment != null) {
                    // Moves the desktop pager to its DESKTOP_VIEW page.
                    desktopFragment.mViewPager.setCurrentItem(DesktopFlowFragment.DESKTOP_VIEW);
                }
            }
        });

        reactionsMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.CLOSE_INTERSTITIAL_VIEW, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {
            @Override
            public void onAction(Intent intent) {
                closeInterstitialIfShown();
            }
        });

        reactionsMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.SHOW_INSTALLING_DIALOG_MESSAGE, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {
            @Override
            public void onAction(Intent intent) {
                // The previous installing dialog is closed before a new, non-cancelable one
                // replaces it, so repeated requests never stack dialogs.
                if (mInstallingMessage != null) {
                    mInstallingMessage.closeDialog();
                }

                mInstallingMessage = new BasicMessageDialog(MainActivity.this, getResources().getString(R.string.Installing));
                mInstallingMessage.setIsCancelable(false);
                mInstallingMessage.openDialog();
            }
        });

        reactionsMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REMOVE_INSTALLING_DIALOG_MESSAGE, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {
            @Override
            public void onAction(Intent intent) {
                // Closes the dialog only while it is showing. The reference stays set and is
                // closed again, if needed, by the next SHOW request.
                if (mInstallingMessage != null && mInstallingMessage.isShowing()) {
                    mInstallingMessage.closeDialog();
                }
            }
        });

        mUserInterfaceUpdateBroadcastReciever = new UserInterfaceUpdateBroadcastReciever(reactionsMap);
    }

    /**
     * initialize wallpaper view
     */
    private void initWallpaperImageView() {
        mWallpaperView = (WallpaperView) findViewById(R.id.WallpaperView);
    }

    /**
     * init fragment engine
     */
    private void initFragmentsEngine() {
        // The application object supplies the engine, given this activity and its support
        // FragmentManager.
        mFragmentsEngine = DorlebexApplication.getApplicationInstance().getFragmentEngineInstance(this, getSupportFragmentManager());
    }

    /**
     * Each screen on or off event starts a background thread that reloads the active kid from the
     * kids table, then returns to the UI thread to update the timer. Only kids whose session data
     * has the timer enabled are affected: screen off stops the timer, and screen on checks whether
     * the kid may keep playing.
     */
    private void initScreenReceiver() {
        mScreenReceiver = new ScreenReceiver();
        mScreenReceiver.setScreenStateListener(new ScreenReceiver.ScreenStateListener() {
            @Override
            public void onScreenStateChanged(boolean screenTurnedOn) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
                        final KidData kidData = session.getKidData();
                        if (kidData != null) {
                            // The lookup runs off the main thread. The timer receives the first
                            // row found for the kid's id, while the timer-enabled check uses the
                            // session's kid data.
                            final ArrayList<KidData> kidDataArrayList = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(kidData.getKidID());
                            if (kidDataArrayList != null && kidDataArrayList.size() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DorlebexApplication.getApplicationInstance().getDorlebexTimer().setActiveKidData(kidDataArrayList.get(0));
                                        if (kidData.getIsTimerEnabled()) {
                                            if (!screenTurnedOn) {
                                                //stop timer when screen state change to off
                                                DorlebexApplication.getApplicationInstance().getDorlebexTimer().stopTimer();
                                            } else {
                                                // if screen turned on check if kid can play
                                                DorlebexApplication.getApplicationInstance().getDorlebexTimer().checkIfKidCanPlay(MainActivity.this, false);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        });

        // Registered through the context rather than LocalBroadcastManager. onDestroy unregisters
        // it when it is not null.
        registerReceiver(mScreenReceiver, mScreenReceiver.getIntentFilter());
    }

    private void initLoadingDialog() {
        mLoadingDialog = new LoadingDialog(MainActivity.this);
    }

    private void initMainActivityHelper() {

    }

    /**
     * Called from onPause and before each back navigation. It closes the loading dialog and
     * cancels every running API request, so a response for the screen being left is not handled.
     */
    private void cancelPotentialLoading() {
        //close loading box
        mLoadingDialog.closeDialog(null);
        //cancel all running api requests
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().cancelAllRunningRequests();
    }


    private void goToPreviousFragment() {
        //cancel potential running tasks
        cancelPotentialLoading();

        mFragmentsEngine.goBackToPreviousFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass still sees every key first. For the back key the result is replaced with
        // false after navigating to the previous fragment; other keys return the superclass
        // result.
        boolean ret = super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goToPreviousFragment();
                ret = false;
                break;
        }
        return ret;
    }

    private void showTimeOtDialogOrLounchPArentalIfNeeded(Intent intent) {
        if (intent != null) {
            // When both extras are present, the time-out extra wins. Its dialog opens after 1000
            // ms and is skipped if the activity is finishing by then.
            if (intent.hasExtra("SHOW_TIME_OUT_DIALOG_INTENT_EXTRA")) {
                mStaticHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.this != null && !MainActivity.this.isFinishing()) {
                            DorlebexApplication.getApplicationInstance().getDorlebexTimer().startTimeOutDialog(MainActivity.this, true);
                        }
                    }
                }, 1000);
            } else if (intent.hasExtra("SHOW_PARENTAL_CONTROL_INTENT_EXTRA")) {
                performParentalControlClick();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Code 10001 with RESULT_OK goes only to the IabHelper, if one is set. Code 10001 with any
        // other result reaches neither the helper nor the superclass. Every other code goes to
        // super, which lets FragmentActivity route it to fragments.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            if (mUglySolutionForIabHelper != null) {
                mUglySolutionForIabHelper.handleActivityResult(requestCode, resultCode, intent);
            }
        } else {
            if (requestCode != 10001) {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }

    }

    public boolean isBgWallpaperSet() {
        return mIsBgWallpaperSet;
    }

    public void setWallpaperSet(boolean isBgWallpaperSet) {
        this.mIsBgWallpaperSet = isBgWallpaperSet;
    }


    private void performParentalControlClick() {
        // Needs an active session; without one nothing opens. A correct password loads the
        // parental control fragment with the PARENTS_TIMER_URL shortcut, and a wrong one opens an
        // error dialog while the password dialog stays up.
        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        if (session != null) {
            if (passwordDialog == null) {
                passwordDialog = new PasswordDialog(MainActivity.this);
                passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {
                    @Override
                    public void onActionButtonClick(boolean passwordOK) {

                        if (passwordOK) {
                            passwordDialog.closeDialog();

                            FragmentData desktopFragmentData = new FragmentData();
                            desktopFragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;
                            desktopFragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.PARENTS_TIMER_URL;
                            mFragmentsEngine.loadFragment(desktopFragmentData, BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT);

                        } else {
                            new BasicMessageDialog(MainActivity.this, getString(R.string.PasswordErrorDialogTitle)).openDialog();
                        }
                    }
                });
            }

            // The reused dialog is opened only when it is not already showing, so repeated
            // parental intents do not reopen it.
            if (!passwordDialog.isShowing()) {
                passwordDialog.openDialog(null, "Parental Control", "Desktop View");
            }
        }
    }

    /**
     * Returns the file path from the MediaStore DATA column. Returns null when there is no stream
     * extra, no cursor, no rows or no such column in the provider, and the finally block closes
     * the cursor.
     */
    private String handleExternalSendImageUriAndReturnPath(final Intent intent) {

        String imagePath = null;

        final Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {

            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};

                cursor = MainActivity.this.getContentResolver().query(imageUri, proj, null, null, null);
                if (null != cursor) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Only the first row's DATA value is read.
                    if (column_index != -1 && cursor.moveToFirst()) {
                        imagePath = cursor.getString(column_index);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return imagePath;

    }


    /**
     * Read-once access: the path is returned and the field cleared. A second call returns null
     * until another image share arrives.
     */
    public String getPassedSharedImage() {
        String sharedImage = mExternalSharedImage;
        mExternalSharedImage = null;
        return sharedImage;
    }

    public void refreshSystemUI() {
        // Deferred through mStaticHandler rather than run inline, so the bars are hidden after the
        // caller's current work finishes.
        mStaticHandler.post(new Runnable() {
            @Override
            public void run() {
                SystemUiManager.hideNavigationAndStatusBar(getWindow());
            }
        });
    }

    @Override
    protected void onResumeFragments() {
        // Exceptions thrown while the superclass resumes its fragments are caught here and do not
        // propagate out of this lifecycle call.
        try {
            super.onResumeFragments();
        } catch (IllegalStateException e) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception e) {

        }

    }

    private void registerBroadcastRecievers() {
        // Lists the nine types the UI receiver accepts; CLOSE_DIALOG is not among them. The
        // blocker receiver supplies its own filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUserInterfaceUpdateBroadcastReciever, UserInterfaceUpdateBroadcastReciever.getIntentFilter(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_DESKTOP, UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_WALLPAPER, UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG, UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.RETURN_TO_DESKTOP, UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LANGUAGE_UPDATE, UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT, UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.CLOSE_INTERSTITIAL_VIEW, UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.SHOW_INSTALLING_DIALOG_MESSAGE, UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REMOVE_INSTALLING_DIALOG_MESSAGE));

        LocalBroadcastManager.getInstance(this).registerReceiver(mBlockViewTouchReciever, BlockViewTouchReciever.getIntentFilter());
    }

    private void unRegisterBroadcastReciever() {
        // The UI receiver is removed without a null check, so this needs onCreate to have built
        // it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUserInterfaceUpdateBroadcastReciever);

        if (mBlockViewTouchReciever != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBlockViewTouchReciever);
        }
    }

    private void openGuestModeDialog(String header, String content, boolean focusReturnToDeskTopButton) {

        // An open guest dialog is closed and replaced, so only one exists at a time. Both buttons
        // close it, load the registration or login fragment from the right and reset the desktop
        // to its default view.
        if (mGuestModeCreateAcountDialog != null && mGuestModeCreateAcountDialog.isShowing()) {
            mGuestModeCreateAcountDialog.closeDialog();
            mGuestModeCreateAcountDialog = null;
        }

        mGuestModeCreateAcountDialog = new GuestModeCreateAcountDialog(this, focusReturnToDeskTopButton);
        mGuestModeCreateAcountDialog.setGuestModeCreateAcountDialogListener(new GuestModeCreateAcountDialog.GuestModeCreateAcountDialogListener() {
            @Override
            public void onSignUpClick() {
                mGuestModeCreateAcountDialog.closeDialog();
                FragmentData fragmentData = new FragmentData();
                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.REGISTRATION;
                mFragmentsEngine.loadFragment(fragmentData, BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT);

                //reset desktop to default view
                DesktopFlowFragment desktopFlowFragment = (DesktopFlowFragment) mFragmentsEngine.getDeskTopFragment();
                if (desktopFlowFragment != null) {
                    desktopFlowFragment.resetDesktopView();
                }
            }

            @Override
            public void onLogInClick() {
                mGuestModeCreateAcountDialog.closeDialog();
                FragmentData fragmentData = new FragmentData();
                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.LOGIN;
                mFragmentsEngine.loadFragment(fragmentData, BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT);

                //reset desktop to default view
                DesktopFlowFragment desktopFlowFragment = (DesktopFlowFragment) mFragmentsEngine.getDeskTopFragment();
                if (desktopFlowFragment != null) {
                    desktopFlowFragment.resetDesktopView();
                }

            }
        });
        mGuestModeCreateAcountDialog.openDialog(header, content);
    }

    private void initAndStartOTAmanager() {
        mOTAmanager = new OTAmanager();

        // The check starts 1000 ms after creation on otaHandler, which onStop clears. On API 23
        // and later it is skipped silently unless WRITE_EXTERNAL_STORAGE has been granted. Below
        // API 23 there is no runtime grant to check, so it runs directly.
        otaHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //no write storage permission - skip OTA check
                        return;
                    } else {
                        startOTACheckIfPossible();
                    }
                } else {
                    startOTACheckIfPossible();
                }
            }
        }, 1000);

    }

    private void startOTACheckIfPossible() {


        // When the OTA manager asks to exit, the desktop fragment performs the exit, tagged with
        // the screen name for its current pager page. Without a desktop fragment the activity just
        // finishes.
        mOTAmanager.checkOTAUpdate(MainActivity.this, new OTAmanager.OnExitDorlebexRequestListener() {
            @Override
            public void onExitDorlebex() {

                DesktopFlowFragment desktopFlowFragment = (DesktopFlowFragment) mFragmentsEngine.getDeskTopFragment();
                if (desktopFlowFragment != null) {
                    desktopFlowFragment.exitDorlebex(LogEventHelper.convertDesktopViewPagerPageIndexToScreenName(desktopFlowFragment.mViewPager.getCurrentItem()));
                } else {
                    finish();
                }
            }
        });
    }

    public void setUglySolutionForIabHelper(IabHelper uglySolutionForIabHelper) {
        mUglySolutionForIabHelper = uglySolutionForIabHelper;
    }

    @Override
    public void onBackPressed() {
        goToPreviousFragment();
    }

    private void setSystemUIFlags() {
        // Hides both the navigation bar and the status bar for the window; onWindowFocusChanged
        // passes each focus change to SystemUiManager as well.
        SystemUiManager.hideSystemUI(DorlebexApplication.getApplicationInstance(), getWindow(), SystemUiManager.SYSTEM_UI_TYPE.HIDE_NAVIGATION_AND_STATUS_BAR);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SystemUiManager.onWindowFocusChanged(DorlebexApplication.getApplicationInstance(), getWindow(), hasFocus);
    }

    private void initInterstitialAdView() {
        // Created only from onInitSuccess, and loading starts at once. onReady, onOpened and
        // onClosed go to whichever listener the latest invokeInterstitialRequest stored. Loads
        // also happen at start and after each close, so onReady can reach an earlier request's
        // listener, or none.
        mDorlebexOSInterstitial = new DorlebexOSInterstitial(MainActivity.this, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
        mDorlebexOSInterstitial.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
            @Override
            public void onReady() {
                if (mInterstitialRequestListener != null) {
                    mInterstitialRequestListener.onReady();
                }
            }

            @Override
            public void onOpened() {
                if (mInterstitialRequestListener != null) {
                    mInterstitialRequestListener.onOpened();
                }
            }

            @Override
            public void onClosed() {
                // onResume() is called directly, so its steps run again after the ad closes:
                // session report, language, fragment load, running flag and wallpaper refresh
                // broadcast.
                onResume();
                //always allow the open action on close after a desktop back request
                if (mRequestSourceType == InterstitialRequestSourceType.ON_DESKTOP_BACK_REQUEST) {
                    //force allow app opening on close
                    mAllowDesktopClickOpenAction = true;
                }

                if (mInterstitialRequestListener != null) {
                    mInterstitialRequestListener.onClosed(mAllowDesktopClickOpenAction);
                }

                //reset mAllowDesktopClickOpenAction param
                if (mAllowDesktopClickOpenAction == false) {
                    // The value is set back to true after the listener has read it. For example,
                    // an ON_DESKTOP_APP_CLICK request closed after
                    // setAllowDesktopClickOpenAction(false) reports onClosed(false), and the next
                    // close reports true unless the setter is called again.
                    mAllowDesktopClickOpenAction = true;
                }

                //reload view after close
                mDorlebexOSInterstitial.loadAd();

            }

            @Override
            public void onLoadFailed() {
                // A failed load only shows a toast log. No listener callback is made, so a pending
                // request hears nothing from this path.
                AppLogger.printToastLog(MainActivity.this, "Unable to load Itl");
            }

            @Override
            public void onNoOffers() {

            }
        });

        // The first load starts right after creation, so a request made later can find the ad
        // already loaded.
        mDorlebexOSInterstitial.loadAd();
    }

    /**
     * Shows the interstitial if it is loaded and allowed for the parent,
     * otherwise notifies the listener that the interstitial was skipped.
     * Does nothing if the SDK is not initialised.
     */
    public void invokeInterstitialRequest(InterstitialRequestSourceType interstitialRequestSourceType, IOnLocalInterstitialRequestListener listener) {
        // When the SDK failed to initialise, mDorlebexOSInterstitial is never created. This early
        // return leaves the listener without any callback at all.
        if (!DorlebexSDK.isInitialised() || mDorlebexOSInterstitial == null) {
            //SDK is not initialised

            return;
        }

        // Stored before the eligibility checks, so even a skipped request replaces the listener
        // and source that onClosed will use.
        this.mRequestSourceType = interstitialRequestSourceType;

        this.mInterstitialRequestListener = listener;

        DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
        ParentData parentData = activeSession.getParentData();
        // Only a pro parent who may not see promoted content is excluded. For example, pro with
        // promoted allowed shows the ad, pro without it skips, and a non-pro or missing parent
        // shows it.
        boolean isProUser = (parentData != null && parentData.getIsProUser());
        //pro user that can't see promoted content should not see dorlebex interstitial

        boolean shouldLaunchInterstitial = (isProUser && !parentData.getIsCanShowPromoted()) ? false : true;

        if (!shouldLaunchInterstitial) {
            if (mInterstitialRequestListener != null) {
                mInterstitialRequestListener.onSkip();
            }
            return;
        }


        // A loaded ad is shown after 500 ms, and the listener later gets onOpened and onClosed
        // instead of onSkip. An ad that is not loaded starts a new load and reports onSkip at
        // once, so the caller never waits for that load.
        if (mDorlebexOSInterstitial.isLoaded()) {

            mStaticHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDorlebexOSInterstitial.show();
                }
            }, 500);

        } else {
            //attempt to load again the ITL
            mDorlebexOSInterstitial.loadAd();

            //the interstitial is not loaded - skip launching it
            if (mInterstitialRequestListener != null) {
                mInterstitialRequestListener.onSkip();
            }
        }
    }

    public void closeInterstitialIfShown() {
        // Does nothing until onInitSuccess has created the interstitial; after that the close
        // request goes to it whether or not it is showing.
        if (mDorlebexOSInterstitial != null) {
            mDorlebexOSInterstitial.closeInterstitialView();
        }
    }

    /**
     * A caller sets this to false before an app-click interstitial closes to withhold the open
     * action. It has no effect on desktop-back requests, whose close forces it true.
     */
    public void setAllowDesktopClickOpenAction(boolean mAllowDesktopClickOpenAction) {
        this.mAllowDesktopClickOpenAction = mAllowDesktopClickOpenAction;
    }

    /**
     * Chooses how the close of the ad is handled: ON_DESKTOP_BACK_REQUEST always reports the open
     * action as allowed, while ON_DESKTOP_APP_CLICK reports the current
     * mAllowDesktopClickOpenAction.
     */
    public enum InterstitialRequestSourceType {
        ON_DESKTOP_BACK_REQUEST,
        ON_DESKTOP_APP_CLICK
    }

    /**
     * A request ends either with onSkip alone, when the ad is excluded or not loaded, or with the
     * ad's own onOpened and onClosed. A request made before the SDK has initialised gets no
     * callback.
     */
    public interface IOnLocalInterstitialRequestListener {
        void onClosed(boolean allowDesktopClickOpenAction);

        void onReady();

        void onOpened();

        void onSkip();
    }

}
