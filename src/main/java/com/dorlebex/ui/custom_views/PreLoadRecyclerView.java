package com.dorlebex.ui.custom_views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that keeps more bound item views off screen, so items scrolled back into view are
 * shown without binding (and loading their images) again.
 */
public class PreLoadRecyclerView extends RecyclerView {

    private static final int PRELOADED_ITEMS_CACHE_SIZE = 12;

    public PreLoadRecyclerView(Context context) {
        this(context, null);
    }

    public PreLoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setItemViewCacheSize(PRELOADED_ITEMS_CACHE_SIZE);
    }
}
