/*
 * Shows one channel's videos in a grid under a header image that moves up as the grid scrolls. The
 * header picture's colour is reused for the premium-plans panel. Set-up runs through
 * `initFragment` in a fixed order. That order matters because the header height and padding
 * accumulate across steps, and every step reads `mChannelData`, so the channel must be set (or
 * restored) before the view is created. Content loads page by page through `loadContent`, which
 * first reads a cache keyed by channel and active kid. It then asks the server when needed, and
 * `onServerResponse` merges the page into `mCurrentContent`, the adapter and the cache. A locked
 * channel shows the premium-plans panel and gets no item click handler. An unlock broadcast,
 * registered only between `onResume` and `onPause`, replays the unlock animation.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.ContentItemsDataPage;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.data_cache.CachedData;
import com.dorlebex.lib.data_cache.DataCacheManager;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.SystemUiManager;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ChannelFragmentHelper;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ContentItemAndGalleryClickHelper;
import com.dorlebex.ui.adapters.GalleryGridViewRecycleAdapter;
import com.dorlebex.sdk.api.ui_views.RecycleEndlessScrollListener;
import com.dorlebex.ui.custom_views.KenBurnsView;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.custom_views.dorlebex_loader_progres_bar.DorlebexLoadingProgressView;
import com.dorlebex.ui.custom_views.premium_plans_container_view.PremiumPlansContainerView;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.DorlebexLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The channel is handed in through `setContentItem` before the view is created; after recreation
 * it comes back from the saved state instead.
 */
public class ChannelFragment extends BaseFragment {

    public static final String TAG = ChannelFragment.class.getSimpleName();

    /**
     * Fraction of the screen's longer side used as the width of the channel source image; its
     * height is half that width.
     */
    public static final float CHANNEL_SOURCE_LABEL_SIZE_AS_SCREEN_PORTION = 0.2f;
    //~--- fields -------------------------------------------------------------

    protected int mTopBarHeight; // Height of the top bar. Set after the top bar
    // layout finishes
    private int firstVisiblePosition;
    public DorlebexLoadingProgressView dorlebexLoadingProgressView;
    private GalleryGridViewRecycleAdapter mAdapter;
    /**
     * Every item loaded so far, in page order. The same list feeds the adapter, the saved instance
     * state, the cache entry and the video player's play list.
     */
    private ArrayList<ContentItem> mCurrentContent = new ArrayList<ContentItem>();
    private ContentItem mChannelData;
    private ChannelFragmentHelper mChannelFragmentHelper;
    private SimpleDraweeView mChannelSourceImage;
    private RelativeLayout mChannelSourceLayout;
    public LinearLayout mChannelDetailsContainer;
    public LinearLayout mChannelPlayAllButton;
    public FrameLayout mBlockUserTouchLayer;
    public DorlebexLoadingDialog mDorlebexLoadingDialog;
    private GridLayoutManager mLayoutManager;
    /**
     * Starts at 0 and only grows: the header image height is added first, then for a locked
     * channel the premium panel height. It is both the grid's extra top padding and the scroll
     * range of the header.
     */
    public int mHeaderHeight;
    public KenBurnsView mHeaderPicture;
    private RecycleEndlessScrollListener mRecycleEndlessScrollListener;
    private int mNumberOfColumns;
    /**
     * Outer gallery margin in pixels, read from resources only while it is still 0.
     */
    public int mPadding;
    public PremiumPlansContainerView mPremiumPlansContainerView;
    public RecyclerView mRecyclerView;
    private View mRootView;
    /**
     * Only saved and restored with the instance state; no other code here reads it.
     */
    private int palletIndex;
    private UserInterfaceUpdateBroadcastReciever mUserInterfaceUpdateBroadcastReciever;
    public View mWhiteLayerView;

    /**
     * Used only to defer the first content load until the layout has run.
     */
    private GeneralUtils.StaticHandler mStaticHandler = new GeneralUtils.StaticHandler();

    //~--- methods ------------------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.channel_fragment_layout, container, false);

