/*
 * Names the three kinds of container that show related content.
 */
package com.dorlebex.ui.custom_views.html_video_player.logics;

public enum RELATED_CONTENT_CONTAINER_TYPE {
    VIDEO_GRID,
    VIDEO_HORIZONTAL_SCROLL,
    FEED_PANEL
}
