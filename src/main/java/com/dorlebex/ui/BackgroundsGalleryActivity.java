/*
 * Shows a paged grid of items loaded through Site.getPublicSites and lets the user pick one as the
 * screen background for a kid. onCreate reads the kid id, sets up the paging control, footer and
 * header, then starts loadBackgroundsData. When that task succeeds, updatePagingControlView splits
 * the list into fixed-size pages. Tapping an item previews it and records it in
 * _selectedBackground. The footer's OK handler saves that selection on a worker thread and then
 * closes the screen.
 */
package com.dorlebex.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorlebex.R;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.sites.Site;
import com.dorlebex.ui.dialogs.ErrorNotificationDialog;
import com.dorlebex.ui.dialogs.IOnExitButtonClickListener;
import com.dorlebex.ui.infrastructure.BaseGalleryActivity;
import com.dorlebex.ui.infrastructure.IOnGridViewItemClickListener;
import com.dorlebex.ui.infrastructure.controls.PagingControl;
import com.dorlebex.ui.infrastructure.footers.BackgroundFooterView;
import com.dorlebex.ui.infrastructure.footers.IOnBackgroundOkClickListener;
import com.dorlebex.ui.infrastructure.headers.IOnHeaderButtonClickListener;
import com.dorlebex.ui.infrastructure.headers.DorlebexHeaderView;

import java.util.ArrayList;

public class BackgroundsGalleryActivity extends BaseGalleryActivity {
	/**
	 * Each page is a 4 x 3 grid, so 12 cells. These two constants drive the page count, the
	 * slicing in preperePagingControlData, and the values returned by getRowsNumber and
	 * getColumnsNumber.
	 */
	private final static int BACKGROUNDS_GALLERY_COLUMNS_NUMBER = 4;
	private final static int BACKGROUNDS_GALLERY_ROWS_NUMBER = 3;

