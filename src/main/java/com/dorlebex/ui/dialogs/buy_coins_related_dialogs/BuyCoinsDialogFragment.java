/*
 * Wraps a BuyCoinsDialog in a DialogFragment so that the fragment manager drives the dialog's
 * lifecycle. openDialog stores the calling screen and shows the fragment on the activity given to
 * the constructor, and onCreateDialog then builds the dialog. Each resume reopens the dialog with
 * the stored screen and each pause closes it. Configuration changes are passed on to the dialog,
 * and a dismissal asks the dialog to send its closing log first.
 */
package com.dorlebex.ui.dialogs.buy_coins_related_dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.dorlebex.lib.util.AppLogger;

/**
 * Buy coins dialog as dialog fragment
 */

public class BuyCoinsDialogFragment extends DialogFragment{

    private FragmentActivity mActivity;
    private final String TAG = BuyCoinsDialogFragment.class.getSimpleName();
    /**
     * Set by openDialog before show() and read by every onResume.
     */
    private String mCallingScreen;

    private BuyCoinsDialog mBuyCoinsDialog;

    public BuyCoinsDialogFragment(){
    }

    /**
     * The context must be a FragmentActivity or this cast throws, because openDialog needs its
     * support fragment manager.
     */
    public BuyCoinsDialogFragment(Context context){
        mActivity = (FragmentActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppLogger.printWarningLog(" Create By Coins Dialog Fragment ");
        // Built from getActivity() rather than mActivity, so the dialog belongs to whichever
        // activity hosts the fragment at that moment.
        mBuyCoinsDialog = new BuyCoinsDialog(getActivity());
        return mBuyCoinsDialog;
    }

    @Override
    public void onPause(){
        super.onPause();
        mBuyCoinsDialog.closeDialog();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resume follows onCreateDialog, so the dialog exists by now and gets the screen that
        // openDialog last stored.
        mBuyCoinsDialog.openDialog(mCallingScreen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mBuyCoinsDialog.invokeOnConfigurationChanged(newConfig);
    }

    /**
     * Open dialogFragment
     * @param callingScreen calling screen type
     */
    public void openDialog(String callingScreen){
        mCallingScreen = callingScreen;
        // The simple class name in TAG serves as the fragment tag.
        show(mActivity.getSupportFragmentManager(), TAG);
    }

    /**
     * Close dialog fragment
     */
    public void closeDialog(){
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The check covers a dismissal that comes before onCreateDialog has built the dialog.
        if(mBuyCoinsDialog != null){
            mBuyCoinsDialog.sendCloseingLog();
        }
        super.onDismiss(dialog);
    }
}
