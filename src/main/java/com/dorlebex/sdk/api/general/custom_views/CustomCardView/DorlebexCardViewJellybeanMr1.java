package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class DorlebexCardViewJellybeanMr1 extends DorlebexCardViewEclairMr1 {

    @Override
    public void initStatic() {
        // Replaces the shared static helper, so every DorlebexRoundRectDrawableWithShadow then draws
        // with Canvas.drawRoundRect using equal x and y radii.
        DorlebexRoundRectDrawableWithShadow.sRoundRectHelper =
                new DorlebexRoundRectDrawableWithShadow.RoundRectHelper() {
                    @Override
                    public void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius,
                                              Paint paint) {
                        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
                    }
                };
    }
}
