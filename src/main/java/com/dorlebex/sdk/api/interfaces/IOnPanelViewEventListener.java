package com.dorlebex.sdk.api.interfaces;

/**
 * Told when a panel view is ready, expanded or collapsed.
 */
public interface IOnPanelViewEventListener {
    void onPanelReady();

    void onPanelViewExpanded();

    void onPanelViewCollapsed();
}
