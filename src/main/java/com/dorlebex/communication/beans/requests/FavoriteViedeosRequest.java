/*
 * Requests a kid's favorite videos, reusing the kidId parameter from FavoriteRequest.
 */
package com.dorlebex.communication.beans.requests;

public class FavoriteViedeosRequest extends FavoriteRequest
{
	public FavoriteViedeosRequest(String kidId)
	{
		super(kidId);
	}

	@Override
	protected String getSoapAction()
	{
		return "urn:kidozapi#getFavoritesVideos";
	}

	@Override
	protected String getMethodName()
	{
		return "getFavoritesVideos";
	}
}
