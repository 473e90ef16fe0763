/*
 * Advances the pager one page per interval on the main thread while auto scroll is on, and can
 * ignore all touches. startAutoScroll arms mScrollRunnable after a delay, and each run reschedules
 * itself. stopAutoScroll or detaching from the window clears the pending run. mIsAutoScrollOn is
 * checked on every tick, so a stray run after a stop does nothing.
 */
package com.dorlebex.sdk.api.ui_views.one_item_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

/**
 * The app's pager with timed auto scrolling: while on, it moves to the next page (wrapping to the
 * first) every interval. While mIsBlocked it ignores touches.
 */
public class AutoScrollViewPager extends com.dorlebex.ui.custom_views.auto_scroll_view_pager.AutoScrollViewPager {

    /** Set while the widget holding the pager is disabled. */
    public boolean mIsBlocked = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = 12000;
    private boolean mIsAutoScrollOn = false;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsAutoScrollOn) {
                return;
            }
            // With ItemViewPagerAdapter and 3 items the count is 3000, so from page 2999 the next
            // page is (2999 + 1) % 3000 = 0.
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            // mInterval is read at each reschedule, so setInterval takes effect from the next
            // tick.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public boolean isAutoScrollOn() {
        return mIsAutoScrollOn;
    }

    public void startAutoScroll(long delay) {
        mIsAutoScrollOn = true;
        // Dropping any pending tick first keeps a repeated start from running two chains of ticks.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, delay);
    }

    public void stopAutoScroll() {
        mIsAutoScrollOn = false;
        mHandler.removeCallbacks(mScrollRunnable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mIsBlocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mIsBlocked && super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the pending tick so the handler stops posting for a view that is off screen.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