        return mRootView;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated fragment restores channel, items and palette index under the same keys that
        // `onSaveInstanceState` writes, so both sides must change together.
        if (savedInstanceState != null) {
            mChannelData = (ContentItem) savedInstanceState.getSerializable("channelData");
            mCurrentContent = (ArrayList<ContentItem>) savedInstanceState.getSerializable("channelContent");
            palletIndex = savedInstanceState.getInt("paliteIndex");

        }
        // Runs after the restore so that the initialisers see the restored channel and items.
        initFragment();

    }


    @Override
    public void onResume() {
        super.onResume();
        FragmentData fragmentData = new FragmentData();
        fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.CHANNEL;
        fragmentData.mContentItem = mChannelData;
        SystemUiManager.hideNavigationAndStatusBar(ChannelFragment.this.getActivity().getWindow());
        // Paired with the unregister in `onPause`, so unlock broadcasts are handled only while the
        // fragment is resumed.
        registerUserInterfaceUpdateBroadcastReciever();
        // Lets the premium panel refresh its plans each time the screen comes back, for example
        // after returning from a purchase flow.
        mPremiumPlansContainerView.loadPremiumPlansIfneeded(mChannelData);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The items go into the bundle as a serialized list, so a restored fragment can show the
        // grid without a new request.
        outState.putSerializable("channelData", mChannelData);
        outState.putSerializable("channelContent", mCurrentContent);
        outState.putInt("paliteIndex", palletIndex);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onPause() {
        super.onPause();
        // This cancels every running request of the shared API manager, not only this screen's. A
        // page load in flight is dropped, and its callback never updates this fragment.
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().cancelAllRunningRequests();
        unRegisterUserInterfaceUpdateBroadcastReciever();
    }


    @SuppressWarnings({"NumericCastThatLosesPrecision"})
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemUiManager.hideNavigationAndStatusBar(ChannelFragment.this.getActivity().getWindow());
        // Determine if device is tablet or phone

        //~--- the code below determines if the devices is a tablet of phone

        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {     // phone,
            // normal screen
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mNumberOfColumns = 3;
            } else {
                mNumberOfColumns = 2;
            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {    // tablet,
            // xlarge
            // screen
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mNumberOfColumns = 4;
            } else {
                mNumberOfColumns = 3;
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mNumberOfColumns = 4;
            } else {
                mNumberOfColumns = 3;
            }
        }

        // Same column rules as `initRecycleGridView`. A normal-size screen gets 3 columns in
        // landscape and 2 in portrait; xlarge and every other size get 4 and 3. A new layout
        // manager is needed because the span count is fixed at construction.
        mLayoutManager = new GridLayoutManager(getActivity(), mNumberOfColumns);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Resets the header to its resting place and the list to the top, so the parallax offset
        // starts again from zero under the new layout.
        mChannelDetailsContainer.setTranslationY(0f);
        mRecyclerView.scrollToPosition(0);
        mChannelDetailsContainer.setVisibility(View.VISIBLE);

    }


    /**
     * The order is required. The grid must exist before the header step pads it. The header step
     * must run before the unlock step, which adds its own height to `mHeaderHeight`.
     * `setGridViewContent` needs the adapter and the column count.
     */
    protected void initFragment() {
        initChannelFragmentHelper();
        initRecycleGridView();
        initAndSetChannelPicture();
        initUnlockItemContainer();
        initTopBar();
        initBottomLoadingProgressView();
        setGridViewContent();
        initChannelSourceView();
        initUserInterfaceUpdateBroadcastReciever();
    }


    /**
     * Initializes the channel fragment helper instance. Should be done once on fragment initilization
     */
    private void initChannelFragmentHelper() {
        mChannelFragmentHelper = new ChannelFragmentHelper(this);
    }


    /**
     * Initializes the broadcast reciever that runs the unlock animation on unlock refresh events
     */
    private void initUserInterfaceUpdateBroadcastReciever() {

        // Initilize the reciever action map which will control what happens on which call
        HashMap<UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE, UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener> recieverActionMap = new HashMap<UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE, UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener>();

        recieverActionMap.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {
            @Override
            public void onAction(Intent intentData) {
                // The helper created in `initChannelFragmentHelper` runs the unlock animation.
                mChannelFragmentHelper.animateUnlockSequence();
            }
        });

        // Only the unlock-refresh action is mapped, matching the single filter used when the
        // receiver is registered.
        mUserInterfaceUpdateBroadcastReciever = new UserInterfaceUpdateBroadcastReciever(recieverActionMap);
    }


    private void setChannelPicture() {
        // Falls back to the thumbnail when the screenshot URL is null, empty or the literal text
        // "null"; the fallback is written back into the channel item.
        if (mChannelData.getScreenShotUrl() == null || mChannelData.getScreenShotUrl().isEmpty() || mChannelData.getScreenShotUrl().equals("null")) {
            mChannelData.setScreenShotUrl(mChannelData.getThumbURL());
        }


        BasePostprocessor postprocessor = new BasePostprocessor() {
            @Override
            public String getName() {
                return "Palite";
            }


            @Override
            public void process(Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) return;

                Bitmap newBitmap = Bitmap.createBitmap(bitmap);
                // Palette works on a copy of the decoded bitmap and reports back asynchronously.
                // Its dark vibrant swatch, or white when there is none, colours both the premium
                // panel and the view with id `TestThis`. The callback uses
                // `mPremiumPlansContainerView`, which `initUnlockItemContainer` assigns right
                // after this method returns.
                Palette.from(newBitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // Store content title background color to be used on the unlock layer
                        mPremiumPlansContainerView.setContainerBackgroundColor(palette.getDarkVibrantColor(Color.parseColor("#ffffff")));
                        mRootView.findViewById(R.id.TestThis).setBackgroundColor(palette.getDarkVibrantColor(Color.parseColor("#ffffff")));
                    }
                });
            }

        };


        com.facebook.drawee.controller.BaseControllerListener<ImageInfo> controllerListener =
                new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            ImageInfo imageInfo,
                            Animatable anim) {
                        // The Ken Burns pan starts only once a final image has actually arrived; a
                        // failed load leaves the header still.
                        if (imageInfo != null) {

                            mHeaderPicture.startKenBurnsAnimation();
                        }
                    }


                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        super.onSubmit(id, callerContext);
                    }


                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                    }
                };
        // The screenshot URL is given both as the controller URI and inside the request that
        // carries the palette postprocessor.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mChannelData.getScreenShotUrl()))
                .setPostprocessor(postprocessor)
                .build();
        // Reusing the view's old controller lets Fresco swap controllers without a new hierarchy.
        // Tap-to-retry lets the user reload a failed header image.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(mChannelData.getScreenShotUrl()))
                .setTapToRetryEnabled(true)
                .setImageRequest(request)
                .setOldController(mHeaderPicture.getImageView().getController())
                .setControllerListener(controllerListener)
                .build();
        mHeaderPicture.getImageView().setController(controller);


    }


    /**
     * init the top bar
     */
    private void initTopBar() {
        mTopBar = (TopBar) mRootView.findViewById(R.id.ChannelTopBar);
        mTopBar.initTopBar(getActivity(), TopBar.TOP_BAR_TYPE.CHANNEL);
        mTopBar.setTopBarStatus(true);
        mTopBar.setOnTopBarListener(new TopBar.OnTopBarListener() {
            @Override
            public void onClick(TopBar.TOP_BAR_ACTION topBarEvent) {

                switch (topBarEvent) {

                    case GO_BACK:
                        getActivity().onBackPressed();
                        break;
                }

            }
        });
        // The title comes from the channel, so `mChannelData` must be non-null here. The same
        // holds for every initialiser.
        mTopBar.setTitle(mChannelData.getItemName());
        mTopBar.setIcon(R.drawable.channel_video_icon);

        GeneralUtils.setOnGlobalLayoutFinishListener(mTopBar, new GeneralUtils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                // Set top bar height - After the Layout it set
                mTopBarHeight = mTopBar.getHeight();
            }
        });

    }


    public void initChannelSourceView() {
        mChannelSourceLayout = (RelativeLayout) mRootView.findViewById(R.id.channelSourceLayout);
        // The source label is shown only when the channel has a non-empty source, which is used
        // directly as the image URI. Otherwise the layout stays INVISIBLE and keeps its space.
        if (mChannelData.getItemSource() != null && !mChannelData.getItemSource().equals("")) {
            mChannelSourceLayout.setVisibility(View.VISIBLE);
            mChannelSourceImage = (SimpleDraweeView) mRootView.findViewById(R.id.channelPowerByImage);
            mChannelSourceImage.setImageURI(Uri.parse(mChannelData.getItemSource()));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mChannelSourceImage.getLayoutParams();
            Point screenSize = DeviceUtils.getScreenSize(getActivity());
            // For a 1920x1080 screen: the longer side is 1920, times 0.2 is 384, so the image is
            // 384 wide and 192 high.
            int dimension = (int) (Math.max(screenSize.x, screenSize.y) * CHANNEL_SOURCE_LABEL_SIZE_AS_SCREEN_PORTION);
            layoutParams.width = dimension;
            layoutParams.height = dimension / 2;
        } else {
            mChannelSourceLayout.setVisibility(View.INVISIBLE);
        }

    }


    private void initBottomLoadingProgressView() {
        dorlebexLoadingProgressView = (DorlebexLoadingProgressView) mRootView.findViewById(R.id.channelAnimatedLoadingView);
        // The loading dialog is only created here; the list's progress view is what
        // `showLoadingProgressView` drives.
        dorlebexLoadingProgressView.useSlideAnimation(true);
        mDorlebexLoadingDialog = new DorlebexLoadingDialog(getActivity());


    }


    private void initRecycleGridView() {
        // Initialize recycler view and layout manager
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.RecyclerView);

        //~--- the code below determines if the devices is a tablet of phone

        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {     // phone,
            // normal screen
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mNumberOfColumns = 3;
            } else {
                mNumberOfColumns = 2;
            }
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {    // tablet,
            // xlarge
            // screen
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mNumberOfColumns = 4;
            } else {
                mNumberOfColumns = 3;
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mNumberOfColumns = 4;
            } else {
                mNumberOfColumns = 3;
            }
        }


        // Two columns on a normal-size phone in portrait, for example. The same count is later
        // passed to the adapter with each content set.
        mLayoutManager = new GridLayoutManager(getActivity(), mNumberOfColumns);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Initialize adapter with the number of columns
        mAdapter = new GalleryGridViewRecycleAdapter(getActivity());

        // A locked channel gets no click listener, so tapping its items does nothing.
        if (!mChannelData.getIsItemLocked()) {
            // Set Click listener if the channel is not locked
            mAdapter.setContentItemListener(new GalleryGridViewRecycleAdapter.ContentItemListener() {
                @Override
                public void onContentItemClick(ContentItem clickedContentItemData, int itemPositionInGridView, int[] locationOfClickedView) {

                    prepareAndSendLog(clickedContentItemData, itemPositionInGridView);

                    // Only VIDEO items react; other content types are logged and then ignored.
                    switch (clickedContentItemData.getContentType()) {
                        case VIDEO: {

                            // Since it was pressed insert data the database with new values
                            DorlebexApplication.getApplicationInstance().getDatabase().getKidContentTable().insertContentItem(DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID
                                    (), clickedContentItemData);
                            FragmentData fragmentData = new FragmentData();
                            fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.VIDEO_PLAYER;
                            fragmentData.mContentItem = mChannelData;
                            fragmentData.mContentItemArrayList = mCurrentContent;
                            // `indexOf` relies on `ContentItem` equality and yields -1 when the
                            // clicked item is not in `mCurrentContent`.
                            fragmentData.mCurrentVideoIndex = mCurrentContent.indexOf(clickedContentItemData);
                            fragmentData.mIsNeedToPlayAllVideos = false;
                            fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                            // The video player is not opened directly. A local LOAD_FRAGMENT
                            // broadcast carrying the fragment data asks a listener elsewhere to
                            // switch fragments.
                            Intent fragmentIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                            fragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(fragmentIntent);

                        }
                        break;
                    }
                }
            });
        }
        // Each scroll step moves the header and then hands the visible range to the endless-scroll
        // listener.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Animate the channel header scroll parallax
                scrollAndPositionHeaderCorrectly();

                int firstVisibleFromScroll = mLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleFromScroll = mLayoutManager.findLastVisibleItemPosition();

                // The second argument is last minus first visible position. With positions 2
                // through 7 visible it is 5, while `prepareAndSendLog` counts the same range as 6.
                mRecycleEndlessScrollListener.onScroll(firstVisibleFromScroll, lastVisibleFromScroll - firstVisibleFromScroll,
                        mLayoutManager.getItemCount());
            }
        });

        // The field is read inside `onScrolled`, and it is assigned here before the adapter is
        // attached, so no scroll can reach it while it is still null. `onLoadMore` passes its page
        // number straight to `loadContent`.
        mRecycleEndlessScrollListener = new RecycleEndlessScrollListener(4) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadContent(page);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }


    public void setAdapterClickListener() {

        // Replaces the click listener with one that opens videos through the shared click helper.
        // A click is ignored when the item is not found in the current list.
        mAdapter.setContentItemListener(new GalleryGridViewRecycleAdapter.ContentItemListener() {
            @Override
            public void onContentItemClick(ContentItem clickedContentItemData, int itemPositionInGridView, int[] locationOfClickedView) {
                switch (clickedContentItemData.getContentType()) {
                    case VIDEO: {
                        int index = mCurrentContent.indexOf(clickedContentItemData);
                        if (index != -1) ContentItemAndGalleryClickHelper.onContentVideoItemClick(getActivity(), mChannelData, mCurrentContent, mCurrentContent.indexOf(clickedContentItemData), false, true);

                    }
                    break;
                }
            }
        });

    }


    private void initAndSetChannelPicture() {
        mChannelDetailsContainer = (LinearLayout) mRootView.findViewById(R.id.ChannelDetailsContainer);
        mHeaderPicture = (KenBurnsView) mRootView.findViewById(R.id.KenBurnsView);

        int screenHeight = 0;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = DeviceUtils.getScreenSize(getActivity(), false);

        } else {
            // Check orientation and get desired screen height
            screenHeight = DeviceUtils.getScreenSize(getActivity(), true);
        }

        // The header takes 41 percent of the screen height picked for the current orientation. For
        // 1920 that is 787 pixels after the int cast drops 787.2's fraction.
        int height = (int) (screenHeight * 0.41);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderPicture.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        mHeaderPicture.setLayoutParams(params);

        // Adds to what is already there rather than assigning, so on a new instance it becomes
        // exactly the image height.
        mHeaderHeight = height + mHeaderHeight;

        // Set padding
        if (mPadding == 0) {
            mPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.GalleryItemMargin);
        }
        // Extra top padding lets the first grid row start below the header. With a 787 header and
        // 16 padding, the first row sits 803 pixels from the top.
        mRecyclerView.setPadding(mPadding, mPadding + mHeaderHeight, mPadding, mPadding);
        mRecyclerView.scrollToPosition(0);

        // Needs `mHeaderPicture`, found above, so the picture is loaded only after the header has
        // its size.
        setChannelPicture();
    }


    private void initUnlockItemContainer() {
        mPremiumPlansContainerView = (PremiumPlansContainerView) mRootView.findViewById(R.id.PremiumPlansContainerView);
        mWhiteLayerView = mRootView.findViewById(R.id.WhiteLayer);

        // Unlocked channels hide both the premium panel and the white layer; the rest of this
        // method applies only to locked ones.
        if (!mChannelData.getIsItemLocked()) {
            mPremiumPlansContainerView.setVisibility(View.GONE);
            mWhiteLayerView.setVisibility(View.GONE);

        } else {
            mBlockUserTouchLayer = (FrameLayout) mRootView.findViewById(R.id.BlockUserTouchLayer);
            // The empty click listener makes the layer consume taps. While it is VISIBLE, during a
            // premium-plans load, nothing under it can be touched.
            mBlockUserTouchLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swallow clicks so the views below can't be touched while loading
                }
            });
            mBlockUserTouchLayer.setVisibility(View.INVISIBLE);


            mPremiumPlansContainerView.setContentItem(mChannelData, LogEventHelper.convertContentItemToScreenName(mChannelData,
                    false));
            mPremiumPlansContainerView.setPremiumPlansContainerViewListener(new PremiumPlansContainerView.PremiumPlansContainerViewListener() {
                @Override
                public void onUnlockContent() {
                }


                @Override
                public void onLoadStop() {
                    mBlockUserTouchLayer.setVisibility(View.INVISIBLE);
                }


                @Override
                public void onLoadStart() {
                    mBlockUserTouchLayer.setVisibility(View.VISIBLE);

                }
            });

            if (mChannelData != null && mChannelData.getItemName() != null)
                mPremiumPlansContainerView.setTitle(mChannelData.getItemName());


            // The premium panel sits inside the header area, so its height is added. The padding
            // is then set again so the grid starts below both the image and the panel.
            mHeaderHeight = mHeaderHeight + mPremiumPlansContainerView.getCalculatedHeight();


            // Set padding
            mRecyclerView.setPadding(mPadding, mPadding + mHeaderHeight, mPadding, mPadding);


        }
    }


    private void initPlayAllButton() {

        mChannelPlayAllButton = (LinearLayout) mRootView.findViewById(R.id.play_Btn_ContainerLay);
        mChannelPlayAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The action runs only when the press animation ends, so the user sees the click
                // feedback before the player opens.
                AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }


                    @Override
                    public void onAnimationEnd() {
                        // A bare item with only its type set to VIDEO stands for the whole channel
                        // in the click log.
                        ContentItem extraItem = new ContentItem();
                        extraItem.setContentType(ContentRequestAttr.CONTENT_TYPE.VIDEO);

                        // Send click log
                        LogEventHelperTypeClick.sendGalleryContentClickLog(getActivity(), "Channel View - Item Click", extraItem, null,
                                "Play All", String.valueOf(false));


                        // Plays the full current list from index 0.
                        ContentItemAndGalleryClickHelper.onContentVideoItemClick(getActivity(), mChannelData, mCurrentContent, 0, true, false);
                    }
                });
            }
        });

        TextView textView = (TextView) mRootView.findViewById(R.id.palyAllTextTitle);
        textView.setTypeface(FontManagerUtil.getFont(getActivity(), FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));

        int screenHeight = 0;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = DeviceUtils.getScreenSize(getActivity(), false);

        } else {
            // Check orientation and get desired screen height
            screenHeight = DeviceUtils.getScreenSize(getActivity(), true);
        }

        ImageView iconIamge = (ImageView) mRootView.findViewById(R.id.playAllImageIcon);
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconIamge.getLayoutParams();
        // The icon height derives from the header height. For a 1920 pixel screen height: 1920
        // times 0.41 gives 787, times 0.41 gives 322 pixels. The same number is used as the layout
        // weight.
        int height = (int) (screenHeight * 0.41);
        iconParams.height = (int) (height * 0.41);
        iconParams.weight = iconParams.height;
        iconIamge.setLayoutParams(iconParams);


        // The play-all button is shown for unlocked channels only and stays INVISIBLE, keeping its
        // space, on locked ones.
        if (!mChannelData.getIsItemLocked()) {
            mChannelPlayAllButton.setVisibility(View.VISIBLE);

        } else {
            mChannelPlayAllButton.setVisibility(View.INVISIBLE);
        }
    }


    public void scrollAndPositionHeaderCorrectly() {
        // Animate the channel header scroll parallax
        if (!mCurrentContent.isEmpty()) {
            // `getChildAt(0)` is the topmost laid-out row, not necessarily adapter position 0.
            final View topChild = mRecyclerView.getChildAt(0);

            if (topChild != null) {
                // How far the grid has moved the header up. Initially the top child sits at
                // `mPadding + mHeaderHeight`, for example 803 with a 787 header and 16 padding,
                // which gives 0. After a 200 pixel scroll it sits at 603, which gives 200.
                final int headerTop = mHeaderHeight - topChild.getTop() + mPadding;

                firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                // Animate title and channel thumb
                if (firstVisiblePosition >= 0) {
                    // While the offset is within 0 to `mHeaderHeight`, the header follows the list
                    // upward by that many pixels. Outside that range it is hidden instead of being
                    // moved further.
                    if (headerTop >= 0 && headerTop <= mHeaderHeight) {
                        mChannelDetailsContainer.setVisibility(View.VISIBLE);
                        mChannelDetailsContainer.setTranslationY(-headerTop);

                    } else {
                        mChannelDetailsContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }


    private void setGridViewContent() {
        // Set the content for each start of fragment
        if (mCurrentContent == null || mCurrentContent.size() == 0) {

            // Since there is no data, load it after the UI load finishes
            mStaticHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The first load always asks for page 0, which may be served from the cache.
                    loadContent(0);
                }
            }, 150);

        } else {
            // Restored content is handed straight to the adapter, and no request is made.
            mAdapter.setContent(mCurrentContent, mChannelData.getContentType(), ContentRequestAttr.ITEM_TYPE.CHANNEL, mNumberOfColumns, false);

        }

    }


    /**
     * Must be called before the fragment's view is created; every initialiser and the cache key
     * read this item.
     */
    public void setContentItem(ContentItem contentItem) {
        mChannelData = contentItem;
    }


    private void loadContent(final int page) {

        // Load the channel content according to content data
        switch (mChannelData.getContentType()) {
            case VIDEO: {
                // Cache key per channel and active kid
                final String CACHE_KEY = "ChannelsGalleryData" + mChannelData.getItemID() + "_" + DorlebexApplication
                        .getApplicationInstance().getActiveSession().getActiveKidID();

                // The cache key joins the channel's item id and the active kid id. Each kid
                // therefore has a separate cache entry for the same channel.
                DorlebexApplication.getApplicationInstance().getDataCacheManager().loadCachedData
                        (CACHE_KEY, new DataCacheManager.DataChacheLoadedCallback<ArrayList<ContentItem>>() {
                            @Override
                            public void onDataLoaded(CachedData<?> loadedCachedData) {
                                // If the fragment is no longer visible when the cache answers,
                                // nothing happens: no spinner, no request and no UI change.
                                if (isVisible()) {

                                    // Cached data is used only for page 0, and only when it holds
                                    // at least one item. It then replaces the current list and
                                    // restores the endless-scroll page number and item count.
                                    if (loadedCachedData != null && page == 0) {
                                        if (loadedCachedData.getData() != null && ((ArrayList<ContentItem>) loadedCachedData.getData()).isEmpty
                                                () == false) {

                                            mCurrentContent.clear();
                                            mCurrentContent.addAll((ArrayList<ContentItem>) loadedCachedData.getData());
                                            mAdapter.setContent((ArrayList<ContentItem>) loadedCachedData.getData(), mChannelData
                                                    .getContentType(), ContentRequestAttr.ITEM_TYPE.CHANNEL, mNumberOfColumns, false);

                                            mRecycleEndlessScrollListener.setCurrentPageAndCount(loadedCachedData.getNumOfPage
                                                    (), ((ArrayList<ContentItem>) loadedCachedData.getData()).size());

                                        }
                                    } else {
                                        // Later pages never use the cache. Dropping it here forces
                                        // the request below.
                                        loadedCachedData = null;
                                    }

                                    // A request goes out when there was no usable cache, when it
                                    // was empty, or when it is marked obsolete. An obsolete cache
                                    // is still shown first, so page 0 appears at once and is then
                                    // refreshed.
                                    if (loadedCachedData == null || ((ArrayList<ContentItem>) loadedCachedData.getData()).isEmpty() ||
                                            loadedCachedData.isDataAbsolete()) {
                                        // Send Request
                                        showLoadingProgressView();


                                        // Only the requested page is asked for, passed as a
                                        // one-element string array.
                                        GalleryFragmentHelper.loadChannelsItems(ContentRequestAttr.CONTENT_TYPE.VIDEO, mChannelData.getItemID(), new
                                                String[]{"" + page},
                                                new BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>>() {
                                                    @Override
                                                    public void onResult(WebServiceResult<?> result) {

                                                        // A response that arrives after the fragment left
                                                        // the screen is dropped.
                                                        if (isVisible()) {
                                                            onServerResponse(result, CACHE_KEY, page);
                                                        }
                                                    }


                                                    @Override
                                                    public void onError(String errorMessage) {
                                                        if (isVisible()) {
                                                            onErrorServerResponse(errorMessage, new
                                                                    BasicMessageDialog.IOnTryAgainButtonListener() {
                                                                @Override
                                                                public void onTryAgainClicked() {
                                                                    // Retrying repeats the same page, which goes through
                                                                    // the cache check again.
                                                                    loadContent(page);
                                                                }
                                                            });
                                                            hideLoadingProgressView();
                                                        }
                                                    }
                                                });
                                    } else {
                                        // A fresh cache hit needs no request, so the loader is
                                        // simply hidden.
                                        hideLoadingProgressView();
                                    }
                                }
                            }
                        });

                break;
            }
        }
    }


    public void onServerResponse(WebServiceResult<?> result, String cacheKey, int passedPage) {
        // A missing result gets the generic content error with no retry button. The dialog itself
        // appears only while visible, and the loader is always stopped.
        if (result == null || (!isVisible())) {
            onErrorServerResponse(String.valueOf(ErrorCodesUtils.ERROR_GETTING_CONTENT), null);
            hideLoadingProgressView();
            return;
        }

        if (result != null) {
            // Only the first page object in the response is used.
            ArrayList<ContentItemsDataPage> contentItemsDataPages = (ArrayList<ContentItemsDataPage>) result.getData();

            // Replace old UI content with new one from server
            if (contentItemsDataPages != null && !contentItemsDataPages.isEmpty()) {
                if (contentItemsDataPages.get(0).getContentItems() != null) {

                    // Page 0 replaces the list, and any other page is appended. For example, page
                    // 1 with 20 items after a first page of 20 leaves 40 items.
                    int pageNum = contentItemsDataPages.get(0).getPageNum();
                    if (pageNum == 0) {
                        mCurrentContent.clear();
                        mCurrentContent.addAll(contentItemsDataPages.get(0).getContentItems());
                    } else {
                        mCurrentContent.addAll(contentItemsDataPages.get(0).getContentItems());
                    }

                    mAdapter.setContent(mCurrentContent, mChannelData.getContentType(), ContentRequestAttr.ITEM_TYPE.CHANNEL, mNumberOfColumns, false);

                    // The cache stores the whole accumulated list together with the latest page
                    // number. A later page-0 cache hit can therefore restore every loaded page and
                    // resume paging after them.
                    CachedData<ArrayList<ContentItem>> cachedData = new CachedData<ArrayList<ContentItem>>(mCurrentContent,
                            pageNum);
                    DorlebexApplication.getApplicationInstance().getDataCacheManager().saveCacheData(cacheKey, cachedData);

                    // After appending a later page, the grid scrolls down by 50dp so the new rows
                    // come into view.
                    if (contentItemsDataPages.get(0).getPageNum() > 0 && mRecyclerView != null && getActivity() != null) {
                        mRecyclerView.smoothScrollBy(0, GeneralUtils.dpTOpx(getActivity(), 50));
                    }
                } else {
                    // A page without an item list shows the content error with a retry for the
                    // same page. An empty page list falls through and only stops the loader.
                    onErrorServerResponse(String.valueOf(ErrorCodesUtils.ERROR_GETTING_CONTENT), new BasicMessageDialog.IOnTryAgainButtonListener() {
                        @Override
                        public void onTryAgainClicked() {
                            loadContent(passedPage);
                        }
                    });
                }
            }
        }
        // Reached on every non-early path, including the error dialog case.
        hideLoadingProgressView();
    }


    public void onErrorServerResponse(String errorMessage, BasicMessageDialog.IOnTryAgainButtonListener onTryAgainButtonListener) {

        if (isVisible()) {
            // The message is treated as an error code and converted to display text. A null retry
            // listener is passed through to the dialog as is.
            BasicMessageDialog basicMessageDialog = new BasicMessageDialog(getActivity(), ErrorCodesUtils.convertErrorCodeToText(getActivity(),
                    errorMessage), onTryAgainButtonListener);
            basicMessageDialog.openDialog();
        }
    }


    private void registerUserInterfaceUpdateBroadcastReciever() {
        // The filter covers only the unlock-refresh update type.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUserInterfaceUpdateBroadcastReciever,
                UserInterfaceUpdateBroadcastReciever.getIntentFilter(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION));
    }


    private void unRegisterUserInterfaceUpdateBroadcastReciever() {
        // Must stay balanced with the registration in `onResume`.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserInterfaceUpdateBroadcastReciever);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again re-hides the navigation and status bars, as `onResume` and
        // `onConfigurationChanged` also do.
        SystemUiManager.hideNavigationAndStatusBar(ChannelFragment.this.getActivity().getWindow());
    }


    private void prepareAndSendLog(ContentItem clickedContentItem, int itemPositionInGridView) {

        // Send gallery click log

        String playedItemName = clickedContentItem.getItemName();
        int firstVisibleFromScroll = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleFromScroll = mLayoutManager.findLastVisibleItemPosition();

        ItemAnalyticsData analData = new ItemAnalyticsData();
        // The visible count includes both ends. With positions 2 through 7 visible it is 6.
        analData.setNumberOfVisibleItems(lastVisibleFromScroll - firstVisibleFromScroll + 1);
        // The logged index is 1-based, so grid position 0 is reported as 1.
        analData.setItemIndexInArray(itemPositionInGridView + 1);
        analData.setTotalNumberOfItems(mAdapter.getItemCount());
        LogEventHelperTypeClick.sendGalleryContentClickLog(ChannelFragment.this.getActivity(), "Channel View - Item Click",
                clickedContentItem,
                analData, playedItemName, String.valueOf(false));


    }


    private void showLoadingProgressView() {
        // The loader gets true only in portrait. Landscape, or any orientation reported as
        // undefined, gets false.
        if ((getResources() != null) && (getResources().getConfiguration().orientation ==
                                         Configuration.ORIENTATION_PORTRAIT)) {
            // Portriat mode (regular)
            dorlebexLoadingProgressView.startLoadingAnimation(true);
        } else {
            // Landscape mode
            dorlebexLoadingProgressView.startLoadingAnimation(false);
        }
    }


    private void hideLoadingProgressView() {
        // Called on success, error and cache-hit paths alike.
        dorlebexLoadingProgressView.stopLoadingAnimation();
    }

}
