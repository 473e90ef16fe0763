/*
 * Serializable set of navigation arguments for one fragment: type, tag, enter direction, content
 * items, video index, kid ID and options such as the safe-site keywords and parental shortcut.
 * OnlineGamesActivity reads one from intent extras, so every field type, ContentItem and the enums
 * included, must stay Serializable for the intent to carry it.
 */
package com.dorlebex.ui.activities.main_activity.fragments.base_fragment;

import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class FragmentData implements Serializable {

    /**
     * Fixed at 1, so serialized forms are matched by this value rather than by a computed one.
     */
    private static final long serialVersionUID = 1L;

    public String mFragmentTAG;
    public ArrayList<ContentItem> mContentItemArrayList;
    public ContentItem mContentItem;
    public BaseFragmentEngine.FRAGMENT_TYPE mFragmentType;
    public BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION mFragmentEnterDirection;
    public int mCurrentVideoIndex;
    public String mKidID;
    /**
     * Defaults to NONE and the keyword list starts empty rather than null, so readers such as
     * OnlineGamesActivity can pass it on without a null check.
     */
    public GalleryFragment.ADDITIONAL_ACTION_TYPE mAdditionalActionType = GalleryFragment.ADDITIONAL_ACTION_TYPE.NONE;
    public ArrayList<String> mSafeBrowserSitesKeyWords = new ArrayList<String>();
    public boolean mIsOpenGooglePlayViaWebBrowser;
    public ParentalControlFragment.PARENTAL_SHORTCUT mParentalControlShortcut;
    public boolean mIsNeedToPlayAllVideos;
    public String mCallingScreen;

    public FragmentData() {
        // The content list starts empty; mContentItem, mFragmentTAG and the enums start null.
        mContentItemArrayList = new ArrayList<>();
    }

}
