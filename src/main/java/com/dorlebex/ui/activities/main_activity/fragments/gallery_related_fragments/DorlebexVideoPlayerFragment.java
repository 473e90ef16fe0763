/*
 * Plays a list of video content items in the inherited iframe player and reacts to that player's
 * callbacks. setContentItem (or restored instance state) supplies the list, start index and
 * play-all flag; onViewCreated loads the chosen video through prepareNextVideo, and onResume
 * fetches related items for it. When a video ends, the next list item (play-all) or the first
 * usable related video is loaded. onVideoStarted and onPause close the current play-time interval
 * through sendVideoPlayedLog. Related clicks, promoted impressions and related-panel opening and
 * closing are also sent to the event logger.
 */
package com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.ContentItemsDataPage;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.likes_managment.LikesManager;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.gallery_helpers.ContentItemAndGalleryClickHelper;
import com.dorlebex.ui.custom_views.html_video_player.adapters.RelatedContentAdapter;
import com.dorlebex.ui.custom_views.html_video_player.logics.RELATED_CONTENT_CONTAINER_TYPE;
import com.dorlebex.ui.custom_views.html_video_player.logics.RelatedContentListener;
import com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe.IFrameVideoPlayerFragment;
import com.dorlebex.ui.dialogs.ItemInfoDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class DorlebexVideoPlayerFragment extends IFrameVideoPlayerFragment {

	public final static String	TAG					= DorlebexVideoPlayerFragment.class.getSimpleName();

	/**
	 * Item handed in by setContentItem; only saved and restored here, never read for playback.
	 */
	private ContentItem			mChannelItem;
	private ArrayList<ContentItem>	mVideosItems		= new ArrayList<ContentItem>();
	private ArrayList<ContentItem>	mRelatedContent		= new ArrayList<ContentItem>();
	/**
	 * Item shown in the player and used by the like, info and panel logs; prepareNextVideo
	 * replaces it only after a successful load.
	 */
	private ContentItem			mCurrentPlayingContentItem;

	/**
	 * Position in mVideosItems; only play-all advances it, so a related click leaves it pointing
	 * at the list item.
	 */
	private int					mCurrentPlayedItemIndex		= 0;
	/**
	 * Together with the close flag below, keeps each panel open and close log to one send until a
	 * related item is clicked.
	 */
	private boolean				mIsAlreadySentRelatedPanelOpenLog;
	private boolean				mIsAlreadySentRelatedPanelCloseLog;
	private boolean				mIsPlayAll							= false;

	/**
	 * Zero means no interval is running yet, so the first sendVideoPlayedLog call logs nothing.
	 */
	private long				mVideoStartTimeInMilliseconds;
	private boolean				mIsVideoCompleted;
	/**
	 * Item that was playing while the current interval ran, so a log names the finished video
	 * rather than the one just loaded.
	 */
	private ContentItem			mPlayLogContentItem;

	/**
	 * Must run before the view is created. The empty ContentItem is non-null and should not equal
	 * a real item, which prepareNextVideo needs before it will load the first video.
	 */
	public void setContentItem(ContentItem contentItem, ArrayList<ContentItem> videos, int selectedItemIndex, boolean isPlayAll) {
		this.mChannelItem = contentItem;
		this.mVideosItems = videos;
		this.mCurrentPlayedItemIndex = selectedItemIndex;
		this.mIsPlayAll = isPlayAll;
		this.mCurrentPlayingContentItem = new ContentItem();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("channelItem",	mChannelItem);
		outState.putSerializable("videosArray", mVideosItems);
		outState.putInt("currentItem", mCurrentPlayedItemIndex);
		outState.putBoolean("mIsPlayAll", mIsPlayAll);
		outState.putSerializable("currContentItem", mCurrentPlayingContentItem);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//If recreate the fragment
		if (savedInstanceState != null) {
			mChannelItem = (ContentItem) savedInstanceState.getSerializable("channelItem");
			mVideosItems = (ArrayList<ContentItem>) savedInstanceState.getSerializable("videosArray");
			mCurrentPlayedItemIndex = savedInstanceState.getInt("currentItem");
			mIsPlayAll = savedInstanceState.getBoolean("mIsPlayAll");
			mCurrentPlayingContentItem = (ContentItem) savedInstanceState.getSerializable("currContentItem");
		}

		initFragment();

		// The size check keeps a stale or out-of-range index, such as 3 in a three-item list, from
		// throwing.
		if (mVideosItems != null && !mVideosItems.isEmpty() && mVideosItems.size()>mCurrentPlayedItemIndex) {
			prepareNextVideo(mVideosItems.get(mCurrentPlayedItemIndex));
		}

		mKidId = DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
		mParentID = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getParentID();
	}

	@Override public void onResume() {
		super.onResume();
		// The time spent paused is not play time, so a running interval starts again here.
		if (mVideoStartTimeInMilliseconds != 0) {
			mVideoStartTimeInMilliseconds = System.currentTimeMillis();
		}
		// Skips the related fetch when the fragment is not attached to an activity.
		if(isAdded()) {
			if(mVideosItems != null && !mVideosItems.isEmpty() && mVideosItems.size()>mCurrentPlayedItemIndex){
				loadRelatedVideoItems(mVideosItems.get(mCurrentPlayedItemIndex));
			}
		}

	}

	@Override
	public void onPause(){
		super.onPause();
		// Logs the interval that ran up to the pause; onResume then restarts the clock, so paused
		// time is not counted.
		sendVideoPlayedLog();
	}

	public void stopVideoPlayer(){
		stopVideo();
	}

	private void initFragment() {

		//Get Kid avatar
		KidData currentKid = DorlebexApplication.getApplicationInstance().getActiveSession().getKidData();
		if(currentKid != null)
			setKidAvatarImage(currentKid.getKidAvatarURL());

		//Related get item content listeners
		setRelatedContentItemListener(new RelatedContentListener(){
			@Override
			public void onRelatedContentItemClick(int position) {
				// Resets both flags so the panel open and close logs can each be sent once more
				// for the new item.
				mIsAlreadySentRelatedPanelOpenLog = false;
				mIsAlreadySentRelatedPanelCloseLog = false;
				// Stops playback first, because a non-video item leaves this player and a video
				// item replaces the current one.
				stopVideoAndAdsPlayback();
				handleRelatedItemClick(position);
			}

			@Override
			public void onFirstTimeItemShown(int position,
					RELATED_CONTENT_CONTAINER_TYPE containerType) {
				sendImpression(position, containerType);

			}
		});
	}

	private void handleRelatedItemClick(int position) {
		if(mRelatedContent != null && !mRelatedContent.isEmpty() && mRelatedContent.size()>position){
			ContentItem clickedItem = mRelatedContent.get(position);
			if(clickedItem != null){
				String category = "Videos";
				String event = "Video Play - Related Click";

				// A promoted item counts as sponsored only when DeviceUtils finds no launch intent
				// for either its item ID or its item source; otherwise the click keeps the
				// "Videos" category.
				if (clickedItem != null && clickedItem.getPromotedData() != null &&
						DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), clickedItem.getItemID())==null &&
						DeviceUtils.getLaunchIntentForPackageName(DorlebexApplication.getApplicationInstance(), clickedItem.getItemSource())==null ) {
					category = "Sponsored Content";
					event = "Click";
				}

				ItemAnalyticsData analyticsData = new ItemAnalyticsData();
				analyticsData.setContentItem(clickedItem);
				LogEventHelperTypeClick.sendRelatedContentClickLog(getActivity(), category, event, "Video Player", clickedItem,
						analyticsData);
				// Only video items can play here; other types go to the shared click helper, which
				// needs a live activity.
				if(clickedItem.getContentType() == ContentRequestAttr.CONTENT_TYPE.VIDEO){
					prepareNextVideo(clickedItem);
					loadRelatedVideoItems(clickedItem);
				}else{
					if (getActivity() != null && !getActivity().isFinishing())
						ContentItemAndGalleryClickHelper.onNotSpecifiedContentItemClick(getActivity(), clickedItem, false);
				}
			}
		}

	}

	public void openVideoInfoDialog(){
		// Pauses the video before showing the dialog; onExitDialogClicked resumes it.
		if (mCurrentPlayingContentItem != null) {
			stopVideo();

			if (!isDetached() && getActivity() != null && !getActivity().isFinishing()) {

				ItemInfoDialog itemInfoDialog = new ItemInfoDialog(getActivity(), new ItemInfoDialog.IOnActionsButtonClickListener() {
					@Override
					public void onReportClick() {
						// Opens the report page as a web-site item (web-services URL plus
						// "/report") in the browser fragment, via a local LOAD_FRAGMENT broadcast.
						FragmentData fragmentData = new FragmentData();
						fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.BROWSER_PLAYER;
						ContentItem contentItem = new ContentItem();
						contentItem.setContentData(DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getWebServericesURL()
								+ "/report");
						contentItem.setContentType(ContentRequestAttr.CONTENT_TYPE.WEB_SITE);
						fragmentData.mContentItem = contentItem;
						fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

						Intent launchFragmentIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
						launchFragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(launchFragmentIntent);
					}

					@Override
					public void onManageClick() {
						// Guests get the guest-mode dialog broadcast instead of parental controls.
						if(!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()){
							ContentItemAndGalleryClickHelper.performParentalControlClick(getActivity(), null, false, mCurrentPlayingContentItem.getContentType());
						}else{
							Intent launchIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
							launchIntent.putExtra("CallingScreen", "Video Player");
							launchIntent.putExtra("Label", "Manage Content Clicked");
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(launchIntent);
						}
					}

					@Override
					public void onExitDialogClicked() {
						resumeVideoIfUserDidNotPauseIt();
						
					}

				});
				itemInfoDialog.setItemDetails(mCurrentPlayingContentItem);
				itemInfoDialog.openDialog();
			}
		}
	}

	/**
	 * Returns false, changing nothing, when no item is playing, the next item equals the current
	 * one, it is null, it has no content data or its JSON fails. Because of the equality check,
	 * the end-of-video search skips the video that just played.
	 */
	private boolean prepareNextVideo(ContentItem nextVideoItem) {
		if(mCurrentPlayingContentItem != null && !mCurrentPlayingContentItem.equals(nextVideoItem) &&  nextVideoItem != null && nextVideoItem.getContentData() != null){
			try {
				loadVideo(nextVideoItem.getJSONObject(),1);
				setVideoName(nextVideoItem.getItemName());
				setNumberOfLikes(nextVideoItem.getLikesNumber());
				setLikeIndication(nextVideoItem.getIsLiked());
			} catch (JSONException e) {
				return false;
			}

			mCurrentPlayingContentItem = nextVideoItem;
			return true;
		}else return false;
	}

	/**
	 * Guests have playback stopped first. The current liked state is passed so the manager can
	 * toggle it, and its callback writes the new state and count back to the item and the player
	 * UI.
	 */
	public void toggleLikeUdpate() {

		if(mCurrentPlayingContentItem != null){
			DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
			if (session != null) {
				if (session.getParentData().getIsGuest()) {
					stopVideo();
				}

				LikesManager likesManager = DorlebexApplication.getApplicationInstance().getLikesManager();
				likesManager.invokeLikeUnlikeAction(getActivity(), mCurrentPlayingContentItem, mCurrentPlayingContentItem.getIsLiked(),
						new LikesManager.IonLikeStatusChangedListener() {

							@Override
							public void onLikeStatusChanged(boolean isLiked, String likesNum) {
								mCurrentPlayingContentItem.setIsLiked(isLiked);
								mCurrentPlayingContentItem.setLikesNumber(likesNum);
								setNumberOfLikes(likesNum);
								setLikeIndication(isLiked);

							}
						}, "Video Player");
			}
		}
	}

	private void loadRelatedVideoItems(ContentItem contentItem) {

		// Skips the request once the fragment is detached or its activity is finishing.
		if (contentItem != null && !isDetached() && getActivity() != null && !getActivity().isFinishing()) {
			GalleryFragmentHelper.loadRelatedContentItems(contentItem.getItemID(), new BaseAPIManager.WebServiceResultCallback<ArrayList<ContentItemsDataPage>>() {

				@Override
				public void onResult(WebServiceResult<?> result) {
					if (result != null && result!=null) {
						ArrayList<ContentItemsDataPage> relatedContentItemsDataPages = (ArrayList<ContentItemsDataPage>) result.getData();

						// Only the first data page is used. An empty or missing result leaves the
						// previous related list in place, and errors are ignored.
						if (relatedContentItemsDataPages != null && !relatedContentItemsDataPages.isEmpty() && relatedContentItemsDataPages.get(0).getContentItems() != null && !relatedContentItemsDataPages.get(0).getContentItems().isEmpty()) {
							mRelatedContent = relatedContentItemsDataPages.get(0).getContentItems();
							// Called before the list reaches the player so each item's icon type
							// is set when it is first shown.
							RelatedContentAdapter.findCorrectTypeIcon(mRelatedContent);
							setRelatedContent(mRelatedContent);

						}
					}

				}

				@Override
				public void onError(String errorString) {
				}
			});
		}
	}

	private void sendImpression(int position, RELATED_CONTENT_CONTAINER_TYPE type) {

		// Position comes from the player's first-time-shown callback; the bounds check guards
		// against a list swapped by a newer related fetch.
		if(mRelatedContent != null && !mRelatedContent.isEmpty() && mRelatedContent.size() > position){
			ContentItem contentItem = mRelatedContent.get(position);

			if (contentItem != null &&  contentItem.getPromotedData() != null){
				// Only promoted items are reported; for a VIDEO item the label is "VIDEO
				// Impression".
				String eventLabel = String.format("%s Impression", contentItem.getContentType().name());
				LogEventHelperTypeEvent.sendRelatedPromotedAppImpressionLog(getActivity(), contentItem, "Video Player", eventLabel);
				if (contentItem.getImpUrl() != null)
					BaseConnectionClient.makeAsyncGet(contentItem.getImpUrl(), null);
			}
		}
	}

	private void sendVideoPlayedLog() {

		// Example: an interval starting at 10,000 ms and ending at 75,500 ms gives (65,500 / 1000)
		// = 65 seconds, with "Completed" only if onVideoEnded ran in between.
		if(mVideoStartTimeInMilliseconds != 0){
			int videoPlayTime = (int) ((System.currentTimeMillis() - mVideoStartTimeInMilliseconds) / 1000L);
			String videoStatus = mIsVideoCompleted ? "Completed" : "Incomplete";
			LogEventHelperTypeEvent.sendVideoPlayLog(getActivity(), videoStatus, mPlayLogContentItem, videoPlayTime);
		}

		// Starts the next interval for the item now in the player, with completion cleared.
		mVideoStartTimeInMilliseconds = System.currentTimeMillis();
		mIsVideoCompleted = false;
		mPlayLogContentItem = mCurrentPlayingContentItem;
	}

	public void performClickIfNeeded(int x, int y) {
		passClickEvent(x, y);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Passing null drops every pending callback and message on the handler, so none runs after
		// detach.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onVideoEnded() {
		super.onVideoEnded();

		// Marks the interval complete; the next onVideoStarted or onPause sends it with
		// "Completed".
		mIsVideoCompleted = true;

		if (mIsPlayAll) {
			// Example: with three items at index 2 the index becomes 3, the size check fails and
			// playback stops.
			mCurrentPlayedItemIndex++;
			if (mVideosItems != null && !mVideosItems.isEmpty() && mVideosItems.size()>mCurrentPlayedItemIndex) {
				prepareNextVideo(mVideosItems.get(mCurrentPlayedItemIndex));
				loadRelatedVideoItems(mVideosItems.get(mCurrentPlayedItemIndex));
			}
		} else {
			if (mRelatedContent != null && !mRelatedContent.isEmpty()) {
				for (ContentItem contentItem : mRelatedContent) {

					//Only video items can be played in the internal player
					if (contentItem.getContentType() == ContentRequestAttr.CONTENT_TYPE.VIDEO) {
						// Takes the first related video that prepareNextVideo accepts and fetches
						// related items for it; rejected items are skipped.
						if (prepareNextVideo(contentItem)){
							loadRelatedVideoItems(contentItem);
							break;
						}
					}
				}
			}

		}

	}
	
	@Override
	public void onVideoStarted() {
		super.onVideoStarted();
		sendVideoPlayedLog();
	}

	@Override
	public void onBackPressedRequest() {
		super.onBackPressedRequest();
		
	}
	
	@Override
	public void onLikeClicked() {
		toggleLikeUdpate();
	}

	@Override
	public void onInfoClicked() {
		openVideoInfoDialog();
	}

	@Override
	public void reloadRelatedContent() {
		super.reloadRelatedContent();
		
		// Fetches again only when no related items are held, using the item at
		// mCurrentPlayedItemIndex.
		if(mRelatedContent == null || mRelatedContent.isEmpty()){
			if(mVideosItems != null && !mVideosItems.isEmpty() && mVideosItems.size()>mCurrentPlayedItemIndex){
				loadRelatedVideoItems(mVideosItems.get(mCurrentPlayedItemIndex));
			}
		}
	}

	@Override
	public void onRelatedPanelStateChangedRequest(boolean isRelatedPanelOpened) {
		super.onRelatedPanelStateChangedRequest(isRelatedPanelOpened);
		// Open is logged once. Close is logged only after an open was logged, and also only once.
		if (isRelatedPanelOpened && !mIsAlreadySentRelatedPanelOpenLog) {
			LogEventHelperTypeClick.sendRelatedContainerInteraction(getActivity(), mCurrentPlayingContentItem,
					LogEventHelper.convertContentItemToRelatedAction(mCurrentPlayingContentItem, isRelatedPanelOpened));
			mIsAlreadySentRelatedPanelOpenLog = true;
		} else if (mIsAlreadySentRelatedPanelOpenLog && !isRelatedPanelOpened && !mIsAlreadySentRelatedPanelCloseLog) {
			LogEventHelperTypeClick.sendRelatedContainerInteraction(getActivity(), mCurrentPlayingContentItem,
					LogEventHelper.convertContentItemToRelatedAction(mCurrentPlayingContentItem, isRelatedPanelOpened));
			mIsAlreadySentRelatedPanelCloseLog = true;
		}

	}

	private GeneralUtils.StaticHandler mHandler = new GeneralUtils.StaticHandler();
}
