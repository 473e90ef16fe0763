/*
 * Loads a kid's public and favorite games from the server and adds or removes favorites. Parsed
 * games are kept as GameData in two lists held by the instance. Each load sends a request, parses
 * the reply into a response object and passes its items to populateGamesData, then returns the
 * response's Result. populateGamesData routes items to the public list, registering each through
 * addRule, or to the favorites list. getFavoriteGamesList reloads favorites before returning that
 * list, while getPublicGamesList only returns what earlier loads gathered.
 */
package com.dorlebex.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.dorlebex.communication.beans.requests.AddItemToFavoritesRequest;
import com.dorlebex.communication.beans.requests.DelItemFromFavoritesRequest;
import com.dorlebex.communication.beans.requests.FavoriteGamesRequest;
import com.dorlebex.communication.beans.requests.GamesRequest;
import com.dorlebex.communication.beans.responses.DomainCommunicationObject;
import com.dorlebex.communication.beans.responses.FavoriteResponse;
import com.dorlebex.communication.beans.responses.GamesResponse;
import com.dorlebex.communication.beans.responses.ResultResponse;
import com.dorlebex.logic.sites.DorlebexWebViewClass;

import java.util.ArrayList;
import java.util.List;

public class Game extends DorlebexWebViewClass {
	private Context _context;

	private ArrayList<PresentableObject> _gamePublicList = new ArrayList<PresentableObject>();
	private ArrayList<PresentableObject> _favoriteGamesList = new ArrayList<PresentableObject>();

	public Game(Context context) {
		_context = context;
		// The anonymous client only forwards onPageStarted to the base class, so it behaves as a
		// plain DorlebexWebViewClient.
		_dorlebexWebViewClient = new DorlebexWebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

		};
	}

	public Result loadGamesDataList(String kidId) {
		// send request:
		GamesRequest request = new GamesRequest(kidId);
		String gameRequestResponse = request.sendRequest();

		GamesResponse gameResponse = new GamesResponse();
		gameResponse.populate(gameRequestResponse, null);
		// get games list and populate it to "_gamePublicList"
		List<GamesResponse.GameCommunication> gamesCommunicationList = gameResponse
				.getGameData();

		// An empty or missing public reply skips populateGamesData entirely, so neither list is
		// touched in that case.
		if ((gamesCommunicationList != null)
				&& (gamesCommunicationList.size() > 0))
			populateGamesData(new ArrayList<DomainCommunicationObject>(
					gamesCommunicationList), false);

		return gameResponse.getResponseResult();
	}

	public Result loadFavoriteGamesList(String kidId) {
		// retrieve favorite games list request:
		FavoriteGamesRequest request = new FavoriteGamesRequest(kidId);
		String favoriteGamesRequestResponse = request.sendRequest();

		FavoriteResponse favoriteGameResponse = new FavoriteResponse();
		favoriteGameResponse.populate(favoriteGamesRequestResponse, null);
		// retrieve favorite games list and populate it to "_favoriteGamesList"
		List<FavoriteResponse.FavoriteCommunication> favoriteGamesCommunicationList = favoriteGameResponse
				.getFavoriteCommunication();

		// Unlike the public load, an empty favorites reply still reaches populateGamesData, which
		// clears the favorites list before returning.
		if (favoriteGamesCommunicationList != null)
			populateGamesData(new ArrayList<DomainCommunicationObject>(
					favoriteGamesCommunicationList), true);

		return favoriteGameResponse.getResponseResult();
	}

	/**
	 * Only the server's Result is returned and neither local list changes, so a favorites reload
	 * is needed to see the addition.
	 */
	public Result addGameToFavorites(String kidId, String itemId) {
		AddItemToFavoritesRequest request = new AddItemToFavoritesRequest(
				kidId, itemId);
		String addGameToFavoritesRequestResponse = request.sendRequest();

		ResultResponse addGameToFavoritesResponse = new ResultResponse();
		addGameToFavoritesResponse.populate(
				addGameToFavoritesRequestResponse, null);

		return addGameToFavoritesResponse.getResponseResult();

	}

	public Result delGameFromFavorites(String kidId, String itemId) {
		DelItemFromFavoritesRequest request = new DelItemFromFavoritesRequest(
				kidId, itemId);
		String delGameFromFavoritesRequest = request.sendRequest();

		ResultResponse delGameFromFavoritesResponse = new ResultResponse();
		delGameFromFavoritesResponse.populate(delGameFromFavoritesRequest,
				null);

		return delGameFromFavoritesResponse.getResponseResult();
	}

	private void populateGamesData(
			List<DomainCommunicationObject> gamesCommunicationList,
			boolean isFavorite) {
		// The clear runs for both kinds of load, so a public load with items also empties the
		// favorites list, while the public list is only ever appended to.
		_favoriteGamesList.clear();
		if ((gamesCommunicationList == null)
				|| (gamesCommunicationList.size() == 0))
			return;

		for (DomainCommunicationObject gameCommunication : gamesCommunicationList) {
			GameData gameData = new GameData(gameCommunication, isFavorite);
			if (!isFavorite){
				// Only public games are registered through addRule from DorlebexWebViewClass;
				// favorites are just stored.
				addRule(gameData);
				_gamePublicList.add(gameData);
			}
			else
				_favoriteGamesList.add(gameData);
		}
	}

	public ArrayList<PresentableObject> getPublicGamesList() {
		return _gamePublicList;
	}

	/**
	 * A fresh favorites request is sent on every call. Its Result is dropped, and the list
	 * reflects the latest reply.
	 */
	public ArrayList<PresentableObject> getFavoriteGamesList(String kidId) {
		loadFavoriteGamesList(kidId);
		return _favoriteGamesList;
	}

	/**
	 * Inner (non-static) class, so each GameData takes its Context from the Game that created it.
	 */
	public class GameData extends PresentableObject {
		private DomainCommunicationObject _gameDomainCommunication;
		private final boolean _isFavoriteGame;
		private final static String TYPE = "Game";
		/**
		 * Six is stored in _roundIconBy, the rounding amount passed to
		 * BitmapUtils.getRoundedBitmap when the icon is loaded non-natively.
		 */
		private final static int AMOUNT_TO_ROUND_ICON = 6;

		public GameData(DomainCommunicationObject gameDomainCommunication,
				boolean isFavoriteGame) {
			super(Game.this._context);
			_isFavoriteGame = isFavoriteGame;
			_gameDomainCommunication = gameDomainCommunication;
			_roundIconBy = AMOUNT_TO_ROUND_ICON;
			_name = gameDomainCommunication.getItemName();
			_iconUrl = gameDomainCommunication.getThumbUrl();
			if(_gameDomainCommunication != null)
				_itemId = _gameDomainCommunication.getItemID();
			_type = TYPE;
		}

		public String getGameId() {
			return _gameDomainCommunication == null ? null
					: _gameDomainCommunication.getItemID();
		}

		public String getGameUrl() {
			return _gameDomainCommunication == null ? null
					: _gameDomainCommunication.getItemUrl();
		}

		public String getGameName() {
			return _gameDomainCommunication == null ? null
					: _gameDomainCommunication.getItemName();
		}

		public boolean isFavoriteGame() {
			return _isFavoriteGame;
		}

		public String getGameDomainUrl() {
			return _gameDomainCommunication != null ? _gameDomainCommunication
					.getItemDomain() : null;
		}
	}
}
