/*
 * Callback receiving whether an entered password was correct.
 */
package com.dorlebex.sdk.api.ui_views;

public interface PasswordDialogCallback {
    void passwordEntered(boolean isCorrectPassword);
}
