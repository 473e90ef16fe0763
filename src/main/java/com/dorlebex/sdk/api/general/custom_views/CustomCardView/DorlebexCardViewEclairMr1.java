package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Card drawing for old platform levels, whose drawRoundRect is unreliable: the rounded shapes
 * are drawn as paths.
 */
class DorlebexCardViewEclairMr1 {

    public void initStatic() {
        DorlebexRoundRectDrawableWithShadow.sRoundRectHelper = new DorlebexRoundRectDrawableWithShadow.RoundRectHelper() {
            private final Path mPath = new Path();

            @Override
            public void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
                mPath.reset();
                mPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
                canvas.drawPath(mPath, paint);
            }
        };
    }
}
