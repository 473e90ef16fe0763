/*
 * Hosts a WebView that loads an HTML ad or content page, with a loading spinner centred on top,
 * and registers itself as the page's JavaScript bridge object. Native code drives the page through
 * invokeJSfunction, which posts script calls to the main thread. The page calls back through the
 * @JavascriptInterface methods, which run off the UI thread and then either send a Message code to
 * mEventHandler, dispatched in onHandleLocalUiThreadedEvents to the IOnHtmlWebViewInterface
 * listener, or post a Runnable to mExecutionHandler. Both handlers use the main looper, so
 * listener callbacks, clicks, dialogs and event logging all happen on the UI thread. The content
 * item, widget type, style id and in-focus Activity reference are shared by every path, so
 * setData, setWidgetType, setStyleID and setInFocusActivityContext should be called before the
 * page starts calling back. A static helper also builds the common query parameters for ad
 * requests.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.enums.ContentType;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.ConstantDef;
import com.dorlebex.sdk.api.general.utils.DorlebexParams;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.sdk.api.general.utils.SdkDeviceUtils;
import com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.PasswordDialogCallback;
import com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView;
import com.dorlebex.sdk.api.ui_views.one_item_view.ItemViewPagerAdapter;
import com.dorlebex.sdk.api.ui_views.web_view_clients.DorlebexWebChromeClient;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is the layout container and the object exposed to page scripts, so every
 * bridge method below reads and writes this view's fields directly.
 */
public class HtmlViewWrapper extends RelativeLayout implements HtmlJavaScriptInterafce
{

    // == Constants ==
    protected static final String TAG = HtmlViewWrapper.class
            .getSimpleName();

    /**
     * Message.what codes handled by onHandleLocalUiThreadedEvents; each must stay unique, because
     * the switch there picks the branch by this value alone.
     */
    protected static final int ON_LOAD_FINISHED = 0;
    protected static final int ON_LOAD_STARTED = 1;
    protected static final int ON_VIEW_READY = 2;
    /**
     * Numbered 10 rather than next in sequence so it does not collide with codes 3 to 9 declared
     * below.
     */
    protected static final int ON_VIEW_READY_2 = 10;

    protected static final int ON_CLOSE = 3;
    protected static final int ON_RECEIVED_ERROR = 4;
    /**
     * Carries the AdState ordinal in arg1, which the handler uses to index AdState.values().
     */
    protected static final int ON_AD_STATE_CHANGE = 8;

    /**
     * Both ready codes carry the ready flag in arg1 (1 means ready) and an optional JSON string of
     * properties in obj.
     */
    protected static final int ON_NOTIFY_VAST_AD_READY = 5;
    protected static final int ON_NOTIFY_AD_READY = 9;
    protected static final int ON_REWARDED = 6;
    protected static final int ON_REWARDED_STARTED = 7;
    /**
     * Name under which page scripts reach this object, and the prefix of the resize script run in
     * onPageFinished; changing it breaks any page that calls the bridge.
     */
    private static final String JS_OBJECT_NAME = "DorlebexAndroid";
    /**
     * Each banner callback field holds one listener at a time; a new loadBanner, showBanner or
     * invokeUrl call replaces the previous one.
     */
    private BannerShowJSInterface mBannerShowJSInterface;
    private BannerLoadJSInterface mBannerLoadJSInterface;
    private BannerInvokeUrlInterface mBannerInvokeUrlInterface;
    /**
     * Fired at most once: the handler clears mSdkInitListener after the first ON_LOAD_FINISHED.
     */
    public interface IOnInitFinishedListener
    {
        void onInitFinished();
    }

    /**
     * Answered when the page calls invokeJavaBannerLoad; the callback runs on the main thread
     * through mExecutionHandler.
     */
    public interface BannerLoadJSInterface
    {
        void onSuccess();

        void onError(String errorPayload);
    }

    /**
     * Answered when the page calls invokeJavaBannerShow, again posted to the main thread.
     */
    public interface BannerShowJSInterface
    {
        void onSuccess();

        void onError(String errorPayload);
    }

    /**
     * onResponse is called straight from onInvokeUrlResponse, so it runs on the WebView's bridge
     * thread, not the UI thread.
     */
    public interface BannerInvokeUrlInterface
    {

        void onResponse(String response);
    }

    // == Attributes ==
    protected IOnHtmlWebViewInterface mHtmlWeViewListener;
    /**
     * Item set by setData; its type picks the link-handling path, and its id and JSON array are
     * sent to the page on focus.
     */
    protected ContentItem mContentItem;
    /**
     * Single-shot listener notified on the first finished page load, then set to null.
     */
    protected IOnInitFinishedListener mSdkInitListener;

    /**
     * Main-looper handler that receives the ON_* message codes from WebView callbacks and bridge
     * methods.
     */
    protected Handler mEventHandler;

    /**
     * Last URL given to loadHtml or setData; also part of the key under which SdkCookieManager
     * stores and reads page parameters.
     */
    protected String mHtmlPageUrl;
    public HtmlFiveWebView mWebView;

    /**
     * Held softly, so get() can return null after the garbage collector clears it; most users
     * check for null before dereferencing.
     */
    protected SoftReference<Context> mInFocusActivityContext;
    private int mPreviousOrientation;

    protected String mStyleId;
    /**
     * Empty by default; the ON_CLOSE branch compares it with interstitial type strings, and every
     * logged event carries it.
     */
    protected String mWidgetType = "";
    /**
     * Gate that lets only one simulated click be handled at a time; cleared when a click starts
     * and set again by onRestoreClick.
     */
    protected boolean mAllowClickHandling = true;
    /**
     * Last URL seen by shouldOverrideUrlLoading, reset to empty on each loadHtml.
     */
    private String mLastOverloadUrl = "";
    /**
     * Starts true, but setAndApplyExternalProperties overwrites it whenever extra parameters are
     * present.
     */
    protected boolean mIsShowClose = true;
    /**
     * Updated only through ON_AD_STATE_CHANGE messages from the page.
     */
    protected AdState mAdState = AdState.AD_STOPED;

    /**
     * Second main-looper handler, used for Runnables that must run on the UI thread, such as
     * script evaluation and click handling.
     */
    protected Handler mExecutionHandler = new Handler(Looper.getMainLooper());

    protected LoadingProgressView mLoadingProgressView;
    /**
     * Fraction of the smaller side of the screen, or of this view, used for the square spinner
     * size.
     */
    protected static final float LOADING_PROGRESS_DEFAULT_RATIO = 0.35f;

    protected ItemViewPagerAdapter.ViewPagerItemClickListener mViewPagerItemClickListener;
    /**
     * When true, every finished page load asks the page for its body size and resizes this view to
     * match.
     */
    private boolean mAllowJSResize = false;

    /**
     * Declaration order matters: onAdStateChanged receives ordinals, so 0 means AD_PLAYING and 1
     * means AD_STOPED.
     */
    public enum AdState
    {
        AD_PLAYING,
        AD_STOPED
    }

    // == Constructors ==
    public HtmlViewWrapper(final Context context, boolean clearCache)
    {
        super(context);
        // Builds the handler, then the WebView, then the spinner; the WebView client posts to
        // mEventHandler, and the spinner is added last so it draws above the WebView.
        initView(clearCache);
    }

    // == Public Methods ==
    public void setWidgetType(final String pWidgetType)
    {
        this.mWidgetType = pWidgetType;
    }

    public String getWidgetType()
    {
        return mWidgetType;
    }

    public void setStyleID(final String pStyleID)
    {
        this.mStyleId = pStyleID;
    }

    /**
     * Does not load anything; the caller must still call loadHtml or reloadHtml. A null
     * contentItem throws here.
     */
    public void setData(ContentItem contentItem)
    {
        mContentItem = contentItem;
        // The item's data string is treated as the page URL.
        mHtmlPageUrl = contentItem.getData();

        // Set and apply external properties:
        setAndApplyExternalProperties(contentItem.getExtraParameters());
    }

    /**
     * Accepts only Activity contexts; anything else, or null, leaves the previous reference and
     * orientation in place.
     */
    public void setInFocusActivityContext(final Context pContext)
    {
        try
        {
            if (pContext != null && pContext instanceof Activity)
            {
                // Records the Activity's requested orientation at the moment it gains focus,
                // before any page-driven setDeviceOrientation call changes it.
                mPreviousOrientation = ((Activity) pContext)
                        .getRequestedOrientation();
                mInFocusActivityContext = new SoftReference<Context>(pContext);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "setInFocusActivityContext | exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the optional webview_properties object and the showClose flag from the item's extra
     * parameters.
     */
    private void setAndApplyExternalProperties(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            if (jsonObject.has("webview_properties")
                    && !jsonObject.isNull("webview_properties"))
            {
                JSONObject propertiesObject = jsonObject
                        .optJSONObject("webview_properties");
                if (propertiesObject != null)
                {
                    // Passes the properties to the WebView subclass, which applies them to itself.
                    mWebView.applyProperties(propertiesObject);
                }
            }
            // With extra parameters present but no showClose key this becomes false; with null
            // parameters the flag keeps its earlier value, true for a new view.
            mIsShowClose = jsonObject.optBoolean("showClose", false);
        }
    }

    /**
     * Reloads whatever URL was last set, including one set only through setData.
     */
    public void reloadHtml()
    {
        loadHtml(this.mHtmlPageUrl);
    }

    /**
     * Stores the URL, then loads it if non-null; a null URL is remembered but nothing is loaded.
     */
    public void loadHtml(final String pHtmlData)
    {
        // Cleared first so getLastOverloadUrl reports only links followed from the page loaded
        // now.
        mLastOverloadUrl = "";
        this.mHtmlPageUrl = pHtmlData;

        // if the url is valid.
        if (mHtmlPageUrl != null)
        {
            final Point resolution = ScreenUtils.getScreenSize(getContext());
            String toLoadUrl = mHtmlPageUrl;
            if (!toLoadUrl.contains("?"))
            {
                toLoadUrl += "?";
            }
            else
            {
                toLoadUrl += "&";
            }

            // load url to WebView
            mWebView.loadUrl(mHtmlPageUrl);
        }
    }

    // == Private Helper methods ==
    private void initView(boolean clearCache)
    {
        // init event handler
        initHandler();

        // init htnl5 webview
        initWebView(clearCache);

        // init loading progress view
        initProgressLoadingView();
    }

    // init event handler
    private void initHandler()
    {
        // Anonymous subclass bound to the main looper, so messages sent from bridge threads are
        // processed on the UI thread.
        mEventHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                // Delegates to an overridable method so subclasses can handle extra codes and
                // still fall back to this one.
                onHandleLocalUiThreadedEvents(msg);
            }
        };
    }

