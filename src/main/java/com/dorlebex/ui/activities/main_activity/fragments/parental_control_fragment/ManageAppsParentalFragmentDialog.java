/*
 * Wraps ManageAppsParentalDialog in a support DialogFragment so that it follows the activity
 * lifecycle. newInstance sets the kid id and the change listener on the instance, and only the kid
 * id is saved and restored across recreation. onResume and onPause show and hide the wrapped
 * dialog, and a configuration change hands it a freshly inflated layout. Dismissal logs how long
 * the dialog was displayed.
 */
package com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;

import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.lib.util.AppLogger;

public class ManageAppsParentalFragmentDialog extends DialogFragment {

    public static final String TAG = "BrowserWebViewFragmentDialog";
    private static final String SAVE_STATE_KID_ID = "SAVE_STATE_KID_ID";

    protected String mKidID;

    protected IOnAppsChangeListener mAppsChangeListener;

    protected ManageAppsParentalDialog mManageAppsParentalDialog;

    public interface IOnAppsChangeListener {
        void onAppsContentChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Re-inflating picks up layout resources for the new configuration; the dialog's
        // setContentView then rebuilds its listeners, adapter and list.
        mManageAppsParentalDialog.setContentView(inflater.inflate(R.layout.manage_apps_parental_dialog_layout, null, false));
    }

    public static ManageAppsParentalFragmentDialog newInstance(String kidId, IOnAppsChangeListener appsChangeListener) {
        ManageAppsParentalFragmentDialog f = new ManageAppsParentalFragmentDialog();
        // These are set directly on fields rather than in arguments; only mKidID survives
        // recreation, through onSaveInstanceState.
        f.mAppsChangeListener = appsChangeListener;
        f.mKidID = kidId;

        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A String is Serializable, so onCreateDialog can read it back with getString.
        outState.putSerializable(SAVE_STATE_KID_ID, mKidID);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mKidID = savedInstanceState.getString(SAVE_STATE_KID_ID);
        }

        AppLogger.printWarningLog(" Create Dialog Fragment ");

        mManageAppsParentalDialog = new ManageAppsParentalDialog(getActivity(), mKidID, new IOnDismissRequestListener() {
            @Override
            public void onRequestDissmis() {
                // Ignores requests while the fragment is already being removed or detached, such
                // as a second tap during dismissal.
                if (!isRemoving() && !isDetached()) {
                    dismiss();
                }
            }
        }, mAppsChangeListener);

        return mManageAppsParentalDialog;

    }

    @Override
    public void onPause() {
        AppLogger.printWarningLog("Dialog Fragment On PAUSE");
        super.onPause();

        // Called after super.onPause; the dialog's own checks skip the hide if it is not showing
        // or the activity is finishing.
        mManageAppsParentalDialog.closeDialog();

    }

    @Override
    public void onResume() {

        AppLogger.printWarningLog(" Dialog Fragment On RESUME");

        super.onResume();

        mManageAppsParentalDialog.openDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        LogEventHelperTypeDialog.sendManageKidDeskopAppsDialogViewLog(getActivity(), mManageAppsParentalDialog.getTotalDisplayDuration());
    }

    public interface IOnDismissRequestListener {
        void onRequestDissmis();
    }

}
