/*
 * Confirm callbacks: plain tap, tap with entered password, forgot-password tap.
 */
package com.dorlebex.ui.dialogs;

public interface IOnOkButtonClickListener {
	public void onClick();
	public void onClick(String enteredPassword);
	public void onForgotPasswordClick();
}
