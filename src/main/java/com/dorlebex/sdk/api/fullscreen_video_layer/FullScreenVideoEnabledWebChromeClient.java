/*
 * Takes a web page's full-screen video view in onShowCustomView: the view goes into the video
 * container, the other view is hidden and the fullscreen flag is set. onHideCustomView undoes
 * those steps only while that flag is set, tells the WebView the view is hidden and drops the
 * stored view and callback. Progress updates show the loading view until a page reaches 100.
 */
package com.dorlebex.sdk.api.fullscreen_video_layer;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A chrome client that lets an HTML5 video go full screen: the video's view is shown in
 * activityVideoView while activityNonVideoView is hidden, and back again when it ends. The
 * loading view (may be null) shows while a page loads. The callback hears each toggle.
 */
public class FullScreenVideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View mActivityNonVideoView;
    private final ViewGroup mActivityVideoView;
    private final View mLoadingView;
    private View mVideoView;
    private CustomViewCallback mVideoViewCallback;
    private boolean mIsVideoFullscreen = false;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    public FullScreenVideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, WebView webView) {
        mActivityNonVideoView = activityNonVideoView;
        mActivityVideoView = activityVideoView;
        mLoadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mActivityVideoView == null) {
            // Nowhere to show it: let the page keep the video inline.
            callback.onCustomViewHidden();
            return;
        }
        // The view and callback are stored because onHideCustomView needs them to remove the view
        // and answer the WebView.
        mVideoView = view;
        mVideoViewCallback = callback;
        mIsVideoFullscreen = true;
        if (mActivityNonVideoView != null) {
            mActivityNonVideoView.setVisibility(View.INVISIBLE);
        }
        // MATCH_PARENT makes the video fill the whole container.
        mActivityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mActivityVideoView.setVisibility(View.VISIBLE);
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Guards against a hide with no show before it, or a second hide, which would otherwise
        // remove a null view and fire the toggle callback again.
        if (!mIsVideoFullscreen) {
            return;
        }
        mIsVideoFullscreen = false;
        if (mActivityVideoView != null) {
            mActivityVideoView.removeView(mVideoView);
            mActivityVideoView.setVisibility(View.INVISIBLE);
        }
        if (mActivityNonVideoView != null) {
            mActivityNonVideoView.setVisibility(View.VISIBLE);
        }
        if (mVideoViewCallback != null) {
            // Tells the WebView its custom view is gone, so the page can return the video to
            // inline playback.
            mVideoViewCallback.onCustomViewHidden();
        }
        // Cleared so the next onShowCustomView starts fresh and the old view is not held.
        mVideoView = null;
        mVideoViewCallback = null;
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mLoadingView != null) {
            // Progress runs from 0 to 100: at 60 the loading view shows, and at 100 it is GONE and
            // takes no space.
            mLoadingView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }
}
