/*
 * Shows a grid gallery of one content type (wallpapers, the kid's own images, videos, games or
 * websites) and lets the user page through it, filter it, search it and open its items. Main
 * content comes from a per-kid cache entry and then the server into mCurrentContent, while search,
 * filter, recent and user-photo results go into mAlternativeContent. Both lists are shown through
 * one GalleryGridViewRecycleAdapter, and the mode flags decide which list the grid holds and which
 * loader the endless-scroll listener calls for the next page. A two-page view pager above the grid
 * holds the category strip and the search view, and the top bar's back action unwinds preview,
 * search or filter mode before it leaves the screen. setGalleryType has to run before the view is
 * created, because onViewCreated backs out of the screen when no gallery data is present.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.camera.PhotoCameraActivity;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.apk_installer.StringUtils;
import com.dorlebex.lib.app.data_infrastructure.CategoryData;
import com.dorlebex.lib.app.data_infrastructure.CategoryData.CategoryType;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.ContentItemsDataPage;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.CONTENT_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.FILTER_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.ITEM_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.ORDER_TYPE;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr.SORT_TYPE;
import com.dorlebex.lib.data_cache.CachedData;
import com.dorlebex.lib.data_cache.DataCacheManager;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager.WebServiceResultCallback;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.SystemUiManager;
import com.dorlebex.permissions_managment.PermissionsManager;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.BaseItemClickHelper;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ContentItemAndGalleryClickHelper;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.GalleryData;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ImageItemClickHelper;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.WallpaperItemClickHelper;
import com.dorlebex.ui.adapters.CategoriesAndSearchViewPagerAdapter;
import com.dorlebex.ui.adapters.GalleryGridViewRecycleAdapter;
import com.dorlebex.sdk.api.ui_views.RecycleEndlessScrollListener;
import com.dorlebex.ui.custom_views.DosisTextView;
import com.dorlebex.ui.custom_views.SearchView;
import com.dorlebex.ui.custom_views.SearchView.SearchViewListener;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.custom_views.WallpaperFullPreview;
import com.dorlebex.ui.custom_views.auto_scroll_view_pager.AutoScrollViewPager;
import com.dorlebex.ui.custom_views.circular_reveal.widget.RevealFrameLayout;
import com.dorlebex.ui.custom_views.custom_horizontal_scroll_view.GalleryCategoriesHorizontalScrollView;
import com.dorlebex.ui.custom_views.custom_horizontal_scroll_view.GalleryCategoriesHorizontalScrollView.GalleryCategoryListener;
import com.dorlebex.ui.custom_views.dorlebex_loader_progres_bar.DorlebexLoadingProgressView;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.DorlebexLoadingDialog;
import com.dorlebex.ui.dialogs.buy_coins_related_dialogs.BuyCoinsDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Most fields are protected or public, and the click helpers are constructed with this fragment
 * itself, so the public fields are part of what those helpers can reach.
 */
public class GalleryFragment extends BaseFragment
{
    /**
     * Simple class name, used as the log tag in onActivityResult.
     */
    public static final String TAG = GalleryFragment.class.getSimpleName();
    /**
     * Written as both the title and the description of the MediaStore image row that
     * startCameraIntent inserts before it launches the camera.
     */
    public static final String PICTURE_TITLE_AND_DESCRIPTION = "PICTURE_TITLE_AND_DESCRIPTION";
    /**
     * Request code passed to startActivityForResult in startCameraIntent; onActivityResult acts
     * only on results that carry this code.
     */
    public static final int CAMERA_PIC_REQUEST_CODE = 1982;
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult starts the camera
     * when a result with this code comes back granted.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 24;

    /**
     * Static, so one value is shared by every instance of this fragment and outlives the instance
     * that set it. The scroll listener stores the first visible position here and item clicks
     * store the clicked position. The value is used to scroll back after a layout change, a cache
     * load or a content refresh.
     */
    protected static int mCurrentScrollPosition = 0;
    protected View mRootView;
    /**
     * Bottom progress indicator for later pages and for main-content server loads; page 0 search
     * and filter loads use the modal mDorlebexLoadingDialog instead.
     */
    protected DorlebexLoadingProgressView dorlebexLoadingProgressView;
    /**
     * Modal loading dialog, created in initFragment and created again by the loaders if it is
     * null. It is opened for page 0 search and filter requests and closed by their callbacks and
     * by the back action.
     */
    public DorlebexLoadingDialog mDorlebexLoadingDialog;
    /**
     * Content type, item type, title, icon and additional action of the gallery on screen. It must
     * be set through setGalleryType, or restored from saved state, before onViewCreated. Several
     * loaders overwrite its item type, for example to CHANNEL after video search results.
     */
    public GalleryData mGalleryData;

    //Relevant for grid view
    protected int mNumberOfColumns;
    /**
     * Runs delayed work: the first content load after 300 ms and the image-request broadcast after
     * 400 ms.
     */
    protected GeneralUtils.StaticHandler mStaticHandler = new GeneralUtils.StaticHandler();
    /**
     * Holds the current page; onScroll feeds it visible positions and it calls onLoadMore, whose
     * override chooses between search, filter and main loading by the mode flags.
     */
    protected RecycleEndlessScrollListener mRecycleEndlessScrollListener;
    protected GridLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    public GalleryGridViewRecycleAdapter mAdapter;

    //Revealing Container
    public RevealFrameLayout mRevealFrameLayout;
    public WallpaperFullPreview mWallpaperFullPreview;

    //ContentItem List
    public ArrayList<ContentItem> mCurrentContent;
    /**
     * Holds what the grid shows while it is not on main content: search results, filtered pages,
     * recent items, or the kid's images for the wallpaper user-photos filter.
     */
    public ArrayList<ContentItem> mAlternativeContent;
    /**
     * One domain per item of mCurrentContent, rebuilt by extractAllowedKeysSites and passed to the
     * game and website click helpers.
     */
    protected ArrayList<String> mAllowedSitesKeyWords;

    //Search Mode
    protected SearchView mSearchView;
	/**
	 * True while the grid shows filtered, recent or user-photo content; onLoadMore then pages
	 * through loadFilteredItems, and the back action returns to main content.
	 */
	protected boolean mIsInFilltersMode;
	/**
	 * Set to true once a search returns results; together with a non-null mLastSearchTerm it
	 * routes paging to searchForContent.
	 */
	protected boolean mIsInSearchMode;
	/**
	 * Last term submitted from the search view; used to page the search results and formatted into
	 * the no-results message.
	 */
	protected String mLastSearchTerm = null;

	//ViewPager with CategoryMenu and SearchView
	protected CategoriesAndSearchViewPagerAdapter mViewPagerAdapter;
    /**
     * Two pages: index 0 is the category strip and index 1 the search view, in the order they are
     * added to the adapter in initCategoriesAndSearchViewPager.
     */
    protected AutoScrollViewPager mCategotiesAndSearchViewPager;
    protected GalleryCategoriesHorizontalScrollView mGalleryCategoriesHorizontalScrollView;
	/**
	 * Pager height in pixels, also used as the grid's top padding; it is 0 for image and wallpaper
	 * galleries, whose pager is hidden.
	 */
	protected int mViewPagerHeight;
    /**
     * Category most recently passed to loadFilteredItems, null included.
     */
    protected CategoryData.CategoryType mCategoryType;

    //Categories Filter
    protected CategoryData.CategoryType mFilterCategoryType;

    //Broadcast Manager
    protected UserInterfaceUpdateBroadcastReciever mUserInterfaceUpdateBroadcastReciever;

    //Item click helper
    protected BaseItemClickHelper mBaseItemClickHelper;

    //Camera output image
    protected Uri mWallpaperUri;

    /**
     * Cache key of the last main or filtered load. The like-status handler rewrites the adapter
     * content under this key, and the key is kept in the saved instance state.
     */
    protected String mCurrentChacheDataKey;

    //ASync Tasks
    protected AsyncTask<Void, Void, Boolean> mLoadContentAsyncTask;

    //Notification message views
    private RelativeLayout mNotifLayoutContainer;
    private DosisTextView mNotifTitleView;
    private ImageView mNotifImageBtn;


    /**
     * Restores the state saved by onSaveInstanceState by reading back each key it writes, so key
     * strings such as "cahcheKey" and "wallpapaerUriKey" must stay identical in both methods. The
     * layout is inflated with attachToRoot false because the fragment manager adds the returned
     * view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            // The lists and the gallery data come back as Serializable objects and are cast to
            // their field types.
            mCurrentContent = (ArrayList<ContentItem>) savedInstanceState.getSerializable("currentContent");
            mAlternativeContent = (ArrayList<ContentItem>) savedInstanceState.getSerializable("alternativeContent");
            mGalleryData = (GalleryData) savedInstanceState.getSerializable("galleryData");
            mAllowedSitesKeyWords = savedInstanceState.getStringArrayList("allowedSites");
            mIsInSearchMode = savedInstanceState.getBoolean("mIsInSearchMode");
            mIsInFilltersMode = savedInstanceState.getBoolean("mIsInFilltersMode");
            mLastSearchTerm = savedInstanceState.getString("searchTerm");
            mFilterCategoryType = (CategoryType)savedInstanceState.getSerializable("mFilterCategory");
            mCurrentChacheDataKey = savedInstanceState.getString("cahcheKey");

            // The URI was stored as a string and is parsed back; with no saved URI the field keeps
            // its current value.
            String wallpaperUriString = savedInstanceState.getString("wallpapaerUriKey");
            if(wallpaperUriString != null)
            {
                mWallpaperUri = Uri.parse(wallpaperUriString);
            }
        }

        // The root view is kept in a field because every init method looks its views up through
        // it.
        mRootView = inflater.inflate(R.layout.gallery_fragment_layout, container,false);
        return mRootView;
    }

    /**
     * Initialises the screen only when a content type is known; without one the activity's back
     * handling is triggered. setGridViewContent then either shows existing content or schedules
     * the first load.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if(mGalleryData != null && mGalleryData.mContentType != null)
        {
            initFragment();
        }
        else
        {
            // Returning here keeps setGridViewContent from scheduling a load against gallery data
            // that is missing.
            getActivity().onBackPressed();
            return;
        }
        setGridViewContent();
    }

    /**
     * Writes the lists, gallery data, mode flags, search term, filter category and cache key under
     * the keys that onCreateView reads. The camera URI is written only when it is set, and
     * onCreateView parses it only when the key is present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("currentContent", mCurrentContent);
        outState.putSerializable("alternativeContent", mAlternativeContent);
        outState.putSerializable("galleryData", mGalleryData);
        outState.putStringArrayList("allowedSites", mAllowedSitesKeyWords);
        outState.putBoolean("mIsInSearchMode", mIsInSearchMode);
        outState.putBoolean("mIsInFilltersMode", mIsInFilltersMode);
        outState.putString("searchTerm", mLastSearchTerm);
        outState.putSerializable("mFilterCategory", mFilterCategoryType);
        outState.putString("cahcheKey", mCurrentChacheDataKey);

        if(mWallpaperUri != null)
        {
            outState.putString("wallpapaerUriKey", mWallpaperUri.toString());
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Each resume hides the system bars again and registers the UI-update receiver that onPause
     * unregisters, so the coin, unlock and like handlers run only between resume and pause.
     */
    @Override
    public void onResume()
	{
		super.onResume();

        ContentItem activeContentScreenData = new ContentItem();
        activeContentScreenData.setContentType(mGalleryData.mContentType);
        activeContentScreenData.setItemType(mGalleryData.mItemType);

        FragmentData activeFragmentData = new FragmentData();
        activeFragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.GALLERY;
        activeFragmentData.mContentItem = activeContentScreenData;

        // Hiding the bars is repeated in onConfigurationChanged and onHiddenChanged as well.
        SystemUiManager.hideNavigationAndStatusBar(getActivity().getWindow());

        registerUserInterfaceUpdateBroadcastReciever();

        //Reset Image edit flag
        if(mGalleryData != null &&
                mGalleryData.mContentType != null &&
                mGalleryData.mContentType == CONTENT_TYPE.IMAGE &&
                mCurrentContent != null &&
                !mCurrentContent.isEmpty() &&
                mBaseItemClickHelper != null &&
                mBaseItemClickHelper instanceof ImageItemClickHelper)
        {
            // An image gallery that already has content reloads its images after a return from
            // image editing; the helper's flag is reset first, so one edit triggers one reload.
            if(((ImageItemClickHelper) mBaseItemClickHelper).isReturnedFromImageDitingAndNeedToReloadContent())
            {
                ((ImageItemClickHelper) mBaseItemClickHelper).resetImageEditStartedFlag();
                loadImageContent(false);
            }
        }
    }

