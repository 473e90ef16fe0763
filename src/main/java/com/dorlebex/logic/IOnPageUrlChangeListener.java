/*
 * Callback that receives the new URL whenever a page's URL changes.
 */
package com.dorlebex.logic;

public interface IOnPageUrlChangeListener
{
	public void onUrlChange(String url);
}
