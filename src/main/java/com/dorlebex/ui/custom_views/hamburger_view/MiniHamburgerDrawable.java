/*
 * Draws three left-aligned horizontal bars whose lengths change with one progress value from 0 to
 * 1. onBoundsChange derives bar thickness and gap from the bounds height and rebuilds all three
 * rectangles. setParameter then moves only each bar's right edge and invalidates. draw paints the
 * cached rectangles with one shared Paint. As the value grows, the top bar shrinks while the
 * middle and bottom bars lengthen, so the bounds and the parameter are the only inputs every
 * rectangle is computed from.
 */
package com.dorlebex.ui.custom_views.hamburger_view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MiniHamburgerDrawable extends Drawable {
    /**
     * Gap and bar thickness (next line) are fractions of the bounds height: a 112 px tall bounds
     * gives a 5 px gap and 12 px bars, so the whole stack spans 3*12 + 2*5 = 46 px.
     */
    private final float LINE_VERTICAL_SPACE_PERCENTAGE = 0.04464286f;
    private final float LINE_HEIGHT_PERCENTAGE = 0.10714286f;
    /**
     * Each bar's right edge is width*base plus or minus parameter*width*animateable; at width 100
     * the top bar runs from 100 at 0 to 80 at 1, the middle from 80 to 100, and the bottom from 60
     * to 85.
     */
    private final float TOP_LINE_PERCENTAGE_OF_WIDTH = 1.0f;

    private final float TOP_LINE_PERCENTAGE_ANIMATEABLE = 0.2f;
    private final float CENTER_LINE_PERCENTAGE_OF_WIDTH = 0.8f;
    private final float CENTER_LINE_PERCENTAGE_ANIMATEABLE = 0.2f;
    private final float BOTTOM_LINE_PERCENTAGE_OF_WIDTH = 0.6f;
    private final float BOTTOM_LINE_PERCENTAGE_ANIMATEABLE = 0.25f;
    private float mWidth;
    private float mHeight;
    private Paint mPaint;
    private RectF mTopLineRect;
    private RectF mCenterLineRect;
    private RectF mBottomLineRect;
    private float mLineHeight;
    private float mLineVerticalSpace;
    /**
     * Starts at 0, so until setParameter is called the bars use their base lengths.
     */
    private float mParameter;

    /**
     * The rectangles are allocated once and only mutated afterwards; until the first bounds change
     * they stay empty because width and height are 0.
     */
    public MiniHamburgerDrawable() {
        initPaint();
        initLineRects();
    }

    private void prepareLineWidthAndVerticalSpace() {
        mLineHeight = mHeight * LINE_HEIGHT_PERCENTAGE;
        mLineVerticalSpace = mHeight * LINE_VERTICAL_SPACE_PERCENTAGE;
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
    }

    private void initLineRects() {
        mCenterLineRect = new RectF();
        mTopLineRect = new RectF();
        mBottomLineRect = new RectF();
    }

    private void prepareLineRects() {
        mCenterLineRect.left = 0;
        // The middle bar is centred on height/2: with height 112 and thickness 12 it spans 50 to
        // 62, which puts the top bar at 33 to 45 and the bottom bar at 67 to 79.
        mCenterLineRect.top = (mHeight / 2f) - (mLineHeight / 2);
        mCenterLineRect.right = mWidth * CENTER_LINE_PERCENTAGE_OF_WIDTH + mParameter * mWidth * CENTER_LINE_PERCENTAGE_ANIMATEABLE;
        mCenterLineRect.bottom = (mHeight / 2f) + (mLineHeight / 2);

        mTopLineRect.left = 0;
        mTopLineRect.top = mCenterLineRect.top - mLineVerticalSpace - mLineHeight;
        // The bar lengths follow the stored parameter, as in setParameter.
        mTopLineRect.right = mWidth * TOP_LINE_PERCENTAGE_OF_WIDTH - mParameter * mWidth * TOP_LINE_PERCENTAGE_ANIMATEABLE;
        mTopLineRect.bottom = mCenterLineRect.top - mLineVerticalSpace;

        mBottomLineRect.left = 0;
        mBottomLineRect.top = mCenterLineRect.bottom + mLineVerticalSpace;
        mBottomLineRect.right = mWidth * BOTTOM_LINE_PERCENTAGE_OF_WIDTH + mParameter * mWidth * BOTTOM_LINE_PERCENTAGE_ANIMATEABLE;
        mBottomLineRect.bottom = mCenterLineRect.bottom + mLineVerticalSpace + mLineHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is computed here, so the geometry must already have been prepared by
        // onBoundsChange or setParameter.
        canvas.drawRect(mTopLineRect, mPaint);
        canvas.drawRect(mCenterLineRect, mPaint);
        canvas.drawRect(mBottomLineRect, mPaint);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mWidth = bounds.width();
        mHeight = bounds.height();

        // Thickness and gap must be set first, because prepareLineRects reads mLineHeight and
        // mLineVerticalSpace.
        prepareLineWidthAndVerticalSpace();
        prepareLineRects();
    }

    /**
     * Share same parameter to animate all three lines.
     * Value between 0 and 1 inclusive.
     * For each line there is a different animation parameter that will be produced.
     *
     * @param parameter animation progress
     */
    public void setParameter(float parameter) {
        // Out-of-range values throw before any field changes. Only the right edges are updated
        // below, and the vertical geometry is left to onBoundsChange.
        if (parameter > 1 || parameter < 0) {
            throw new IllegalArgumentException("Value must be between 1 and zero inclusive!");
        }
        mParameter = parameter;
        mTopLineRect.right = mWidth * TOP_LINE_PERCENTAGE_OF_WIDTH - mParameter * mWidth * TOP_LINE_PERCENTAGE_ANIMATEABLE;
        mCenterLineRect.right = mWidth * CENTER_LINE_PERCENTAGE_OF_WIDTH + mParameter * mWidth * CENTER_LINE_PERCENTAGE_ANIMATEABLE;
        mBottomLineRect.right = mWidth * BOTTOM_LINE_PERCENTAGE_OF_WIDTH + mParameter * mWidth * BOTTOM_LINE_PERCENTAGE_ANIMATEABLE;
        invalidateSelf();
    }

    /**
     * Replaces only the paint colour; any colour filter already set on the paint stays in effect.
     */
    public void setStrokeColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }
}
