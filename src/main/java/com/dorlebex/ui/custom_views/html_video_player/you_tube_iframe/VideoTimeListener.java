package com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe;

/**
 * Both times are reported in milliseconds.
 */
public interface VideoTimeListener {
    /**
     * Called when the total video time is available.
     */
    void onVideoTotalTimeReady(long timeMillis);

    /**
     * Called when the current video time is available.
     */
    void onCurrentVideoTimeReady(long timeMillis);
}
