/*
 * Shows, fills and hides a bottom panel of feed and promoted content on the desktop lobby page.
 * Construction checks a stored preference: with no value stored, the container view is styled, its
 * handle and item listeners are wired and a feed request starts; otherwise the container is hidden
 * and its reference set to null, so every method that guards on it does nothing. Feed results
 * replace mRelatedPanelContent and are pushed into the container. Item positions from the
 * listeners index that list. Scroll callbacks slide the panel down by translation, and an idle
 * scroll, page changes and taps on the bottom bar open or close it.
 */
package com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.anr_handler.ANRBuster;
import com.dorlebex.lib.anr_handler.ANRBusterListener;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.FeedItem;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.data_infrastructure.KidsFeeds;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.app.server_connect.api.KidsFeedRequest;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceAppManager;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.ScreenUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.DesktopViewPagerPageLobby;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ContentItemAndGalleryClickHelper;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.custom_views.html_video_player.adapters.RelatedContentAdapter;
import com.dorlebex.ui.custom_views.html_video_player.custom_views.RelatedContentLandscapeContainer;
import com.dorlebex.ui.custom_views.html_video_player.logics.RELATED_CONTENT_CONTAINER_TYPE;
import com.dorlebex.ui.custom_views.html_video_player.logics.RelatedContentListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * <h1>PromotedPanelHelper</h1>
 * Helper class for handling Dorlebex promotion panel in home screen
 * Features:
 * 1. Load promoted content
 * 2. display promoted content in the panel
 * 3. handle clicks in the panel and in the promoted content inside the panel
 * 4. Hide / show the panel
 */

public class PromotedPanelHelper {

	/**
	 * Tag used only for the debug log written when a feed request fails.
	 */
	private final String TAG = PromotedPanelHelper.class.getSimpleName();
	/**
	 * Created with no looper argument, so it is bound to the looper of the thread running the
	 * constructor; it carries the delayed reopen posted from onScrolledChanged.
	 */
	private Handler mHandler;

	/**
	 * Items currently shown in the panel; replaced by a new list on each successful feed result,
	 * so listener positions always refer to the latest list.
	 */
	private ArrayList<ContentItem> mRelatedPanelContent = new ArrayList<>();
	/**
	 * Null when the panel is hidden by the stored preference; every public method checks it before
	 * use.
	 */
	private RelatedContentLandscapeContainer mRelatedContentLandscapeContainer;
	private DesktopViewPagerPageLobby mViewPagerPageLobby;
	/**
	 * Domains of the panel items, filled only when a website item is clicked; null until then.
	 */
	private ArrayList<String> mAllowedSitesKeyWords;

	/**
	 * The threshold fields add up raw scroll deltas since the last reset. The delta fields hold
	 * the clamped offset that is actually applied once a threshold is passed.
	 */
	private int mThresholdScrollDeltaX;
	private int mThresholdScrollDeltaY;
	private int mScrollDeltaY;
	private int mScrollDeltaX;
	private int mSearchContainerWidth;


	//------------------------------------------------------------------------------------ Ctor: Start
	public PromotedPanelHelper(final Activity activity, DesktopViewPagerPageLobby viewPagerPageLobby) {
		// Must be set before resumePromotedItemsPanel, which uses the lobby page in both of its
		// branches and in the layout listener.
		this.mViewPagerPageLobby = viewPagerPageLobby;
		resumePromotedItemsPanel(activity);
		// Created after the panel setup, which never touches the handler.
		mHandler = new Handler();
	}
	//------------------------------------------------------------------------------------ Ctor: End


	//------------------------------------------------------------------------------------ Load / Show promoted content items panel: Start
	public void resumePromotedItemsPanel(final Activity activity){
		Object recomPanelInfo = SharedPreferencesUtils.loadSharedPreferencesData(
				activity, "IsHideRecomPanel");

		// Only null is checked, so any stored value under this key hides the panel.
		if(recomPanelInfo == null) {

			initPanel(activity);
			mRelatedContentLandscapeContainer.setVisibility(View.VISIBLE);
			// On the first call this is still the empty initial list; the request started in
			// initPanel fills it later, when its result arrives.
			mRelatedContentLandscapeContainer.setContent(mRelatedPanelContent);
			mRelatedContentLandscapeContainer.refresh();
			mRelatedContentLandscapeContainer.setContentRightPadding(mSearchContainerWidth);

		} else {
			// Removes the bottom space reserved for the panel, because it will not be shown.
			mViewPagerPageLobby.setContentPaddingBottom(0);
			mRelatedContentLandscapeContainer = (RelatedContentLandscapeContainer) activity.findViewById(R.id.RelatedContentLandscapeContainer);
			mRelatedContentLandscapeContainer.setVisibility(View.GONE);
			// Dropping the reference turns the scroll, page and bottom bar handlers into no-ops.
			mRelatedContentLandscapeContainer = null;
		}
	}

