/*
 * Requests a kid's favorite games, reusing the kidId parameter from FavoriteRequest.
 */
package com.dorlebex.communication.beans.requests;

public class FavoriteGamesRequest extends FavoriteRequest
{
	public FavoriteGamesRequest(String kidId)
	{
		super(kidId);
	}

	@Override
	protected String getSoapAction()
	{
		return "urn:kidozapi#getFavoritesGames";
	}

	@Override
	protected String getMethodName()
	{
		return "getFavoritesGames";
	}
}
