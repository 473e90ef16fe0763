/*
 * In draw, the card rectangle is inset from the bounds by the shadow size, with less room at the
 * top than at the bottom. The shadow rectangle is that card shifted down and widened by half the
 * shadow size, and it is drawn first so the card covers it. Colour, corner radius and alpha change
 * the paints in place.
 */
package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The card background: a rounded rectangle over a soft shadow offset below it. How the rounded
 * shapes are drawn is set once per platform level (sRoundRectHelper).
 */
class DorlebexRoundRectDrawableWithShadow extends Drawable {

    interface RoundRectHelper {
        void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint);
    }

    /**
     * Set by DorlebexCardView's static block; draw calls it with no null check, so it must be set
     * before the first draw.
     */
    static RoundRectHelper sRoundRectHelper;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCardBounds = new RectF();
    private final RectF mShadowBounds = new RectF();
    private float mCornerRadius;
    private final float mShadowSize;

    DorlebexRoundRectDrawableWithShadow(int backgroundColor, float cornerRadius, float shadowSize) {
        mPaint.setColor(backgroundColor);
        // The shadow is black at alpha 48 of 255.
        mShadowPaint.setColor(Color.argb(48, 0, 0, 0));
        mCornerRadius = cornerRadius;
        mShadowSize = shadowSize;
    }

    float getShadowSize() {
        return mShadowSize;
    }

    void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect bounds = getBounds();
        // With a shadow of 4 and bounds of 0, 0, 100, 100, the card is 4, 2, 96, 94. Shifted down
        // by 2 and grown by 2 on every side, the shadow becomes 2, 2, 98, 98, and its corner
        // radius grows by 2.
        mCardBounds.set(bounds.left + mShadowSize, bounds.top + mShadowSize / 2f,
                bounds.right - mShadowSize, bounds.bottom - mShadowSize * 1.5f);
        mShadowBounds.set(mCardBounds);
        mShadowBounds.offset(0, mShadowSize / 2f);
        mShadowBounds.inset(-mShadowSize / 2f, -mShadowSize / 2f);
        sRoundRectHelper.drawRoundRect(canvas, mShadowBounds, mCornerRadius + mShadowSize / 2f, mShadowPaint);
        sRoundRectHelper.drawRoundRect(canvas, mCardBounds, mCornerRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        // Scales the shadow's alpha of 48 by the requested alpha: 255 gives 48, and 128 gives 24
        // after integer division.
        mShadowPaint.setAlpha(alpha * 48 / 255);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter applies only to the card paint; the shadow paint keeps no filter.
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shadow is partly transparent and pixels outside the
        // rounded shapes are not drawn.
        return PixelFormat.TRANSLUCENT;
    }
}
