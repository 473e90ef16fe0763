/*
 * The TV app's data: the public and private channel lists, the videos of one channel and the
 * kid's favorite videos, fetched through the SOAP requests and kept as PresentableObjects
 * (same pattern as Game and Site).
 */
package com.dorlebex.logic;

import android.content.Context;
import android.net.Uri;

import com.dorlebex.communication.beans.requests.AddItemToFavoritesRequest;
import com.dorlebex.communication.beans.requests.ChannelsRequest;
import com.dorlebex.communication.beans.requests.DelItemFromFavoritesRequest;
import com.dorlebex.communication.beans.requests.FavoriteViedeosRequest;
import com.dorlebex.communication.beans.requests.VideosRequest;
import com.dorlebex.communication.beans.responses.ChannelsResponse;
import com.dorlebex.communication.beans.responses.DomainCommunicationObject;
import com.dorlebex.communication.beans.responses.FavoriteResponse;
import com.dorlebex.communication.beans.responses.ResultResponse;
import com.dorlebex.communication.beans.responses.VideosResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Each load method clears one of these lists and refills it in place, and each getter returns that
 * same list. A list a caller got earlier therefore changes on the next load of its kind, and is
 * empty after a load that yields no data.
 */
public class Tv {
	private Context _context;

	/**
	 * The four lists are created once and never replaced, so references handed out stay valid
	 * across reloads.
	 */
	private ArrayList<PresentableObject> _publicChannelsList = new ArrayList<PresentableObject>();
	private ArrayList<PresentableObject> _privateChannelsList = new ArrayList<PresentableObject>();
	private ArrayList<PresentableObject> _videosList = new ArrayList<PresentableObject>();
	private ArrayList<PresentableObject> _favoriteVideosList = new ArrayList<PresentableObject>();

	public Tv(Context context) {
		_context = context;
	}

	/**
	 * Sends the channels request, parses the reply and splits the channels between the public and
	 * private lists. The parse's Result is returned whether or not any channels came back.
	 */
	public Result loadChannelsDataList(String kidId) {
		ChannelsRequest request = new ChannelsRequest(kidId);
		String channelsRequestResponse = request.sendRequest();

		ChannelsResponse channelsResponse = new ChannelsResponse();
		channelsResponse.populate(channelsRequestResponse, null);
		List<ChannelsResponse.ChannelCommunication> channelsList = channelsResponse.getChannelsData();

		// Both lists are cleared before the null check, so a reply without a channel list leaves
		// them empty rather than holding the previous kid's channels.
		_publicChannelsList.clear();
		_privateChannelsList.clear();
		if (channelsList != null) {
			for (ChannelsResponse.ChannelCommunication channel : channelsList) {
				ChannelData channelData = new ChannelData(channel);
				// Public is tested first: a channel flagged both public and private goes only to
				// the public list, and one flagged neither is dropped.
				if (channel.isPublicCommunicationData()) {
					_publicChannelsList.add(channelData);
				} else if (channel.isPrivateCommunicationData()) {
					_privateChannelsList.add(channelData);
				}
			}
		}
		return channelsResponse.getResponseResult();
	}

	public ArrayList<PresentableObject> getPublicChannelsList() {
		return _publicChannelsList;
	}

	public ArrayList<PresentableObject> getPrivateChannelslist() {
		return _privateChannelsList;
	}

	/** Loads the videos of one channel and returns them. */
	public ArrayList<PresentableObject> setAndGetVideosForChannel(String channelId, String kidId) {
		// The request takes the kid id first and the channel id second, the reverse of this
		// method's parameters.
		VideosRequest request = new VideosRequest(kidId, channelId);
		String videosRequestResponse = request.sendRequest();

		VideosResponse videosResponse = new VideosResponse();
		videosResponse.populate(videosRequestResponse, null);
		List<VideosResponse.VideoCommunication> videosList = videosResponse.getVideosData();

		_videosList.clear();
		if (videosList != null) {
			for (VideosResponse.VideoCommunication video : videosList) {
				// Channel videos are marked as not coming from the favorites list; favorites get
				// true in loadFavoriteVideosDataList.
				_videosList.add(new VideoData(video, false));
			}
		}
		return _videosList;
	}

	/** Loads the kid's favorite videos and returns them. */
	public ArrayList<PresentableObject> getFavoriteViedeoslist(String kidId) {
		// The Result of the load is dropped, so a failed request shows up here only as an empty
		// list.
		loadFavoriteVideosDataList(kidId);
		return _favoriteVideosList;
	}

