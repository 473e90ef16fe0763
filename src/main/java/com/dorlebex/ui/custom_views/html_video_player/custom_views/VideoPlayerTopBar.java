/*
 * Lays out its actions in code as one horizontal row: back on the left, a weighted spacer, then
 * the likes count, like and info at the right edge. Each of the three actions forwards its click
 * to a single listener that can be set later; until one is set, clicks do nothing. The slide
 * animations only change translationY, so the bar keeps its layout slot while hidden.
 * performClickIfNeeded lets a host turn raw screen coordinates into a click on whichever action
 * lies under them.
 */
package com.dorlebex.ui.custom_views.html_video_player.custom_views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;

/**
 * The video player's top bar: back, like (with the number of likes) and info actions. It slides
 * up out of view and back with the other player controls.
 */
public class VideoPlayerTopBar extends LinearLayout {

    /**
     * Duration in milliseconds of both the enter and exit slides.
     */
    private static final long ANIMATION_DURATION = 250;

    /**
     * Callbacks for the three clickable actions; the likes count view has no click handler.
     */
    public interface VideoPlayerTopBarListener {
        void onBackActionPressed();

        void onLikeActionClicked();

        void onInfoActionClicked();
    }

    private VideoPlayerTopBarListener mListener;
    private TextView mBackButton;
    private TextView mLikeButton;
    private TextView mLikesNumberTextView;
    private TextView mInfoButton;

    public VideoPlayerTopBar(Context context) {
        this(context, null);
    }

    public VideoPlayerTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.VideoPlayerTopBarBackground));

        mBackButton = addAction(R.string.VideoPlayerTopBarBack, R.drawable.video_player_top_bar_button_background);
        View space = new View(getContext());
        // A 1 px tall spacer with weight 1 takes all free width, pushing every action added after
        // it to the right edge.
        addView(space, new LayoutParams(0, 1, 1f));
        // Passing 0 for both resources yields a bare text view with no text or background; its
        // text comes only from setNumberOfLikesTextView.
        mLikesNumberTextView = addAction(0, 0);
        mLikeButton = addAction(R.string.VideoPlayerTopBarLike, R.drawable.video_player_like_button_background);
        mInfoButton = addAction(R.string.VideoPlayerTopBarInfo, R.drawable.video_player_top_bar_button_background);

        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the bar be clicked before a listener is attached without
                // crashing.
                if (mListener != null) {
                    mListener.onBackActionPressed();
                }
            }
        });
        mLikeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLikeActionClicked();
                }
            }
        });
        mInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onInfoActionClicked();
                }
            }
        });
    }

    private TextView addAction(int textRes, int backgroundRes) {
        TextView textView = new TextView(getContext());
        // 10 dp of padding, e.g. 20 px at density 2; the margins below use half of it, 10 px
        // there.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(getResources().getColor(R.color.VideoPlayerTopBarText));
        textView.setGravity(Gravity.CENTER);
        // A resource id of 0 means none, so the setter is skipped instead of being given an
        // invalid id.
        if (textRes != 0) {
            textView.setText(textRes);
        }
        if (backgroundRes != 0) {
            textView.setBackgroundResource(backgroundRes);
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Integer division rounds odd values down, e.g. padding 25 gives margins of 12.
        params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        addView(textView, params);
        return textView;
    }

    public void setVideoPlayerTopBarListener(VideoPlayerTopBarListener listener) {
        mListener = listener;
    }

    public void setNumberOfLikesTextView(String numberOfLikes) {
        mLikesNumberTextView.setText(numberOfLikes);
    }

    /**
     * A liked video shows the like action selected (its "liked" state colour).
     */
    public void setLikeIndicationStatus(boolean isLiked) {
        mLikeButton.setSelected(isLiked);
    }

    public void animateEnter() {
        // A translation of 0 returns the bar to its laid-out position.
        animate().translationY(0).setDuration(ANIMATION_DURATION).start();
    }

    public void animateExit() {
        // Moves the bar up by its own height so it sits just above its top edge; before the first
        // measure that height is 0 and the bar does not move.
        animate().translationY(-getMeasuredHeight()).setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Clicks the action under the given screen point, for touches that reach the player's web view
     * lying over the bar.
     */
    public void performClickIfNeeded(int x, int y) {
        // Only back, like and info are tested, in that order, and the first hit wins.
        for (TextView action : new TextView[]{mBackButton, mLikeButton, mInfoButton}) {
            Rect rect = new Rect();
            // getGlobalVisibleRect fills the action's visible on-screen area and returns false
            // when none of it is visible, so x and y must be in those same global coordinates.
            if (action.getVisibility() == VISIBLE && action.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                action.performClick();
                return;
            }
        }
    }
}
