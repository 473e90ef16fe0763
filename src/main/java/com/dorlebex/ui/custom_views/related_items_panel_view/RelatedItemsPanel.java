/*
 * Panel that shows a horizontal list of items related to one content item, with a handle row that
 * toggles the list open and closed. After inflation and the first layout pass, the root view is
 * slid down by its content height (root height minus handle row) and the close button is slid out
 * to the right. The slider button then alternates showPanel and hidePanel, which slide the root up
 * or down by that same height, log the interaction and move the close button. loadRelatedItems
 * fetches related items for a content item, fills the adapter and bounces the handle row in on the
 * first non-empty result. checkTouchAndPerfomClickIfNeeded lets outside code forward raw screen
 * touches to the two buttons.
 */
package com.dorlebex.ui.custom_views.related_items_panel_view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.ContentItemsDataPage;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.DesktopEngine;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.GalleryFragmentHelper;
import com.dorlebex.ui.adapters.related.RelatedItemsRecycleViewAdapter;
import com.dorlebex.ui.custom_views.dorlebex_loader_progres_bar.DorlebexLoadingProgressView;

import java.util.ArrayList;

public class RelatedItemsPanel extends RelativeLayout {

    // main view
    private TextView mTextTitle;
    private SimpleDraweeView mAvatarImageView;
    private RelativeLayout mHandleContainerLay;
    private View mRootView;
    private LinearLayout mSliderButton;
    /**
     * Distance the slide animations move the root view: measured root height minus handle row
     * height, stored once the first layout finishes.
     */
    private int mPanelContentHeight;

    // x button
    private LinearLayout mXBtnContainer;
    /**
     * Slide distance for the close button, taken from the measured width of the handle row.
     */
    private int mXBtnContainerWidth;

    // recylce view
    private RecyclerView mRecyclerView;
    private RelatedItemsRecycleViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    // loading related view
    protected DorlebexLoadingProgressView dorlebexLoadingProgressView;

    // models
    protected ContentItem mContentItem;
    /**
     * Handed to the adapter constructor as its initial item list.
     */
    private ArrayList<ContentItem> mRelatedItemsList = new ArrayList<>();

    // update UI
    private GeneralUtils.StaticHandler mStaticHandler = new GeneralUtils.StaticHandler();

    // on item clicks
    private IOnRelatedItemClickListener mRelatedItemClickListener;

    // slider params
    private boolean mPanelShown = false;
    /**
     * Lets the slider button ignore taps while a slide animation is running.
     */
    private boolean mIsAnimating = false;
    /**
     * Ensures the handle row bounce-in plays only for the first non-empty result.
     */
    private boolean mIsHandlerVisible = false;

    // touch
    private ArrayList<View> viewsTouchList = new ArrayList<>();


    public RelatedItemsPanel(Context context) {
        super(context);
        initPanelView();
    }

