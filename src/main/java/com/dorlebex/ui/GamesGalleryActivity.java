/*
 * Shows the games catalogue as a paged grid, switches it between all games and the kid's
 * favorites, and opens a chosen game in GameActivity. onCreate sets up the grid, footer and
 * header. It starts loadPublicData, which fills _games and both presentable lists on a background
 * thread. Both the full list and the favorites list reach the screen through
 * updatePagingControlView, which slices a flat list into fixed-size pages. _selectedMenuOption
 * records which list is showing, and the footer button states are kept in step with it. Returning
 * from a game either finishes this screen or switches back to the full list.
 */
package com.dorlebex.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.logic.Game;
import com.dorlebex.logic.Game.GameData;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.Result;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.infrastructure.BaseGalleryActivity;
import com.dorlebex.ui.infrastructure.IOnGridViewItemClickListener;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.controls.PagingControl;
import com.dorlebex.ui.infrastructure.footers.game.GameGalleryFooterView;
import com.dorlebex.ui.infrastructure.footers.game.GameGalleryFooterView.GameMenuOptions;
import com.dorlebex.ui.infrastructure.footers.game.IOnGameGalleryFooterMenuClickListener;
import com.dorlebex.ui.infrastructure.headers.IOnHeaderButtonClickListener;
import com.dorlebex.ui.infrastructure.headers.DorlebexHeaderView;

import java.util.ArrayList;
import java.util.HashMap;

public class GamesGalleryActivity extends BaseGalleryActivity {
	
	public static final int DEFAULT_BACKGROUND_ROUND = 11;

	public static final String GAME_URL = "game_url";
	public static final String GAME_NAME = "game_name";
	private static final int GAME_ACTIVITY = 0;
	
	private static final int GALLERY_ITEM_BACKGROUND_EXTRA_SIZE = 5;
	
	/**
	 * Defaults only; onCreate overwrites both from integer resources, so columns times rows is the
	 * number of slots per page.
	 */
	private int _columnsNumber = 5;
	private int _rows_number = 3;
	
	/**
	 * Which list the grid shows, checked before any switch so that pressing the current option
	 * does nothing.
	 */
	private GameMenuOptions _selectedMenuOption = GameMenuOptions.ALL;
	
	private AsyncTask<Void,Void,Void> _publicDataAsyncTask;
	/**
	 * Assigned only inside loadPublicData's background step; the favorites task reads it, so it
	 * relies on that load having run first.
	 */
	private Game _games;
	private boolean _finishThisActivity = true;
	private GameGalleryFooterView _gameFooterView;
	private String _kidID;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		DorlebexApplication.global().getTracker().trackEvent("games_list_view");
		
		_firstTime = true;
		
		_columnsNumber = getResources().getInteger(R.integer.games_gallery_columns_number);
		_rows_number= getResources().getInteger(R.integer.games_gallery_rows_number);

		// Get extras from caller
		Bundle extras = getIntent().getExtras();
		// Without extras _kidID stays null and is passed on as null to the loaders and to
		// GameActivity.
		if(extras!=null){
			_kidID = extras.getString("kid_id");
		}
		
		// Set content
		setContent(R.layout.game_gallery_layout);
		setBackgroundImage(getResources().getDrawable(R.drawable.gamest_background));
		_gameFooterView = (GameGalleryFooterView)findViewById(R.id.games_gallery_footer_view);
		_pagingControl = (PagingControl)findViewById(R.id.games_gallery_paging_control);
		_pagingControl.setGridItemFrame(R.drawable.frame_thumb_for_games_and_video_item);
		_pagingControl.setGridItemImageBackgroundRound(DEFAULT_BACKGROUND_ROUND);
		_pagingControl.setItemBackgroundExtraSize(GALLERY_ITEM_BACKGROUND_EXTRA_SIZE);
		_pagingControl.setGridColumnsNumber(_columnsNumber);
		_pagingControl.setGridRowsNumber(_rows_number);
		_pagingControl.setTitleSize((int)getResources().getDimension(R.dimen.games_gallery_title_size));
		_pagingControl.setEnableItemScale(_enableItemScale);
		_pagingControl.setPagingControlTopBottomExtraHeights((int)getResources().getDimension(R.dimen.gallery_hearer_transpater_height),(int)getResources().getDimension(R.dimen.gallery_footer_transpater_height),
				getResources().getDimensionPixelSize(R.dimen.gallery_grid_view_height));
		
