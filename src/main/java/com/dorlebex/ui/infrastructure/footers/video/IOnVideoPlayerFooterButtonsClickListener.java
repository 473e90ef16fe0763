/*
 * Callbacks that VideoPlayerFooterView fires for its favorites, arrow and thumb taps.
 */
package com.dorlebex.ui.infrastructure.footers.video;

public interface IOnVideoPlayerFooterButtonsClickListener {
	public void onAddToFavoritesButtonClick();
	public void onRightArrowButtonClick();
	public void onLeftArrowButtonClick();
	public void onThumbButtonClick();
}
