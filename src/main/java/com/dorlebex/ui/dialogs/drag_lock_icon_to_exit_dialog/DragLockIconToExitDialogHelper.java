/*
 * Static helper behind a drag-to-exit gesture. It records the lock icon's resting screen position
 * and size, then runs a scale "pick up" animation when the icon is touched and moves the icon
 * under the finger. While dragging, it sets a landing area's alpha from how much of the icon
 * overlaps that area. On release it animates the icon and the area's glow back. All state is
 * static and shared, so init must run before the other methods. The two public flags work with the
 * dialog's touch handler: sIsLockIconDefaultPositionAnimationInProgress blocks pick-up and
 * dragging while the return animation runs, and sIsCanExit decides what a release does.
 */
package com.dorlebex.ui.dialogs.drag_lock_icon_to_exit_dialog;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dorlebex.lib.util.DeviceUtils;

public class DragLockIconToExitDialogHelper {

    private static int sLockWidth;
    private static int sLockHeight;

    /**
     * Holds the same Point object passed to init; startPickLockAnimation overwrites its fields in
     * place, and both the return move and its duration measure from it.
     */
    private static Point sDefaultLockIconPosition;
    private static int sScreenWidth;
    private static int sScreenHeight;
    /**
     * Used only below API 11, where the area's alpha is set on its drawable as 0–255 and cannot be
     * read back from the view, so the last value written is kept here.
     */
    private static int sLockAreaAlphaInteger;

    /**
     * Must run after the icon has been laid out and before any other method here, because every
     * later calculation reads these statics; the Point is stored by reference, not copied.
     */
    public static void init(Context context, Point defaultLockIconPosition, int lockWidth, int lockHeight) {

        sDefaultLockIconPosition = defaultLockIconPosition;

        sScreenWidth = DeviceUtils.getScreenSize(context, true);
        sScreenHeight = DeviceUtils.getScreenSize(context, false);

        sLockWidth = lockWidth;
        sLockHeight = lockHeight;

    }

