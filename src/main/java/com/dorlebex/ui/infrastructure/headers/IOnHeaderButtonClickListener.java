/*
 * Callbacks from the main header for its logo icon and action button.
 */
package com.dorlebex.ui.infrastructure.headers;

public interface IOnHeaderButtonClickListener {
	void onIconClick();

	void onActionButtonClick();
}