    /**
     * Mirrors onResume: the receiver is unregistered and the search keyboard is hidden.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        unRegisterUserInterfaceUpdateBroadcastReciever();
        if(mSearchView != null)
        {
            mSearchView.hideKeyboard();
        }

        // The application's API manager is asked to cancel its running requests when the fragment
        // pauses.
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().cancelAllRunningRequests();
    }

    /**
     * Recomputes the column count with the same table as initGridRecycleView: normal screens get 2
     * columns in portrait and 3 in landscape, xlarge and every other size 3 and 4. The orientation
     * value 2 is Configuration.ORIENTATION_LANDSCAPE. A new GridLayoutManager is installed and the
     * grid scrolls back to the stored position.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        SystemUiManager.hideNavigationAndStatusBar(getActivity().getWindow());

        // screenLayout packs several flags, so masking with SCREENLAYOUT_SIZE_MASK isolates the
        // size class before it is compared.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            if (getResources().getConfiguration().orientation == 2)
            {
                mNumberOfColumns = 3;
            }
            else
            {
                mNumberOfColumns = 2;
            }
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            if (getResources().getConfiguration().orientation == 2)
            {
                mNumberOfColumns = 4;
            }
            else
            {
                mNumberOfColumns = 3;
            }
        }
        else
        {
            if (getResources().getConfiguration().orientation == 2)
            {
                mNumberOfColumns = 4;
            }
            else
            {
                mNumberOfColumns = 3;
            }
        }

        // The scroll listener and the click logger read mLayoutManager, so they follow this
        // replacement.
        mLayoutManager = new GridLayoutManager(getActivity(), mNumberOfColumns);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(mCurrentScrollPosition);
    }

    /**
     * Builds the screen in dependency order: the grid must exist before
     * initCategoriesAndSearchViewPager sets its padding, the category strip created there must
     * exist before setCategoriesContent fills it, and initWallpaperFullPreview fills the preview
     * fields used by the back action. Both lists start empty here, so setGridViewContent finds no
     * content and schedules a fresh page 0 load.
     */
    protected void initFragment()
    {
        mCurrentContent = new ArrayList<>();
        mAlternativeContent = new ArrayList<>();
        mDorlebexLoadingDialog = new DorlebexLoadingDialog(getActivity());

        initLocalBroadcastRecievers();
        initBaseGalleryHelper();
        initGridRecycleView();
        initTopBar();
        initCategoriesAndSearchViewPager();
        initBottomLoadingProgressView();
        initNotificationMessageViews();
        setCategoriesContent();
        initWallpaperFullPreview();
    }

    /**
     * Maps each UI update type to its handler and wraps the map in the receiver;
     * registerUserInterfaceUpdateBroadcastReciever registers it for the same three types.
     */
    private void initLocalBroadcastRecievers()
    {
        HashMap<UI_UPDATE_TYPE, UserInterfaceUpdateListener> hashMap =
                new HashMap<UI_UPDATE_TYPE, UserInterfaceUpdateListener>();
        hashMap.put(UI_UPDATE_TYPE.REFRESH_COINS_BALANCE, new UserInterfaceUpdateListener()
        {
            @Override
            public void onAction(Intent intent)
            {
                if (mTopBar != null)
                {
                    String balanceAmount = String.valueOf(mTopBar.getCoinsBalance());
                    balanceAmount = String.valueOf(DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getCoinsBalance());

                    // The displayed balance is read from the active session's kid data rather than
                    // from the intent, and formatted by GalleryFragmentHelper.
                    int currentCoinBalance = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getCoinsBalance();
                    mTopBar.setCoinsBalance(GalleryFragmentHelper.convertCoinsBalanceToString(currentCoinBalance), false);
                }
            }
        });

        hashMap.put(UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION, new UserInterfaceUpdateListener()
        {
            @Override
            public void onAction(Intent intent)
            {
                // Acts only when the intent carries a ContentItem under an extra named after this
                // update type; any other intent is ignored. The adapter is then asked to unlock
                // that item.
                if (intent != null &&
                        intent.hasExtra(UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name()) &&
                        intent.getExtras().get(UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name()) instanceof ContentItem)
                {
                    ContentItem item = (ContentItem) intent.getExtras().get(UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name());
                    mAdapter.unLockItem(item);
                }
            }
        });

        hashMap.put(UI_UPDATE_TYPE.REFRESH_LIKE_STATUS, new UserInterfaceUpdateListener()
        {
            @Override
            public void onAction(Intent intent)
            {
                // Rewrites the cache entry under mCurrentChacheDataKey with the adapter's current
                // items and the endless listener's current page, so a later cache load starts from
                // them. The key is the one set by the last main or filter load, so while filtered
                // content is on screen the filtered entry is the one rewritten.
                CachedData<ArrayList<ContentItem>> cachedDataObject =
                        new CachedData<ArrayList<ContentItem>>(mAdapter.getContent(), mRecycleEndlessScrollListener.getCurrentPage());
                DorlebexApplication.getApplicationInstance().getDataCacheManager().saveCacheData(mCurrentChacheDataKey, cachedDataObject);
            }
        });

        mUserInterfaceUpdateBroadcastReciever = new UserInterfaceUpdateBroadcastReciever(hashMap);
    }

    /**
     * Only wallpaper and image galleries get a click helper; other types have no case here, and
     * mBaseItemClickHelper keeps its previous value, null on a new fragment.
     */
    private void initBaseGalleryHelper()
    {
        switch (mGalleryData.mContentType)
        {
            case WALLPAPER:
                mBaseItemClickHelper = new WallpaperItemClickHelper(GalleryFragment.this);
                break;
            case IMAGE:
                mBaseItemClickHelper = new ImageItemClickHelper(GalleryFragment.this);
                break;
        }
    }

    /**
     * The back action checks the preview's visibility and hides both of these views once its close
     * animation ends.
     */
    private void initWallpaperFullPreview()
    {
        mRevealFrameLayout = (RevealFrameLayout) mRootView.findViewById(R.id.RevealFrameLayout);
        mWallpaperFullPreview = (WallpaperFullPreview) mRootView.findViewById(R.id.WallpaperFullPreview);
    }

    /**
     * Sets the bottom progress view to use its slide animation; showLoadingProgressView and
     * hideLoadingProgressView drive it.
     */
    private void initBottomLoadingProgressView()
    {
        dorlebexLoadingProgressView = (DorlebexLoadingProgressView) mRootView.findViewById(R.id.galleryAnimatedLoadingView);
        dorlebexLoadingProgressView.useSlideAnimation(true);
    }

