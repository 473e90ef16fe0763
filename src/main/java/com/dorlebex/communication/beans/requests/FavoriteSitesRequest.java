/*
 * Requests a kid's favorite sites, reusing the kidId parameter from FavoriteRequest.
 */
package com.dorlebex.communication.beans.requests;

public class FavoriteSitesRequest extends FavoriteRequest
{
	public FavoriteSitesRequest(String kidId)
	{
		super(kidId);
	}

	@Override
	protected String getSoapAction()
	{
		return "urn:kidozapi#getFavoritesSites";
	}

	@Override
	protected String getMethodName()
	{
		return "getFavoritesSites";
	}
}
