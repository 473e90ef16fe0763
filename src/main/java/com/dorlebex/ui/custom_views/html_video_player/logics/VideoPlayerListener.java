/*
 * Callback contract through which a video player reports readiness, playback, buffering, errors
 * and ad state, and asks its host to change the related panel, handle back or reload related
 * content.
 */
package com.dorlebex.ui.custom_views.html_video_player.logics;

import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

public interface VideoPlayerListener {

    public void onViewReady();

    public void onPlaying();

    public void onPaused();

    public void onBuffering(boolean shouldShow);

    public void onLikeClicked();

    public void onInfoClicked();

    public void onError(final String errorStr);

    public void onVideoStarted();

    public void onVideoEnded();

    public void onAdStateChanged(HtmlViewWrapper.AdState adState);

    public void onRelatedPanelStateChangedRequest(final boolean state);

    public void onBackPressedRequest();

    public void onErrorReceived();

    public void reloadRelatedContent();
}
