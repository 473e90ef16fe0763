/*
 * Draws an X from the two diagonals of its bounds in a single colour given to the constructor. The
 * stroke width is picked from the screen size class of the context. onBoundsChange stores the
 * width and height, and draw uses them as line end points, so the cross always spans the full
 * bounds.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws x view on the canvas with custom paint width
 */
public class XViewDrawable extends Drawable {

    /**
     * This one paint draws both lines, so setAlpha and setColorFilter act on the whole cross.
     */
    private Paint mXPaint;
    private int mDefaultColor = Color.WHITE;
    private int mWidth, mHeight;

    public XViewDrawable(Context context, int pColor) {
        mDefaultColor = pColor;
        init(context);
    }

    private void init(Context context) {

        mXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mXPaint.setDither(true);
        mXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mXPaint.setColor(mDefaultColor);
        mXPaint.setStrokeWidth(getStrokeSizeByScreenLayout(context));
        mXPaint.setStrokeCap(Paint.Cap.ROUND);
        mXPaint.setDither(true);
    }

    @Override
    public void draw(final Canvas canvas) {
        // Round caps extend each line by half the stroke width beyond its end points, for example
        // 4px at width 8, so the tips reach past the corners of the bounds.
        canvas.drawLine(0, mHeight, mWidth, 0, mXPaint);
        canvas.drawLine(0, 0, mWidth, mHeight, mXPaint);
    }

    @Override
    public void setAlpha(final int alpha) {
        mXPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        mXPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        mWidth = bounds.width();
        mHeight = bounds.height();
    }

    //** Returns the stroke value according to screens sizes
    private static int getStrokeSizeByScreenLayout(Context context) {
        // The mask keeps only the size bits of screenLayout. The widths are raw pixels, not scaled
        // by density. Normal screens get 8; small, large and extra-large screens get 5; undefined
        // or any other value gets 9.
        final int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return 5;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return 8;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return 5;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return 5;
            default:
                return 9;
        }
    }

}
