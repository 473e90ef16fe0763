/*
 * Extends the WebView whitelist with a child's site catalogue fetched from the server.
 * loadBrowsingDataList sends a request for a kid ID, parses the reply and rebuilds the public and
 * private lists together with the URL rules from each item's domain; favourites are loaded the
 * same way into their own list without touching the rules. Adding and removing favourites only
 * return the parsed Result. Items are wrapped in SiteData, which reads names, icons, IDs and URLs
 * from the response objects.
 */
package com.dorlebex.logic.sites;

import android.content.Context;
import android.util.Log;

import com.dorlebex.communication.beans.requests.AddItemToFavoritesRequest;
import com.dorlebex.communication.beans.requests.BrowserRequest;
import com.dorlebex.communication.beans.requests.DelItemFromFavoritesRequest;
import com.dorlebex.communication.beans.requests.FavoriteSitesRequest;
import com.dorlebex.communication.beans.responses.BrowsingResponse;
import com.dorlebex.communication.beans.responses.DomainCommunicationObject;
import com.dorlebex.communication.beans.responses.FavoriteResponse;
import com.dorlebex.communication.beans.responses.ResultResponse;
import com.dorlebex.logic.PresentableObject;
import com.dorlebex.logic.Result;
import com.dorlebex.ui.infrastructure.footers.GalleryFooterView;

import java.util.ArrayList;
import java.util.List;

public class Site extends DorlebexWebViewClass{
	private static final int TIME_TO_SLEEP_AFTER_WEB_PAGE_STARTED = 3500;
	private ArrayList<PresentableObject> _browinsgPublicList = new ArrayList<PresentableObject>();
	private ArrayList<PresentableObject> _browinsgPrivateList = new ArrayList<PresentableObject>();
	private ArrayList<PresentableObject> _favoriteBrowsingList = new ArrayList<PresentableObject>();

	private Context _context;

	public Site(Context context) {
		super();
		_context = context;
		// Created here because the inner client needs this instance, and setDorlebexWebView
		// installs whatever this field holds.
		_dorlebexWebViewClient = new DorlebexWebViewClient();
	}

	public Result loadBrowsingDataList(String kidId) {
		BrowserRequest request = new BrowserRequest(kidId);
		String browserRequestResponse = request.sendRequest();
		Log.d("Text", "Jordan: Bitmap: browserRequestResponse: " + browserRequestResponse);

		BrowsingResponse browserResponse = new BrowsingResponse();
		browserResponse.populate(browserRequestResponse, null);
		List<BrowsingResponse.BrowsingCommunication> browsingCommunicationList = browserResponse.getBrowsingCommunication();
		populateBrowsingData(browsingCommunicationList);

		// The Result is returned even when the list was empty; the lists and rules have already
		// been rebuilt from what was parsed.
		return browserResponse.getResponseResult();
	}
	
	public Result loadFavoriteBrowsingDataList(String kidId) {
		FavoriteSitesRequest request = new FavoriteSitesRequest(kidId);
		String favoriteSitesRequestResponse = request.sendRequest();
		
		FavoriteResponse favoriteSitesResponse = new FavoriteResponse();
		favoriteSitesResponse.populate(favoriteSitesRequestResponse, null);
		List<FavoriteResponse.FavoriteCommunication> favoriteSitesCommunicationList = favoriteSitesResponse.getFavoriteCommunication();
		populateFavoriteBrowsingData(favoriteSitesCommunicationList);

		return favoriteSitesResponse.getResponseResult();
	}
	
	public Result addSiteToFavorites(String kidId, String itemId) {
		AddItemToFavoritesRequest request = new AddItemToFavoritesRequest(kidId, itemId);
		String addGameToFavoritesRequestResponse = request.sendRequest();
		
		ResultResponse addGameToFavoritesResponse = new ResultResponse();
		addGameToFavoritesResponse.populate(addGameToFavoritesRequestResponse, null);
		
		return addGameToFavoritesResponse.getResponseResult();
	}
	
	public Result delSiteFromFavorites(String kidId, String itemId) {
		DelItemFromFavoritesRequest request = new DelItemFromFavoritesRequest(kidId, itemId);
		String delGameFromFavoritesRequest = request.sendRequest();
		
		ResultResponse delGameFromFavoritesResponse = new ResultResponse();
		delGameFromFavoritesResponse.populate(delGameFromFavoritesRequest, null);
		
		return delGameFromFavoritesResponse.getResponseResult();
	}

