/*
 * Shows a paged grid of videos, either a kid's favorites or one channel's videos, chosen by the
 * intent extras. onCreate reads the grid shape from resources and the extras. It then runs an
 * AsyncTask that loads the lists off the UI thread, and its onPostExecute hands them to
 * updatePagingControlView, which cuts them into pages. Clicking an item logs a Flurry event and
 * starts the player for a result, passing index-aligned ID arrays built from the list on screen.
 * Footer and header buttons, and the player's return, end this screen with a result extra naming
 * the next menu option or asking the caller to exit as well. The background tasks and the UI
 * callbacks share the list fields and ID arrays.
 */
package com.dorlebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.Tv;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.infrastructure.BaseGalleryActivity;
import com.dorlebex.ui.infrastructure.BitmapUtils;
import com.dorlebex.ui.infrastructure.IOnGridViewItemClickListener;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.controls.PagingControl;
import com.dorlebex.ui.infrastructure.footers.GalleryFooterView;
import com.dorlebex.ui.infrastructure.footers.GalleryFooterView.GalleryDataType;
import com.dorlebex.ui.infrastructure.footers.IOnGalleryFooterMenuClickListener;
import com.dorlebex.ui.infrastructure.headers.IOnHeaderButtonClickListener;
import com.dorlebex.ui.infrastructure.headers.DorlebexHeaderView;

import java.util.ArrayList;
import java.util.HashMap;

public class VideosGalleryActivity extends BaseGalleryActivity {

	/**
	 * Result extra key, set to true whenever this screen closes because the user chose to leave:
	 * home button, error dialog, or return from the player.
	 */
	public final static String ON_EXIT_BUTTON_CLICKED = "on_exit_button_clicked";

	/**
	 * Result extra key whose value is a GalleryDataType name, telling the caller which footer menu
	 * option to open next.
	 */
	public static final String SELECTED_MENU_OPTION = "selected_menu_option";

	private Tv _videoTv;
	
	/**
	 * Guards onFavoritesButtonClick: once this is FAVORITES, later clicks start no new load.
	 */
	private GalleryDataType _selectedNemuOption = GalleryDataType.PUBLIC;
	private String _channelId = null;
	private String _channelIconUrl = null;
	private String _channelName = null;

	private GalleryFooterView _galleryFooterView;

	private Drawable _channelIconDrawable;

	/**
	 * Cleared when the player is launched and set back to true in onResume.
	 */
	private boolean _finishThisActivity = true;

	private GalleryDataType _selectedMenuOption = GalleryDataType.PUBLIC;

	/**
	 * Corner rounding handed to the paging control for item image backgrounds.
	 */
	public static final int DEFAULT_BACKGROUND_ROUND = 11;

	private boolean _isFavorites = false;
	private String _kidID;
	/**
	 * Defaults only; onCreate replaces both with integer resources before any page is built.
	 */
	private int _columnsNumber = 5;
	private int _rows_number = 3;

	private static final int GALLERY_ITEM_BACKGROUND_EXTRA_SIZE = 5;
	/**
	 * Holds getVideoID of each item in the list on screen, index-aligned with _videoIds; sent to
	 * the player as "video_urls".
	 */
	private String[] _videoUrls;
	/**
	 * Request code for the player; onActivityResult closes this screen after RESULT_OK only for
	 * this code.
	 */
	private static final int VIDEO_PLAYER_ACTIVITY = 0;
	private String[] _videoIds;
	
	/**
	 * Video IDs of the kid's favorites; built only in channel mode.
	 */
	private String[] _favoriteVideoIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_firstTime=true;
		// The grid shape must be set before the lists load, because getPageCount and
		// preperePagingControlData read both values.
		_columnsNumber = getResources().getInteger(R.integer.videos_gallery_columns_number);
		_rows_number = getResources().getInteger(R.integer.videos_gallery_rows_number);
		
		setContent(R.layout.browser_gallery_layout);
		
