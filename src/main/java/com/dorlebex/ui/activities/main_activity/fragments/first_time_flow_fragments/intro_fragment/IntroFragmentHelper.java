/*
 * Drives a first-run intro screen as a chain of view animations over four views, where each step's
 * end callback starts the next. The caller binds the views with initViews, then
 * startAnimationSequence plays the prepare and prepare-apps steps, notifies the listener, and
 * leaves a looping scanning indicator running; nothing advances until continueAnimationSequence is
 * called. That call plays the video and games steps, each with a spinning circle and a
 * cross-fading icon, then the device-ready step, which writes a completion marker to shared
 * preferences and notifies the listener again. The static animateViewInOrOut is a separate utility
 * that slides any view vertically.
 */
package com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.intro_fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.FontManagerUtil;

/**
 * intro fragment helper class.
 * includes all intro screen module animations
 */
public class IntroFragmentHelper {

    private final static String TAG = IntroFragmentHelper.class.getName();

    //short animation duration (initialization)
    private final long INIT_ANIMATION_DURATION = 200;

    //used for long value rotate animation
    //the value of time is relatively to animation value
    private final long ROTATE_ANIMATION_LONG_DURATION = 1300;

    //used for short value rotate animation
    //the value of time is relatively to animation value
    private final long ROTATE_ANIMATION_SHORT_DURATION = 175;

    //related to long rotate animation
    //the rotation goes from 0 to this value
    private final long ROTATE_ANIMATION_BIG_VALUE = 675;

    //related to short rotate animation
    //the rotation goes from this value to its negation
    private final long ROTATE_ANIMATION_SMALL_VALUE = -45;

    //quick animation duration
    private final long SHORT_ANIMATION_DURATION = 250;

    //regular animation duration
    private static final long LONG_ANIMATION_DURATION = 500;

    //public duration of animation delay between parts
    public static final long ANIMATION_DELAY_DURATION = 3000;

    /**
     * Used for string lookups, the font, the shared-preferences write and loading the XML scale
     * animation.
     */
    private Context mContext;

    /**
     * These four views stay null until initViews runs with a non-null view; every animation method
     * and setToDeviceReady dereferences them, so initViews must be called first.
     */
    private ImageView mCircleImageView;
    private ImageView mMainAnimationIconImageView;
    private ImageView mSpecialAnimationImageView;
    private TextView mTopTextView;

    /**
     * Set by startAnimationSequence and may be null; both notification sites check for null before
     * calling it.
     */
    private INTRO_ANIMATION_LISTENER mIntroAnimationListener;

    public IntroFragmentHelper(Context context) {
        mContext = context;
    }

    /**
     * start the animation sequence
     *
     * @param introAnimationListener - a listener to get callback when the intro page
     *                               animation sequence is already finished.
     */
    public void startAnimationSequence(INTRO_ANIMATION_LISTENER introAnimationListener) {
        // Stored before the first animation starts so the callbacks further down the chain can
        // reach it.
        mIntroAnimationListener = introAnimationListener;
        animatePrepareScreenAnimation();
    }

    /**
     * to continue the animation sequence while parent container is
     * in loading state. the loading is done now and we need to continue animation
     */
    public void continueAnimationSequence() {
        // Meant to follow onPrepareScreenAnimationFinished; it fades out the scanning indicator
        // and the apps icon, then runs the rest of the chain through to onIntroAnimationFinished.
        finishScenningAppsAnimation();
    }

