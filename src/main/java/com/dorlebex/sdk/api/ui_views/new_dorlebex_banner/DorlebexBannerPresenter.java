/*
 * Drives a web-view-backed banner through its states: it waits for SDK init, parses the banner
 * style, loads the configured html url in the view, and then gates load and show on mViewState.
 * Before the banner content is loaded, two signals must both arrive: onViewReady from the web view
 * callback object and a non-empty reply to a polled check() script. checkConditionsForBannerReady
 * runs the listener stored by load once both are set, whichever comes last. HtmlViewWrapper
 * callbacks for load, show and close move mViewState and forward outcomes to the host's
 * DorlebexBannerListener. Calls must come in the order init, load, show; calls out of order are
 * logged and ignored.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class DorlebexBannerPresenter {
    public static final String TAG = "DorlebexBannerPresenter";
    private static final String VIEW_IN_ERROR_STATE_CANNOT_SHOW = "Cannot show banner, banner is in ERROR state.";
    private static final String SDK_NOT_INIT = "DorlebexBanner | Dorlebex banner not loaded, please call method only after sdk init.";
    private static final String VIEW_ALREADY_SHOWING = "DorlebexBanner | Dorlebex banner is showing, please close banner before loading another one.";
    private static final String VIEW_STILL_LOADING_PLEASE_WAIT = "DorlebexBanner | Dorlebex banner is still loading, please wait for load to finish.";
    private static final String VIEW_ALREADY_LOADED = "DorlebexBanner | Dorlebex banner already loaded, no need to load again.";
    private static final String VIEW_ALREADY_LOADING = "DorlebexBanner | Dorlebex banner already loading, please wait.";
    private static final String VIEW_NOT_LOADED_PLEASE_LOAD = "DorlebexBanner | Dorlebex banner not loaded, please load before showing.";
    private static final String VIEW_NOTHING_TO_HIDE = "DorlebexBanner | Dorlebex banner not shown, there is nothing to hide.";
    private static final String BANNER_LOAD_FAILED_EMPTY_URL = "DorlebexBanner | Dorlebex cannot load banner content. Configuration url is empty.";
    private static final String BANNER_LOAD_FAILED_STYLE_ERROR = "DorlebexBanner | Dorlebex cannot load banner content. Style parsing failed.";
    /**
     * Held only while the style parse is being started; because tryLock does not wait, an
     * overlapping call skips the parse entirely and its BannerStyleListener is never called.
     */
    protected Lock raceConditionLock = new ReentrantLock();
    private Activity mActivity;
    private JSONObject mProperties;
    private String mStyleId;
    private String mBannerHtmlUrl;
    private DorlebexBannerView mDorlebexBannerView;
    private IOnHtmlWebViewInterface mHtmlWebViewListener;
    private DorlebexBannerListener mDorlebexBannerListener;
    /**
     * Starts CLOSED, so show is rejected and load is allowed; init also resets it to CLOSED.
     */
    private VIEW_STATE mViewState = VIEW_STATE.CLOSED;


    //waits for onViewReady and the web view alive signal
    private InternalLoadWaitForConditionsListener mBannerInternalListener;
    /**
     * Like mDidGetCallbackAliveSignal, this is never reset after construction, so once both
     * signals have arrived a later load from HIDDEN or ERROR runs internalLoad at once.
     */
    private boolean mDidGetOnViewReady;
    //webview alive check state
    private boolean mDidGetCallbackAliveSignal;
    /**
     * Counts check() attempts and is zeroed only in the constructor, so a repeated init does not
     * get a fresh set of tries.
     */
    private int mWebViewAliveRetry;
    /**
     * With the 2000 ms interval, checks go out at about 2, 4, 6, 8 and 10 s after polling starts;
     * the run at 12 s sees five tries used and stops without reporting anything.
     */
    private static final int WEBVIEW_ALIVE_RETRY_MAX = 5;
    private static final long WEBVIEW_ALIVE_RETRY_INTERVAL_MILLIS = 2000;

    /**
     * The activity is taken from the view once and serves as the Context for the style parse, the
     * config database and event logging.
     */
    public DorlebexBannerPresenter(DorlebexBannerView dorlebexBannerView) {
        super();
        mDorlebexBannerView = dorlebexBannerView;
        mActivity = mDorlebexBannerView.getActivity();
        mDidGetOnViewReady = false;
        mDidGetCallbackAliveSignal = false;
        mWebViewAliveRetry = 0;
    }

    protected boolean isShowing() {
        return (mViewState == VIEW_STATE.SHOWING);
    }

    /**
     * If the SDK is not initialised, the presenter subscribes to the default EventBus and returns;
     * onHandleEvent calls init again when INIT_SDK arrives. The isRegistered check keeps repeated
     * calls from registering the same subscriber twice.
     */
    public void init() {
        mViewState = VIEW_STATE.CLOSED;
        SDKLogger.printDebugLog("DorlebexBannerPresenter | banner init()");
        if (!DorlebexSDK.isInitialised()) {
            SDKLogger.printDebugLog("DorlebexBannerPresenter | sdk not init yet, registering event.");
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            return;
        } else {
            validateSDKAndStartBannerWebLogic();
        }
    }

    /**
     * Parses the banner style and, on success, starts the banner web logic with the configured url.
     */
    private void validateSDKAndStartBannerWebLogic() {
        // Neither callback runs if this call did not get the lock, and mViewState then stays
        // CLOSED.
        validateAndLoadAssets(new BannerStyleListener() {
            @Override
            public void onStyleSuccess() {
                extractParamsFromConfig();
                // A missing html_url reads as an empty string via optString and ends in ERROR
                // without notifying the host listener; both the check() polling and the page load
                // are skipped.
                if (!(TextUtils.isEmpty(mBannerHtmlUrl))) {
                    // Polling is scheduled first, but its first check() is sent only 2000 ms
                    // later, after startBannerWebLogic has asked the view to load the url.
                    waitForWebViewOk();
                    startBannerWebLogic();
                } else {
                    SDKLogger.printErrorLog(BANNER_LOAD_FAILED_EMPTY_URL);
                    mViewState = VIEW_STATE.ERROR;
                }
            }

            private void startBannerWebLogic() {
                String url = mBannerHtmlUrl;
                SDKLogger.printDebugLog(TAG, "view.load(" + url + ")");
                mDorlebexBannerView.startBannerWebLogic(url);
            }

            @Override
            public void onStyleError() {
                SDKLogger.printErrorLog(BANNER_LOAD_FAILED_STYLE_ERROR);
                mViewState = VIEW_STATE.ERROR;
                // Fails a load that is already waiting on the readiness signals; if load has not
                // been called yet, only the ERROR state records the failure.
                if (mBannerInternalListener != null) {
                    mBannerInternalListener.onConditionsFail();
                    mBannerInternalListener = null;
                }
            }
        });
    }

    private void waitForWebViewOk() {
        // new Handler() binds to the calling thread's Looper, so every retry, including the
        // recursive reschedule, runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polling ends once the alive flag is set or five tries are spent.
                if ((!mDidGetCallbackAliveSignal) && (mWebViewAliveRetry < WEBVIEW_ALIVE_RETRY_MAX)) {
                    SDKLogger.printDebugLog("DorlebexBannerPresenter | calling check, try no. " + mWebViewAliveRetry);
                    // The reply arrives asynchronously; an empty or null reply is ignored and a
                    // later try can still set the flag.
                    mDorlebexBannerView.invokeUrlInWebView("check()", new HtmlViewWrapper.BannerInvokeUrlInterface() {
                        @Override
                        public void onResponse(String response) {
                            if (!TextUtils.isEmpty(response)) {
                                SDKLogger.printDebugLog("DorlebexBannerPresenter | mDidGetCallbackAliveSignal = true");
                                mDidGetCallbackAliveSignal = true;
                                checkConditionsForBannerReady();
                            }
                        }
                    });
                    // The next try is scheduled without waiting for this reply, so a late reply
                    // can follow another check(); a second non-empty reply finds
                    // mBannerInternalListener null and does nothing more.
                    mWebViewAliveRetry++;
                    waitForWebViewOk();
                }
            }
        }, WEBVIEW_ALIVE_RETRY_INTERVAL_MILLIS);
    }

    /**
     * Called from the alive reply, from onViewReady and from load, so whichever happens last
     * triggers the load. Clearing the listener after it fires makes it one-shot; with both flags
     * set but no pending listener, nothing happens.
     */
    private void checkConditionsForBannerReady() {
        SDKLogger.printDebugLog("DorlebexBannerPresenter | checkConditionsForBannerReady..");
        if (mDidGetCallbackAliveSignal && mDidGetOnViewReady) {
            SDKLogger.printDebugLog("DorlebexBannerPresenter | checkConditionsForBannerReady 1");
            if (mBannerInternalListener != null) {
                SDKLogger.printDebugLog("DorlebexBannerPresenter | checkConditionsForBannerReady 2");
                mBannerInternalListener.onConditionsSuccess();
                mBannerInternalListener = null;
            }
        }
    }


    /**
     * Proceeds only from CLOSED, ERROR or HIDDEN. The wait listener stored here calls
     * internalLoad once both readiness signals have arrived, at once if they already have.
     */
    public void load(final HtmlViewWrapper htmlViewWrapper) {
        SDKLogger.printDebugLog("DorlebexBannerPresenter | Load 3");

        if (!DorlebexSDK.isInitialised()) {
            SDKLogger.printDebugLog(SDK_NOT_INIT);
            return;
        }
        SDKLogger.printDebugLog("DorlebexBannerPresenter | Load 4");
        if (mViewState == VIEW_STATE.SHOWING) {
            SDKLogger.printDebugLog(VIEW_ALREADY_SHOWING);
            return;
        }
        SDKLogger.printDebugLog("DorlebexBannerPresenter | Load 5");
        if (mViewState == VIEW_STATE.LOADING) {
            SDKLogger.printDebugLog(VIEW_ALREADY_LOADING);
            return;
        }
        SDKLogger.printDebugLog("DorlebexBannerPresenter | Load 6");
        if (mViewState == VIEW_STATE.LOADED) {
            SDKLogger.printDebugLog(VIEW_ALREADY_LOADED);
            return;
        }


        SDKLogger.printDebugLog("DorlebexBannerPresenter | Load 0");
        // Replaces any earlier pending listener, so two loads before the signals arrive end in one
        // internalLoad with the latest wrapper; mViewState becomes LOADING only inside
        // internalLoad, so the LOADING guard above does not catch that case.
        mBannerInternalListener = new InternalLoadWaitForConditionsListener() {
            @Override
            public void onConditionsSuccess() {
                SDKLogger.printDebugLog("DorlebexBannerPresenter | Load 1");
                internalLoad(htmlViewWrapper);
            }

            @Override
            public void onConditionsFail() {
                SDKLogger.printDebugLog("DorlebexBannerPresenter | Load 2");
                if (mDorlebexBannerListener != null) {
                    mDorlebexBannerListener.onBannerError(BANNER_LOAD_FAILED_STYLE_ERROR);
                }
            }
        };

        SDKLogger.printDebugLog("DorlebexBannerPresenter | Load 7");
        // If both signals have already arrived, internalLoad runs synchronously before load
        // returns; otherwise a later signal triggers it.
        checkConditionsForBannerReady();

    }

    private boolean isSDKConfigRelevantParsingDone() {
        return (mProperties != null);
    }


    /**
     * Passes only from LOADED or HIDDEN, the two states no guard rejects. The state becomes
     * SHOWING only in the wrapper's success callback, so a second show made before that callback
     * also passes the guards.
     */
    public void show(final HtmlViewWrapper htmlViewWrapper) {
        SDKLogger.printDebugLog("DorlebexBannerPresenter | Show 0");
        if (!DorlebexSDK.isInitialised()) {
            SDKLogger.printDebugLog(SDK_NOT_INIT);
            return;
        }

        SDKLogger.printDebugLog("DorlebexBannerPresenter | Show 1");
        if (mViewState == VIEW_STATE.ERROR) {
            SDKLogger.printDebugLog(VIEW_IN_ERROR_STATE_CANNOT_SHOW);
            return;
        }

        SDKLogger.printDebugLog("DorlebexBannerPresenter | Show 2");
        if (mViewState == VIEW_STATE.CLOSED) {
            SDKLogger.printDebugLog(VIEW_NOT_LOADED_PLEASE_LOAD);
            return;
        }

        SDKLogger.printDebugLog("DorlebexBannerPresenter | Show 3");
        if (mViewState == VIEW_STATE.LOADING) {
            SDKLogger.printDebugLog(VIEW_STILL_LOADING_PLEASE_WAIT);
            return;
        }

        SDKLogger.printDebugLog("DorlebexBannerPresenter | Show 4");
        if (mViewState == VIEW_STATE.SHOWING) {
            SDKLogger.printDebugLog(VIEW_ALREADY_SHOWING);
            return;
        }

        SDKLogger.printDebugLog("DorlebexBannerPresenter | Show 5");
        htmlViewWrapper.showBanner(new HtmlViewWrapper.BannerShowJSInterface() {
            @Override
            public void onSuccess() {
                SDKLogger.printDebugLog("DorlebexBannerPresenter | Show onSuccess()");
                // On success the wrapper is told the banner widget opened, the native view is
                // shown, and a critical-level view event is logged with the style id from the
                // config.
                htmlViewWrapper.requestWidgetOpen(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
                mViewState = VIEW_STATE.SHOWING;
                mDorlebexBannerView.nativeShow();
                EventManager.getInstance(mActivity).logEvent(
                        mActivity,
                        WidgetType.WIDGET_TYPE_BANNER.getStringValue(),
                        mStyleId,
                        EventManager.LOG_CRITICAL_LEVEL,
                        "Sponsored Content",
                        "Widget View",
                        "Banner View");
            }

            @Override
            public void onError(String errorMessage) {
                SDKLogger.printErrorLog("DorlebexBannerPresenter | Show onError: " + errorMessage);
                // ERROR blocks further show calls until a new load succeeds; the host listener is
                // not told of this failure.
                mViewState = VIEW_STATE.ERROR;
            }
        });
    }


    /**
     * Leaves mViewState as SHOWING; the shown code moves it to HIDDEN only in the web view's
     * onClose callback, which also hides the native view and notifies the host.
     */
    public void developerCalledHide(HtmlViewWrapper htmlViewWrapper) {
        if (!DorlebexSDK.isInitialised()) {
            SDKLogger.printDebugLog(SDK_NOT_INIT);
            return;
        }

        if (mViewState != VIEW_STATE.SHOWING) {
            SDKLogger.printDebugLog(VIEW_NOTHING_TO_HIDE);
            return;
        }

        htmlViewWrapper.requestWidgetClose(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
        htmlViewWrapper.hideBanner();

    }


    /**
     * LOADING blocks repeated load and show calls until the wrapper answers, moving the state to
     * LOADED or ERROR and notifying the host either way.
     */
    private void internalLoad(final HtmlViewWrapper htmlViewWrapper) {
        mViewState = VIEW_STATE.LOADING;
        SDKLogger.printDebugLog(TAG, "internalLoad() | calling html.loadBanner, mProperties = " + mProperties);
        htmlViewWrapper.loadBanner(mProperties, new HtmlViewWrapper.BannerLoadJSInterface() {
            @Override
            public void onSuccess() {
                SDKLogger.printDebugLog(TAG, "internalLoad() | onSuccess()");
                mViewState = VIEW_STATE.LOADED;
                if (mDorlebexBannerListener != null) {
                    mDorlebexBannerListener.onBannerReady();
                }
            }

            @Override
            public void onError(String errorMessage) {
                SDKLogger.printErrorLog(TAG,"internalLoad() | error: = " +errorMessage);
                mViewState = VIEW_STATE.ERROR;
                if (mDorlebexBannerListener != null) {
                    mDorlebexBannerListener.onBannerError(errorMessage);
                }
            }
        });
    }

    /**
     * On a successful parse the banner properties are read from the config table under TAG before
     * onStyleSuccess runs, so extractParamsFromConfig sees them. The lock is released as soon as
     * parseStyleAsync returns.
     */
    private void validateAndLoadAssets(final BannerStyleListener widgetLoadListener) {
        SDKLogger.printDebugLog(TAG, "validateAndLoadAssets() | start");
        if (raceConditionLock.tryLock()) {
            try {
                AssetUtil.parseStyleAsync(mActivity, AssetUtil.ParserAsyncTask.StyleType.BANNER_STYLE, new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {
                    @Override
                    public void onParseFinished(boolean success) {
                        if (success) {
                            mProperties = DatabaseManager.getInstance(mActivity).getConfigTable().loadProperties(TAG);
                            SDKLogger.printDebugLog(TAG + " | mProperties = " + mProperties.toString());
                            SDKLogger.printDebugLog(TAG, "validateAndLoadAssets() | parse success");
                            if (widgetLoadListener != null) {
                                widgetLoadListener.onStyleSuccess();
                            }
                        } else {
                            SDKLogger.printDebugLog(TAG, "validateAndLoadAssets() | parse failed");
                            if (widgetLoadListener != null) {
                                widgetLoadListener.onStyleError();
                            }
                        }
                    }
                });
            }
            finally {
                raceConditionLock.unlock();
            }
        }
    }

    /**
     * Leaves both fields untouched when no properties are loaded; optString turns a missing key
     * into an empty string, not null.
     */
    private void extractParamsFromConfig() {
        if (mProperties != null) {
            mStyleId = mProperties.optString("style_id");
            mBannerHtmlUrl = mProperties.optString("html_url");
        }
    }

    protected void notifyViewAdded() {
        if (mDorlebexBannerListener != null) {
            mDorlebexBannerListener.onBannerViewAdded();
        }
    }

    /**
     * Created once and cached, so the view gets the same callback object however often it asks;
     * its callbacks supply the onViewReady signal and the ERROR and HIDDEN transitions.
     */
    public IOnHtmlWebViewInterface getHtmlWebViewInterface() {
        if (mHtmlWebViewListener == null) {
            mHtmlWebViewListener = new IOnHtmlWebViewInterface() {
                @Override
                public void onHtmlFinishedLoading() {
                    super.onHtmlFinishedLoading();
                    SDKLogger.printDebugLog("DorlebexBanner | IOnHtmlWebViewInterface | onHtmlFinishedLoading()");
                }

                @Override
                public void onViewReady() {
                    super.onViewReady();
                    SDKLogger.printDebugLog("DorlebexBanner | IOnHtmlWebViewInterface | onViewReady()");
                    mDidGetOnViewReady = true;
                    checkConditionsForBannerReady();
                }

                @Override
                public void onErrorReceived() {
                    super.onErrorReceived();
                    // A JS error moves the banner to ERROR from any state, SHOWING included, and
                    // the host gets a fixed message because the callback carries no detail.
                    mViewState = VIEW_STATE.ERROR;
                    if (mDorlebexBannerListener != null) {
                        mDorlebexBannerListener.onBannerError("Unknown JS Error.");
                    }
                    SDKLogger.printDebugLog("DorlebexBanner | IOnHtmlWebViewInterface | onErrorReceived()");
                }

                @Override
                public void onClose() {
                    super.onClose();
                    // HIDDEN allows both show and load again; the native view is hidden before the
                    // host hears onBannerClose.
                    mViewState = VIEW_STATE.HIDDEN;
                    mDorlebexBannerView.hideInternal();
                    if (mDorlebexBannerListener != null) {
                        mDorlebexBannerListener.onBannerClose();
                    }
                }
            };
        }

        return mHtmlWebViewListener;
    }

    public void setBannerListener(DorlebexBannerListener dorlebexBannerListener) {
        mDorlebexBannerListener = dorlebexBannerListener;
    }

    /**
     * Every message type other than INIT_SDK is ignored. Unregistering first leaves init free to
     * register again if the SDK still reports as not initialised.
     */
    @Subscribe
    public void onHandleEvent(EventMessage message) {
        if (message.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            SDKLogger.printDebugLog("DorlebexBanner | Dorlebex wasn't init when presenter was built. calling init() from eventbus after sdk init");
            init();
        }
    }


    /**
     * Outcome of the style parse and config read in validateAndLoadAssets.
     */
    private interface BannerStyleListener {
        void onStyleSuccess();

        void onStyleError();
    }

    /**
     * One-shot callback set by load: success fires from checkConditionsForBannerReady once both
     * readiness flags are set, and failure fires on a style parse error.
     */
    private interface InternalLoadWaitForConditionsListener {
        void onConditionsSuccess();

        void onConditionsFail();
    }

    /**
     * Typical path: CLOSED, LOADING in internalLoad, LOADED on the wrapper's success, SHOWING
     * after a successful show, then HIDDEN on the web view's close callback. ERROR comes from a
     * failed style parse, an empty url, a load or show error, or a JS error.
     */
    public enum VIEW_STATE {
        LOADING,
        LOADED,
        SHOWING,
        CLOSED,
        ERROR,
        HIDDEN
    }

}
