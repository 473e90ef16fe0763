/*
 * Receives GalleryFooterView's forwarded clicks: three category buttons and a page-indicator
 * index.
 */
package com.dorlebex.ui.infrastructure.footers;

public interface IOnGalleryFooterMenuClickListener {
	public void onPublicButtonClick();
	public void onMyButtonClick();
	public void onFavoritesButtonClick();
	public void onIndicatorClick(int indicatorNum);
}
