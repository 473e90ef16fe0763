package com.dorlebex.sdk.api.ui_views.panel_view;

/**
 * Where a panel's handle sits along its edge; NONE hides it.
 */
public enum HANDLE_POSITION {
    START, CENTER, END, NONE
}
