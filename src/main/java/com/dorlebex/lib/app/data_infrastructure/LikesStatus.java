/*
 * A serializable holder for a like count, kept as a string, and an int view status, both stored
 * here without being interpreted.
 */
package com.dorlebex.lib.app.data_infrastructure;

import java.io.Serializable;

public class LikesStatus implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String mNumOfLikes;
	private int mCurrentLikeViewStatus;
	
	public LikesStatus()
	{
		
	}
	
	public String getNumOfLikes()
	{
		return mNumOfLikes;
	}
	
	public void setNumOfLikes(String numOfLikes)
	{
		mNumOfLikes = numOfLikes;
	}

	public int getCurrentLikeViewStatus()
	{
		return mCurrentLikeViewStatus;
	}

	public void setCurrentLikeViewStatus(int currentLikeViewStatus)
	{
		mCurrentLikeViewStatus = currentLikeViewStatus;
	}
}
