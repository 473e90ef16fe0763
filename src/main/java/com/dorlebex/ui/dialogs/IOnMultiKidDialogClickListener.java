/*
 * Kid picker callbacks: add-kid was tapped, or a kid was chosen.
 */
package com.dorlebex.ui.dialogs;

import com.dorlebex.communication.beans.responses.login.Kid;

public interface IOnMultiKidDialogClickListener {
	public void onAddKidClicked();
	public void onKidSelected(Kid kid);
}
