package com.dorlebex.ui.custom_views.pull_to_refresh;

import android.view.View;

/**
 * Indicate if it is ready to start refreshing
 */
public interface PtrHandler {
    /**
     * Check can do refresh or not. For example the content is empty or the first child is in view.
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * When refresh begin
     *
     * @param frame
     */
    void onRefreshBegin(final PtrFrameLayout frame);
}