	    _pagingControl.setItemImageSize((int)getResources().getDimension(R.dimen.item_game_icon_image_width),(int)getResources().getDimension(R.dimen.item_game_icon_image_height));
		_gameFooterView.setScreenLogoImage(getResources().getDrawable(R.drawable.games_thumb));
		
		
		
		// Returns at once; the lists arrive later in onPostExecute, so the code below must not
		// assume they are loaded.
		loadPublicData(); 

		// Set grid view item click
		_pagingControl.setOnGridViewItemClickListener(new IOnGridViewItemClickListener() {
			
			@Override
			public void onItemClick(PresentableObject item) {
				HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
				// The same user-status map is built in onResume; the item and click events report
				// it in the same way.
				if (DorlebexApplication.getIsGuestMode()) {
					eventArgsHashMap.put("User Status", "Guest Mode");
				} else {
					eventArgsHashMap.put("User Status", "Registered User");
				}

				if (item != null) {
					eventArgsHashMap.put("Game Name", item.getObjectName());
					eventArgsHashMap.put("Referral", "ANDROID_MARKET");
					FlurryAgent.logEvent("Game Play", eventArgsHashMap, true);
				} else {
					eventArgsHashMap.put("Game Name", "Not Available");
					eventArgsHashMap.put("Referral", "ANDROID_MARKET");
					FlurryAgent.logEvent("Game Play", eventArgsHashMap, true);
				}
				
				
				Intent intent = new Intent(GamesGalleryActivity.this,GameActivity.class);
				// Only GameData items carry the URL, name and id; any other item, or null, still
				// opens GameActivity but with no game extras.
				if (item instanceof GameData){
					intent.putExtra(GAME_URL, ((GameData)item).getGameUrl());
					intent.putExtra(GAME_NAME, ((GameData)item).getGameName());
					intent.putExtra("item_id", ((GameData)item).getGameId());
					intent.putExtra("kid_id", _kidID);
				}
				startActivityForResult(intent, GAME_ACTIVITY);
				// Set when a game is launched and reset to true in onResume.
				_finishThisActivity = false;
			}
		});
		
		// This may run before the background load finishes, so it counts whatever list is held at
		// that moment; updatePagingControlView sets the count again once data arrives.
		_gameFooterView.setPagesCount(getPageCount(_publicPresentableObjects,_columnsNumber,_rows_number));
		
