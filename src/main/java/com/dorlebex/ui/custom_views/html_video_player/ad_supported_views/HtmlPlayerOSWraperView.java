/*
 * Loads the player page with widget type and referral parameters appended, drives playback by
 * evaluating javascript: calls, and registers itself as the page's bridge object. Bridge callbacks
 * are reposted to mExecutionHandler before they touch mIsVideoPlaying or the VideoPlayerListener.
 * Base-class UI messages mark the view loaded and forward ready, error and ad-state events to the
 * listener. Link taps during an ad and store forwards both go ahead only after the confirmation
 * dialog's continue choice.
 */
package com.dorlebex.ui.custom_views.html_video_player.ad_supported_views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorlebex.dorlebex_os_ads.AccsessDialogManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.ui.custom_views.html_video_player.logics.VideoPlayerListener;
import com.dorlebex.ui.dialogs.AdClickConfirmationDialog;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A video player hosted in a WebView. Page script reports state through the "DorlebexAndroid" bridge,
 * and ad clicks must be confirmed in a dialog first.
 */
public class HtmlPlayerOSWraperView extends HtmlViewWrapper implements VideoPlayerJavaScriptInterface {


    public interface ConfigurationChangeListener {
        void onConfigChange();
    }

    /**
     * mIsVideoPlaying is written only inside runnables posted to mExecutionHandler; mIsLoaded
     * becomes true on ON_VIEW_READY and is never reset in this class.
     */
    public boolean mIsVideoPlaying = false;
    public boolean mIsLoaded = false;
    private JSONObject mVideoPlayerConfigJson;
    /**
     * Appended as-is to the page URL query in loadHtml.
     */
    private String mDeviceRefferal;
    private ConfigurationChangeListener mConfigurationChangeListener;

    private VideoPlayerListener mPlayerListener;

