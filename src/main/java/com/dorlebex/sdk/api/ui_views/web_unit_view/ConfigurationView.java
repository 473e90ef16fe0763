package com.dorlebex.sdk.api.ui_views.web_unit_view;

import android.content.Context;
import android.view.View;

/**
 * An empty view that tells its holder when its window is shown or hidden (app to foreground or
 * background).
 */
public class ConfigurationView extends View {

    public interface ConfigurationViewInterface {
        void onViewVisibilityChanged(boolean isShown);
    }

    private final ConfigurationViewInterface mListener;

    public ConfigurationView(Context context, ConfigurationViewInterface listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (mListener != null) {
            mListener.onViewVisibilityChanged(visibility == VISIBLE);
        }
    }
}
