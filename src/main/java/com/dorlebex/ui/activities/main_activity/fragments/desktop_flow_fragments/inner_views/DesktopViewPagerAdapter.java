package com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views;

import android.view.View;

import com.dorlebex.ui.adapters.CategoriesAndSearchViewPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the desktop pager (My Zone, Lobby, ...), one view each, in list order: the same pager
 * over a list of views as the gallery's.
 */
public class DesktopViewPagerAdapter extends CategoriesAndSearchViewPagerAdapter {

    public DesktopViewPagerAdapter(ArrayList<View> views) {
        super(views);
    }
}
