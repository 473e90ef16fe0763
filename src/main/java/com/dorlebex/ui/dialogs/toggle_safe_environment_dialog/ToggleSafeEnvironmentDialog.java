/*
 * Shows a cancelable dialog with two switches for block mode and lock mode, whose starting states
 * and ON/OFF labels come from the application's safe environment helper. The constructor inflates
 * the layout and runs initDialog. That call sizes the main panel, styles the texts, wires the
 * close actions and switches, and adds a dismiss listener that logs the calling screen. Switch
 * changes reach a ToggleSafeEnvironmentDialogListener set by the creator, half a second later, as
 * the helper's current flag. openDialog records the caller, and refreshOnOrientationChange
 * rebuilds the whole view after a rotation.
 */
package com.dorlebex.ui.dialogs.toggle_safe_environment_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.ui.custom_views.swtich_button.SwitchButton;
import com.dorlebex.ui.dialogs.BaseDialog;

/*
 * Dialog that handle the safe environment feature
 */
public class ToggleSafeEnvironmentDialog extends BaseDialog {

    /**
     * Null until setToggleSafeEnvironmentDialogListener is called. The delayed switch tasks check
     * for null when they run, so changes made while it is unset are not reported.
     */
    private ToggleSafeEnvironmentDialogListener mToggleSafeEnvironmentDialogListener;
    private TextView mBlockTextView;
    private TextView mLlockTextView;
    private Context mContext;
    private SwitchButton mBlockModeSwitchButton;
    private SwitchButton mLockModeSwitchButton;
    private View mRootView;
    /**
     * Set only by openDialog and read by the dismiss listener, so it stays null until openDialog
     * has shown the dialog once.
     */
    private String mCallingScreen;

