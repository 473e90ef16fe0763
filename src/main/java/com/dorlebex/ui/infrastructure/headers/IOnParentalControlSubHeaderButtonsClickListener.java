/*
 * Parental control sub-header callbacks for the avatar area and the action image.
 */
package com.dorlebex.ui.infrastructure.headers;

public interface IOnParentalControlSubHeaderButtonsClickListener {

	void onAvatarButtonClick();

	void onActionButtonClick();
	
}
