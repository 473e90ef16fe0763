/*
 * Shows a full-screen password prompt and reports to a PasswordDialogListener whether the typed
 * text matches the signed-in parent's stored password, optionally also accepting a built-in
 * default password. The constructors inflate the layout and wire each view through initDialog. A
 * dismiss listener then blocks the ActionBar again and sends a view log with the category, the
 * calling screen and the display duration. openDialog unblocks the ActionBar, and closeDialog
 * either dismisses at once or first animates the inner container toward a screen point given to
 * openDialog. A forgot-password link asks the server to send a recovery email to the session's
 * address, limited by a timestamp kept in shared preferences.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.DialogCloseAnimation;
import com.dorlebex.lib.animation.animation_implementations.FadeAnimation;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.lib.util.FontManagerUtil;

import java.util.ArrayList;

/**
 * This Dialog is used for operations that require the user's Dorlebex password.<br>
 * When enabled, the default password is accepted as well.
 */
public class PasswordDialog extends BaseDialogSystem {

    private final String TAG = PasswordDialog.class.getSimpleName();
    /**
     * Accepted next to the real password only when mCanUseDefaultDorlebexPass is true, and
     * compared with the raw typed text rather than the hashed value.
     */
    private static final String DEFAULT_DORLEBEX_PASS = "exitkidapp";

    /**
     * Target point for the closing animation. When it is null, closeDialog dismisses without
     * animating. Only the three-argument openDialog sets it.
     */
    private int[] mDestinationViewLocationOnScreen;
    private View mMainDialogContainer;
    private View mRootView;
    private Button mActionButton;
    private EditText mEditText;
    private PasswordDialogListener mPasswordDialogListener;
    private Context mContext;
    /**
     * Read only when the action button's check runs, so setting it after genInit in the
     * constructors still takes effect.
     */
    private boolean mCanUseDefaultDorlebexPass = false;

    // Parameters for the Log Screens
    private String mCallingScreen;
    /**
     * Both log fields feed the dismiss log. An openDialog call that shows the dialog sets the
     * category to the fixed "Parental Control" value, and mCallingScreen stays null unless the
     * three-argument openDialog set it.
     */
    private String mCategory;

    /**
     * Builds a prompt that accepts only the account password.
     */
    public PasswordDialog(Context context) {
        super(context, R.style.FullTransparentBackground);
        genInit(context);
        mCanUseDefaultDorlebexPass = false;
    }

    /**
     * Same as the one-argument constructor, but lets the caller also accept the default password.
     */
    public PasswordDialog(Context context, boolean canUseDefaultPassword) {
        super(context, R.style.FullTransparentBackground);
        genInit(context);
        mCanUseDefaultDorlebexPass = canUseDefaultPassword;
    }

    /**
     * Views are inflated and wired before setContentView, so every listener is in place when the
     * dialog first shows. The window is then stretched to MATCH_PARENT in both directions, so the
     * root view covers the screen and receives taps outside the inner container.
     */
    private void genInit(Context context) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mRootView = LayoutInflater.from(context).inflate(R.layout.password_dialog_layout, null, false);
        mContext = context;
        initDialog();

        setContentView(mRootView);

