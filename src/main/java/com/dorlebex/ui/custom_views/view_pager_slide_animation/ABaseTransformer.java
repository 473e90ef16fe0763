package com.dorlebex.ui.custom_views.view_pager_slide_animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the pager page transformers: resets the page before each transform, so subclasses only
 * set what their effect changes. Position is the page's offset from the center page (-1..1 in view).
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        onPreTransform(page, position);
        onTransform(page, position);
    }

    /**
     * Pages are hidden when fully off screen, and the pager's own slide is kept unless
     * isPagingEnabled is false.
     */
    protected void onPreTransform(View page, float position) {
        final float width = page.getWidth();

        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        page.setTranslationX(isPagingEnabled() ? 0f : -width * position);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    }

    protected boolean isPagingEnabled() {
        return false;
    }
}
