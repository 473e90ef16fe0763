package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

/**
 * Indicates on which side of a view, another one will be positioned
 */
public enum Side {
    /**
     * RIGHT carries 0 and LEFT carries 1, which also matches their ordinals.
     */
    RIGHT(0x0), LEFT(0x1);

    final int value;

    private Side(int value) {
        this.value = value;
    }
}
