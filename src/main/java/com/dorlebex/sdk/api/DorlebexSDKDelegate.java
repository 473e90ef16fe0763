package com.dorlebex.sdk.api;

import android.content.Context;

import com.dorlebex.sdk.api.ui_views.PasswordDialogCallback;

/**
 * Implementation of this interface provides data to Dorlebex from the client
 * application.
 */
public interface DorlebexSDKDelegate {

    /**
     * This function is invoked when the native download ads Dorlebex functionality
     * require parental gate.
     *
     * @return true when the parental gate required, false otherwise.
     */
    public boolean isDownloadAppsRequiresPassword();

    /**
     * This function is invoked when the native download ads Dorlebex functionality
     * require parental gate.
     * See isDownloadAppsRequiresPassword().
     *
     * @param context the application context.
     * @param callback the callback for the function approval or decline.
     */
    public void openDownloadAppsPassword(Context context, PasswordDialogCallback callback);
}
