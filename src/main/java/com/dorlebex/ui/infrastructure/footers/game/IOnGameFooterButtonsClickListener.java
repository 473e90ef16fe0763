/*
 * Callbacks that GameFooterView fires for its favorites and back taps.
 */
package com.dorlebex.ui.infrastructure.footers.game;

public interface IOnGameFooterButtonsClickListener {
	public void onFavoritsClick();
	public void onBackClick();
}
