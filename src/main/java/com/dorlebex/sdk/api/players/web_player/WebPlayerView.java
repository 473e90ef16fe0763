/*
 * Hosts a DorlebexWebView inside a layout and steers where it may navigate.
 * loadWebUrlWithAllowedDomains installs a WebViewClient that records every requested URL on the
 * web view, sends store links to the store app, and cancels navigation to hosts outside the
 * allowed list; the first URL is loaded directly. After a store open, an EXTERNAL_LINK player asks
 * its owner, through the remove-view listener, to drop the view. releaseAndcloseView detaches and
 * destroys the web view, so the instance is not loaded again after that.
 */
package com.dorlebex.sdk.api.players.web_player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.web_view_clients.DorlebexFullScreenVideoEnabled_No_Progress_WebChromeClient;

/**
 * The page area of a WebPlayerDialog. Navigation stays inside the item's allowed domains (when
 * it names some); store links leave to the store app and ask the dialog to close.
 */
public class WebPlayerView extends RelativeLayout {

    private static final String TAG = WebPlayerView.class.getSimpleName();

    public interface IOnRemoveViewRequestListener {
        void onRemoveView();
    }

    private final Window mWindow;
    private final Activity mActivity;
    private final WebPlayerType mWebPlayerType;
    private final DorlebexWebView mWebView;
    private IOnRemoveViewRequestListener mRemoveViewRequestListener;
    private ContentItem mContentItem;

    public WebPlayerView(Window window, Activity activity, WebPlayerType webPlayerType, boolean isUseNativeTopBar) {
        super(activity);
        mWindow = window;
        mActivity = activity;
        mWebPlayerType = webPlayerType;
        mWebView = new DorlebexWebView(activity);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // EXTERNAL_LINK players get no top margin even with a native bar, so their page fills the
        // whole layout.
        if (isUseNativeTopBar && webPlayerType != WebPlayerType.EXTERNAL_LINK) {
            // Room for the dialog's top bar (same share of the longer side the bar takes).
            Point screen = Utils.getScreenSize(activity);
            // Example: on a 1920x1080 screen the margin is 1920 * 0.061458334 = 118 px. Because
            // the longer side is used, the margin is the same in either orientation.
            params.topMargin = (int) (Math.max(screen.x, screen.y) * 0.061458334f);
        }
        addView(mWebView, params);
    }

    public DorlebexWebView getDorlebexWebView() {
        return mWebView;
    }

    public void setContentItem(ContentItem contentItem) {
        mContentItem = contentItem;
    }

    public void setOnRemoveViewRequestListener(IOnRemoveViewRequestListener listener) {
        mRemoveViewRequestListener = listener;
    }

    /** HTML5 video of the page goes full screen inside videoContainer. */
    public void setFullScreenWebChromeClient(ViewGroup videoContainer) {
        mWebView.setWebChromeClient(new DorlebexFullScreenVideoEnabled_No_Progress_WebChromeClient(this, videoContainer, null, mWebView, mWindow));
    }

    public void loadWebUrlWithAllowedDomains(final String[] allowedDomains, String url, final String itemId) {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                // Every requested URL is recorded before the decision, including URLs that are
                // then blocked or sent to the store.
                mWebView.setLastOverloadUrl(newUrl);
                if (isStoreLink(newUrl)) {
                    openStore(newUrl, itemId);
                    return true;
                }
                // Returning true cancels the navigation, so a disallowed host leaves the current
                // page showing.
                return !isAllowed(allowedDomains, newUrl);
            }
        });
        // A null url installs the client without loading anything.
        if (url != null) {
            mWebView.setLastOverloadUrl(url);
            mWebView.loadUrl(url);
        }
    }

    private static boolean isStoreLink(String url) {
        return url != null && (url.startsWith("market://") || url.contains("play.google.com/store"));
    }

    /** No list means every domain; else the URL's host must be a listed domain or under one. */
    private static boolean isAllowed(String[] allowedDomains, String url) {
        if (allowedDomains == null || allowedDomains.length == 0) {
            return true;
        }
        // A URL with no host, such as about:blank or a bare path, is refused.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String domain : allowedDomains) {
            // Example: host "m.example.com" passes for domain "example.com" through
            // endsWith(".example.com"). Host "badexample.com" fails, because the leading dot is
            // required.
            if (domain != null && (host.equals(domain) || host.endsWith("." + domain))) {
                return true;
            }
        }
        return false;
    }

    private void openStore(String url, String itemId) {
        Uri uri = url.startsWith("market://") || itemId == null ? Uri.parse(url) : Uri.parse("market://details?id=" + itemId);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "No store app for " + uri + ": " + e.getMessage());
        }
        // Only EXTERNAL_LINK players close after a store open; the other types keep showing their
        // page.
        if (mWebPlayerType == WebPlayerType.EXTERNAL_LINK && mRemoveViewRequestListener != null) {
            mRemoveViewRequestListener.onRemoveView();
        }
    }

    public void releaseAndcloseView() {
        // Child views are detached before the web view is destroyed.
        removeAllViews();
        mWebView.stopAndReleaseWebView();
    }
}
