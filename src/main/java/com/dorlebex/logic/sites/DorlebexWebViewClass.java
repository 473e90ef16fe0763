/*
 * Keeps a WebView on a whitelist of domains. Rules are domains from site or game data with scheme
 * and www prefixes stripped. The client set on the view sends each link navigation through
 * isUrlAllowed, loads only matching URLs itself and passes each of them to the URL-change
 * listener. A subclass must create _dorlebexWebViewClient before calling setDorlebexWebView, which
 * installs it on the view.
 */
package com.dorlebex.logic.sites;

import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlebex.logic.Game;
import com.dorlebex.logic.IOnLoadPageCompletedListener;
import com.dorlebex.logic.IOnPageUrlChangeListener;
import com.dorlebex.ui.infrastructure.DorlebexApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DorlebexWebViewClass {

	protected static final String HTTP = "http://";
	protected static final String HTTPS = "https://";
	protected static final String WWW = "www.";
	protected static final String WWW2 = "www2.";

	protected static final List<String> PREFIXES_TO_REMOVE = new LinkedList<String>();
	static {
		PREFIXES_TO_REMOVE.add(HTTP);
		PREFIXES_TO_REMOVE.add(HTTPS);
		PREFIXES_TO_REMOVE.add(WWW);
		PREFIXES_TO_REMOVE.add(WWW2);
	}

	protected WebView _dorlebexWebView;
	protected DorlebexWebViewClient _dorlebexWebViewClient;
	/**
	 * Holds lowercase domains without prefixes; an empty list allows no URL at all.
	 */
	protected List<String> _rulesList;
	protected IOnLoadPageCompletedListener _onLoadPageCompletedClickListener;
	protected IOnPageUrlChangeListener _onPageUrlChangeListener;
	
	public DorlebexWebViewClass() {
		_rulesList = new ArrayList<String>();
	}

	protected void addRule(Site.SiteData browsingData) {
		String browsingDomainUrl = browsingData.getBrowsingDomainUrl();
		String browsingDomainUrlWithoutPrefixes = removePrefix(browsingDomainUrl);
		_rulesList.add(browsingDomainUrlWithoutPrefixes);
	}
	
	protected void addRule(Game.GameData gameData) {
		String gameDomainUrl = gameData.getGameDomainUrl();
		String gameDomainUrlWithoutPrefixes = removePrefix(gameDomainUrl);
		_rulesList.add(gameDomainUrlWithoutPrefixes);
	}

	/**
	 * Lowercases the whole URL before stripping, so rules and URLs compare case-insensitively; a
	 * null input throws inside the try, and the method logs it and returns null.
	 */
	private String removePrefix (String urlString) {
		try {
			urlString = urlString.toLowerCase();
			for(String prefixToRemove : PREFIXES_TO_REMOVE) {
				if(urlString.startsWith(prefixToRemove)) {
					int lenght = urlString.length();
					urlString =  urlString.substring(prefixToRemove.length(), lenght);
				}
			}

			return urlString;
		} catch (Exception e) {
			Log.e("Text", "Jordan", e);
		}

		return null;
	}

	// A URL is allowed when, without its prefixes, it starts with one of the rule domains followed by its end or a separator
	private boolean isUrlAllowed(String urlString) {
		String urlStringWithoutPrefix = removePrefix(urlString);
		String fixedUrlString = urlStringWithoutPrefix.toLowerCase();

		if (_rulesList != null && _rulesList.size() > 0) {
			for (String rule : _rulesList) {
				if (fixedUrlString.startsWith(rule) && (fixedUrlString.length() == rule.length() || rule.endsWith("/")
						|| "/:?#".indexOf(fixedUrlString.charAt(rule.length())) >= 0)) {
					Log.d("Text", "Jordan: URL Allowed: fixedUrlString: " + fixedUrlString + " rule: " + rule);

					// The listener gets the URL as requested, not the stripped form.
					if (_onPageUrlChangeListener != null) {
						_onPageUrlChangeListener.onUrlChange(urlString);
					}

					return true;
				}
			}
		}

		Log.d("Text", "Jordan: URL not allowed: fixedUrlString: " + fixedUrlString);
		return false;
	}

	public WebView getDorlebexWebView() {
		return _dorlebexWebView;
	}

	public void setDorlebexWebView(WebView dorlebexWebView) {
		_dorlebexWebView = dorlebexWebView;

		if (_dorlebexWebView != null) {
			// Installs the subclass's client, so link navigations on this view go through the
			// whitelist.
			_dorlebexWebView.setWebViewClient(_dorlebexWebViewClient);
			_dorlebexWebView.getSettings().setJavaScriptEnabled(true);
			_dorlebexWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

			_dorlebexWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {

				}
			});

			// Clears back history, saved form data and the cache including its disk files, so the
			// view starts without earlier browsing state.
			_dorlebexWebView.clearHistory();
			_dorlebexWebView.clearFormData();
			_dorlebexWebView.clearCache(true);
		}
	}

	public void setOnLoadPageCompletedClickListener(IOnLoadPageCompletedListener onLoadPageCompletedListener) {
		_onLoadPageCompletedClickListener = onLoadPageCompletedListener;
	}
	
	public void setOnPageUrlChangeListener (IOnPageUrlChangeListener onPageUrlChangeListener) {
		_onPageUrlChangeListener = onPageUrlChangeListener;
	}
	
	
	public class DorlebexWebViewClient extends WebViewClient {
		protected DorlebexWebViewClient() {}
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean allowed = isUrlAllowed(url);
			if(allowed) {				
				DorlebexApplication.global().getTracker().trackEvent("webpage_view"); 
				 
				view.loadUrl(url);
			}
			
		    // Always returns true so the WebView never loads the URL on its own; allowed URLs are
		    // loaded by the loadUrl call above and the rest are dropped with no page change.
		    return true;
		}
		
	}
}
