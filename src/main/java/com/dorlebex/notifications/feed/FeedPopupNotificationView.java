/*
 * Animated popup that slides a view up with a bounce, then bounces a counter container while
 * playing an alert sound. Two seconds later it slides the handle down and, when that ends, removes
 * its root view from the window manager. Each step starts the next from an animation listener, so
 * the order is showUpAnimation, then startBounceCounterAnimation, then a delayed hideAnimation.
 * The sound manager is created lazily on first use.
 */
package com.dorlebex.notifications.feed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.AppSoundManager;

public class FeedPopupNotificationView extends LinearLayout {

    private WindowManager wm;
    private Context context;
    private LinearLayout handle;
    private MyHandler animationHandler;
    private View mView;
    private TextView counterTextView;
    private IOnPopupClickListener clickListener;
    private TranslateAnimation appearSliderAnimation;
    private RelativeLayout sliderCounterViewContainerLay;
    private AppSoundManager appSoundManager;


    /**
     * Only this constructor stores the click listener and creates animationHandler;
     * startBounceCounterAnimation posts through that handler, and the other two constructors leave
     * it null.
     */
    public FeedPopupNotificationView(Context context, IOnPopupClickListener listener) {
        super(context);
        this.context = context;
        this.clickListener = listener;

        animationHandler = new MyHandler();
    }

    public FeedPopupNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FeedPopupNotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Creates the sound manager on the first call and returns the same instance afterwards.
     */
    private AppSoundManager getSoundManager() {
        if (appSoundManager == null) {
            appSoundManager = new AppSoundManager(context);
        }

        return appSoundManager;
    }

    private void showUpAnimation(final View view) {
        // Starts one view-height below and moves to the laid-out position; a height of 0 before
        // layout makes the slide a no-op.
        TranslateAnimation slideUpAnimation = new TranslateAnimation(0, 0, view.getHeight(), 0);
        slideUpAnimation.setFillAfter(false);
        // Runs 700 ms with a bounce at the end; setFillAfter(false) changes nothing visible here
        // because the animation ends at offset 0.
        slideUpAnimation.setDuration(700);
        slideUpAnimation.setInterpolator(new BounceInterpolator());
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // Chains to the counter bounce only after the slide-up finishes.
            @Override
            public void onAnimationEnd(Animation animation) {
                // Start next animation - counter's
                startBounceCounterAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(slideUpAnimation);
    }

    private void hideAnimation(View view) {
        // Moves down by the view's height plus 10 px so it ends fully out of sight.
        appearSliderAnimation = new TranslateAnimation(0, 0, 0, view.getHeight() + 10);
        appearSliderAnimation.setFillAfter(false);
        appearSliderAnimation.setDuration(250);
        appearSliderAnimation.setStartTime(System.currentTimeMillis());
        appearSliderAnimation.setInterpolator(new AccelerateInterpolator());
        appearSliderAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the whole root once it is off screen; with no window manager assigned
                // this does nothing.
                if (wm != null && FeedPopupNotificationView.this.getRootView() != null)
                    wm.removeView(FeedPopupNotificationView.this.getRootView());
            }
        });

        // A null view skips the animation, so the removal listener never runs and the popup stays
        // attached.
        if (view != null)
            view.startAnimation(appearSliderAnimation);


    }

    /**
     * Loads the counter animation from resources on each call; if sliderCounterViewContainerLay is
     * null nothing starts, so neither the sound nor the hide step happens.
     */
    public void startBounceCounterAnimation() {
        Animation bouce = AnimationUtils.loadAnimation(context, R.anim.new_notification_counter_show_animation);
        bouce.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The alert sound plays as the counter bounce begins, not when the popup first
                // appears.
                getSoundManager().playSound(R.raw.dorlebex_feed_message_alert);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The 2000 ms delay is posted on animationHandler, so the hide runs on the looper
            // thread the handler was created on.
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hide the popup 2 seconds after the counter bounce ends
                animationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideAnimation(handle);
                    }
                }, 2000);
            }
        });

        //Start the actual animation after handle is shown
        if (sliderCounterViewContainerLay != null)
            sliderCounterViewContainerLay.startAnimation(bouce);
    }

    public void showPopup(int numOfUpdates) {
    }

    /**
     * Being static, it holds no reference to the view; it handles no messages and serves only for
     * postDelayed.
     */
    private static class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * Callback for popup clicks, stored in clickListener by the listener constructor.
     */
    public interface IOnPopupClickListener {

        void onPopupClick();
    }

}
