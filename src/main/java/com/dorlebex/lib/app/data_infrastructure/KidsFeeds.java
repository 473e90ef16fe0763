/*
 * A serializable map from kid ID to that kid's list of feed items. Each kid's list can be replaced
 * and read back, and serializing needs the FeedItem values to be serializable.
 */
package com.dorlebex.lib.app.data_infrastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class KidsFeeds implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private HashMap<String, ArrayList<FeedItem>> kidsFeeds;
	
	public KidsFeeds()
	{
		kidsFeeds = new HashMap<String, ArrayList<FeedItem>>();
	}
	
	/**
	 * Returns a new list of the keys in HashMap order, which is not defined.
	 */
	public ArrayList<String> getKidsIDs()
	{
		return new ArrayList<String>(kidsFeeds.keySet());
	}
	
	/**
	 * Null means there is no entry for the kid, or that the entry was stored as null.
	 */
	public ArrayList<FeedItem> getFeedsLsit(String kidID)
	{
		if(kidsFeeds.containsKey(kidID))
		{
			return kidsFeeds.get(kidID);
		}
		
		return null;
	}
	
	public boolean getIsKidFeedsExists(String kidID)
	{
		return kidsFeeds.containsKey(kidID);
	}
	
	public void setKidFeedsLsit(String kidID, ArrayList<FeedItem> list)
	{
		kidsFeeds.put(kidID, list);
	}
	
	public boolean isEmpty()
	{
		return kidsFeeds.isEmpty();
	}
}
