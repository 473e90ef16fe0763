/*
 * Shows a non-cancelable, untitled loading dialog whose icon rotates while it is open. Before
 * closing, it can switch to a finished icon for half a second. The constructor inflates the
 * layout, lets initDialog find the icon in it, and only then sets it as content. openDialog
 * installs the on-going icon and starts the rotation. closeDialog stops the rotation and either
 * closes at once or closes after the delay and then notifies the listener. Both calls cast the
 * context to Activity, so the dialog must be built with an Activity.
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

public class TextLoadingDialog extends BaseDialog {
        private Context mContext;
        private ImageView mLoadingImageView;

        private View mRootView;

        public TextLoadingDialog(Context context) {
                super(context, R.style.FullTransparentBackground);
                setCancelable(false);
                requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mRootView = inflater.inflate(R.layout.text_loading_dialog_layout, null, false);
                mContext = context;

                // mRootView must already be inflated here, because initDialog looks up the loading
                // icon inside it.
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
                // A second call while showing does nothing, so the rotation is not restarted
                // mid-spin. Nothing is shown once the activity is finishing.
                if ((isShowing() == false) && (((Activity) mContext).isFinishing() == false)) {
                        super.openDialog();

                        // The icon is reset on every open because a previous closeDialog with a
                        // listener left the finished icon in place.
                        mLoadingImageView.setImageResource(R.drawable.text_loading_dialog_on_going_icon);

                        // Animate the loading icon
                        RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.loading_dialog_animation);
                        mLoadingImageView.startAnimation(rotate);
                }
        }


        /**
         * Passing null closes immediately with no finished icon. A listener gets the finished
         * icon, then a close and onDismiss 500 ms later.
         */
        public void closeDialog(final LoadigDialogListener loadigDialogListener) {
                if ((isShowing() == true) && (((Activity) mContext).isFinishing() == false)) {
                        // Stop animation
                        mLoadingImageView.clearAnimation();

                        if (loadigDialogListener != null) {
                                mLoadingImageView.setImageResource(R.drawable.text_loading_dialog_finished_icon);
                                // Show the finished icon briefly before closing
                                mLoadingImageView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                                TextLoadingDialog.super.closeDialog();
                                                loadigDialogListener.onDismiss();
                                        }
                                }, 500);
                        } else {
                                super.closeDialog();
                        }
                }
        }

        // Sets the presentation of the dialog on the screen
        public void setLocationOnScreen(int top) {
                // The container's layout params must be FrameLayout params or the cast fails. top
                // is a pixel margin, so top = 120 places the container 120 px below the top of its
                // parent.
                RelativeLayout loadingContainerRelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.LoadingContainerRelativeLayout);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingContainerRelativeLayout.getLayoutParams();
                layoutParams.setMargins(0, top, 0, 0);
                loadingContainerRelativeLayout.setLayoutParams(layoutParams);
        }





        /***
         *
         *
         * Interfaces
         *
         *
         ***/
        public interface LoadigDialogListener {
                /**
                 * Called only after the delayed close that closeDialog performs when it is given a
                 * listener.
                 */
                void onDismiss();
        }
}
