/*
 * Describes one gallery: its content type, item type and additional action are set when it is
 * built, and its title and icon are filled in later. Callers must call init with a Context before
 * reading mGalleryTitle or mGalleryIconID, which stay null and 0 until then. The class is
 * Serializable, so an instance can travel inside serialized data.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers;

import android.content.Context;

import com.dorlebex.R;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;

import java.io.Serializable;

/**
 * Holds a gallery's content type, item type, additional action, title and icon
 */
public class GalleryData implements Serializable {

    /**
     * A fixed version ID keeps the serialized form's version stable instead of having it computed
     * from the class structure.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A drawable resource ID. It stays 0 until init sets it, and stays 0 after init for content
     * types init does not handle.
     */
    public int mGalleryIconID;
    public String mGalleryTitle;
    public ContentRequestAttr.CONTENT_TYPE mContentType;
    public ContentRequestAttr.ITEM_TYPE mItemType;
    public GalleryFragment.ADDITIONAL_ACTION_TYPE mAdditionalActionType;

    /**
     * Class c'tor
     */
    public GalleryData(ContentRequestAttr.CONTENT_TYPE pContentType, ContentRequestAttr.ITEM_TYPE pItemType, GalleryFragment.ADDITIONAL_ACTION_TYPE pAdditionalActionType) {
        mContentType = pContentType;
        mItemType = pItemType;
        mAdditionalActionType = pAdditionalActionType;
    }

    /**
     * Set the gallery title and icon by the content type
     */
    public void init(Context pContext) {
        // mContentType must not be null, because switching on a null enum throws
        // NullPointerException. Types with no case here, such as APP or ROVIO, leave the title and
        // icon unset.
        switch (mContentType) {
            case IMAGE:
                mGalleryTitle = pContext.getString(R.string.GalleryAppName);
                mGalleryIconID = R.drawable.gallery_image_gallery_icon;
                break;

            case GAME:
                mGalleryTitle = pContext.getString(R.string.GamesAppName);
                mGalleryIconID = R.drawable.gallery_online_games_icon;
                break;

            case VIDEO:
                mGalleryTitle = pContext.getString(R.string.VideosAppName);
                mGalleryIconID = R.drawable.channel_video_icon;
                break;

            case WEB_SITE:
                mGalleryTitle = pContext.getString(R.string.BrowserAppName);
                mGalleryIconID = R.drawable.gallery_browser_icon;
                break;

            case WALLPAPER:
                mGalleryTitle = pContext.getString(R.string.WallpapersAppName);
                mGalleryIconID = R.drawable.gallery_backgrounds_icon;
                break;

        }

    }
}