        // Resize the dialog when the soft keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Stretch the dialog window over the whole screen
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Copying the current attributes keeps the theme's window settings and overrides only the
        // width and height.
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // When the dialog closes, we lock the only ActionBar.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Undoes the unBlockOnlyActionBar call made in openDialog, then logs how long the
                // dialog was on screen.
                DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().blockOnlyActionBar();
                LogEventHelperTypeDialog.sendPasswordDialogViewLog(PasswordDialog.this.getContext(),
                        mCategory, mCallingScreen, getTotalDisplayDuration());
            }
        });
    }

    /**
     * The listeners created by these steps read mEditText and mActionButton only when events fire,
     * and by then every init step has run.
     */
    @Override
    protected void initDialog() {
        super.initDialog();
        initRootView();
        initTitle();
        initEditText();
        initActionButton();
        initXButton();
        initForgotPasswordButton();

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                LogEventHelperTypeDialog.sendPasswordDialogViewLog(PasswordDialog.this.getContext(),
                        mCategory, mCallingScreen, getTotalDisplayDuration());
            }
        });
    }

    private void initRootView() {

        // The inner container holds the visible card. The root around it fills the whole window.
        mMainDialogContainer = mRootView.findViewById(R.id.MainDialogLayout);

        // Clicks on the container only hide the keyboard, so that the dialog is not
        // closed by the root view click listener
        mMainDialogContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        });

        // Because the window fills the screen, taps that land on the root outside the container
        // are the outside touches, and they close the dialog through the animated path.
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    /**
     * The X button uses the same closeDialog path as taps outside the card.
     */
    private void initXButton() {
        ImageView mXButton = (ImageView) mRootView.findViewById(R.id.WhiteXButton);
        mXButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    private void initTitle() {
        TextView mTitleTextView = (TextView) mRootView.findViewById(R.id.MessageTextView);
        // Only the font of the message text is set here; its content comes from the layout.
        mTitleTextView.setTypeface(FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
    }

    private void initEditText() {
        mEditText = (EditText) mRootView.findViewById(R.id.PasswordEditText);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard's done key runs the same check as tapping the action button.
                // callOnClick exists only from API 15, so on older devices the done key triggers
                // nothing here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        mActionButton.callOnClick();
                    }
                }
                // Returning false leaves the event unconsumed, so the IME's default handling for
                // the action still runs.
                return false;
            }
        });

        // For Auto Focus:
        mEditText.requestFocus();
        // The keyboard is requested 250 ms later through a posted runnable on the UI thread, after
        // the field has taken focus.
        mEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, 0);
            }
        }, 250);
    }

    private void initActionButton() {
        mActionButton = (Button) mRootView.findViewById(R.id.ActionButton);
        mActionButton.setTypeface(FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue()));
        mActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check runs 100 ms after the click on the UI thread and reads the field's
                // text at that moment, not at click time.
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        boolean isPasswordCorrect = false;
                        String passFromUser = mEditText.getText().toString();

                        if (passFromUser != null) {

                            DorlebexSession currentSession = DorlebexApplication.getApplicationInstance()
                                    .getActiveSession();
                            // Without an active session the account comparison is skipped, and the
                            // result stays false unless the default password applies.
                            if (currentSession != null) {
                                // The stored password is compared against the MD5 result of the
                                // session email followed by the typed text. For example, email E
                                // and typed text T give the hash of E+T, which must equal
                                // getPassword().
                                passFromUser = currentSession.getParentData().getEmail() + passFromUser;
                                passFromUser = EncoderUtils.encryptWithMD5(passFromUser);
                                String passFromDB = currentSession.getParentData().getPassword();
                                isPasswordCorrect = passFromDB.equals(passFromUser);
                            }
                        }

                        // Uses the untouched field text, because passFromUser now holds the hash.
                        if (mCanUseDefaultDorlebexPass) {
                            isPasswordCorrect = isPasswordCorrect
                                    || mEditText.getText().toString().equals(DEFAULT_DORLEBEX_PASS);
                        }

                        // With no listener set, no result is reported and no wrong-password log is
                        // sent.
                        if (mPasswordDialogListener != null) {
                            if (!isPasswordCorrect) {
                                // Logged under the fixed Parental Control category together with
                                // mCallingScreen, which may be null.
                                LogEventHelperTypeDialog.sendPasswordWrongErrorLog(PasswordDialog.this
                                        .getContext(), "Parental Control", mCallingScreen);
                            }
                            mPasswordDialogListener.onActionButtonClick(isPasswordCorrect);
                        }
                    }
                }, 100);
            }
        });
    }

    private void initForgotPasswordButton() {
        TextView textView = (TextView) mRootView.findViewById(R.id.LogInButtonTextView);
        textView.setTypeface(FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue()));
        // A tap on the whole link container starts the recovery flow 100 ms later.
        mRootView.findViewById(R.id.ForgotPasswordButtonContainer).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        v.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                openFogotPasswordDialog();
                            }
                        }, 100);
                    }
                });
    }

    /**
     * Decides between three outcomes: a wait-not-over error, an invalid-parameters error, or a
     * server recovery request whose success or failure is shown in a message dialog. Every message
     * dialog comes from a factory that may return null, and in that case nothing is shown.
     */
    private void openFogotPasswordDialog() {
        // Stays 0 when nothing is stored or the stored text fails to parse. The elapsed time is
        // then the full epoch milliseconds, far above the limit, so the request goes through.
        long lastRecoveryTime = 0;
        String lastTimeString = SharedPreferencesUtils.loadSharedPreferencesData(mContext,
                "LAST_RECOVER_USER_PASSWORD_TIME");
        // The stored value is the epoch millisecond time of the last successful request. For
        // example, a value from 10 minutes ago gives 600000 ms elapsed, not above 1800000, so the
        // wait error branch runs.
        if (lastTimeString != null) {
            try {
                lastRecoveryTime = Long.parseLong(lastTimeString);
            }
            catch (Exception e) {
                AppLogger.printErrorLog(TAG,
                        "Error when trying to parse last recover user password time: " + e.getMessage());
            }
        }

        // Allow a new recovery request only after 30 minutes
        if (System.currentTimeMillis() - lastRecoveryTime > 1800000) {
            DorlebexSession currentSession = DorlebexApplication.getApplicationInstance().getActiveSession();

            // Without a session or an email there is no address to send to, so only an error
            // dialog with the invalid-parameters code is shown.
            if (currentSession == null || currentSession.getParentData().getEmail() == null) {
                final BasicMessageWithButtonDialog mErrorDialog = BasicMessageWithButtonDialog
                        .createBasicMessageWithButtonDialog(mContext, String.valueOf(ErrorCodesUtils.USER_PASSWORD_RECOVERY_INVALID_PARAMETERS));
                if (mErrorDialog != null) {
                    mErrorDialog
                            .setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {

                                @Override
                                public void onActionButtonClick() {
                                    mErrorDialog.closeDialog();
                                }

                                @Override
                                public void onSecondActionButtonClick() {
                                }
                            });
                    mErrorDialog.openDialog();
                }
            } else {

                // The API takes a list, and here it holds only the session email.
                ArrayList<String> emails = new ArrayList<String>();
                emails.add(currentSession.getParentData().getEmail());
                DorlebexApplication.getApplicationInstance().getDorlebexApiManager()
                        .recoverUserPassword(emails, new BaseAPIManager.WebServiceResultCallback<Boolean>() {

                            @Override
                            public void onResult(WebServiceResult<?> result) {
                                // The result data is read as a Boolean, and true means the server
                                // accepted the recovery request.
                                if ((Boolean) result.getData()) {
                                    // The time is stored only on success, so a failed request does
                                    // not start the 30-minute wait.
                                    SharedPreferencesUtils.saveSharedPreferencesData(mContext,
                                            "LAST_RECOVER_USER_PASSWORD_TIME",
                                            String.valueOf(System.currentTimeMillis()));
                                    final BasicMessageWithButtonDialog dialog = BasicMessageWithButtonDialog
                                            .createBasicMessageWithButtonDialog(mContext, String.valueOf(ErrorCodesUtils.RECOVER_USER_PASSWORD_SUCCESS));
                                    if (dialog != null) {
                                        dialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {

                                            @Override
                                            public void onActionButtonClick() {
                                                dialog.closeDialog();
                                            }

                                            @Override
                                            public void onSecondActionButtonClick() {
                                            }
                                        });
                                        // Closing the success message logs that the
                                        // forgot-password dialog opened, with its display
                                        // duration.
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                            @Override
                                            public void onDismiss(DialogInterface di) {
                                                LogEventHelperTypeDialog.sendForgotPasswordDialogOpenLog(
                                                        PasswordDialog.this.getContext(),
                                                        dialog.getTotalDisplayDuration());
                                            }
                                        });
                                        dialog.openDialog();
                                    }
                                } else {
                                    // A false result goes through onError with the server's error
                                    // code, so both failure paths show the same kind of dialog.
                                    onError(result.getResponseStatus().getErrorCode());
                                }
                            }

                            @Override
                            public void onError(String errorCode) {
                                // The error code is handed straight to the factory, which builds
                                // the message dialog for that code.
                                final BasicMessageWithButtonDialog mErrorDialog = BasicMessageWithButtonDialog
                                        .createBasicMessageWithButtonDialog(mContext, errorCode);
                                if (mErrorDialog != null) {
                                    mErrorDialog
                                            .setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {

                                                @Override
                                                public void onActionButtonClick() {
                                                    mErrorDialog.closeDialog();
                                                }

                                                @Override
                                                public void onSecondActionButtonClick() {
                                                }
                                            });
                                    mErrorDialog.openDialog();
                                }
                            }
                        });
            }
        } else {
            // Within 30 minutes of the last successful request, the server is not contacted and
            // the wait-not-over error is shown instead.
            final BasicMessageWithButtonDialog mErrorDialog = BasicMessageWithButtonDialog
                    .createBasicMessageWithButtonDialog(mContext, String.valueOf(ErrorCodesUtils.USER_PASSWORD_RECOVERY_TIME_BETWEEN_RE_SEND_NOT_OVER));
            if (mErrorDialog != null) {
                mErrorDialog
                        .setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {

                            @Override
                            public void onActionButtonClick() {
                                mErrorDialog.closeDialog();
                            }

                            @Override
                            public void onSecondActionButtonClick() {
                            }
                        });
                mErrorDialog.openDialog();
            }
        }
    }

    /**
     * @param destinationViewLocationOnScreen -
     *            screen location the dialog animates toward when closing
     */
    public void openDialog(int[] destinationViewLocationOnScreen, String category, String callingScreen) {
        // Stored before the showing check, so even a call that does not reopen the dialog replaces
        // the close-animation target.
        mDestinationViewLocationOnScreen = destinationViewLocationOnScreen;
        // mContext must be an Activity, or the cast fails. Nothing opens when the dialog is
        // already showing or the Activity is finishing, yet the ActionBar unblock below runs on
        // every call. The dismiss listener blocks it again.
        if (!isShowing() && !((Activity) mContext).isFinishing()) {
            mCategory = "Parental Control";
            mCallingScreen = callingScreen;

            super.openDialog();
        }

        // Unblock the ActionBar while the dialog is in use
        DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().unBlockOnlyActionBar();

    }

    @Override
    public void openDialog() {
        // Uses the same guard as the three-argument version, but leaves mCallingScreen and the
        // animation target as they were. A later close therefore still animates toward any target
        // set earlier.
        if (!isShowing() && !((Activity) mContext).isFinishing()) {
            mCategory = "Parental Control";
            super.openDialog();
        }

        // Unblock the ActionBar while the dialog is in use
        DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().unBlockOnlyActionBar();
    }

    @Override
    public void closeDialog() {
        // When the dialog is not showing or the Activity is finishing, dismissal is skipped, but
        // the keyboard is still hidden below.
        if (!isShowing() || ((Activity) mContext).isFinishing()) {
        } else {
            if (mDestinationViewLocationOnScreen == null) {
                super.closeDialog();
            } else {

                // The container animates toward the target point while the root fades out at the
                // same time. The actual dismiss waits for the container animation's end callback,
                // so the dialog stays attached until that animation finishes.
                DialogCloseAnimation mCloseAnimation = new DialogCloseAnimation(mDestinationViewLocationOnScreen);
                AnimationHelper.animateView(mMainDialogContainer, mCloseAnimation,
                        new ViewAnimationListener() {

                            @Override
                            public void onAnimationStart() {
                            }

                            @Override
                            public void onAnimationEnd() {
                                // PasswordDialog.super calls the base class dismiss, not this
                                // override, so the guard and the animation are not run again.
                                PasswordDialog.super.closeDialog();
                            }
                        });

                FadeAnimation mFadeAnimation = new FadeAnimation(true);
                AnimationHelper.animateView(mRootView, mFadeAnimation, null);
            }
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs on every closeDialog call, so the keyboard is hidden even when no dismissal
        // happens.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * A listener must be set for a check result to be delivered, and a later call replaces the
     * earlier one.
     */
    public void setPasswordDialogListener(PasswordDialogListener listener) {
        mPasswordDialogListener = listener;
    }

    /**
     * Called on the UI thread once for each action-button click or done key press, with the
     * outcome of that check.
     */
    public interface PasswordDialogListener {
        public void onActionButtonClick(boolean isPasswordCorrect);
    }
}
