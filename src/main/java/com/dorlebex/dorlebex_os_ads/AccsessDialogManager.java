/*
 * Opens the app's access and ad dialogs through static helpers. The gate method first closes the
 * caller's listener. It then either broadcasts a request for the guest-mode dialog, or shows a
 * password dialog whose success callback stops block mode and broadcasts a LOAD_FRAGMENT intent
 * into parental control. Both routes go through LocalBroadcastManager, so only receivers
 * registered in this process for those action names react. The two ad helpers create a dialog,
 * open it at once and hand it back so the caller can keep or close it.
 */
package com.dorlebex.dorlebex_os_ads;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;
import com.dorlebex.ui.dialogs.AdClickConfirmationDialog;
import com.dorlebex.ui.dialogs.AdExplanationDialog;
import com.dorlebex.ui.dialogs.BaseDialogSystem;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.PasswordDialog;

public class AccsessDialogManager {

    /**
     * Callback the gate method fires so the caller can close its own UI. It can fire twice: once
     * up front, and once after a correct password.
     */
    public interface IActionListener {
        void onClose();
    }

    public static void checkIfGoProOrRegisterAction(final Context context, final IActionListener listener) {
        try {
            if (listener != null) {
                // The caller is closed before any branch runs, so it is closed whether the user is
                // a guest or must type a password.
                listener.onClose();
            }
            // The session's parent data decides the branch, and guests get no password prompt. A
            // null session or null parent data here throws into the catch below.
            if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
                // The intent action is the enum constant's name, which is how the receiver matches
                // it. The extras carry the calling screen, a label and a return-to-desktop marker
                // for the receiver.
                Intent localIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name());
                localIntent.putExtra("CallingScreen", "Desktop View");
                localIntent.putExtra("Label", "Promoted Dialog");
                localIntent.putExtra("RETURN_TO_DESKTOP", "RETURN_TO_DESKTOP");
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

            } else {
                // Non-guests must pass the password dialog. Everything after a correct password
                // runs in its callback, not in this method.
                final PasswordDialog passwordDialog = new PasswordDialog(context);
                passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {
                    @Override
                    public void onActionButtonClick(boolean isSuccess) {
                        if (isSuccess) {
                            if (listener != null) {
                                listener.onClose();
                            }
                            // Parent data is read again inside the callback, after the user
                            // answered, rather than reused from the guest check.
                            ParentData parentData = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();
                            passwordDialog.closeDialog();
                            FragmentData navigationData;
                            Intent navigationIntent;
                            // With no parent data the password dialog is still closed, but no
                            // navigation is broadcast.
                            if (parentData != null) {
                                if (!parentData.getIsProUser()) {//Not pro
                                    // Block mode is stopped before the fragment request is sent,
                                    // in both branches.
                                    DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stopBlockMode();
                                    navigationData = new FragmentData();
                                    navigationData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;
                                    navigationData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.BUY_PRO;
                                    navigationData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
                                    navigationIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                    // The FragmentData travels as an extra keyed by the same enum
                                    // name that is used as the action, so the receiver reads it
                                    // back with that key.
                                    navigationIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), navigationData);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(navigationIntent);
                                } else { //PRO user
                                    DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stopBlockMode();
                                    navigationData = new FragmentData();
                                    navigationData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;
                                    navigationData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.BUY_PRO;
                                    navigationData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
                                    // This assignment replaces the BUY_PRO shortcut set two lines
                                    // up, so pro users land on the SECURITY shortcut while others
                                    // land on BUY_PRO.
                                    navigationData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.SECURITY;
                                    navigationIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                    navigationIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), navigationData);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(navigationIntent);
                                }
                            }
                        } else {
                            // A wrong password only adds an error message dialog; this callback
                            // does not close the password dialog.
                            String errorMsg = context.getString(R.string.PasswordErrorDialogTitle);
                            BasicMessageDialog basicMessageDialog = new BasicMessageDialog(context, errorMsg);
                            basicMessageDialog.openDialog();
                        }
                    }
                });
                passwordDialog.openDialog();
            }
        } catch (Exception e) {
            // Any exception from the session lookup or dialog setup is only logged by its message,
            // so callers get no error signal.
            AppLogger.printErrorLog(e.getMessage());
        }
    }


    /**
     * AdClickConfirmationDialog
     */
    public static AdClickConfirmationDialog startAdClickConfirmationDialog(Context context, AdClickConfirmationDialog.IOnAddConfirmationListener confirmationListener) {
        // The dialog is opened here and also returned so the caller can dismiss it later. The
        // confirmation listener is handed to the dialog unchanged.
        AdClickConfirmationDialog adClickConfirmationDialog = new AdClickConfirmationDialog(context
                , confirmationListener);
        adClickConfirmationDialog.openDialog();
        return adClickConfirmationDialog;
    }

    public static AdExplanationDialog startAdExplanationDialog(Context context
            , BaseDialogSystem.IOnDismissListener iOnDismissListener) {
        // Callers such as the interstitial overlay pass null as the dismiss listener.
        AdExplanationDialog fragement = new AdExplanationDialog(context, iOnDismissListener);
        fragement.openDialog();
        return fragement;
    }


}