	/**
	 * Only the server is changed; _favoriteVideosList keeps its old content until
	 * getFavoriteViedeoslist or loadFavoriteVideosDataList runs again.
	 */
	public static Result addVideoToFavorites(String kidId, String itemId) {
		AddItemToFavoritesRequest request = new AddItemToFavoritesRequest(kidId, itemId);
		ResultResponse response = new ResultResponse();
		response.populate(request.sendRequest(), null);
		return response.getResponseResult();
	}

	/**
	 * Like the add call, this leaves the cached favorites list as it was.
	 */
	public Result delVideoFromFavorites(String kidId, String itemId) {
		DelItemFromFavoritesRequest request = new DelItemFromFavoritesRequest(kidId, itemId);
		ResultResponse response = new ResultResponse();
		response.populate(request.sendRequest(), null);
		return response.getResponseResult();
	}

	public Result loadFavoriteVideosDataList(String kidId) {
		FavoriteViedeosRequest request = new FavoriteViedeosRequest(kidId);
		String favoriteVideosRequestResponse = request.sendRequest();

		FavoriteResponse favoriteVideosResponse = new FavoriteResponse();
		favoriteVideosResponse.populate(favoriteVideosRequestResponse, null);
		List<FavoriteResponse.FavoriteCommunication> favoritesList = favoriteVideosResponse.getFavoriteCommunication();

		_favoriteVideosList.clear();
		if (favoritesList != null) {
			for (FavoriteResponse.FavoriteCommunication favorite : favoritesList) {
				_favoriteVideosList.add(new VideoData(favorite, true));
			}
		}
		return favoriteVideosResponse.getResponseResult();
	}

	/**
	 * Inner, non-static class: it takes its Context from the enclosing Tv, so it can only be built
	 * through a Tv instance.
	 */
	public class ChannelData extends PresentableObject {
		private final static String TYPE = "Channel";
		private final static int AMOUNT_TO_ROUND_ICON = 6;
		private final String _thumbUrl;

		public ChannelData(ChannelsResponse.ChannelCommunication channel) {
			super(Tv.this._context);
			_roundIconBy = AMOUNT_TO_ROUND_ICON;
			_name = channel.getItemName();
			_iconUrl = channel.getThumbUrl();
			// The same thumb URL serves as the icon that PresentableObject draws and as the value
			// getThumbUrl returns.
			_thumbUrl = channel.getThumbUrl();
			_itemId = channel.getItemID();
			_type = TYPE;
		}

		public String getChannelId() {
			return _itemId;
		}

		public String getThumbUrl() {
			return _thumbUrl;
		}
	}

	public class VideoData extends PresentableObject {
		private final static String TYPE = "Video";
		private final static int AMOUNT_TO_ROUND_ICON = 6;
		/**
		 * The parsed object is kept whole so getItemUrl reads the URL from it on demand. Both
		 * VideoCommunication and FavoriteCommunication are passed here as this common type.
		 */
		private final DomainCommunicationObject _videoCommunication;
		private final boolean _isFavoriteVideo;

		public VideoData(DomainCommunicationObject videoCommunication, boolean isFavoriteVideo) {
			super(Tv.this._context);
			_videoCommunication = videoCommunication;
			_isFavoriteVideo = isFavoriteVideo;
			_roundIconBy = AMOUNT_TO_ROUND_ICON;
			_name = videoCommunication.getItemName();
			_iconUrl = videoCommunication.getThumbUrl();
			_itemId = videoCommunication.getItemID();
			_type = TYPE;
		}

		public String getItemUrl() {
			return _videoCommunication.getItemUrl();
		}

		/**
		 * The YouTube video id of the item's URL: its "v" parameter (watch?v=ID), else the last
		 * path segment (youtu.be/ID, embed/ID), else the URL as given.
		 */
		public String getVideoID() {
			String url = getItemUrl();
			if (url == null) {
				return null;
			}
			Uri uri = Uri.parse(url);
			if (uri.isHierarchical() && uri.getQueryParameter("v") != null) {
				return uri.getQueryParameter("v");
			}
			String lastSegment = uri.getLastPathSegment();
			return lastSegment != null ? lastSegment : url;
		}

		public boolean isFavoriteVideo() {
			return _isFavoriteVideo;
		}
	}
}
