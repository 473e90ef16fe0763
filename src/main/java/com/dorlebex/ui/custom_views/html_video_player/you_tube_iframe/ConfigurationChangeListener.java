package com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe;

/**
 * This callback carries no data, so receivers must read the new configuration themselves.
 */
public interface ConfigurationChangeListener {
    /**
     * Fired when the configuration has changed.
     */
    void onConfigChange();
}
