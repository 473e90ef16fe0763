/*
 * Declares the page-script callbacks the player WebView exposes on top of the base bridge
 * interface. Each method is marked @JavascriptInterface so that WebView on API 17 and later lets
 * script call it.
 */
package com.dorlebex.ui.custom_views.html_video_player.ad_supported_views;

import android.webkit.JavascriptInterface;

import com.dorlebex.sdk.api.ui_views.html_view.HtmlJavaScriptInterafce;

public interface VideoPlayerJavaScriptInterface extends HtmlJavaScriptInterafce {

    @JavascriptInterface
    void onQualityChanged(String quality);

    @JavascriptInterface
    void onVideoReady();

    @JavascriptInterface
    void onStateChange(final int state);

    @JavascriptInterface
    void onError(final int errorCode);

    @JavascriptInterface
    void setVideoTotalTime(int videoTime);

    @JavascriptInterface
    void setVideoCurrentTime(int videoTime);
}
