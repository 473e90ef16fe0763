/*
 * Loads the public and private channel lists for a kid on a background thread, then shows them as
 * a paged grid of channel thumbnails with a footer menu and a header. The AsyncTask fills the
 * inherited list fields, and onPostExecute configures the paging control before the public list is
 * first shown. Both the footer buttons and the header icon switch between lists through
 * updatePagingControlView, which splits a list into fixed-size pages. Picking a channel or the
 * favorites button opens VideosGalleryActivity with request code VIDEO_GALLERY. onActivityResult
 * then applies the menu option that activity sends back, and may close this screen.
 */
package com.dorlebex.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.Result;
import com.dorlebex.logic.Tv;
import com.dorlebex.logic.Tv.ChannelData;
import com.dorlebex.logic.log.Logger;
import com.dorlebex.ui.DesktopActivity.DorlebexApps;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.infrastructure.BaseGalleryActivity;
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

/**
 * Shows the public and private channels in a paged gallery.
 */

public class ChannelsGalleryActivity extends BaseGalleryActivity 
{

	/**
	 * Passed to the paging control as the extra size of each item background.
	 */
	private static final int GALLERY_ITEM_BACKGROUND_EXTRA_SIZE = 10;
	/**
	 * Passed to setGridItemImageBackgroundRound once the channel data has loaded successfully.
	 */
	public static final int DEFAULT_BACKGROUND_ROUND = 11;
	/** video gallery request code. */
	public static final int VIDEO_GALLERY = 1;
	/** videos gallery activity. */
	public static final int VIDEOS_GALLERY_ACTIVITY = 2;
	/** favorites extra. */
	protected static final String FAVORITES_EXTRA = "favorites_extra";
	/**
	 * Created and filled inside doInBackground, so it is null until the background load has
	 * started.
	 */
	private Tv _tvChannels;
	/** channel id. */
	public static final String CHANNEL_ID = "channel_id";
	/** channel image url. */
	public static final String CHANNEL_IMAGE_URL = "channel_image_url";
	/** channel name. */
	public static final String CHANNEL_NAME = "channel_name";
	/** selected menu option. */
	private GalleryDataType _selectedMenuOption = GalleryDataType.PUBLIC;
	/** gallery footerView. */
	private GalleryFooterView _galleryFooterView;
	/** finishThisActivity. */
	private boolean _finishThisActivity = true;
	/**
	 * The defaults of 5 and 2 are replaced from resources in onCreate before any page is built,
	 * and getColumnsNumber and getRowsNumber return these fields.
	 */
	private int _columnsNumber = 5;
	private int _rows_number = 2;
	/** kid ID. */
	private String _kidID;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		DorlebexApplication.global().getTracker().trackEvent("video_channel_view");


		_firstTime = true;

