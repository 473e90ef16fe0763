/*
 * Shows a paged grid of sites that loads in the background, with a footer that switches between
 * public, private and favorite lists and a header that returns to the public list or closes the
 * screen. onCreate reads the grid size from resources and wires the footer, header, pager and item
 * listeners. It then starts loadBrowserData, whose task creates the Site object and fills the
 * three inherited lists before showing the list that _selectedMenuOption names. Every list switch
 * goes through updatePagingControlView, which cuts the flat list into fixed-size pages and
 * refreshes the footer's page count. Tapping a site opens BrowserActivity for a result, and an OK
 * result closes this screen as well.
 */
package com.dorlebex.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.Result;
import com.dorlebex.logic.sites.Site;
import com.dorlebex.logic.sites.Site.SiteData;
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

public class BrowserGalleryActivity extends BaseGalleryActivity
{
    /**
     * Request code for the BrowserActivity launch; onActivityResult compares against it to decide
     * whether a returning OK result closes this gallery.
     */
    private static final int BROWSER_GALLERY_ACTIVITY = 0;
	private GalleryFooterView _galleryFooterView;
	
	
	public static final String SITE_NAME_EXTRA = "site_name";
	public static final String DOMAIN_URL = "domain_url";
	/**
	 * Prefix that is tested for and, if absent and the URL does not start with the secure scheme,
	 * prepended to a site's stored URL before the URL goes into the DOMAIN_URL extra.
	 */
	public static final String HTTP_HEADER = "http://";
	
	/**
	 * Name of the most recently tapped site, written on every grid click. Because it is static,
	 * all instances share it and it stays set after this screen closes. It holds the literal "Not
	 * Available" when the tapped cell is null.
	 */
	public static String SITE_NAME = null;	
	
	
	/**
	 * Created inside loadBrowserData's background task. The favorites task also calls it, so that
	 * load must already have assigned it.
	 */
	private Site _browsing;
	/**
	 * Taken from the launching intent's "kid_id" extra. It stays null when the intent has no
	 * extras, and it is passed unchanged to the site loads and to BrowserActivity.
	 */
	private String _kidID;
	/**
	 * Which list is shown. It starts at PUBLIC, so the first load fills the grid with public
	 * sites. Click handlers compare against it, so tapping the tab that is already selected does
	 * nothing.
	 */
	private GalleryDataType _selectedMenuOption = GalleryDataType.PUBLIC;
	private boolean _finishThisActivity = true;
	
	/**
	 * Defaults that onCreate replaces with the integer resources. The page size is columns times
	 * rows, which is 12 with these defaults.
	 */
	private int _columnsNumber = 4;
	private int _rows_number = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DorlebexApplication.global().getTracker().trackEvent("sites_list_view");
		_firstTime = true;
		
		// Read before the paging control is configured, because setGridColumnsNumber,
		// setGridRowsNumber and every page split below depend on these values.
		_columnsNumber = getResources().getInteger(R.integer.browser_gallery_columns_number);
		_rows_number = getResources().getInteger(R.integer.browser_gallery_rows_number);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			_kidID = extras.getString("kid_id");

		setContent(R.layout.browser_gallery_layout);
		
		setBackgroundImage(getResources().getDrawable(R.drawable.browser_background));

		_galleryFooterView = (GalleryFooterView)findViewById(R.id.web_footer_view);
		_pagingControl = (PagingControl)findViewById(R.id.web_paging_control_view);

		_galleryFooterView.setScreenTitle(getString(R.string.sites_list));
		_galleryFooterView.setScreenLogoImage(getResources().getDrawable(R.drawable.public_sites_thumb));
		
		_galleryFooterView.setMenuItemState(true, GalleryDataType.PRIVATE, DorlebexApps.BROWSER);
		_galleryFooterView.setMenuItemState(true, GalleryDataType.PUBLIC, DorlebexApps.BROWSER);
		_galleryFooterView.setMenuItemState(true, GalleryDataType.FAVORITES, DorlebexApps.BROWSER);
		
