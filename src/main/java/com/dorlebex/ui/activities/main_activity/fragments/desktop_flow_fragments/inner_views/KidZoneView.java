/*
 * Shows the active kid's liked content in a paged grid under a floating header that holds the
 * kid's name, coin balance, avatar and a switch-kid button. Pages come from KidZoneViewHelper,
 * which the endless-scroll listener asks for more items and which hands results back through
 * setContent. The grid's scroll position moves the header by translation, and the grid's top
 * padding is sized to the measured header. A local broadcast receiver keeps coins, likes and
 * avatar in sync, but only between the host's onResume and onPause calls. Avatar changes run from
 * the camera or gallery through EditAvatarDialog into uploadAndSaveNewlyChangedImage.
 */
package com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views;

import android.animation.Animator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.camera.PhotoCameraActivity;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.data_cache.CachedData;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.BitmapUtils;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.permissions_managment.PermissionsManager;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopEngine;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragment;
import com.dorlebex.sdk.api.ui_views.RecycleEndlessScrollListener;
import com.dorlebex.ui.adapters.kidzone.KidZoneRecycleViewAdapter;
import com.dorlebex.ui.custom_views.dorlebex_loader_progres_bar.DorlebexLoadingProgressView;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.ImageSourceOptionDialog;
import com.dorlebex.ui.dialogs.DorlebexLoadingDialog;
import com.dorlebex.ui.dialogs.PasswordDialog;
import com.dorlebex.ui.dialogs.buy_coins_related_dialogs.BuyCoinsDialogFragment;
import com.dorlebex.ui.dialogs.edit_avatar_dialog.EditAvatarDialog;
import com.dorlebex.ui.dialogs.select_kid_dialog.SelectKidDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * <p>
 * This class is the kid zone view
 * which shows the content related to a particular kid, including all
 * liked items, in a paginated grid with a header for the kid's name, coins and avatar.
 */
public class KidZoneView extends LinearLayout {

    /**
     * Log tag, used by the debug and error logs in the receiver and lifecycle helpers.
     */
    private final String TAG = KidZoneView.class.getName();

    /**
     * Request code passed to the camera permission request and matched again in
     * invokeOnPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 25;

    /**
     * Request code for the camera activity; invokeOnActivityResult acts only on results carrying
     * this code.
     */
    private static final int CHANGE_AVATAR_CAMERA_PIC_REQUEST_CODE = 4499;

    /**
     * Context given to the constructor; the dialogs, activity casts and resource lookups below use
     * it.
     */
    private Context mContext;

    /**
     * Adapter over the liked items; created in initGridRecycleView, so most methods assume the
     * constructor has already run it.
     */
    private KidZoneRecycleViewAdapter mAdapter;

    private View mRootView;

    /**
     * Inflated header layout, added into mHeaderViewContainer; it is rebuilt on each configuration
     * change.
     */
    private View mHeaderView;

    private RecyclerView mRecyclerView;

    /**
     * Holder that the header is inflated into; onConfigurationChanged empties it before inflating
     * a fresh header.
     */
    private RelativeLayout mHeaderViewContainer;

    private TextView mNameTitle;

    /**
     * "My likes" title row, shown only while the adapter holds data.
     */
    private LinearLayout mMyLikesTitleContainer;

    private TextView mCoinsTitle;

    /**
     * Tappable switch-kid control; it may open a password check first.
     */
    private LinearLayout mSwitchKidsButton;

    /**
     * Buy-coins button; it is hidden right after being wired, and its click does nothing for guest
     * sessions.
     */
    private Button mBuyCoinsButton;

    private SimpleDraweeView mBigAvatarImageView;

    /**
     * Part of the header that moves with the scroll and is hidden once the first grid row leaves
     * view.
     */
    private LinearLayout mHeaderLayout;

    private RotateAnimation mRotateAnimation;

    /**
     * Loading indicator at the bottom of the grid, bound from the layout in
     * initBottomLoadingProgressView.
     */
    protected DorlebexLoadingProgressView dorlebexLoadingProgressView;

    /**
     * Grid manager whose span count follows getCorrectSpanCount; it is replaced on configuration
     * change.
     */
    private GridLayoutManager mLayoutManager;

    private int firstVisiblePosition;

    /**
     * Measured header height in pixels, set after layout; used both as the grid's top padding and
     * as the upper bound of the header offset.
     */
    private int mHeaderHeight;

    /**
     * Item margin in pixels, read once from resources and then reused.
     */
    private int mPadding;

    /**
     * Paging listener that gets every onScrolled call and asks the helper for the next page.
     */
    protected RecycleEndlessScrollListener endlesScollPaginghandler;

    /**
     * Color applied by setHeaderBackground; initAndSetHeaderBackground replaces it with a
     * translucent version.
     */
    private int mHeaderBackgroundColor = Color.parseColor("#0f7689");

    /**
     * Handler used for the delayed loads, the like-status updates and the fade-in after rotation.
     */
    private GeneralUtils.StaticHandler mStaticHandler = new GeneralUtils.StaticHandler();

    /**
     * Initial list handed to the adapter's constructor.
     */
    private ArrayList<ContentItem> dataList = new ArrayList<ContentItem>();

    /**
     * First visible grid position, updated on each scroll.
     */
    int mCurrentVisiblePosition = 0;

    /**
     * While true, the grid's touch listener consumes every touch, so the user cannot scroll during
     * a data swap in setContent.
     */
    private boolean mDisllowTouchEvents = false;

    /**
     * Helper that loads and pages liked items; only the constructor that takes a fragment creates
     * it, so the other constructor leaves it null.
     */
    private KidZoneViewHelper mKidZoneViewHelper;

