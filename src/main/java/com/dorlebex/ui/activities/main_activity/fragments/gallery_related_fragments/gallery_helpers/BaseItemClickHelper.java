package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers;

import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;

public abstract class BaseItemClickHelper {

    protected GalleryFragment mGalleryFragment;

    public BaseItemClickHelper(GalleryFragment galleryFragment) {
        this.mGalleryFragment = galleryFragment;
    }

    /**
     * Handle click on item from adapter.
     * @param position position of item in main collection.
     */
    public abstract void onItemClick(ContentItem item, int position);

    /**
     * Handle click on item from adapter.
     *
     * @param positions array of positions of the clicked item.
     */
    public abstract void onItemClick(ContentItem item, int[] positions);

}
