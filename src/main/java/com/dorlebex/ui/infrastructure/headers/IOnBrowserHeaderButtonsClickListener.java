/*
 * Browser header callbacks for the left arrow, right arrow, favorite and action buttons.
 */
package com.dorlebex.ui.infrastructure.headers;

public interface IOnBrowserHeaderButtonsClickListener {
	public void onLeftArrowButtonClick();
	public void onRightArrowButtonClick();
	public void onFavoritButtonClick();
	public void onActionButtonClick();
}
