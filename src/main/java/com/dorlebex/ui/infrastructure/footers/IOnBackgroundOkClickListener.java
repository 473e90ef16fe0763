/*
 * Callback fired when the background OK button is clicked.
 */
package com.dorlebex.ui.infrastructure.footers;

public interface IOnBackgroundOkClickListener {
	public void onOkButtonClick();
}
