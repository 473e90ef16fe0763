/*
 * Callback contract for clicks on related content items and their first display, each identified
 * by view position.
 */
package com.dorlebex.ui.custom_views.html_video_player.logics;

public interface RelatedContentListener {
    public void onRelatedContentItemClick(final int viewPosition);

    public void onFirstTimeItemShown(final int viewPosition, final RELATED_CONTENT_CONTAINER_TYPE relatedContentType);
}
