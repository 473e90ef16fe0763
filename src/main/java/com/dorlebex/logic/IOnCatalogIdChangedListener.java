/*
 * Callbacks telling a listener whether the catalog ID changed or stayed the same.
 */
package com.dorlebex.logic;

public interface IOnCatalogIdChangedListener
{
	public void onCatalogIdChanged();
	public void onCatalogIdNotChanged();
}