    /**
     * Initialises the gallery data with the activity first, because the title and icon read at the
     * end come from it. It then wires the top bar actions, shows the kid's coin balance and picks
     * which icons appear for the content type.
     */
    public void initTopBar()
    {
        mGalleryData.init(getActivity());

        mTopBar = (TopBar) mRootView.findViewById(R.id.GalleryTopBar);
        mTopBar.initTopBar(getActivity(), TopBar.TOP_BAR_TYPE.GALLERY);
        mTopBar.setTopBarStatus(true);
        mTopBar.setOnTopBarListener(new TopBar.OnTopBarListener()
        {
            @Override
            public void onClick(TopBar.TOP_BAR_ACTION action)
            {
                switch (action)
                {
                    // Back unwinds one layer per press: it closes any loading dialog and cancels a
                    // pending wallpaper request, then closes the full preview if it is open,
                    // otherwise leaves search or filter mode, otherwise switches the pager from
                    // search back to categories, and only then lets the activity go back.
                    case GO_BACK:
                        if(mDorlebexLoadingDialog != null)
                        {
                            mDorlebexLoadingDialog.closeDialog();
                        }

                        //Cancel current request dialog that is in loading state
                        if(mGalleryData.mContentType == CONTENT_TYPE.WALLPAPER &&
                                mBaseItemClickHelper instanceof WallpaperItemClickHelper)
                        {
                            ((WallpaperItemClickHelper)mBaseItemClickHelper).cancelLoadingWalpaperRequest();
                        }
                        // With the preview open, this press only closes it; the grid and the mode
                        // flags stay as they are.
                        if(mWallpaperFullPreview.getVisibility() == View.VISIBLE)
                        {
                            mWallpaperFullPreview.animateCloseView(new Animator.AnimatorListener()
                            {
                                @Override
                                public void onAnimationStart(Animator animation)
                                {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    // Both views are hidden after the animation ends rather than
                                    // before, so the close animation is still visible.
                                    mRevealFrameLayout.setVisibility(View.INVISIBLE);
                                    mWallpaperFullPreview.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation)
                                {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation)
                                {

                                }
                            });
                        }
                        else
                        {
							// Leaving search or filter mode restores the gallery title, resets the
							// item type to GALLERY and refills the adapter from mCurrentContent.
							// mAlternativeContent is left as it is and gets overwritten by the
							// next search or filter.
							if(mIsInSearchMode || mIsInFilltersMode)
							{
								//Return to cooly header
								mTopBar.setTitle(mGalleryData.mGalleryTitle);
								mIsInSearchMode = false;
								mIsInFilltersMode = false;
								mGalleryData.mItemType = ITEM_TYPE.GALLERY;
                                mAdapter.clearContent();
								mAdapter.setContent(mCurrentContent, mGalleryData.mContentType, mGalleryData.mItemType,
                                        mNumberOfColumns, true);
                                // A fresh layout manager with the current column count is
                                // installed along with the main content.
                                mLayoutManager = new GridLayoutManager(getActivity(), mNumberOfColumns);
                                mRecyclerView.setLayoutManager(mLayoutManager);
							}
							else
							{
								// Page 1 is the search view, so backing out of it shows the
								// categories again.
								if(mCategotiesAndSearchViewPager.getCurrentItem() == 1)
								{
									//Search in Progress switch back to Cooly's Headers
									mCategotiesAndSearchViewPager.setCurrentItem(0);
								}
								else
								{
									getActivity().onBackPressed();
								}
							}
                        }
                        break;
                    case SEARCH:
                        // Opening search only switches the pager; onPageSelected then shows the
                        // keyboard.
                        mCategotiesAndSearchViewPager.setCurrentItem(1);
                        break;
                    case COINS_BALANCE_CLICKED:
                    	// Guests get a local broadcast asking for the guest-mode dialog, tagged
                    	// with the screen name and the label "Buy Coins Clicked", instead of the
                    	// coins purchase dialog. Both paths derive the screen name from a
                    	// ContentItem that carries the gallery's item and content types.
                    	if(!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest())
						{
							ContentItem contentItem = new ContentItem();
							contentItem.setItemType(mGalleryData.mItemType);
							contentItem.setContentType(mGalleryData.mContentType);
							String activeScreenName = LogEventHelper.convertContentItemToScreenName(contentItem, false);
							new BuyCoinsDialogFragment(getActivity()).openDialog(activeScreenName);
						}
                        else
						{
							ContentItem contentItem = new ContentItem();
							contentItem.setItemType(mGalleryData.mItemType);
							contentItem.setContentType(mGalleryData.mContentType);
							String activeScreenName = LogEventHelper.convertContentItemToScreenName(contentItem, false);

							Intent intent = new Intent(UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
							intent.putExtra("CallingScreen", activeScreenName);
							intent.putExtra("Label", "Buy Coins Clicked");
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						}
                        break;
                    default:
                        break;
                }
            }
        });

        // The initial balance comes from the active kid, the same source the refresh handler uses.
        int currentCoinBalance = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getCoinsBalance();
        mTopBar.setCoinsBalance(GalleryFragmentHelper.convertCoinsBalanceToString(currentCoinBalance), false);

        mTopBar.setTitle(mGalleryData.mGalleryTitle);
        mTopBar.setIcon(mGalleryData.mGalleryIconID);

        // Image and wallpaper galleries hide both the search and the coins icons; website, game
        // and video show search only; any other type shows both.
        if(mGalleryData.mContentType == CONTENT_TYPE.IMAGE)
        {
            mTopBar.setSearchIconVisibility(false);
            mTopBar.setCoinsIconVisibility(false);
        }
        else if(mGalleryData.mContentType == CONTENT_TYPE.WALLPAPER)
		{
			mTopBar.setSearchIconVisibility(false);
			mTopBar.setCoinsIconVisibility(false);
		}
        else if(mGalleryData.mContentType == CONTENT_TYPE.WEB_SITE)
        {
            mTopBar.setSearchIconVisibility(true);
            mTopBar.setCoinsIconVisibility(false);
        }
        else if(mGalleryData.mContentType == CONTENT_TYPE.GAME)
        {
            mTopBar.setSearchIconVisibility(true);
            mTopBar.setCoinsIconVisibility(false);
        }
		else if(mGalleryData.mContentType == CONTENT_TYPE.VIDEO)
		{
			mTopBar.setSearchIconVisibility(true);
			mTopBar.setCoinsIconVisibility(false);
		}
		else
		{
            mTopBar.setSearchIconVisibility(true);
            mTopBar.setCoinsIconVisibility(true);
        }
    }

    /**
     * Sizes the pager from the shorter screen side: scale 0.17 on normal screens, 0.11 on xlarge
     * and 0.15 otherwise, so a normal screen whose smaller side is 1080 px gets a pager of
     * (int)(1080 × 0.17) = 183 px. It then builds the category strip and the search view as the
     * pager's two pages and hides the pager for image and wallpaper galleries.
     */
    protected void initCategoriesAndSearchViewPager()
    {
        float scaleSize = 0.15f;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            scaleSize = 0.17f;
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            scaleSize = 0.11f;
        }

        mCategotiesAndSearchViewPager = (AutoScrollViewPager)mRootView.findViewById(R.id.CategoriesAndSearchViewPager);
        // Manual swiping is off, so pages change only through setCurrentItem from the top bar
        // actions.
        mCategotiesAndSearchViewPager.setIsCanManualySwipe(false);

        RelativeLayout.LayoutParams relativeLayoutParams =
                (RelativeLayout.LayoutParams)mCategotiesAndSearchViewPager.getLayoutParams();

        // Taking the smaller of the two DeviceUtils.getScreenSize values keeps the height the same
        // in portrait and landscape.
        int viewPagerHeight = (int)(Math.min(
                DeviceUtils.getScreenSize(getActivity(), true),
                DeviceUtils.getScreenSize(getActivity(), false))*scaleSize);

        mViewPagerHeight = viewPagerHeight;
        relativeLayoutParams.height = viewPagerHeight;
        mCategotiesAndSearchViewPager.setLayoutParams(relativeLayoutParams);

        if(mGalleryData.mContentType == CONTENT_TYPE.IMAGE
                || mGalleryData.mContentType == CONTENT_TYPE.WALLPAPER)
        {
            // The layout params keep the computed height, but the stored value drops to 0, so the
            // grid gets no top padding and the search view built below receives 0.
            mViewPagerHeight = 0;
        }
        int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.GalleryItemMargin);
        // A top padding equal to the pager height reserves room above the first row; the sides and
        // bottom use the gallery item margin.
        mRecyclerView.setPadding(margin,mViewPagerHeight,margin,margin);
        // setHasFixedSize tells the RecyclerView that adapter changes do not change its own size.
        mRecyclerView.setHasFixedSize(true);

        mCategotiesAndSearchViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Each page change posts a keyboard action 200 ms later: show on the search page,
                // hide on the categories page.
                if(position == 1)
                {
                    mCategotiesAndSearchViewPager.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mSearchView.showKeyboard();
                        }
                    }, 200);
                }
                else
                {
                    mCategotiesAndSearchViewPager.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mSearchView.hideKeyboard();
                        }
                    }, 200);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });


        mGalleryCategoriesHorizontalScrollView = new GalleryCategoriesHorizontalScrollView(getActivity());
        mGalleryCategoriesHorizontalScrollView.setBackgroundColor(Color.parseColor("#eeffffff"));
        mGalleryCategoriesHorizontalScrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        mGalleryCategoriesHorizontalScrollView.setVerticalScrollBarEnabled(false);
        mGalleryCategoriesHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		// Category clicks split three ways: ADD_CONTENT opens parental control with true and
		// MANAGE_CONTENT with false, guests get the guest-mode broadcast labelled "Manage Content
		// Clicked" in both cases, and every other category is logged and loaded as a filter from
		// page 0.
		mGalleryCategoriesHorizontalScrollView.setGalleryCategoryListener(new GalleryCategoryListener()
        {
            @Override
            public void onItemClick(String categoryTitle, CategoryType categoryType)
            {
                ContentItem contentItem = new ContentItem();
                contentItem.setItemType(mGalleryData.mItemType);
                contentItem.setContentType(mGalleryData.mContentType);

                if(categoryType == CategoryType.ADD_CONTENT)
                {
                    if(!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest())
                    {
                        ContentItemAndGalleryClickHelper.performParentalControlClick(getActivity(), mTopBar, true, mGalleryData.mContentType);
                    }
                    else
                    {
                        Intent intent = new Intent(UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                        intent.putExtra("CallingScreen", LogEventHelper.convertContentItemToScreenName(contentItem, false));
                        intent.putExtra("Label", "Manage Content Clicked");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }
                else if(categoryType == CategoryType.MANAGE_CONTENT)
                {
                    if(!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest())
                    {
                        ContentItemAndGalleryClickHelper.performParentalControlClick(getActivity(), mTopBar, false, mGalleryData.mContentType);
                    }
                    else
                    {
                        Intent intent = new Intent(UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                        intent.putExtra("CallingScreen", LogEventHelper.convertContentItemToScreenName(contentItem, false));
                        intent.putExtra("Label", "Manage Content Clicked");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }
                else
                {
                    LogEventHelperTypeClick.sendOnFilterContentClickLog(getActivity(),
                            LogEventHelper.convertContentItemToScreenName(contentItem, false),
                            categoryType.name());
                    // The category is kept so onLoadMore can request later pages of the same
                    // filter.
                    mFilterCategoryType = categoryType;

                    if(mRecycleEndlessScrollListener != null)
                    {
                        // The endless listener is marked as loading before the page 0 filter
                        // request goes out.
                        mRecycleEndlessScrollListener.setLoadingTrue();
                    }
                    loadFilteredItems(0, categoryType);
                }
            }
        });

        // Starts from the enum's name for the type and swaps in a localized string for video, game
        // and website; other types keep the enum name.
        String contentTypeTitle = CONTENT_TYPE.getNameFromType(mGalleryData.mContentType);
        switch (mGalleryData.mContentType)
        {
            case VIDEO:
                contentTypeTitle = getActivity().getString(R.string.Video);
                break;
            case GAME:
                contentTypeTitle = getActivity().getString(R.string.Game);
                break;
            case WEB_SITE:
                contentTypeTitle = getActivity().getString(R.string.Website);
                break;
        }

        // The search view is built with mViewPagerHeight, which is already 0 for image and
        // wallpaper galleries.
        mSearchView = new SearchView(getActivity(), mViewPagerHeight, contentTypeTitle, mGalleryData.mContentType);
        mSearchView.setSearchViewListener(new SearchViewListener()
        {
            @Override
            public void onSeachClicked(String searchTerm)
            {
                ContentItem contentItem = new ContentItem();
                contentItem.setItemType(mGalleryData.mItemType);
                contentItem.setContentType(mGalleryData.mContentType);
                LogEventHelperTypeClick.sendSearchPerformedLog(getActivity(),
                        LogEventHelper.convertContentItemToScreenName(contentItem, false),
                        searchTerm);

                // The search is logged before this check, so a null term is logged but starts no
                // request; otherwise the term is stored for paging and page 0 is requested.
                if(searchTerm != null)
                {
                    mLastSearchTerm = searchTerm;
                    searchForContent(mLastSearchTerm, 0);
                }
            }
        });

        // The insertion order fixes the page indexes, categories at 0 and search at 1, which the
        // back and search actions depend on.
        ArrayList<View> views = new ArrayList<View>();
        views.add(mGalleryCategoriesHorizontalScrollView);
        views.add(mSearchView);
        mViewPagerAdapter = new CategoriesAndSearchViewPagerAdapter(views);
        mCategotiesAndSearchViewPager.setAdapter(mViewPagerAdapter);

        if(mGalleryData.mContentType != CONTENT_TYPE.IMAGE
                && mGalleryData.mContentType != CONTENT_TYPE.WALLPAPER)
        {
            // The pager is shown only for galleries other than images and wallpapers, matching the
            // zero padding set above.
            mCategotiesAndSearchViewPager.setVisibility(View.VISIBLE);
        }
        else
        {
            mCategotiesAndSearchViewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the adapter and the column count, installs the item click listener and connects
     * RecyclerView scrolling to the endless listener. The scroll callback uses
     * mRecycleEndlessScrollListener, which is assigned at the end of this method; scroll callbacks
     * run on the main thread after this method returns, so the field is set by then.
     */
    private void initGridRecycleView()
    {
        mRecyclerView = (RecyclerView)mRootView.findViewById(R.id.RecyclerView);
        mAdapter = new GalleryGridViewRecycleAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // Same size and orientation table as onConfigurationChanged; for example, a normal-size
        // phone in portrait gets 2 columns.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            if (getResources().getConfiguration().orientation == 2)
            {
                mNumberOfColumns = 3;
            }
            else
            {
                mNumberOfColumns = 2;
            }
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            if (getResources().getConfiguration().orientation == 2)
            {
                mNumberOfColumns = 4;
            }
            else
            {
                mNumberOfColumns = 3;
            }
        }
        else
        {
            if (getResources().getConfiguration().orientation == 2)
            {
                mNumberOfColumns = 4;
            }
            else
            {
                mNumberOfColumns = 3;
            }
        }

        mLayoutManager = new GridLayoutManager(getActivity(), mNumberOfColumns);
        mRecyclerView.setLayoutManager(mLayoutManager);

        setClickListenerToAdapter();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // The visible count here is last minus first, so positions 6 to 11 give 5; the
                // first visible position is also saved as the shared scroll position.
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                int numberOfVisibleItems = lastVisibleItemPosition - firstVisibleItemPosition;
                mCurrentScrollPosition = firstVisibleItemPosition;

                int totalItemCount = mLayoutManager.getItemCount();
                mRecycleEndlessScrollListener.onScroll(firstVisibleItemPosition, numberOfVisibleItems, totalItemCount);
            }
        });

        // onLoadMore picks the loader by mode: search mode with a stored term pages the search,
        // filter mode pages the current filter category, and otherwise main content loads the
        // requested page.
        mRecycleEndlessScrollListener = new RecycleEndlessScrollListener(4)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount)
            {
                if (mIsInSearchMode && mLastSearchTerm != null) //Search Loading
                {
                    searchForContent(mLastSearchTerm, page);
                }
                else if(mIsInFilltersMode)
                {
                    loadFilteredItems(page, mFilterCategoryType);
                }
                else
                {
                    loadContent(page);
                }
            }
        };
    }

    private void setClickListenerToAdapter()
    {
        // Every click is logged and its position stored first, and then the click is dropped if
        // the fragment is no longer attached, visible or backed by a live activity. Items with the
        // IDs "SPECIAL_ITEM_ID_1" and "SPECIAL_ITEM_ID_2" act as action tiles, and any other item
        // with a thumbnail URL is opened according to the gallery's content type.
        mAdapter.setContentItemListener(new GalleryGridViewRecycleAdapter.ContentItemListener()
        {
            @Override
            public void onContentItemClick(final ContentItem contentItem, final int position, final int[] location)
            {
                prepareAndSendLog(contentItem, position);
                mCurrentScrollPosition = position;

                if(getActivity() == null || getActivity().isFinishing() || !isAdded() || !isVisible())
                {
                    return;
                }

                // For wallpapers the first action tile opens the camera; for other types it opens
                // parental control with false, or sends the guest-mode broadcast for guests.
                if(contentItem.getItemID() != null && contentItem.getItemID().equals("SPECIAL_ITEM_ID_1"))
                {
                    if(mGalleryData.mContentType == CONTENT_TYPE.WALLPAPER)
                    {
                        // When the permission is missing this returns false and asks for it; the
                        // camera then starts from onRequestPermissionsResult once the permission
                        // is granted.
                        if(PermissionsManager.checkCameraPermissionAndAskForIfNeeded(getActivity(), CAMERA_PERMISSION_REQUEST_CODE))
                        {
                            startCameraIntent();
                        }
                    }
                    else
                    {
                        if(!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest())
                        {
                            ContentItemAndGalleryClickHelper.performParentalControlClick(getActivity(), mTopBar, false, mGalleryData.mContentType);
                        }
                        else
                        {
                            Intent intent = new Intent(UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                            intent.putExtra("CallingScreen", LogEventHelper.convertContentItemToScreenName(contentItem, false));
                            intent.putExtra("Label", "Manage Content Clicked");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    }
                }
                else if(contentItem.getItemID() != null && contentItem.getItemID().equals("SPECIAL_ITEM_ID_2"))
                {
                    // For wallpapers the second action tile shows the kid's own images through
                    // startGalleryIntent; for other types it opens parental control with true, or
                    // sends the guest-mode broadcast labelled "Add New Content Clicked".
                    if(mGalleryData.mContentType == CONTENT_TYPE.WALLPAPER)
                    {
                        startGalleryIntent();
                    }
                    else
                    {
                        if(!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest())
                        {
                            ContentItemAndGalleryClickHelper.performParentalControlClick(getActivity(), mTopBar, true, mGalleryData.mContentType);
                        }
                        else
                        {
                            Intent intent = new Intent(UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                            intent.putExtra("CallingScreen", LogEventHelper.convertContentItemToScreenName(contentItem, false));
                            intent.putExtra("Label", "Add New Content Clicked");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    }
                }
                else if(contentItem.getThumbURL() != null)
                {
                    switch (mGalleryData.mContentType)
                    {
                        case WALLPAPER:
                            if(mBaseItemClickHelper != null)
                            {
                                mBaseItemClickHelper.onItemClick(contentItem, location);
                            }
                            break;
                        case GAME:
                            // Games and websites are opened together with the allowed-site domains
                            // built from the main content.
                            ContentItemAndGalleryClickHelper.onContentGameItemClick(getActivity(), contentItem, mAllowedSitesKeyWords, true);
                            break;
                        case WEB_SITE:
                            ContentItemAndGalleryClickHelper.onContentWebSiteItemClick(getActivity(), contentItem,mAllowedSitesKeyWords, true);
                            break;
                        case VIDEO:
                            // Video clicks open a channel for CHANNEL items and play a one-item
                            // list for ITEM items; other item types do nothing.
                            if(contentItem.getItemType() == ITEM_TYPE.CHANNEL)
                            {
                                //Open the channel inside the gallery
                                ContentItemAndGalleryClickHelper.onContentChannelItemClick(getActivity(), contentItem);
                            }
                            else if(contentItem.getItemType() == ITEM_TYPE.ITEM)
                            {
                                //Open the Video Inside Video Player
                                ContentItemAndGalleryClickHelper.onContentVideoItemClick(getActivity(), null, new ArrayList<ContentItem>(Arrays.asList(contentItem)), 0, false, true);
                            }
                            break;
                        case IMAGE:
                            // When the gallery was opened to pick an image, the activity goes back
                            // at once and the image URL is broadcast as an IMAGE_REQUEST 400 ms
                            // later, after the back step has started.
                            if(mGalleryData.mAdditionalActionType ==
                                    ADDITIONAL_ACTION_TYPE.REQUEST_MY_GALLERY_IMAGE)
                            {
                                mStaticHandler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Intent onOpenImage = new Intent(UI_UPDATE_TYPE.IMAGE_REQUEST.name());
                                        onOpenImage.putExtra(UI_UPDATE_TYPE.IMAGE_REQUEST.name(), contentItem.getThumbURL());
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(onOpenImage);
                                    }
                                }, 400);
                                getActivity().onBackPressed();
                            }
                            else
                            {
                                if(mBaseItemClickHelper != null)
                                {
                                    mBaseItemClickHelper.onItemClick(contentItem, position);
                                }
                            }
                            if(mBaseItemClickHelper != null)
                            {
                                mBaseItemClickHelper.onItemClick(contentItem, location);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * The banner's image button starts the camera for image galleries, asking for permission first
     * when needed; wallpapers and other types do nothing.
     */
    private void initNotificationMessageViews()
    {
        mNotifLayoutContainer = (RelativeLayout) mRootView.findViewById(R.id.NotifMessageRelLayout);
        mNotifTitleView = (DosisTextView) mRootView.findViewById(R.id.NotifMessageTitle);
        mNotifImageBtn = (ImageView) mRootView.findViewById(R.id.NotifImageView);
        mNotifImageBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (mGalleryData.mContentType)
                {
                    case IMAGE:
                        if(PermissionsManager.checkCameraPermissionAndAskForIfNeeded(getActivity(), CAMERA_PERMISSION_REQUEST_CODE))
                        {
                            startCameraIntent();
                        }
                        break;
                    case WALLPAPER:
                        break;
                }
            }
        });
    }

    /**
     * Only image galleries show the empty-state banner, with the no-images text and a camera icon;
     * loadImageContent hides it again once images exist.
     */
    private void showApproriateNotificationMassage()
    {
        switch (mGalleryData.mContentType)
        {
            case IMAGE:
                mNotifLayoutContainer.setVisibility(View.VISIBLE);
                mNotifTitleView.setText(R.string.GalleryNoImagesExistYet);
                mNotifImageBtn.setImageResource(R.drawable.icon_camera);
                break;
            case WALLPAPER:
                break;
        }
    }

    /**
     * Shows existing main content if there is any, otherwise schedules loadContent(0) 300 ms later
     * through the static handler. Image and wallpaper galleries use the adapter's three-argument
     * setContent, while other types also pass the column count and true, as the server loaders do.
     */
    private void setGridViewContent()
    {
        if(mCurrentContent != null && mCurrentContent.size() != 0)
        {
            if(mGalleryData != null)
            {
                if(mGalleryData.mContentType == CONTENT_TYPE.IMAGE
                        || mGalleryData.mContentType == CONTENT_TYPE.WALLPAPER)
                {
                    mAdapter.setContent(mCurrentContent, mGalleryData.mContentType, mGalleryData.mItemType);
                }
                else
                {
                    mAdapter.setContent(mCurrentContent, mGalleryData.mContentType, mGalleryData.mItemType,
                            mNumberOfColumns, true);
                }
            }
            // Restores the shared scroll position once the content is set.
            mRecyclerView.scrollToPosition(mCurrentScrollPosition);
        }
        else
        {
            mStaticHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    loadContent(0);
                }
            }, 300);
        }
    }

    /**
     * Builds the category strip per content type: websites and videos get liked, newest, recent,
     * add and manage; games the same without add; every other type liked, hot, newest and recent,
     * although the pager is hidden for images and wallpapers.
     */
    protected void setCategoriesContent()
    {
        if (mGalleryData.mContentType == CONTENT_TYPE.WEB_SITE)
        {
            ArrayList<CategoryData> categories = GalleryFragmentHelper.loadCategories(
                    CategoryType.LIKED,
                    CategoryType.NEWEST,
                    CategoryType.RECENT_ITEMS,
                    CategoryType.ADD_CONTENT,
                    CategoryType.MANAGE_CONTENT);
            mGalleryCategoriesHorizontalScrollView.setContent(categories);
        }
         else if (mGalleryData.mContentType == CONTENT_TYPE.GAME)
        {
            ArrayList<CategoryData> categories = GalleryFragmentHelper.loadCategories(
                    CategoryType.LIKED,
                    CategoryType.NEWEST,
                    CategoryType.RECENT_ITEMS,
                    CategoryType.MANAGE_CONTENT);
            mGalleryCategoriesHorizontalScrollView.setContent(categories);
        }
        else if (mGalleryData.mContentType == CONTENT_TYPE.VIDEO)
        {
            ArrayList<CategoryData> categories = GalleryFragmentHelper.loadCategories(
                    CategoryType.LIKED,
                    CategoryType.NEWEST,
                    CategoryType.RECENT_ITEMS,
                    CategoryType.ADD_CONTENT,
                    CategoryType.MANAGE_CONTENT);
            mGalleryCategoriesHorizontalScrollView.setContent(categories);
        }
        else
        {
            ArrayList<CategoryData> categories = GalleryFragmentHelper.loadCategories(
                    CategoryType.LIKED,
                    CategoryType.HOT,
                    CategoryType.NEWEST,
                    CategoryType.RECENT_ITEMS);
            mGalleryCategoriesHorizontalScrollView.setContent(categories);
        }
    }

    /**
     * Must be called before the view is created. Clears the current list in place when one exists
     * and replaces the gallery data as a whole, so the item type and additional action take the
     * values passed in.
     */
    public void setGalleryType(CONTENT_TYPE contentType, ITEM_TYPE itemType,
                               ADDITIONAL_ACTION_TYPE additionalActionType)
    {
        if(mCurrentContent != null)
        {
            mCurrentContent.clear();
        }

        mGalleryData = new GalleryData(contentType, itemType, additionalActionType);
    }

    /**
     * Builds a cache key per content type from a fixed prefix and the active kid's ID, records it
     * as mCurrentChacheDataKey and loads through cache and server; for kid ID 7 a game gallery
     * uses "GamesGalleryData_7". Images are read locally through loadImageContent, which ignores
     * pageNum. Types without a case load nothing.
     */
    protected void loadContent(final int pageNum)
    {
        switch (mGalleryData.mContentType)
        {
            case WALLPAPER:
                final String WALLPAPERS_GALLERY_DATA_CACHE_KEY =
                        mCurrentChacheDataKey = "WallpapersGalleryData_" + DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
                loadGalleryContent(
                        pageNum, WALLPAPERS_GALLERY_DATA_CACHE_KEY);
                break;
            case IMAGE:
                loadImageContent(false);
                break;
            case VIDEO:
                final String VIDEOS_GALLERY_DATA_CACHE_KEY =
                        mCurrentChacheDataKey = "ChannelsGalleryData_" + DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
                loadGalleryContent(pageNum, VIDEOS_GALLERY_DATA_CACHE_KEY);
                break;
            case GAME:
                final String GAME_GALLERY_DATA_CACHE_KEY =
                        mCurrentChacheDataKey = "GamesGalleryData_" + DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
                loadGalleryContent(pageNum, GAME_GALLERY_DATA_CACHE_KEY);
                break;
            case WEB_SITE:
                final String WEB_SITE_GALLERY_DATA_CACHE_KEY =
                        mCurrentChacheDataKey = "WebSitesGalleryData_" + DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
                loadGalleryContent(pageNum, WEB_SITE_GALLERY_DATA_CACHE_KEY);
                break;
        }
    }

    /**
     * Consults the cache only while the main list is empty; otherwise it goes straight to the
     * server for the requested page. A cache entry is applied only for page 0 with a non-empty
     * list: its items are shown, the endless listener is set to the cached page and count, and the
     * allowed sites are rebuilt. When the applied entry is not obsolete the progress view is
     * hidden and no request is made; a miss or an obsolete entry leads to a server request whose
     * page 0 answer replaces the cached items.
     */
    public void loadGalleryContent(final int pageNum, final String CACHE_KEY)
    {
        if(mCurrentContent.isEmpty())
        {
            DataCacheManager dataCacheManager =
                    DorlebexApplication.getApplicationInstance().getDataCacheManager();
            dataCacheManager.loadCachedData(CACHE_KEY, new
                    DataCacheManager.DataChacheLoadedCallback<ArrayList<ContentItem>>()
                    {
                        @Override
                        public void onDataLoaded(CachedData<?> cachedData)
                        {
                            // The result is dropped while the fragment is not visible, so neither
                            // cache content nor a server request follows.
                            if(isVisible())
                            {
                                if(cachedData == null || pageNum != 0 || cachedData.getData() == null
                                        || ((ArrayList<ContentItem>)cachedData.getData()).isEmpty())
                                {
                                    // Clearing the reference sends the code below to the server
                                    // request.
                                    cachedData = null;
                                }
                                else
                                {
                                    mCurrentContent.addAll(((ArrayList<ContentItem>)cachedData.getData()));
                                    mAdapter.setContent(mCurrentContent, mGalleryData.mContentType,
                                            mGalleryData.mItemType, mNumberOfColumns, true);

                                    // Restoring the page and count lets the next onLoadMore ask
                                    // for the page after the cached one instead of starting over.
                                    mRecycleEndlessScrollListener.setCurrentPageAndCount(cachedData.getNumOfPage(), ((ArrayList<ContentItem>)cachedData.getData()).size());
                                    mRecyclerView.scrollToPosition(mCurrentScrollPosition);
                                    extractAllowedKeysSites();
                                }

                                if(cachedData != null
                                        && !((ArrayList<ContentItem>)cachedData.getData()).isEmpty()
                                        && !cachedData.isDataAbsolete())
                                {
                                    hideLoadingProgressView();
                                }
                                else
                                {
                                    getContentFromServer(CACHE_KEY, pageNum);
                                }
                            }
                        }
                    });
        }
        else
        {
            getContentFromServer(CACHE_KEY, pageNum);
        }
    }

    /**
     * Shows the bottom progress view and requests one page, passed as a one-element string array:
     * video galleries ask for channels, every other type for items. Results go to
     * onServerResponse, and game and website galleries then rebuild the allowed-site list. On
     * error a retry dialog appears only while the main list is still empty, so a failed later page
     * only stops the progress view.
     */
    public void getContentFromServer(final String dataCacheKey, final int pageNum)
    {
        showLoadingProgressView();
        if(mGalleryData.mContentType == CONTENT_TYPE.VIDEO)
        {
            GalleryFragmentHelper.loadChanels(mGalleryData.mContentType, new String[]{String.valueOf(pageNum)},
                    new WebServiceResultCallback<ArrayList<ContentItemsDataPage>>()
                    {
                        @Override
                        public void onResult(WebServiceResult<?> webServiceResult)
                        {
                            if(isVisible())
                            {
                                onServerResponse(webServiceResult, dataCacheKey);
                            }
                        }

                        @Override
                        public void onError(String errorCode)
                        {
                            if(isVisible())
                            {
                                if(mCurrentContent.isEmpty())
                                {
                                    onErrorServerResponse(errorCode, new BasicMessageDialog.IOnTryAgainButtonListener()
                                    {
                                        @Override
                                        public void onTryAgainClicked()
                                        {
                                            // The video retry sends the request again only while
                                            // the fragment is still attached to a live activity.
                                            if(!GalleryFragment.this.isDetached() &&
                                                    GalleryFragment.this.getActivity() != null &&
                                                    !GalleryFragment.this.getActivity().isFinishing())
                                            {
                                                getContentFromServer(dataCacheKey, pageNum);
                                            }
                                        }
                                    });
                                }
                                hideLoadingProgressView();
                            }
                        }
                    });
        }
        else
        {
            showLoadingProgressView();
            GalleryFragmentHelper.loadItems(mGalleryData.mContentType, new String[]{String.valueOf(pageNum)},
                    new WebServiceResultCallback<ArrayList<ContentItemsDataPage>>()
                    {
                        @Override
                        public void onResult(WebServiceResult<?> webServiceResult)
                        {
                            if(isVisible())
                            {
                                onServerResponse(webServiceResult, dataCacheKey);

                                if(mGalleryData.mContentType == CONTENT_TYPE.GAME
                                        || mGalleryData.mContentType == CONTENT_TYPE.WEB_SITE)
                                {
                                    extractAllowedKeysSites();
                                }
                            }
                        }

                        @Override
                        public void onError(String errorCode)
                        {
                            if(isVisible())
                            {
                                if(mCurrentContent.isEmpty())
                                {
                                    onErrorServerResponse(errorCode, new BasicMessageDialog.IOnTryAgainButtonListener()
                                    {
                                        @Override
                                        public void onTryAgainClicked()
                                        {
                                            // The item retry calls this method again with the same
                                            // key and page, with no attachment check.
                                            getContentFromServer(dataCacheKey, pageNum);
                                        }
                                    });
                                }
                                hideLoadingProgressView();
                            }
                        }
                    });
        }
    }

    /**
     * Only one load runs at a time, because a running task is cancelled before a new one starts.
     * The background step stores the list in mAlternativeContent for wallpaper loads and in
     * mCurrentContent otherwise. An empty result leaves both lists untouched and shows the
     * empty-state message and a toast instead.
     */
    public void loadImageContent(final boolean isLoadForWallpaper)
    {
		if(mLoadContentAsyncTask != null)
        {
            // cancel(true) also interrupts the running background thread; the new task then
            // replaces the reference.
            mLoadContentAsyncTask.cancel(true);
            mLoadContentAsyncTask = null;
        }

        mLoadContentAsyncTask = new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				// The result is true when no images were found, and onPostExecute reads true as
				// the empty case.
				boolean noImages = false;
                ArrayList<ContentItem> contentItemArrayList = null;

				if(isLoadForWallpaper)
				{
                    contentItemArrayList = GalleryFragmentHelper.getImagesForKid(getActivity());
				}
				else
                {
                    contentItemArrayList = GalleryFragmentHelper.getImagesForKid(getActivity());
                }

                if(!contentItemArrayList.isEmpty())
                {
                    if(isLoadForWallpaper)
                    {
                        // The list reference is replaced on the background thread; the adapter
                        // reads it later in onPostExecute on the main thread.
                        mAlternativeContent = contentItemArrayList;
                    }
                    else
                    {
                        mCurrentContent = contentItemArrayList;
                    }
                }
                else
                {
                    noImages = true;
                }
				return noImages;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// onPostExecute runs on the main thread and does nothing once the activity is gone
				// or finishing.
				if(getActivity() != null && !getActivity().isFinishing())
				{
					if(result) //No Images
					{
						// The empty case leaves both lists and the adapter as they were and only
						// shows the banner and a short toast.
						showApproriateNotificationMassage();
						DorlebexApplication.getApplicationInstance().getToastManager().
								showToast(R.string.GalleryNoImagesExistYet, Toast.LENGTH_SHORT);
					}
					else
					{
                        // With images present the banner is hidden, the adapter cleared, a fresh
                        // layout manager installed and the click listener set again before the
                        // chosen list is shown.
                        mNotifLayoutContainer.setVisibility(View.GONE);
                        mAdapter.clearContent();
                        mLayoutManager = new GridLayoutManager(getActivity(), mNumberOfColumns);
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        setClickListenerToAdapter();

						if(isLoadForWallpaper)
						{
							mAdapter.setContent(mAlternativeContent, mGalleryData.mContentType,
                                    mGalleryData.mItemType);
						}
						else
						{
                            mAdapter.setContent(mCurrentContent, mGalleryData.mContentType,
                                    mGalleryData.mItemType);
                        }
                        mRecyclerView.scrollToPosition(mCurrentScrollPosition);
					}
				}
			}
		};

        //Run Loading Process
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            mLoadContentAsyncTask.execute();
        }
        else
        {
            mLoadContentAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Page 0 opens the modal loading dialog and later pages use the bottom progress view. Results
     * go to mAlternativeContent, search mode is switched on, and the adapter is refilled with
     * false as its last argument. The title becomes the capitalized app name followed by " results
     * for '", the term and "'".
     */
    protected void searchForContent(final String searchTerm, final int page)
    {
		if(page == 0)
		{
            if(mDorlebexLoadingDialog == null)
            {
                mDorlebexLoadingDialog = new DorlebexLoadingDialog(getActivity());
            }
			mDorlebexLoadingDialog.openDialog();
		}
		else
		{
			showLoadingProgressView();
        }
        GalleryFragmentHelper.searchForContent(mGalleryData.mContentType, searchTerm,
                new String[]{String.valueOf(page)},
                new WebServiceResultCallback<ArrayList<ContentItemsDataPage>>()
				{
                    @Override
                    public void onResult(WebServiceResult<?> webServiceResult)
					{
						if(isVisible())
						{
							if(webServiceResult != null)
							{
								if(webServiceResult != null)
								{
									ArrayList<ContentItemsDataPage> dataArray =
											(ArrayList<ContentItemsDataPage>)webServiceResult.getData();

									if(dataArray != null && !dataArray.isEmpty())
									{
										if(dataArray.get(0).getContentItems() != null)
										{
											// The page number in the response, not the requested
											// page, decides between replacing and appending.
											if(dataArray.get(0).getPageNum() == 0) //New Clean Content
											{
												mAlternativeContent.clear();
												mAlternativeContent.addAll(dataArray.get(0).getContentItems());

                                            }
                                            else
                                            {
                                                mAlternativeContent.addAll(dataArray.get(0).getContentItems());
                                            }

                                            if(mGalleryData.mContentType == CONTENT_TYPE.VIDEO)
                                            {
                                                // Video search results are shown as channels.
                                                mGalleryData.mItemType = ITEM_TYPE.CHANNEL;
                                            }
                                            mIsInSearchMode = true;
                                            mAdapter.clearContent();
                                            mAdapter.setContent(mAlternativeContent,
                                                    mGalleryData.mContentType,
                                                    mGalleryData.mItemType,
                                                    mNumberOfColumns,
                                                    false);

                                            // Wallpaper and other types keep an empty app name, so
                                            // their title starts with " results for".
                                            String screenName = "";
                                            switch (mGalleryData.mContentType)
                                            {
                                                case WALLPAPER:
                                                    break;
                                                case VIDEO:
                                                    screenName = getString(R.string.VideosAppName);
                                                    break;
                                                case GAME:
                                                    screenName = getString(R.string.GamesAppName);
                                                    break;
                                                case WEB_SITE:
                                                    screenName = getString(R.string.BrowserAppName);
                                                    break;
                                            }

                                            String termTitle = StringUtils.capitalizeFirstLetter(screenName);
                                            if(mTopBar != null)
                                            {
                                                mTopBar.setTitle(termTitle + " results for '" + searchTerm +"'");
                                            }

                                            LogEventHelperTypeEvent.sendSearchResultLog(getActivity(), "Results", searchTerm);
                                        }
                                        else
                                        {
                                            // A response page with no item list goes to this
                                            // callback's own onError, which logs no results and
                                            // may show a retry dialog.
                                            onError(String.valueOf(ErrorCodesUtils.ERROR_GETTING_CONTENT));
                                        }
                                    }
                                    else
                                    {
                                        // An empty response logs "No results"; the no-results
                                        // dialog appears only when no earlier results are on hand,
                                        // so an empty later page stays silent.
                                        LogEventHelperTypeEvent.sendSearchResultLog(getActivity(), "No results", searchTerm);

                                        String errorMessage = null;
                                        switch (mGalleryData.mContentType)
                                        {
                                            case WALLPAPER:
                                                errorMessage = getString(R.string.GalleryNoResultWallpaper);
                                                break;
                                            case VIDEO:
                                                errorMessage = getString(R.string.GalleryNoResultVideo);
                                                break;
                                            case GAME:
                                                errorMessage = getString(R.string.GalleryNoResultGame);
                                                break;
                                            case WEB_SITE:
                                                errorMessage = getString(R.string.GalleryNoResultWebsite);
                                                break;
                                        }

                                        if(mAlternativeContent == null || mAlternativeContent.isEmpty())
                                        {
                                            // The type-specific message is formatted with
                                            // mLastSearchTerm rather than the searchTerm argument;
                                            // the two match for requests started from the search
                                            // view or from paging.
                                            errorMessage = String.format(errorMessage, mLastSearchTerm);
                                            BasicMessageDialog basicMessageDialog =
                                                    new BasicMessageDialog(getActivity(), errorMessage, R.drawable.no_result_icon);
                                            basicMessageDialog.openDialog();
                                        }
                                    }
                                }
								// The dialog and the progress view are both closed whichever
								// branch ran, since either may have been opened for this request.
								mDorlebexLoadingDialog.closeDialog();
								hideLoadingProgressView();
							}
							else
							{
								mDorlebexLoadingDialog.closeDialog();
								hideLoadingProgressView();
								onError(String.valueOf(ErrorCodesUtils.ERROR_GETTING_CONTENT));
							}
						}
					}

					@Override
					public void onError(String errorCode)
					{
						LogEventHelperTypeEvent.sendSearchResultLog(getActivity(), "No results", searchTerm);

                        if(isVisible())
						{
							// The retry dialog appears only while mCurrentContent is empty; the
							// loading dialog and progress view close in every visible case.
							if(mCurrentContent.isEmpty())
							{
								onErrorServerResponse(errorCode, new BasicMessageDialog.IOnTryAgainButtonListener()
								{
									@Override
									public void onTryAgainClicked()
									{
										searchForContent(searchTerm, page);
									}
								});
							}
							mDorlebexLoadingDialog.closeDialog();
							hideLoadingProgressView();
						}
					}
				});
	}

    /**
     * Applies a page of main content: a response page number of 0 replaces mCurrentContent and any
     * other number appends, then the adapter is refreshed and the whole list is cached under
     * cacheKey with that page number, so a later cache load resumes paging there. An empty page
     * list only re-sets the adapter with the existing items, while a null result or a page without
     * items shows an error dialog with no retry.
     */
    public void onServerResponse(WebServiceResult<?> webServiceResult, String cacheKey)
    {
        if(isVisible())
        {
            if(webServiceResult != null)
            {
                if (webServiceResult != null)
                {
                    ArrayList<ContentItemsDataPage> dataArray =
                            (ArrayList<ContentItemsDataPage>)webServiceResult.getData();

                    if (dataArray != null && !dataArray.isEmpty())
                    {
                        if (dataArray.get(0).getContentItems() != null)
                        {
                            int currentPageNumber = dataArray.get(0).getPageNum();

                            if (currentPageNumber == 0) //New Clean Content
                            {
                                // Replacing on page 0 also drops items that an earlier cache load
                                // put in the list.
                                mCurrentContent.clear();
                                mCurrentContent.addAll(dataArray.get(0).getContentItems());
                            }
                            else
                            {
                                mCurrentContent.addAll(dataArray.get(0).getContentItems());
                            }

                            mAdapter.setContent(mCurrentContent, mGalleryData.mContentType,
                                    mGalleryData.mItemType, mNumberOfColumns, true);

                            CachedData<ArrayList<ContentItem>> cachedDataObject =
                                    new CachedData<ArrayList<ContentItem>>(mCurrentContent, currentPageNumber);
                            DorlebexApplication.getApplicationInstance().getDataCacheManager()
                                    .saveCacheData(cacheKey, cachedDataObject);

                            //Do Scroll down when new content is loaded
                            if(dataArray.get(0).getPageNum() > 0 && getActivity() != null && mRecyclerView != null)
                            {
                                // After a later page the grid scrolls down by 50 dp, converted to
                                // pixels for the device, to bring the new rows into view.
                                mRecyclerView.smoothScrollBy(0, GeneralUtils.dpTOpx(getActivity(), 50));
                            }
                        }
                        else
                        {
                            onErrorServerResponse(String.valueOf(ErrorCodesUtils.ERROR_GETTING_CONTENT), null);
                        }
                    }
                    else
                    {
                        mAdapter.setContent(mCurrentContent, mGalleryData.mContentType,
                                mGalleryData.mItemType, mNumberOfColumns, true);
                    }
                }
                hideLoadingProgressView();
            }
            else
            {
                hideLoadingProgressView();
                onErrorServerResponse(String.valueOf(ErrorCodesUtils.ERROR_GETTING_CONTENT), null);
            }
        }
    }

    /**
     * Rebuilds the list from scratch with one domain per main item, in grid order, keeping
     * duplicates and whatever getItemDomain returns; with a null or empty main list the previous
     * list is kept.
     */
    public void extractAllowedKeysSites()
    {
        if(mCurrentContent != null && !mCurrentContent.isEmpty())
        {
            mAllowedSitesKeyWords = new ArrayList<String>();
            for (int i= 0; i < mCurrentContent.size(); i++)
            {
                mAllowedSitesKeyWords.add(mCurrentContent.get(i).getItemDomain());
            }
        }
    }

    /**
     * Shows the error code as text in a message dialog, with a try-again button only when a
     * callback is given. Nothing is shown unless the fragment is visible and attached to an
     * activity, so calls made while the fragment is hidden do nothing.
     */
    public void onErrorServerResponse(String errorCode, BasicMessageDialog.IOnTryAgainButtonListener callback)
    {
        if (isVisible())
        {
            FragmentActivity activityContext = getActivity();
            if (activityContext != null)
            {
                if(callback == null)
                {
                    BasicMessageDialog basicMessageDialog =
                            new BasicMessageDialog(activityContext, ErrorCodesUtils.convertErrorCodeToText(activityContext,errorCode));
                    basicMessageDialog.openDialog();
                }
                else
                {
                    BasicMessageDialog basicMessageDialog =
                            new BasicMessageDialog(activityContext, ErrorCodesUtils.convertErrorCodeToText(activityContext, errorCode), callback);
                    basicMessageDialog.openDialog();
                }
            }
        }
    }

    /**
     * Works like searchForContent but uses the global search request and sets no title and sends
     * no result logs. Results likewise go to mAlternativeContent and switch on search mode, and
     * its retry calls this method again.
     */
    private void searchForContentGlobal(final String searchTerm, final int page)
    {
        if(page == 0)
        {
            if(mDorlebexLoadingDialog == null)
            {
                mDorlebexLoadingDialog = new DorlebexLoadingDialog(getActivity());
            }
            mDorlebexLoadingDialog.openDialog();
        }
        else
        {
            showLoadingProgressView();
        }
        GalleryFragmentHelper.searchForContentGlobal(mGalleryData.mContentType, searchTerm,
                new String[]{String.valueOf(page)},
                new WebServiceResultCallback<ArrayList<ContentItemsDataPage>>()
                {
                    @Override
                    public void onResult(WebServiceResult<?> webServiceResult)
                    {
                        if(isVisible())
                        {
                            if(webServiceResult != null)
                            {
                                if(webServiceResult != null)
                                {
                                    ArrayList<ContentItemsDataPage> dataArray =
                                            (ArrayList<ContentItemsDataPage>)webServiceResult.getData();

                                    if(dataArray != null && !dataArray.isEmpty())
                                    {
                                        if(dataArray.get(0).getContentItems() != null)
                                        {
                                            // As in the local search, a response page of 0
                                            // replaces the alternative list and any other page
                                            // appends.
                                            if(dataArray.get(0).getPageNum() == 0) //New Clean Content
                                            {
                                                mAlternativeContent.clear();
                                                mAlternativeContent.addAll(dataArray.get(0).getContentItems());

                                            }
                                            else
                                            {
                                                mAlternativeContent.addAll(dataArray.get(0).getContentItems());
                                            }

                                            if(mGalleryData.mContentType == CONTENT_TYPE.VIDEO)
                                            {
                                                mGalleryData.mItemType = ITEM_TYPE.CHANNEL;
                                            }
                                            mIsInSearchMode = true;
                                            mAdapter.clearContent();
                                            mAdapter.setContent(mAlternativeContent,
                                                    mGalleryData.mContentType,
                                                    mGalleryData.mItemType,
                                                    mNumberOfColumns,
                                                    false);
                                        }
                                        else
                                        {
                                            onError(String.valueOf(ErrorCodesUtils.ERROR_GETTING_CONTENT));
                                        }
                                    }
                                    else
                                    {
                                        String errorMessage = null;
                                        switch (mGalleryData.mContentType)
                                        {
                                            case WALLPAPER:
                                                errorMessage = getString(R.string.GalleryNoResultWallpaper);
                                                break;
                                            case VIDEO:
                                                errorMessage = getString(R.string.GalleryNoResultVideo);
                                                break;
                                            case GAME:
                                                errorMessage = getString(R.string.GalleryNoResultGame);
                                                break;
                                            case WEB_SITE:
                                                errorMessage = getString(R.string.GalleryNoResultWebsite);
                                                break;
                                        }

                                        // The no-results dialog appears only when no earlier
                                        // results are on hand, formatted with mLastSearchTerm.
                                        if(mAlternativeContent == null || mAlternativeContent.isEmpty())
                                        {
                                            errorMessage = String.format(errorMessage, mLastSearchTerm);
                                            BasicMessageDialog basicMessageDialog =
                                                    new BasicMessageDialog(getActivity(), errorMessage, R.drawable.no_result_icon);
                                            basicMessageDialog.openDialog();
                                        }
                                    }
                                }
                                mDorlebexLoadingDialog.closeDialog();
                                hideLoadingProgressView();
                            }
                            else
                            {
                                mDorlebexLoadingDialog.closeDialog();
                                hideLoadingProgressView();
                                onError(String.valueOf(ErrorCodesUtils.ERROR_GETTING_CONTENT));
                            }
                        }
                    }

                    @Override
                    public void onError(String errorCode)
                    {
                        if(isVisible())
                        {
                            // As in searchForContent, the retry dialog appears only while
                            // mCurrentContent is empty.
                            if(mCurrentContent.isEmpty())
                            {
                                onErrorServerResponse(errorCode, new BasicMessageDialog.IOnTryAgainButtonListener()
                                {
                                    @Override
                                    public void onTryAgainClicked()
                                    {
                                        searchForContentGlobal(searchTerm, page);
                                    }
                                });
                            }
                            mDorlebexLoadingDialog.closeDialog();
                            hideLoadingProgressView();
                        }
                    }
                });
    }

    /**
     * Start the Camera Activity
     */
    public void startCameraIntent()
    {
        // create parameters for the new image entry
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, PICTURE_TITLE_AND_DESCRIPTION);
        values.put(MediaStore.Images.Media.DESCRIPTION, PICTURE_TITLE_AND_DESCRIPTION);

        // keep the output uri for later usage (also in onSaveInstanceState)
        mWallpaperUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // The capture action and output URI go to the app's own PhotoCameraActivity;
        // onActivityResult looks first for an "ImageURI" extra from it.
        Intent intent = new Intent(getActivity(), PhotoCameraActivity.class);
        intent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mWallpaperUri);

        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, CAMERA_PIC_REQUEST_CODE);
    }

    /**
     * No external gallery is opened: the kid's images are loaded through the wallpaper filter into
     * mAlternativeContent, in filter mode.
     */
    public void startGalleryIntent()
    {
        loadFilteredItems(0, CategoryType.WALLPAPER);
    }

    /**
     * Acts only on a successful camera result. The background URL prefers the "ImageURI" extra and
     * otherwise falls back to the file path resolved from mWallpaperUri. The updated kid is stored
     * in the session and in the kids table, the change is logged with the source "Camera", and
     * REFRESH_WALLPAPER is broadcast locally.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppLogger.printDebbugLog(TAG, ">>>onActivityResult: "+TAG);
        if (requestCode == CAMERA_PIC_REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                String highCameraURI = null;
                if(data != null && data.hasExtra("ImageURI"))
                {
                    highCameraURI = data.getExtras().getString("ImageURI");
                    AppLogger.printDebbugLog(TAG, ">>>>CAMERA_PICTURE High quality URI = " + data.getExtras().getString("ImageURI"));
                }

                // The path is resolved even when the extra is present; it is then used only in the
                // debug log.
                String wallpaperPath = DeviceUtils.getPicturePathFromUri(getActivity(), mWallpaperUri);
                KidData activeKid = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
				if(highCameraURI != null)
				{
                	activeKid.setKidDesktopBackgroundURL(highCameraURI);
				}
                else
                {
                    activeKid.setKidDesktopBackgroundURL(wallpaperPath);
                }

                // The kid goes back to the session and, as a one-element list, to the kids table.
                DorlebexApplication.getApplicationInstance().getActiveSession().setKidData(activeKid);
                ArrayList<KidData> kidDatas = new ArrayList<KidData>();
                kidDatas.add(activeKid);
                DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidDatas);

                LogEventHelperTypeEvent.sendWallpaperSetLog(getActivity(), "Camera", null);

				//Refresh Wallpaper
				Intent wallpaperUiUpdate = new Intent(UI_UPDATE_TYPE.REFRESH_WALLPAPER.name());
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(wallpaperUiUpdate);

                AppLogger.printDebbugLog(TAG, ">>>>CAMERA_PICTURE mWallpaperUri = " + mWallpaperUri);
                AppLogger.printDebbugLog(TAG, ">>>>CAMERA_PICTURE wallpaperPath = " + wallpaperPath);
            }
        }
    }

    /**
     * Records the category, switches on filter mode and starts the matching load. Server filters
     * use a cache key of "GalleryFilteredData" plus the content type name, the filter or sort
     * name, "_" and the kid ID, stored as mCurrentChacheDataKey. LIKED sends filter LIKED with no
     * sort or order; HOT sends HOT with MOST_POPULAR and NONE; NEWEST sends NEW with NEWEST and
     * DESCENDING. RECENT_ITEMS and WALLPAPER load locally and ignore pageNum, and a null or any
     * other category starts nothing.
     */
    protected void loadFilteredItems(final int pageNum, CategoryType categoryType)
    {
        mCategoryType = categoryType;
        if(mCategoryType != null)
        {
            switch (mCategoryType)
            {
                case LIKED:
                    mIsInFilltersMode = true;
                    String CACHE_GALLERY_LIST_DATA_LIKED_KEY =
                            mCurrentChacheDataKey = "GalleryFilteredData" +
                                    CONTENT_TYPE.getNameFromType(mGalleryData.mContentType) +
                                    FILTER_TYPE.getNameFromType(FILTER_TYPE.LIKED) + "_" +
                                    DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();

                    loadFilteredItemsFromServer(CACHE_GALLERY_LIST_DATA_LIKED_KEY, pageNum,
                            FILTER_TYPE.LIKED, null, null);
                    break;

                case HOT:
                    mIsInFilltersMode = true;
                    String CACHE_GALLERY_LIST_DATA_HOT_KEY =
                            mCurrentChacheDataKey = "GalleryFilteredData" +
                                    CONTENT_TYPE.getNameFromType(mGalleryData.mContentType) +
                                    SORT_TYPE.getNameFromType(SORT_TYPE.MOST_POPULAR) + "_" +
                                    DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();

                    loadFilteredItemsFromServer(CACHE_GALLERY_LIST_DATA_HOT_KEY, pageNum,
                            FILTER_TYPE.HOT, SORT_TYPE.MOST_POPULAR, ORDER_TYPE.NONE);
                    break;

                case NEWEST:
                    mIsInFilltersMode = true;
                    String CACHE_GALLERY_LIST_DATA_NEWEST_KEY =
                            mCurrentChacheDataKey = "GalleryFilteredData" +
                                    CONTENT_TYPE.getNameFromType(mGalleryData.mContentType) +
                                    SORT_TYPE.getNameFromType(SORT_TYPE.NEWEST) + "_" +
                                    DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();

                    loadFilteredItemsFromServer(CACHE_GALLERY_LIST_DATA_NEWEST_KEY, pageNum,
                            FILTER_TYPE.NEW, SORT_TYPE.NEWEST, ORDER_TYPE.DESCENDING);
                    break;

                case RECENT_ITEMS:
                    mIsInFilltersMode = true;
                    loadRecentContent();
                    break;
                case WALLPAPER:
                    mIsInFilltersMode = true;
                    // The filter category is set here because this case is also reached from
                    // startGalleryIntent, not only from a category click.
                    mFilterCategoryType = CategoryType.WALLPAPER;
                    loadImageContent(true);
                    break;
            }
        }
    }

    /**
     * Opens the modal dialog for page 0 and the bottom progress view otherwise, then requests the
     * filtered page. Results go to onFilteredServerResponse, followed by an allowed-site rebuild
     * for websites and games, which reads mCurrentContent. On error the retry dialog appears only
     * while mCurrentContent is empty, and both loading indicators close.
     */
    public void loadFilteredItemsFromServer(final String cacheDataKey, final int pageNum,
                                            final FILTER_TYPE filterType, final SORT_TYPE sortType,
                                            final ORDER_TYPE orderType)
    {
        if(pageNum == 0)
        {
            if(mDorlebexLoadingDialog == null)
            {
                mDorlebexLoadingDialog = new DorlebexLoadingDialog(getActivity());
            }
            mDorlebexLoadingDialog.openDialog();
        }
        else
        {
            showLoadingProgressView();
        }
        GalleryFragmentHelper.loadFilteredItems(mGalleryData.mContentType, filterType, sortType, orderType,
                new String[]{String.valueOf(pageNum)},
                new WebServiceResultCallback<ArrayList<ContentItemsDataPage>>()
        {
            @Override
            public void onResult(WebServiceResult<?> webServiceResult)
            {
                if(isVisible())
                {
                    onFilteredServerResponse(webServiceResult, cacheDataKey, filterType);
                    if(mGalleryData.mContentType == CONTENT_TYPE.WEB_SITE
                            || mGalleryData.mContentType == CONTENT_TYPE.GAME)
                    {
                        extractAllowedKeysSites();
                    }
                }
            }

            @Override
            public void onError(String errorCode)
            {
                if(isVisible())
                {
                    if(mCurrentContent.isEmpty())
                    {
                        onErrorServerResponse(errorCode, new BasicMessageDialog.IOnTryAgainButtonListener()
                        {
                            @Override
                            public void onTryAgainClicked()
                            {
                                // The retry repeats the request with the same key, page, filter,
                                // sort and order.
                                loadFilteredItemsFromServer(cacheDataKey, pageNum,
                                        filterType, sortType, orderType);
                            }
                        });
                    }
                    hideLoadingProgressView();
                    mDorlebexLoadingDialog.closeDialog();
                }
            }
        });
    }

    /**
     * Applies a filtered page to mAlternativeContent the way onServerResponse applies main pages:
     * a response page of 0 replaces and any other appends. The list is cached with its page number
     * and the value 5, video galleries switch to CHANNEL items, later pages scroll down by 50 dp,
     * and the title becomes the capitalized filter name, a space and the app name. An empty page
     * list ends filter mode and, only for LIKED, shows a no-liked-items toast.
     */
    public void onFilteredServerResponse(WebServiceResult<?> webServiceResult,
                                         String cacheKey, FILTER_TYPE filterType)
    {
        if(webServiceResult != null && isVisible())
        {
            if (webServiceResult != null)
            {
                ArrayList<ContentItemsDataPage> dataArray =
                        (ArrayList<ContentItemsDataPage>)webServiceResult.getData();

                String screenName = "";
                if (dataArray != null && !dataArray.isEmpty())
                {
                    mIsInFilltersMode = true;

                    if (dataArray.get(0).getContentItems() != null)
                    {
                        int currentPageNumber = dataArray.get(0).getPageNum();
                        if (currentPageNumber == 0) //New Clean Content
                        {
                            mAlternativeContent.clear();
                            mAlternativeContent.addAll(dataArray.get(0).getContentItems());
                        }
                        else
                        {
                            mAlternativeContent.addAll(dataArray.get(0).getContentItems());
                        }

                        if(mGalleryData.mContentType == CONTENT_TYPE.VIDEO)
                        {
                            mGalleryData.mItemType = ITEM_TYPE.CHANNEL;
                        }
                        mAdapter.setContent(mAlternativeContent, mGalleryData.mContentType,
                                mGalleryData.mItemType, mNumberOfColumns, false);

                        CachedData<ArrayList<ContentItem>> cachedDataObject =
                                new CachedData<ArrayList<ContentItem>>(mAlternativeContent, currentPageNumber, 5);
                        DorlebexApplication.getApplicationInstance().getDataCacheManager()
                                .saveCacheData(cacheKey, cachedDataObject);

                        //Do Scroll down when new content is loaded
                        if(dataArray.get(0).getPageNum() > 0 && getActivity() != null && mRecyclerView != null)
                        {
                            mRecyclerView.smoothScrollBy(0, GeneralUtils.dpTOpx(getActivity(), 50));
                        }

                        switch (mGalleryData.mContentType)
                        {
                            case WALLPAPER:
                                break;
                            case VIDEO:
                                screenName = getString(R.string.VideosAppName);
                                break;
                            case GAME:
                                screenName = getString(R.string.GamesAppName);
                                break;
                            case WEB_SITE:
                                screenName = getString(R.string.BrowserAppName);
                                break;
                        }
                        // Wallpaper and other types keep an empty app name, so the title is the
                        // filter name followed by a space.
                        String capitalAppName = StringUtils.capitalizeFirstLetter(screenName);
                        if(mTopBar != null)
                        {
                            mTopBar.setTitle(StringUtils.capitalizeFirstLetter(FILTER_TYPE.getNameFromType(filterType)) + " " + capitalAppName);
                        }
                    }
                    else
                    {
                        onErrorServerResponse(String.valueOf(ErrorCodesUtils.ERROR_GETTING_CONTENT), null);
                    }
                }
                else
                {
                    //Show toast that there are no Liked Items
                    switch (mGalleryData.mContentType)
                    {
                        case WALLPAPER:
                            break;
                        case VIDEO:
                            screenName = getString(R.string.VideosAppName);
                            break;
                        case GAME:
                            screenName = getString(R.string.GamesAppName);
                            break;
                        case WEB_SITE:
                            screenName = getString(R.string.BrowserAppName);
                            break;
                    }

                    if (filterType == FILTER_TYPE.LIKED)
                    {
                        // The app name is lowercased with Locale.US, independent of the device
                        // locale, before its first letter is capitalized for the toast.
                        String capitalAppName = StringUtils.capitalizeFirstLetter(screenName.toLowerCase(Locale.US));
                        DorlebexApplication.getApplicationInstance().getToastManager().showToast(String.format(getString(R.string.NoLikedItemsToast), capitalAppName), Toast.LENGTH_LONG);
                    }
                    // Filter mode ends, so onLoadMore and the back action treat the grid as main
                    // content again; the adapter is not refilled here.
                    mIsInFilltersMode = false;
                }
            }
            hideLoadingProgressView();
            mDorlebexLoadingDialog.closeDialog();

        }
        else
        {
            // Reached for a null result or a hidden fragment; in the hidden case
            // onErrorServerResponse shows nothing because it checks visibility as well.
            hideLoadingProgressView();
            onErrorServerResponse(String.valueOf(ErrorCodesUtils.ERROR_GETTING_CONTENT), null);
        }
    }

    /**
     * Reads the recently used items for this content type locally, then asks the server to filter
     * their IDs and keeps the local items whose IDs come back, in local order. The result fills
     * mAlternativeContent in filter mode, with item type CHANNEL for every content type, and the
     * grid is titled "Recent" plus the app name. With no local items a no-recent-items toast
     * appears and filter mode ends; a server error only closes the dialog.
     */
    protected void loadRecentContent()
    {
        GalleryFragmentHelper.loadRecentItems(mGalleryData.mContentType,
                new GalleryFragmentHelper.LoadContentCallback()
                {
                    @Override
                    public void onLoadFinished(final ArrayList<ContentItem> content)
                    {
                        if (content != null && !content.isEmpty())
                        {
                            ArrayList<String> contentIds = new ArrayList<String>();
                            for (ContentItem item : content)
                            {
                                contentIds.add(item.getItemID());
                            }

                            if(mDorlebexLoadingDialog == null)
                            {
                                mDorlebexLoadingDialog = new DorlebexLoadingDialog(getActivity());
                            }
                            mDorlebexLoadingDialog.openDialog();

                            GalleryFragmentHelper.filterRecentItems(contentIds, mGalleryData.mContentType,
                                    new WebServiceResultCallback<ArrayList<String>>()
                                    {
                                        @Override
                                        public void onResult(WebServiceResult<?> webServiceResult)
                                        {
                                            // Each local item is kept when its ID is in the
                                            // returned list, so local a, b, c with the answer c, a
                                            // shows a, c; the returned order and IDs missing
                                            // locally have no effect.
                                            ArrayList<String> recentItemsIDs = (ArrayList<String>)webServiceResult.getData();
                                            ArrayList<ContentItem> recentContent = new ArrayList<ContentItem>();

                                            for (ContentItem item : content)
                                            {
                                                if(recentItemsIDs.contains(item.getItemID()))
                                                {
                                                    recentContent.add(item);
                                                }
                                            }

                                            // The item type becomes CHANNEL whatever the content
                                            // type, before the adapter is refilled.
                                            mGalleryData.mItemType = ITEM_TYPE.CHANNEL;

                                            mIsInFilltersMode = true;
                                            mAlternativeContent.clear();
                                            mAlternativeContent.addAll(recentContent);
                                            mAdapter.clearContent();

                                            mAdapter.setContent(mAlternativeContent,
                                                    mGalleryData.mContentType,
                                                    mGalleryData.mItemType,
                                                    mNumberOfColumns,
                                                    false);

                                            // postInvalidate asks the grid to redraw after the
                                            // adapter change.
                                            mRecyclerView.postInvalidate();
                                            String screenName="";
                                            switch (mGalleryData.mContentType)
                                            {
                                                case WALLPAPER:
                                                    break;
                                                case VIDEO:
                                                    screenName = getString(R.string.VideosAppName);
                                                    break;
                                                case GAME:
                                                    screenName = getString(R.string.GamesAppName);
                                                    break;
                                                case WEB_SITE:
                                                    screenName = getString(R.string.BrowserAppName);
                                                    break;
                                            }
                                            String capitalAppName = StringUtils.capitalizeFirstLetter(screenName);
                                            mTopBar.setTitle("Recent " + capitalAppName);
                                            mDorlebexLoadingDialog.closeDialog();
                                        }

                                        @Override
                                        public void onError(String errorCode)
                                        {
                                            mDorlebexLoadingDialog.closeDialog();
                                        }
                                    });
                        }
                        else //There are no local items inside the content
                        {
                            //Show toast that there are no Recent Items
                            String screenName="";
                            switch (mGalleryData.mContentType)
                            {
                                case WALLPAPER:
                                    break;
                                case VIDEO:
                                    screenName = getString(R.string.VideosAppName);
                                    break;
                                case GAME:
                                    screenName = getString(R.string.GamesAppName);
                                    break;
                                case WEB_SITE:
                                    screenName = getString(R.string.BrowserAppName);
                                    break;
                            }
                            String capitalAppName = StringUtils.capitalizeFirstLetter(screenName);
                            DorlebexApplication.getApplicationInstance().getToastManager().
                                    showToast(String.format(getString(R.string.NoRecentItemsToast), capitalAppName),
                                            Toast.LENGTH_LONG);
                            // Without local recent items the grid keeps its current content, and
                            // only the flag and the toast change.
                            mIsInFilltersMode = false;
                        }
                    }
                });
    }

    private void registerUserInterfaceUpdateBroadcastReciever()
    {
        // Registers for exactly the three types that the handler map covers; it must stay paired
        // with the unregister in onPause so the receiver does not outlive the pause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mUserInterfaceUpdateBroadcastReciever,
                UserInterfaceUpdateBroadcastReciever.getIntentFilter(
                        UI_UPDATE_TYPE.REFRESH_COINS_BALANCE,
                        UI_UPDATE_TYPE.REFRESH_LIKE_STATUS,
                        UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION));
    }

    private void unRegisterUserInterfaceUpdateBroadcastReciever()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mUserInterfaceUpdateBroadcastReciever);
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // The system bars are hidden again whenever the fragment is shown or hidden.
        SystemUiManager.hideNavigationAndStatusBar(getActivity().getWindow());
    }

    /**
     * Extra behaviour requested when the gallery opens; within this class only
     * REQUEST_MY_GALLERY_IMAGE is checked, and it turns an image click into a pick returned by
     * broadcast.
     */
    public enum ADDITIONAL_ACTION_TYPE
    {
        NONE,
        REQUEST_MY_GALLERY_IMAGE,
        EXIT_DORLEBEX
    }

    /**
     * Logs a click with its grid context: visible items are last minus first plus 1 (positions 3
     * to 8 give 6), the index is one-based (position 0 logs 1) and the total is the adapter's item
     * count. Items with promoted data are logged as sponsored content, all others as a gallery
     * click with the label from prepareLogLabel and whether search mode is on.
     */
    private void prepareAndSendLog(ContentItem item, int index)
    {
        String screenLabel = prepareLogLabel(item);

        int firstItemPosition = mLayoutManager.findFirstVisibleItemPosition();
		int lastItemPosition = mLayoutManager.findLastVisibleItemPosition();
		int numberOfVisibleItems = lastItemPosition-firstItemPosition+1;

        ItemAnalyticsData itemAnalyticsData = new ItemAnalyticsData();
        itemAnalyticsData.setNumberOfVisibleItems(numberOfVisibleItems);
        itemAnalyticsData.setItemIndexInArray(index+1);
        itemAnalyticsData.setTotalNumberOfItems(mAdapter.getItemCount());

        if(item.getPromotedData() != null) //Promoted app
        {
            // These setters change the clicked item itself, before the click handler goes on to
            // dispatch it.
            item.setPremiumContent(true);
            item.setItemType(ITEM_TYPE.GALLERY);
            LogEventHelperTypeClick.sendMainViewContentClickLog(getActivity(),
                    "Sponsored Content",
                    "Click",
                    CONTENT_TYPE.getNameFromType(item.getContentType()),
                    LogEventHelper.convertContentItemToScreenName(item, false),
                    item,
                    itemAnalyticsData);
        }
        else
        {
            //Gallery Item
            LogEventHelperTypeClick.sendGalleryContentClickLog(getActivity(),
                    "Channel List - Item Click",
                    item,
                    itemAnalyticsData,
                    screenLabel,
                    Boolean.toString(mIsInSearchMode));
        }
    }

    /**
     * In filter mode the label names the filter category: like, hot, new, seen or user photos.
     * Otherwise the action tiles get a label by content type and ordinary items keep their name. A
     * null item gives null, and filter mode without a category falls back to the item name.
     */
    private String prepareLogLabel(ContentItem item)
    {
        String label = null;
        if(item != null)
        {
            label = item.getItemName();
            if(mIsInFilltersMode)
            {
                if(mFilterCategoryType != null)
                {
                    switch (mFilterCategoryType)
                    {
                        case LIKED:
                            label = "like";
                            break;
                        case HOT:
                            label = "hot";
                            break;
                        case NEWEST:
                            label = "new";
                            break;
                        case RECENT_ITEMS:
                            label = "seen";
                            break;
                        case WALLPAPER:
                            label = "user photos";
                            break;
                    }
                }
            }
            else
            {
                if(item.getContentType() == CONTENT_TYPE.WALLPAPER)
                {
                    if("SPECIAL_ITEM_ID_1".equals(item.getItemID()))
                    {
                        label = "add from camera";
                    }
                    else if("SPECIAL_ITEM_ID_2".equals(item.getItemID()))
                    {
                        label = "add from gallery";
                    }
                }
                else
                {
                    if("SPECIAL_ITEM_ID_1".equals(item.getItemID()))
                    {
                        label = "manage channel";
                    }
                    else if("SPECIAL_ITEM_ID_2".equals(item.getItemID()))
                    {
                        label = "create new channel";
                    }
                }
            }
        }
        return label;
    }

    /**
     * Starts the bottom loading animation, passing true in portrait and false otherwise. Any
     * exception is caught and ignored, so a failure to show progress does not stop the load that
     * called it.
     */
    private void showLoadingProgressView()
    {
        try
        {
            if(dorlebexLoadingProgressView != null && !this.isDetached())
            {
                if(this.getResources() != null && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    dorlebexLoadingProgressView.startLoadingAnimation(true);
                }
                else
                {
                    dorlebexLoadingProgressView.startLoadingAnimation(false);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Stops the animation unless the fragment is detached.
     */
    private void hideLoadingProgressView()
    {
        if(!this.isDetached())
        {
            dorlebexLoadingProgressView.stopLoadingAnimation();
        }
    }

    /**
     * Starts the camera only for the camera request code and only when the first result is a
     * grant; an empty result array, which a cancelled prompt can produce, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    //Open Camera
                    startCameraIntent();
                }
                break;
        }
    }
}