    // On handle WebVieW UI threaded events
    protected void onHandleLocalUiThreadedEvents(Message pMsg)
    {
        // Set only by the ON_CLOSE branch, and only for the two interstitial widget types.
        WidgetEventMessage vPublishedMessage = null;
        // Codes not listed, including any a subclass adds without overriding this method, fall to
        // default and are ignored.
        switch (pMsg.what)
        {
            // Sent on every onPageFinished, so the listener can hear of several loads while the
            // init listener hears of one.
            case ON_LOAD_FINISHED:
                if (mHtmlWeViewListener != null)
                {
                    mHtmlWeViewListener.onHtmlFinishedLoading();
                }

                // Finished initializing, lets notify in the main tread.
                if (mSdkInitListener != null)
                {
                    mSdkInitListener.onInitFinished();
                    // Cleared so later loads, such as reloadHtml, do not report init finished
                    // again.
                    mSdkInitListener = null;
                }

                break;
            case ON_LOAD_STARTED:
                if (mHtmlWeViewListener != null)
                {
                    mHtmlWeViewListener.onHtmlStartLoading();
                }
                break;
            case ON_VIEW_READY:
                if (mHtmlWeViewListener != null)
                {
                    mHtmlWeViewListener.onViewReady();
                }
                break;
            case ON_VIEW_READY_2:
                if (mHtmlWeViewListener != null)
                {
                    mHtmlWeViewListener.onViewReady2();
                }
                break;
            // The listener is told first; the EventBus broadcast follows, for interstitial widget
            // types only.
            case ON_CLOSE:
                if (mHtmlWeViewListener != null)
                {
                    mHtmlWeViewListener.onClose();
                }

                // publish interstitial close event
                if (mWidgetType != null
                        && mWidgetType
                        .equals(WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED
                                .getStringValue()))
                {
                    // The rewarded interstitial type is checked before the plain interstitial
                    // type, and each produces its own WidgetEventMessage.
                    vPublishedMessage = new WidgetEventMessage(
                            EventMessage.MessageType.INTERSTITIAL_AD_CLOSE,
                            WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED);
                }
                else if (mWidgetType != null
                        && mWidgetType
                        .equals(WidgetType.WIDGET_TYPE_INTERSTITIAL
                                .getStringValue()))
                {
                    vPublishedMessage = new WidgetEventMessage(
                            EventMessage.MessageType.INTERSTITIAL_AD_CLOSE,
                            WidgetType.WIDGET_TYPE_INTERSTITIAL);
                }
                // For any other widget type nothing is posted, so only the direct listener learns
                // of the close.
                if (vPublishedMessage != null)
                {
                    EventBus.getDefault().post(vPublishedMessage);
                }

                break;
            case ON_RECEIVED_ERROR:
                if (mHtmlWeViewListener != null)
                {
                    mHtmlWeViewListener.onErrorReceived();
                }
                break;

            // Does nothing unless a listener is set; the properties string is parsed here, on the
            // UI thread, not on the bridge thread.
            case ON_NOTIFY_VAST_AD_READY:
                if (mHtmlWeViewListener != null)
                {
                    // Parse properties if any
                    JSONObject attributesObject = null;
                    // obj holds a String only when the page passed properties; otherwise
                    // attributesObject stays null.
                    if (pMsg.obj != null && pMsg.obj instanceof String)
                    {
                        try
                        {
                            // Malformed JSON is logged and the listener still gets its callback
                            // with null attributes.
                            attributesObject = new JSONObject((String) pMsg.obj);
                        }
                        catch (JSONException e)
                        {
                            SDKLogger.printErrorLog(HtmlViewWrapper.class.getCanonicalName(),
                                    "Error parsing vast properties!");
                        }
                    }

                    // Only arg1 equal to 1 counts as ready; 0 or any other value reports not
                    // ready.
                    if (pMsg.arg1 == 1)
                    {
                        mHtmlWeViewListener.onNotifyVastReady(true, attributesObject);
                    }
                    else
                    {
                        mHtmlWeViewListener.onNotifyVastReady(false, attributesObject);
                    }
                }
                break;

            // Same parsing and flag rules as the VAST branch, but routed to onNotifyAdReady.
            case ON_NOTIFY_AD_READY:
                if (mHtmlWeViewListener != null)
                {
                    // Parse properties if any
                    JSONObject attributesObject = null;
                    if (pMsg.obj != null && pMsg.obj instanceof String)
                    {
                        try
                        {
                            attributesObject = new JSONObject((String) pMsg.obj);
                        }
                        catch (JSONException e)
                        {
                            SDKLogger.printErrorLog(HtmlViewWrapper.class.getCanonicalName(),
                                    "Error parsing vast properties!");
                        }
                    }

                    if (pMsg.arg1 == 1)
                    {
                        mHtmlWeViewListener.onNotifyAdReady(true, attributesObject);
                    }
                    else
                    {
                        mHtmlWeViewListener.onNotifyAdReady(false, attributesObject);
                    }
                }
                break;

            case ON_REWARDED:
                if (mHtmlWeViewListener != null)
                {
                    mHtmlWeViewListener.onRewarded();
                }
                break;

            case ON_REWARDED_STARTED:
                if (mHtmlWeViewListener != null)
                {
                    mHtmlWeViewListener.onRewardedVideoStarted();
                }
                break;

            case ON_AD_STATE_CHANGE:

                try
                {
                    // Example: arg1 of 0 gives AD_PLAYING and 1 gives AD_STOPED; 2 or a negative
                    // value throws, is swallowed, and leaves the previous state.
                    mAdState = AdState.values()[pMsg.arg1];
                }
                catch (Exception e)
                {
                }

                // The listener is notified even when the index was out of range and the state did
                // not change.
                if (mHtmlWeViewListener != null)
                {
                    mHtmlWeViewListener.onAdStateChanged(mAdState);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates the WebView, optionally clears its cache, registers the bridge, installs both
     * clients and adds the WebView as this layout's first child.
     */
    private void initWebView(boolean clearCache)
    {
        mWebView = new HtmlFiveWebView(getContext());
        // Must follow the WebView's creation, because clearCache does nothing while mWebView is
        // null.
        if (clearCache)
            clearCache();

        // Apply WebView java script object interface.
        applyJavaScriptInterfaces();

        // set web view client
        mWebView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onPageStarted(final WebView view, final String url,
                                      final Bitmap favicon)
            {

                super.onPageStarted(view, url, favicon);
                // Only a message is sent here, because the listener must be called on the UI
                // thread.
                mEventHandler.sendEmptyMessage(ON_LOAD_STARTED);
            }

            @Override
            public void onPageFinished(final WebView view, final String url)
            {

                super.onPageFinished(view, url);

                //load finished
                mEventHandler.sendEmptyMessage(ON_LOAD_FINISHED);

                // call resize
                if (mAllowJSResize) {
                    SDKLogger.printDebugLog("DorlebexBannerPresenter | onPageFinished | calling js.resize");
                    // Runs script that calls back into resize with the page body's width and
                    // height, which resize treats as dp.
                    mWebView.loadUrl("javascript:"+JS_OBJECT_NAME+".resize(document.body.getBoundingClientRect().width, document.body.getBoundingClientRect().height)");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                                                    final String url)
            {
                // keep last URL for further reference
                mLastOverloadUrl = url;
                SDKLogger.printDebugLog("DorlebexBannerPresenter | shouldOverrideUrlLoading | url: "+url);
                // For the one content type tested here the WebView keeps its default navigation;
                // every other item goes to handleOverrideUrlLoading.
                if (mContentItem != null
                        && mContentItem.getContentType() != null
                        && mContentItem.getContentType() == ContentType.ROVIO_ITEM)
                {
                    // The default WebViewClient answer is false, letting the WebView load the URL
                    // in place.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                else
                {
                    // check for url override.
                    return handleOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl)
            {
                // Logs every page error as a critical event, tagged with this view's widget type
                // and style id.
                SDKLogger.printDebugLog("DorlebexBannerPresenter | onReceivedError: "+errorCode+", description: "+description);
                // Fire an error.
                Event event = new Event();

                // Item and advertiser ids are attached only when a content item is set; otherwise
                // the event carries no parameters.
                if (mContentItem != null)
                {
                    event.addParameterToJsonObject("ItemID",
                            mContentItem.getId());
                    event.addParameterToJsonObject("AdvertiserID",
                            mContentItem.getAdvertiserID());
                }

                // Log non crash event
                EventManager.getInstance(HtmlViewWrapper.this.getContext()).logEvent(
                        HtmlViewWrapper.this.getContext(), mWidgetType,
                        mStyleId, EventManager.LOG_CRITICAL_LEVEL, event, "WebView Error",
                        String.valueOf(errorCode).concat(": ").concat(description),
                        failingUrl);
            }
        });

        // The chrome client handles browser UI callbacks that WebViewClient does not cover.
        mWebView.setWebChromeClient(new DorlebexWebChromeClient());

        // Added before the spinner, so in this RelativeLayout the spinner is drawn on top of the
        // page.
        addView(mWebView, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Overridable so subclasses can register a different object or extra objects under other
     * names.
     */
    protected void applyJavaScriptInterfaces()
    {
        // Create JavaScript object.
        mWebView.addJavascriptInterface(this, JS_OBJECT_NAME);
    }

    /**
     * Returning true stops the WebView from navigating, so every followed link is handed to the
     * store-opening logic instead.
     */
    protected boolean handleOverrideUrlLoading(final WebView view,
                                               final String url)
    {
        // need to open google play
        openGooglePlayStore(url);

        // consume link and don't open in webView session History.
        return true;
    }

    // Open google play for promoted application installation
    protected void openGooglePlayStore(final String pUrl)
    {
        try
        {
            if (mContentItem != null && mContentItem.getContentType() != null)
            {
                // The content type decides between a background click through
                // ContentExecutionHandler and a direct ACTION_VIEW intent.
                switch (mContentItem.getContentType())
                {
                    case PROMOTED_PLAY_APPLICATION:

                        // Promoted-application items always go through the background path.
                        openGooglePlayInBackground(pUrl);
                        break;

                    case HTML:
                        if (mContentItem.getJSONitem() != null)
                        {
                            // check if cpi_play is false
                            try
                            {
                                // HTML items use the background path only when the object at index
                                // 11 of the item's JSON array has cpi_play set to true.
                                if (mContentItem.getJSONitem()
                                        .getJSONObject(11)
                                        .optBoolean("cpi_play", false))
                                {
                                    openGooglePlayInBackground(pUrl);
                                }
                                else
                                {
                                    openGooglePlayInForground(pUrl);
                                }
                            }
                            catch (Exception e)
                            {
                                // A missing index or a non-object element throws, and the link
                                // falls back to the foreground path.
                                openGooglePlayInForground(pUrl);
                            }
                        }
                        else
                        {
                            openGooglePlayInForground(pUrl);
                        }
                        break;

                    default:
                        openGooglePlayInForground(pUrl);
                        break;
                }
            }
            else
            {
                // With no item, or an item without a type, the link is opened in the foreground.
                openGooglePlayInForground(pUrl);
            }
        }
        catch (Exception e)
        {
            // Any failure in the routing above is logged and the link is not opened.
            SDKLogger.printErrorLog(TAG,
                    "Error when trying to open google start for promoted app: \n"
                            + e.getMessage());
        }
    }

    // Open GP in Forground
    protected void openGooglePlayInForground(final String pUrl)
    {
        // open url vanilla style
        Context localContext = mInFocusActivityContext.get();
        // Falls back to this view's own context when the softly held Activity has been cleared.
        if (localContext == null)
        {
            localContext = getContext();
        }

        // final context
        final Context finalContext = localContext;

        // The lock check calls back either with the result of a password prompt or to say no lock
        // is active, and both paths can lead to the store.
        ContentExecutionHandler.checkForParentalLock(localContext,
                new ContentExecutionHandler.IOnParentalLockStatusListener()
                {
                    @Override
                    public void onLockActive(final boolean pIsPasswordOk)
                    {
                        // if we need to encounter password
                        if (pIsPasswordOk)
                        {
                            // validate if need to encounter parental lock.
                            // If so, start parental lock dialog.
                            boolean bIsPasswordRequired = DorlebexSDK
                                    .getDorlebexSDKDelegate()
                                    .isDownloadAppsRequiresPassword();
                            // Even after the parental password passes, a separate download-apps
                            // password may still be required before navigating.
                            if (bIsPasswordRequired)
                            {
                                // The password dialog is given the softly held Activity directly,
                                // not the fallback context chosen above.
                                DorlebexSDK.getDorlebexSDKDelegate()
                                        .openDownloadAppsPassword(
                                                mInFocusActivityContext.get(),
                                                new PasswordDialogCallback()
                                                {

                                                    @Override
                                                    public void passwordEntered(
                                                            boolean pIsPasswordOK)
                                                    {

                                                        // If dialog has been canceled or unsuccessful return.
                                                        if (!pIsPasswordOK)
                                                        {
                                                            // A cancelled or wrong password ends the flow
                                                            // without opening anything.
                                                            return;
                                                        }

                                                        // Navigate to Google Play store.
                                                        Intent intent = new Intent(
                                                                Intent.ACTION_VIEW);
                                                        intent.setData(Uri
                                                                .parse(pUrl));

                                                        if (finalContext != null)
                                                        {
                                                            // NEW_TASK is needed when finalContext is not an
                                                            // Activity, as with the fallback context, since
                                                            // starting an activity from such a context requires
                                                            // it.
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            finalContext.startActivity(intent);
                                                        }
                                                    }
                                                });

                            // if there is no password just navigate.
                            } else {
                                // Navigate to Google Play store.
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW);
                                intent.setData(Uri
                                        .parse(pUrl));

                                if (finalContext != null)
                                {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    finalContext.startActivity(intent);
                                }
                            }
                        }
                        else
                        {
                            // Log entering parental lock wrong password event.
                            EventManager
                                    .getInstance(finalContext)
                                    .logEvent(
                                            finalContext,
                                            mWidgetType,
                                            mStyleId,
                                            EventManager.LOG_NORMAL_LEVEL,
                                            null,
                                            "Sponsored Content",
                                            "Incorrect Password", "");

                        }
                    }

                    // Without an active parental lock, the only gate left is the download-apps
                    // password.
                    @Override
                    public void onLockNotActive()
                    {
                        // validate if need to encounter parental lock.
                        // If so, start parental lock dialog.
                        boolean bIsPasswordRequired = DorlebexSDK
                                .getDorlebexSDKDelegate()
                                .isDownloadAppsRequiresPassword();
                        if (bIsPasswordRequired)
                        {
                            DorlebexSDK.getDorlebexSDKDelegate()
                                    .openDownloadAppsPassword(
                                            mInFocusActivityContext.get(),
                                            new PasswordDialogCallback()
                                            {

                                                @Override
                                                public void passwordEntered(
                                                        boolean pIsPasswordOK)
                                                {

                                                    // If dialog has been canceled or unsuccessful return.
                                                    if (!pIsPasswordOK)
                                                    {
                                                        return;
                                                    }

                                                    // Navigate to Google Play store.
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_VIEW);
                                                    intent.setData(Uri
                                                            .parse(pUrl));

                                                    if (finalContext != null)
                                                    {
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        finalContext.startActivity(intent);
                                                    }
                                                }
                                            });
                        }

                        // if there is no password just navigate.
                        else
                        {
                            // Navigate to Google Play store.
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW);
                            intent.setData(Uri
                                    .parse(pUrl));

                            if (finalContext != null)
                            {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                finalContext.startActivity(intent);
                            }
                        }
                    }
                });
    }

    // Open Google Play in background
    protected void openGooglePlayInBackground(final String pUrl)
    {
        // Picks a context the same way as the foreground path, then hands a synthetic
        // promoted-application item to ContentExecutionHandler.
        Context localContext = mInFocusActivityContext.get();
        if (localContext == null)
        {
            localContext = getContext();
        }

        // final context
        final Context finalContext = localContext;

        // A new item is built so the click handler treats the URL as a promoted application,
        // whatever the current item's type.
        ContentItem localItem = new ContentItem();
        localItem.setContentType(ContentType.PROMOTED_PLAY_APPLICATION);
        localItem.setData(pUrl);
        // Needs mContentItem to be non-null; openGooglePlayStore reaches this method only from
        // branches where it is.
        localItem.setId(mContentItem.getId());

        // Position 0 and a null listener are passed, so this click cannot re-enable
        // mAllowClickHandling.
        ContentExecutionHandler.handleContentItemClick(finalContext, localItem, this.mWidgetType,
                this.mStyleId, 0, false, null);
    }

    private void initProgressLoadingView()
    {
        mLoadingProgressView = new LoadingProgressView(getContext());

        // Retrieve view size.
        android.graphics.Point screenSize = Utils.getScreenSize(getContext());
        //set the layout to the calculated size. the view is centered, and draws circle using
        //2*R from the center.
        int layoutSize = (int) (Math.min(screenSize.x, screenSize.y) * LOADING_PROGRESS_DEFAULT_RATIO);

        // Example: a 1080 by 1920 screen gives min 1080 times 0.35, which is 378, so the spinner
        // starts as a 378 px square; onSizeChanged later resizes it to this view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
        // Centring matters because the spinner draws its circle from the view's centre.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mLoadingProgressView, params);
    }

    // On web view request impression registration
    protected void invokeOnImpressionServed(final String pAdId, final String pAdTitle,
                                            final String pCampaignId, final String pPositionIndex)
    {

        // Parse positionIndex
        mExecutionHandler.post(new Runnable()
        {

            @Override
            public void run()
            {

                // Stays 0 when the page sends a non-numeric or null index; the error is logged and
                // the impression is still recorded.
                int localPositionIndex = 0;
                try
                {
                    localPositionIndex = Integer.parseInt(pPositionIndex);
                }
                catch (Exception e)
                {
                    SDKLogger.printErrorLog(TAG,
                            "Error when trying to parse positionIndex: "
                                    + e.getMessage());
                }

                // Log event.
                EventManager
                        .getInstance(HtmlViewWrapper.this.getContext())
                        .logSponsoredContentImpressionEvent(
                                HtmlViewWrapper.this.getContext(),
                                HtmlViewWrapper.this.mWidgetType,
                                HtmlViewWrapper.this.mStyleId,
                                "Impression", pAdTitle, pCampaignId, pAdId,
                                localPositionIndex);
            }
        });

    }

    // On web view request simulated item click
    protected void invokeOnSimulateClick(final String pItemJson,
                                         final int pPositionIndex)
    {
        // A null payload is ignored without posting anything.
        if (pItemJson != null)
        {
            // post click handling on worker handler
            mExecutionHandler.post(new Runnable()
            {

                @Override
                public void run()
                {

                    ContentItem localItem = null;
                    // try to parse items
                    try
                    {
                        // Expected shape: an outer array whose element 0 lists field names and
                        // element 1 lists the values, e.g. [["id","name"],["42","Game"]].
                        JSONArray mainObject = new JSONArray(pItemJson);
                        // Arrays with fewer than two elements produce no item and so no click.
                        if (mainObject.length() > 1)
                        {
                            JSONArray camelFormat = mainObject
                                    .getJSONArray(0);
                            // Maps each field name to its column; from the example, id maps to 0
                            // and name to 1. A repeated name keeps its last index.
                            HashMap<String, Integer> camelHashmap = new LinkedHashMap<String, Integer>();
                            if (camelFormat != null && camelFormat.length() > 0)
                            {
                                for (int i = 0; i < camelFormat.length(); i++)
                                {
                                    camelHashmap.put(
                                            camelFormat.getString(i), i);
                                }
                            }

                            // An empty name list means the value array cannot be read, so no item
                            // is built.
                            if (!camelHashmap.isEmpty())
                            {
                                JSONArray subObject = mainObject
                                        .getJSONArray(1);
                                if (subObject != null)
                                {
                                    // ContentItem reads each field from subObject at the index
                                    // stored for its name.
                                    localItem = new ContentItem(subObject,
                                            camelHashmap);
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        // Malformed JSON leaves localItem null; the message is logged only when it
                        // is non-empty.
                        String error = e.getLocalizedMessage();
                        if (!TextUtils.isEmpty(error)) SDKLogger.printErrorLog(error);
                    }

                    // if item is not null handle positive click
                    if (localItem != null && mAllowClickHandling)
                    {
                        // Cleared before handling so a second simulated click arriving meanwhile
                        // is ignored until onRestoreClick runs.
                        HtmlViewWrapper.this.mAllowClickHandling = false;

                        // get activity context for intent.
                        if (mInFocusActivityContext != null
                                && mInFocusActivityContext.get() != null)
                        {
                            // Unlike the background store path, this passes the page's position
                            // index, true, and a listener that restores click handling.
                            ContentExecutionHandler.handleContentItemClick(
                                    HtmlViewWrapper.this.mInFocusActivityContext.get(),
                                    localItem, HtmlViewWrapper.this.mWidgetType,
                                    HtmlViewWrapper.this.mStyleId, pPositionIndex, true,
                                    new ContentExecutionHandler.IOnHandleClickListener()
                                    {

                                        @Override
                                        public void onRestoreClick()
                                        {

                                            // Re-enables clicks once the execution handler reports
                                            // the click is finished.
                                            HtmlViewWrapper.this.mAllowClickHandling = true;
                                        }
                                    });
                        }
                    }
                }
            });
        }
    }

    /**
     * Bridge calls arrive off the UI thread, so opening the dialog is posted to the main looper.
     */
    protected void invokeAboutClick()
    {

        mExecutionHandler.post(new Runnable()
        {

            @Override
            public void run()
            {

                startAboutDorlebexDialog();
            }
        });
    }

    /**
     * Posted for the same reason: dialogs must be shown from the UI thread.
     */
    protected void invokeParentalClick()
    {

        mExecutionHandler.post(new Runnable()
        {

            @Override
            public void run()
            {

                startParentalLockDialog();
            }
        });
    }

    /**
     * The listener's maximize callback runs only when a listener is set.
     */
    protected void invokeMaximizedClick()
    {

        mExecutionHandler.post(new Runnable()
        {

            @Override
            public void run()
            {

                if (HtmlViewWrapper.this.mHtmlWeViewListener != null)
                {
                    HtmlViewWrapper.this.mHtmlWeViewListener.onOpenMaximized();
                }
            }
        });
    }

    /**
     * The property JSON from the page is parsed and applied on the UI thread; malformed JSON is
     * silently dropped.
     */
    protected void invokeInitiateWebViewProperties(final String pPropertyJson)
    {

        mExecutionHandler.post(new Runnable()
        {

            @Override
            public void run()
            {

                try
                {
                    JSONObject propertyObject = new JSONObject(pPropertyJson);
                    HtmlViewWrapper.this.mWebView
                            .applyProperties(propertyObject);
                }
                catch (JSONException e)
                {
                }
            }
        });
    }

    /**
     * Parses three numeric strings sent by the page and logs a sponsored conversion event with
     * them.
     */
    protected void onInvokeConversionServed(final String pAdId,
                                            final String pAdTitle, final String pCampaignId,
                                            final String pPositionIndex, final String pConversionType,
                                            final String pConversionValue)
    {

        // Parse positionIndex
        mExecutionHandler.post(new Runnable()
        {

            @Override
            public void run()
            {

                // Each parsed value falls back to 0 on its own, so one bad field does not block
                // the others.
                int localPositionIndex = 0;
                try
                {
                    localPositionIndex = Integer.parseInt(pPositionIndex);
                }
                catch (Exception e)
                {
                    SDKLogger.printErrorLog(TAG,
                            "Error when trying to parse positionIndex: "
                                    + e.getMessage());
                }

                // Parse conversion type.
                int localConversionType = 0;
                try
                {
                    // Example: "3" gives 3, while "abc" or null throws, is logged, and leaves 0.
                    localConversionType = Integer.parseInt(pConversionType);
                }
                catch (Exception e)
                {
                    SDKLogger.printErrorLog(TAG,
                            "Error when trying to parse rewardKey: "
                                    + e.getMessage());
                }

                // Parse conversion value.
                int localConversionValue = 0;
                try
                {
                    localConversionValue = Integer.parseInt(pConversionValue);
                }
                catch (Exception e)
                {
                    SDKLogger.printErrorLog(TAG,
                            "Error when trying to parse rewardValue: "
                                    + e.getMessage());
                }

                // Log event.
                Event event = new Event();

                // Log conversion event with the same details of an impression event.
                EventManager
                        .getInstance(HtmlViewWrapper.this.getContext())
                        .logSponsoredConversionEvent(
                                HtmlViewWrapper.this.getContext(),
                                HtmlViewWrapper.this.mWidgetType,
                                HtmlViewWrapper.this.mStyleId,
                                event,
                                pAdTitle,
                                pCampaignId,
                                pAdId,
                                localPositionIndex,
                                localConversionType,
                                localConversionValue);
            }
        });
    }

    /**
     * Saving is posted to the main thread, keyed by widget type and current page URL, so pages
     * loaded from different URLs do not share values.
     */
    protected void onRequestStoreLocalParam(final String pParam,
                                            final String pValue, final String pStorageType)
    {
        mExecutionHandler.post(new Runnable()
        {

            @Override
            public void run()
            {

                // pStorageType must exactly match the name of a StorageLife constant, as valueOf
                // requires.
                SdkCookieManager.saveData(getContext(), mWidgetType,
                        mHtmlPageUrl, pParam, pValue,
                        StorageLife.valueOf(pStorageType));
            }
        });

    }

    /**
     * The value is read on the calling bridge thread; only the script call back into the page is
     * posted.
     */
    protected void onGetLocalParam(final String pCallback, final String pKey)
    {

        // Retrieve params from store
        final String value = SdkCookieManager.loadData(getContext(),
                mWidgetType, mHtmlPageUrl, pKey);

        // If no callback function has been provided.
        final String finalDefaultName = pCallback == null ? "dorlebexReturnedValue"
                : pCallback;
        // Uses mEventHandler rather than mExecutionHandler; both run on the main looper.
        mEventHandler.post(new Runnable()
        {

            @Override
            public void run()
            {

                // Example: callback cb, key k and stored value v produce javascript:cb('k','v'  );
                // with a null callback name the default function name is used.
                invokeJSfunction("javascript:" + finalDefaultName + "('" + pKey + "','"
                        + value + "'  );");
            }
        });
    }

    /**
     * On video done playback.
     */
    private void onGetDonePlayback()
    {
        // Forwards the page's playback-done signal to the listener on the UI thread.
        mExecutionHandler.post(new Runnable()
        {

            @Override
            public void run()
            {

                if (mHtmlWeViewListener != null)
                {
                    mHtmlWeViewListener.onDonePlayBack();
                }
            }
        });
    }

    /**
     * Update UI about parental lock state.
     *
     * @param pCallback JS function to call with the lock state
     */
    private void onGetParentalLockState(final String pCallback)
    {

        // With no callback name the page gets no answer at all.
        if (pCallback != null)
        {
            // The lock state is read on the bridge thread, before posting.
            final boolean vActive = ParentalLockDialog
                    .isParentalLockActive(getContext());
            mExecutionHandler.post(new Runnable()
            {

                @Override
                public void run()
                {

                    // The state reaches the page as a quoted string, e.g. cb('true'), not as a
                    // JavaScript boolean.
                    invokeJSfunction("javascript:" + pCallback + "('"
                            + vActive + "');");
                }
            });
        }
    }

    /**
     * Forward to gp with the given item details
     *
     * @param pAdvertiserID
     * @param pAppName
     * @param pPackageName
     * @param pWidgetType
     * @param pStyleId
     * @param pViewPosition
     */
    protected void onForwardToGooglePlay(final String pAdvertiserID,
                                         final String pAppName, final String pPackageName,
                                         final String pWidgetType,
                                         final String pStyleId,
                                         final String pViewPosition)
    {

        // Builds a promoted-application item from the page's arguments and runs it as a click on
        // the UI thread.
        mExecutionHandler.post(new Runnable()
        {

            @Override
            public void run()
            {

                int viewPositionNumber = 0;
                try
                {
                    // A non-numeric position from the page is logged and becomes 0.
                    viewPositionNumber = Integer.parseInt(pViewPosition);
                }
                catch (Exception e)
                {
                    SDKLogger.printErrorLog(TAG,
                            "Error when trying to parse item index: "
                                    + e.getMessage());
                }

                // Convert parameters to contet item
                ContentItem item = new ContentItem();
                // The app name is stored as the item id and the package name as its data.
                item.setId(pAppName); //Using as Ad id on server.
                item.setName("");
                item.setData(pPackageName);
                item.setContentType(ContentType.PROMOTED_PLAY_APPLICATION);
                item.setAdvertiserID(pAdvertiserID);
                item.setIsPromoted(true);

                // defensive: if not empty
                if (HtmlViewWrapper.this.mViewPagerItemClickListener != null)
                {
                    // A view-pager click listener, when set, takes the click instead of
                    // ContentExecutionHandler.
                    HtmlViewWrapper.this.mViewPagerItemClickListener.onClickEnd(
                            item, viewPositionNumber);
                }
                else if (mInFocusActivityContext != null
                        && mInFocusActivityContext.get() != null)
                {

                    // The widget type and style id come from the page's arguments, not from this
                    // view's fields.
                    ContentExecutionHandler.handleContentItemClick(
                            HtmlViewWrapper.this.mInFocusActivityContext.get(),
                            item, pWidgetType, pStyleId, viewPositionNumber, false, null);
                }
            }
        });
    }

    /**
     * Invoke setting the display orientation
     *
     * @param orientation
     */
    protected void invokeSetDeviceOrientation(final int orientation)
    {
        // Checks the Activity reference before posting, and the posted Runnable reads it again
        // when it runs.
        if (mInFocusActivityContext != null
                && mInFocusActivityContext.get() != null
                && mInFocusActivityContext.get() instanceof Activity)
        {
            mExecutionHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    ((Activity) mInFocusActivityContext.get()).setRequestedOrientation(orientation);
                }
            });
        }
    }

    /**
     * Logs a page-defined analytics event on the UI thread with this view's widget type and style
     * id.
     */
    protected void onInvokeSendEvent(final String type, final String category, final String action, final String label, final String jsonData)
    {
        // Category and action are required; if either is null the event is dropped.
        if (category != null && action != null)
        {
            mExecutionHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    SDKLogger.printDebugLog("DANA", "type = " + type);
                    SDKLogger.printDebugLog("DANA", "category = " + category);
                    SDKLogger.printDebugLog("DANA", "action = " + action);
                    SDKLogger.printDebugLog("DANA", "label = " + label);
                    SDKLogger.printDebugLog("DANA", "jsonData = " + jsonData);
                    SDKLogger.printDebugLog("DANA", "mStyleId = " + mStyleId);
                    SDKLogger.printDebugLog("DANA", "mWidgetType = " + mWidgetType);

                    Event event = new Event();
                    // Every event from the page is logged at normal level, whatever the page
                    // sends.
                    event.setLogLevel(EventManager.LOG_NORMAL_LEVEL);
                    // The page's JSON string, when present, is added to the event's parameters.
                    if (jsonData != null)
                        event.addParameterToJsonObject(jsonData);

                    EventManager
                            .getInstance(HtmlViewWrapper.this.getContext())
                            .logEvent(
                                    HtmlViewWrapper.this.getContext(),
                                    HtmlViewWrapper.this.mWidgetType,
                                    HtmlViewWrapper.this.mStyleId,
                                    EventManager.LOG_NORMAL_LEVEL,
                                    event, category, action, label);
                }
            });
        }
    }

