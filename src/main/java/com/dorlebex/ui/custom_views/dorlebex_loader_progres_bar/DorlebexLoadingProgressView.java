/*
 * Shows a looping frame animation, taken from the background of an inflated image view, either by
 * toggling visibility or, in slide mode, by sliding the whole view up from below its bounds and
 * back down. One listener on the view's property animator runs both slides. The showing flag, the
 * pending-hide flag and the cancel flag carry state between startLoadingAnimation,
 * stopLoadingAnimation and that listener's callbacks.
 */
package com.dorlebex.ui.custom_views.dorlebex_loader_progres_bar;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.R;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.ScreenUtils;

public class DorlebexLoadingProgressView extends RelativeLayout {
    /**
     * Slide duration in milliseconds, set once on the view's property animator.
     */
    public static final int ANIMATION_DURATION = 280;
    private DorlebexLoadingProgressView mView;
    private ImageView mLoadingImageView;
    private AnimationDrawable mLoadingAnimation;
    /**
     * Flipped at the end of every slide animation, so it matches the slide state only while
     * animations complete; after a cancel it is set from the direction of the replacing slide.
     */
    private boolean isBottomLoadingPRogressShowing = false;
    private boolean mSlidingOut = false;
    private boolean mSlideCanceled = false;
    private boolean useSlideAnim = false;
    /**
     * Set when a hide is asked for before any slide-in has finished; the end of the next slide-in
     * then starts the slide-out.
     */
    private boolean mForceHide = false;
    /**
     * Kept from the last start call so the slide-out uses the same navigation-bar offset.
     */
    private boolean mAboveNavigationBar = false;

    public DorlebexLoadingProgressView(Context context) {
        super(context);
        this.initView();
    }

    public DorlebexLoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public DorlebexLoadingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    private void initView() {
        mView = this;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_progress_view_layout, null);
        this.addView(view);

        mLoadingImageView = (ImageView) view.findViewById(R.id.frg_iconView);
        // The layout's image view must have an AnimationDrawable background, or this cast throws.
        mLoadingAnimation = (AnimationDrawable) mLoadingImageView.getBackground();
        initSlideAnimation();
    }

    public void useSlideAnimation(boolean useIt) {
        useSlideAnim = useIt;
        if (useIt == true) {
            // Waits for layout because the height is zero before it; shifting down by the full
            // height parks the view just below its own bounds until the first slide-in.
            GeneralUtils.setOnGlobalLayoutFinishListener(this, new GeneralUtils.OnGlobalLayoutFinishedListener() {
                @Override
                public void onLayoutFinished() {
                    mView.setTranslationY(mView.getHeight());
                }
            });

        }
    }

    private void initSlideAnimation() {
        // The same animator serves every slide, so the duration and listener set here apply to
        // each later translationY call.
        mView.animate().setDuration(ANIMATION_DURATION);
        mView.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Only a slide-in starts while the flag is false, so only then is the view shown
                // and its frames started.
                if (isBottomLoadingPRogressShowing == false) {
                    mView.setVisibility(VISIBLE);
                    mLoadingAnimation.start();
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSlideCanceled) {
                    mSlideCanceled = false;
                    isBottomLoadingPRogressShowing = mSlidingOut;
                    return;
                }
                if (isBottomLoadingPRogressShowing == true) {
                    mView.setVisibility(INVISIBLE);
                    mLoadingAnimation.stop();
                } else if (mForceHide) {
                    stopLoadingAnimation();
                }
                // A finished slide-in means showing, a finished slide-out means hidden.
                if (isBottomLoadingPRogressShowing) {
                    isBottomLoadingPRogressShowing = false;
                } else {
                    isBottomLoadingPRogressShowing = true;
                }


            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mSlideCanceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void startLoadingAnimation(boolean aboveNavigationBar) {
        this.setVisibility(View.VISIBLE);

        if (useSlideAnim == false) {
            mLoadingAnimation.start();
            return;
        }
        int y = 0;

        mAboveNavigationBar = aboveNavigationBar;
        if (mAboveNavigationBar) {
            y = ScreenUtils.getNavigationBarHeight(getContext());
        }
        // A slide-in is skipped while already shown; a 48 px navigation bar gives a target of -48,
        // lifting the view above the bar.
        if (isBottomLoadingPRogressShowing == false) {
            mSlidingOut = false;
            mView.animate().setInterpolator(new DecelerateInterpolator());
            mView.animate().translationY(-y);
        }
    }

    public void stopLoadingAnimation() {
        if (useSlideAnim == false) {
            mLoadingAnimation.stop();
            this.setVisibility(View.GONE);
            return;
        }
        int y = 0;

        if (mAboveNavigationBar) {
            y = ScreenUtils.getNavigationBarHeight(getContext());
        }

        // Until a slide-in has finished, the first call only records the hide; a second call, or
        // any call once shown, slides out to height plus offset, e.g. 120 + 48 = 168.
        if (isBottomLoadingPRogressShowing == false && mForceHide == false) {
            mForceHide = true;

        } else {
            mForceHide = false;
            mSlidingOut = true;
            mView.animate().setInterpolator(new AccelerateInterpolator());
            mView.animate().translationY(mView.getHeight() + y);
        }
    }
}