		_pagingControl.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				_gameFooterView.setCurrentlyViewedScreen(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		_gameFooterView.setOnGameFooterMenuClickListener(new IOnGameGalleryFooterMenuClickListener() {
			
			@Override
			public void onIndicatorClick(int page) {
				_pagingControl.switchPageByIndex(page);
			}
			
			@Override
			public void onFavoritesButtonClick() {
				// Guards against reloading when favorites are already shown. The footer states and
				// _selectedMenuOption change before the load, so they show favorites even if the
				// request fails.
				if (_selectedMenuOption != GameMenuOptions.FAVORITES){
					DorlebexApplication.global().getTracker().trackEvent("game_my_games_view");
					_gameFooterView.setMenuItemState(false, GameMenuOptions.FAVORITES);
					_gameFooterView.setMenuItemState(true, GameMenuOptions.ALL);
					_selectedMenuOption = GameMenuOptions.FAVORITES;
					AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>() {
						Result requestResult = null;
						@Override
						protected void onPreExecute() {
							showProgressBar(getString(R.string.loading), getString(R.string.dorlebex_games_app_name));
						}
						@Override
						protected Void doInBackground(Void... params){
							// This reloads the favorites for this kid from the source on every
							// switch, rather than reusing the list fetched by loadPublicData.
							requestResult = _games.loadFavoriteGamesList(_kidID);
							_favoritesPresentableObjects = _games.getFavoriteGamesList(_kidID);
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							final ErrorNotificationDialog errorNotificationDialog;
							// A null result means no reply at all and gets the generic
							// server-not-responding text; a failed result shows its own message.
							// Both dialogs close the activity on exit.
							if (requestResult == null) {
								errorNotificationDialog = new ErrorNotificationDialog(GamesGalleryActivity.this, "", getString(R.string.dialog_error_server_not_respond), getString(R.string.dialog_contact));
								errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() {
									@Override
									public void onClick() {
										errorNotificationDialog.exit();
										finish();
									}
								});
								errorNotificationDialog.show();
							} else if (requestResult.isSuccess()) {
								// On success with a null list, the grid keeps showing the previous
								// content.
								if(_favoritesPresentableObjects != null) 
								{
									updatePagingControlView(_favoritesPresentableObjects);
								}
							} else {
								errorNotificationDialog = new ErrorNotificationDialog(GamesGalleryActivity.this, "", requestResult.getErrorMessage(), getString(R.string.dialog_contact));
								errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() {

									@Override
									public void onClick() {
										errorNotificationDialog.exit();
										finish();
									}
								});
								errorNotificationDialog.show();

								
							}
							hideProgressBar();
						}
						
					};
					// executeOnExecutor exists only from API 11. From API 11 on, plain execute()
					// runs tasks one at a time, so the thread pool lets this task run alongside
					// others.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
						asyncTask.execute();
					} else {
						asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
			
			@Override
			public void onAllGamesButtonClick() {
				if (_selectedMenuOption != GameMenuOptions.ALL){
					// If the full list never loaded, it is fetched again instead. In that case the
					// selection moves to all games first, so loadPublicData's post step redraws
					// the grid.
					if(_publicPresentableObjects != null) 
					{
						_gameFooterView.setMenuItemState(false, GameMenuOptions.ALL);
						_gameFooterView.setMenuItemState(true, GameMenuOptions.FAVORITES);
						updatePagingControlView(_publicPresentableObjects);
						_selectedMenuOption = GameMenuOptions.ALL;
					} else {
						_gameFooterView.setMenuItemState(true, GameMenuOptions.FAVORITES);
						_selectedMenuOption = GameMenuOptions.ALL;
						loadPublicData();
					}
				}
			}
		});
		
		
		DorlebexHeaderView headerView = (DorlebexHeaderView)findViewById(R.id.games_gallery_header_view);
		headerView.setActionImage(getResources().getDrawable(R.drawable.home_btn_selector));
        headerView.setIconImageMargin((int)getResources().getDimension(R.dimen.header_logo_image_left_padding),(int)getResources().getDimension(R.dimen.header_logo_image_top_padding),0,0);
        headerView.setLogo(getResources().getDrawable(R.drawable.top_games_logo_selector));
        headerView.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener(){
				@Override
				public void onActionButtonClick() {
					finish();
				}

				@Override
				public void onIconClick() {
					// Tapping the header icon returns to the full list only when that list exists
					// and another option is selected; the same steps appear in
					// onAllGamesButtonClick and onActivityResult.
					if (_publicPresentableObjects != null && _selectedMenuOption != GameMenuOptions.ALL)
					{
						_gameFooterView.setMenuItemState(false, GameMenuOptions.ALL);
						_gameFooterView.setMenuItemState(true, GameMenuOptions.FAVORITES);
						updatePagingControlView(_publicPresentableObjects);
						_selectedMenuOption = GameMenuOptions.ALL;
					}
				}
					
			});
	}
	
	
	
	
	/**
	 * Builds a new Game and loads both the public and favorite lists for _kidID off the UI thread,
	 * then shows the result or an error dialog on the UI thread.
	 */
	protected void loadPublicData(){
			_publicDataAsyncTask = new AsyncTask<Void,Void,Void>() {
			
			Result requestResult;
			@Override
			protected void onPreExecute() {
				showProgressBar(getString(R.string.loading), getString(R.string.dorlebex_games_app_name));
			}
			@Override
			protected Void doInBackground(Void... params) {
				
				_games = new Game(getApplicationContext());
				requestResult = _games.loadGamesDataList(_kidID);
				_publicPresentableObjects = _games.getPublicGamesList();
				_favoritesPresentableObjects = _games.getFavoriteGamesList(_kidID);
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Connectivity is checked before the result, so when offline the user gets the
				// no-connection dialog whatever the request returned.
				if (isInternetConnection() == false)
					
				{
					showErrorNotificationDialog(new IOnExitButtonClickListener() {

						@Override
						public void onClick() {
							dismissErrorNotificationDialog();
							finish();
						}
					});
				}
				else
				{
					// A null result while online shows no dialog; only the progress bar is hidden.
					if (requestResult != null) {
						if (requestResult.isSuccess()) {
							// If the user switched to favorites while this was loading, the full
							// list is stored but not drawn over the favorites.
							if (_selectedMenuOption == GameMenuOptions.ALL) {
								_gameFooterView.setMenuItemState(false, GameMenuOptions.ALL);
								updatePagingControlView(_publicPresentableObjects);
							}
						}
						else {
							final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(GamesGalleryActivity.this, "", requestResult.getErrorMessage(), getString(R.string.dialog_contact));
							errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener() {

								@Override
								public void onClick() {
									errorNotificationDialog.exit();
									finish();
								}
							});
							errorNotificationDialog.show();
						}
					
					}
				}
				hideProgressBar();
			}
		};
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			_publicDataAsyncTask.execute();
		} else {
			_publicDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	
	/**
	 * The page count goes to the pager and then back to the footer, so the indicator matches the
	 * pages that were built.
	 */
	protected void updatePagingControlView(final ArrayList<PresentableObject> webSites){
		ArrayList<ArrayList<PresentableObject>> prensetableObjects = preperePagingControlData(webSites);
		_pagingControl.setPagerContent(prensetableObjects, getPageCount(webSites, _columnsNumber,_rows_number), GalleryItemType.GAME_GALLERY_ITEM);
		_gameFooterView.setPagesCount(_pagingControl.getPageCount());
	}
	
	
	/**
	 * Splits the flat list into pages of exactly columns times rows slots, padding the last page
	 * with nulls. With 5 by 3 (15 slots) and 17 items, page 1 takes items 15 and 16 and then 13
	 * nulls. An empty list yields as many pages as getPageCount returns for it, each filled with
	 * nulls.
	 */
	private ArrayList<ArrayList<PresentableObject>> preperePagingControlData(ArrayList<PresentableObject> presentableObjectsArray){
		ArrayList<ArrayList<PresentableObject>> presentableObjects2DArray = new ArrayList<ArrayList<PresentableObject>>();
		int pageCount = getPageCount(presentableObjectsArray,_columnsNumber,_rows_number);
		for (int i=0 ; i<pageCount; i++){
			ArrayList<PresentableObject> galleryRow = new ArrayList<PresentableObject>();
			for (int j=0 ; j<_columnsNumber*_rows_number ; j++){
				// Item index is the page offset (i times slots per page) plus the slot j.
				if (presentableObjectsArray.size() > _columnsNumber*i*_rows_number + j)
				{
					galleryRow.add(presentableObjectsArray.get(_columnsNumber*i* _rows_number + j));
				}
				else {galleryRow.add(null);}
			}
			presentableObjects2DArray.add(galleryRow);
		}
		return presentableObjects2DArray;
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves this screen open and unchanged.
		if(resultCode == RESULT_OK){
			// The extras are checked in order: offline mode closes this screen, and an icon click
			// returns to the full list. A plain OK from the game request closes this screen as
			// well.
			if(data != null && data.getBooleanExtra("offline_mode_extra", false))
			{
				finish();
			}
			else if (data != null && data.getBooleanExtra("on_icon_click_extra", false))
			{
				if (_publicPresentableObjects != null && _selectedMenuOption != GameMenuOptions.ALL)
				{
					_gameFooterView.setMenuItemState(false, GameMenuOptions.ALL);
					_gameFooterView.setMenuItemState(true, GameMenuOptions.FAVORITES);
					updatePagingControlView(_publicPresentableObjects);
					_selectedMenuOption = GameMenuOptions.ALL;
				}
			}
			else if(requestCode == GAME_ACTIVITY){
				finish();
			}
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume(){
			
		// Starts a timed Flurry event each time the screen comes to the front; onStop ends it, so
		// each pair times one visible stretch.
		HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
		if (DorlebexApplication.getIsGuestMode()){
			eventArgsHashMap.put("User Status","Guest Mode");
		}
		else
		{
			eventArgsHashMap.put("User Status","Registered User");
		}
		eventArgsHashMap.put("Referral", "ANDROID_MARKET");
		FlurryAgent.logEvent("Games List View",eventArgsHashMap,true);
		
		_finishThisActivity = true;
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		FlurryAgent.endTimedEvent("Games List View");
		super.onStop();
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
