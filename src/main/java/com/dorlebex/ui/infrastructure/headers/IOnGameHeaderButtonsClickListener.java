/*
 * Callbacks from the game header for its favorites and back taps.
 */
package com.dorlebex.ui.infrastructure.headers;

public interface IOnGameHeaderButtonsClickListener {
	void onFavoritsClick();
	void onBackClick();
}