		// Must run before the load task starts, because onPostExecute and preperePagingControlData
		// both use these counts to size pages.
		_columnsNumber = getResources().getInteger(R.integer.channels_gallery_columns_number);
		_rows_number = getResources().getInteger(R.integer.channels_gallery_rows_number);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			// Stays null when the intent has no extras; it is passed unchanged to
			// loadChannelsDataList and forwarded as "kid_id" to VideosGalleryActivity.
			_kidID = bundle.getString("kid_id");
		}
		setContent(R.layout.channel_gallery_layout);

		setBackgroundImage(null);
		_galleryFooterView = (GalleryFooterView) this.findViewById(R.id.channel_gallery_footer_view);

		_pagingControl = (PagingControl) this.findViewById(R.id.channel_gallery_control_view);
		_pagingControl.setItemImageSize((int)this.getResources().getDimension(R.dimen.item_channel_image_width), 
				(int)this.getResources().getDimension(R.dimen.item_channel_image_height));

		_pagingControl.setItemBackgroundExtraSize(GALLERY_ITEM_BACKGROUND_EXTRA_SIZE);
		_pagingControl.setEnableItemScale(_enableItemScale);
		_galleryFooterView.setScreenLogoImage(getResources().getDrawable(R.drawable.channels_thumb));

		// doInBackground writes the shared list fields off the UI thread, and onPostExecute reads
		// them back on the UI thread after it finishes.
		AsyncTask<Void, Void, Void> channelsTask = new AsyncTask<Void, Void, Void>() 
		{
			private Result requestResult = null;


			protected void onPreExecute() 
			{
				showProgressBar(ChannelsGalleryActivity.this.getString(R.string.loading), ChannelsGalleryActivity.this.getString(R.string.dorlebex_tv_app_name));

			}

			@Override
			protected Void doInBackground(Void... params) 
			{


				_tvChannels = new Tv(getApplicationContext());
				requestResult = _tvChannels.loadChannelsDataList(_kidID);
				// Both lists are copied from the Tv instance whatever the result, so on failure
				// they hold whatever getPublicChannelsList and getPrivateChannelslist return.
				_publicPresentableObjects = _tvChannels.getPublicChannelsList();
				_privatePresentableObjects = _tvChannels.getPrivateChannelslist();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) 
			{

				// A null result is shown as a server-not-responding error, and closing the dialog
				// finishes the activity.
				if(requestResult == null)
				{
					final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(ChannelsGalleryActivity.this, "", getString(R.string.dialog_error_server_not_respond), getString(R.string.dialog_contact));
					errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() 
					{

						@Override
						public void onClick() 
						{

							errorNotificationDialog.exit();
							finish();

						}
					});
					errorNotificationDialog.show();
				}
				else if(requestResult.isSuccess())
				{

					// The grid layout is configured only on success and before setPublicContent,
					// so the first page build already uses the resource row and column counts.
					_pagingControl.setGridColumnsNumber(_columnsNumber);
					_pagingControl.setGridRowsNumber(_rows_number);
					_pagingControl.setGridItemFrame(R.drawable.frame_thumbs_channels);
					_pagingControl.setTitleSize((int) getResources().getDimension(R.dimen.channels_gallery_title_size));
					_pagingControl.setGridItemImageBackgroundRound(DEFAULT_BACKGROUND_ROUND);

					_pagingControl.setPagingControlTopBottomExtraHeights((int)getResources().getDimension(R.dimen.gallery_hearer_transpater_height), 
							(int)getResources().getDimension(R.dimen.gallery_footer_transpater_height), 
							getResources().getDimensionPixelSize(R.dimen.gallery_grid_view_height));
					_pagingControl.setGridItemTitleProperties((int)getResources().getDimension(R.dimen.channels_gallery_title_size), 
							R.color.channels_icons_title, 
							(int)getResources().getDimension(R.dimen.channel_item_title_bottom_padding),
							(int)getResources().getDimension(R.dimen.image_top_margin_in_tv_frame));
					setPublicContent();
				}
				else
				{
					// Here the dialog shows the error message carried by the failed result instead
					// of a fixed string.
					final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(ChannelsGalleryActivity.this, "", requestResult.getErrorMessage(), getString(R.string.dialog_contact));
					errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() 
					{

						@Override
						public void onClick() 
						{

							errorNotificationDialog.exit();
							finish();

						}
					});
					errorNotificationDialog.show();
				}
				// Reached after all three branches, so the progress bar shown in onPreExecute is
				// always hidden.
				hideProgressBar();
			}
		};

		// execute returns at once, so the listeners below are registered before any data exists;
		// this is why the footer and header handlers check the lists for null.
		channelsTask.execute();



		_pagingControl.setOnGridViewItemClickListener(new IOnGridViewItemClickListener() 
		{

			@Override
			public void onItemClick(PresentableObject item) 
			{
				// Builds the analytics arguments for the item click; a null item is logged as "Not
				// Available".
				HashMap<String,String> eventArgsHashMap = new HashMap<String,String>();
				if(DorlebexApplication.getIsGuestMode())
				{
					eventArgsHashMap.put("User Status","Guest Mode");
				}
				else
				{
					eventArgsHashMap.put("User Status","Registered User");
				}
				if(item!=null)
					eventArgsHashMap.put("Channel Name",item.getObjectName());
				else
					eventArgsHashMap.put("Channel Name","Not Available");

				eventArgsHashMap.put("Referral","ANDROID_MARKET");
				// The final true makes this a timed analytics event.
				FlurryAgent.logEvent("Video Channel Items List View", eventArgsHashMap,true);
				if(item == null)
					return;
				
				
				Intent intent = new Intent(ChannelsGalleryActivity.this, VideosGalleryActivity.class);
				// The item is cast to ChannelData to read its id and thumbnail URL; these keys are
				// the constants declared above.
				intent.putExtra(CHANNEL_ID, ((ChannelData) item).getChannelId());
				intent.putExtra(CHANNEL_IMAGE_URL, ((ChannelData) item).getThumbUrl());
				intent.putExtra(CHANNEL_NAME, ((ChannelData) item).getObjectName());
				intent.putExtra("kid_id", _kidID);
				// Using VIDEO_GALLERY lets onActivityResult recognise this launch and read the
				// menu option it sends back.
				ChannelsGalleryActivity.this.startActivityForResult(intent, VIDEO_GALLERY);
				_finishThisActivity = false;
			}
		});

		_pagingControl.setOnPageChangeListener(new OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position) 
			{

				// Keeps the footer page indicator on the page the pager has moved to.
				_galleryFooterView.setCurrentlyViewedScreen(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}


		});

		_galleryFooterView.setOnGalleryFooterMenuClickListener(new IOnGalleryFooterMenuClickListener() 
		{

			@Override
			public void onPublicButtonClick() 
			{

				// Does nothing while the public list is not loaded yet or is already shown.
				if((_publicPresentableObjects != null) && (_selectedMenuOption != GalleryDataType.PUBLIC))
				{
					// The shown option gets false and the other two get true; the same pattern
					// appears wherever the list changes.
					_galleryFooterView.setMenuItemState(false, GalleryDataType.PUBLIC, DorlebexApps.TV);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.PRIVATE, DorlebexApps.TV);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.FAVORITES, DorlebexApps.TV);
					updatePagingControlView(_publicPresentableObjects);
					_selectedMenuOption = GalleryDataType.PUBLIC;
					_galleryFooterView.setScreenTitle(getString(R.string.public_channels));
				}

			}

			@Override
			public void onMyButtonClick() 
			{

				// Same guard as the public button, for the private list; the tracking event fires
				// only when the view actually changes.
				if((_privatePresentableObjects != null) && (_selectedMenuOption != GalleryDataType.PRIVATE))
				{
					DorlebexApplication.global().getTracker().trackEvent("video_my_channel_view");
					_galleryFooterView.setMenuItemState(false, GalleryDataType.PRIVATE, DorlebexApps.TV);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.PUBLIC, DorlebexApps.TV);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.FAVORITES, DorlebexApps.TV);
					updatePagingControlView(_privatePresentableObjects);
					_selectedMenuOption = GalleryDataType.PRIVATE;
					_galleryFooterView.setScreenTitle(getString(R.string.my_channels));
				}
			}

			@Override
			public void onFavoritesButtonClick() 
			{
				// Favorites are not shown here from the click; they open in VideosGalleryActivity,
				// and the footer only switches to FAVORITES when that activity returns that
				// option.
				if(_selectedMenuOption != GalleryDataType.FAVORITES)
				{
					Intent intent = new Intent(ChannelsGalleryActivity.this, VideosGalleryActivity.class);
					intent.putExtra(FAVORITES_EXTRA, true);
					intent.putExtra("kid_id", _kidID);
					ChannelsGalleryActivity.this.startActivityForResult(intent, VIDEO_GALLERY);
					_finishThisActivity = false;
				}

			}

			@Override
			public void onIndicatorClick(int buttonId) 
			{
				// The indicator button id is used directly as the page index.
				_pagingControl.switchPageByIndex(buttonId);
			}
		});

		DorlebexHeaderView headerView = (DorlebexHeaderView) this.findViewById(R.id.channel_gallery_header_view);
		headerView.setActionImage(this.getResources().getDrawable(R.drawable.home_btn_selector));
		headerView.setIconImageMargin((int)this.getResources().getDimension(R.dimen.header_channels_logo_image_left_padding),
				(int)this.getResources().getDimension(R.dimen.header_channels_logo_image_top_padding), 0, 0); 
		headerView.setLogo(this.getResources().getDrawable(R.drawable.top_tv_logo_selector));

		headerView.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener() 
		{

			@Override
			public void onIconClick() 
			{

				// The header icon does the same as the footer public button, with the same guard.
				if((_publicPresentableObjects != null) && (_selectedMenuOption != GalleryDataType.PUBLIC))
				{
					_galleryFooterView.setMenuItemState(false, GalleryDataType.PUBLIC, DorlebexApps.TV);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.PRIVATE, DorlebexApps.TV);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.FAVORITES, DorlebexApps.TV);
					updatePagingControlView(_publicPresentableObjects);
					_selectedMenuOption = GalleryDataType.PUBLIC;
					_galleryFooterView.setScreenTitle(getString(R.string.public_channels));
				}

			}

			@Override
			public void onActionButtonClick() 
			{
				// The action button, given the home image above, just closes this activity.
				finish();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.d("channels_debug", "FINISH    ***onActivityResult channel***");
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored completely.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == VIDEO_GALLERY)
			{
				// Requires the returned intent to carry extras whenever the request code is
				// VIDEO_GALLERY.
				String option = data.getExtras().getString("selected_menu_option");
				if(option == null)
				{
					// A missing option falls back to the public list.
					setPublicContent();
				}
				else
				{
					switch (GalleryDataType.getGalleryMenuOption(option))
					{
					case PUBLIC:
					{
						setPublicContent();

						break;
					}
					case PRIVATE:
					{
						_galleryFooterView.setMenuItemState(false, GalleryDataType.PRIVATE, DorlebexApps.TV);
						_galleryFooterView.setMenuItemState(true, GalleryDataType.PUBLIC, DorlebexApps.TV);
						_galleryFooterView.setMenuItemState(true, GalleryDataType.FAVORITES, DorlebexApps.TV);
						// Unlike onMyButtonClick, this branch has neither the null check nor the
						// tracking event.
						updatePagingControlView(_privatePresentableObjects);
						_selectedMenuOption = GalleryDataType.PRIVATE;
						_galleryFooterView.setScreenTitle(getString(R.string.my_channels));

						break;
					}
					case FAVORITES:
					{
						_galleryFooterView.setMenuItemState(true, GalleryDataType.PRIVATE, DorlebexApps.TV);
						_galleryFooterView.setMenuItemState(true, GalleryDataType.PUBLIC, DorlebexApps.TV);
						_galleryFooterView.setMenuItemState(false, GalleryDataType.FAVORITES, DorlebexApps.TV);
						// The favorites list is inherited and is not loaded anywhere in this
						// class.
						updatePagingControlView(_favoritesPresentableObjects);
						_selectedMenuOption = GalleryDataType.FAVORITES;
						_galleryFooterView.setScreenTitle(getString(R.string.favorite_videos));
						break;
					}
					default:
					{
						break;
					}
					}
				}

				// Checked after the view was switched, so the list is updated even when the
				// activity is about to finish.
				boolean finishActivity = data.getExtras().getBoolean("on_exit_button_clicked");
				if(finishActivity)
				{
					finish();
				}
			}
			// Checked for any request code once the result is RESULT_OK.
			if(data != null)
			{
				if(data.getBooleanExtra("offline_mode_extra", false))
				{
					finish();
				}
			}
		}
	}

	/**
	 * Shows the public list and sets the footer to match; used after the first successful load and
	 * when a child activity asks for public content.
	 */
	private void setPublicContent()
	{

		_galleryFooterView.setMenuItemState(false, GalleryDataType.PUBLIC, DorlebexApps.TV);
		_galleryFooterView.setMenuItemState(true, GalleryDataType.PRIVATE, DorlebexApps.TV);
		_galleryFooterView.setMenuItemState(true, GalleryDataType.FAVORITES, DorlebexApps.TV);
		updatePagingControlView(_publicPresentableObjects);
		_selectedMenuOption = GalleryDataType.PUBLIC;
		_galleryFooterView.setScreenTitle(getString(R.string.public_channels));


	}


	/**
	 * Builds the pages, gives them and the page count to the pager, then reads the count back from
	 * the pager so the footer indicator matches what the pager holds.
	 */
	protected void updatePagingControlView(ArrayList<PresentableObject> webSites)
	{

		ArrayList<ArrayList<PresentableObject>> galleryItemBeans = preperePagingControlData(webSites);
		_pagingControl.setPagerContent(galleryItemBeans, getPageCount(webSites, _columnsNumber, _rows_number), GalleryItemType.CHANNEL_GALLERY_ITEM);
		_galleryFooterView.setPagesCount(_pagingControl.getPageCount());
	}

	/** Splits the items into pages, padding the last page with nulls. */
	private ArrayList<ArrayList<PresentableObject>> preperePagingControlData(ArrayList<PresentableObject> beans)
	{

		ArrayList<ArrayList<PresentableObject>> beanArrayList = new ArrayList<ArrayList<PresentableObject>>();
		// Every page holds exactly columns times rows entries, and unfilled slots are null.
		int pageCount = getPageCount(beans, _columnsNumber, _rows_number);

		for(int i = 0; i < pageCount; i++)
		{

			ArrayList<PresentableObject> galleryItemBeans = new ArrayList<PresentableObject>();
			for(int j = 0; j < _columnsNumber * _rows_number; j++)
			{
				// The flat index is columns*i*rows + j. With 5 columns, 2 rows and 13 items, page
				// 0 takes items 0 to 9, while page 1 takes items 10 to 12 in slots 0 to 2 and
				// nulls in slots 3 to 9.
				if(beans.size() > _columnsNumber * i * _rows_number + j)
				{

					galleryItemBeans.add(beans.get(_columnsNumber * i * _rows_number + j));
				}
				else
				{
					galleryItemBeans.add(null);
				}
			}
			beanArrayList.add(galleryItemBeans);
		}
		return beanArrayList;
	}

	@Override
	protected void onPause()
	{

		super.onPause();
		// Releases the pager content when the screen is paused; it is filled again only by the
		// next call to updatePagingControlView.
		_pagingControl.removeGalleryBeans();
	}

	@Override
	protected void onResume()
	{
		HashMap<String,String> eventArgsHashMap = new HashMap<String,String>();
		if(DorlebexApplication.getIsGuestMode())
		{
			eventArgsHashMap.put("User Status","Guest Mode");
		}
		else
		{
			eventArgsHashMap.put("User Status","Registered User");
		}
		eventArgsHashMap.put("Referral","ANDROID_MARKET");
		// Started as a timed event on every resume and ended in onStop.
		FlurryAgent.logEvent("Video Channels List View", eventArgsHashMap,true);


		// Set back to true on resume, after launching a child set it to false.
		_finishThisActivity = true;
		super.onResume();
	}
	@Override
	protected void onStop() {
		// Ends the timed event started in onResume.
		FlurryAgent.endTimedEvent("Video Channels List View");
		super.onStop();

	}
	@Override
	public int getRowsNumber() {
		// Returns the row count read from resources in onCreate, or 2 before that.
		return _rows_number;
	}


	@Override
	public int getColumnsNumber() {
		// Returns the column count read from resources in onCreate, or 5 before that.
		return _columnsNumber;
	}
}
