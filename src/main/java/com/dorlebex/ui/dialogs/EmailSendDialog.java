/*
 * Shows a non-cancelable notice dialog with an OK button and an X button, both reporting back
 * through DialogListener. The two-argument constructor inflates the layout, wires both buttons in
 * initDialog and sets the content. The one-argument constructor only calls the base constructor
 * and sets up no views. Each button plays a click animation first, then calls the listener's
 * onContinue and closes the dialog.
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
import com.dorlebex.lib.util.AppAnimationUtils;

public class EmailSendDialog extends BaseDialogSystem {

    private View mRootView;
    private Context mContext;
    private ImageView mCloseBtn;
    private Button mOkButton;
    private DialogListener mDialogListener;

    @Override
    public void openDialog() {
        // Opens only when not already showing, when a context exists and when that context, cast
        // to Activity, is not finishing.
        if (!isShowing()) {
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                super.openDialog();

            }
        }
    }

    public EmailSendDialog(Context context) {
        super(context);
    }

    public EmailSendDialog(Context context, DialogListener pDialogListener) {
        super(context, R.style.BlackSemiTransparentBackground);

        this.mDialogListener = pDialogListener;
        // Back presses and outside touches cannot dismiss it, so it closes through its buttons or
        // an explicit closeDialog call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        mRootView = LayoutInflater.from(mContext)
                .inflate(R.layout.email_send_dialog_layout, null, false);

        initDialog();
        setContentView(mRootView);

    }

    @Override
    protected void initDialog() {
        super.initDialog();

        initOkButton();

        initCloseButton();

    }

    private void initCloseButton() {
        mCloseBtn = (ImageView) mRootView.findViewById(R.id.XButtonImageView);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener call waits for the click animation to end, so the press is visible
                // before the dialog goes away.
                AppAnimationUtils.animateClick(view, new AppAnimationUtils.IOnAnimateLClickListener() {
                    @Override
                    public void onClickEnd() {

                        // Notifies the listener before the dialog is closed.
                        mDialogListener.onContinue();
                        closeDialog();

                    }
                });

            }
        });
    }

    private void initOkButton() {
        mOkButton = (Button) mRootView.findViewById(R.id.email_sent_ok_btn);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppAnimationUtils.animateClick(view, new AppAnimationUtils.IOnAnimateLClickListener() {
                    @Override
                    public void onClickEnd() {

                        // If onContinue throws, the exception is dropped and the dialog is
                        // still closed.
                        try {

                            mDialogListener.onContinue();
                            closeDialog();

                        } catch (Exception e) {
                            closeDialog();
                            return;
                        }

                    }
                });

            }
        });
    }

    public interface DialogListener {

        void onContinue();

        void onXclose();

    }
}
