/*
 * Draws one small image per page in a horizontal row, highlights the active page and reports
 * touched indicators to a listener. setScreenCount rebuilds every indicator with the first one
 * active, and setCurrentlyViewedScreen then moves the highlight. Both clamp to
 * MAX_SCREEN_INDICATOR_VIEW, so pages beyond that limit all map to the last indicator.
 */
package com.dorlebex.ui.infrastructure.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlebex.R;
import com.dorlebex.ui.infrastructure.IOnIndicatorClickListener;

public class PageIndicatorControl extends LinearLayout {
    /**
     * Upper bound on the number of indicators drawn.
     */
    private static final int MAX_SCREEN_INDICATOR_VIEW = 18;

    private int _numberOfScreens = 0;
    private Drawable _activeScreenIndicatorImage;
    private Drawable _invisibleScreenIndicatorImage;
    private Context _context;
    private IOnIndicatorClickListener _onIndicatorClickListener;
    /**
     * Horizontal margin in pixels on each side of an indicator; the constructor replaces this
     * default with the page_indicator_item_image_padding dimension.
     */
    private int indicatorImageMargin = 7;


    public PageIndicatorControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._activeScreenIndicatorImage = getResources().getDrawable(R.drawable.pager_active_selector);
        this._invisibleScreenIndicatorImage = getResources().getDrawable(R.drawable.pager_normal_selector);
        this._context = context;

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.setLayoutParams(layout);
        this.indicatorImageMargin = (int) getResources().getDimension(R.dimen.page_indicator_item_image_padding);

    }

    /**
     * Set the number of pages. A single page shows no indicator and the count is capped
     * at MAX_SCREEN_INDICATOR_VIEW.
     *
     * @param screenCount - number of pages
     */
    public void setScreenCount(int screenCount) {
        // Example: 25 pages give 18 indicators, 1 page gives none, and 0 stays 0.
        if (screenCount == 1) {
            screenCount = 0;
        } else if (screenCount > MAX_SCREEN_INDICATOR_VIEW) {
            screenCount = MAX_SCREEN_INDICATOR_VIEW;
        }
        this._numberOfScreens = screenCount;
        createView();
    }

    private void createView() {
        // Reloads the drawables if either is missing, so building never sets a null background.
        if (_activeScreenIndicatorImage == null || _invisibleScreenIndicatorImage == null) {
            this._activeScreenIndicatorImage = getResources().getDrawable(R.drawable.pager_active_selector);
            this._invisibleScreenIndicatorImage = getResources().getDrawable(R.drawable.pager_normal_selector);
        }

        // Old indicators are removed so repeated calls replace the row instead of adding to it.
        if (getChildCount() > 0) {
            try {
                removeAllViews();
            } catch (Exception ignored) {
            }
        }

        for (int i = 0; i < _numberOfScreens; i++) {
            ImageView screenIndicator = new ImageView(_context);
            // Each indicator gets its own copy of one of the two drawables as its background.
            if (i == 0) {
                screenIndicator.setBackgroundDrawable(_activeScreenIndicatorImage.getConstantState().newDrawable());
            } else {
                screenIndicator.setBackgroundDrawable(_invisibleScreenIndicatorImage.getConstantState().newDrawable());
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(indicatorImageMargin, 0, indicatorImageMargin, 0);
            screenIndicator.setLayoutParams(lp);

            final int screenIndex = i;
            // Fires the callback on ACTION_DOWN with this indicator's index and returns true for
            // every event, so the touch is consumed and never passed on.
            screenIndicator.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (_onIndicatorClickListener != null) {
                                _onIndicatorClickListener.onIndicatorClick(screenIndex);
                            }
                            break;
                    }
                    return true;
                }
            });

            addView(screenIndicator);
        }
    }

    /**
     * Set currently active page by its index.
     */

    public void setCurrentlyViewedScreen(int currentScreenIndex) {
        // Example: with 18 indicators, index 25 becomes 17 and highlights the last one; a negative
        // index leaves none highlighted.
        if (currentScreenIndex >= MAX_SCREEN_INDICATOR_VIEW) {

            currentScreenIndex = MAX_SCREEN_INDICATOR_VIEW - 1;
        }
        if (_activeScreenIndicatorImage == null || _invisibleScreenIndicatorImage == null) {
            this._activeScreenIndicatorImage = getResources().getDrawable(R.drawable.pager_active_selector);
            this._invisibleScreenIndicatorImage = getResources().getDrawable(R.drawable.pager_normal_selector);
        }

        // Assumes createView added exactly _numberOfScreens children; before setScreenCount the
        // loop runs zero times.
        for (int i = 0; i < _numberOfScreens; i++) {
            if (i == currentScreenIndex) {
                getChildAt(i).setBackgroundDrawable(_activeScreenIndicatorImage.getConstantState().newDrawable());

            } else {
                getChildAt(i).setBackgroundDrawable(_invisibleScreenIndicatorImage.getConstantState().newDrawable());

            }
        }
    }

    /**
     * Passing null stops touch reports, but touches are still consumed.
     */
    public void setOnIndicatorClickListener(IOnIndicatorClickListener onIndicatorClickListener) {
        _onIndicatorClickListener = onIndicatorClickListener;
    }

}
