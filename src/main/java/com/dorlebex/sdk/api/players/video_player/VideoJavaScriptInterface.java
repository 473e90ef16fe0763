package com.dorlebex.sdk.api.players.video_player;

import android.webkit.JavascriptInterface;

/**
 * Bridge whose annotated methods are called by page script. If no listener is set, each call is
 * dropped.
 */
public class VideoJavaScriptInterface {

    public interface IOnReadyLocalListener {

        // This method is called from javascript From onViewReady when we know the view has finished loading
        void onLocalReady();
    }

    private JavascriptListener mJavascriptListener;

    private IOnReadyLocalListener mReadyLocalListener;

    public void setJavascriptListener(JavascriptListener javascriptListener) {
        mJavascriptListener = javascriptListener;
    }

    // This method is called from javascript
    @JavascriptInterface
    public void onVideoReady() {
        // Script calls arrive on a WebView background thread, not the main thread. Listeners must
        // switch threads before touching views.
        if (mJavascriptListener != null) {
            mJavascriptListener.onVideoReady();
        }
    }

    // This method is called from javascript
    @JavascriptInterface
    public void onError(int errorCode) {
        if (mJavascriptListener != null) {
            mJavascriptListener.onError(errorCode);
        }
    }

    // This method is called from javascript
    @JavascriptInterface
    public void onStateChange(int stateCode) {
        if (mJavascriptListener != null) {
            mJavascriptListener.onStateChange(stateCode);
        }
    }


    // This method is called from javascript
    @JavascriptInterface
    public void onViewReady() {
        // The local listener runs before the public one, so internal setup sees the ready event
        // first.
        if (mReadyLocalListener != null) {
            mReadyLocalListener.onLocalReady();
        }

        if (mJavascriptListener != null) {
            mJavascriptListener.onViewReady();
        }
    }

    // This method is called from javascript
    @JavascriptInterface
    public void onQualityChanged(String quality) {
        // Unused, to be implemented if needed
    }

    // This method is called from javascript
    @JavascriptInterface
    public void setVideoCurrentTime(int videoCurrentTime) {
        // Unused, to be implemented if needed
    }

    // This method is called from javascript
    @JavascriptInterface
    public void setVideoTotalTime(int videoTotalTime) {
        // Unused, to be implemented if needed
    }


    public interface JavascriptListener {
        // This method is called from javascript when the video is ready
        void onVideoReady();

        // This method is called from javascript
        void onError(int error);

        // This method is called from javascript
        void onStateChange(int state);

        // This method is called from javascript From onViewReady when we know the view has finished loading
        void onViewReady();
    }

    public void setLocalReadyListener(IOnReadyLocalListener readyLocalListener) {
        mReadyLocalListener = readyLocalListener;
    }
}