    /**
     * Overlay asking guests to register or log in; its visibility follows the session's guest
     * flag.
     */
    private RelativeLayout mGuestModeLayoutView;

    private View mHeaderBackgroundPalleteView;

    /**
     * Owning fragment; camera intents, dialogs and pager switches go through it.
     */
    private DesktopFlowFragment mParentFragment;

    /**
     * Loading dialog shown during avatar upload; created on first use and reused after that.
     */
    private DorlebexLoadingDialog mDorlebexLoadingDialog;

    /**
     * Receiver built once by initLocalBrodcastRecievers; it is registered in onResume and
     * unregistered in onPause.
     */
    private UserInterfaceUpdateBroadcastReciever mUserInterfaceUpdateBroadcastReciever;

    /**
     * Avatar view supplied by setBottomBarView; updateUserAvatarViews loads the kid avatar into it
     * alongside the header avatar.
     */
    private SimpleDraweeView mSimpleDraweeView;

    /**
     * Fade-in task for after a rotation, created once and reused, so a pending run can be
     * cancelled before it is posted again.
     */
    private Runnable mAnimRunnable;

    /**
     * Set by startCameraIntent; initViews reads it to decide whether to reset the header, then
     * clears it.
     */
    private boolean changePictureCameraInvoked = false;

    /**
     * Media store URI that the camera writes to; invokeOnActivityResult resolves it back to a file
     * path.
     */
    private Uri mCameraPicUri;

    /**
     * Avatar source sent with the avatar-change log: 1 for camera, 2 for gallery, as set in
     * startChangeAvatarDialog.
     */
    private int mAvatarSource;

    private int mDefaultColor = Color.parseColor("#0f7689");

    /**
     * Layout-inflation constructor; it creates no helper and no parent fragment, so helper-driven
     * loading and item-click handling are skipped by their null checks.
     */
    public KidZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Helper is created before initView so that the listeners wired during view setup can reach
     * it.
     */
    public KidZoneView(Context context, DesktopFlowFragment parentFragment) {
        super(context);
        mKidZoneViewHelper = new KidZoneViewHelper(getContext(), this);
        mParentFragment = parentFragment;
        initView(context);
    }

    /**
     * Init all views related to this view.
     */
    private void initView(Context context) {
        // Inflates the kid zone layout and adds it as the only child of this LinearLayout; the
        // find calls that follow depend on it being attached.
        mContext = context;
        mRootView = (RelativeLayout) inflate(mContext, R.layout.kid_private_zone_fragment_layout, null);
        addView(mRootView);
        initViews();
    }

    /**
     * Uses to init the "layout views" only
     */
    private void initViews() {
        // Header container must be bound first, because initViewHeader adds the header into it.
        mHeaderViewContainer = (RelativeLayout) mRootView.findViewById(R.id.headerView);

        // Order matters: the receivers are built first, and the header is built before the grid so
        // the grid's scroll listener has a header layout to move. The header sizing runs later,
        // after layout, when the grid exists.
        initLocalBrodcastRecievers();
        initViewHeader();
        initGridRecycleView();
        initBottomLoadingProgressView();
        initGuestModeView();

        // Skips resetting header size and scroll when a camera capture was started; the flag is
        // cleared either way.
        if (!this.changePictureCameraInvoked) {
            fixHeaderCorrectSizeAndScroll();
        }
        changePictureCameraInvoked = false;
    }