		setBackgroundImage(null);	
		
		// access views
		_galleryFooterView = (GalleryFooterView)findViewById(R.id.web_footer_view);
		_pagingControl = (PagingControl)findViewById(R.id.web_paging_control_view);
		
		_pagingControl.setGridItemFrame(R.drawable.frame_thumb_for_games_and_video_item);
		_pagingControl.setGridItemImageBackgroundRound(DEFAULT_BACKGROUND_ROUND);
		_pagingControl.setTitleSize((int) getResources().getDimension(R.dimen.videos_gallery_title_size));
		_pagingControl.setItemImageSize((int)getResources().getDimension(R.dimen.item_video_image_width), (int)getResources().getDimension(R.dimen.item_video_image_height));
		_pagingControl.setItemBackgroundExtraSize(GALLERY_ITEM_BACKGROUND_EXTRA_SIZE);
		
		_pagingControl.setPagingControlTopBottomExtraHeights((int)getResources().getDimension(R.dimen.gallery_hearer_transpater_height), (int)getResources().getDimension(R.dimen.gallery_footer_transpater_height), getResources().getDimensionPixelSize(R.dimen.gallery_grid_view_height));
		_pagingControl.setEnableItemScale(_enableItemScale);

		
		// set default footer view icon		
		_galleryFooterView.setScreenLogoImage(getResources().getDrawable(R.drawable.channels_thumb));
		

		// extract data from intent - WHICH FAVORITES TO RETRIEVE
		Bundle extras = getIntent().getExtras();
		// Extras are optional; without them _isFavorites stays false and channel mode runs with a
		// null channel ID, name and kid ID.
		if (extras != null) {
			_isFavorites = extras.getBoolean("favorites_extra");
			_channelId = extras.getString("channel_id");
			// Records the channel view with whatever ID arrived, which may be null.
			DorlebexApplication.global().getTracker().trackVideosItemsView(_channelId);
			_channelIconUrl = extras.getString("channel_image_url");
			_channelName = extras.getString("channel_name");
			_kidID = extras.getString("kid_id");
		}

