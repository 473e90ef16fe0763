/*
 * Callbacks that GameGalleryFooterView fires for its menu buttons and indicator taps.
 */
package com.dorlebex.ui.infrastructure.footers.game;

public interface IOnGameGalleryFooterMenuClickListener {
	public void onFavoritesButtonClick();
	public void onAllGamesButtonClick();
	public void onIndicatorClick(int selectedScreenPosition);
}