    /**
     * Reapplies the guest overlay from the parent data and reloads only when the adapter is empty,
     * so a refresh keeps items that are already loaded.
     */
    public void invokeOnRefreshViewAndData() {
        if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData() != null) {
            setGuestModeViewVisible(DorlebexApplication
                    .getApplicationInstance()
                    .getActiveSession()
                    .getParentData()
                    .getIsGuest());

            if (mAdapter.getData().isEmpty()) {
                setOrChangeViewSession(false);
            }
        }
    }

    /**
     * Must be paired with onPause by the host; the broadcast updates for coins, likes and gallery
     * images arrive only between the two calls.
     */
    public void onResume() {
        registerLocalBroadcastReceivers();
    }

    public void onPause() {
        unRegisterLocalBroadcastReceivers();
    }

    /**
     * Slide animation is turned on for the bottom loader view.
     */
    private void initBottomLoadingProgressView() {
        dorlebexLoadingProgressView = (DorlebexLoadingProgressView)findViewById(R.id.likedAnimatedLoadingView);
        dorlebexLoadingProgressView.useSlideAnimation(true);
    }

    /**
     * Maps each UI update type to its handler and wraps the map in one receiver; registration
     * itself happens later in registerLocalBroadcastReceivers.
     */
    public void initLocalBrodcastRecievers() {
        HashMap<UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE, UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener> map =
                new HashMap<UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE, UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener>();

        map.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE,
                new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {

                    @Override
                    public void onAction(Intent intent) {
                        AppLogger.printDebbugLog(TAG, ">>>> UpdateCoinsBalanceBroadcastReceiver onReceive");

                        // Coin text is read from the session's kid data, not from the intent, so
                        // the broadcast only acts as a trigger. Nothing changes if there is no
                        // session or kid.
                        if (mCoinsTitle != null &&
                                DorlebexApplication.getApplicationInstance().getActiveSession() != null &&
                                DorlebexApplication.getApplicationInstance().getActiveSession().getKidData() != null) {
                            String coinsTitleString =
                                    String.valueOf(DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getCoinsBalance());
                            mCoinsTitle.setText(coinsTitleString);
                        }
                    }
                });

        map.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.IMAGE_REQUEST, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {

            @Override
            public void onAction(Intent intent) {
                AppLogger.printDebbugLog(TAG, ">>>> On Result Image Recieved From My Gallery ");
                // The extra keyed by the IMAGE_REQUEST name must be a String image path; any other
                // type is ignored. This is how a gallery pick started by startChangeAvatarDialog
                // comes back.
                if (intent != null && intent.hasExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.IMAGE_REQUEST.name())) {
                    Object object = intent.getExtras().get(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.IMAGE_REQUEST.name());
                    if (object instanceof String) {

                        EditAvatarDialog dialog = new EditAvatarDialog(mContext);
                        dialog.setEditAvatarDialogListener(new EditAvatarDialog.EditAvatarDialogListener() {
                            @Override
                            public void onSetAvatarClicked(Bitmap bitmap) {
                                // The cropped bitmap is passed directly, with a null path, so the
                                // upload skips its own decode step.
                                uploadAndSaveNewlyChangedImage(bitmap, null);
                            }
                        });
                        dialog.setImagePath((String)intent.getExtras().get(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.IMAGE_REQUEST.name()));
                        dialog.openDialog();
                    }
                }
            }
        });

        map.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_LIKE_STATUS,
                new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener() {

                    @Override
                    public void onAction(final Intent intent) {

                        if (intent != null && intent.hasExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_LIKE_STATUS.name())) {
                            // The adapter update is posted to mStaticHandler instead of running
                            // inside the receiver callback.
                            mStaticHandler.post(new Runnable() {

                                @Override
                                public void run() {

                                    ContentItem contentItem = (ContentItem)intent.getExtras().get(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_LIKE_STATUS.name());
                                    if (contentItem != null) {
                                        if (mAdapter != null) {
                                            // Liked items are added and unliked ones removed, so
                                            // the grid mirrors like changes made elsewhere without
                                            // a server reload.
                                            if (contentItem.getIsLiked()) {
                                                mAdapter.addItem(contentItem);
                                            } else {
                                                mAdapter.removeItem(contentItem);
                                            }

                                            // The cache is rewritten after each change, using the
                                            // adapter's current data and the paging listener's
                                            // current page, under the helper's cache key, so
                                            // cached data matches what is shown.
                                            CachedData cachedData = new CachedData(mAdapter.getData(), endlesScollPaginghandler.getCurrentPage(), 30);
                                            DorlebexApplication.getApplicationInstance().getDataCacheManager().saveCacheData(KidZoneViewHelper.generateCacheDataKey(), cachedData);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

        mUserInterfaceUpdateBroadcastReciever = new UserInterfaceUpdateBroadcastReciever(map);
    }

    private void initGuestModeView() {
        // Guest overlay: both buttons load a full-screen fragment through a local broadcast and
        // then move the parent pager back to the desktop page.
        mGuestModeLayoutView = (RelativeLayout)findViewById(R.id.kidzone_guestModeLayout);

        Typeface typeface = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
        Button actionButton = (Button)mRootView.findViewById(R.id.ActionButton);
        actionButton.setTypeface(typeface);

        // Create-account button: requests the REGISTRATION fragment entering right to left.
        this.findViewById(R.id.ActionButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentData fragmentData = new FragmentData();
                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.REGISTRATION;
                fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                // Broadcast the fragment load request
                Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                // Clears the parent's logging flag before the page switch, so the switch it
                // triggers is not logged as a normal page change.
                mParentFragment.mIsNeedToLogEvent = false;

                // Notify main fragment to change it's view
                mParentFragment.mViewPager.setCurrentItem(DesktopFlowFragment.DESKTOP_VIEW, false);
            }
        });

        // Log-in link: does the same as the create-account button but requests the LOGIN fragment.
        this.findViewById(R.id.LogInButtonTextView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentData fragmentData = new FragmentData();
                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.LOGIN;
                fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                // Broadcast the fragment load request
                Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                mParentFragment.mIsNeedToLogEvent = false;

                // Notify main fragment to change it's view
                mParentFragment.mViewPager.setCurrentItem(DesktopFlowFragment.DESKTOP_VIEW, false);
            }
        });
    }

    /**
     * Shows the overlay for guests and removes it from layout otherwise.
     */
    public void setGuestModeViewVisible(boolean isGuest) {
        if (isGuest) {
            mGuestModeLayoutView.setVisibility(View.VISIBLE);
        } else {
            mGuestModeLayoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the view for a new or changed kid session: scroll and header offset go back to the
     * top, the grid is emptied, and header text and avatars are refreshed from the session. Guests
     * get no load. For others, an empty or forced view reloads liked items after 250 ms; otherwise
     * only a redraw is posted.
     */
    public void setOrChangeViewSession(final boolean froceLoadingFromServer) {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }

        if (mHeaderLayout != null) {
            mHeaderLayout.setTranslationY(0);
        }

        if (mAdapter != null) {
            mAdapter.clearContentDataWithNotify();
            mAdapter.notifyDataSetChanged();
        }
        
        /* Update relevant data anyway */
        updateHeaderViewData();
        updateUserAvatarViews();

        // Reads the parent data without a null check, so it expects a session with parent data.
        if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
            if (mKidZoneViewHelper != null) {
                if (mAdapter.isEmpty() || froceLoadingFromServer) {
                    mStaticHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A forced load clears the adapter once more inside the delayed task,
                            // just before the helper loads again.
                            if (froceLoadingFromServer) {
                                mAdapter.clearContentData();
                            }
                            mKidZoneViewHelper.loadKidLikedItems(false);
                        }
                    }, 250);
                } else {
                    mStaticHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    }, 250);
                }
            }
        }
    }

    /**
     * Init the view which show all items inside the Gallery part, which is "paginated" view.
     * Also init "endless" scroll listener
     */
    private void initGridRecycleView() {
        // Builds the adapter and grid manager with the same span count; the adapter needs that
        // count too.
        mRecyclerView = (RecyclerView)findViewById(R.id.liked_recycle_view);
        mAdapter = new KidZoneRecycleViewAdapter(getContext(), dataList);

        int spannCount = getCorrectSpanCount();
        mAdapter.setSpannCount(spannCount);
        mLayoutManager = new GridLayoutManager(getContext(), spannCount);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setHasFixedSize(true);

        // Paging listener: page requests go to the helper only when the list already has items, so
        // an empty grid never pages and the first load comes from setOrChangeViewSession.
        endlesScollPaginghandler = new RecycleEndlessScrollListener(4) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (totalItemsCount > 0) {
                    /* Load next data if needed */
                    if (mKidZoneViewHelper != null) {
                        mKidZoneViewHelper.getKidLikedItemsFromServer(page, false);
                    }
                }
            }
        };

        mAdapter.setOnGridITemClickListener(new KidZoneRecycleViewAdapter.IOnGridItemClickListener() {
            @Override
            public void OnItemClick(ContentItem contentItem, int position) {
                if (contentItem != null) {
                    // Analytics numbers, traced: with first visible 3 and last visible 11, nine
                    // items are visible; position 5 is logged as index 6 (one-based), with the
                    // total taken from the adapter count.
                    int startView = mLayoutManager.findFirstVisibleItemPosition();
                    int endView = mLayoutManager.findLastVisibleItemPosition();

                    ItemAnalyticsData itemAnalyticsData = new ItemAnalyticsData();
                    itemAnalyticsData.setNumberOfVisibleItems(endView - startView + 1);
                    itemAnalyticsData.setItemIndexInArray(position + 1);
                    itemAnalyticsData.setTotalNumberOfItems(mAdapter.getItemCount());
                    LogEventHelperTypeClick.sendMainViewContentClickLog(getContext(),
                            "My Zone",
                            "My Zone - Content Selected",
                            ContentRequestAttr.CONTENT_TYPE.getNameFromType(contentItem.getContentType()),
                            "My Zone View",
                            contentItem,
                            itemAnalyticsData);

                    // Once the click is logged, the helper decides what opening the item means.
                    if (mKidZoneViewHelper != null) {
                        mKidZoneViewHelper.onItemClickAction(contentItem);
                    }
                }
            }
        });

        /* Handling the scrolling action */
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // calculate the visible item range
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                // This count is last minus first, so it is one less than the visible rows' item
                // total; with first 3 and last 11 it is 8 and the adapter frame is 3 to 11.
                int visibleItemCount = mLayoutManager.findLastVisibleItemPosition() - firstVisibleItem;
                int totalItemCount = mLayoutManager.getItemCount();
                mCurrentVisiblePosition = firstVisibleItem;
                // Each scroll feeds the paging listener, which can call onLoadMore above.
                endlesScollPaginghandler.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);

                if (mAdapter != null) {
                    mAdapter.setCurentViewFrame(firstVisibleItem, firstVisibleItem + visibleItemCount);
                }

                // The header is moved on every scroll event so it tracks the first row exactly.
                scrollAndPositionHeaderCorrectly();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Returning true consumes the touch, so the grid ignores touches while mDisllowTouchEvents
        // is set.
        mRecyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mDisllowTouchEvents;
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // Restores a saved first position; at construction this is 0, so no scroll happens.
        if (mCurrentVisiblePosition != 0) {
            mRecyclerView.scrollToPosition(mCurrentVisiblePosition);
        }
    }

    /**
     * Supplies the second avatar view that updateUserAvatarViews fills; set it before a session
     * update if that view should show the avatar.
     */
    public void setBottomBarView(SimpleDraweeView imageView) {
        mSimpleDraweeView = imageView;
    }

    /**
     * Moves the header with the first row. Traced with header 200 px and padding 10: a first child
     * whose top is at 210 gives offset 0, so there is no shift; at 160 the offset is 50 and the
     * header moves up 50. Past 200, or once the top child is beyond the first row, the header is
     * hidden. An empty adapter or a grid with no attached child leaves the header as it is.
     */
    public void scrollAndPositionHeaderCorrectly() {
        if (!mAdapter.isEmpty()) {
            View topChild = mRecyclerView.getChildAt(0);
            if (topChild == null) {
                return;
            }
            // Only the first attached child is used, and the header is shown only while that
            // child belongs to the first row.
            int offset = mHeaderHeight - topChild.getTop() + mPadding;
            firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
            // A negative first position means nothing is laid out yet, so the header is left
            // untouched.
            if (firstVisiblePosition >= 0) {
                if (mLayoutManager.getPosition(topChild) < mLayoutManager.getSpanCount()
                        && offset >= 0 && offset <= mHeaderHeight) {
                    mHeaderLayout.setVisibility(VISIBLE);
                    mHeaderLayout.setTranslationY(-offset);
                } else {
                    mHeaderLayout.setVisibility(INVISIBLE);
                }
            }
        }
    }

    public void initViewHeader() {
        // Inflated with no parent and then added with explicit params, so the header gets full
        // width and wraps its content height.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.kid_zone_view_header_layout, null);
        mHeaderBackgroundPalleteView = mHeaderView.findViewById(R.id.HeaderBackgroundPallete);

        // init rotation animation
        mRotateAnimation = (RotateAnimation)AnimationUtils.loadAnimation(mContext, R.anim.loading_dialog_animation);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Adds the header over the grid inside the header container; the grid itself is kept clear
        // of it by top padding, not by layout stacking.
        mHeaderViewContainer.addView(mHeaderView, params);
        mHeaderLayout = (LinearLayout)mHeaderView.findViewById(R.id.kid_zone_HeaderContainer);

        /* Init header layout */
        mNameTitle = (TextView)mHeaderView.findViewById(R.id.kid_zone_NameTitle);

        mCoinsTitle = (TextView)mHeaderView.findViewById(R.id.kid_zone_CoinsTextTitle);
        mSwitchKidsButton = (LinearLayout)mHeaderView.findViewById(R.id.kid_zone_SwitchKidButtonLay);
        mSwitchKidsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switch-kid needs the parent fragment. When the parent data requires it, a
                // password dialog comes first; a wrong password shows an error and leaves the
                // password dialog open.
                if (mParentFragment != null) {
                    if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsSwapKidsRequirePassword()) {

                        final PasswordDialog passwordDialog = new PasswordDialog(mContext);
                        passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {
                            @Override
                            public void onActionButtonClick(boolean isPasswordCorrect) {
                                if (isPasswordCorrect) {

                                    passwordDialog.closeDialog();

                                    mParentFragment.startSelecKidDialog();
                                }
                                else {
                                    BasicMessageDialog basicMessageDialog = new BasicMessageDialog(mContext, mContext.getString(R.string.PasswordErrorDialogTitle));
                                    basicMessageDialog.openDialog();
                                }
                            }
                        });
                        passwordDialog.openDialog(null, "Parental Control", "My Zone View");
                    } else {
                        mParentFragment.startSelecKidDialog();
                    }
                }
            }
        });

        mBuyCoinsButton = (Button)mHeaderView.findViewById(R.id.kid_zone_BuyBtn);
        mBuyCoinsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Buy-coins opens the purchase dialog only for non-guest sessions.
                if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
                    BuyCoinsDialogFragment dialog = new BuyCoinsDialogFragment(mContext);
                    dialog.openDialog("My Zone View");
                }
            }
        });

        mBuyCoinsButton.setVisibility(GONE);

        // Set typeface to textoptions
        Typeface typeface = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
        mNameTitle.setTypeface(typeface);
        TextView switchKidTitle = (TextView)mHeaderView.findViewById(R.id.kid_zone_SwitchKidTitleView);
        switchKidTitle.setTypeface(typeface);

        mCoinsTitle.setTypeface(typeface);
        mBuyCoinsButton.setTypeface(typeface);

        mMyLikesTitleContainer = (LinearLayout)mHeaderView.findViewById(R.id.kid_zone_myLikedTitles);

        // Hidden at build time; updateHeaderViewData and setContent show it once data exists.
        mMyLikesTitleContainer.setVisibility(INVISIBLE);
        TextView textViewLiked = (TextView)mHeaderView.findViewById(R.id.kid_zone_LiekdTextTitle);
        textViewLiked.setTypeface(typeface);

        mBigAvatarImageView = (SimpleDraweeView)mHeaderView.findViewById(R.id.kid_zone_AvatarImageView);
        // Avatar tap starts the camera-or-gallery choice in startChangeAvatarDialog.
        mBigAvatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startChangeAvatarDialog();
            }
        });

        // Each new header is measured after layout, so the grid's top padding follows it,
        // including after rotation.
        fixHeaderCorrectSizeAndScroll();
    }

    /**
     * Stores the given color at alpha 204 of 255, about 80% opaque, keeping its red, green and
     * blue. It is not applied until setHeaderBackground runs.
     */
    public void initAndSetHeaderBackground(int color) {
        mHeaderBackgroundColor = Color.argb(204, Color.red(color), Color.green(color), Color.blue(color));
    }

    // Apply the stored header background color
    public void setHeaderBackground() {
        ((GradientDrawable) mHeaderBackgroundPalleteView.getBackground()).setColor(mHeaderBackgroundColor);
    }

    /**
     * After the header container's layout pass, sets the grid's top padding to header height plus
     * margin, so the first row starts just below the overlaid header. It then resets scroll and
     * header offset so scrollAndPositionHeaderCorrectly starts from offset 0.
     */
    public void fixHeaderCorrectSizeAndScroll() {
        GeneralUtils.setOnGlobalLayoutFinishListener(mHeaderViewContainer, new GeneralUtils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                if (mRecyclerView != null) {

                    // If the header has not been measured yet, it is measured here without
                    // constraints so a height is still available.
                    if (mHeaderLayout.getMeasuredHeight() <= 0) {
                        int widthMeasureSpecShowLikesTitle = MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.UNSPECIFIED);
                        int heightMeasureSpecShowLikesTitle = MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
                        mHeaderLayout.measure(widthMeasureSpecShowLikesTitle, heightMeasureSpecShowLikesTitle);
                    }

                    mHeaderHeight = mHeaderLayout.getMeasuredHeight();

                    if (mPadding == 0) {
                        mPadding = mContext.getResources().getDimensionPixelSize(R.dimen.GalleryItemMargin);
                    }

                    // A zero height leaves the previous padding in place instead of collapsing the
                    // grid under the header.
                    if (mHeaderHeight > 0) {
                        mRecyclerView.setPadding(mPadding, mHeaderHeight + mPadding, mPadding, mPadding);
                    }

                    mRecyclerView.scrollToPosition(0);
                    mHeaderLayout.setTranslationY(0);
                }
            }
        });
    }

    /**
     * Guest sessions keep their current name and coin text. The likes title is shown if and only
     * if the adapter holds data.
     */
    public void updateHeaderViewData() {
        DorlebexSession curentSession = DorlebexApplication.getApplicationInstance().getActiveSession();
        // Reads parent data whenever a session exists, so the session is expected to carry parent
        // data.
        if (curentSession != null && !curentSession.getParentData().getIsGuest()) {
            if (mNameTitle != null && curentSession.getKidData() != null) {
                mNameTitle.setText(curentSession.getKidData().getKidName());
            }

            if (mNameTitle != null && curentSession.getKidData() != null) {
                mCoinsTitle.setText("" + curentSession.getKidData().getCoinsBalance());
            }
        }

        if (!mAdapter.getData().isEmpty()) {
            mMyLikesTitleContainer.setVisibility(VISIBLE);
        } else {
            mMyLikesTitleContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * Loads the kid avatar into both the header avatar and the view given to setBottomBarView,
     * passing the guest flag so the loader can choose for guests.
     */
    private void updateUserAvatarViews() {
        DorlebexSession curentSession = DorlebexApplication.getApplicationInstance().getActiveSession();

        DesktopEngine.loadKidAvatar(mContext, curentSession.getParentData().getIsGuest(), curentSession.getKidData(), mBigAvatarImageView, false, null);

        DesktopEngine.loadKidAvatar(mContext, DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest(), curentSession.getKidData(), mSimpleDraweeView, false, null);

    }

    /**
     * Span count, traced: it starts at 3. Landscape keeps 3, or 4 on screens over 6 inches.
     * Portrait drops to 2, or back to 3 on screens over 6 inches. Any other orientation stays at
     * 3.
     */
    private int getCorrectSpanCount() {
        int num = 3;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            double mScreenWidth = ScreenUtils.getDeviceScreenSizeInInches(getContext());
            if (mScreenWidth > 6)
                num++;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            num--;
            double mScreenWidth = ScreenUtils.getDeviceScreenSizeInInches(getContext());
            if (mScreenWidth > 6)
                num++;
        }
        return num;
    }

    /**
     * Each of the next three methods simply passes through to the adapter.
     */
    public boolean isDataEmpty() {
        return mAdapter.isEmpty();
    }

    public void clearView() {
        mAdapter.clearContentData();
    }

    public ArrayList<ContentItem> getCurrentViewList() {
        return mAdapter.getData();
    }

    /**
     * Scrolls the grid 50 dp down, unless the activity is finishing.
     */
    public void offsetGridView() {
        if (!((Activity)getContext()).isFinishing()) {

            if (mRecyclerView != null) {
                mRecyclerView.smoothScrollBy(0, GeneralUtils.dpTOpx(getContext(), 50));
            }
        }

    }

    /**
     * Hands a page of items to the adapter; toStart is passed on to setContentData. Touch is
     * blocked while the update runs. When appending to a non-empty list with useOffset set, the
     * grid first scrolls 60 dp down; a 10 px scroll back up follows, and when it moves the list it
     * fires onScrolled, which repositions the header.
     */
    public void setContent(final ArrayList<ContentItem> dataList, final boolean toStart, final boolean useOffset) {
        // Scroll and header offset are reset before the UI-thread task is queued.
        if (mHeaderLayout != null) {
            mRecyclerView.scrollToPosition(0);
            mHeaderLayout.setTranslationY(0);
        }

        if (mAdapter != null) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDisllowTouchEvents = true;
                    mRecyclerView.stopScroll();

                    if (!toStart) {
                        if (!mAdapter.isEmpty() && useOffset) {
                            mRecyclerView.smoothScrollBy(0, GeneralUtils.dpTOpx(getContext(), 60));
                        }
                    } else {
                        if (mAdapter.isEmpty()) {
                            mRecyclerView.scrollToPosition(0);
                        }
                    }

                    if (mRecyclerView != null) {
                        mRecyclerView.smoothScrollBy(0, -10);
                    }

                    mAdapter.setContentData(dataList, toStart);

                    // The likes title is toggled here as well, because setContent bypasses
                    // updateHeaderViewData.
                    if (!mAdapter.getData().isEmpty()) {
                        mMyLikesTitleContainer.setVisibility(VISIBLE);
                    } else {
                        mMyLikesTitleContainer.setVisibility(INVISIBLE);
                    }

                    mDisllowTouchEvents = false;
                }
            });
        }
    }

    /**
     * Rebuilds for the new orientation: drops the old header, hides the grid, applies the new span
     * count through a fresh grid manager, re-inflates and refills the header, then fades the grid
     * back in.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mHeaderViewContainer.removeAllViews();

        mRecyclerView.setVisibility(INVISIBLE);

        int spannCount = getCorrectSpanCount();

        mAdapter.setSpannCount(spannCount);

        // The old manager was created with the old span count, so a new one is installed instead
        // of reusing it.
        mLayoutManager = new GridLayoutManager(getContext(), spannCount);
        mRecyclerView.setLayoutManager(mLayoutManager);

        initViewHeader();
        updateHeaderViewData();
        updateUserAvatarViews();

        // A fade still pending from an earlier rotation is cancelled, so rotating quickly does not
        // queue several fades.
        if (mAnimRunnable != null) {
            mStaticHandler.removeCallbacks(mAnimRunnable);
        }

        if (mAnimRunnable == null) {
            mAnimRunnable = new Runnable() {
                @Override
                public void run() {
                    // The grid becomes visible when the fade starts and is rebound when it ends,
                    // so cells redraw at the new column width.
                    AppAnimationUtils.playFadeInLeftAnimator(mRecyclerView,
                            new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    mRecyclerView.setVisibility(VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            },170);
                }
            };
        }
        // The fade waits 300 ms before starting.
        mStaticHandler.postDelayed(mAnimRunnable, 300);

        mDisllowTouchEvents = false;
        // The re-inflated header has a new background drawable, so the stored color is applied
        // again.
        setHeaderBackground();
    }

    /**
     * Avatar change has two paths. Camera checks the permission after 250 ms and starts capture at
     * once if it is already granted; otherwise capture waits for invokeOnPermissionsResult.
     * Gallery opens the gallery fragment in image-request mode, and the chosen path comes back
     * through the IMAGE_REQUEST broadcast.
     */
    private void startChangeAvatarDialog() {
        final ImageSourceOptionDialog imageSourceOptionDialog = new ImageSourceOptionDialog(mContext);
        imageSourceOptionDialog.setImageSourceOptionDialogListener(new ImageSourceOptionDialog.ImageSourceOptionDialogListener() {
            @Override
            public void onOptionClick(ImageSourceOptionDialog.IMAGE_SOURCE_OPTION_TYPE optionType) {

                imageSourceOptionDialog.closeDialog();

                switch (optionType) {
                    case CAMERA: {
                        // The source number is stored so the later avatar-change log can report
                        // it.
                        mAvatarSource = 1;
                        imageSourceOptionDialog.closeDialog();

                        mStaticHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (PermissionsManager.checkCameraPermissionAndAskForIfNeeded((Activity)mContext, CAMERA_PERMISSION_REQUEST_CODE)) {
                                    startCameraIntent();
                                }
                            }
                        },250);
                    }
                    break;
                    case IMAGE_GALLERY: {
                        mAvatarSource = 2;
                        ContentItem contentItem = new ContentItem();
                        contentItem.setContentType(ContentRequestAttr.CONTENT_TYPE.IMAGE);
                        contentItem.setItemType(ContentRequestAttr.ITEM_TYPE.GALLERY);

                        /* set the next fragment data */
                        FragmentData fragmentData = new FragmentData();
                        fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.GALLERY;
                        // A placeholder gallery image item tells the gallery fragment what kind of
                        // content to list.
                        fragmentData.mContentItem = contentItem;
                        fragmentData.mAdditionalActionType = GalleryFragment.ADDITIONAL_ACTION_TYPE.REQUEST_MY_GALLERY_IMAGE;
                        fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                        /* Broadcast the fragment load request */
                        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                        intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    }
                    break;
                }
            }
        });
        // Logs how long the chooser was shown, whichever way it closes, but only when the active
        // kid has an ID.
        imageSourceOptionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                KidData selectedKid = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
                if (selectedKid != null && selectedKid.getKidID() != null) {
                    LogEventHelperTypeDialog.sendPickPhotoSourceLog(getContext(),
                            imageSourceOptionDialog.getTotalDisplayDuration(),
                            "My Zone",
                            selectedKid.getKidID(),
                            "My Zone View",
                            "My Zone - Avatar Image Source dialog");

                }
            }
        });
        imageSourceOptionDialog.openDialog();
    }

    /**
     * The host must forward activity results here. Only a successful camera result is handled: the
     * URI stored by startCameraIntent is resolved to a path and opened for editing. If no path is
     * found, nothing happens.
     */
    public void invokeOnActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.printDebbugLog(TAG, "ON Activity Result: " + TAG);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHANGE_AVATAR_CAMERA_PIC_REQUEST_CODE) {
                final String imagePath = DeviceUtils.getPicturePathFromUri(mContext, mCameraPicUri);
                if (imagePath != null) {
                    EditAvatarDialog dialog = new EditAvatarDialog(mContext);
                    dialog.setEditAvatarDialogListener(new EditAvatarDialog.EditAvatarDialogListener() {
                        @Override
                        public void onSetAvatarClicked(Bitmap bitmap) {
                            uploadAndSaveNewlyChangedImage(bitmap, null);
                        }
                    });
                    dialog.setImagePath(imagePath);
                    dialog.openDialog();
                }
            }
        }
    }

    /**
     * The host must forward permission results here. Only the first grant entry is checked; a
     * denial or an empty result does nothing.
     */
    public void invokeOnPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraIntent();
                }
            }
            break;
        }
    }

    /**
     * Accepts either a ready bitmap or a file path. A path alone is decoded in two passes: first
     * bounds only, then at the sample size BitmapUtils computes for 400 x 400. The bitmap is then
     * saved as the active kid's avatar, with a loading dialog open meanwhile.
     */
    public void uploadAndSaveNewlyChangedImage(Bitmap bitmap, String imagePath) {
        if (bitmap == null && imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // Only decode image size
            BitmapFactory.decodeFile(imagePath, options);

            int reqWidth = 400;
            int reqHeight = 400;

            int scaleFactor = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);

            // decode image after calculate scale factor size
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inSampleSize = scaleFactor;

            // Mutable decoding is requested only above API 10, since older bitmap options lack
            // inMutable.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                bmpFactoryOptions.inMutable = true;
            }

            bmpFactoryOptions.inDither = true;

            bitmap = BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);
        }

        if (bitmap != null) {

            final KidData kidData = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();

            if (mDorlebexLoadingDialog == null) {
                mDorlebexLoadingDialog = new DorlebexLoadingDialog(mContext);
            }

            // If the activity is finishing or the fragment is no longer added, it stops before
            // showing the dialog, so no dialog opens over a dead screen.
            if (mContext == null || ((Activity)mContext).isFinishing() || mParentFragment== null || !mParentFragment.isAdded()) {
                return;
            }
            mDorlebexLoadingDialog.openDialog();

            SelectKidDialogHelper.saveKidAvatar(mContext, kidData, bitmap, new SelectKidDialogHelper.LoadKidAvatarListener() {
                @Override
                public void onLoadKidAvatarStart() {
                    // nothing to do
                }

                @Override
                public void onLoadKidAvatarFinished(String kidAvatarUrl) {
                    // The returned URL is stored on the kid and written to the kids table as a
                    // one-element list, and the avatar views are reloaded from it.
                    kidData.setKidAvatarURL(kidAvatarUrl);
                    DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(new ArrayList<KidData>(Collections.singletonList(kidData)));
                    mDorlebexLoadingDialog.closeDialog();

                    updateUserAvatarViews();

                    if (kidData != null && kidData.getKidID() != null) {
                        LogEventHelperTypeClick.sendChangeAvaterLog(getContext(),
                                "My Zone",
                                "My Zone View",
                                kidData.getKidID(),
                                mAvatarSource,
                                null,
                                "My Zone - Avatar Changed");
                    }
                }
            });
        }
    }

    /**
     * Listens for exactly three update types, coins, like status and image request, matching the
     * handlers built in initLocalBrodcastRecievers. Any registration exception is logged and
     * swallowed.
     */
    private void registerLocalBroadcastReceivers() {
        try {
            if (mUserInterfaceUpdateBroadcastReciever != null) {
                LocalBroadcastManager.getInstance(mContext)
                        .registerReceiver(mUserInterfaceUpdateBroadcastReciever,
                                UserInterfaceUpdateBroadcastReciever.getIntentFilter(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE,
                                        UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_LIKE_STATUS,
                                        UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.IMAGE_REQUEST));
            }
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error  registering Broadcast recievers In KidZone \n\n" + e.getMessage());
        }
    }

    /**
     * Any exception from unregistering is logged and swallowed, so onPause does not throw here.
     */
    private void unRegisterLocalBroadcastReceivers() {
        try {
            if (mUserInterfaceUpdateBroadcastReciever != null) {
                LocalBroadcastManager.getInstance(mContext)
                        .unregisterReceiver(mUserInterfaceUpdateBroadcastReciever);
            }
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error UN registering Broadcast recievers In KidZone \n\n" + e.getMessage());
        }
    }

    /**
     * Creates an empty media store image record to get a target URI, has PhotoCameraActivity write
     * into it, and starts the capture through the parent fragment under the avatar camera request
     * code. The flag set first stops initViews from resetting the header.
     */
    public void startCameraIntent() {
        changePictureCameraInvoked = true;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "PICTURE_TITLE_AND_DESCRIPTION");
        values.put(MediaStore.Images.Media.DESCRIPTION, "PICTURE_TITLE_AND_DESCRIPTION");

        mCameraPicUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(mContext, PhotoCameraActivity.class);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicUri);
        mParentFragment.startActivityForResult(intent, CHANGE_AVATAR_CAMERA_PIC_REQUEST_CODE);
    }

    /**
     * Re-sets every visible text from string resources, first in the guest overlay and then in the
     * header, so the texts follow the current resources.
     */
    public void refreshLayout() {
        if (mRootView != null) {
            TextView view1 = (TextView)mRootView.findViewById(R.id.DialogTitleTextView);
            view1.setText(getContext().getString(R.string.GuestModeCreateAccountDialogTitle));

            TextView view2 = (TextView)mRootView.findViewById(R.id.Text_1);
            view2.setText(getContext().getString(R.string.KidZoneGuestModeLayoutText1));

            TextView view3 = (TextView)mRootView.findViewById(R.id.Text_6);
            view3.setText(getContext().getString(R.string.GuestModeCreateAccountDialogText_6));

            TextView view4 = (TextView)mRootView.findViewById(R.id.LogInButtonTextView);
            view4.setText(getContext().getString(R.string.GuestModeCreateAccountDialogText_7));

            Button view5 = (Button)mRootView.findViewById(R.id.ActionButton);
            view5.setText(getContext().getString(R.string.GuestModeCreateAccountDialogActionButtonText));
        }

        if (mHeaderView != null) {

            DorlebexSession curentSession = DorlebexApplication.getApplicationInstance().getActiveSession();
            if (curentSession != null && !curentSession.getParentData().getIsGuest()) {
                if (mNameTitle != null && curentSession.getKidData() != null) {
                    mNameTitle.setText(curentSession.getKidData().getKidName());
                }

                if (mNameTitle != null && curentSession.getKidData() != null) {
                    mCoinsTitle.setText("" + curentSession.getKidData().getCoinsBalance());
                }
            }

            // This later block sets the coin text whenever the session has kid data, guest
            // sessions included, overriding the earlier guest check.
            if (DorlebexApplication.getApplicationInstance().getActiveSession() != null &&
                    DorlebexApplication.getApplicationInstance().getActiveSession().getKidData() != null) {
                mCoinsTitle.setText("" + DorlebexApplication.getApplicationInstance().getActiveSession().getKidData().getCoinsBalance());
            }

            /* Refresh header titles */
            TextView view1 = (TextView)mHeaderView.findViewById(R.id.kid_zone_SwitchKidTitleView);
            view1.setText(getContext().getString(R.string.KidZoneHeaderSwitchKidBtnTitle));

            TextView view2 = (TextView)mHeaderView.findViewById(R.id.kid_zone_LiekdTextTitle);
            view2.setText(getContext().getString(R.string.KidZoneHeaderMyLikesTextTitle));

            Button view3 = (Button)mHeaderView.findViewById(R.id.kid_zone_BuyBtn);
            view3.setText(getContext().getString(R.string.KidZoneHeaderBuyCoinsTextTitle));
        }

    }
}