    /**
     * init an intro screen views
     *
     * @param view - the main view of intro screen
     */
    public void initViews(View view) {
        // A null view leaves all four fields unassigned.
        if (view != null) {
            mCircleImageView = (ImageView) view.findViewById(R.id.CircleAnimationImageView);
            mMainAnimationIconImageView = (ImageView) view.findViewById(R.id.MainIconAnimationImageView);
            mSpecialAnimationImageView = (ImageView) view.findViewById(R.id.SpecialAnimationImageView);
            mTopTextView = (TextView) view.findViewById(R.id.LoadingAppsTopTitleTextView);

            // Only the top text gets the custom bold font.
            mTopTextView.setTypeface(FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
        }
    }

    /**
     * show the device ready state without animation
     */
    public void setToDeviceReady() {
        // Jumps straight to the same text, color and icon that animateDeviceReady ends on, but
        // writes no preference and calls no listener.
        mTopTextView.setText(mContext.getString(R.string.IntroAnimationText_5));
        mTopTextView.setTextColor(Color.parseColor("#e4e64b"));
        mMainAnimationIconImageView.setBackgroundResource(R.drawable.intro_animation_prepare_ready_icon);
    }

    /**
     * the first animation when initiating a library, it shows to the user that the
     * library is in preparation state
     */
    private void animatePrepareScreenAnimation() {

        // Hidden until the text's entry finishes, so the circle does not show before its own
        // fade-in.
        mCircleImageView.setVisibility(View.INVISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(LONG_ANIMATION_DURATION);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        // Starts the text half its measured height below its place; the division is integer, so a
        // height of 61 gives 30 pixels, and an unmeasured view (height 0) only fades.
        TranslateAnimation translateAnimation =
                new TranslateAnimation(0f, 0f, mTopTextView.getMeasuredHeight() / 2, 0f);
        translateAnimation.setDuration(LONG_ANIMATION_DURATION);
        translateAnimation.setInterpolator(new DecelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(false);
        // The 250 ms offset delays both parts, so the text settles 750 ms after the call.
        animationSet.setStartOffset(SHORT_ANIMATION_DURATION);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);

        // Once the text has landed, the circle fades and slides in, and one second after that the
        // prepare-apps step begins.
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                AlphaAnimation iconFadeInAnimation = new AlphaAnimation(0f, 1f);
                iconFadeInAnimation.setDuration(LONG_ANIMATION_DURATION);
                iconFadeInAnimation.setInterpolator(new LinearInterpolator());

                // The circle rises a full text height, twice the text's own travel, over the same
                // 500 ms.
                final TranslateAnimation iconTranslateAnimation =
                        new TranslateAnimation(0f, 0f, mTopTextView.getMeasuredHeight(), 0f);
                iconTranslateAnimation.setDuration(LONG_ANIMATION_DURATION);
                iconTranslateAnimation.setInterpolator(new DecelerateInterpolator());

                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(iconFadeInAnimation);
                animationSet.addAnimation(iconTranslateAnimation);

                animationSet.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // postDelayed runs the next step on the UI thread after 1000 ms, leaving
                        // the circle shown alone; the circle view only supplies the message queue
                        // here.
                        mCircleImageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animatePrepareApps();
                            }
                        }, 1000L);
                    }
                });

                // Made visible only now, at the start of its own fade-in, so it stays hidden for
                // the whole 750 ms text entry.
                mCircleImageView.setVisibility(View.VISIBLE);
                mCircleImageView.startAnimation(animationSet);
            }
        });

        mTopTextView.setText(mContext.getString(R.string.IntroAnimationText_1));
        mTopTextView.setTextColor(Color.parseColor("#ffffff"));
        mTopTextView.setVisibility(View.VISIBLE);
        // Starting this set is what sets the whole chain going; every later step runs from an end
        // callback that descends from it.
        mTopTextView.startAnimation(animationSet);
    }

    /**
     * prepare apps state animation
     */
    private void animatePrepareApps() {

        // The icon rises from one circle height below its place over 500 ms, decelerating.
        TranslateAnimation iconTranslateAnimation =
                new TranslateAnimation(0, 0, mCircleImageView.getMeasuredHeight(), 0);
        iconTranslateAnimation.setDuration(LONG_ANIMATION_DURATION);
        iconTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        iconTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Both run once the icon has landed: the scanning indicator starts and the listener
            // learns the first half is done; the sequence then waits for
            // continueAnimationSequence.
            @Override
            public void onAnimationEnd(Animation animation) {
                startSearchAnimation();

                if (mIntroAnimationListener != null) {
                    mIntroAnimationListener.onPrepareScreenAnimationFinished();
                }
            }
        });

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(LONG_ANIMATION_DURATION);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        TranslateAnimation translateAnimation =
                new TranslateAnimation(0f, 0f, mTopTextView.getMeasuredHeight(), 0f);
        // The slide takes 250 ms while the fade takes 500 ms, so the text reaches its place at
        // alpha 0.5 and finishes fading in place.
        translateAnimation.setDuration(SHORT_ANIMATION_DURATION);
        translateAnimation.setInterpolator(new DecelerateInterpolator());

        AnimationSet textAnimationSet = new AnimationSet(false);
        textAnimationSet.addAnimation(alphaAnimation);
        textAnimationSet.addAnimation(translateAnimation);

        // The background is swapped before the icon is shown and animated, so its first visible
        // frame already has the apps icon.
        mMainAnimationIconImageView.setBackgroundResource(R.drawable.intro_animation_prepare_apps_icon);
        mMainAnimationIconImageView.setVisibility(View.VISIBLE);
        mTopTextView.setText(mContext.getString(R.string.IntroAnimationText_2));

        mMainAnimationIconImageView.startAnimation(iconTranslateAnimation);
        mTopTextView.startAnimation(textAnimationSet);
    }

    /**
     * start apps search animation
     */
    private void startSearchAnimation() {

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(SHORT_ANIMATION_DURATION);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The frame animation starts only after the 250 ms fade-in ends; the cast needs the
            // background set below to inflate to an AnimationDrawable.
            @Override
            public void onAnimationEnd(Animation animation) {

                //starting the loading indicator frame animation
                ((AnimationDrawable) mSpecialAnimationImageView.getBackground()).start();
            }
        });


        mSpecialAnimationImageView.setVisibility(View.VISIBLE);
        // Set before startAnimation so the background exists by the time the end callback casts
        // it.
        mSpecialAnimationImageView.setBackgroundResource(R.anim.scanning_apps_frame_animation);
        mSpecialAnimationImageView.startAnimation(alphaAnimation);
    }

    /**
     * finish scanning apps state and move to next state - prepare video state
     */
    private void finishScenningAppsAnimation() {

        //main icon out
        TranslateAnimation mainIconTranslateAnimation =
                new TranslateAnimation(0, 0, 0, mCircleImageView.getMeasuredHeight() * -1);
        // Moves the icon up one circle height, out of its place, accelerating over 250 ms; it has
        // no fillAfter, but the end callback immediately starts the next entry animation on the
        // same view.
        mainIconTranslateAnimation.setDuration(SHORT_ANIMATION_DURATION);
        mainIconTranslateAnimation.setInterpolator(new AccelerateInterpolator());
        mainIconTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Chained from the icon's exit, so the video icon enters only once the scanning
                // icon has left.
                animatePrepareVideo();
            }
        });

        //special icon out
        AlphaAnimation specialIconAlphaAnimation =
                new AlphaAnimation(1f, 0f);
        specialIconAlphaAnimation.setDuration(SHORT_ANIMATION_DURATION);
        specialIconAlphaAnimation.setInterpolator(new LinearInterpolator());
        // Keeps the indicator at alpha 0 after the fade, since its frame-animation background
        // stays set until animatePrepareVideo clears it.
        specialIconAlphaAnimation.setFillAfter(true);
        specialIconAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon leaves only after the indicator has faded, so the two 250 ms exits run
                // back to back, 500 ms in all.
                mMainAnimationIconImageView.startAnimation(mainIconTranslateAnimation);
            }
        });

        // Only the fade is started directly; the icon exit and everything after it hang off its
        // end callback.
        mSpecialAnimationImageView.startAnimation(specialIconAlphaAnimation);
    }

    /**
     * animate prepare video state
     */
    private void animatePrepareVideo() {

        // Same entry as the prepare-apps icon: up from one circle height below over 500 ms.
        TranslateAnimation iconTranslateAnimation =
                new TranslateAnimation(0, 0, mCircleImageView.getMeasuredHeight(), 0);
        iconTranslateAnimation.setDuration(LONG_ANIMATION_DURATION);
        iconTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        iconTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Removes the scanning frame animation from the special view's background so only
                // the circle image set in startLoadingVideoAnimation shows there.
                mSpecialAnimationImageView.setBackgroundResource(0);
                startLoadingVideoAnimation();
            }
        });

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(LONG_ANIMATION_DURATION);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        TranslateAnimation textTranslateAnimation =
                new TranslateAnimation(0f, 0f, mTopTextView.getMeasuredHeight(), 0f);
        textTranslateAnimation.setDuration(SHORT_ANIMATION_DURATION);
        textTranslateAnimation.setInterpolator(new DecelerateInterpolator());

        AnimationSet textAnimationSet = new AnimationSet(false);
        textAnimationSet.addAnimation(alphaAnimation);
        textAnimationSet.addAnimation(textTranslateAnimation);

        // This background must inflate to a TransitionDrawable, because animateVideoIconOut casts
        // it and starts its cross-fade.
        mMainAnimationIconImageView.setBackgroundResource(R.drawable.intro_animation_video_icon_transition);
        mTopTextView.setText(mContext.getString(R.string.IntroAnimationText_3));

        mMainAnimationIconImageView.startAnimation(iconTranslateAnimation);
        mTopTextView.startAnimation(textAnimationSet);
    }

    /**
     * start loading video during prepare video status
     */
    private void startLoadingVideoAnimation() {

        //alpha
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(LONG_ANIMATION_DURATION);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        //rotate
        RotateAnimation rotateAnimation =
                new RotateAnimation(0f, ROTATE_ANIMATION_BIG_VALUE,
                        mCircleImageView.getMeasuredWidth() / 2, mCircleImageView.getMeasuredHeight() / 2);
        // Spins 675 degrees about the centre taken from the circle view's measured size over 1300
        // ms, about 519 degrees per second, at constant speed.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(ROTATE_ANIMATION_LONG_DURATION);
        // The listener sits on the rotation rather than the set, so the next step starts when the
        // spin ends at 1300 ms; the 500 ms fade has long finished by then.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishPrepareVideoAnimation();
            }
        });

        AnimationSet animationSet = new AnimationSet(false);
        // fillAfter holds full alpha and the 675-degree end angle until
        // finishPrepareVideoAnimation starts its own set on this view.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(alphaAnimation);

        // Uses the image rather than the background, which was cleared just before this step.
        mSpecialAnimationImageView.setImageResource(R.drawable.intro_animation_circle);
        mSpecialAnimationImageView.startAnimation(animationSet);
    }

    /**
     * finish prepare video status
     */
    private void finishPrepareVideoAnimation() {
        //rotate
        RotateAnimation rotateAnimation =
                new RotateAnimation(ROTATE_ANIMATION_SMALL_VALUE,
                        ROTATE_ANIMATION_SMALL_VALUE * -1, mCircleImageView.getMeasuredWidth() / 2,
                        mCircleImageView.getMeasuredHeight() / 2);
        // The long spin ended at 675 degrees, which is 315 or -45 degrees modulo 360, so starting
        // this sweep at -45 continues from where the circle stopped.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // A quick 90-degree sweep, from -45 to 45 degrees, in 175 ms.
        rotateAnimation.setDuration(ROTATE_ANIMATION_SHORT_DURATION);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(LONG_ANIMATION_DURATION);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        // The constant 675 is used here as a delay in milliseconds, so the fade runs from 675 ms
        // to 1175 ms, well after the 175 ms sweep ends.
        alphaAnimation.setStartOffset(ROTATE_ANIMATION_BIG_VALUE);

        AnimationSet animationSet = new AnimationSet(false);
        // fillAfter leaves the circle at alpha 0 once the set finishes.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The icon exit starts together with this set, not after it, so the icon leaves
                // while the circle is still sweeping and before it fades.
                animateVideoIconOut();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        mSpecialAnimationImageView.startAnimation(animationSet);
    }

    /**
     * video state animate out
     */
    private void animateVideoIconOut() {

        // Throws ClassCastException unless the background set in animatePrepareVideo inflated to a
        // TransitionDrawable.
        TransitionDrawable transitionDrawable = (TransitionDrawable)
                mMainAnimationIconImageView.getBackground();

        // Grows the icon to 120% about its own centre, in pixels from its measured size, during
        // the first 500 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                mMainAnimationIconImageView.getMeasuredWidth() / 2,
                mMainAnimationIconImageView.getMeasuredHeight() / 2);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(LONG_ANIMATION_DURATION);

        TranslateAnimation translateAnimation =
                new TranslateAnimation(0, 0, 0, mCircleImageView.getMeasuredHeight() * -1);
        translateAnimation.setDuration(LONG_ANIMATION_DURATION);
        // The upward exit waits 500 ms for the scale-up to finish, so the set ends 1000 ms after
        // it starts.
        translateAnimation.setStartOffset(LONG_ANIMATION_DURATION);
        translateAnimation.setInterpolator(new AccelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(false);
        // fillAfter keeps the icon enlarged and one circle height up until animatePrepareGames
        // starts a new animation on it.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fires 1000 ms after the exit began, while the circle's fade-out on the special
                // view still runs until about 1175 ms.
                animatePrepareGames();
            }
        });

        mMainAnimationIconImageView.startAnimation(animationSet);
        // The cross-fade runs alongside the scale-up for 500 ms, so the icon has switched to its
        // second layer before it moves away.
        transitionDrawable.startTransition((int) LONG_ANIMATION_DURATION);
    }

    /**
     * prepare games state animation
     */
    private void animatePrepareGames() {

        TranslateAnimation iconTranslateAnimation =
                new TranslateAnimation(0, 0, mCircleImageView.getMeasuredHeight(), 0);
        iconTranslateAnimation.setDuration(LONG_ANIMATION_DURATION);
        iconTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        iconTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Unlike the video step, the special view's background is not cleared here; the
                // new set started in startLoadingGamesAnimation replaces the filled fade-out left
                // on it.
                startLoadingGamesAnimation();
            }
        });

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(LONG_ANIMATION_DURATION);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        TranslateAnimation translateAnimation =
                new TranslateAnimation(0f, 0f, mTopTextView.getMeasuredHeight(), 0f);
        translateAnimation.setDuration(SHORT_ANIMATION_DURATION);
        translateAnimation.setInterpolator(new DecelerateInterpolator());

        AnimationSet textAnimationSet = new AnimationSet(false);
        textAnimationSet.addAnimation(alphaAnimation);
        textAnimationSet.addAnimation(translateAnimation);

        // Must also inflate to a TransitionDrawable, for the cast in animateGamesIconOut.
        mMainAnimationIconImageView.setBackgroundResource(R.drawable.intro_animation_games_icon_transition);
        // The text slides in over 250 ms and fades over 500 ms, as in the earlier steps.
        mTopTextView.setText(mContext.getString(R.string.IntroAnimationText_4));

        mMainAnimationIconImageView.startAnimation(iconTranslateAnimation);
        mTopTextView.startAnimation(textAnimationSet);
    }

    /**
     * start loading games animation
     */
    private void startLoadingGamesAnimation() {
        //alpha
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(LONG_ANIMATION_DURATION);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        //rotate
        RotateAnimation rotateAnimation =
                new RotateAnimation(0f, ROTATE_ANIMATION_BIG_VALUE,
                        mCircleImageView.getMeasuredWidth() / 2, mCircleImageView.getMeasuredHeight() / 2);
        // Same 675-degree, 1300 ms spin as the video step, on the same special view with the same
        // circle image.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(ROTATE_ANIMATION_LONG_DURATION);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Started from the rotation's end, at 1300 ms, as in the video step.
                finishPrepareGamesAnimation();
            }
        });

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(alphaAnimation);

        mSpecialAnimationImageView.setImageResource(R.drawable.intro_animation_circle);
        mSpecialAnimationImageView.startAnimation(animationSet);
    }

    /**
     * finish prepare games state
     */
    private void finishPrepareGamesAnimation() {
        //rotate
        RotateAnimation rotateAnimation =
                new RotateAnimation(ROTATE_ANIMATION_SMALL_VALUE,
                        ROTATE_ANIMATION_SMALL_VALUE * -1, mCircleImageView.getMeasuredWidth() / 2,
                        mCircleImageView.getMeasuredHeight() / 2);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(ROTATE_ANIMATION_SHORT_DURATION);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(LONG_ANIMATION_DURATION);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        // Same timing as finishPrepareVideoAnimation: the sweep ends at 175 ms, the fade runs from
        // 675 ms to 1175 ms, and fillAfter keeps the circle at alpha 0.
        alphaAnimation.setStartOffset(ROTATE_ANIMATION_BIG_VALUE);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Starts the games icon exit at once, in parallel with this set, mirroring the
                // video step.
                animateGamesIconOut();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mSpecialAnimationImageView.startAnimation(animationSet);
    }

    /**
     * animate games icon out
     */
    private void animateGamesIconOut() {

        // Throws ClassCastException unless the background set in animatePrepareGames inflated to a
        // TransitionDrawable.
        TransitionDrawable transitionDrawable = (TransitionDrawable)
                mMainAnimationIconImageView.getBackground();

        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                mMainAnimationIconImageView.getMeasuredWidth() / 2,
                mMainAnimationIconImageView.getMeasuredHeight() / 2);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setDuration(LONG_ANIMATION_DURATION);

        TranslateAnimation translateAnimation =
                new TranslateAnimation(0, 0, 0, mCircleImageView.getMeasuredHeight() * -1);
        translateAnimation.setDuration(LONG_ANIMATION_DURATION);
        // As in the video exit, the upward move waits for the 500 ms scale-up, so the set ends at
        // 1000 ms.
        translateAnimation.setStartOffset(LONG_ANIMATION_DURATION);
        translateAnimation.setInterpolator(new AccelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The device-ready step is the last in the chain; nothing is started after its own
                // callbacks.
                animateDeviceReady();
            }
        });

        mMainAnimationIconImageView.startAnimation(animationSet);
        // Cross-fades the games icon over the same 500 ms as the scale-up.
        transitionDrawable.startTransition((int) LONG_ANIMATION_DURATION);
    }

    /**
     * animate device ready known state
     */
    private void animateDeviceReady() {

        // The cast needs the XML resource's root to be a scale animation; any other type throws
        // ClassCastException here.
        ScaleAnimation scaleAnimation =
                (ScaleAnimation) AnimationUtils.loadAnimation(mContext,
                        R.anim.intro_animation_device_ready_icon_scale_animation);
        // Zero duration applies the loaded scale's end transform at once, so the icon slides in
        // already scaled and the set's fillAfter holds that size.
        scaleAnimation.setDuration(0);

        TranslateAnimation iconTranslateAnimation =
                new TranslateAnimation(0, 0, mCircleImageView.getMeasuredHeight(), 0);
        // A quicker entry than the earlier steps: 250 ms instead of 500 ms.
        iconTranslateAnimation.setDuration(SHORT_ANIMATION_DURATION);
        iconTranslateAnimation.setInterpolator(new DecelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(iconTranslateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Eases the icon from 120% back to normal size about its centre over 500 ms;
                // starting it on the same view replaces the filled set.
                ScaleAnimation scaleAnimation =
                        new ScaleAnimation(1.2f, 1f, 1.2f, 1f,
                                mMainAnimationIconImageView.getMeasuredWidth() / 2,
                                mMainAnimationIconImageView.getMeasuredHeight() / 2);
                scaleAnimation.setInterpolator(new DecelerateInterpolator());
                scaleAnimation.setDuration(LONG_ANIMATION_DURATION);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Key and stored value are the same literal; this write happens only on
                        // the animated path, never in setToDeviceReady.
                        SharedPreferencesUtils.saveSharedPreferencesData(mContext,
                                "INTRO_ANIMATION_COMPLETED", "INTRO_ANIMATION_COMPLETED");

                        // Second and last notification, about 750 ms after the device-ready step
                        // starts: 250 ms for the entry plus 500 ms for the scale-down.
                        if (mIntroAnimationListener != null) {
                            mIntroAnimationListener.onIntroAnimationFinished();
                        }
                    }
                });

                mMainAnimationIconImageView.startAnimation(scaleAnimation);
            }
        });

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(SHORT_ANIMATION_DURATION);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        TranslateAnimation textTranslateAnimation =
                new TranslateAnimation(0f, 0f, mTopTextView.getMeasuredHeight() / 2, 0f);
        textTranslateAnimation.setDuration(SHORT_ANIMATION_DURATION);
        // Unlike the other text entries, this slide is linear, and both slide and fade take 250 ms
        // from half a text height below.
        textTranslateAnimation.setInterpolator(new LinearInterpolator());

        AnimationSet textAnimationSet = new AnimationSet(false);
        textAnimationSet.addAnimation(alphaAnimation);
        textAnimationSet.addAnimation(textTranslateAnimation);

        // Text, color and icon change before the animations start, matching what setToDeviceReady
        // sets directly.
        mTopTextView.setText(mContext.getString(R.string.IntroAnimationText_5));
        mTopTextView.setTextColor(Color.parseColor("#e4e64b"));
        mMainAnimationIconImageView.setBackgroundResource(R.drawable.intro_animation_prepare_ready_icon);

        mMainAnimationIconImageView.startAnimation(animationSet);
        mTopTextView.startAnimation(textAnimationSet);
    }

    /**
     * method to set the view to be visible or not.
     * the view will animate in or out
     *
     * @param withAnimation to identify if the animation should play or not
     * @param isVisible     to identify whether we should make the view the be visible or not
     * @param isLoading     to identify if the animation is in loading state or not
     * @param withOffset    additional offset movement to be done for the view
     * @param view          the view to move in or out
     */
    public static void animateViewInOrOut(boolean withAnimation, final boolean isVisible,
                                          boolean isLoading, int withOffset, View view) {

        // Showing moves from one view height below to the resting place; hiding moves from the
        // resting place to one view height below, in measured pixels, so an unmeasured view moves
        // only by the offset.
        float fromYDelta = isVisible ? view.getMeasuredHeight() : 0f;
        float toYDelta = isVisible ? 0f : view.getMeasuredHeight();

        // The offset is added only to the off-screen end: height 100 and offset 20 give 120 to 0
        // when showing and 0 to 120 when hiding.
        if (isVisible) {
            fromYDelta += withOffset;
        } else {
            toYDelta += withOffset;
        }

        // Loading mirrors the movement above the resting place instead, turning the same example
        // into -120 to 0 or 0 to -120.
        if (isLoading) {
            toYDelta *= -1;
            fromYDelta *= -1;
        }

        TranslateAnimation animation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
        // Without animation both duration and delay are 0, so the view jumps to its end position
        // at once; otherwise it waits 500 ms and then moves for 500 ms.
        animation.setDuration((withAnimation) ? LONG_ANIMATION_DURATION : 0);
        animation.setStartOffset((withAnimation) ? LONG_ANIMATION_DURATION : 0);
        // fillAfter keeps the view drawn at toYDelta, out of sight when hiding, because the
        // animation never changes its layout position.
        animation.setFillAfter(true);
        // Decelerates into place when showing and accelerates away when hiding.
        animation.setInterpolator(isVisible ? new DecelerateInterpolator() : new AccelerateInterpolator());
        view.startAnimation(animation);
    }

    /**
     * Interface definition for callbacks invoked during the intro animation sequence
     */
    public interface INTRO_ANIMATION_LISTENER {
        /**
         * Called once the prepare-apps icon has landed and the scanning indicator has started; the
         * helper then waits for continueAnimationSequence.
         */
        void onPrepareScreenAnimationFinished();

        /**
         * Called after the device-ready icon settles back to normal size and the completion marker
         * has been saved.
         */
        void onIntroAnimationFinished();
    }
}
