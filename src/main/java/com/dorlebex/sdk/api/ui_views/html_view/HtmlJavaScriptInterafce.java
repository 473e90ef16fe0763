package com.dorlebex.sdk.api.ui_views.html_view;

import android.webkit.JavascriptInterface;

public interface HtmlJavaScriptInterafce {
    @JavascriptInterface
    void onViewReady();

    @JavascriptInterface
    void onViewReady2();

    /**
     * called from the ad view when it is done.
     */
    @JavascriptInterface
    void onDone();

    /**
     * send an event from the ad view
     */
    @JavascriptInterface
    void sendEvent(final String dorlebexGoogleEventCategory, final String dorlebexGoogleEventAction, final String dorlebexGoogleEventLabel,
                   final String dorlebexGoogleEventValue, final String dorlebexGoogleEventTLabel);

    /**
     * send an url event from the ad view
     *
     * @param url
     */
    @JavascriptInterface
    void sendURLEvent(final String url);

    /**
     * simulate click on the provided url.
     *
     * @param url
     * @param position - the needed position.
     */
    @JavascriptInterface
    void simulateClick(final String url, final int position);

    /**
     * request the content of a local parameter.
     *
     * @param key
     * @param callback
     */
    @JavascriptInterface
    void getLocalParameter(final String key, final String callback);

    /**
     * store a key-value from the ad view.
     *
     * @param key
     * @param value
     * @param statusSharedPrefOnly
     */
    @JavascriptInterface
    void onStoreLocalParameter(final String key, final String value, final String statusSharedPrefOnly);

    @JavascriptInterface
    void onSendConversionEvent(final String dorlebexGoogleEventCategory, final String dorlebexGoogleEventAction, final String dorlebexEventLabel,
            final String dorlebexGoogleEventValue, final String dorlebexGoogleTrackingId, final String packageName);

    @JavascriptInterface
    void onSendImpressionEvent(final String dorlebexGoogleEventCategory, final String dorlebexGoogleEventAction, final String dorlebexEventLabel,
                             final String dorlebexGoogleEventValue);

    @JavascriptInterface
    void toggleLoadingState(final String state);

    @JavascriptInterface
    void toggleWidgetState(final boolean isEnabled);

    @JavascriptInterface
    void setDeviceOrientation(final int orientation);

    @JavascriptInterface
    void onInvokeCloseClick();

    @JavascriptInterface
    void onInvokeMaximize();

    @JavascriptInterface
    void onInvokeAboutClick();

    @JavascriptInterface
    void onInvokeParentalClick();

    @JavascriptInterface
    void playVideo(final String url);

    /**
     * The callback is passed by name as a string, as in getLocalParameter, because these methods
     * return void and cannot hand a value back directly.
     */
    @JavascriptInterface
    void getParentalLockStatus(final String callback);

    @JavascriptInterface
    void onInitWebViewWithProperties(final String initProperties);

    @JavascriptInterface
    void onRewardedVideoStarted();

    @JavascriptInterface
    void onRewarded();

    @JavascriptInterface
    void notifyIsAdReady(boolean isReady, String creativeId);

    @JavascriptInterface
    void notifyIsVastAdReady(boolean isReady);

    /**
     * This shares its name with the one-argument version. The script picks between the two by how
     * many arguments it passes.
     */
    @JavascriptInterface
    void notifyIsVastAdReady(boolean isReady, final String eventName);

    @JavascriptInterface
    void onAdStateChanged(final int state);

    @JavascriptInterface
    void forwardToGooglePlay(String google_applicationId, String google_campaign, String google_source, String google_trackingID, String dorlebexViralEventCategory, String dorlebexViralEventAction);
}
