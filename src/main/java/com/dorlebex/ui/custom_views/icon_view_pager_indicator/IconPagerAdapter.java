package com.dorlebex.ui.custom_views.icon_view_pager_indicator;

/**
 * Icons are looked up by page index.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Valid icon indices run from 0 to getCount() - 1.
     */
    int getCount();
}
