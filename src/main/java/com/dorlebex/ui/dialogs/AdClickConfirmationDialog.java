/*
 * A cancelable confirmation shown before following a promoted item, reporting the outcome to an
 * IOnAddConfirmationListener. The close button dismisses the dialog and reports onXclose. The OK
 * button logs a click event, then uses the active session to decide whether to continue at once or
 * ask for a password first. Guests, and non-guests with block mode off, continue directly;
 * non-guests with block mode on get a PasswordDialog, and only a correct password closes both
 * dialogs and calls onContinue. openDialog and closeDialog act only when the showing state would
 * change and the Activity is not finishing.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.event_loger.ItemAnalyticsData;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.AppLogger;

public class AdClickConfirmationDialog extends BaseDialogSystem {

    private final String TAG = AdClickConfirmationDialog.class.getSimpleName();
    private ImageView mCloseBtn;
    private Button mOkButton;

    private View mRootView;
    private Context mContext;


    public interface IOnAddConfirmationListener {
        void onXclose();

        void onContinue();
    }

    private IOnAddConfirmationListener mClickListener;


    public AdClickConfirmationDialog(Context context, IOnAddConfirmationListener clickListener) {

        super(context, R.style.BlackSemiTransparentBackground);
        // Unlike ActivationDialog, back presses and outside touches can dismiss this dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        mClickListener = clickListener;
        mRootView = LayoutInflater.from(context).inflate(R.layout.ad_click_confirmation_dialog_layout, null, false);
        initDialog();
        setContentView(mRootView);
    }


    @Override
    protected void initDialog() {
        super.initDialog();

        mCloseBtn = (ImageView) mRootView.findViewById(R.id.XButtonImageView);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppAnimationUtils.animateClick(view, new AppAnimationUtils.IOnAnimateLClickListener() {
                    @Override
                    public void onClickEnd() {
                        // The dialog closes before the listener is notified, the reverse of
                        // ActivationDialog's close order.
                        closeDialog();
                        mClickListener.onXclose();
                    }
                });
            }
        });

        mOkButton = (Button) mRootView.findViewById(R.id.ad_promoted_ok_btn);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppAnimationUtils.animateClick(view, new AppAnimationUtils.IOnAnimateLClickListener() {

                    @Override
                    public void onClickEnd() {

                        // The analytics payload is empty. The click is logged before the guest
                        // check, so it is sent even if that check later fails.
                        ItemAnalyticsData itemAnalyticsData = new ItemAnalyticsData();

                        LogEventHelperTypeClick.sendMainViewContentClickLog(mContext, "Promoted Dialog", "Click", "Promoted Dialog", "Promoted Dialog", null, itemAnalyticsData);
                        // Any exception from the session or block-mode lookups is only logged.
                        // This leaves the dialog open with no callback.
                        try {
                            //guests don't need a password check
                            if (DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
                                closeDialog();
                                mClickListener.onContinue();
                            } else {
                                //user is not a guest and block mode is active - ask for the password
                                if (DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated()) {
                                    // A new password dialog is created on each OK press while
                                    // block mode is active.
                                    final PasswordDialog mPasswordDialog = new PasswordDialog(mContext);
                                    mPasswordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {

                                        @Override
                                        public void onActionButtonClick(boolean isPasswordCorrect) {
                                            if (isPasswordCorrect) {
                                                // Both dialogs close before onContinue, so the
                                                // listener runs with neither one on screen.
                                                closeDialog();
                                                mPasswordDialog.closeDialog();
                                                mClickListener.onContinue();
                                            } else {
                                                // A wrong password shows an error message and leaves
                                                // this confirmation dialog open, so the user can try
                                                // again.
                                                new BasicMessageDialog(mContext, getContext().getString(R.string.PasswordErrorDialogTitle)).openDialog();
                                            }
                                        }
                                    });
                                    mPasswordDialog.openDialog();
                                } else {
                                    closeDialog();
                                    mClickListener.onContinue();
                                }
                            }

                        } catch (Exception ex) {
                            AppLogger.printDebbugLog(TAG, "Error when trying to check if user is guest: " + ex.getMessage());
                        }
                    }
                });
            }
        });
    }


    @Override
    public void openDialog() {
        // The isShowing guard stops repeated calls from showing it twice. The finishing check
        // stops it from appearing over an Activity that is going away. The cast assumes an
        // Activity context.
        if (!isShowing()) {
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                super.openDialog();
            }
        }
    }

    @Override
    public void closeDialog() {
        // Mirrors openDialog: it does nothing if the dialog is hidden or its Activity is already
        // finishing.
        if (isShowing()) {
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                super.closeDialog();
            }
        }
    }
}