    public ToggleSafeEnvironmentDialog(Context context) {
        super(context, R.style.BlackSemiTransparentBackground);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toggle_safe_environment_dialog_layout,
                null, false);
        // mRootView and mContext must both be set before initDialog, since every init step looks
        // up views in mRootView and initMainLayout and initTextFields read resources through
        // mContext.
        mContext = context;
        initDialog();
        setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initMainLayout();
        initTextFields();
        initXButton();
        initSwitches();
        // setOnDismissListener replaces any earlier listener, so running initDialog again on
        // refresh does not add a second log call.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogEventHelperTypeDialog.sendSafeEnvironmentDialogLog(getContext(), mCallingScreen, getTotalDisplayDuration());
            }
        });
    }

    private void initSwitches() {

        // init Block mode switch button
        mBlockModeSwitchButton = (SwitchButton) mRootView.findViewById(R.id.BlockModeSwitchButton);

        // init Lock mode switch button
        mLockModeSwitchButton = (SwitchButton) mRootView.findViewById(R.id.LockModeSwitchButton);

        // Starting states are read from the helper before the change listeners are attached, so
        // these setChecked calls do not trigger a report.
        mBlockModeSwitchButton.setChecked(DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated());
        mLockModeSwitchButton.setChecked(DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsLockModeActivated());

        // if lock mode is on, disable block mode switch
        mBlockModeSwitchButton.setEnabled(!DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsLockModeActivated());

        // Block mode Switch listener
        mBlockModeSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reports after 500 ms and passes the helper's block-mode flag as read when the
                // task runs, not the isChecked argument.
                buttonView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mToggleSafeEnvironmentDialogListener != null) {
                            mToggleSafeEnvironmentDialogListener.onToggleBlockMode(DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper()
                                    .getIsBlockModeActivated());
                        }
                    }
                }, 500);
            }
        });

        // Lock mode Switch listener
        mLockModeSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same delayed pattern as the block switch, but it reports the helper's lock-mode
                // flag to onToggleBlockAndLock.
                buttonView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mToggleSafeEnvironmentDialogListener != null) {
                            mToggleSafeEnvironmentDialogListener.onToggleBlockAndLock(DorlebexApplication.getApplicationInstance()
                                    .getSafeEnviornmetHelper().getIsLockModeActivated());
                        }
                    }
                }, 500);
            }
        });
    }

    private void initMainLayout() {
        // A tap on the root outside any child view that consumes the click closes the dialog,
        // acting as the outside area.
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        final int portraitWidth = DeviceUtils.getScreenSize(mContext, true);
        final int landscapeWidth = DeviceUtils.getScreenSize(mContext, false);
        final int currentOrientation = mContext.getResources().getConfiguration().orientation;

        int changeLayoutWidth;
        float percent;
        // Portrait takes the smaller of the two sizes and landscape the larger, so the result does
        // not depend on which call returns which. For example, sizes 1080 and 1920 on a
        // normal-size portrait screen give 1080 * 0.95 = 1026.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            changeLayoutWidth = Math.min(portraitWidth, landscapeWidth);

            int screenSize = mContext.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;

            // Every size class other than normal, small as well as large, gets the narrower 70%
            // panel.
            if (screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                percent = 0.70f;
            } else {
                percent = 0.95f;
            }
        } else {

            changeLayoutWidth = Math.max(portraitWidth, landscapeWidth);

            int screenSize = mContext.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;

            if (screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                percent = 0.70f;
            } else {
                percent = 0.95f;
            }
        }

        final View layout = mRootView.findViewById(R.id.DialogMainLayout);
        // The cast requires DialogMainLayout's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) layout.getLayoutParams();
        // The cast truncates, so 1920 * 0.70 = 1344.0 becomes 1344 pixels.
        params.width = (int) (changeLayoutWidth * percent);
        layout.setLayoutParams(params);
    }

    private void initXButton() {
        mRootView.findViewById(R.id.WhiteXButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    private void initTextFields() {
        final Typeface boldFont = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
        final Typeface mediumFont = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue());
        ((TextView) mRootView.findViewById(R.id.DialogTitle)).setTypeface(boldFont);
        ((TextView) mRootView.findViewById(R.id.Text_1)).setTypeface(boldFont);
        mBlockTextView = ((TextView) mRootView.findViewById(R.id.BlockModeTextView));
        mBlockTextView.setTypeface(boldFont);
        ((TextView) mRootView.findViewById(R.id.Text_3)).setTypeface(boldFont);
        mLlockTextView = ((TextView) mRootView.findViewById(R.id.LockModeTextView));
        mLlockTextView.setTypeface(boldFont);
        ((TextView) mRootView.findViewById(R.id.Text_2)).setTypeface(mediumFont);
        ((TextView) mRootView.findViewById(R.id.Text_4)).setTypeface(mediumFont);

        // Set on/off status
        if (!DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated()) {
            // OFF labels are turned grey, while ON labels keep the color from the layout.
            mBlockTextView.setText(R.string.ToggleSafeEnvironmentDialogText_OFF);
            mBlockTextView.setTextColor(mContext.getResources().getColor(R.color.TextDisabled));

        } else {
            mBlockTextView.setText(R.string.ToggleSafeEnvironmentDialogText_ON);

        }

        if (!DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsLockModeActivated()) {
            mLlockTextView.setText(R.string.ToggleSafeEnvironmentDialogText_OFF);
            mLlockTextView.setTextColor(mContext.getResources().getColor(R.color.TextDisabled));

        } else {
            // While lock mode is on, the block label, Text_1 and Text_2 are also greyed. This
            // matches the block switch that initSwitches disables.
            mLlockTextView.setText(R.string.ToggleSafeEnvironmentDialogText_ON);
            ((TextView) mRootView.findViewById(R.id.Text_1)).setTextColor(mContext.getResources().getColor(R.color.TextDisabled));
            ((TextView) mRootView.findViewById(R.id.Text_2)).setTextColor(mContext.getResources().getColor(R.color.TextDisabled));
            mBlockTextView.setTextColor(mContext.getResources().getColor(R.color.TextDisabled));
        }

    }

    /*
     * Interface Listener between this dialog and its creator
     */
    public interface ToggleSafeEnvironmentDialogListener {
        /**
         * Receives the helper's block-mode flag after a block switch change.
         */
        void onToggleBlockMode(boolean isActivated);

        /**
         * Receives the helper's lock-mode flag after a lock switch change.
         */
        void onToggleBlockAndLock(boolean isActivated);
    }

    /**
     * mContext is cast to Activity here and in closeDialog, so the dialog must be built with an
     * Activity context.
     */
    public void openDialog(String caller) {
        // Does nothing if the dialog is already showing or the activity is finishing, and in those
        // cases mCallingScreen keeps its old value.
        if (!isShowing()) {
            // Only open while the hosting activity is not finishing
            if (!((Activity) mContext).isFinishing()) {
                mCallingScreen = caller;
                super.openDialog();
            }
        }
    }

    @Override
    public void closeDialog() {

        if (isShowing()) {
            // Only close while the hosting activity is not finishing
            if (!((Activity) mContext).isFinishing()) {
                super.closeDialog();
            }
        }
    }

    public void setToggleSafeEnvironmentDialogListener(ToggleSafeEnvironmentDialogListener listener) {
        mToggleSafeEnvironmentDialogListener = listener;
    }

    public void refreshOnOrientationChange() {
        // Builds a fresh view and reruns every init step. This recomputes the width for the new
        // orientation, makes the switches and labels read the helper state again, and attaches the
        // listeners to the new views.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.toggle_safe_environment_dialog_layout, null, false);
        initDialog();
        super.setContentView(mRootView);
    }
}
