/*
 * Parental control header callbacks for the logo icon, action image and back text.
 */
package com.dorlebex.ui.infrastructure.headers;

public interface IOnParentalControlHeaderButtonsClickListener {

	void onIconClick();

	void onActionButtonClick();

	void onActionTextClick();
}