    public HtmlPlayerOSWraperView(Context context, boolean isOfflineAd,String deviceRefferal, String widgetType) {
        super(context, isOfflineAd);
        mDeviceRefferal = deviceRefferal;
        mWidgetType = widgetType;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    @Override
    public void loadHtml(String htmlPageUrl) {
        if (htmlPageUrl.startsWith("http://")) {
            return;//block load
        }
        mHtmlPageUrl = htmlPageUrl;


        if (mHtmlPageUrl != null) {
            // The widget type and referral are added as extra "&" parameters after the base-class
            // parameters, without encoding.
            final StringBuilder urlBuilder = populateMustHaveParams(getContext(), mHtmlPageUrl)
                    .append("&widget_type=" + mWidgetType)
                    .append("&refferal=" +  mDeviceRefferal );

            mWebView.loadUrl(urlBuilder.toString());
        }
    }

    @Override
    protected boolean handleOverrideUrlLoading(WebView view, final String url) {
        // The method returns true in every case, so the WebView never navigates by itself. Outside
        // AD_PLAYING the tap is simply swallowed. During an ad the dialog decides: continue opens
        // the store with the tapped URL, and the X button resumes the ad.
        if(mAdState == AdState.AD_PLAYING){
            AccsessDialogManager.startAdClickConfirmationDialog(mInFocusActivityContext.get(), new AdClickConfirmationDialog.IOnAddConfirmationListener() {
                @Override
                public void onContinue() {
                    openGooglePlayStore(url);
                }

                @Override
                public void onXclose() {
                    resumeVastAd();
                }
            });
        }
        return true;
    }

    public boolean getIsPlaying() {
        return mIsVideoPlaying;
    }

    public void setWebViewPlayerListener(VideoPlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    @Override
    protected void applyJavaScriptInterfaces() {
        // Page script reaches the @JavascriptInterface methods through this name; WebView applies
        // an added interface only to pages loaded after the call.
        mWebView.addJavascriptInterface(this, "DorlebexAndroid");
    }

    @Override
    protected void onHandleLocalUiThreadedEvents(Message msg) {
        // The base class handles the message first, so its own handling of the same event runs
        // before the listener is told.
        super.onHandleLocalUiThreadedEvents(msg);
        switch (msg.what) {
            // loaded
            case ON_VIEW_READY:
                mIsLoaded = true;

                if (mPlayerListener != null) {
                    mPlayerListener.onViewReady();
                }
                break;

            // error
            case ON_RECEIVED_ERROR:
                if (mPlayerListener != null) {
                    mPlayerListener.onErrorReceived();
                }
                break;

            // ad state changed
            case ON_AD_STATE_CHANGE:
                if (mPlayerListener != null) {
                    // Passes the field's value at the time the message is handled, which may be
                    // newer than the value at the moment the message was sent.
                    mPlayerListener.onAdStateChanged(mAdState);
                }
                break;
        }

    }

    /**
     * This bridge callback and onVideoReady accept calls from the page and ignore them.
     */
    @JavascriptInterface
    @Override
    public void onQualityChanged(String quality) {
    }

    @JavascriptInterface
    @Override
    public void onVideoReady() {
    }

    @JavascriptInterface
    @Override
    public void onStateChange(final int state) {
        // WebView calls bridge methods on its own background thread; posting moves the flag update
        // and listener call onto the handler's thread.
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no listener set, the whole switch is skipped, so mIsVideoPlaying is not
                // updated either.
                if (mPlayerListener != null) {
                    switch (state) {
                        // buffering
                        case 3:
                            mIsVideoPlaying = false;
                            if (mPlayerListener != null) {
                                mPlayerListener.onBuffering(true);
                            }
                            break;
                        // paused
                        case 2:
                            mIsVideoPlaying = false;
                            if (mPlayerListener != null) {
                                mPlayerListener.onPaused();
                            }
                            break;
                        // ended
                        case 0:
                            mIsVideoPlaying = false;
                            if (mPlayerListener != null) {
                                mPlayerListener.onVideoEnded();
                            }
                            break;
                        // playing
                        case 1:
                            mIsVideoPlaying = true;
                            if (mPlayerListener != null) {
                                mPlayerListener.onPlaying();
                            }
                            break;

                        // unstarted
                        case -1:
                            mIsVideoPlaying = false;
                            break;

                        case 5:
                            mIsVideoPlaying = false;
                            break;
                    }
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onError(final int errorCode) {
        mExecutionHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike onStateChange, this clears the flag even when no listener is set.
                mIsVideoPlaying = false;
                if (mPlayerListener != null) {
                    mPlayerListener.onError(String.valueOf(errorCode));
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void setVideoTotalTime(int videoTime) {

    }

    @JavascriptInterface
    @Override
    public void setVideoCurrentTime(int videoTime) {

    }

    @Override
    protected void onForwardToGooglePlay(String adID,
                                         String actionType,
                                         String packageID,
                                         String widgetAppID,
                                         String advertisementPackage,
                                         String allowedInstalledPackages) {

        // The store forward runs only on continue; the X choice does nothing, so, unlike
        // handleOverrideUrlLoading, the ad is not resumed.
        AccsessDialogManager.startAdClickConfirmationDialog(mInFocusActivityContext.get(), new AdClickConfirmationDialog.IOnAddConfirmationListener() {
            @Override
            public void onContinue() {
                HtmlPlayerOSWraperView.super.onForwardToGooglePlay(adID, actionType, packageID, widgetAppID, advertisementPackage, allowedInstalledPackages);
            }

            @Override
            public void onXclose() {

            }
        });

    }

    public void loadVideo(JSONObject videoArray, int selectedQuality, boolean isMute, String widgetAppID, String advertisementsPackage) {
        // The stored config is replaced on every call; without a "videoPlayerConfig" object it
        // becomes null and no script is invoked.
        mVideoPlayerConfigJson = videoArray.optJSONObject("videoPlayerConfig");
        if (mVideoPlayerConfigJson != null) {
            // Builds a loadVideo call with eight single-quoted string arguments, the third always
            // 'false'. Strings go through toJsStringContent so a quote cannot end the literal.
            // selectedQuality and isMute are an int and a boolean, so their text is only digits,
            // "-", "true" or "false".
            String JSFunction = "javascript:loadVideo('"
                    + toJsStringContent(videoArray.optString("itemId"))
                    + "','"
                    + toJsStringContent(mVideoPlayerConfigJson.toString())
                    + "','false"
                    + "','" + toJsStringContent(mWidgetType)
                    + "','" + selectedQuality
                    + "','" + isMute
                    + "','" + toJsStringContent(widgetAppID)
                    + "','" + toJsStringContent(advertisementsPackage)
                    + "');";

            invokeJSfunction(JSFunction);//load
        }
    }

    /**
     * No value comes back from this call, and setVideoCurrentTime, the bridge method for reported
     * times, has an empty body.
     */
    public void requestCurrentVideoTime() {
        invokeJSfunction("javascript:requestCurrentVideoTime();");
    }

    private static String toJsStringContent(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }


    public void pauseVideo() {
        String jsFunction = "javascript:pauseVideo();";
        invokeJSfunction(jsFunction);
    }

    public void stopVideo() {
        String jsFunction = "javascript:stopVideo();";
        invokeJSfunction(jsFunction);
    }

    public void resumeVideo() {
        String jsFunction = "javascript:resumeVideo();";
        invokeJSfunction(jsFunction);
    }

    public void refreshVideo() {
        String jsFunction = "javascript:refreshVideo();";
        invokeJSfunction(jsFunction);
    }

    /**
     * Holds a single listener; a later call replaces it, and null stops the notifications.
     */
    public void setOnConfigurationChangeListener(ConfigurationChangeListener configurationChangeListener) {
        mConfigurationChangeListener = configurationChangeListener;

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mConfigurationChangeListener != null) {
            // Called after the base handling on every configuration change this view receives; the
            // new Configuration is not passed on.
            mConfigurationChangeListener.onConfigChange();
        }
    }
}
