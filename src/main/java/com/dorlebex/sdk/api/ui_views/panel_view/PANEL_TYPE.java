package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * The screen edge a panel view slides from. The ordinal is logged as "Panel Type".
 */
public enum PANEL_TYPE {
    TOP, BOTTOM
}
