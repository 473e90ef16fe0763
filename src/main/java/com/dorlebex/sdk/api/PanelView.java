package com.dorlebex.sdk.api;

/**
 * The panel placement; its TAG keys the panel style in the SDK configuration table.
 */
public final class PanelView {
    public static final String TAG = PanelView.class.getSimpleName();

    private PanelView() {
    }
}
