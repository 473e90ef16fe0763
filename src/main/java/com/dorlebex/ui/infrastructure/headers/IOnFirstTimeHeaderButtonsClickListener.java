/*
 * Callbacks from the first-run header: logo, action button and a chosen locale code.
 */
package com.dorlebex.ui.infrastructure.headers;

public interface IOnFirstTimeHeaderButtonsClickListener {

	void onLogoButtonClick();

	void onActionButtonClick();

	void onLanguageChange(String locale);

}
