/*
 * Shows a dialog that cannot be cancelled, with a spinning icon on a fully transparent background.
 * It closes either at once or after briefly showing a finished icon. openDialog swaps in the
 * ongoing icon and starts a rotation each time it actually shows. closeDialog stops the rotation
 * first; with a listener, it waits 500 ms on the finished icon before dismissing and calling
 * onDismiss.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlebex.R;

public class LoadingDialog extends BaseDialog {

    /**
     * Callback interface to report back
     * once the loading dialog is closed
     */
    public interface LoadigDialogListener {

        /**
         * Called after the dialog was closed.
         */
        public void onDismiss();
    }

    private ImageView mLoadingImageView;

    private Context mContext;
    private View mRootView;

    public LoadingDialog(Context context) {
        super(context, R.style.FullTransparentBackground);
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.loading_dialog_layout, null, false);

        this.mContext = context;

        initDialog();

        setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();

        initLoadingIconImageView();
    }

    private void initLoadingIconImageView() {
        mLoadingImageView = (ImageView) mRootView.findViewById(R.id.LoadingIconImageView);
    }

    @Override
    public void openDialog() {

        if (!isShowing() && !((Activity) mContext).isFinishing()) {

            super.openDialog();

            mLoadingImageView.setImageResource(R.drawable.loading_dialog_on_going_icon);
            // The animation resource must be a rotate animation for this cast to succeed.
            RotateAnimation anim = (RotateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.loading_dialog_animation);
            mLoadingImageView.startAnimation(anim);
        }
    }

    public void closeDialog(final LoadigDialogListener loadigDialogListener) {

        if (isShowing() && !((Activity) mContext).isFinishing()) {

            mLoadingImageView.clearAnimation();

            // With no listener, the dialog closes through runOnUiThread, which runs at once when
            // already on the UI thread and posts otherwise, and the finished icon is never shown.
            if (loadigDialogListener != null) {
                mLoadingImageView.setImageResource(R.drawable.loading_dialog_finished_icon);

                // The delay is posted on the image view, so onDismiss runs on the UI thread and
                // only after the dialog has been closed.
                mLoadingImageView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LoadingDialog.super.closeDialog();

                        // Callback the listener
                        loadigDialogListener.onDismiss();
                    }
                }, 500);
            } else {
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LoadingDialog.super.closeDialog();
                    }
                });
            }
        }
    }

    public void setLocationOnScreen(int top) {
        RelativeLayout containerLayout = (RelativeLayout) mRootView.findViewById(R.id.LoadingContainerRelativeLayout);
        // The container's parent must be a FrameLayout for this cast. Only the top margin is set
        // and the other margins are reset to 0, so top = 120 moves the content down 120 px.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) containerLayout.getLayoutParams();

        lp.setMargins(0, top, 0, 0);
        containerLayout.setLayoutParams(lp);
    }
}
