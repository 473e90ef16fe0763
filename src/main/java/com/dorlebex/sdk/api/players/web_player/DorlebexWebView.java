package com.dorlebex.sdk.api.players.web_player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The SDK's WebView: JavaScript and DOM storage on, media may play without a gesture, and it
 * remembers the last URL it was sent to.
 */
public class DorlebexWebView extends WebView {

    protected String mLastOverloadUrl;

    @SuppressLint("SetJavaScriptEnabled")
    public DorlebexWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    public void setLastOverloadUrl(String url) {
        mLastOverloadUrl = url;
    }

    public String getLastOverloadUrl() {
        return mLastOverloadUrl;
    }

    /** Stops loading and frees the page; the view is not used afterwards. */
    public void stopAndReleaseWebView() {
        stopLoading();
        loadUrl("about:blank");
        removeAllViews();
        destroy();
    }
}