	private void populateBrowsingData(List<BrowsingResponse.BrowsingCommunication> browserCommunicationList) {
		_browinsgPublicList.clear();
		_browinsgPrivateList.clear();
		// Rules are cleared with the lists, so a null or empty reply leaves no allowed domain and
		// the WebView refuses every link.
		_rulesList.clear();

		if (browserCommunicationList == null || browserCommunicationList.size() == 0) {
			return;
		}

		for (BrowsingResponse.BrowsingCommunication browsingCommunication : browserCommunicationList) {
			SiteData browsingData = new SiteData(browsingCommunication, false);
			// Every item adds a rule, including one that is neither public nor private and so
			// appears in no list.
			addRule(browsingData);

			if (browsingCommunication.isPublicBrowsingData()) {
				_browinsgPublicList.add(browsingData);
			} else if (browsingCommunication.isPrivateBrowsingData()) {
				_browinsgPrivateList.add(browsingData);
			}
		}
	}
	
	private void populateFavoriteBrowsingData(List<FavoriteResponse.FavoriteCommunication> favoriteSitesCommunicationList) {
		_favoriteBrowsingList.clear();
		
		if (favoriteSitesCommunicationList == null || favoriteSitesCommunicationList.size() == 0) {
			return;
		}
		
		for (FavoriteResponse.FavoriteCommunication favoriteSitesCommunication : favoriteSitesCommunicationList) {
			// Favourites add no rule, so a favourite's domain opens only if it is also in the
			// browsing list.
			SiteData browsingData = new SiteData(favoriteSitesCommunication, true);
			_favoriteBrowsingList.add(browsingData);
		}
	}

	/**
	 * Returns the live list, which the next loadBrowsingDataList clears and refills.
	 */
	public ArrayList<PresentableObject> getPublicSites () {
		return _browinsgPublicList;
	}
	
	public ArrayList<PresentableObject> getPrivateSites () {
		return _browinsgPrivateList;
	}
	
	/**
	 * Reloads from the server on every call and discards the returned Result.
	 */
	public ArrayList<PresentableObject> getFavoriteSites (String kidId) {
		loadFavoriteBrowsingDataList(kidId);
		return _favoriteBrowsingList;
	}
	
	/**
	 * Inner class so its constructors can pass the enclosing Site's context to PresentableObject.
	 */
	public class SiteData extends PresentableObject {
		DomainCommunicationObject _browsingCommunication;
		private boolean _isFavoriteSite;
		private static final String TYPE = "Site";
		private GalleryFooterView.GalleryDataType _galleryDataType;
		private static final int AMOUNT_TO_ROUND_ICON = 0;

		
		/**
		 * Takes name, icon URL and item ID from the response object; the favourite flag is kept
		 * for isFavoriteSite.
		 */
		public SiteData(DomainCommunicationObject browsingCommunication, boolean isFavoriteSite) {
			super(Site.this._context);
			
			_isFavoriteSite = isFavoriteSite;
			_browsingCommunication = browsingCommunication;
			_roundIconBy = AMOUNT_TO_ROUND_ICON;
			_name = _browsingCommunication.getItemName();
			_iconUrl = _browsingCommunication.getThumbUrl();
			
			if (_browsingCommunication != null) {
				_itemId = _browsingCommunication.getItemID();
			}
			_type = TYPE;
		}
		
		/**
		 * Variant for gallery use: stores the gallery type instead of a favourite flag, so
		 * isFavoriteSite returns false.
		 */
		public SiteData(DomainCommunicationObject browsingCommunication, GalleryFooterView.GalleryDataType galleryDataType) {
			super(Site.this._context);
			
			_galleryDataType = galleryDataType;
			_browsingCommunication = browsingCommunication;
			_roundIconBy = AMOUNT_TO_ROUND_ICON;
			_name = _browsingCommunication.getItemName();
			_iconUrl = _browsingCommunication.getThumbUrl();
			
			if (_browsingCommunication != null) {
				_itemId = _browsingCommunication.getItemID();
			}
			_type = TYPE;
		}
		
		/**
		 * Used by addRule, which strips its prefixes to form a whitelist entry; null without a
		 * response object.
		 */
		public String getBrowsingDomainUrl() {
			return _browsingCommunication != null ? _browsingCommunication.getItemDomain() : null;
		}
		
		public String getBrowsingItemUrl() {
			return _browsingCommunication != null ? _browsingCommunication.getItemUrl(): null;
		}
		
		public boolean isFavoriteSite() {
			return _isFavoriteSite;
		}
		
		public String getSiteId() {
			return _browsingCommunication == null ? null : _browsingCommunication.getItemID();
		}
		
		public String getThumbUrl() {
			return _browsingCommunication == null ? null : _browsingCommunication.getThumbUrl();
		}
	}
}