		// if its favorites mode
		if (_isFavorites){
			_selectedNemuOption = GalleryDataType.FAVORITES;
			// Network work runs only in doInBackground; views are touched only in onPreExecute and
			// onPostExecute, which run on the UI thread.
			new AsyncTask<Void,Void,Void>(){

				@Override
				protected void onPreExecute() {
					showProgressBar(getString(R.string.loading), getString(R.string.dorlebex_tv_app_name));
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					// get favorites list
					_videoTv = new Tv(getApplicationContext());
					_favoritesPresentableObjects = _videoTv.getFavoriteViedeoslist(_kidID);				
					return null;
				}
					
				@Override
				protected void onPostExecute(Void result) {
					// if server not responding
					if(_favoritesPresentableObjects == null){
						final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(VideosGalleryActivity.this, "", getString(R.string.dialog_error_server_not_respond), getString(R.string.dialog_contact));
						errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() {
							
							@Override
							public void onClick() {
								errorNotificationDialog.exit();
								Intent intent = new Intent();
								intent.putExtra(VideosGalleryActivity.ON_EXIT_BUTTON_CLICKED, true);
								setResult(Activity.RESULT_OK, intent);
								Logger.d("dorlebex_dev", "FINISH    **2**");
								finish();
							}
						});
						errorNotificationDialog.show();
					}else{// if server responding
						// simple items list
						if(_favoritesPresentableObjects!=null){
							// Entry i of both arrays matches list item i. For example, 3 favorites
							// give two arrays of length 3, so the player can find the clicked
							// video by position.
							_videoUrls = new String[_favoritesPresentableObjects.size()];
							_videoIds = new String[_favoritesPresentableObjects.size()];
							for(int i = 0; i<_favoritesPresentableObjects.size(); i++){
								_videoUrls[i] = ((Tv.VideoData)_favoritesPresentableObjects.get(i)).getVideoID();
								_videoIds[i] = ((Tv.VideoData)_favoritesPresentableObjects.get(i)).getItemId();
							}
						}
						// set favorites icon
						_galleryFooterView.setScreenLogoImage(getResources().getDrawable(R.drawable.favorites_thumb));
						_galleryFooterView.setScreenTitle(getString(R.string.favorite_videos));
						// update paging control view
						_pagingControl.setGridColumnsNumber(_columnsNumber);
						_pagingControl.setGridRowsNumber(_rows_number);
						updatePagingControlView(_favoritesPresentableObjects);
						_selectedMenuOption = GalleryDataType.FAVORITES;
						_galleryFooterView.setMenuItemState(false, GalleryDataType.FAVORITES, DesktopActivity.DorlebexApps.TV);
						hideProgressBar();
					}
				}
			}.execute();			
		} else { // some channel
			_selectedNemuOption = GalleryDataType.PUBLIC;

			// One background task fetches the channel list, the favorites list and the channel
			// icon, so the grid appears only after all three calls return.
			new AsyncTask<Void,Void,Void>(){
				com.dorlebex.logic.Result requestResult;
				
				@Override
				protected void onPreExecute() {
					showProgressBar(getString(R.string.loading), getString(R.string.dorlebex_tv_app_name));
				}

				@Override
				protected Void doInBackground(Void... params) {
					_videoTv = new Tv(getApplicationContext());
					_presentableObjects = _videoTv.setAndGetVideosForChannel(_channelId, _kidID);
					// A null channel list leaves both arrays unset, and the player then receives
					// no list.
					if(_presentableObjects!=null){
						_videoUrls = new String[_presentableObjects.size()];
						_videoIds = new String[_presentableObjects.size()];
						for(int i = 0; i<_presentableObjects.size(); i++){
							_videoUrls[i] = ((Tv.VideoData)_presentableObjects.get(i)).getVideoID();
							_videoIds[i] = ((Tv.VideoData)_presentableObjects.get(i)).getItemId();
						}
					}
					_favoritesPresentableObjects = _videoTv.getFavoriteViedeoslist(_kidID);
					// Only video IDs are kept for favorites; no item IDs are collected here.
					if(_favoritesPresentableObjects!=null){
						_favoriteVideoIds = new String[_favoritesPresentableObjects.size()];
						for(int i = 0; i<_favoritesPresentableObjects.size(); i++){
							_favoriteVideoIds[i] = ((Tv.VideoData)_favoritesPresentableObjects.get(i)).getVideoID();
						}
					}
					// The icon is optional; with a null URL or a failed download, the default
					// footer logo set earlier stays in place.
					Bitmap channelIconBitmap = null;
					if (_channelIconUrl != null) {
						channelIconBitmap = BitmapUtils.getFromURL(_channelIconUrl);
					}
					if(channelIconBitmap!=null){
					_channelIconDrawable = new BitmapDrawable(channelIconBitmap);}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					// set channel icon
					if (_channelIconDrawable != null) {
						_galleryFooterView.setScreenLogoImage(_channelIconDrawable);
					}

					_galleryFooterView.setScreenTitle(_channelName);

					// update paging control view
					_pagingControl.setGridColumnsNumber(_columnsNumber);
					_pagingControl.setGridRowsNumber(_rows_number);
					updatePagingControlView(_presentableObjects);

					hideProgressBar();
				}
			}.execute();
		}
		
		// items click listeners
		_pagingControl.setOnGridViewItemClickListener(new IOnGridViewItemClickListener() {

			@Override
			public void onItemClick(PresentableObject item) {
				String videoID = null;
				// Only a VideoData item gets a video ID; any other click is logged but opens
				// nothing.
				if(item!=null && item instanceof Tv.VideoData){
					videoID = ((Tv.VideoData)item).getVideoID();
				}
				
				HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
				if (DorlebexApplication.getIsGuestMode()) {
					eventArgsHashMap.put("User Status", "Guest Mode");
				} else {
					eventArgsHashMap.put("User Status", "Registered User");
				}

				if (_channelName != null) {
					eventArgsHashMap.put("Channel Name", _channelName);
				} else {
					eventArgsHashMap.put("Channel Name", "Not Available");
					// Also overwrites the field, so later clicks, the onResume event and the
					// player's "name_extra" all use "Not Available".
					_channelName = "Not Available";

				}

				if (item != null) {
					eventArgsHashMap.put("Video Name", item.getObjectName());
				} else {
					eventArgsHashMap.put("Video Name", "Not Available");

				}

				eventArgsHashMap.put("Referral", "ANDROID_MARKET");

				// The true flag starts a timed Flurry event rather than a one-off log.
				FlurryAgent.logEvent("Video Play", eventArgsHashMap, true);

				if(videoID!=null){
					Intent intent = new Intent(VideosGalleryActivity.this, OpenYouTubePlayerActivity.class);
					
					// The whole list goes to the player as parallel arrays, along with the clicked
					// item's IDs, so the player can move through the other videos.
					intent.putExtra("video_urls", _videoUrls);
					intent.putExtra("video_ids", _videoIds);
					intent.putExtra("video_id", ((Tv.VideoData)item).getVideoID());
					intent.putExtra("item_id", ((Tv.VideoData)item).getItemId());
					intent.putExtra("url_extra", ((Tv.VideoData)item).getItemUrl());
					
					
					// Both branches send the same icon URL and channel ID; they differ only in the
					// shown name, the channel name or the favorites label.
					if (!_isFavorites) {// add extras of channel icon and name
						// to
						// intent
						intent.putExtra("channel_image_url", _channelIconUrl);
						intent.putExtra("channel_id", _channelId);
						intent.putExtra("name_extra", _channelName);
					} else {
						intent.putExtra("channel_image_url", _channelIconUrl);
						intent.putExtra("channel_id", _channelId);
						intent.putExtra("name_extra", getText(R.string.favorites));
					}
					intent.putExtra("kid_id", _kidID);
					startActivityForResult(intent, VIDEO_PLAYER_ACTIVITY);
					// Set after the player starts; onResume sets it back to true when this screen
					// returns.
					_finishThisActivity = false;
				}
			}
		});
		
		// scr changed listener
		_pagingControl.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the footer indicator in step with swipes; onIndicatorClick moves the pager
				// the other way.
				_galleryFooterView.setCurrentlyViewedScreen(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// menu button click listener
		_galleryFooterView.setOnGalleryFooterMenuClickListener(new IOnGalleryFooterMenuClickListener() {
			
			@Override
			public void onPublicButtonClick() {
					// Does not switch lists here; it closes and lets the caller open the public
					// view named in the result.
					Intent intent = new Intent();
					intent.putExtra(VideosGalleryActivity.SELECTED_MENU_OPTION, GalleryDataType.PUBLIC.toString());
					setResult(Activity.RESULT_OK, intent);
					Logger.d("dorlebex_dev","FINISH    **3**");
			        finish();
			}
			
			@Override
			public void onMyButtonClick() {
				// Same as the public button, but asks the caller for the PRIVATE option.
				Intent intent = new Intent();
				intent.putExtra(VideosGalleryActivity.SELECTED_MENU_OPTION, GalleryDataType.PRIVATE.toString());
				setResult(Activity.RESULT_OK, intent);
				Logger.d("dorlebex_dev","FINISH    **4**");
		        finish();
			}

			@Override
			public void onFavoritesButtonClick() {

				// Only the first click loads; the favorites-mode start and earlier clicks have
				// already set FAVORITES.
				if (_selectedNemuOption != GalleryDataType.FAVORITES) {
					_selectedNemuOption = GalleryDataType.FAVORITES;
					
					new AsyncTask<Void,Void,Void>(){
						
						@Override
						protected void onPreExecute() {
							showProgressBar(getString(R.string.loading), getString(R.string.dorlebex_tv_app_name));
						}
						
						@Override
						protected Void doInBackground(Void... params) {
							// Reuses the instance made by the channel task started in onCreate.
							_favoritesPresentableObjects = _videoTv.getFavoriteViedeoslist(_kidID);				
							return null;
						}
							
						@Override
						protected void onPostExecute(Void result) {
							// The arrays and grid are replaced only on success, so a failed load
							// leaves the channel grid under the error dialog.
							if(_favoritesPresentableObjects!=null){
								_videoUrls = new String[_favoritesPresentableObjects.size()];
								_videoIds = new String[_favoritesPresentableObjects.size()];
								for(int i = 0; i<_favoritesPresentableObjects.size(); i++){
									_videoUrls[i] = ((Tv.VideoData)_favoritesPresentableObjects.get(i)).getVideoID();
									_videoIds[i] = ((Tv.VideoData)_favoritesPresentableObjects.get(i)).getItemId();
								}
								// update paging control view - show favorites list
								updatePagingControlView(_favoritesPresentableObjects);
								_selectedMenuOption = GalleryDataType.FAVORITES;
								_galleryFooterView.setMenuItemState(false, GalleryDataType.FAVORITES, DesktopActivity.DorlebexApps.TV);
								hideProgressBar();
							}else{// server not responding
								final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(VideosGalleryActivity.this, "", getString(R.string.dialog_error_server_not_respond), getString(R.string.dialog_contact));
								errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() {
									
									@Override
									public void onClick() {
										errorNotificationDialog.exit();
										Intent intent = new Intent();
										intent.putExtra(VideosGalleryActivity.ON_EXIT_BUTTON_CLICKED, true);
										setResult(Activity.RESULT_OK, intent);
										Logger.d("dorlebex_dev","FINISH    **5**");
										finish();
									}
								});
								errorNotificationDialog.show();
							}
						}
					}.execute();
				
				}
			}

			@Override
			public void onIndicatorClick(int currentlyViewedScreen) {
				
				// Jumps the pager to the page picked on the footer indicator.
				_pagingControl.switchPageByIndex(currentlyViewedScreen);				
			}
		});
		
		// header close button click listener
		DorlebexHeaderView headerView = (DorlebexHeaderView)findViewById(R.id.web_gallery_header_view);
		headerView.setActionImage(getResources().getDrawable(R.drawable.home_btn_selector));
		headerView.setIconImageMargin((int)getResources().getDimension(R.dimen.header_channels_logo_image_left_padding), (int)getResources().getDimension(R.dimen.header_channels_logo_image_top_padding), 0, 0);
		headerView.setLogo(getResources().getDrawable(R.drawable.top_tv_logo_selector));
		headerView.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener() {
			
			@Override
			public void onActionButtonClick() {
				 // Home button: closes and asks the caller to exit as well.
				 Intent intent = new Intent();
				 intent.putExtra(VideosGalleryActivity.ON_EXIT_BUTTON_CLICKED, true);
				 setResult(Activity.RESULT_OK, intent);
				 Logger.d("dorlebex_dev","FINISH    **6**");
		         finish();
			}

			@Override
			public void onIconClick() {
				// The logo acts like the footer's public button.
				Intent intent = new Intent();
				intent.putExtra(VideosGalleryActivity.SELECTED_MENU_OPTION, GalleryDataType.PUBLIC.toString());
				setResult(Activity.RESULT_OK, intent);
				Logger.d("dorlebex_dev","FINISH    **7**");
		        finish();
			}
		});
	
		
	}
	
	
	/**
	 * Update paging control view 
	 * @param webSites
	 */
	protected void updatePagingControlView(ArrayList<PresentableObject> webSites) {		
		// Page count is computed once for the pager, and the footer then reads it back from the
		// pager so both agree.
		ArrayList<ArrayList<PresentableObject>> galleryItemBeans = preperePagingControlData(webSites);
		_pagingControl.setPagerContent(
				galleryItemBeans, 
				getPageCount(webSites, _columnsNumber, _rows_number), 
				GalleryItemType.VIDEO_GALLERY_ITEM);
		_galleryFooterView.setPagesCount(_pagingControl.getPageCount());
	}
	
	/**
	 * Prepare data for paging control
	 * @param beans
	 * @return
	 */
	private ArrayList<ArrayList<PresentableObject>> preperePagingControlData(ArrayList<PresentableObject> beans){
		// Cuts the list into pages of columns times rows slots and pads the last page with null.
		// With 5 columns, 3 rows, 17 items and a page count of 2, page 0 holds items 0 to 14, and
		// page 1 holds items 15 and 16 followed by 13 nulls.
		ArrayList<ArrayList<PresentableObject>> beanArrayList = new ArrayList<ArrayList<PresentableObject>>();
		int pageCount = getPageCount(beans, _columnsNumber, _rows_number);
		for(int i = 0;i < pageCount; i++){
			ArrayList<PresentableObject> galleryItemBeans = new ArrayList<PresentableObject>();
			for(int j = 0;j<(_columnsNumber * _rows_number);j++){
				// Flat index is page times slots-per-page plus slot: for i=1, j=2 that is 5*1*3+2
				// = 17, past the last index 16, so a null is added.
				if(beans.size()>(_columnsNumber * i*_rows_number + j))
					galleryItemBeans.add(beans.get(_columnsNumber * i*_rows_number + j));
				else
					galleryItemBeans.add(null);
			}
			beanArrayList.add(galleryItemBeans);
			}
			return beanArrayList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		Logger.d("dorlebex_dev","FINISH    ***onActivityResult videoGallery***");
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result code keeps this screen open.
		if (resultCode == RESULT_OK) {
			
			// Offline mode is passed up to the caller, and this screen closes.
			if (data != null && data.getBooleanExtra("offline_mode_extra", false)) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				intent.putExtra("offline_mode_extra", true);
				Logger.d("dorlebex_dev","FINISH    **8**");
		         finish();
			} else if(!(data != null && data.getBooleanExtra("on_icon_click_extra", false))) {
				if (requestCode == VIDEO_PLAYER_ACTIVITY) {// coming from
					// video player

					 Intent intent = new Intent();
					 intent.putExtra(VideosGalleryActivity.ON_EXIT_BUTTON_CLICKED, true);
					 setResult(Activity.RESULT_OK, intent);
					 Logger.d("dorlebex_dev","FINISH    **9**");
			         finish();
				}
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		
		// A timed gallery event is logged on every resume, with "Not Available" standing in for a
		// missing channel name.
		if (_channelName != null) {
			HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
			eventArgsHashMap.put("Channel Name", _channelName);
			eventArgsHashMap.put("Referral", "ANDROID_MARKET");
			FlurryAgent.logEvent("Kido'z Videos Gallery", eventArgsHashMap, true);
		} else {
			HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
			eventArgsHashMap.put("Channel Name", "Not Available");
			eventArgsHashMap.put("Referral", "ANDROID_MARKET");
			FlurryAgent.logEvent("Kido'z Videos Gallery", eventArgsHashMap, true);
		}
		
		// Set before super.onResume.
		_finishThisActivity = true;
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// Ends both timed events when the screen stops being visible, so their durations stop
		// here.
		FlurryAgent.endTimedEvent("Video Channel Items List View");
		FlurryAgent.endTimedEvent("Kido'z Videos Gallery");
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Logs the flag on each pause.
		Logger.d("dorlebex_dev","FINISH    ***onPause videoGallery***"+_finishThisActivity);
	}

	@Override
	public int getRowsNumber() {
		return _rows_number;
	}

	@Override
	public int getColumnsNumber() {
		return _columnsNumber;
	}

	
}
