/*
 * Builds a ValueAnimator that moves a view's center along a circular arc, from its own center to
 * another view's center. createArcAnimator takes both centers from screen positions at call time,
 * and the constructor derives the circle once. Each update places the center on the circle and
 * writes the offset into the view's translation. The setters act on the same animator, which start
 * or getAnimator then runs.
 */
package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves a view's center along a circular arc to the center of another view, by translation. The
 * arc bends by the given degree to the given side of the straight line between the two centers.
 */
public class ArcAnimator {

    private final ValueAnimator mAnimator;

    private ArcAnimator(final View target, final float startX, final float startY, final float endX, final float endY,
                        float degree, Side side) {
        // The translation at build time; the arc offset is added to it, so a view already moved
        // keeps its offset.
        final float baseTranslationX = target.getTranslationX();
        final float baseTranslationY = target.getTranslationY();

        // Circle through both points whose chord subtends 2 * degree at the center.
        final double chordX = endX - startX;
        final double chordY = endY - startY;
        final double chord = Math.hypot(chordX, chordY);
        // The angle is clamped to 1..89 degrees, which keeps the radius finite and the sweep at
        // most 178 degrees.
        final double halfAngle = Math.toRadians(Math.max(1f, Math.min(degree, 89f)));
        // Example: start (0,0), end (100,0) and degree 30 give chord 100, radius 100 / (2 * 0.5) =
        // 100, and toCenter 100 * cos 30° ≈ 86.6.
        final double radius = chord / (2 * Math.sin(halfAngle));
        final double toCenter = radius * Math.cos(halfAngle);
        final double sign = side == Side.LEFT ? 1 : -1;
        final double midX = (startX + endX) / 2.0;
        final double midY = (startY + endY) / 2.0;
        // The center sits on the chord's unit normal, toCenter away from the midpoint. In the
        // example with LEFT that is (50, 86.6), below the line in screen coordinates. A zero chord
        // keeps the midpoint, and the view stays put.
        final double centerX = chord == 0 ? midX : midX + sign * (-chordY / chord) * toCenter;
        final double centerY = chord == 0 ? midY : midY + sign * (chordX / chord) * toCenter;
        final double startAngle = Math.atan2(startY - centerY, startX - centerX);
        // Example: the start angle is atan2(-86.6, -50) = -120° and the end angle is -60°, so the
        // sweep is +60° = 2 * degree. Halfway, the center is at (50, 86.6 - 100) = (50, -13.4),
        // above the line.
        double sweep = Math.atan2(endY - centerY, endX - centerX) - startAngle;
        // Folding into -π..π takes the shorter way round, which, with the clamp above, is the arc
        // of 2 * degree.
        if (sweep > Math.PI) {
            sweep -= 2 * Math.PI;
        } else if (sweep < -Math.PI) {
            sweep += 2 * Math.PI;
        }
        final double finalSweep = sweep;

        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                double angle = startAngle + finalSweep * fraction;
                float x = chord == 0 ? startX : (float) (centerX + radius * Math.cos(angle));
                float y = chord == 0 ? startY : (float) (centerY + radius * Math.sin(angle));
                // The offset from the start center, so translation equals the base at fraction 0
                // and the two centers meet at fraction 1.
                target.setTranslationX(baseTranslationX + x - startX);
                target.setTranslationY(baseTranslationY + y - startY);
            }
        });
    }

    public static ArcAnimator createArcAnimator(View target, View arcTarget, float degree, Side side) {
        int[] targetLocation = new int[2];
        int[] arcTargetLocation = new int[2];
        target.getLocationOnScreen(targetLocation);
        arcTarget.getLocationOnScreen(arcTargetLocation);

        // Screen positions already include each view's current translation.
        float startX = targetLocation[0] + target.getWidth() / 2f;
        float startY = targetLocation[1] + target.getHeight() / 2f;
        float endX = arcTargetLocation[0] + arcTarget.getWidth() / 2f;
        float endY = arcTargetLocation[1] + arcTarget.getHeight() / 2f;

        return new ArcAnimator(target, startX, startY, endX, endY, degree, side);
    }

    public ArcAnimator setDuration(long duration) {
        // Returns this for chaining; setInterpolator does not.
        mAnimator.setDuration(duration);
        return this;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public Animator getAnimator() {
        return mAnimator;
    }

    public void start() {
        mAnimator.start();
    }
}
