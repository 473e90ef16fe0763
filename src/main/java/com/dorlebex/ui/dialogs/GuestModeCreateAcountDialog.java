/*
 * Shows a guest-mode prompt inviting the user to sign up or log in, and logs clicks and how long
 * the dialog stayed open. openDialog records the calling screen, label and open time. The dismiss
 * listener set in initDialog turns these into a session-length log event when the dialog goes
 * away. The sign-up and login buttons only log and forward to the listener, leaving the dialog
 * open. The X button logs, optionally broadcasts a return-to-desktop intent, and closes. The
 * context must be an Activity, because the constructor casts it.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;

public class GuestModeCreateAcountDialog extends BaseDialogSystem {

    public final static String RETURN_TO_DESKTOP = "RETURN_TO_DESKTOP";
    private View mRootView;
    private Activity mActivity;
    private GuestModeCreateAcountDialogListener mGuestModeCreateAcountDialogListener;
    /**
     * Set once in the constructor. When true, closing with the X button also sends the
     * return-to-desktop broadcast.
     */
    private boolean mIsNeedToReturnToDorlebexWhenClosed = false;
    /**
     * Written in openDialog and read by the dismiss listener to compute how long the dialog was
     * open.
     */
    private long mDialogOpenTime;
    private String mLabel;
    private String mCallingScreen;

    public interface GuestModeCreateAcountDialogListener {
        void onSignUpClick();

        void onLogInClick();
    }

    public GuestModeCreateAcountDialog(Context context, boolean isNeedToReturnToDorlebexWhenClosed) {
        super(context, R.style.BlackSemiTransparentBackground);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mIsNeedToReturnToDorlebexWhenClosed = isNeedToReturnToDorlebexWhenClosed;
        // A context that is not an Activity throws ClassCastException here. The Activity is used
        // for isFinishing checks, the inflater, fonts and logging.
        mActivity = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.guest_mode_create_acount_dialog_layout, null, false);
        initDialog();
        setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initXButton();
        initActionButton();
        initLoginButton();

        // Bold goes to the title, the first text and both buttons. Medium goes to the remaining
        // texts.
        Typeface bold = FontManagerUtil.getFont(mActivity,
                FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
        Typeface medium = FontManagerUtil.getFont(mActivity,
                FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue());

        ((TextView) mRootView.findViewById(R.id.DialogTitleTextView)).setTypeface(bold);
        ((TextView) mRootView.findViewById(R.id.Text_1)).setTypeface(bold);
        ((TextView) mRootView.findViewById(R.id.LogInButtonTextView)).setTypeface(bold);
        ((Button) mRootView.findViewById(R.id.ActionButton)).setTypeface(bold);

        ((TextView) mRootView.findViewById(R.id.Text_2)).setTypeface(medium);
        ((TextView) mRootView.findViewById(R.id.Text_3)).setTypeface(medium);
        ((TextView) mRootView.findViewById(R.id.Text_4)).setTypeface(medium);
        ((TextView) mRootView.findViewById(R.id.Text_5)).setTypeface(medium);
        ((TextView) mRootView.findViewById(R.id.Text_6)).setTypeface(medium);

        // Dialog keeps a single dismiss listener, so calling initDialog again through
        // refreshDialog replaces this one rather than adding a second.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Elapsed milliseconds narrowed to int. For example, opening at 1000 and
                // dismissing at 4500 gives 3500.
                int dialogSessionTime = (int) (System.currentTimeMillis() - mDialogOpenTime);
                LogEventHelperTypeDialog
                        .sendGuestSignUpLoginDialogLog(mActivity, dialogSessionTime, mCallingScreen, mLabel);
            }
        });

    }

    private void initXButton() {
        View mXButton = mRootView.findViewById(R.id.WhiteXButton);
        mXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogEventHelperTypeClick.sendSignUpLoginDialogButtonClickLog(mActivity,
                        "Login-Signup dialog - Close button press");
                if (mIsNeedToReturnToDorlebexWhenClosed) {
                    // The action string is the enum constant's name, delivered only within the app
                    // through LocalBroadcastManager.
                    Intent returnToDesktopIntent = new Intent(
                            UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.RETURN_TO_DESKTOP
                                    .name());
                    LocalBroadcastManager.getInstance(mActivity)
                            .sendBroadcast(returnToDesktopIntent);
                }
                closeDialog();
            }
        });
    }

    private void initActionButton() {
        View mActionButton = mRootView.findViewById(R.id.ActionButton);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the press does nothing, not even the click log.
                if (mGuestModeCreateAcountDialogListener != null) {
                    LogEventHelperTypeClick.sendSignUpLoginDialogButtonClickLog(mActivity,
                            "Login-Signup dialog - Signup press");
                    mGuestModeCreateAcountDialogListener.onSignUpClick();
                }
            }
        });
    }

    private void initLoginButton() {
        View mLoginbutton = mRootView.findViewById(R.id.LoginButtonContainer);
        mLoginbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGuestModeCreateAcountDialogListener != null) {
                    LogEventHelperTypeClick.sendSignUpLoginDialogButtonClickLog(mActivity,
                            "Login-Signup dialog - Login press");
                    mGuestModeCreateAcountDialogListener.onLogInClick();
                }
            }
        });
    }

    public void openDialog(String callingScreen, String label) {
        // The fields are recorded only when the dialog actually opens, so a repeated call while it
        // is showing keeps the first open time, screen and label.
        if (!isShowing() && !mActivity.isFinishing()) {
            mCallingScreen = callingScreen;
            mDialogOpenTime = System.currentTimeMillis();
            mLabel = label;
            super.openDialog();
        }
    }

    public void closeDialog() {
        if (isShowing() && !mActivity.isFinishing()) {
            super.closeDialog();
        }
    }

    /**
     * Inflates a fresh copy of the layout and reruns initDialog, so every button, font and dismiss
     * listener is wired to the new views. The listener field and the return-to-desktop flag set
     * earlier are kept.
     */
    public void refreshDialog() {
        mRootView = LayoutInflater.from(mActivity)
                .inflate(R.layout.guest_mode_create_acount_dialog_layout, null, false);
        initDialog();
        setContentView(mRootView);

    }

    public void setGuestModeCreateAcountDialogListener(GuestModeCreateAcountDialogListener guestModeCreateAcountDialogListener) {
        this.mGuestModeCreateAcountDialogListener = guestModeCreateAcountDialogListener;
    }
}