    /**
     * Chains three scales pivoted on the icon's centre: 1→1.8 over 250 ms, 1.8→1.5 over 300 ms,
     * then 1.5→1.6 over 200 ms. Each stage starts from the previous stage's end listener, and
     * fillAfter leaves the icon at 1.6, which is the scale animateLockIconBack starts from.
     */
    public static void startPickLockAnimation(final View lockIcon) {

        // update the lock icon default position
        int[] position = new int[2];
        // The resting position is refreshed from the icon's on-screen location at every pick-up,
        // so the return move targets the spot the icon was lifted from.
        lockIcon.getLocationOnScreen(position);
        sDefaultLockIconPosition.x = position[0];
        sDefaultLockIconPosition.y = position[1];

        ScaleAnimation scale100To180 = new ScaleAnimation(1f, 1.8f, 1f, 1.8f, sLockWidth / 2,
                sLockHeight / 2);
        scale100To180.setInterpolator(new AccelerateDecelerateInterpolator());
        scale100To180.setDuration(250);
        scale100To180.setFillAfter(true);

        final ScaleAnimation scale180To150 = new ScaleAnimation(1.8f, 1.5f, 1.8f, 1.5f, sLockWidth / 2,
                sLockHeight / 2);
        scale180To150.setInterpolator(new AccelerateDecelerateInterpolator());
        scale180To150.setDuration(300);
        scale180To150.setFillAfter(true);

        final ScaleAnimation scale150To160 = new ScaleAnimation(1.5f, 1.6f, 1.5f, 1.6f, sLockWidth / 2,
                sLockHeight / 2);
        scale150To160.setInterpolator(new AccelerateDecelerateInterpolator());
        scale150To160.setDuration(200);
        scale150To160.setFillAfter(true);

        AnimationListener animationListener1 = new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skips the next stage if the return animation has begun; starting it would
                // replace the return AnimationSet running on the same view.
                if (!DragLockIconToExitDialogHelper.sIsLockIconDefaultPositionAnimationInProgress) {
                    lockIcon.startAnimation(scale180To150);
                }

            }
        };

        AnimationListener animationListener2 = new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Same guard as the first stage, for the final 1.5→1.6 step.
                if (!DragLockIconToExitDialogHelper.sIsLockIconDefaultPositionAnimationInProgress) {
                    lockIcon.startAnimation(scale150To160);
                }

            }
        };

        scale100To180.setAnimationListener(animationListener1);
        scale180To150.setAnimationListener(animationListener2);

        lockIcon.startAnimation(scale100To180);
    }

    public static void resetScreen(View lockImageView, ImageView lockAreaView) {
        // Set before the animations start, so onTouch ignores down and move events until
        // animateLockIconBack's end listener clears it.
        sIsLockIconDefaultPositionAnimationInProgress = true;

        int[] position = new int[2];
        lockImageView.getLocationOnScreen(position);

        Point currentPosition = new Point(position[0], position[1]);

        animateLandingLightFadeOut(currentPosition, lockAreaView);
        animateLockIconBack(lockImageView, currentPosition);
    }

    private static void animateLandingLightFadeOut(Point currentLockIconPosition, final ImageView lockAreaView) {
        float currentAlpha = 0f;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            currentAlpha = lockAreaView.getAlpha();
        } else {
            // API version < 11
            currentAlpha = convertAlphaIntegerToAlphaFloat(sLockAreaAlphaInteger);
        }
        // Starts from twice the current alpha, for example 0.3 fades from 0.6 to 0. It runs for
        // the same distance-based time as the icon's move back.
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(0f + currentAlpha * 2, 0f);
        fadeOutAnimation.setDuration(calculateDragLockIconBackAnimationDuration(currentLockIconPosition));
        fadeOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimationListener animationListener = new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade has no fillAfter, so the view's own alpha is set to 0 at the end;
                // otherwise the glow would reappear at its pre-fade level. The old-API path also
                // hides the view, and dragLockIcon makes it visible again.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    lockAreaView.setAlpha(0F);
                } else {
                    // API version < 11
                    sLockAreaAlphaInteger = convertAlphaFloatToAlphaInteger(0F);
                    lockAreaView.getDrawable().setAlpha(sLockAreaAlphaInteger);
                    lockAreaView.setVisibility(View.INVISIBLE);
                }

            }
        };

        fadeOutAnimation.setAnimationListener(animationListener);

        lockAreaView.clearAnimation();
        lockAreaView.startAnimation(fadeOutAnimation);
    }

    /**
     * Runs a fixed 250 ms scale from 1.6 back to 1 together with a move to the resting position
     * whose length sets its duration. AnimationSet(true) makes both parts use the set's
     * interpolator.
     */
    private static void animateLockIconBack(final View lockImageView, Point currentPosition) {
        long durationMilliSec = calculateDragLockIconBackAnimationDuration(currentPosition);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.6f, 1f, 1.6f, 1f, sLockWidth / 2,
                sLockHeight / 2);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimation.setDuration(250);
        scaleAnimation.setFillAfter(true);

        // The deltas are resting minus current position: with the icon at (300, 500) and resting
        // at (100, 900), it moves by (-200, +400).
        TranslateAnimation moveAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                sDefaultLockIconPosition.x - currentPosition.x, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, sDefaultLockIconPosition.y - currentPosition.y);
        moveAnimation.setDuration(durationMilliSec);
        moveAnimation.setFillAfter(true);
        moveAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(true);
        final AnimationListener animationListener = new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-applying the same layout params requests a new layout pass, so the parent
                // places the icon by its params again instead of the bounds dragLockIcon set.
                // Clearing the animation then drops the filled-after offset, and clearing the flag
                // lets touches through again.
                lockImageView.setLayoutParams(lockImageView.getLayoutParams());
                lockImageView.clearAnimation();

                DragLockIconToExitDialogHelper.sIsLockIconDefaultPositionAnimationInProgress = false;
            }
        };
        animationSet.setAnimationListener(animationListener);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(moveAnimation);
        animationSet.setFillAfter(true);

        lockImageView.clearAnimation();

        lockImageView.startAnimation(animationSet);
    }

    private static float convertAlphaIntegerToAlphaFloat(int alphaInteger) {
        // Example: 128 gives about 0.502.
        return alphaInteger / 255f;
    }

    private static int convertAlphaFloatToAlphaInteger(float alphaFloat) {
        // Truncates, so 0.5 gives 127.
        return (int) ((alphaFloat / 1f) * 255f);
    }

    /**
     * Scales the return time to at most about one second. The current distance is divided by the
     * distance from the resting position to the screen point (sScreenWidth, sScreenHeight). For
     * example, 300 px away with a 1200 px maximum gives 300 * 1000 / 1200 = 250 ms; integer
     * division truncates.
     */
    private static long calculateDragLockIconBackAnimationDuration(Point currentPosition) {
        int currentDistanceBetweenDefaultLockIconPositionAndTheFinger = (int) Math
                .sqrt(Math.pow(sDefaultLockIconPosition.x - currentPosition.x, 2)
                        + Math.pow((sDefaultLockIconPosition.y - currentPosition.y), 2));
        int maximumDistanceBetweenDefaultLockIconPositionAndTheFinger = (int) Math.sqrt(Math
                .pow(sDefaultLockIconPosition.x - sScreenWidth, 2)
                + Math.pow(sDefaultLockIconPosition.y - sScreenHeight, 2));

        return currentDistanceBetweenDefaultLockIconPositionAndTheFinger
                * 1000
                / maximumDistanceBetweenDefaultLockIconPositionAndTheFinger;
    }

    public static void dragLockIcon(View lockImageView, View lockAreaView, int rawX, int rawY) {

        // Mark the lock area view as visible
        lockAreaView.setVisibility(View.VISIBLE);

        // Centres the icon on the touch point. With width 80 and rawX 400, the left edge is 360
        // and the right edge 440. Raw screen coordinates go straight into layout().
        rawX = rawX - sLockWidth * 1 / 2;
        rawY = rawY - sLockHeight * 1 / 2;
        lockImageView.layout(rawX, rawY, rawX + sLockWidth, rawY + sLockHeight);
    }

    /**
     * Read by the dialog's onTouch and by the pick-up chain; true from resetScreen until the
     * icon's return animation ends.
     */
    public static boolean sIsLockIconDefaultPositionAnimationInProgress = false;

    /**
     * Sets the landing area's alpha to the fraction of the icon's area lying inside it, and
     * enables exit above 0.2. An 80x80 icon (6400 px²) with a 40x80 overlap (3200 px²) gives ratio
     * 0.5: alpha 0.5, exit allowed.
     */
    public static void animateLandingArea(View lockImageView, ImageView lockAreaView) {
        int[] lockAreaViewLocation = new int[2];
        lockAreaView.getLocationOnScreen(lockAreaViewLocation);
        int[] lockIconLocation = new int[2];
        lockImageView.getLocationOnScreen(lockIconLocation);

        int LockLeft = lockIconLocation[0];
        int LockRight = lockIconLocation[0] + sLockWidth;
        int LockTop = lockIconLocation[1];
        int LockBottom = lockIconLocation[1] + sLockHeight;

        int AreaLeft = lockAreaViewLocation[0];
        int AreaRight = lockAreaViewLocation[0] + lockAreaView.getMeasuredWidth();
        int AreaTop = lockAreaViewLocation[1];
        int AreaBottom = lockAreaViewLocation[1] + lockAreaView.getMeasuredHeight();

        Rect lockRect = new Rect(LockLeft, LockTop, LockRight, LockBottom);
        Rect areaRect = new Rect(AreaLeft, AreaTop, AreaRight, AreaBottom);

        // Held as a double so the coverage division below is done in floating point rather than
        // truncated to 0 or 1.
        double lockSquare = (LockRight - LockLeft) * (LockBottom - LockTop);

        float ratio = (float) (getCoverageArea(lockRect, areaRect) / lockSquare);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            lockAreaView.setAlpha(ratio);
        } else {
            // API version < 11
            sLockAreaAlphaInteger = convertAlphaFloatToAlphaInteger(ratio);
            lockAreaView.getDrawable().setAlpha(sLockAreaAlphaInteger);
        }

        /*
         * update sIsCanExit according to the ratio to know if the lock icon can be dragged off
         */
        if (ratio > 0.2) {
            DragLockIconToExitDialogHelper.sIsCanExit = true;
        } else {
            DragLockIconToExitDialogHelper.sIsCanExit = false;
        }
    }

    /**
     * Decided by the last drag move; onTouch reads it on ACTION_UP to choose between reporting
     * exit and animating back.
     */
    public static boolean sIsCanExit = false;

    /**
     * Returns the overlap area in px², or 0 when the rectangles are apart; touching edges count as
     * intersecting with zero width or height.
     */
    private static int getCoverageArea(Rect Lock, Rect Area) {
        int resultX;
        int resultY;

        int coverageArea = 0;
        // if the two rectangles intersects
        if (!((Lock.right < Area.left) || (Lock.left > Area.right) || (Lock.bottom < Area.top) || (Lock.top > Area.bottom))) {
            // If Area in bigger than Lock, then the coverage must be exactly the lock square
            if ((Lock.left >= Area.left) && (Lock.top >= Area.top) && (Lock.right <=
                    Area.right) && (Lock.bottom <= Area.bottom)) {
                coverageArea = (Lock.right - Lock.left) * (Lock.bottom - Lock.top);
            } else {
                // Horizontal overlap. If the icon lies inside the area it is the icon's width; if
                // it sticks out on the right it is area.right - lock.left; otherwise it is
                // lock.right - area.left. For example, lock 50..130 and area 100..300 give 30.
                if ((Lock.right <= Area.right) && (Lock.left >= Area.left)) {
                    resultX = Lock.right - Lock.left;
                } else if (Lock.right > Area.right) {
                    resultX = Area.right - Lock.left;
                } else {
                    resultX = Lock.right - Area.left;
                }

                // Vertical overlap by the same scheme. The icon sticking out above gives
                // lock.bottom - area.top, and sticking out below gives area.bottom - lock.top.
                if ((Lock.top >= Area.top) && (Lock.bottom <= Area.bottom)) {
                    resultY = Lock.bottom - Lock.top;
                } else if (Lock.bottom <= Area.bottom) {
                    resultY = Lock.bottom - Area.top;
                } else {
                    resultY = Area.bottom - Lock.top;
                }

                coverageArea = resultX * resultY;
            }
        }

        return coverageArea;
    }

}
