/*
 * Shows a content item's web content in a full-screen translucent dialog, either as an HTML
 * playback wrapper or as a WebPlayerView, depending on WebPlayerType. The constructor stores the
 * item and type, onCreate builds the view tree, openDialog posts a PLAYER_OPEN message and starts
 * duration logging, and onDetachedFromWindow releases the web views and ends that logging. Closing
 * from the top bar, the page's JavaScript bridge, the remove-view listener or the external-link
 * timer goes through closeDialog. One main-looper handler carries the timer, JavaScript calls and
 * bridge close requests, and clearing it on hide or detach drops all of them together.
 */
package com.dorlebex.sdk.api.players.web_player;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.BaseDialog;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.DorlebexTopBar;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.html_view.IOnHtmlWebViewInterface;
import com.dorlebex.sdk.api.ui_views.web_unit_view.ConfigurationView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Behaviour branches on mWebPlayerType throughout: EXTERNAL_LINK is non-cancelable, hides the top
 * bar, skips open and close analytics and may auto-close; ROVIO gets back navigation, cookies and
 * no top bar; HTML_PLAYBACK uses HtmlViewWrapper instead of WebPlayerView.
 */
public class WebPlayerDialog extends BaseDialog {
    private static final String WEB_PLAYER_TYPE_SAVE_STATE_KEY = "WEB_PLAYER_TYPE_SAVE_STATE_KEY_WP";
    private static final String CONTENT_ITEM_SAVE_STATE_KEY = "CONTENT_ITEM_SAVE_STATE_KEY_WP";
    private static final int DEFAULT_TOP_BAR_COLOR = Color.parseColor("#36a7ec");
    private static final int WEB_PLAYER_RESOURCE_ID = 1;
    private static final String TAG = WebPlayerDialog.class.getSimpleName();
    private RelativeLayout mInnerContainer;
    private HtmlViewWrapper mHtmlViewWrapper;
    private ContentItem mContentItem;
    private WebPlayerView mWebPlayerView;
    private WebPlayerType mWebPlayerType;
    private DorlebexTopBar mDorlebexTopBar;
    private String mWidgetType = null;
    private String mLabel;
    private ConfigurationView mConfigurationView;
    private String mStyleId = null;
    /**
     * Bound to the main looper, so posted work touches views on the UI thread. Calling
     * removeCallbacksAndMessages(null) on it cancels every pending task at once, not only the
     * timer.
     */
    private Utils.StaticHandler staticHandler = new Utils.StaticHandler(Looper.getMainLooper());

