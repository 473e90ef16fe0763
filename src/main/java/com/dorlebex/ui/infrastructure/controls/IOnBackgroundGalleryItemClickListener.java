/*
 * Callbacks for a gallery item's plain click and its buy button.
 */
package com.dorlebex.ui.infrastructure.controls;

public interface IOnBackgroundGalleryItemClickListener {
	void onItemClick(final BackgroundGalleryItem backgroundGalleryItem);
	void onBuyItButtonClick(final BackgroundGalleryItem backgroundGalleryItem);
}
