/*
 * Bottom panel holding a handle text and a horizontal RecyclerView of related items, fed through a
 * RelatedContentAdapter. Callers set the slide distance, the content and the styling. They then
 * call the enter and exit methods, which animate translationY. The listener learns when a slide
 * completes and when a touch begins on the panel. The user-closed flag changes only through
 * setIsPanelClose; the slide methods only read it.
 */
package com.dorlebex.ui.custom_views.html_video_player.custom_views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.ui.custom_views.html_video_player.adapters.RelatedContentAdapter;
import com.dorlebex.ui.custom_views.html_video_player.logics.RELATED_CONTENT_CONTAINER_TYPE;
import com.dorlebex.ui.custom_views.html_video_player.logics.RelatedContentListener;

import java.util.ArrayList;

/**
 * Bottom panel of related items in one horizontal row, with a handle on top. It slides down by the
 * translate distance to hide (animateExit) and back up (animateEnter); while the user has closed
 * it, only the force variants move it.
 */
public class RelatedContentLandscapeContainer extends LinearLayout {

    /**
     * Length of each slide in milliseconds.
     */
    private static final long ANIMATION_DURATION = 300;

    public interface RelatedContentLandscapeContainerListener {
        /**
         * Called only when a slide runs to its end without being cancelled.
         */
        void onRelatedPanelStateChanged(boolean isOpen);

        /**
         * Called at the start of every gesture that reaches the panel.
         */
        void onInterceptTouchRequest();
    }

    private RelatedContentLandscapeContainerListener mListener;
    private TextView mHandleTextView;
    private FrameLayout mRecyclerViewContainer;
    private RecyclerView mRecyclerView;
    private RelatedContentAdapter mAdapter;
    /**
     * TranslationY of the hidden position. It is 0 until set, so an exit before
     * setTranslateDistance leaves the panel where it is.
     */
    private int mTranslateDistance;
    private boolean mIsPanelClose = false;

    public RelatedContentLandscapeContainer(Context context) {
        this(context, null);
    }

    public RelatedContentLandscapeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);

        mHandleTextView = new TextView(getContext());
        mHandleTextView.setText(R.string.RelatedContentHandleText);
        mHandleTextView.setGravity(Gravity.CENTER);
        LayoutParams handleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        handleParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mHandleTextView, handleParams);

        // The row is a quarter of the short screen side high; feed panel cards take that height.
        int rowHeight = Math.min(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false)) / 4;
        // A padding of 4 dp in pixels; at density 2 this is 8 px.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);

        mRecyclerViewContainer = new FrameLayout(getContext());
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Without clipping to padding, items scroll through the padding area instead of being cut
        // at its edge.
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        mAdapter = new RelatedContentAdapter(getContext(), RELATED_CONTENT_CONTAINER_TYPE.VIDEO_HORIZONTAL_SCROLL);
        // Items fill the row minus the top and bottom padding. For example, a short screen side of
        // 1080 gives a row of 270; with 8 px padding each item is 254 high.
        mAdapter.setItemHeight(rowHeight - 2 * padding);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerViewContainer.addView(mRecyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        addView(mRecyclerViewContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN notifies the listener, so there is one call per gesture. The super call
        // still lets the row scroll and receive clicks.
        if (mListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mListener.onInterceptTouchRequest();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setRelatedContentLandscapeContainerListener(RelatedContentLandscapeContainerListener listener) {
        mListener = listener;
    }

    public void setRelatedContentListener(RelatedContentListener listener) {
        mAdapter.setRelatedContentListener(listener);
    }

    public void setContent(ArrayList<ContentItem> items) {
        // Passes the list to the adapter as given; call refresh afterwards if the adapter needs to
        // redraw.
        mAdapter.setContent(items);
    }

    public void refresh() {
        // Rebinds every visible item, for example after content or styling changes.
        mAdapter.notifyDataSetChanged();
    }

    public void setTranslateDistance(int translateDistance) {
        mTranslateDistance = translateDistance;
    }

    public int getRecyclerViewContainerHeight() {
        // Measured height, which is 0 before the first measure pass.
        return mRecyclerViewContainer.getMeasuredHeight();
    }

    public void setContentRightPadding(int padding) {
        // Changes only the right padding and keeps the other three sides as they are.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), padding, mRecyclerView.getPaddingBottom());
    }

    public void setContainerType(RELATED_CONTENT_CONTAINER_TYPE containerType) {
        mAdapter.setContainerType(containerType);
    }

    public void setThumbnailRatio(float ratio) {
        mAdapter.setThumbnailRatio(ratio);
    }

    public void setGeneralBackgroundColor(int color) {
        mRecyclerViewContainer.setBackgroundColor(color);
    }

    public void setHandlePadding(int left, int top, int right, int bottom) {
        mHandleTextView.setPadding(left, top, right, bottom);
    }

    public void setHandleTypeFace(Typeface typeface) {
        mHandleTextView.setTypeface(typeface);
    }

    public void setHandleTextColor(int color) {
        mHandleTextView.setTextColor(color);
    }

    public void setHandleBackground(int drawableRes) {
        mHandleTextView.setBackgroundResource(drawableRes);
    }

    public View getHandle() {
        return mHandleTextView;
    }

    public void setHandleClickListener(OnClickListener listener) {
        mHandleTextView.setOnClickListener(listener);
    }

    public boolean getIsPanelClose() {
        return mIsPanelClose;
    }

    public void setIsPanelClose(boolean isPanelClose) {
        mIsPanelClose = isPanelClose;
    }

    public void animateEnter() {
        // Does nothing while the user has closed the panel; use forceAnimateEnter to override.
        if (!mIsPanelClose) {
            forceAnimateEnter();
        }
    }

    public void animateExit() {
        if (!mIsPanelClose) {
            forceAnimateExit();
        }
    }

    public void forceAnimateEnter() {
        // A translation of 0 is the laid-out position, which counts as open.
        slideTo(0, true);
    }

    public void forceAnimateExit() {
        slideTo(mTranslateDistance, false);
    }

    private void slideTo(float translationY, final boolean isOpen) {
        // Cancelling first stops an earlier slide midway. Its listener records the cancel, so it
        // does not report a state that was never reached.
        animate().cancel();
        animate().translationY(translationY).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            // Each slide has its own flag, so a cancel of one slide cannot suppress the report of
            // the next.
            private boolean mCancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The new state is reported only when the slide finishes on its own, never when a
                // later slide interrupts it.
                if (!mCancelled && mListener != null) {
                    mListener.onRelatedPanelStateChanged(isOpen);
                }
            }
        }).start();
    }
}