    public RelatedItemsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPanelView();
    }

    public RelatedItemsPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPanelView();
    }

    public void initPanelView() {

        // Emptied first so the slider and close buttons, which the init helpers below add, appear
        // only once in the list if this public method runs again.
        viewsTouchList.clear();

        // inflate main view layout
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.related_items_panel_layout, null, false);
        // The panel fills the parent's width and is as tall as its own content.
        LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(mRootView, layParams);
        mHandleContainerLay = (RelativeLayout) mRootView.findViewById(R.id.rip_headerContainer);

        // Each helper looks up children of mRootView, so they must run after the inflation above.
        initTopUserDetails();
        initRelatedRecyclerView();
        initHandleBtn();
        initBottomLoadingProgressView();
        initCloseButton();

        // Heights and widths are known only after layout. Example: a root measuring 400 px with a
        // 100 px handle row gives a content height of 300, and sliding the root down 300 px with
        // no delay leaves only the handle row in its slot.
        GeneralUtils.setOnGlobalLayoutFinishListener(mRootView, new GeneralUtils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                int panelHeight = mRootView.getMeasuredHeight();
                mPanelContentHeight = panelHeight - mHandleContainerLay.getMeasuredHeight();
                AppAnimationUtils.playSlideDownAnimation(mRootView, mPanelContentHeight, null, 0);
                mXBtnContainerWidth = mHandleContainerLay.getMeasuredWidth();
                hideXbutton(0);
            }
        });
    }

    private void initHandleBtn() {

        mSliderButton = (LinearLayout) mRootView.findViewById(R.id.rip_userSliderButton);
        mSliderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Taps that arrive while a slide animation runs are dropped, so open and close
                // cannot overlap.
                if (!mIsAnimating)
                {
                    if (mPanelShown)
                    {
                        hidePanel();
                    } else
                    {
                        showPanel();
                    }
                }
            }
        });

        viewsTouchList.add(mSliderButton);
    }

    private void initCloseButton() {

        mXBtnContainer = (LinearLayout) mRootView.findViewById(R.id.relatedPanelXBtnContainer);
        mXBtnContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                hidePanel();

            }
        });

        viewsTouchList.add(mXBtnContainer);
    }

    /**
     * Opens the panel: it marks the adapter visible, sends impressions for the items now on
     * screen, logs the open interaction, slides the root up by the content height with a 200 ms
     * delay and slides the close button in.
     */
    private void showPanel() {

        if (mAdapter != null)
        {
            mAdapter.setIsRelatedPanelVisible(true);

            // check if need to send item impression
            int first = mLayoutManager.findFirstVisibleItemPosition();
            int last = mLayoutManager.findLastVisibleItemPosition();
            mAdapter.sendImpressions(mAdapter.getContent(first, last));
        }

        LogEventHelperTypeClick.sendRelatedContainerInteraction(getContext(), mContentItem, LogEventHelper.convertContentItemToRelatedAction(mContentItem, true));

        AppAnimationUtils.playSlideUpAnimation(mRootView, mPanelContentHeight, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mPanelShown = true;
                mIsAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }, 200);

        showXbutton();

    }

    /**
     * Closes the panel: it marks the adapter hidden, logs the close interaction, slides the root
     * down with a 220 ms delay and slides the close button out with a 200 ms delay.
     */
    private void hidePanel() {

        if (mAdapter != null)
            mAdapter.setIsRelatedPanelVisible(false);

        LogEventHelperTypeClick.sendRelatedContainerInteraction(getContext(), mContentItem, LogEventHelper.convertContentItemToRelatedAction(mContentItem, false));

        AppAnimationUtils.playSlideDownAnimation(mRootView, mPanelContentHeight, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mPanelShown = false;
                mIsAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }, 220);

        hideXbutton(200);
    }

    private void showXbutton() {
        // Slides the close button left by the stored width after 200 ms, reversing hideXbutton.
        AppAnimationUtils.playSlideLeftAnimation(mXBtnContainer, mXBtnContainerWidth, null, 200);
    }

    private void hideXbutton(int delay) {
        AppAnimationUtils.playSlideRightAnimation(mXBtnContainer, mXBtnContainerWidth, null, delay);
    }


    private void initRelatedRecyclerView() {

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.rip_recycle_view);

        mAdapter = new RelatedItemsRecycleViewAdapter(getContext(), mRelatedItemsList, false);

        if (mAdapter != null)
        mAdapter.initPromotedRelatedParameters(mContentItem);

        // calculate thumbnail sizes
        Point screenSize = DeviceUtils.getScreenSize(getContext());
        // Example: a 1080 x 1920 screen gives pictureSize 1080, itemWidth 540 and itemHeight 270,
        // so each thumbnail is half the shorter screen side wide and half as tall as it is wide.
        int pictureSize = Math.min(screenSize.x, screenSize.y);
        int itemWidth = pictureSize / 2;
        int itemHeight = (int) (itemWidth * 0.5f);

        mAdapter.setThumbnailImageSize(itemWidth, itemHeight);

        // Horizontal and not reversed, so items run left to right.
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter.setOnGridITemClickListener(new RelatedItemsRecycleViewAdapter.IOnGridItemClickListener() {
            @Override
            public void OnRelatedItemClick(ContentItem selectedItem, int position) {

                // Clicks that arrive before a listener is set through
                // setOnRelatedItemClickListener are dropped.
                if (mRelatedItemClickListener != null)
                    mRelatedItemClickListener.onRelatedItemClicked(selectedItem, position);

            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // set height
        ViewGroup.LayoutParams recycleLayoutParams = mRecyclerView.getLayoutParams();
        // The list is the thumbnail height plus 60 percent of it; with itemHeight 270 that is 270
        // + 162 = 432.
        int relatedListHeight = itemHeight + (int) (0.6 * itemHeight);
        recycleLayoutParams.height = relatedListHeight;
    }

    private void initTopUserDetails() {
        mTextTitle = (TextView) mRootView.findViewById(R.id.rip_textTitle);
        mAvatarImageView = (SimpleDraweeView) mRootView.findViewById(R.id.rip_imageAvatar);
    }

    private void initBottomLoadingProgressView() {

        dorlebexLoadingProgressView = (DorlebexLoadingProgressView) mRootView.findViewById(R.id.rip_videoPlayerAnimatedLoadingView);
        dorlebexLoadingProgressView.useSlideAnimation(true);
    }

    /**
     * Remembers the item, passes it to the adapter's promoted-item setup and, for a non-null item,
     * requests its related items by ID; a null item stops after the adapter update.
     */
    public void loadRelatedItems(ContentItem mainContentItem) {

        mContentItem = mainContentItem;

        if (mAdapter != null)
        {
            // update related promoted app manager
            mAdapter.initPromotedRelatedParameters(mContentItem);
        }

        if (mContentItem != null)
        {
            // The loader runs only while the panel is open, because a closed panel does not show
            // it.
            if (mPanelShown)
                dorlebexLoadingProgressView.startLoadingAnimation(false);

            GalleryFragmentHelper.loadRelatedContentItems(mainContentItem.getItemID(), new BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>>() {
                @Override
                public void onResult(final WebServiceResult<?> result) {

                    if (result != null)
                    {
                        if (result != null) {
                            ArrayList<ContentItemsDataPage> resultPage = (ArrayList<ContentItemsDataPage>) result.getData();

                            // Only the first page of the result is used, and only when it holds at
                            // least one item.
                            if (resultPage != null && !resultPage.isEmpty()
                                    && resultPage.get(0).getContentItems() != null
                                    && !resultPage.get(0).getContentItems().isEmpty()) {

                                // check promoted apps
                                DorlebexApplication.getApplicationInstance().getGlobalPromotedAppsManager().extractPromotedAppsFromRelated(
                                        DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID(), resultPage.get(0).getContentItems());

                                // update UI
                                mAdapter.clearContentData();
                                // Cleared first so the list shows only this item's related
                                // entries, not those of an earlier call.
                                mAdapter.setContentData(resultPage.get(0).getContentItems(), false);

                                // The flag is set before the animation so later results skip the
                                // bounce.
                                if (!mIsHandlerVisible)
                                {
                                    mIsHandlerVisible = true;

                                    // animate handler container in
                                    AppAnimationUtils.playBounceLeftAnimation(mHandleContainerLay, new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            // Made visible when the animation starts so the bounce
                                            // is seen from its first frame.
                                            mHandleContainerLay.setVisibility(VISIBLE);

                                            // set kid avatar
                                            DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();
                                            String activeKidID = activeSession.getActiveKidID();
                                            // The avatar and title are filled only when the
                                            // session has an active kid ID.
                                            if (activeKidID != null) {

                                                // load avatar
                                                DesktopEngine.loadKidAvatar(getContext(), activeSession.getParentData().getIsGuest(), activeSession.getKidData(), mAvatarImageView, true, null);

                                                mTextTitle.setText(getContext().getString(R.string.check_out_also));
                                            }
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            mHandleContainerLay.setVisibility(VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    }, 600);
                                }

                            }

                        }
                    }


                    // Runs 250 ms after any result, including one with no items, stopping the
                    // loader and redrawing the list.
                    mStaticHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            dorlebexLoadingProgressView.stopLoadingAnimation();

                            mAdapter.notifyDataSetChanged();
                        }
                    }, 250);
                }

                @Override
                public void onError(String message) {

                    // On error only the loader stops; the adapter keeps its earlier items.
                    mStaticHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            dorlebexLoadingProgressView.stopLoadingAnimation();
                        }
                    }, 250);
                }
            });

        }
    }


    /**
     * The listener receives the item and position passed up from the adapter's click callback.
     */
    public void setOnRelatedItemClickListener(IOnRelatedItemClickListener clickListener) {
        mRelatedItemClickListener = clickListener;
    }


    /**
     * call back for related item clicks
     */
    public interface IOnRelatedItemClickListener
    {
        void onRelatedItemClicked(ContentItem selectedItem, int position);
    }

    /**
     * Gives outside code the visible-position queries that showPanel itself uses for impressions.
     */
    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public RelatedItemsRecycleViewAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Checks the registered views in list order, skips views that are not VISIBLE, and clicks the
     * first one whose on-screen bounds contain the point, then stops.
     */
    public void checkTouchAndPerfomClickIfNeeded(int touchX, int touchY) {

        if (viewsTouchList != null) {
            for (int i = 0; i < viewsTouchList.size(); i++) {
                View checkedView = viewsTouchList.get(i);

                if (checkedView.getVisibility() == VISIBLE) {
                    int[] viewPosition = new int[2];
                    checkedView.getLocationOnScreen(viewPosition);

                    int width = checkedView.getWidth();
                    int height = checkedView.getHeight();

                    // Example: a button at screen (100, 1800) sized 80 x 60 covers x 100 to 180
                    // and y 1800 to 1860; a touch at (150, 1830) is inside, while one at (180,
                    // 1830) is not, because the right and bottom edges are exclusive.
                    Rect touchRect = new Rect(viewPosition[0], viewPosition[1], viewPosition[0] + width, viewPosition[1] + height);

                    if (touchRect.contains(touchX, touchY)) {
                        checkedView.performClick();
                        break;
                    }
                }
            }
        }
    }
}
