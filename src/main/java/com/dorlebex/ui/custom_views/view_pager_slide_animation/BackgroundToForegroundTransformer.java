/*
 * A pager transformer in which a page left of centre keeps full size and slides off, while a page
 * on the right shrinks toward half size.
 */
package com.dorlebex.ui.custom_views.view_pager_slide_animation;

import android.view.View;

/**
 * The leaving page slides away full size while the coming page grows from the background.
 */
public class BackgroundToForegroundTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        final float height = view.getHeight();
        final float width = view.getWidth();
        // Left pages (position < 0) keep scale 1; right pages scale by 1 - position, floored at
        // 0.5, so position 0.3 gives 0.7 and position 0.6 gives 0.5.
        final float scale = atLeast(position < 0 ? 1f : Math.abs(1f - position), 0.5f);

        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(width * 0.5f);
        view.setPivotY(height * 0.5f);
        view.setTranslationX(position < 0 ? width * position : -width * position * 0.25f);
    }

    private static float atLeast(float val, float min) {
        return val < min ? min : val;
    }
}