	private void initPanel(final Activity activity) {
		// Calling this again looks up the same view and registers new listeners, replacing the
		// earlier ones if the setters keep a single listener.
		mRelatedContentLandscapeContainer = (RelatedContentLandscapeContainer) activity.findViewById(R.id.RelatedContentLandscapeContainer);

		int padding = (int) activity.getResources().getDimension(R.dimen.RelatedPadding);
		mRelatedContentLandscapeContainer.setHandlePadding(padding, padding, padding, padding);
		mRelatedContentLandscapeContainer.setHandleTypeFace(FontManagerUtil.getFont(activity, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));

		mRelatedContentLandscapeContainer.setClickable(true);

		mRelatedContentLandscapeContainer.setGeneralBackgroundColor(Color.parseColor("#ffffff"));
		mRelatedContentLandscapeContainer.setHandleTextColor(Color.parseColor("#37AFD6"));
		mRelatedContentLandscapeContainer.setHandleBackground(R.drawable.feed_panel_handle_drawable);
		mRelatedContentLandscapeContainer.setContainerType(RELATED_CONTENT_CONTAINER_TYPE.FEED_PANEL);
		mRelatedContentLandscapeContainer.setThumbnailRatio(1.4736842f);

		// A tap on the handle toggles the panel. Clicks are disabled during the click animation so
		// a second tap cannot toggle it twice.
		mRelatedContentLandscapeContainer.setHandleClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				//Disable click
				v.setClickable(false);
				AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {

					@Override
					public void onAnimationStart() {
						//do nothing
					}

					@Override
					public void onAnimationEnd() {
						//Enable click
						v.setClickable(true);

						// Opening reloads the feed from ID "0" before the enter animation, so the
						// list is refreshed each time the panel opens; closing makes no request.
						if (mRelatedContentLandscapeContainer.getIsPanelClose()){
							loadFeedFromServer(activity, "0");
							mRelatedContentLandscapeContainer.setIsPanelClose(false);
							mRelatedContentLandscapeContainer.forceAnimateEnter();

						} else {
							mRelatedContentLandscapeContainer.setIsPanelClose(true);
							mRelatedContentLandscapeContainer.forceAnimateExit();
						}

					}
				});
			}

		});

		mRelatedContentLandscapeContainer.setRelatedContentListener(new RelatedContentListener() {

			@Override
			public void onRelatedContentItemClick(int clicedItemPosition) {
				handleRelatedItemClick(activity, clicedItemPosition);
			}

			@Override
			public void onFirstTimeItemShown(int position, RELATED_CONTENT_CONTAINER_TYPE containerType) {
				// Impressions are always reported as FEED_PANEL, whatever container type the
				// callback passes.
				sendImpression(activity, position, RELATED_CONTENT_CONTAINER_TYPE.FEED_PANEL);
			}

		});

		// After layout, the lobby content gets bottom padding equal to the panel's full height so
		// nothing sits behind it. Enter and exit animations move by the height of the recycler
		// container.
		GeneralUtils.setOnGlobalLayoutFinishListener(mRelatedContentLandscapeContainer, new GeneralUtils.OnGlobalLayoutFinishedListener() {

			@Override
			public void onLayoutFinished() {
				mViewPagerPageLobby.setContentPaddingBottom(mRelatedContentLandscapeContainer.getMeasuredHeight());
				mRelatedContentLandscapeContainer.setTranslateDistance(mRelatedContentLandscapeContainer.getRecyclerViewContainerHeight());
			}
		});

		// "0" together with the NEWER_THAN time frame asks for the newest items.
		loadFeedFromServer(activity, "0");
	}

	private void handleRelatedItemClick(final Activity activity, final int clicedItemPosition) {
		// The position must be below the list size, because the list may have been replaced after
		// the view showed the item.
		if (mRelatedPanelContent != null && !mRelatedPanelContent.isEmpty() && mRelatedPanelContent.size() > clicedItemPosition){

			ContentItem contentItem = mRelatedPanelContent.get(clicedItemPosition);

			if (contentItem != null) {

				String eventName;
				String eventAction;
				// An item counts as sponsored when it has promoted data and neither its item ID
				// nor its source yields a launch intent. Any other item is logged as a regular
				// feed click.
				if (contentItem != null && contentItem.getPromotedData() != null && DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), contentItem.getItemID()) == null && DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), contentItem.getItemSource()) == null){
					eventName = "Sponsored Content";
					eventAction = "Click";
				} else {
					eventName = "Desktop Panel";
					eventAction = "Feed Click";
				}

				ItemAnalyticsData item = new ItemAnalyticsData();
				item.setContentItem(contentItem);
				LogEventHelperTypeClick.sendRelatedContentClickLog(activity, eventName, eventAction, "Desktop View", contentItem, item);

				// The click is logged before this check, so it is recorded even if the activity is
				// finishing.
				if (activity != null && !activity.isFinishing()) {

					// Keywords are rebuilt only for website items. For other types the list from
					// an earlier website click, or null, is passed on.
					if (contentItem.getContentType() == ContentRequestAttr.CONTENT_TYPE.WEB_SITE)
						extractAllowedKeysSites();

					ContentItemAndGalleryClickHelper.onNotSpecifiedContentItemClick(activity, contentItem, false, item, mAllowedSitesKeyWords);
				}
			}
		}
	}

	/**
	 * Collects the domain of every panel item in list order, duplicates included. When the panel
	 * list is empty, the previous keyword list stays unchanged.
	 */
	public void extractAllowedKeysSites() {
		if (mRelatedPanelContent != null && !mRelatedPanelContent.isEmpty()){
			mAllowedSitesKeyWords = new ArrayList();
			for (int i = 0; i < mRelatedPanelContent.size(); i++)
				mAllowedSitesKeyWords.add(mRelatedPanelContent.get(i).getItemDomain());
		}
	}

	private void sendImpression(Activity activity, int position, RELATED_CONTENT_CONTAINER_TYPE containerType) {
		if (mRelatedPanelContent != null && !mRelatedPanelContent.isEmpty() && mRelatedPanelContent.size() > position) {
			ContentItem feedItem = mRelatedPanelContent.get(position);
			// Only promoted items are reported; other items get no impression.
			if ((feedItem != null) && (feedItem.getPromotedData() != null)){
				String eventLabel = "Feed Impression";
				// The content type's enum name forms the label, so a WEB_SITE item gives "WEB_SITE
				// Impression".
				String eventLabelDefine = String.format("%s Impression", feedItem.getContentType().name());
				LogEventHelperTypeEvent.sendRelatedPromotedAppImpressionLog(activity, feedItem, eventLabel, eventLabelDefine);

				// Report the impression to the tracking url
				if (feedItem.getImpUrl() != null) {
					// Fire-and-forget request to the item's tracking URL, with no callback.
					BaseConnectionClient.makeAsyncGet(feedItem.getImpUrl(), null);
				}
			}
		}

	}

	/**
	 * Asks for up to 30 items newer than lastFeedID for the active kid. Guest parents send the
	 * device language; other parents send none.
	 */
	public void loadFeedFromServer(final Activity activity, final String lastFeedID) {
		if (BaseConnectionClient.isNetworkAvailable(activity)) {
			// Load Feed
			DorlebexSession dorlebexSession = DorlebexApplication.getApplicationInstance().getActiveSession();

			KidsFeedRequest request = new KidsFeedRequest();

			String language = null;

			if (dorlebexSession.getParentData() != null && dorlebexSession.getParentData().getIsGuest()){
				language = Locale.getDefault().getLanguage();
			}

			request.addKidToRequest(ScreenUtils.getDeviceScreenType(DorlebexApplication.getApplicationInstance()), dorlebexSession.getActiveKidID(), lastFeedID, KidsFeedRequest.TimeFrameType.NEWER_THAN, 30, language, false, isHasDorlebexSore(activity), DeviceUtils.getDeviceReferral(activity), DorlebexApplication.getApplicationInstance().getAppVersionCode());

			LogEventHelperTypeEvent.sendSponsoredContentWidgetViewLog(DorlebexApplication.getApplicationInstance());

			DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getFeedContent(request, 0, new BaseAPIManager.WebServiceResultCallback<KidsFeeds>() {

				@Override
				public void onResult(WebServiceResult<?> result) {
					// A missing result, an empty feed or a feed with no kid IDs goes to onError,
					// which only logs, so the panel keeps its old content.
					if ((result.getData() == null) || ((KidsFeeds)result.getData()).isEmpty() || ((KidsFeeds)result.getData()).getKidsIDs().isEmpty()) {
						onError(String.valueOf(ErrorCodesUtils.ERROR_GETTING_FEED_FOR_KID));
						return;
					}

					// Only the feed of the first kid ID in the result is used.
					ArrayList<FeedItem> kidFeedItems = ((KidsFeeds)result.getData()).getFeedsLsit(((KidsFeeds)result.getData()).getKidsIDs().get(0));

					if (kidFeedItems != null){
						mRelatedPanelContent = new ArrayList<>();
						for (FeedItem feedItem : kidFeedItems){
							if (!feedItem.getLinkedContentItem().getContentData().toLowerCase().startsWith("http://")){
								mRelatedPanelContent.add(feedItem.getLinkedContentItem());
							}
						}
						RelatedContentAdapter.findCorrectTypeIcon(mRelatedPanelContent);


						// The container may be null if the panel was hidden while the request was
						// in flight.
						if (mRelatedContentLandscapeContainer != null) {
							mRelatedContentLandscapeContainer.setContent(mRelatedPanelContent);
							mRelatedContentLandscapeContainer.refresh();
						}
					}
				}

				@Override
				public void onError(String errorCode) {
					AppLogger.printDebbugLog(TAG, "errorCode = " + errorCode);
				}
			});
		}
		else {
			// A weak reference, so a pending offline notice does not keep a closed activity alive;
			// the toast is skipped if it has been collected.
			final WeakReference weakReference = new WeakReference(activity);
			ANRBuster anrBuster = new ANRBuster(new ANRBusterListener() {

				@Override
				public void onANRDetected() {
				}

				@Override
				public void onStart() {
					Activity referencedActivity = (Activity) weakReference.get();
					if (referencedActivity != null) {
						DorlebexApplication.getApplicationInstance().getToastManager().showToast(referencedActivity.getString(R.string.ErrorCode_NO_INTERNENT_CONNECTION), Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onSuccess() {

				}
			});
			anrBuster.start();
		}
	}

	/**
	 * True for any store type other than NOT_INSTALLED; false when activity is null.
	 */
	private boolean isHasDorlebexSore(final Activity activity) {
		boolean isHaveDorlebexStore = false;
		if (activity != null) {
			if (DeviceAppManager.getDorlebexStoreTypeExists(activity) != DeviceAppManager.DORLEBEX_STORE_TYPE.NOT_INSTALLED) {
				isHaveDorlebexStore = true;
			}
		}
		return isHaveDorlebexStore;
	}
	//------------------------------------------------------------------------------------ Load / Show promoted content items panel: End


	//------------------------------------------------------------------------------------ Show hide promoted panel when scrolling: Start
	public void onScrolled(int dx, int dy) {

		// Any scroll cancels a pending delayed reopen posted while the list was idle.
		mHandler.removeCallbacksAndMessages(null);

		if (mRelatedContentLandscapeContainer != null && !mRelatedContentLandscapeContainer.getIsPanelClose()){
			// For example, with dy of 50 per event, the sum reaches 50, 100, 150 and 200 without
			// moving the panel. The fifth event makes 250, above 200, so mScrollDeltaY becomes 50
			// and the panel moves down 50 pixels. The offset stops at the recycler height, and
			// scrolling back below 0 resets both values.
			mThresholdScrollDeltaY += dy;
			if (Math.abs(mThresholdScrollDeltaY) > 200) {
				mScrollDeltaY += dy;
				if (mScrollDeltaY > mRelatedContentLandscapeContainer.getRecyclerViewContainerHeight()) {
					mScrollDeltaY = mRelatedContentLandscapeContainer.getRecyclerViewContainerHeight();
				} else if (mScrollDeltaY < 0) {
					mScrollDeltaY = 0;
					mThresholdScrollDeltaY = 0;
				}
				mRelatedContentLandscapeContainer.setTranslationY(mScrollDeltaY);
			}

			// mScrollDeltaX is kept between 0 and mSearchContainerWidth, and it only changes once
			// the vertical threshold sum is above 300.
			mThresholdScrollDeltaX += dy;
			if (Math.abs(mThresholdScrollDeltaY) > 300) {
				mScrollDeltaX += dy;
				if (mScrollDeltaX > mSearchContainerWidth) {
					mScrollDeltaX = mSearchContainerWidth;
				} else if (mScrollDeltaX < 0) {
					mScrollDeltaX = 0;
					mThresholdScrollDeltaX = 0;
				}
			}
		}

	}

	/**
	 * Runs only when the list becomes idle and the panel exists.
	 */
	public void onScrolledChanged(int scrollState) {
		// Scroll state 0 means the list is idle
		if (mRelatedContentLandscapeContainer != null && scrollState == 0) {

			boolean actionLock = false;

			if (mRelatedContentLandscapeContainer != null && !mRelatedContentLandscapeContainer.getIsPanelClose()) {
				// When the panel is pushed fully down, reopening waits one second. It happens only
				// if the panel is still fully down then, and any scroll in between cancels it. A
				// panel that is only partly down reopens at once.
				if (mScrollDeltaY >= mRelatedContentLandscapeContainer.getRecyclerViewContainerHeight()){
					actionLock = true;
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (mScrollDeltaY >= mRelatedContentLandscapeContainer.getRecyclerViewContainerHeight()){
								mRelatedContentLandscapeContainer.setIsPanelClose(false);
								mRelatedContentLandscapeContainer.forceAnimateEnter();
								mScrollDeltaY = 0;
								mThresholdScrollDeltaY = 0;
								mScrollDeltaX = 0;
								mThresholdScrollDeltaX = 0;
							}

						}
					}, 1000);

				} else {
					mRelatedContentLandscapeContainer.setIsPanelClose(false);
					mRelatedContentLandscapeContainer.forceAnimateEnter();
				}
			}

			// actionLock keeps the counters while the delayed reopen is pending, because its check
			// reads mScrollDeltaY; the runnable resets them itself.
			if (!actionLock) {
				mScrollDeltaY = 0;
				mThresholdScrollDeltaY = 0;
				mScrollDeltaX = 0;
				mThresholdScrollDeltaX = 0;
			}
		}
	}
	//------------------------------------------------------------------------------------ Show hide promoted panel when scrolling: End


	//------------------------------------------------------------------------------------ On activity close click handling: Start
	public void onPageSelected(int position, TopBar topBar) {
		// On the kid zone page, the home button shows only when parent data exists and the parent
		// is not a guest, and the panel closes. Every other page hides the button and opens the
		// panel.
		if (position == DesktopFlowFragment.KID_ZONE_VIEW){
			ParentData parentData = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();
			if (parentData!= null && !parentData.getIsGuest()) {
				topBar.setHomeButtonVisibility(View.VISIBLE);
			}

			if (mRelatedContentLandscapeContainer != null) {
				mRelatedContentLandscapeContainer.setIsPanelClose(true);
				mRelatedContentLandscapeContainer.forceAnimateExit();
			}

		} else {
			topBar.setHomeButtonVisibility(View.GONE);

			if (mRelatedContentLandscapeContainer != null) {
				mRelatedContentLandscapeContainer.setIsPanelClose(false);
				mRelatedContentLandscapeContainer.forceAnimateEnter();
			}
		}
	}

	/**
	 * x and y are screen coordinates. A tap inside the visible handle is forwarded as a click,
	 * which runs the handle's toggle listener.
	 */
	public void handleBottomBarClick(int x, int y) {
		if (mRelatedContentLandscapeContainer != null){
			View handle = mRelatedContentLandscapeContainer.getHandle();
			if(handle.getVisibility() == View.VISIBLE){
				int[] location = new int[2];
				handle.getLocationOnScreen(location);
				int[] rawLocation = location;
				int clicedViewWidth = handle.getWidth();
				int clicedViewHeight = handle.getHeight();

				// For a handle at (100, 1800) sized 200 by 60, the rect is [100, 1800, 300, 1860];
				// contains() treats right and bottom as exclusive, so a tap at (300, 1820) misses.
				Rect rect = new Rect(rawLocation[0], rawLocation[1], rawLocation[0] + clicedViewWidth, rawLocation[1] + clicedViewHeight);

				if (rect.contains(x, y)){
					handle.performClick();
				}
			}
		}
	}
	//------------------------------------------------------------------------------------ On activity close click handling: End

}
