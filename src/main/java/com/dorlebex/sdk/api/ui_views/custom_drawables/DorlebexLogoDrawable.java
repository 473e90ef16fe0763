/*
 * Draws a logo as a white rounded square with six filled circles placed at fixed fractions of the
 * bounds. `onBoundsChange` stores the size, background rectangle and corner radius, and `draw`
 * reads them every frame. A single paint is reused for every shape, with its colour switched
 * before each one.
 */
package com.dorlebex.sdk.api.ui_views.custom_drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class DorlebexLogoDrawable extends Drawable {

    private static final float CIRCLE_RADIUS_SIZE_RATIO = 0.16f;

    private static final float CIRCLE_FIRST_LEVEL_VERTICAL_RATIO = 0.35f;

    private static final float CIRCLE_SECOND_LEVEL_VERTICAL_RATIO = 0.45f;
    private static final float CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO = 0.3f;

    private static final float CIRCLE_THIRD_LEVEL_VERTICAL_RATIO = 0.62f;
    private static final float CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO = 0.31f;

    private static final float CIRCLE_FOURTH_LEVEL_VETICAL_RATIO = 0.58f;

    private Paint mLogoPaint;

    private int mWidth, mHeight;

    private RectF mRectF;

    private float mDefaultBgRadius;

    private int mDefaultBgColor;

    public DorlebexLogoDrawable() {
        super();
        mDefaultBgColor = Color.WHITE;
        mLogoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only used by the pre-API 21 branch of `draw`, which lacks the float-coordinate
        // `drawRoundRect` overload.
        mRectF = new RectF();
        initRectF();
    }

    /**
     * Only turns on dithering for the shared paint; no rectangle is set here.
     */
    private void initRectF() {
        mLogoPaint.setDither(true);
    }

    @Override
    public void draw(Canvas canvas) {
        mLogoPaint.setColor(Color.parseColor("#ffffff"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The background fills the full bounds with rounded corners of one tenth of the width.
            canvas.drawRoundRect(0, 0, mWidth, mHeight, mDefaultBgRadius, mDefaultBgRadius, mLogoPaint);
        } else {
            canvas.drawRoundRect(mRectF, mDefaultBgRadius, mDefaultBgRadius, mLogoPaint);
        }

        // Circles share one radius tied to the width. With 100×100 bounds the radius is 16, the
        // top circle sits at (50, 35), and the others are at (30, 45)/(70, 45) and (31, 62)/(69,
        // 62).
        float circleRadius = mWidth * CIRCLE_RADIUS_SIZE_RATIO;

        mLogoPaint.setColor(Color.parseColor("#f8de46"));
        // Circle order matters: each later circle paints over any earlier one it overlaps.
        canvas.drawCircle(mWidth / 2, mHeight * CIRCLE_FIRST_LEVEL_VERTICAL_RATIO, circleRadius, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#e13333"));
        canvas.drawCircle(mWidth * CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_THIRD_LEVEL_VERTICAL_RATIO, circleRadius, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#4aaed3"));
        // Mirrors the previous circle across the vertical centre line by measuring the same
        // fraction from the right edge.
        canvas.drawCircle(mWidth - mWidth * CIRCLE_THIRD_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_THIRD_LEVEL_VERTICAL_RATIO, circleRadius, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#f5f8a850"));
        canvas.drawCircle(mWidth * CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_SECOND_LEVEL_VERTICAL_RATIO, circleRadius, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#f5b0d63a"));
        canvas.drawCircle(mWidth - mWidth * CIRCLE_SECOND_LEVEL_HORIZONTAL_RATIO, mHeight * CIRCLE_SECOND_LEVEL_VERTICAL_RATIO, circleRadius, mLogoPaint);

        mLogoPaint.setColor(Color.parseColor("#ffffff"));
        // Drawn last, so this white circle at (50, 58) for 100×100 bounds covers the inner parts
        // of the coloured circles around it.
        canvas.drawCircle(mWidth / 2, mHeight * CIRCLE_FOURTH_LEVEL_VETICAL_RATIO, circleRadius, mLogoPaint);
    }

    @Override
    public void setAlpha(int i) {
        mLogoPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mLogoPaint.setColorFilter(colorFilter);
    }

    /**
     * Caches the size and derived shapes once per bounds change, so `draw` does no allocation for
     * them.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mWidth = bounds.width();
        mHeight = bounds.height();
        mRectF = new RectF(0, 0, mWidth, mHeight);
        mDefaultBgRadius = mWidth * 0.1f;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
