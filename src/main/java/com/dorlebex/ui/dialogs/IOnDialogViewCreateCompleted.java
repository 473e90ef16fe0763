/*
 * Signals that a dialog has finished building its deferred content.
 */
package com.dorlebex.ui.dialogs;

public interface IOnDialogViewCreateCompleted {
	public void onCompleted();
}
