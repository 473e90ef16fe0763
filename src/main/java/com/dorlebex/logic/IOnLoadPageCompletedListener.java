/*
 * Callback invoked once a page has finished loading.
 */
package com.dorlebex.logic;

public interface IOnLoadPageCompletedListener
{
	public void onPageCompleted();
}