    /**
     * Animation changes are posted because the bridge call arrives off the UI thread.
     */
    protected void onToggleLoadingState(final boolean isLoading)
    {
        if (mLoadingProgressView != null)
        {
            mExecutionHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isLoading)
                        mLoadingProgressView.startLoadingAnimation();
                    else
                        mLoadingProgressView.stopLoadingAnimation();
                }
            });
        }
    }

    // On web view report is vast ready
    protected void onNotifyIsVastAdReady(final boolean isVastAdReady, final String properties)
    {
        // Message.obtain reuses pooled messages; the handler's Looper recycles the message after
        // dispatch.
        Message msg = Message.obtain();
        msg.what = ON_NOTIFY_VAST_AD_READY;
        if (isVastAdReady)
        {
            msg.arg1 = 1;
        }
        else
        {
            msg.arg1 = 0;
        }

        // If extra properties exists then attach it as well.
        if (properties != null)
        {
            // obj is left null when no properties were sent, which the handler reads as no
            // attributes.
            msg.obj = properties;
        }

        // Queued to the main looper, so the listener runs after this bridge call returns.
        mEventHandler.sendMessage(msg);
    }

    // On web view report is ad ready
    protected void onNotifyAdReady(final boolean isAdReady, final String properties)
    {
        // Same message layout as the VAST variant, with the ON_NOTIFY_AD_READY code.
        Message msg = Message.obtain();
        msg.what = ON_NOTIFY_AD_READY;
        if (isAdReady)
        {
            msg.arg1 = 1;
        }
        else
        {
            msg.arg1 = 0;
        }

        // If extra properties exists then attach it as well.
        if (properties != null)
        {
            msg.obj = properties;
        }

        mEventHandler.sendMessage(msg);
    }


    // On web view report is vast ready
    protected void onNotifyIsVastAdReady(final boolean isAdReady)
    {
        // Overload without properties: obj stays null, so the listener receives null attributes.
        Message msg = Message.obtain();
        msg.what = ON_NOTIFY_VAST_AD_READY;
        if (isAdReady)
        {
            msg.arg1 = 1;
        }
        else
        {
            msg.arg1 = 0;
        }

        mEventHandler.sendMessage(msg);
    }

    /**
     * The state reaches the page as a quoted string, 'true' or 'false'.
     */
    protected void setParentalLockState(boolean pIsActive)
    {
        // Notify page about the parental lock state.
        invokeJSfunction("javascript:dorlebexOnParentalLockStateChanged('"
                + pIsActive + "');");
    }

    /**
     * Opens the dialog only when an Activity is available, and pushes the lock state to the page
     * on open, on close and after each password entry.
     */
    protected void startParentalLockDialog()
    {
        // if context is fine.
        if (mInFocusActivityContext != null
                && mInFocusActivityContext.get() != null)
        {

            ParentalLockDialog.startParentalDialog(
                    mInFocusActivityContext.get(), false, 0.5f, 0.5f,
                    new ParentalLockDialog.IOnParentalDialogListener()
                    {
                        @Override
                        public void onCloseDialog()
                        {
                            updateLockIcon();
                        }

                        @Override
                        public void onInputPass(boolean isOk)
                        {
                            updateLockIcon();
                        }
                    });
            // Pushes the current state immediately, without waiting for the dialog's callbacks.
            updateLockIcon();
        }
    }

    // start about
    protected void startAboutDorlebexDialog()
    {
        // Example: a 1080 by 1920 screen gives popLocation {540, 960}, the screen centre.
        int width = (int) (ScreenUtils.getScreenSize(getContext(), true) * 0.5f);
        int height = (int) (ScreenUtils
                .getScreenSize(getContext(), false) * 0.5f);
        int[] popLocation = {width, height};

        // if context is fine.
        if (mInFocusActivityContext != null
                && mInFocusActivityContext.get() != null)
        {
            new AboutDorlebexDialog(mInFocusActivityContext.get(), popLocation)
                    .openDialog();
        }
    }

    // Update lock icon
    protected void updateLockIcon()
    {
        // Init parent image
        try
        {
            // Reads the persisted lock state; any exception is logged and the page is not updated.
            if (ParentalLockDialog.isParentalLockActive(getContext()))
            {
                setParentalLockState(true);
            }
            else
            {
                setParentalLockState(false);
            }
        }
        catch (Exception e)
        {
            SDKLogger.printErrorLog(TAG,
                    "Error when trying to load parental lock image: "
                            + e.getMessage());
        }
    }

    // == Life Cycle Methods ==
    /**
     * On focus request construct URL with content item parameters
     *
     * @param pLock if parental lock is active.
     */
    public void requestFocusOn(boolean pLock)
    {

        // Sends the foreground signal first, then the focus details when an item is set.
        invokeJSfunction("javascript:toonsWebApi.appForeground()");
        if (mContentItem != null)
        {
            String itemJson = "";
            JSONArray item = mContentItem.getJSONitem();
            if (item != null)
            {
                try
                {
                    // Strips double quotes from element 1 of the item's array in place, so the
                    // change stays on the content item's array too.
                    item.put(1, item.getString(1).replace("\"", ""));
                }
                catch (Exception e)
                {
                }
                // The whole array is serialised and passed as one single-quoted script argument.
                itemJson = item.toString();
            }
            final String finalItemArrayJsonized = itemJson;
            final String finalItemId = mContentItem.getId();
            // Booleans and the view index are turned into strings, e.g. true and 2 become 'true'
            // and '2'.
            final String finalLock = pLock + "";
            final String finalWidgetType = mWidgetType;
            final String finalViewIndex = mContentItem.getRealViewIndex() + "";
            // Argument order is item id, item JSON, lock, widget type, view index; the page
            // function must expect that order.
            invokeJSfunction("javascript:dorlebexOnFocusOn('" + finalItemId
                    + "','" + finalItemArrayJsonized + "','" + finalLock
                    + "','" + finalWidgetType + "','" + finalViewIndex + "');");
        }
    }

    /**
     * On focus off execute by calling JS function
     */
    public void requestFocusOff()
    {

        // Mirrors requestFocusOn: background signal first, then the item id when an item is set.
        invokeJSfunction("javascript:toonsWebApi.appBackground()");
        if (mContentItem != null)
        {
            final String finalItemId = mContentItem.getId();

            invokeJSfunction("javascript:dorlebexOnFocusOff('" + finalItemId
                    + "');");
        }
    }

    /**
     * on maximize call
     */
    public void requestMaximize()
    {
        // Like the other request methods, this only queues a script call; it gets no result back
        // from the page.
        invokeJSfunction("javascript:dorlebexOnMaximize();");
    }

    /**
     * on minimize call
     */

    public void requestMinimize()
    {
        invokeJSfunction("javascript:dorlebexOnMinimize();");
    }

    /**
     * on widget open
     */
    public void requestWidgetOpen(final String pWidgetType)
    {
        // A null widget type sends nothing.
        if (pWidgetType != null)
        {
            invokeJSfunction("javascript:dorlebexOnWidgetOpen('" + pWidgetType
                    + "');");
        }
    }

    /**
     * On widget close
     */
    public void requestWidgetClose(final String pWidgetType)
    {
        if (pWidgetType != null)
        {
            invokeJSfunction("javascript:dorlebexOnWidgetClose('" + pWidgetType
                    + "');");
        }
    }

    /**
     * On request vast
     *
     * @param pAdsCount
     */
    public void requestVastAds(final int pAdsCount)
    {
        // The count is sent as a quoted string, e.g. 3 becomes requestAds('3').
        invokeJSfunction("javascript:requestAds('" + pAdsCount + "');");
    }

    /**
     * On start vast
     */

    public void startVastAd()
    {
        invokeJSfunction("javascript:startVastAd();");
    }


    /**
     * On start ad
     */

    public void startAd()
    {
        invokeJSfunction("javascript:startAd();");
    }


    /**
     * On stop vast
     */
    public void stopVastAd()
    {
        invokeJSfunction("javascript:stopVastAd();");
    }

    /**
     * On stop ad
     */
    public void stopAd()
    {
        invokeJSfunction("javascript:stopAd();");
    }

    /**
     * On pause vast
     */
    public void pauseVastAd()
    {
        invokeJSfunction("javascript:pauseVastAd();");
    }

    /**
     * On pause ad
     */
    public void pauseAd()
    {
        invokeJSfunction("javascript:pauseAd();");
    }


    /**
     * On resume vast
     */

    public void resumeVastAd()
    {
        invokeJSfunction("javascript:resumeVastAd();");
    }

    /*
   Loads and plays content
    */
    public void loadContent(final String pStyleId, final String pContent)
    {
        // Both values are placed inside single quotes with no escaping.
        invokeJSfunction("javascript:loadContent('" + pStyleId + "','" + pContent + "');");
    }

    /*
    Clear the html view
     */
    public void clearHtmlView()
    {
        mWebView.loadUrl("");
    }

    // == Setters & Getters ==
    /**
     * set listener
     */
    public void setHtmlWebViewListener(
            final IOnHtmlWebViewInterface pListener)
    {
        // Listener for every ON_* callback; it may be null, and each branch checks it.
        this.mHtmlWeViewListener = pListener;
    }

    /**
     * Must be set before the first page finishes loading, because the listener is fired and
     * dropped on the first ON_LOAD_FINISHED.
     */
    public void setSdkInitListener(IOnInitFinishedListener pSdkInitListener)
    {
        this.mSdkInitListener = pSdkInitListener;
    }
    
    public void loadBanner(JSONObject params, BannerLoadJSInterface callback) {
        mBannerLoadJSInterface = callback;
        // The JSONObject's string form is inlined as an object literal, e.g. {"a":1} gives
        // loadBanner({"a":1});.
        invokeJSfunction("javascript:loadBanner("+params+");");
    }
    
    public void showBanner(BannerShowJSInterface callback) {
        // The page reports the outcome through invokeJavaBannerShow.
        mBannerShowJSInterface = callback;
        invokeJSfunction("javascript:showBanner();");
    }
    
    public void hideBanner() {
        invokeJSfunction("javascript:hideBanner();");
    }
    
    /**
     * Runs on the WebView's bridge thread; onJSBannerLoad posts the callback to the main thread.
     */
    @JavascriptInterface
    public void invokeJavaBannerLoad(boolean success, String errorPayload) {
        onJSBannerLoad(success,errorPayload);
    }
    
    private void onJSBannerLoad(final boolean success, final String errorPayload) {
        // A result with no registered listener is logged and dropped.
        if (mBannerLoadJSInterface == null) {
            SDKLogger.printErrorLog("JS called banner load on Java but the load listener was empty.");
            return;
        }
        Log.d("kidozbanner","onJSBannerLoad called from JS. success = "+success);
        if (success) {
            // The Runnable reads mBannerLoadJSInterface when it runs, so it reaches whichever
            // listener is registered at that moment.
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBannerLoadJSInterface.onSuccess();
                }
            });
          
        }
        else {
            // load failed with error
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBannerLoadJSInterface.onError(errorPayload);
                }
            });
        }
    }
    
     /**
      * Entry point the page calls after showBanner; the result is routed through onJSBannerShow.
      */
     @JavascriptInterface
    public void invokeJavaBannerShow(boolean success, String errorPayload) {
        onJSBannerShow(success,errorPayload);
    }

    private void onJSBannerShow(final boolean success, final String errorPayload) {
        // Same rule as for load: without a registered listener the result is logged and dropped.
        if (mBannerShowJSInterface == null) {
            SDKLogger.printErrorLog("JS called banner show on Java but the load listener was empty.");
            return;
        }
        if (success) {
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBannerShowJSInterface.onSuccess();
                }
            });
            
        }
        else {
            // show failed with error
            mExecutionHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBannerShowJSInterface.onError(errorPayload);
                }
            });
        }
    }

    /**
     * url is script source, not an address; it is prefixed with javascript: and evaluated in the
     * page.
     */
    public void invokeUrl(final String url, final BannerInvokeUrlInterface cb) {
        mBannerInvokeUrlInterface = cb;
        invokeJSfunction("javascript:"+url);
    }

    /**
     * Called directly on the bridge thread, and every response goes to the last registered
     * callback.
     */
    @JavascriptInterface
    public void onInvokeUrlResponse(String payload) {
        if (mBannerInvokeUrlInterface != null) {
            mBannerInvokeUrlInterface.onResponse(payload);
        }
    }

    /**
     * Invoke JS function
     *
     * @param pFunction
     */
    public void invokeJSfunction(final String pFunction)
    {
        // The outer try only guards posting; failures in evaluation are handled inside the
        // Runnable.
        try {
            // WebView methods must be called on the UI thread, so evaluation is always posted,
            // even from the main thread.
            mExecutionHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        // evaluateJavascript exists from KitKat on; its result is only logged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            // Evaluate JS
                            if (mWebView != null) {
                                mWebView.evaluateJavascript(pFunction, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s)
                                    {
                                        SDKLogger.printDebugLog("DorlebexBannerPresenter invokeJSfunction (" + pFunction + ") | evaluateJS return value = " + s);
                                    }
                                });
                            }
                        }
                        else
                        {
                            // Before KitKat the script runs by loading it as a javascript: URL,
                            // which returns no value.
                            if (mWebView != null) mWebView.loadUrl(pFunction);
                        }
                    }
                    catch (Exception e)
                    {
                        // Fallback for non-eval version.
                        if (mWebView != null) mWebView.loadUrl(pFunction);
                    }
                }
            });
        } catch (Exception e) {
            SDKLogger.printDebugLog("HtmlViewWrapper | invokeJS exception: "+e.getLocalizedMessage());
        }

    }

    /**
     * Reflects showClose from the item's extra parameters, or true when none were applied.
     */
    public boolean isShowClose()
    {
        return mIsShowClose;
    }

    /**
     * Touches the view directly, so unlike onToggleLoadingState it must be called on the UI
     * thread.
     */
    public void showLoadingProgressView()
    {
        if (mLoadingProgressView != null)
        {
            mLoadingProgressView.startLoadingAnimation();
        }
    }

    public void hideLoadingProgressView()
    {
        if (mLoadingProgressView != null)
        {
            mLoadingProgressView.stopLoadingAnimation();
        }
    }

    /**
     * Delegates release to the WebView subclass.
     */
    public void stopAndReleaseWebView()
    {
        if (mWebView != null)
        {
            mWebView.stopAndReleaseWebView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Keep the loading progress view proportional to the new size.
        int layoutSize = (int) (Math.min(w, h) * LOADING_PROGRESS_DEFAULT_RATIO);
        if (mLoadingProgressView != null)
        {
            mLoadingProgressView.getLayoutParams().height = layoutSize;
            mLoadingProgressView.getLayoutParams().width = layoutSize;
            // The circle's stroke is recomputed so it keeps its proportion at the new size.
            mLoadingProgressView.setCircleWidthRelativeToSize(layoutSize);
        }
    }

    /**
     * When set, forwardToGooglePlay passes clicks here instead of to ContentExecutionHandler.
     */
    public void setViewPagerItemClickListener(ItemViewPagerAdapter.ViewPagerItemClickListener pListener)
    {
        this.mViewPagerItemClickListener = pListener;
    }

    /**
     * Page readiness is relayed as a message so the listener runs on the UI thread.
     */
    @Override
    @JavascriptInterface
    public void onViewReady()
    {
        mEventHandler.sendEmptyMessage(ON_VIEW_READY);
    }

    @Override
    @JavascriptInterface
    public void onViewReady2()
    {
        mEventHandler.sendEmptyMessage(ON_VIEW_READY_2);
    }

    /**
     * Exceptions while queuing the click are logged rather than returned to the page.
     */
    @Override
    @JavascriptInterface
    public void simulateClick(final String pItemJson, final int pPositionIndex)
    {

        // Validate content item click.
        try
        {
            this.invokeOnSimulateClick(pItemJson, pPositionIndex);
        }
        catch (final Exception e)
        {
            String error = e.getLocalizedMessage();
            if (!TextUtils.isEmpty(error)) SDKLogger.printErrorLog(error);
        }
    }

    /**
     * The page's arguments map by position: title becomes the ad title and adTitle becomes the
     * campaign id in the logged impression.
     */
    @Override
    @JavascriptInterface
    public void onSendImpressionEvent(String adId,
                                      String title, String adTitle, String positionIndex)
    {
        // execute impression event to server.
        try
        {
            invokeOnImpressionServed(adId, title, adTitle, positionIndex);
        }
        catch (final Exception e)
        {
            if (!TextUtils.isEmpty(e.getLocalizedMessage()))
                SDKLogger.printErrorLog("onSendImpressionEvent: " + e.getLocalizedMessage());
        }
    }

    @Override
    @JavascriptInterface
    public void onInvokeAboutClick()
    {
        // Invoke about
        invokeAboutClick();
    }

    @Override
    @JavascriptInterface
    public void onInvokeParentalClick()
    {
        invokeParentalClick();
    }

    /**
     * Routed through ON_CLOSE, which also posts the interstitial close broadcast when the widget
     * type matches.
     */
    @Override
    @JavascriptInterface
    public void onInvokeCloseClick()
    {
        // handling on main UI
        mEventHandler.sendEmptyMessage(ON_CLOSE);
    }

    /**
     * A zero delay still queues the call on the main looper, so the listener runs on the UI
     * thread.
     */
    @Override
    @JavascriptInterface
    public void toggleWidgetState(final boolean isEnabled)
    {
        // handling on main UI
        mEventHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mHtmlWeViewListener != null)
                    mHtmlWeViewListener.toggleWidgetState(isEnabled);
            }
        }, 0);
    }

    @Override
    @JavascriptInterface
    public void onInvokeMaximize()
    {
        invokeMaximizedClick();
    }

    /**
     * The property string is parsed later on the UI thread; errors here come only from posting.
     */
    @Override
    @JavascriptInterface
    public void onInitWebViewWithProperties(String pproperties)
    {
        try
        {
            invokeInitiateWebViewProperties(pproperties);
        }
        catch (final Exception e)
        {
            if (!TextUtils.isEmpty(e.getLocalizedMessage()))
            {
                SDKLogger.printErrorLog("onInitWebViewWithProperties error: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * The log message here shares its text with the storage method's, but the failure it reports
     * comes from queuing a conversion.
     */
    @Override
    @JavascriptInterface
    public void onSendConversionEvent(String pAdId,
                                      String pAdTitle, String pCampaignId, String pPositionIndex,
                                      String pConversionType, String pConversionValue)
    {
        // execute conversion to server.
        try
        {
            onInvokeConversionServed(pAdId, pAdTitle, pCampaignId,
                    pPositionIndex, pConversionType, pConversionValue);
        }
        catch (Exception e)
        {
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Storage happens asynchronously on the main looper; the page gets no confirmation.
     */
    @Override
    @JavascriptInterface
    public void onStoreLocalParameter(String pParamName, String pParamValue, String pStorageType)
    {
        // Save on store.
        try
        {
            onRequestStoreLocalParam(pParamName, pParamValue, pStorageType);
        }
        catch (Exception e)
        {
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + e.getLocalizedMessage());
        }
    }

    /**
     * The value is returned to the page through a callback function, not as this method's return
     * value.
     */
    @Override
    @JavascriptInterface
    public void getLocalParameter(String pCallbackName, String pParamName)
    {
        try
        {
            onGetLocalParam(pCallbackName, pParamName);
        }
        catch (Exception e)
        {
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Relays the page's playback-done signal to the listener through the main looper.
     */
    @Override
    @JavascriptInterface
    public void onDone()
    {
        try
        {
            onGetDonePlayback();
        }
        catch (Exception e)
        {
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + e.getLocalizedMessage());
        }
    }

    /**
     * The page supplies the name of its own function to receive the lock state.
     */
    @Override
    @JavascriptInterface
    public void getParentalLockStatus(String pCallbackFunction)
    {
        try
        {
            onGetParentalLockState(pCallbackFunction);
        }
        catch (Exception e)
        {
            Log.d(TAG, "HtmlViewWrapper | onStoreLocalParameter | error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Passes the page's arguments through unchanged; parsing happens in onForwardToGooglePlay.
     */
    @Override
    @JavascriptInterface
    public void forwardToGooglePlay(String pAdvertiserID, String pAppName,
                                    String pPackageName, String pWidgetType,
                                    String pStyleId, String pItemIndex)
    {
        onForwardToGooglePlay(pAdvertiserID, pAppName, pPackageName, pWidgetType, pStyleId, pItemIndex);
    }

    /**
     * Category and action must be non-null or the event is dropped.
     */
    @Override
    @JavascriptInterface
    public void sendEvent(final String type, final String category, final String action, final String label, String jsonData)
    {
        onInvokeSendEvent(type, category, action, label, jsonData);
    }

    @Override
    @JavascriptInterface
    public void toggleLoadingState(String isLoading)
    {
        try
        {
            // Only "true", ignoring case, gives true; null or any other text gives false.
            boolean isLoadingBool = Boolean.parseBoolean(isLoading);
            onToggleLoadingState(isLoadingBool);
        }
        catch (Exception e)
        {
            SDKLogger.printErrorLog(TAG, "Error when trying to parse isLoading parameter: " + e.getMessage());
        }
    }

    /**
     * Overload with properties; the JSON string is parsed later on the UI thread.
     */
    @Override
    @JavascriptInterface
    public void notifyIsVastAdReady(final boolean isVastReady, final String properties)
    {
        onNotifyIsVastAdReady(isVastReady, properties);
    }

    @Override
    @JavascriptInterface
    public void notifyIsAdReady(final boolean isAdReady, final String properties)
    {
        onNotifyAdReady(isAdReady, properties);
    }

    /**
     * Overload without properties, so the listener receives null attributes.
     */
    @Override
    @JavascriptInterface
    public void notifyIsVastAdReady(final boolean isVastReady)
    {
        onNotifyIsVastAdReady(isVastReady);
    }

    /**
     * Each reward signal becomes a message so the listener runs on the UI thread.
     */
    @Override
    @JavascriptInterface
    public void onRewarded()
    {
        Message msg = Message.obtain();
        msg.what = ON_REWARDED;
        mEventHandler.sendMessage(msg);
    }

    @Override
    @JavascriptInterface
    public void onRewardedVideoStarted()
    {
        Message msg = Message.obtain();
        msg.what = ON_REWARDED_STARTED;
        mEventHandler.sendMessage(msg);
    }

    /**
     * The index is not checked here; the handler ignores out-of-range values.
     */
    @Override
    @JavascriptInterface
    public void onAdStateChanged(int adStateIndex)
    {
        Message msg = Message.obtain();
        msg.what = ON_AD_STATE_CHANGE;
        msg.arg1 = adStateIndex;
        mEventHandler.sendMessage(msg);
    }

    /**
     * Ignored when no Activity is held; otherwise applied on the UI thread.
     */
    @Override
    @JavascriptInterface
    public void setDeviceOrientation(int orientation)
    {
        invokeSetDeviceOrientation(orientation);
    }

    /**
     * Uses the softly held Activity on the bridge thread, both to get the API instance and to make
     * the request.
     */
    @Override
    @JavascriptInterface
    public void sendURLEvent(String url)
    {
        SdkAPIManager.getSdkApiInstance(mInFocusActivityContext.get()).callGetURL(mInFocusActivityContext.get(), url, null);
    }

    /**
     * Opens the video URL with an external viewer, behind the download-apps password when one is
     * required.
     */
    @Override
    @JavascriptInterface
    public void playVideo(final String tUrl)
    {
        mExecutionHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = null;
                // Without an Activity the request is dropped, since the intent is started from it.
                if (mInFocusActivityContext != null
                        && mInFocusActivityContext.get() != null)
                {
                    // If password is required.
                    if (DorlebexSDK.getDorlebexSDKDelegate()
                            .isDownloadAppsRequiresPassword())
                    {
                        // The video starts only after a correct password; cancelling does nothing.
                        DorlebexSDK.getDorlebexSDKDelegate()
                                .openDownloadAppsPassword(
                                        mInFocusActivityContext.get(),
                                        new PasswordDialogCallback()
                                        {

                                            @Override
                                            public void passwordEntered(
                                                    boolean pIsPasswordOK)
                                            {

                                                // If the password was
                                                // entered correctly start
                                                // playback.
                                                if (pIsPasswordOK)
                                                {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    // The MIME type is fixed to video/mp4, which limits
                                                    // which apps can handle the intent.
                                                    intent.setDataAndType(Uri.parse(tUrl), "video/mp4");
                                                    mInFocusActivityContext.get().startActivity(intent);
                                                }
                                            }
                                        });
                    }

                    // If no password is required launch video.
                    else
                    {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(tUrl), "video/mp4");
                        // No NEW_TASK flag is added here, because this path always starts from the
                        // held Activity.
                        mInFocusActivityContext.get().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Called by the page, typically from the script run in onPageFinished; width and height are in
     * dp.
     */
    @JavascriptInterface
    public void resize(final float width, final float height)
    {
        mExecutionHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                SDKLogger.printDebugLog("HtmlViewWrapper", "resize: w= "+width+", h= "+height);
                //make sure we don't get zero value
                if (width == 0 || height == 0) {
                    // A zero side is reported to the listener as an error and the layout is left
                    // unchanged.
                    if (mHtmlWeViewListener != null) {
                        mHtmlWeViewListener.onErrorReceived();
                    }
                    SDKLogger.printErrorLog(TAG, "JS called resize with width = "+width+", height = "+height);
                    return;
                }

                // The existing layout params are changed in place and set again, which keeps their
                // parent-specific type.
                ViewGroup.LayoutParams params = HtmlViewWrapper.this.getLayoutParams();

                // Insert the height and width from the JS
                int srcWidth = (int) ScreenUtils.convertDpToPixel(width);
                // Example: 320 by 50 dp on a density of 2 gives a 640 by 100 px view.
                int srcHeight = (int) ScreenUtils.convertDpToPixel(height);

                params.width = srcWidth;
                params.height = srcHeight;

                // Save the new layout params.
                HtmlViewWrapper.this.setLayoutParams(params);
                // postInvalidate asks for a redraw after the new size has been applied.
                HtmlViewWrapper.this.postInvalidate();
            }
        });
    }

    // == Acess Restriction == 
    /**
     * Populate ad request with basic params
     *
     * @param pContext
     * @param pUrl
     * @return
     */
    public static StringBuilder populateMustHaveParams(final Context pContext,
                                                       final String pUrl)
    {

        // Adds ? when the URL has no query yet, else &, e.g. /ads gives /ads?publisher_id=... and
        // /ads?x=1 gives /ads?x=1&publisher_id=....
        StringBuilder builder = new StringBuilder(pUrl);
        if (!pUrl.contains("?"))
        {
            builder.append("?");
        }
        else
        {
            builder.append("&");
        }

        // Append app version.
        String appVersionCode = "", appVersionName = "";
        // If package lookup fails, both version fields are sent empty rather than leaving out the
        // parameters.
        try
        {

            Context ctx = pContext;
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            appVersionCode = String.valueOf(packageInfo.versionCode);
            appVersionName = packageInfo.versionName;
        }
        catch (Exception e)
        {
            SDKLogger.printErrorLog(TAG,
                    "Error when trying to get app version name and code: "
                            + e.getMessage());
        }

        // Append main params.
        builder.append("publisher_id=");
        // Publisher id and auth token come from the SDK's static state, so it must be initialised
        // first.
        builder.append(DorlebexSDK.getPublisherID());
        builder.append("&auth_token=");
        builder.append(DorlebexSDK.getAuthToken());
        builder.append("&package_id=");
        builder.append(pContext.getPackageName());
        // Both SDK version parameters are fixed literals, not read from the build.
        builder.append("&sdk_version=4");
        builder.append("&actual_sdk_version=0.8.5.2");
        builder.append("&os_version=");
        builder.append(android.os.Build.VERSION.SDK_INT);
        builder.append("&os_type=");
        builder.append("android");
        builder.append("&extension_type=");
        builder.append(String.valueOf(ConstantDef.SDK_EXTENSION_TYPE));
        builder.append("&app_version_code=");
        builder.append(appVersionCode);
        builder.append("&app_version_name=");
        builder.append(appVersionName);

        // Check if it tablet or phone.
        if (ScreenUtils.getIsTablet(pContext))
        {
            // The value is 2 for a tablet and 1 for any other device.
            builder.append("&device_type=2");
        }
        else
        {
            builder.append("&device_type=1");
        }

        builder.append("&device_lang=");
        builder.append(Locale.getDefault().getLanguage());

        // Example: a user agent containing Chrome/90.0 Mobile gives the token Chrome/90.0, then
        // version 90.0, and webview_version becomes c_90.0.
        String userAgent = Utils.getDefaultUserAgent();
        String webviewVersion = "w";
        if (userAgent != null && userAgent.contains("Chrome"))
        {
            int indexOf = userAgent.indexOf("Chrome");

            String chromeString = userAgent.substring(indexOf,
                    userAgent.length());

            String[] split = chromeString.split(" ");
            if (split != null && split.length > 0)
            {
                String searchSignature = split[0];
                String[] containedVersion = searchSignature.split("/");
                if (containedVersion != null && containedVersion.length > 1)
                {
                    // Without Chrome in the user agent, or without a slash after it, the value
                    // stays w.
                    webviewVersion = "c_" + containedVersion[1];
                }
            }
        }

        // Add webview version.
        builder.append("&webview_version=");
        builder.append(webviewVersion);

        builder.append("&device_hash=");
        // The device hash combines the package name and publisher id through Utils.
        builder.append(Utils.generateUniqeDeviceID(pContext.getPackageName(), DorlebexSDK.getPublisherID()));

        builder.append("&gid=");
        builder.append(SdkDeviceUtils
                .getGoogleAdvertisingID(pContext));

        // Any failure here silently leaves out the remaining screen parameters, and the builder is
        // still returned.
        try
        {
            Point screenSize = ScreenUtils.getScreenSize(pContext);
            builder.append("&resolution_height=");
            builder.append(screenSize.y);
            builder.append("&resolution_width=");
            builder.append(screenSize.x);

            // Device size.
            builder.append("&screen_size=");
            builder.append(ScreenUtils.getDeviceScreenSizeInInches(pContext));

            // DPI and screen size.
            builder.append("&dpi=");
            builder.append(pContext.getResources().getDisplayMetrics().density);
            builder.append("&screen_category=");
            // Masking keeps only the screen-size bits of screenLayout, the small, normal, large or
            // xlarge category.
            builder.append(pContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        }
        catch (Exception e)
        {
        }
        // The builder is returned rather than a String so callers can append more parameters.
        return builder;
    }

    /**
     * clearCache(true) removes disk-cached files as well as memory; history is cleared too, so
     * back navigation has nothing to return to.
     */
    public void clearCache() {
        if (mWebView != null)
        {
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }
    }
    
    /**
     * Empty until a link is intercepted after the latest loadHtml.
     */
    public String getLastOverloadUrl() {
        return mLastOverloadUrl;
    }


    /**
     * Returns the device and app parameter string to the page synchronously, so the page can call
     * it directly instead of waiting for a callback.
     */
    @JavascriptInterface
    public String getParams()
    {
        final Context context = getContext();
        Point screenSize = ScreenUtils.getScreenSize(context);
        DorlebexParams.ParamBuilder builder = new DorlebexParams.ParamBuilder();
        // The SDK app id, when set, replaces the package name both as package id and as input to
        // the device hash.
        builder.setPublisherId(DorlebexSDK.getPublisherID())
                .setAuthToken(DorlebexSDK.getAuthToken())
                .setPackageId(DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName())
                .setSdkVersion(ConstantDef.SDK_CONTENT_VERSION)
                .setActualSdkVersion("0.8.5.2")
                .setOsVersion(android.os.Build.VERSION.SDK_INT)
                .setOsType("android")
                .setExtensionType(ConstantDef.SDK_EXTENSION_TYPE)
                .setAppVersionCode(Utils.getAppVersionCode(context))
                .setAppVersionName(Utils.getAppVersionName(context))
                .setDeviceType(Utils.getDeviceType(context))
                .setDeviceLang(Locale.getDefault().getLanguage())
                .setDeviceHash(Utils.generateUniqeDeviceID(DorlebexSDK.getAppId() != null ? DorlebexSDK.getAppId() : context.getPackageName(), DorlebexSDK.getPublisherID()))
                .setGid(SdkDeviceUtils
                        .getGoogleAdvertisingID(context))
                .setManufacturer(android.os.Build.MANUFACTURER)
                .setModel(android.os.Build.MODEL)
                .setWebviewVersion(Utils.getWebViewVersion())
                .setScreenSize(ScreenUtils.getDeviceScreenSizeInInches(context))
                .setDpi(ScreenUtils.getScreenDpi(context))
                .setScreenCategory(ScreenUtils.getScreenCategory(context))
                .setWifiMode(Utils.getWifiOn(context))
                .setCarrierName(Utils.getCarrierName(context))
                .setNetworkType(Utils.getNetworkType(context))
                .setResolutionHeight(screenSize.y)
                .setResolutionWidth(screenSize.x);

        // A new cache buster is generated on every call, so two calls never return identical
        // strings.
        String cacheBuster = Utils.getCacheBuster();
        builder.setWidgetType(mWidgetType).setCacheBuster(cacheBuster);


        return builder.build().toString();
    }

    /**
     * Takes effect on the next onPageFinished; a page that has already loaded is not resized.
     */
    public void setAllowJSResize(boolean allow) {
        mAllowJSResize = allow;
    }
}
