/*
 * ViewPager with a flag that, when false, makes it ignore touches entirely. Pages can still be
 * changed from code.
 */
package com.dorlebex.ui.custom_views.auto_scroll_view_pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping by hand can be switched off; pages then change only from code.
 */
public class AutoScrollViewPager extends ViewPager {

    private boolean mIsCanManualySwipe = true;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCanManualySwipe(boolean isCanManualySwipe) {
        mIsCanManualySwipe = isCanManualySwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off, the pager never steals a gesture, so its children still receive
        // their touches.
        return mIsCanManualySwipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the gesture, and the pager does not scroll in response to the
        // finger.
        return mIsCanManualySwipe && super.onTouchEvent(ev);
    }
}