		_pagingControl.setTitleSize((int)getResources().getDimension(R.dimen.browser_gallery_title_size));
		_pagingControl.setGridColumnsNumber(_columnsNumber);
		_pagingControl.setGridRowsNumber(_rows_number);
		_pagingControl.setGridItemFrame(R.drawable.site_btn_background);
		_pagingControl.setEnableItemScale(_enableItemScale);
		_pagingControl.setItemWithBackground(true);
		_pagingControl.setItemImageSize((int)getResources().getDimension(R.dimen.item_website_icon_image_width),
				(int)getResources().getDimension(R.dimen.item_website_icon_image_height));
		_pagingControl.setPagingControlTopBottomExtraHeights((int)getResources().getDimension(R.dimen.gallery_hearer_transpater_height),
				(int)getResources().getDimension(R.dimen.gallery_footer_transpater_height),
				(int)getResources().getDimension(R.dimen.gallery_grid_view_height));
		
		// Starts the asynchronous load now. The listeners below are still installed before
		// onPostExecute can use them, because onPostExecute runs on the UI thread only after
		// onCreate returns.
		loadBrowserData();
		
		_pagingControl.setOnGridViewItemClickListener(new IOnGridViewItemClickListener()
		{
			public void onItemClick(PresentableObject item)
			{
				Intent intent = new Intent(BrowserGalleryActivity.this, BrowserActivity.class);
				
				HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
				
				// Every tap logs a timed analytics event whose user status comes from the guest
				// flag. A null item is logged too, under a placeholder name.
				if(DorlebexApplication.getIsGuestMode()==true)
				{
					eventArgsHashMap.put("User Status", "Guest Mode");
				} 
				else
				{
					eventArgsHashMap.put("User Status", "Registered User");
				}
				
				if(item != null)
				{
					eventArgsHashMap.put("Site Name", item.getObjectName());
					eventArgsHashMap.put("Referral", "ANDROID_MARKET");
					FlurryAgent.logEvent("Site View",eventArgsHashMap,true);				
					SITE_NAME = item.getObjectName();
				}
				else
				{
					eventArgsHashMap.put("Site Name", "Not Available");
					eventArgsHashMap.put("Referral", "ANDROID_MARKET");
					FlurryAgent.logEvent("Site View",eventArgsHashMap,true);
					SITE_NAME = "Not Available";
				}
				
				// Only SiteData items launch the browser. Any other PresentableObject, including a
				// null padding cell, is logged but opens nothing.
				if (item instanceof SiteData)
				{
					SiteData browsingData = (SiteData)item;
					
					String browsingDomainUrl = browsingData.getBrowsingItemUrl();
					// A URL that already contains the prefix, or starts with the secure scheme, is
					// passed as is. Otherwise the prefix is added, so a bare host name gains the
					// scheme before BrowserActivity receives it.
					if (browsingDomainUrl != null && (browsingDomainUrl.contains(HTTP_HEADER) == true
							|| browsingDomainUrl.startsWith("https://")))
					{
						intent.putExtra(DOMAIN_URL, browsingData.getBrowsingItemUrl());
					}
					else
					{
						intent.putExtra(DOMAIN_URL, HTTP_HEADER + browsingData.getBrowsingItemUrl());
					}
					
					intent.putExtra("item_id", browsingData.getSiteId());
					intent.putExtra("kid_id", _kidID);
					intent.putExtra(SITE_NAME_EXTRA, SITE_NAME);
					// Started for a result, so onActivityResult can close this gallery when the
					// browser returns RESULT_OK.
					startActivityForResult(intent, BROWSER_GALLERY_ACTIVITY);
					_finishThisActivity = false;
				}
				
			}
		});

