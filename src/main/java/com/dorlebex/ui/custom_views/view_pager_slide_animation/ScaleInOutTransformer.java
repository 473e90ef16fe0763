/*
 * Scales each page about its outer edge as it slides. A page left of center pivots on its left
 * edge and one right of center on its right edge, both shrinking linearly with distance.
 */
package com.dorlebex.ui.custom_views.view_pager_slide_animation;

import android.view.View;

public class ScaleInOutTransformer extends ABaseTransformer  {

    @Override
    protected void onTransform(View view, float position) {


        view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setPivotY(view.getHeight() / 2.0f);
        // For example, position -0.25 or 0.25 gives scale 0.75, and 0 gives full size.
        float scale = position < 0 ? 1f + position : 1f - position;

        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