    public WebPlayerDialog(Context context, ContentItem contentItem, String widgetType, String styleId, WebPlayerType webPlayerType, boolean isRelativeContainer) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, isRelativeContainer);

        // External links cannot be cancelled, so back presses and outside touches leave them open
        // until closeDialog runs.
        if (webPlayerType != null && webPlayerType == WebPlayerType.EXTERNAL_LINK) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }

        mContentItem = contentItem;
        mWebPlayerType = webPlayerType;
        mWidgetType = widgetType;
        mStyleId = styleId;

        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                // Only ROVIO intercepts back, and only on key release, so the press itself is not
                // consumed. Returning true keeps the dialog open while the page steps back in its
                // history. Returning false lets the dialog's default back handling run.
                if (mWebPlayerType != null && mWebPlayerType == WebPlayerType.ROVIO && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    //Handle Rovio BackKey Events
                    if (mWebPlayerView.getDorlebexWebView().canGoBack()) {
                        try {
                            mWebPlayerView.getDorlebexWebView().goBack();
                            return true;
                        } catch (Exception ignore) {
                        }
                    }
                }
                return false;
            }
        });
    }

    private void initConfigurationView() {
        // The configuration view reports when it is shown or hidden, and the page is told through
        // its JavaScript API. invokeJSfunction posts the call, so it runs after this callback
        // returns.
        mConfigurationView = new ConfigurationView(getContext(), new ConfigurationView.ConfigurationViewInterface() {
            @Override
            public void onViewVisibilityChanged(boolean isShown) {
                try {
                    if (isShown) {
                        invokeJSfunction("javascript:toonsWebApi.appForeground()");
                    } else {
                        invokeJSfunction("javascript:toonsWebApi.appBackground()");
                    }
                } catch (Exception ignore) {
                }
            }
        });
        // Added last, so it is drawn above the player, the top bar and the full-screen container.
        mInnerContainer.addView(mConfigurationView);
    }

    /**
     * Only acts for EXTERNAL_LINK. Calling it again clears earlier callbacks first, so the 8000 ms
     * count restarts from the last call rather than stacking timers.
     */
    public void setAutoCloseTimer() {
        if (mWebPlayerType != null && mWebPlayerType == WebPlayerType.EXTERNAL_LINK) {
            staticHandler.removeCallbacksAndMessages(null);

            staticHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the timer fires, a critical event records the item, the advertiser and
                    // the last URL the web view overrode. A failure while logging is swallowed, so
                    // the close below still happens.
                    try {
                        if(mWebPlayerView != null && mWebPlayerView.getDorlebexWebView() != null) {
                            Event event = new Event();
                            if (mContentItem != null) {
                                event.addParameterToJsonObject("ItemID", mContentItem.getId());
                                event.addParameterToJsonObject("AdvertiserID", mContentItem.getAdvertiserID());
                            }
                            EventManager.getInstance(getContext()).logEvent(getContext(), mWidgetType, mStyleId, EventManager.LOG_CRITICAL_LEVEL, event, "WebView Error", "Error opening google start redirect", mWebPlayerView.getDorlebexWebView().getLastOverloadUrl());
                        }
                    }catch (Exception ignore){}
                    // Reached whether or not the event was logged, so the timer always ends by
                    // closing the dialog unless the handler was cleared first.
                    closeDialog();
                }
            }, 8000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content item is restored only when its key is present; otherwise the constructor's
        // item is kept. The player type is read unconditionally, from the key written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CONTENT_ITEM_SAVE_STATE_KEY)) {
                mContentItem = (ContentItem) savedInstanceState.getSerializable(CONTENT_ITEM_SAVE_STATE_KEY);
            }

            mWebPlayerType = (WebPlayerType) savedInstanceState.getSerializable(WEB_PLAYER_TYPE_SAVE_STATE_KEY);
        }

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // A failure while building views is only logged, so the dialog can still show whatever
        // views were added before the exception.
        try {
            initDialogView();
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Error initDialog: " + e.getMessage());
        }
    }

    private void initDialogView() {

        // Root container. Children added later are drawn above earlier ones, so the order of the
        // adds below sets the stacking.
        mInnerContainer = new RelativeLayout(getContext());

        setContentView(mInnerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Exactly one of mHtmlViewWrapper and mWebPlayerView is created, which decides where
        // invokeJSfunction and onDetachedFromWindow direct their work.
        if (mWebPlayerType == WebPlayerType.HTML_PLAYBACK) {
            addHtmlPlaybackView();
        } else {
            addWebPlayerView();
            if (mWebPlayerView != null) {
                mWebPlayerView.setContentItem(mContentItem);
            }
        }
        //Add TopBarView
        initTopBar();

        // A full-parent container with its own id, handed to the web player as the host for HTML5
        // full-screen video. It is added after the player and the top bar, so its content draws
        // above both.
        RelativeLayout webPlayerItemContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        webPlayerItemContainer.setId(Utils.generateViewId());
        mInnerContainer.addView(webPlayerItemContainer, params);

        if (mWebPlayerView != null) {
            //Add FullScreenVideo Container needed for fullScreenVideo in html5 pages which supports it
            mWebPlayerView.setFullScreenWebChromeClient(webPlayerItemContainer);
        }

        // Must run after initTopBar, because mDorlebexTopBar is used here.
        if (mWebPlayerType != null && mWebPlayerType == WebPlayerType.EXTERNAL_LINK) {
            //Semi-transparent background for external links
            mInnerContainer.setBackgroundColor(Color.parseColor("#77000000"));
            //Hide TopBar When it's external link
            mDorlebexTopBar.setVisibility(View.INVISIBLE);
        } else {
            mInnerContainer.setBackgroundColor(Color.WHITE);
        }

        // A null name gives an empty title.
        if (mContentItem.getName() != null) {
            mDorlebexTopBar.setTitle(mContentItem.getName());
        } else {
            mDorlebexTopBar.setTitle("");
        }

        // Rovio pages get cookies accepted globally, and on API 21 and later also third-party
        // cookies for this player's web view.
        if (mWebPlayerType != null && mWebPlayerType == WebPlayerType.ROVIO) {
            CookieManager.getInstance().setAcceptCookie(true);
            if (mWebPlayerView != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebPlayerView.getDorlebexWebView(), true);
            }
        }

        // Runs after the EXTERNAL_LINK branch, so GONE here overrides that INVISIBLE. For other
        // types the top bar stays only when the item asks for a native bar.
        if ((mWebPlayerType != null && mWebPlayerType == WebPlayerType.ROVIO) || !(mContentItem.getIsUseNativeTopBar())) {
            mDorlebexTopBar.setVisibility(View.GONE);
        }
        initConfigurationView();
    }

    private void addHtmlPlaybackView() {
        // The wrapper is built from the calling activity rather than the dialog context and loads
        // the item's HTML right away. Its listener ties the loading spinner to page progress and
        // routes the page's close request to closeDialog.
        mHtmlViewWrapper = new HtmlViewWrapper(mCallingActivity, false);
        mHtmlViewWrapper.setInFocusActivityContext(mCallingActivity);
        mHtmlViewWrapper.setHtmlWebViewListener(new IOnHtmlWebViewInterface() {
            @Override
            public void onHtmlStartLoading() {
                super.onHtmlStartLoading();
                mHtmlViewWrapper.showLoadingProgressView();
            }

            @Override
            public void onHtmlFinishedLoading() {
                super.onHtmlFinishedLoading();
                mHtmlViewWrapper.hideLoadingProgressView();
            }

            @Override
            public void onClose() {
                super.onClose();
                closeDialog();
            }
        });
        mHtmlViewWrapper.setData(mContentItem);
        mHtmlViewWrapper.reloadHtml();
        // The wrapper is always attached, below the top bar's share of the longer screen side
        // (as in WebPlayerView), e.g. 1920 x 1080 gives 1920 * 0.061458334 = 118 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        Point point = Utils.getScreenSize(getContext());
        params.topMargin = (int) (Math.max(point.x, point.y) * 0.061458334f);
        mInnerContainer.addView(mHtmlViewWrapper, params);
    }

    private void addWebPlayerView() {
        // The JavaScript bridges below are registered on this player's web view before any URL is
        // loaded, so the first page can already reach them.
        mWebPlayerView = new WebPlayerView(getWindow(), mCallingActivity, mWebPlayerType, mContentItem.getIsUseNativeTopBar());

        // The same interface is exposed under two names, so pages calling either DorlebexAndroid or
        // Bridge can close the dialog.
        mWebPlayerView.getDorlebexWebView().addJavascriptInterface(new WebPlayerJavaInterface(), "DorlebexAndroid");

        mWebPlayerView.getDorlebexWebView().addJavascriptInterface(new WebPlayerJavaInterface(), "Bridge");

        // In order to extract allowed domains from content item
        if(mContentItem != null) {
            String[] allowedDomains = null;
            try {
                if (mContentItem.getExtraParameters() != null) {
                    JSONArray allowed_domains = mContentItem.getExtraParameters().optJSONArray("allowed_domains");
                    if (allowed_domains != null) {
                        allowedDomains = new String[allowed_domains.length()];
                        for (int i = 0; i < allowed_domains.length(); i++) {
                            allowedDomains[i] = allowed_domains.getString(i);
                        }
                    }
                }
            }catch (Exception exc){
                SDKLogger.printErrorLog(TAG, "Error when trying to gnerate website's allowed domains: " + exc.getMessage());
            }
            // The page comes from the item's data and is loaded with its id; nothing is loaded
            // when the item is null.
            mWebPlayerView.loadWebUrlWithAllowedDomains(allowedDomains, mContentItem.getData(), mContentItem.getId());
        }

        // Lets the player view ask to be removed, which closes the whole dialog.
        mWebPlayerView.setOnRemoveViewRequestListener(new WebPlayerView.IOnRemoveViewRequestListener() {
            @Override
            public void onRemoveView() {
                closeDialog();
            }
        });
        mInnerContainer.addView(mWebPlayerView);
    }

    private void initTopBar() {
        // The top bar gets the widget type and the default colour; its exit button closes the
        // dialog, and the parental lock icon is hidden.
        mDorlebexTopBar = new DorlebexTopBar(getContext(), true, mWidgetType, null);
        mDorlebexTopBar.setId(Utils.generateViewId());
        mDorlebexTopBar.setTopBarBackgroundColor(DEFAULT_TOP_BAR_COLOR);
        mDorlebexTopBar.setDorlebexTopBarListener(new DorlebexTopBar.DorlebexTopBarListener() {
            @Override
            public void onExitClicked(View view) {
                closeDialog();
            }
        });
        mDorlebexTopBar.showParentalLockIcon(false);

        // Wrap-content height, so the bar takes only its own height at the top of the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mInnerContainer.addView(mDorlebexTopBar, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Only the player type is added, and nothing is added when the superclass returns no
        // bundle.
        Bundle bundle = super.onSaveInstanceState();

        if (bundle != null) {
            bundle.putSerializable(WEB_PLAYER_TYPE_SAVE_STATE_KEY, mWebPlayerType);
        }
        return bundle;
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
        // Posted after the superclass has closed the dialog, whichever path asked for the close.
        EventMessage eventMessage = new EventMessage(EventMessage.MessageType.WEB_PLAYER_DIALOG_CLOSED);
        EventBus.getDefault().post(eventMessage);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // PLAYER_CLOSE is posted for the four listed types, pairing with the PLAYER_OPEN that
        // openDialog posts for non-external players; external links post neither message.
        if (mWebPlayerType != null && (mWebPlayerType == WebPlayerType.ROVIO || mWebPlayerType == WebPlayerType.ONLINE_GAME || mWebPlayerType == WebPlayerType.WEB_BROWSER || mWebPlayerType == WebPlayerType.HTML_PLAYBACK)) {
            WidgetEventMessage eventMessage = new WidgetEventMessage(EventMessage.MessageType.PLAYER_CLOSE, WidgetType.createFromString(mWidgetType));
            EventBus.getDefault().post(eventMessage);
        }
    }

    @Override
    public void openDialog() {
        super.openDialog();

        // External links skip the player open message as well as the open and duration logs below.
        if (mWebPlayerType != WebPlayerType.EXTERNAL_LINK) {
            WidgetEventMessage eventMessage = new WidgetEventMessage(EventMessage.MessageType.PLAYER_OPEN, WidgetType.createFromString(mWidgetType));
            EventBus.getDefault().post(eventMessage);
        }

        // mLabel is set here and reused by the close log in onDetachedFromWindow, so that log
        // carries the label from the last open.
        switch (mWebPlayerType){
            case EXTERNAL_LINK:
                mLabel = "Web External Link";
                break;
            case ONLINE_GAME:
                mLabel = "Online Games Player";
                break;
            case WEB_BROWSER:
                mLabel = "Website";
                break;
            case HTML_PLAYBACK:
                mLabel = "Html";
                break;
            case ROVIO:
                mLabel = "Rovio";
                break;
        }

        if (mWebPlayerType != WebPlayerType.EXTERNAL_LINK) {
            EventManager.getInstance(getContext()).logEvent(getContext(), mWidgetType, mStyleId, EventManager.LOG_CRITICAL_LEVEL, "Web Player", "Open Dialog", mLabel);
            // Duration tracking uses key 1, the same key onDetachedFromWindow passes to
            // logEventWithDurationEnd, so the measured view time runs from open until the dialog
            // leaves the window.
            EventManager.getInstance(getContext()).logEventWithDurationStart(mWidgetType, mStyleId, EventManager.LOG_NORMAL_LEVEL, 1, "Web Player", "View Duration", mContentItem.getName(), mContentItem.getId());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the pending auto-close timer and any queued JavaScript calls or bridge close
        // requests, so none of them run after the views are released.
        staticHandler.removeCallbacksAndMessages(null);

        if (mWebPlayerView != null) {
            try {
                // Each release has its own try block, so a failure in one still lets the other run
                // and the close events below be logged.
                mWebPlayerView.releaseAndcloseView();
            } catch (Exception ignore) {
                SDKLogger.printDebugLog(TAG, "Error when trying to onDetach: " + ignore.getMessage());
            }
        }

        if (mHtmlViewWrapper != null) {
            try {
                mHtmlViewWrapper.stopAndReleaseWebView();
            } catch (Exception ignore) {
                SDKLogger.printDebugLog(TAG, "Error when trying to mHtmlViewWrapper.stopAndReleaseWebView(): " + ignore.getMessage());
            }
        }
        if (mWebPlayerType != WebPlayerType.EXTERNAL_LINK) {
            EventManager.getInstance(getContext()).logEvent(getContext(), mWidgetType, mStyleId, EventManager.LOG_CRITICAL_LEVEL, "Web Player", "Close Dialog", mLabel);
            EventManager.getInstance(getContext()).logEventWithDurationEnd(getContext(), mWidgetType, mStyleId, 1);
        }
    }

    @Override
    protected void onDialogVisibilityChange(int Visibility) {
        super.onDialogVisibilityChange(Visibility);

        // Any state other than VISIBLE cancels all pending handler work, including the
        // external-link timer, so a hidden dialog is not closed by it.
        if (Visibility != View.VISIBLE) {
            staticHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDialogWindowVisibilityChange(boolean VisibilityVisible) {
        super.onDialogWindowVisibilityChange(VisibilityVisible);

        // Applies the same cancellation when the dialog's window itself becomes hidden.
        if (!VisibilityVisible) {
            staticHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs the script on each web view that exists, posting it to the main thread so callers on
     * any thread can use it. On API 19 and later evaluateJavascript is used. Earlier versions, or
     * an exception from evaluateJavascript, fall back to loadUrl with the same string. A call is
     * lost if the handler is cleared before it runs.
     */
    public void invokeJSfunction(final String function) {
        try {
            if (mWebPlayerView != null) {
                staticHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mWebPlayerView.getDorlebexWebView().evaluateJavascript(function, null);
                            } else {
                                mWebPlayerView.getDorlebexWebView().loadUrl(function);
                            }
                        } catch (Exception ignore) {
                            mWebPlayerView.getDorlebexWebView().loadUrl(function);
                        }
                    }
                });
            }

            if (mHtmlViewWrapper != null) {
                staticHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mHtmlViewWrapper.mWebView.evaluateJavascript(function, null);
                            } else {
                                mHtmlViewWrapper.mWebView.loadUrl(function);
                            }
                        } catch (Exception ignore) {
                            mHtmlViewWrapper.mWebView.loadUrl(function);
                        }
                    }
                });
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Bridge object exposed to the page's JavaScript. Both methods only post closeDialog to the
     * main-looper handler, so the dialog is closed on the UI thread.
     */
    class WebPlayerJavaInterface {
        /*Method that runs on background thread*/
        @JavascriptInterface
        public void onInvokeCloseClick() {
            try {
                staticHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                    }
                });
            } catch (Exception exc) {
                SDKLogger.printErrorLog(TAG, "Error when trying to close web dialog: " + exc.getMessage());
            }
        }

        /*Method that runs on background thread*/
        @JavascriptInterface
        public void closeWebView() {
            try {
                staticHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog();
                    }
                });
            } catch (Exception exc) {
                SDKLogger.printErrorLog(TAG, "Error when trying to close web dialog: " + exc.getMessage());
            }
        }
    }
}
