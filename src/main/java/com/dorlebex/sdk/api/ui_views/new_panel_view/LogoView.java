package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.widget.ImageView;

import com.dorlebex.sdk.api.ui_views.custom_drawables.DorlebexLogoDrawable;

/**
 * The Dorlebex logo in a panel's footer, drawn by DorlebexLogoDrawable.
 */
public class LogoView extends ImageView {

    public LogoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setImageDrawable(new DorlebexLogoDrawable());
    }
}
