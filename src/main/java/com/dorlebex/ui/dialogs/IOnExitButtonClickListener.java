/*
 * Callback for a dialog's exit control, receiving no view or arguments.
 */
package com.dorlebex.ui.dialogs;

public interface IOnExitButtonClickListener {
	public void onClick();
}
