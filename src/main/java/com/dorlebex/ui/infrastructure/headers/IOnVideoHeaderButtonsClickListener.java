/*
 * Video header callbacks for the left arrow, right arrow, favorite and action buttons.
 */
package com.dorlebex.ui.infrastructure.headers;

public interface IOnVideoHeaderButtonsClickListener {
	public void onLeftArrowButtonClick();
	public void onRightArrowButtonClick();
	public void onFavoritButtonClick();
	public void onActionButtonClick();
}