		_pagingControl.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position)
			{
				// Keeps the footer's page indicator and the paging control in step with the
				// pager's position.
				_galleryFooterView.setCurrentlyViewedScreen(position);
				_pagingControl.onPageSelected(position);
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
				// Acts only when the public list has loaded and is not already showing. The chosen
				// tab is set false and the other two true, the same pattern every list switch
				// uses.
				if (_publicPresentableObjects != null && _selectedMenuOption != GalleryDataType.PUBLIC)
				{
					_galleryFooterView.setMenuItemState(false, GalleryDataType.PUBLIC, DorlebexApps.BROWSER);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.PRIVATE, DorlebexApps.BROWSER);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.FAVORITES, DorlebexApps.BROWSER);
					updatePagingControlView(_publicPresentableObjects);
					_selectedMenuOption = GalleryDataType.PUBLIC;
				}
			}
			
			@Override
			public void onMyButtonClick()
			{
				// Same guard for the private list; the tracker event fires only on an actual
				// switch.
				if (_privatePresentableObjects != null && _selectedMenuOption != GalleryDataType.PRIVATE)
				{
					_selectedMenuOption = GalleryDataType.PRIVATE;
					DorlebexApplication.global().getTracker().trackEvent("my_sites_list_view");				
					_galleryFooterView.setMenuItemState(false, GalleryDataType.PRIVATE, DorlebexApps.BROWSER);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.PUBLIC, DorlebexApps.BROWSER);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.FAVORITES, DorlebexApps.BROWSER);
					updatePagingControlView(_privatePresentableObjects);
				}
			}
			
			@Override
			public void onFavoritesButtonClick()
			{
				// Unlike the other tabs, there is no loaded-list guard here. Favorites are fetched
				// again each time this tab is newly chosen, and the tab state is updated before
				// the fetch starts.
				if (_selectedMenuOption != GalleryDataType.FAVORITES)
				{				
					_selectedMenuOption = GalleryDataType.FAVORITES;					
					_galleryFooterView.setMenuItemState(false, GalleryDataType.FAVORITES, DorlebexApps.BROWSER);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.PRIVATE, DorlebexApps.BROWSER);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.PUBLIC, DorlebexApps.BROWSER);
					
					AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
					{
						Result requestResult = null;
						
						@Override
						protected void onPreExecute()
						{
							showProgressBar(getString(R.string.loading), getString(R.string.dorlebex_browser_app_name));
						}

						@Override
						protected Void doInBackground(Void... params)
						{
							// Runs off the UI thread. The fresh favorites list is written to the
							// shared field here and read again in onPostExecute.
							requestResult =_browsing.loadFavoriteBrowsingDataList(_kidID);
							_favoritesPresentableObjects = _browsing.getFavoriteSites(_kidID);
							return null;
						}

						@Override
						protected void onPostExecute(Void result)
						{
							// A null result is treated as no server response. Both error paths
							// show a dialog whose exit button closes the whole activity, not just
							// the dialog.
							if(requestResult == null)
							{
								final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(
										BrowserGalleryActivity.this, "", getString(R.string.dialog_error_server_not_respond),
										getString(R.string.dialog_contact));
		
								errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener()
								{
									@Override
									public void onClick()
									{
										errorNotificationDialog.exit();
										BrowserGalleryActivity.this.finish();
									}
								});
		
								errorNotificationDialog.show();
							}	
							else
							{
								if (requestResult.isSuccess())
								{
									// The user may have switched tabs while the fetch ran, so the
									// grid is replaced only if favorites is still the selected
									// option.
									if (_selectedMenuOption == GalleryDataType.FAVORITES && _favoritesPresentableObjects != null)
									{
										updatePagingControlView(_favoritesPresentableObjects);
									}
								}
								else
								{
									final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(
											BrowserGalleryActivity.this, "", requestResult.getErrorMessage(),
											getString(R.string.dialog_contact));
									errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener()
									{
										@Override
										public void onClick()
										{
											errorNotificationDialog.exit();
											BrowserGalleryActivity.this.finish();
										}
									});
									errorNotificationDialog.show();
								}
							}
							// Reached on every path, so the progress bar shown in onPreExecute is
							// always hidden again.
							hideProgressBar();
						}
					};
					
					// Before API 11, execute already used a thread pool and executeOnExecutor did
					// not exist. From 11 on, execute is serial, so the pool executor lets this
					// task run alongside other tasks.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
	    				asyncTask.execute();
					else
						asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

			@Override
			public void onIndicatorClick(int pageIndex)
			{
				// A tapped footer page indicator jumps the pager straight to that page index.
				_pagingControl.switchPageByIndex(pageIndex);				
			}
		}); 
		
		DorlebexHeaderView headerView = (DorlebexHeaderView)findViewById(R.id.web_gallery_header_view);		
		headerView.setActionImage(getResources().getDrawable(R.drawable.home_btn_selector));
		headerView.setIconImageMargin((int)getResources().getDimension(R.dimen.browser_header_logo_image_left_padding), 
				(int)getResources().getDimension(R.dimen.browser_header_logo_image_top_padding), 0, 0);
		headerView.setLogo(getResources().getDrawable(R.drawable.top_browser_logo_selector));
		
		headerView.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener()
		{
			@Override
			public void onIconClick()
			{
				// The header icon repeats the public-tab switch, with the same guard and the same
				// tab states.
				if (_publicPresentableObjects != null && _selectedMenuOption != GalleryDataType.PUBLIC)
				{
					_galleryFooterView.setMenuItemState(false, GalleryDataType.PUBLIC, DorlebexApps.BROWSER);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.PRIVATE, DorlebexApps.BROWSER);
					_galleryFooterView.setMenuItemState(true, GalleryDataType.FAVORITES, DorlebexApps.BROWSER);
					updatePagingControlView(_publicPresentableObjects);
					_selectedMenuOption = GalleryDataType.PUBLIC;
				}
			}
			
			@Override
			public void onActionButtonClick()
			{
				// The action button, which shows the home image set above, just closes this
				// screen.
				finish();
			}
		});
				
		
	}
	
	/**
	 * Fetches all site lists once in the background, then either shows the list for the current
	 * selection or shows an error dialog.
	 */
	private void loadBrowserData()
    {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
        {
            Result requestResult = null;

            @Override
            protected void onPreExecute()
            {
                showProgressBar(getString(R.string.loading), getString(R.string.dorlebex_browser_app_name));
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                // Built on the worker thread with the application context rather than the
                // activity.
                _browsing = new Site(getApplicationContext());

                // The list getters below run whatever this returns; only requestResult decides
                // what onPostExecute shows.
                requestResult = _browsing.loadBrowsingDataList(_kidID);

                _privatePresentableObjects = _browsing.getPrivateSites();

                _publicPresentableObjects = _browsing.getPublicSites();
                
                _favoritesPresentableObjects = _browsing.getFavoriteSites(_kidID);

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {

            	// Connectivity is checked first, so with no connection the base class's error
            	// dialog appears even if a result came back. Its exit button dismisses the dialog
            	// and finishes.
            	if (isInternetConnection() == false)
                {
                    showErrorNotificationDialog(new IOnExitButtonClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                        	dismissErrorNotificationDialog();
                        	finish();
                        }
                    });
                    
                }
                else if(requestResult == null)
                {
                	// Any exception while building or showing this dialog is caught and ignored,
                	// and the code then goes on to hide the progress bar.
                	try
                	{
    	            	final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(BrowserGalleryActivity.this,"", 
    	            	                        			getString(R.string.dialog_error_server_not_respond), getString(R.string.dialog_contact));
    	            	                        	
    	                            	errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener()
    	                            	{
    	                            	    @Override
    	                            	    public void onClick()
    	                            	    {
    	                            	    	errorNotificationDialog.exit();
    	                            	        BrowserGalleryActivity.this.finish();
    	                            	    }
    	                            	});
    	
    	                            	errorNotificationDialog.show();
                	}
                	catch(Exception e){}
                }
                else
                {
                    if (requestResult.isSuccess())
                    {
                    	// On success, only PUBLIC and PRIVATE redraw the grid. PUBLIC is the
                    	// initial value, so a first load normally shows the public list with its
                    	// tab set false.
                    	switch (_selectedMenuOption)
                    	{                    		
	                		case PUBLIC:
	                			_galleryFooterView.setMenuItemState(true, GalleryDataType.PRIVATE, DorlebexApps.BROWSER);
	    		                _galleryFooterView.setMenuItemState(false, GalleryDataType.PUBLIC, DorlebexApps.BROWSER);
	    		                _galleryFooterView.setMenuItemState(true, GalleryDataType.FAVORITES, DorlebexApps.BROWSER);
		    		            updatePagingControlView(_publicPresentableObjects);
	    		                break;
	    		                                
	    		            case PRIVATE:
	    		            	_galleryFooterView.setMenuItemState(false, GalleryDataType.PRIVATE, DorlebexApps.BROWSER);
	    		                _galleryFooterView.setMenuItemState(true, GalleryDataType.PUBLIC, DorlebexApps.BROWSER);
	    		                _galleryFooterView.setMenuItemState(true, GalleryDataType.FAVORITES, DorlebexApps.BROWSER);
	                			updatePagingControlView(_privatePresentableObjects);
	    		            default:
	    		                break;
	                	}
                    }
                    else
                    {
                        final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(BrowserGalleryActivity.this,"", 
                        			requestResult.getErrorMessage(),
                        			getString(R.string.dialog_contact));

                        	errorNotificationDialog.setOnExitButtonClickListener(new IOnExitButtonClickListener()
                        	{
                        	    @Override
                        	    public void onClick()
                        	    {
                        	    	errorNotificationDialog.exit();
                        	        BrowserGalleryActivity.this.finish();
                        	    }
                        	});

                        	errorNotificationDialog.show();
                    }
                }

                hideProgressBar();
            }
        };
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data); 
	     
	    // Only an OK result closes the gallery. That happens either because it answers the
	    // BROWSER_GALLERY_ACTIVITY request or because the returned intent carries a true
	    // offline_mode_extra.
	    if (RESULT_OK == resultCode)
	    {
	    	if (requestCode == BROWSER_GALLERY_ACTIVITY)
	    	{
	    		finish();
	    	}
	    	
	    	if (data != null && data.getBooleanExtra("offline_mode_extra", false) == true)
	    	{
	    		finish();
	    	}
	    }	    
	 }
	
	@Override
	protected void onPause()
	{
		super.onPause();

	}

	/**
	 * Rebuilds the pager from a flat list. The list is split into pages first, then the footer's
	 * page count is read back from the paging control, so that read must come after
	 * setPagerContent.
	 */
	protected void updatePagingControlView(ArrayList<PresentableObject> webSites)
	{		
		ArrayList<ArrayList<PresentableObject>> galleryItemBeans = preperePagingControlData(webSites);
		
		_pagingControl.setPagerContent(galleryItemBeans, getPageCount(webSites, _columnsNumber, _rows_number), GalleryItemType.BROWSER_GALLERY_ITEM);
		
		_galleryFooterView.setPagesCount(_pagingControl.getPageCount());
	}
	
	/**
	 * Returns one list per page, each exactly columns times rows long, with the last page padded
	 * with nulls so every grid cell has an entry. Item k of the flat list lands on page k /
	 * pageSize at slot k % pageSize. With 4 columns, 3 rows and 14 sites, and getPageCount giving
	 * 2, page 1 holds items 12 and 13 followed by ten nulls.
	 */
	private ArrayList<ArrayList<PresentableObject>> preperePagingControlData(ArrayList<PresentableObject> beans)
	{
		ArrayList<ArrayList<PresentableObject>> beanArrayList = new ArrayList<ArrayList<PresentableObject>>();
        ArrayList<PresentableObject> galleryItemBeans;
        int pageCount = getPageCount(beans, _columnsNumber, _rows_number);
        for(int i=0; i < pageCount; i++)
        {
        	galleryItemBeans = new ArrayList<PresentableObject>();
        	for(int j=0; j < _columnsNumber*_rows_number; j++)
        	{
        		
        		// The flat index is page times page size plus slot: page 1, slot 0 gives 4 * 1 * 3
        		// + 0 = 12. Indices past the end of the list become null cells.
        		if(beans.size() > _columnsNumber*i*_rows_number+j)
        		{
        			galleryItemBeans.add(beans.get(_columnsNumber*i*_rows_number+j));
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
	  protected void onResume()
	  {
		HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
		
		if(DorlebexApplication.getIsGuestMode()==true)
		{
			eventArgsHashMap.put("User Status", "Guest Mode");
		} 
		else
		{
			eventArgsHashMap.put("User Status", "Registered User");
		}
		
		eventArgsHashMap.put("Referral", "ANDROID_MARKET");
		// The true argument makes this a timed event, started every time the screen resumes.
		// onStop ends it, so its duration covers the period the list was visible.
		FlurryAgent.logEvent("Browser List View",eventArgsHashMap,true);
		
	    _finishThisActivity = true;
		super.onResume();
	  }
	  
	  @Override
	  protected void onStop()
	  {
	   // Closes the timed event that onResume opened, matched by the same event name.
	   FlurryAgent.endTimedEvent("Browser List View");
	   super.onStop();
	  }

	/**
	 * Grid size reported to the base class. These return the resource values once onCreate has
	 * run, and the 4-by-3 field defaults before that.
	 */
	@Override
	public int getRowsNumber()
	{
		return _rows_number;
	}

	@Override
	public int getColumnsNumber()
	{
		return _columnsNumber;
	}

}
