/*
 * A non-cancelable activation dialog that routes its buttons to an ActivationDialogListener. The
 * two-argument constructor applies the semi-transparent style, removes the title and inflates the
 * layout. It then wires the views through initDialog before setting the content. The one-argument
 * constructor does none of this and leaves the views, listener and context null. Each button plays
 * a click animation and calls the listener only when the animation ends; only the close button
 * also dismisses the dialog.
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
import com.dorlebex.ui.custom_views.wallpaper_view.AutoFitDosisTextView;

public class ActivationDialog extends BaseDialogSystem {

    private ImageView mCloseBtn;
    private AutoFitDosisTextView mEmailVerificationText;

    private View mRootView;
    private Context mContext;
    private Button mResendActivation;
    private Button mUseAsGuest;
    private ActivationDialogListener mDialogListener;

    public interface ActivationDialogListener {
        void onXclose();

        void onContinue();

        void onResendActivation();

        void onUseAsGuest();
    }


    /**
     * Leaves mContext null, so openDialog never shows a dialog created this way.
     */
    public ActivationDialog(Context context) {
        super(context);
    }

    @Override
    public void openDialog() {
        // The dialog opens only if it is not already showing and its Activity is not finishing.
        // The cast assumes the context is an Activity.
        if (!isShowing()) {
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                super.openDialog();
            }
        }
    }


    public ActivationDialog(Context context, ActivationDialogListener dialogListener) {

        super(context, R.style.BlackSemiTransparentBackground);
        mDialogListener = dialogListener;
        // Neither the back key nor an outside touch dismisses it, so the user must pick a button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout.activation_dialog_layout, null, false);
        // Runs before setContentView, which is why every lookup goes through mRootView rather than
        // the dialog's own findViewById.
        initDialog();
        setContentView(mRootView);
    }


    public void setEmailVerificationTextVisible() {
        // Only valid after the two-argument constructor, because initEmailVerificationText sets
        // this field.
        mEmailVerificationText.setVisibility(View.VISIBLE);
    }

    private void initEmailVerificationText() {
        mEmailVerificationText = (AutoFitDosisTextView) mRootView.findViewById(R.id.text_title3);
    }


    @Override
    protected void initDialog() {
        super.initDialog();
        initResendActivationButton();
        initCloseButton();
        initUseAsGuestButton();
        initEmailVerificationText();
    }

    private void initCloseButton() {
        mCloseBtn = (ImageView) mRootView.findViewById(R.id.XButtonImageView);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppAnimationUtils.animateClick(view, new AppAnimationUtils.IOnAnimateLClickListener() {
                    @Override
                    public void onClickEnd() {
                        // The listener is notified before the dialog closes.
                        mDialogListener.onXclose();
                        closeDialog();
                    }
                });
            }
        });
    }

    private void initResendActivationButton() {
        mResendActivation = (Button) mRootView.findViewById(R.id.resend_activation_btn);
        mResendActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppAnimationUtils.animateClick(view, new AppAnimationUtils.IOnAnimateLClickListener() {

                    @Override
                    public void onClickEnd() {
                        // Listener exceptions are swallowed, and the dialog stays open after a
                        // resend.
                        try {
                            mDialogListener.onResendActivation();

                        } catch (Exception ex) {
                        }
                    }
                });
            }
        });
    }


    private void initUseAsGuestButton() {
        mUseAsGuest = (Button) mRootView.findViewById(R.id.guest_btn);
        mUseAsGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AppAnimationUtils.animateClick(view, new AppAnimationUtils.IOnAnimateLClickListener() {

                    @Override
                    public void onClickEnd() {
                        // Exceptions are ignored here too, and this button does not close the
                        // dialog itself.
                        try {
                            mDialogListener.onUseAsGuest();

                        } catch (Exception ex) {

                        }
                    }
                });
            }
        });
    }


}