	/**
	 * Handed to the paging control as the item image width and height.
	 */
	private final static int BACKGROUNDS_ITEM_IMAGE_WIDTH = 155;
	private final static int BACKGROUNDS_ITEM_IMAGE_HEIGHT = 103;
	/**
	 * Stays null when the intent has no extras, and is passed on unchanged to both the load call
	 * and the save call.
	 */
	private String _kidID;
	private BackgroundFooterView _backgroundFooterView;
	private ArrayList<PresentableObject> _backgroundsPresentableObjects;
	private Site _browsing;
	/**
	 * Null until the user taps an item; if OK is pressed while it is null, the screen closes
	 * without saving.
	 */
	private PresentableObject _selectedBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			_kidID = b.getString("kid_id");
		}

		setContent(R.layout.backgrounds_gallery_layout);

		setBackgroundImage(getResources().getDrawable(
				R.drawable.browser_background));

		_backgroundFooterView = (BackgroundFooterView) findViewById(R.id.backgrounds_footer_view);

		_pagingControl = (PagingControl) findViewById(R.id.backgrounds_paging_control_view);

		_pagingControl.setGridItemFrame(R.drawable.site_btn_background);

		_pagingControl.setTitleVisibility(View.GONE);

		// The header extra height, footer extra height and grid height are float dimensions cast
		// to int, so any fraction is truncated.
		_pagingControl.setPagingControlTopBottomExtraHeights(
				(int) getResources().getDimension(
						R.dimen.gallery_hearer_transpater_height),
				(int) getResources().getDimension(
						R.dimen.gallery_footer_transpater_height),
				(int) getResources().getDimension(
						R.dimen.backgrounds_gallery_grid_view_height));

		_pagingControl
				.setGridColumnsNumber(BACKGROUNDS_GALLERY_COLUMNS_NUMBER);

		_pagingControl.setGridRowsNumber(BACKGROUNDS_GALLERY_ROWS_NUMBER);

		_pagingControl.setItemImageSize(BACKGROUNDS_ITEM_IMAGE_WIDTH,
				BACKGROUNDS_ITEM_IMAGE_HEIGHT);

		_backgroundFooterView
				.setOnBackgroundOkClickListener(new IOnBackgroundOkClickListener() {
					public void onOkButtonClick() {

						// A save runs only when something was selected; otherwise OK simply
						// leaves.
						if (_selectedBackground != null) {
							AsyncTask<Void, Integer, Void> saveBackgroundTask = new AsyncTask<Void, Integer, Void>() {

								@Override
								protected void onPreExecute() {
									showProgressBar(
											getString(R.string.save),
											null);
								}

								@Override
								protected Void doInBackground(Void... params) {

									// The save's result is not checked, so onPostExecute hides the
									// progress bar and finishes whether or not the save worked.
									_dataRepository.saveBackground(_kidID,
											_selectedBackground);
									return null;
								}

								@Override
								protected void onPostExecute(Void arg) {
									hideProgressBar();

									finish();
								}
							};
							saveBackgroundTask.execute();
						}else{
							finish();
						}
					}
				});

		// The load is asynchronous and its results arrive in onPostExecute on the UI thread. By
		// then onCreate has returned, so the listeners registered below are already in place.
		loadBackgroundsData();

		_pagingControl
				.setOnGridViewItemClickListener(new IOnGridViewItemClickListener() {

					public void onItemClick(PresentableObject item) {

						if (item != null) {
							// Tapping the item that is already selected (same item id) changes
							// nothing. A different id swaps the preview and replaces the
							// selection.
							if (_selectedBackground == null
									|| !_selectedBackground.getItemId().equals(
											item.getItemId())) {
								setBackgroundImage(item.getObjectIcon());
								_selectedBackground = item;
							}
						}

					}
				});

		_pagingControl
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageSelected(int page) {
						// Keeps the footer's page indicator in step with the visible pager page.
						_backgroundFooterView.setCurrentlyViewedScreen(page);
					}

					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					public void onPageScrollStateChanged(int state) {
					}
				});

		DorlebexHeaderView headerView = (DorlebexHeaderView) findViewById(R.id.backgrounds_header_view);

		headerView.setActionImage(getResources().getDrawable(
				R.drawable.home_btn_selector));
		headerView.setLogo(getResources().getDrawable(
				R.drawable.top_browser_logo_selector));

		headerView
				.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener() {
					public void onIconClick() {
					}

					// The home button leaves without saving any selection.
					public void onActionButtonClick() {
						finish();
					}
				});
	}

	private void loadBackgroundsData() {
		AsyncTask<Void, Void, Void> getBackgroundsTask = new AsyncTask<Void, Void, Void>() {
			com.dorlebex.logic.Result requestResult = null;

			@Override
			protected void onPreExecute() {
				showProgressBar(getString(R.string.loading), null);
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Runs on the worker thread. It assigns _browsing and _publicPresentableObjects,
				// which onPostExecute later reads on the UI thread.
				_browsing = new Site(getApplicationContext());

				requestResult = _browsing.loadBrowsingDataList(_kidID);

				_publicPresentableObjects = _browsing.getPublicSites();

				return null;
			}

			@Override
			protected void onPostExecute(Void arg) {
				// Connectivity is checked first: when offline, the generic error dialog is shown
				// whatever requestResult holds, and its exit button closes the activity.
				if (!isInternetConnection()) {
					showErrorNotificationDialog(new IOnExitButtonClickListener() {

						public void onClick() {
							dismissErrorNotificationDialog();
							finish();
						}
					});
				} else {
					// A null result is treated as the server not responding.
					if (requestResult == null) {
						final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(
								BackgroundsGalleryActivity.this, "",
								getString(R.string.dialog_error_server_not_respond),
								getString(R.string.dialog_contact));

						errorNotificationDialog
								.setOnExitButtonClickListener(new IOnExitButtonClickListener() {

									public void onClick() {
										errorNotificationDialog.exit();
										finish();
									}
								});

						errorNotificationDialog.show();

					} else {
						// The grid is filled only on success; a failure shows the server's own
						// error message instead.
						if (requestResult.isSuccess()) {

							updatePagingControlView(_publicPresentableObjects);
						} else {
							final ErrorNotificationDialog errorNotificationDialog = new ErrorNotificationDialog(
									BackgroundsGalleryActivity.this, "",
									requestResult.getErrorMessage(),
									getString(R.string.dialog_contact));

							errorNotificationDialog
									.setOnExitButtonClickListener(new IOnExitButtonClickListener() {

										public void onClick() {
											errorNotificationDialog.exit();
											finish();
										}
									});

							errorNotificationDialog.show();
						}
					}
				}

				// Hidden in every branch, after any error dialog has been shown.
				hideProgressBar();
			}
		};
		getBackgroundsTask.execute();
	}

	protected void updatePagingControlView(
			ArrayList<PresentableObject> memberDataList) {
		ArrayList<ArrayList<PresentableObject>> galleryItemBeans = preperePagingControlData(memberDataList);

		_pagingControl.setPagerContent(galleryItemBeans, getPageCount(
				memberDataList, BACKGROUNDS_GALLERY_COLUMNS_NUMBER, BACKGROUNDS_GALLERY_ROWS_NUMBER),
				GalleryItemType.BROWSER_GALLERY_ITEM);

		// The footer page count is read back from the paging control after its content is set, so
		// the two agree.
		_backgroundFooterView.setPagesCount(_pagingControl.getPageCount());
	}

	private ArrayList<ArrayList<PresentableObject>> preperePagingControlData(
			ArrayList<PresentableObject> beans) {
		ArrayList<ArrayList<PresentableObject>> beanArrayList = new ArrayList<ArrayList<PresentableObject>>();

		// The page count comes from the base class's getPageCount for the 4 x 3 grid.
		int pageCount = getPageCount(beans, BACKGROUNDS_GALLERY_COLUMNS_NUMBER, BACKGROUNDS_GALLERY_ROWS_NUMBER);

		for (int i = 0; i < pageCount; i++) {

			ArrayList<PresentableObject> galleryItemBeans = new ArrayList<PresentableObject>();

			// pad the last page with nulls so every page has a full grid
			for (int j = 0; j < BACKGROUNDS_GALLERY_COLUMNS_NUMBER * BACKGROUNDS_GALLERY_ROWS_NUMBER; j++) {
				// Cell j of page i maps to list index i*12+j. Example: with 14 items and two
				// pages, page 1 uses indices 12..23; items 12 and 13 are real and the other ten
				// cells get null.
				if (beans.size() > i * BACKGROUNDS_GALLERY_COLUMNS_NUMBER * BACKGROUNDS_GALLERY_ROWS_NUMBER + j) {
					galleryItemBeans.add(beans.get(i * BACKGROUNDS_GALLERY_COLUMNS_NUMBER
							* BACKGROUNDS_GALLERY_ROWS_NUMBER + j));
				} else {
					galleryItemBeans.add(null);
				}
			}

			beanArrayList.add(galleryItemBeans);
		}

		return beanArrayList;
	}

	@Override
	public int getRowsNumber() {
		// Exposes the grid shape to the base gallery class.
		return BACKGROUNDS_GALLERY_ROWS_NUMBER;
	}

	@Override
	public int getColumnsNumber() {
		return BACKGROUNDS_GALLERY_COLUMNS_NUMBER;
	}

}
