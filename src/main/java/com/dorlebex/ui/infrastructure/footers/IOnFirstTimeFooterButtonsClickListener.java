/*
 * Callback that passes the chosen language string on a language change.
 */
package com.dorlebex.ui.infrastructure.footers;

public interface IOnFirstTimeFooterButtonsClickListener {
	public void onLanguageChange(String language);
}
