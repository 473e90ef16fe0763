/*
 * Shows a cancelable, untitled dialog with a message, one labelled action button, a close X button
 * and an optional clickable spannable secondary line. Button and secondary-line clicks are
 * forwarded to a listener 100 ms later. Each constructor inflates the same layout and stores the
 * texts, plus an optional spannable string or icon resource. initDialog then fills the inflated
 * views before setContentView attaches them. openDialog and closeDialog act only when the showing
 * state needs to change and the hosting Activity is not finishing. The static factory turns an
 * error code string into a ready dialog whose button text or icon depends on the code.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.ErrorCodesUtils;

public class BasicMessageWithButtonDialog extends BaseDialogSystem {

    private final static String TAG = BasicMessageWithButtonDialog.class.getSimpleName();

    /**
     * Cast to Activity in openDialog and closeDialog, so the dialog must be built with an Activity
     * context or those calls throw ClassCastException.
     */
    private Context mContext;
    private View mRootView;
    private String mMessage;
    private String mActionButtonText;
    /**
     * Set only by the spannable constructor; while it is null the secondary text view is left as
     * inflated and gets no click listener.
     */
    private SpannableString mSpannableString;

    /**
     * May stay null, in which case button clicks do nothing; the action button never dismisses the
     * dialog itself.
     */
    private OnBasicMessageWithButtonDialogListener mOnBasicMessageWithButtonDialogListener;

    /**
     * Callbacks run on the clicked view's message queue about 100 ms after the click;
     * onSecondActionButtonClick can only fire when a spannable string was supplied.
     */
    public interface OnBasicMessageWithButtonDialogListener {

        public void onActionButtonClick();

        public void onSecondActionButtonClick();
    }

    public BasicMessageWithButtonDialog(Context context, String message, String actionButtonMessage) {
        super(context, R.style.BasicDialogStyle);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // Window features must be requested before any content is set, so this comes before
        // setContentView at the end of the constructor.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.basic_message_with_button_dialog_layout, null, false);
        mContext = context;
        mMessage = message;
        mActionButtonText = actionButtonMessage;
        // initDialog reads the fields assigned above and finds views through mRootView, so it
        // needs those assignments but not the attached content view.
        initDialog();
        this.setContentView(mRootView);
    }

    public BasicMessageWithButtonDialog(Context context, String message, String actionButtonMessage, SpannableString spannableString) {
        super(context, R.style.BasicDialogStyle);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.basic_message_with_button_dialog_layout, null, false);
        mContext = context;
        mMessage = message;
        mActionButtonText = actionButtonMessage;
        // Must be assigned before initDialog, or initSecondaryActionButton would see null and skip
        // the secondary line.
        mSpannableString = spannableString;
        initDialog();
        this.setContentView(mRootView);
    }

    public BasicMessageWithButtonDialog(Context context, String message, String actionButtonMessage, int resId) {
        super(context, R.style.BasicDialogStyle);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.basic_message_with_button_dialog_layout, null, false);
        mContext = context;
        mMessage = message;
        mActionButtonText = actionButtonMessage;
        ((ImageView) mRootView.findViewById(R.id.IconImageView)).setImageResource(resId);
        initDialog();
        this.setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initMessage();
        initActionButton();
        initXButton();
        initSecondaryActionButton();
    }

    private void initSecondaryActionButton() {
        if (mSpannableString != null) {
            TextView secondaryActionTextView = ((TextView) mRootView.findViewById(R.id.SecondaryActionTextView));
            // SPANNABLE keeps the text as a Spannable, so the caller's spans are preserved on the
            // view.
            secondaryActionTextView.setText(mSpannableString, TextView.BufferType.SPANNABLE);
            secondaryActionTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The null check happens at click time, and run() reads the field again when
                    // the delayed runnable executes.
                    if (mOnBasicMessageWithButtonDialogListener != null) {
                        //notify the listener after a short delay
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mOnBasicMessageWithButtonDialogListener.onSecondActionButtonClick();
                            }
                        }, 100);
                    }
                }
            });
        }
    }

    private void initXButton() {
        ((ImageView) mRootView.findViewById(R.id.WhiteXButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes through closeDialog, so nothing happens if the dialog is hidden or the
                // Activity is finishing.
                closeDialog();
            }
        });
    }

    private void initActionButton() {
        Button actionButton = (Button) mRootView.findViewById(R.id.ActionButton);
        actionButton.setText(mActionButtonText);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnBasicMessageWithButtonDialogListener != null) {
                    //notify the listener after a short delay
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mOnBasicMessageWithButtonDialogListener.onActionButtonClick();
                        }
                    }, 100);
                }
            }
        });
    }

    private void initMessage() {
        ((TextView) mRootView.findViewById(R.id.MessageTextView)).setText(mMessage);
    }

    /**
     * Click handlers read this field when a click arrives, so setting the listener after
     * construction still takes effect.
     */
    public void setOnBasicMessageWithButtonDialogListener(OnBasicMessageWithButtonDialogListener onBasicMessageWithButtonDialogListener) {
        mOnBasicMessageWithButtonDialogListener = onBasicMessageWithButtonDialogListener;
    }

    @Override
    public void openDialog() {
        // Prevents a second show of an already visible dialog and any show over an Activity that
        // is finishing.
        if (!isShowing() && !((Activity) mContext).isFinishing()) {
            super.openDialog();
        }
    }

    @Override
    public void closeDialog() {
        // Dismisses only a visible dialog, and skips dismissal while the Activity is finishing.
        if (isShowing() && !((Activity) mContext).isFinishing()) {
            super.closeDialog();
        }
    }

    /**
     * Returns null only when context is null. Otherwise it returns an OK-button dialog unless the
     * numeric code matches one of the cases below. A non-numeric code such as "abc" makes parseInt
     * throw; the exception is logged and the default OK dialog built first is returned.
     */
    public static BasicMessageWithButtonDialog createBasicMessageWithButtonDialog(Context context, String errorCode) {
        BasicMessageWithButtonDialog messageDialog = null;
        String errorCodeMessage = ErrorCodesUtils.convertErrorCodeToText(context, errorCode);
        if (context != null) {
            // Built before the switch so a usable dialog exists when the message is null or the
            // code cannot be parsed.
            messageDialog = new BasicMessageWithButtonDialog(context, errorCodeMessage, context.getString(R.string.action_ok));
            if (errorCodeMessage != null) {
                try {
                    // The switch needs an int, so the code string is parsed here; the case labels
                    // must therefore be compile-time int constants.
                    switch (Integer.parseInt(errorCode)) {
                        // Both password-recovery codes share the dialog that carries the blue
                        // send-password icon.
                        case ErrorCodesUtils.USER_PASSWORD_RECOVERY_TIME_BETWEEN_RE_SEND_NOT_OVER:
                        case ErrorCodesUtils.RECOVER_USER_PASSWORD_SUCCESS:
                            messageDialog =
                                    new BasicMessageWithButtonDialog(context, errorCodeMessage, context.getString(R.string.action_ok),
                                            R.drawable.send_password_icon_blue);
                            break;
                        case ErrorCodesUtils.USER_ALREADY_EXIST:
                            messageDialog = new BasicMessageWithButtonDialog(context, errorCodeMessage, context.getString(R.string.action_ok));
                            break;
                        // An incorrect-login code gets the try-again label in place of OK.
                        case ErrorCodesUtils.LOGIN_ERROR_INCORRECT_DETAILS:
                            messageDialog =
                                    new BasicMessageWithButtonDialog(context, errorCodeMessage,
                                            context.getString(R.string.LauncherSelectionErrorTryAgainButtonText));
                            break;
                        default:
                            messageDialog = new BasicMessageWithButtonDialog(context, errorCodeMessage, context.getString(R.string.action_ok));
                            break;
                    }
                } catch (Exception x) {
                    AppLogger.printErrorLog(TAG, "Error when trying to createBasicMessageWithButtonDialog: " + x.getMessage());
                }
            }
        }
        return messageDialog;
    }
}
