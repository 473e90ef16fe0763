package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

import android.content.Context;

/**
 * Search loading indicator: the SDK's turning arc in the given colour, hidden while not loading.
 */
public class LoadingProgressView extends com.dorlebex.sdk.api.ui_views.loading_progress_view.LoadingProgressView {

    public LoadingProgressView(Context context) {
        super(context);
        setVisibility(INVISIBLE);
    }

    public void setCircleColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    public void stopLoadingAnimation() {
        super.stopLoadingAnimation();
        setVisibility(INVISIBLE);
    }
}
