/*
 * Draws its children on a shadowed rounded background, whose shadow size sets the padding around
 * the content. The static block picks the drawing helper once, before any card can draw.
 */
package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.FrameLayout;

/**
 * A card: its children sit on a rounded, shadowed background. The content padding is kept
 * inside the shadow.
 */
public class DorlebexCardView extends FrameLayout {

    static {
        // The chosen helper installs itself into
        // DorlebexRoundRectDrawableWithShadow.sRoundRectHelper, which draw calls on every frame.
        DorlebexCardViewEclairMr1 impl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? new DorlebexCardViewJellybeanMr1() : new DorlebexCardViewEclairMr1();
        impl.initStatic();
    }

    private final DorlebexRoundRectDrawableWithShadow mBackground;

    public DorlebexCardView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mBackground = new DorlebexRoundRectDrawableWithShadow(Color.WHITE, 2 * density, 2 * density);
        setBackground(mBackground);
        setContentPadding(0, 0, 0, 0);
    }

    public void setCardBackgroundColor(int color) {
        mBackground.setColor(color);
    }

    public void setRadius(float radius) {
        mBackground.setCornerRadius(radius);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        int shadow = (int) Math.ceil(mBackground.getShadowSize());
        // The shadow is added on each side and doubled at the bottom, where the drawable offsets
        // it. With a density of 2 the shadow is 4 px, so zero content padding becomes 4, 4, 4 and
        // 8.
        setPadding(left + shadow, top + shadow, right + shadow, bottom + shadow * 2);
    }
}
