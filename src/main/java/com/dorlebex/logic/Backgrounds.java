/*
 * Fetches a kid's backgrounds from the server and wraps each returned item as a BackgroundsData
 * for display. loadBackgroundsDataList sends a BackgroundsRequest, parses the reply into a
 * BackgroundsResponse, and appends one BackgroundsData per item to a list the instance holds. It
 * then returns the response's Result. getBackgrounds hands out that same list object, not a copy.
 * The list is never cleared, so each load adds to whatever earlier loads put there.
 */
package com.dorlebex.logic;

import android.content.Context;

import com.dorlebex.communication.beans.requests.BackgroundsRequest;
import com.dorlebex.communication.beans.responses.BackgroundsResponse;
import com.dorlebex.communication.beans.responses.CommunicationObject;
import com.dorlebex.ui.infrastructure.footers.GalleryFooterView;

import java.util.ArrayList;
import java.util.List;

public class Backgrounds
{
	private Context _context;
	
	private ArrayList<BackgroundsData> _backgroundsList = new ArrayList<BackgroundsData>();

	public Backgrounds(Context context)
	{
		_context = context;
	}

	/**
	 * The Result comes from the parsed response and is returned even when the reply held no items
	 * and nothing was added.
	 */
	public Result loadBackgroundsDataList(String kidId)
	{
		// send request:
		BackgroundsRequest request = new BackgroundsRequest(kidId);
		String backgroundsRequestResponse = request.sendRequest();
		BackgroundsResponse backgroundsResponse = new BackgroundsResponse();
		backgroundsResponse.populate(backgroundsRequestResponse, null);
		List<CommunicationObject> backgroundsCommunicationList = backgroundsResponse.getBackgroundsCommunication();
		populateBackgroundsData(backgroundsCommunicationList);

		return backgroundsResponse.getResponseResult();
	}

	private void populateBackgroundsData(List<CommunicationObject> backgroundsCommunicationList)
	{
		// A null or empty item list leaves the stored list exactly as it was.
		if (backgroundsCommunicationList == null || backgroundsCommunicationList.size() == 0)
			return;

		for (CommunicationObject backgroundsCommunication : backgroundsCommunicationList)
		{
			BackgroundsData backgroundData = new BackgroundsData(backgroundsCommunication, _context);
			_backgroundsList.add(backgroundData);
		}
	}

	public ArrayList<BackgroundsData> getBackgrounds()
	{
		return _backgroundsList;
	}

	/**
	 * Holds one background item plus its selection and purchase flags. The flags start false and
	 * are set only through the setters. Identity for equals is the background ID.
	 */
	public static class BackgroundsData extends PresentableObject
	{
		CommunicationObject _backgroundsCommunication;
		private GalleryFooterView.GalleryDataType _galleryDataType;
		private boolean _isSelected;
		private boolean _isAlreadyBought;
		private final static String TYPE = "Backgrounds";
		/**
		 * Zero is stored in _roundIconBy, the amount PresentableObject.loadObjectIcon passes to
		 * BitmapUtils.getRoundedBitmap for non-native icons.
		 */
		private final static int AMOUNT_TO_ROUND_ICON = 0;

		public BackgroundsData(CommunicationObject backgroundsCommunication, Context context)
		{
			super(context);
			_backgroundsCommunication = backgroundsCommunication;
			_roundIconBy = AMOUNT_TO_ROUND_ICON;
			// Name, thumbnail URL, item ID and type feed the PresentableObject fields that
			// loadObjectIcon uses to fetch and cache the icon.
			_name = _backgroundsCommunication.getItemName();
			_iconUrl = _backgroundsCommunication.getThumbUrl();
			if(_backgroundsCommunication != null)
				_itemId = _backgroundsCommunication.getItemID();
			_type = TYPE;
		}

		/**
		 * Same setup as the other constructor, but also records the gallery data type.
		 */
		public BackgroundsData(CommunicationObject backgroundsCommunication, GalleryFooterView.GalleryDataType galleryDataType,
				Context context)
		{
			super(context);
			_galleryDataType = galleryDataType;
			_backgroundsCommunication = backgroundsCommunication;
			_roundIconBy = AMOUNT_TO_ROUND_ICON;
			_name = _backgroundsCommunication.getItemName();
			_iconUrl = _backgroundsCommunication.getThumbUrl();
			if(_backgroundsCommunication != null)
				_itemId = _backgroundsCommunication.getItemID();
			_type = TYPE;
		}

		public String getBackgroundUrl()
		{
			
			return _backgroundsCommunication != null ? _backgroundsCommunication.getItemUrl() : null;
		}
		
		public String getBackgroundId()
		{
			return _backgroundsCommunication == null ? null : _backgroundsCommunication.getItemID();
		}
		
		public String getThumbUrl()
		{
			return _backgroundsCommunication == null ? null : _backgroundsCommunication.getThumbUrl();
		}
		
		public String getBackgroundPrice()
		{
			return _backgroundsCommunication == null ? null : _backgroundsCommunication.getItemPrice();
		}

		public boolean getIsSelected()
		{
			return _isSelected;
		}

		public void setIsSelected(boolean isSelected)
		{
			_isSelected = isSelected;
		}

		public boolean getIsAlreadyBought()
		{
			return _isAlreadyBought;
		}

		public void setIsAlreadyBought(boolean isAlreadyBought)
		{
			_isAlreadyBought = isAlreadyBought;
		}

		@Override
		public boolean equals(Object obj) {
			// Two items are equal when their background IDs match, whatever their selection or
			// purchase flags.
			if(obj == null || !(obj instanceof BackgroundsData))
				return false;
			if (obj == this) {
	            return true;
	        }
			return this.getBackgroundId().equals(((BackgroundsData)obj).getBackgroundId());
		}
	}
}
