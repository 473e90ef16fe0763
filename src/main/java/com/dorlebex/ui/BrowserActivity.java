/*
 * Shows one site in a DorlebexWebView, landscape, while that site's browsing data for the kid is
 * loaded alongside. onCreate reads the site extras, configures the web view, picks a header type
 * by screen size, and starts a task that loads the browsing data and then the site URL. The
 * progress bar hides once the first page picture has been drawn and that task has finished, which
 * are tracked by two flags. Header buttons map to back, forward, add to favorites and finish.
 * Flurry timed events for the site and for each page are closed in onStop.
 */
package com.dorlebex.ui;

import android.content.res.Configuration;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.logic.IOnPageUrlChangeListener;
import com.dorlebex.logic.sites.Site;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.ui.infrastructure.LandscapeBaseActivity;
import com.dorlebex.ui.infrastructure.headers.BrowserHeaderView;
import com.dorlebex.ui.infrastructure.headers.IOnBrowserHeaderButtonsClickListener;
import com.dorlebex.ui.infrastructure.headers.IOnVideoHeaderButtonsClickListener;
import com.dorlebex.ui.infrastructure.headers.VideoBrowserHeaderView;
import com.dorlebex.ui.views.DorlebexWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BrowserActivity extends LandscapeBaseActivity {
	private static final String TAG = BrowserActivity.class.getName();
	private String _siteName = null;
	private String _domainUrl;
	private String _siteId;
	private String _kidID;
	private DorlebexWebView _webBrowsingView;
	private VideoBrowserHeaderView _browserHeaderView;
	/**
	 * Whichever of the two completion flags becomes true second triggers hiding the progress bar.
	 * One is set by the rules task, the other by the picture listener.
	 */
	private boolean _ruleDataLoadingComplete;
	private boolean _pageLoadingComplete;
	/**
	 * Set only by the picture listener once both flags are true; after that, further picture
	 * callbacks do nothing.
	 */
	private boolean _pageLoded;
	/**
	 * Becomes true once a "Web Page View" timed event has been started. That lets the next URL
	 * change, and onStop, end the event.
	 */
	private boolean _isWebPageChanged = false;

	@Override
	protected void onStop() {
		FlurryAgent.endTimedEvent("Site View");
		if (_isWebPageChanged) {
			FlurryAgent.endTimedEvent("Web Page View");
		}
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContent(R.layout.browser_layout);

		// Flash installation is attempted only when a connection is available.
		if (isInternetConnection()) {
			installFlashIfNeeded();
		}

		Bundle b = getIntent().getExtras();

		String domainUrl = null;

		if (b != null) {
			_siteName = b.getString("site_name");
			domainUrl = b.getString("domain_url");
			_siteId = b.getString("item_id");

			DorlebexApplication.global().getTracker().trackSiteView(_siteId);

			_kidID = b.getString("kid_id");
		}

		_domainUrl = domainUrl;

		_webBrowsingView = (DorlebexWebView) findViewById(R.id.web_browsing_web_view);

		_webBrowsingView.getSettings().setPluginState(WebSettings.PluginState.ON);

		_webBrowsingView.getSettings().setJavaScriptEnabled(true);

		_webBrowsingView.getSettings().setLoadWithOverviewMode(true);

		_webBrowsingView.getSettings().setUseWideViewPort(true);

		// A fixed tablet user agent string replaces the device default for every page this view
		// loads.
		_webBrowsingView
				.getSettings()
				.setUserAgentString(
						"Mozilla/5.0 (Linux; U; Android 3.2.1; en-us; Transformer TF101 Build/HTK75) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");

		_webBrowsingView
				.setPictureListener(new WebView.PictureListener() {

					public void onNewPicture(WebView view, Picture picture) {
						// Fires for every redraw, so the check keeps the completion logic to a
						// single pass.
						if (!_pageLoded) {
							_pageLoadingComplete = true;

							if (_pageLoadingComplete
									&& _ruleDataLoadingComplete) {
								hideProgressBar();

								_pageLoded = true;
							}
						}
					}
				});

		showProgressBar(getString(R.string.loading),
				getString(R.string.dorlebex_browser_app_name));

		final Site browser = new Site(getApplicationContext());
		browser.setDorlebexWebView(_webBrowsingView);

		// Normal-size screens use VideoBrowserHeaderView and register no URL-change listener. In
		// that branch page-view events are never logged and _isWebPageChanged stays false. Other
		// sizes use BrowserHeaderView, which shows the address.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

			_browserHeaderView = (VideoBrowserHeaderView) findViewById(R.id.web_browsing_header_view);

			_browserHeaderView
					.setOnVideoHeaderButtonsClickListener(new IOnVideoHeaderButtonsClickListener() {
						public void onRightArrowButtonClick() {
							whatToDoOnRightArrowButtonClick();
						}

						public void onLeftArrowButtonClick() {
							whatToDoOnLeftArrowButtonClick();
						}

						public void onFavoritButtonClick() {
							whatToDoOnAddFavoritesButtonClick(browser);
						}

						public void onActionButtonClick() {
							whatToDoOnActionButtonClick();
						}
					});
		} else {
			// This local variable hides the field of the same name, so the field stays null in
			// this branch.
			final BrowserHeaderView _browserHeaderView = (BrowserHeaderView) findViewById(R.id.web_browsing_header_view);

			_browserHeaderView.bringToFront();

			if (domainUrl != null) {
				if (_browserHeaderView != null) {
					_browserHeaderView.setWebAddress(domainUrl);
				}
			}

			browser.setOnPageUrlChangeListener(new IOnPageUrlChangeListener() {

				public void onUrlChange(String pageUrl) {
					if (_browserHeaderView != null) {

						// Ends the previous page's timed event before starting a new one, so only
						// one page event is open at a time.
						if (_isWebPageChanged) {
							FlurryAgent.endTimedEvent("Web Page View");
						}

						HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
						if (DorlebexApplication.getIsGuestMode()) {
							eventArgsHashMap.put("User Status", "Guest Mode");
						} else {
							eventArgsHashMap.put("User Status",
									"Registered User");
						}
						eventArgsHashMap.put("Referral", "ANDROID_MARKET");
						// The final true makes this a timed event, later closed by endTimedEvent.
						FlurryAgent.logEvent("Web Page View", eventArgsHashMap,
								true);
						_isWebPageChanged = true;

						_browserHeaderView.setWebAddress(pageUrl);
					}
				}
			});

			_browserHeaderView
					.setOnBrowserHeaderButtonsClickListener(new IOnBrowserHeaderButtonsClickListener() {
						public void onRightArrowButtonClick() {
							whatToDoOnRightArrowButtonClick();
						}

						public void onLeftArrowButtonClick() {
							whatToDoOnLeftArrowButtonClick();
						}

						public void onFavoritButtonClick() {
							whatToDoOnAddFavoritesButtonClick(browser);
						}

						public void onActionButtonClick() {
							whatToDoOnActionButtonClick();
						}
					});
		}

		AsyncTask<Void, Void, Void> loadRulesDataTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The URL load is requested only after the browsing data has been fetched. The
				// result of the data load is not checked.
				browser.loadBrowsingDataList(_kidID);
				return null;
			}

			@Override
			protected void onPostExecute(Void arg) {
				_webBrowsingView.loadUrl(_domainUrl);
				// Covers the case where the page picture arrived before this task finished.
				_ruleDataLoadingComplete = true;

				if (_pageLoadingComplete && _ruleDataLoadingComplete) {
					hideProgressBar();
				}
			}
		};
		loadRulesDataTask.execute();
	}

	protected void whatToDoOnActionButtonClick() {
		finish();
	}

	protected void whatToDoOnAddFavoritesButtonClick(final Site browser) {
		// _addingToFavorites is set before the task runs and reset on a failed or null result.
		// After a success, further taps do nothing.
		if (!_addingToFavorites) {

			HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
			if (DorlebexApplication.getIsGuestMode()) {
				eventArgsHashMap.put("User Status", "Guest Mode");
			} else {
				eventArgsHashMap.put("User Status", "Registered User");
			}
			if (_siteName != null) {
				eventArgsHashMap.put("Site Name", _siteName);
			} else {
				eventArgsHashMap.put("Site Name", "Not Available");
			}
			eventArgsHashMap.put("Referral", "ANDROID_MARKET");
			FlurryAgent.logEvent("Site Added to Favorites", eventArgsHashMap);
			_addingToFavorites = true;
			AsyncTask<Void, Void, Void> addToFavoritesTask = new AsyncTask<Void, Void, Void>() {

				com.dorlebex.logic.Result addResult;

				@Override
				protected Void doInBackground(Void... params) {

					if (browser != null) {

						addResult = browser.addSiteToFavorites(_kidID, _siteId);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void arg) {
					if (addResult != null) {
						if (addResult.isSuccess()) {

							DorlebexApplication.global().getTracker().trackEvent("Add_to_favorites_site");

							// On success, shows a brief add-to-favorites indication image over the
							// page.
							_progressBarLinearLayout
									.showIndicationView(getResources()
											.getDrawable(
													R.drawable.add_to_fave_indication));
						} else {
							_addingToFavorites = false;
						}
					} else {
						_addingToFavorites = false;
					}
				}
			};
			addToFavoritesTask.execute();
		}
	}

	protected void whatToDoOnLeftArrowButtonClick() {
		// Back and forward use the web view's own history.
		_webBrowsingView.goBack();
	}

	protected void whatToDoOnRightArrowButtonClick() {
		_webBrowsingView.goForward();
	}

	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause is invoked reflectively
		Method m;
		try {
			// WebView.onPause is looked up and invoked by reflection. Any lookup or invocation
			// failure is only logged at debug level, and the pause goes on.
			m = Class.forName("android.webkit.WebView").getMethod(
					"onPause");
			m.invoke(_webBrowsingView);
		} catch (ClassNotFoundException cnfe) {
			Log.d(TAG, cnfe.getMessage());
		} catch (NoSuchMethodException nsme) {
			Log.d(TAG, nsme.getMessage());
		} catch (InvocationTargetException ite) {
			Log.d(TAG, ite.getMessage());
		} catch (IllegalAccessException iae) {
			Log.d(TAG, iae.getMessage());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Class.forName("android.webkit.WebView").getMethod("onResume")
					.invoke(_webBrowsingView);
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
	}
}
