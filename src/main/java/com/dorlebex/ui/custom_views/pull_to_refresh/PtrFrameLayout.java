/*
 * mCurrentPos, the pixel distance the content sits below its resting top, is the one value that
 * layout, touch and animation all work through. onLayout places the header just above the content
 * at that offset, and updatePos is the only place that changes it: it shifts both children, steps
 * the status from INIT to PREPARE, LOADING, COMPLETE and back to INIT, and reports each move to
 * the UI handlers. dispatchTouchEvent takes over vertical drags once they pass the touch slop,
 * cancels the children's touch, and feeds resistance-scaled moves; release, refreshComplete and
 * autoRefresh hand off to a ValueAnimator that also calls updatePos. The refresh threshold scales
 * the measured header height, so it is 0 until the header has been measured.
 */
package com.dorlebex.ui.custom_views.pull_to_refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pull-to-refresh container: a header above one content view. Pulling the content down (when the
 * PtrHandler allows it) moves both by the finger's distance divided by the resistance; past
 * header height * ratio the refresh begins (at once in pull-to-refresh mode, else on release), the
 * header stays shown while loading if asked, and refreshComplete closes it, not before the loading
 * minimum time. The header's PtrUIHandler hears every step.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * A normal cycle runs these values in ascending order, and resetStatus returns to INIT.
     */
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    private byte mStatus = PTR_STATUS_INIT;
    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private final ArrayList<PtrUIHandler> mUIHandlers = new ArrayList<>();

    /**
     * Finger travel is divided by this, e.g. with 1.7 a 170 px drag moves the content 100 px.
     */
    private float mResistance = 1.7f;
    /**
     * Refresh threshold as a multiple of header height, e.g. a 100 px header with 1.2 needs a 120
     * px pull.
     */
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    /**
     * Used for settling back to header height while loading, for closing a pull that did not
     * refresh, and for autoRefresh's opening animation; mDurationToCloseHeader is used after
     * completion or when the header is not kept.
     */
    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    /**
     * Milliseconds from the start of a refresh before refreshComplete may close the header.
     */
    private int mLoadingMinTime = 500;
    private boolean mPullToRefresh = false;
    private boolean mKeepHeaderWhenRefresh = true;
    private boolean mIsAutoRefresh = false;

    private int mHeaderHeight;
    /**
     * movePos clamps it at 0 and animations target 0 or the header height, so it is never
     * negative; mLastPos holds its value before the latest change.
     */
    private int mCurrentPos;
    private int mLastPos;
    private float mLastMotionY;
    private float mDownX;
    private float mDownY;
    /**
     * True from ACTION_DOWN until UP or CANCEL; pull-to-refresh mode only fires while it is true,
     * and completion leaves the header open while it is true.
     */
    private boolean mIsUnderTouch;
    private boolean mIsDragging;
    private long mLoadingStartTime;
    private final int mTouchSlop;
    /**
     * The running open or close animation, null when idle.
     */
    private ValueAnimator mScroller;

    /**
     * Posted by refreshComplete to delay completion; removed on detach and before each repost so
     * at most one is pending.
     */
    private final Runnable mPerformRefreshComplete = new Runnable() {
        @Override
        public void run() {
            performRefreshComplete();
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Distance in pixels a finger must move vertically before the frame takes the gesture from
        // its children.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With two children the first is the header; with one, it is the content.
        if (getChildCount() >= 2 && mHeaderView == null) {
            mHeaderView = getChildAt(0);
            if (mHeaderView instanceof PtrUIHandler) {
                addPtrUIHandler((PtrUIHandler) mHeaderView);
            }
        }
        // The content is the first child that is not the header; any further children are neither
        // measured nor laid out by this frame.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeaderView) {
                mContent = getChildAt(i);
                break;
            }
        }
        if (mHeaderView != null) {
            // Moves the header last in drawing order so it draws over the content where the two
            // overlap.
            mHeaderView.bringToFront();
        }
    }

    public void setHeaderView(View header) {
        // A different existing header is removed before the new one is added.
        if (mHeaderView != null && mHeaderView != header) {
            removeView(mHeaderView);
        }
        // Defaults to full width and wrapped height so onMeasure gets the header's natural height.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = header;
        addView(header);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getContentView() {
        return mContent;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        // Duplicates are ignored, so a handler registered both from inflation and by hand hears
        // each event once.
        if (!mUIHandlers.contains(handler)) {
            mUIHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Finds the content for frames built in code, where onFinishInflate never ran.
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeaderView) {
                    mContent = getChildAt(i);
                    break;
                }
            }
        }
        if (mHeaderView != null) {
            // An unspecified height spec lets the header take its natural height whatever the
            // frame's size; that height sets both its layout offset and the refresh threshold.
            measureChild(mHeaderView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
        if (mContent != null) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            // The content always gets exactly the padded frame size, so the header becomes visible
            // only by pushing the content down.
            mContent.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mHeaderView != null) {
            // The header's bottom meets the content's top: at mCurrentPos 0 it lies fully above
            // the padding top, and at mCurrentPos equal to its height it is fully shown.
            int headerTop = top + mCurrentPos - mHeaderHeight;
            mHeaderView.layout(left, headerTop, left + mHeaderView.getMeasuredWidth(), headerTop + mHeaderHeight);
        }
        if (mContent != null) {
            int contentTop = top + mCurrentPos;
            mContent.layout(left, contentTop, left + mContent.getMeasuredWidth(), contentTop + mContent.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // When disabled or missing either child, touches pass straight to the children.
        if (!isEnabled() || mContent == null || mHeaderView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsUnderTouch = true;
                mIsDragging = false;
                mDownX = e.getX();
                mDownY = e.getY();
                mLastMotionY = e.getY();
                stopScroller();
                // DOWN still reaches the children so taps and their own scrolling work, and
                // returning true keeps the rest of the gesture coming to this frame.
                super.dispatchTouchEvent(e);
                return true;

            case MotionEvent.ACTION_MOVE:
                // dy is the change since the previous event; mLastMotionY is updated even before
                // dragging starts, so the first drag step moves only by the latest event's
                // distance, not the whole slop.
                float dy = e.getY() - mLastMotionY;
                mLastMotionY = e.getY();
                if (!mIsDragging) {
                    float totalDy = e.getY() - mDownY;
                    // Until dragging starts the gesture stays with the children unless vertical
                    // travel reaches the slop and is at least the horizontal travel, e.g. 5 px
                    // down and 12 px sideways stays with them.
                    if (Math.abs(totalDy) < mTouchSlop || Math.abs(e.getX() - mDownX) > Math.abs(totalDy)) {
                        return super.dispatchTouchEvent(e);
                    }
                }
                boolean moveDown = dy > 0;
                // With the header partly open, upward moves shrink it instead of scrolling the
                // content.
                boolean canMoveUp = mCurrentPos > 0;
                // At rest, a downward move starts a pull only when a handler exists and reports
                // that the content can be pulled, e.g. PtrDefaultHandler's scrolled-to-top check.
                if (moveDown && mCurrentPos == 0 && (mPtrHandler == null || !mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView))) {
                    return super.dispatchTouchEvent(e);
                }
                if (moveDown || canMoveUp) {
                    if (!mIsDragging) {
                        mIsDragging = true;
                        // The first captured move sends the children a CANCEL so they drop pressed
                        // states or their own scrolling before the frame takes over.
                        sendCancelEvent(e);
                    }
                    // E.g. dy of 17 px with resistance 1.7 moves the content 10 px.
                    movePos(dy / mResistance);
                    return true;
                }
                return super.dispatchTouchEvent(e);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsUnderTouch = false;
                if (mCurrentPos > 0) {
                    // Only an open header needs settling; a release at rest goes straight to the
                    // children.
                    onRelease();
                    // A finished drag consumes the UP, since the children were already cancelled.
                    if (mIsDragging) {
                        mIsDragging = false;
                        return true;
                    }
                }
                mIsDragging = false;
                return super.dispatchTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    private void sendCancelEvent(MotionEvent e) {
        // obtain makes a copy so the original event keeps its action, and recycle returns the copy
        // to the pool.
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void movePos(float deltaY) {
        // Clamps at 0 so the content never rises above its rest; the cast truncates, e.g. 0 + 0.5
        // gives 0 and no move.
        int to = Math.max(0, (int) (mCurrentPos + deltaY));
        updatePos(to);
    }

    private void updatePos(int to) {
        // An unchanged position sends no callbacks.
        if (to == mCurrentPos) {
            return;
        }
        mLastPos = mCurrentPos;
        mCurrentPos = to;

        // Leaving rest while idle enters PREPARE, once per cycle.
        if (mLastPos == 0 && mCurrentPos > 0 && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIRefreshPrepare(this);
            }
        }
        // In pull-to-refresh mode the refresh starts as soon as the pull passes the refresh offset.
        if (mPullToRefresh && mIsUnderTouch && mStatus == PTR_STATUS_PREPARE && mCurrentPos >= getOffsetToRefresh()) {
            tryToPerformRefresh();
        }
        // Reaching 0 resets the cycle, either after completion or when a pull is abandoned in
        // PREPARE without refreshing.
        if (mCurrentPos == 0 && mLastPos > 0 && mStatus == PTR_STATUS_COMPLETE || mCurrentPos == 0 && mStatus == PTR_STATUS_PREPARE) {
            resetStatus();
        }

        int offset = mCurrentPos - mLastPos;
        // Both children are shifted by the change instead of relaid out; onLayout reads
        // mCurrentPos, so a later layout puts them in the same place.
        mHeaderView.offsetTopAndBottom(offset);
        mContent.offsetTopAndBottom(offset);
        invalidate();

        // Position as a share of header height, e.g. 60 px of a 120 px header gives 0.5; 0 until
        // the header is measured.
        float percent = mHeaderHeight == 0 ? 0 : mCurrentPos * 1f / mHeaderHeight;
        float lastPercent = mHeaderHeight == 0 ? 0 : mLastPos * 1f / mHeaderHeight;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIPositionChange(this, mIsUnderTouch, mStatus, mCurrentPos, mLastPos, percent, lastPercent);
        }
    }

    private void onRelease() {
        // In release mode the refresh begins here when let go at or past the threshold.
        if (mStatus == PTR_STATUS_PREPARE && mCurrentPos >= getOffsetToRefresh()) {
            tryToPerformRefresh();
        }
        if (mStatus == PTR_STATUS_LOADING) {
            // Keeping the header while loading, an over-pull settles back to exactly header
            // height.
            if (mKeepHeaderWhenRefresh && mCurrentPos > mHeaderHeight) {
                animateTo(mHeaderHeight, mDurationToClose);
            } else if (!mKeepHeaderWhenRefresh) {
                animateTo(0, mDurationToCloseHeader);
            }
        } else if (mStatus == PTR_STATUS_COMPLETE) {
            // Completion arrived while the finger was down and left the header open, so releasing
            // closes it.
            animateTo(0, mDurationToCloseHeader);
        } else {
            // A pull released short of the threshold closes; reaching 0 in PREPARE resets through
            // updatePos.
            animateTo(0, mDurationToClose);
        }
    }

    private void tryToPerformRefresh() {
        // The refresh can begin only once per cycle, whether from pull-to-refresh mode, release or
        // autoRefresh.
        if (mStatus != PTR_STATUS_PREPARE) {
            return;
        }
        mStatus = PTR_STATUS_LOADING;
        // Uptime, which wall-clock changes do not affect, times the loading minimum.
        mLoadingStartTime = SystemClock.uptimeMillis();
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshBegin(this);
        }
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    /**
     * Closes the header once loading has lasted at least the loading minimum time.
     */
    public final void refreshComplete() {
        removeCallbacks(mPerformRefreshComplete);
        // E.g. a 500 ms minimum after 200 ms of loading gives a 300 ms delay; outside LOADING it
        // completes at once.
        long delay = mLoadingMinTime - (SystemClock.uptimeMillis() - mLoadingStartTime);
        if (mStatus == PTR_STATUS_LOADING && delay > 0) {
            postDelayed(mPerformRefreshComplete, delay);
        } else {
            performRefreshComplete();
        }
    }

    private void performRefreshComplete() {
        // Only an active cycle can complete, so a late call after reset does nothing.
        if (mStatus != PTR_STATUS_LOADING && mStatus != PTR_STATUS_PREPARE) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshComplete(this);
        }
        mIsAutoRefresh = false;
        // While the finger is down the header stays, and onRelease closes it later.
        if (!mIsUnderTouch) {
            if (mCurrentPos == 0) {
                // Already closed, so no move will come through updatePos to reset it.
                resetStatus();
            } else {
                animateTo(0, mDurationToCloseHeader);
            }
        }
    }

    private void resetStatus() {
        mStatus = PTR_STATUS_INIT;
        mIsAutoRefresh = false;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIReset(this);
        }
    }

    public void autoRefresh() {
        autoRefresh(true);
    }

    /**
     * Opens the header and starts a refresh as if pulled; atOnce skips the opening animation.
     */
    public void autoRefresh(boolean atOnce) {
        // Ignored unless the frame is idle.
        if (mStatus != PTR_STATUS_INIT) {
            return;
        }
        mIsAutoRefresh = true;
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshPrepare(this);
        }
        tryToPerformRefresh();
        // Without keeping the header it is not opened at all, yet the refresh still starts.
        int to = mKeepHeaderWhenRefresh ? mHeaderHeight : 0;
        if (atOnce) {
            stopScroller();
            // atOnce moves in a single updatePos step with no animation.
            updatePos(to);
        } else {
            animateTo(to, mDurationToClose);
        }
    }

    private void animateTo(final int to, int duration) {
        stopScroller();
        if (to == mCurrentPos) {
            return;
        }
        mScroller = ValueAnimator.ofInt(mCurrentPos, to);
        mScroller.setDuration(duration);
        mScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updatePos((Integer) animation.getAnimatedValue());
            }
        });
        mScroller.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Lands exactly on the target even if the last animated frame fell short.
                updatePos(to);
            }
        });
        mScroller.start();
    }

    private void stopScroller() {
        if (mScroller != null) {
            // Listeners are removed before cancel, because cancel fires onAnimationEnd and would
            // otherwise jump to the old target.
            mScroller.removeAllListeners();
            mScroller.removeAllUpdateListeners();
            mScroller.cancel();
            mScroller = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroller();
        // Drops a pending completion so it cannot run after detach.
        removeCallbacks(mPerformRefreshComplete);
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    /**
     * True from autoRefresh until completion or reset.
     */
    public boolean getIsAutoRefresh() {
        return mIsAutoRefresh;
    }

    public int getOffsetToRefresh() {
        // E.g. a 100 px header with ratio 1.2 gives 120 px.
        return (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
    }

    public boolean isPullToRefresh() {
        return mPullToRefresh;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    public void setLoadingMinTime(int time) {
        mLoadingMinTime = time;
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only MarginLayoutParams are accepted, and other params are converted by
        // generateLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the frame.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
