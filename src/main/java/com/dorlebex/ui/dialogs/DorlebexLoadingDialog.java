/*
 * Shows a modal dialog that cannot be cancelled, with an image view that plays a frame animation
 * while the dialog is open. The constructor inflates the layout and calls initDialog to find the
 * view and its AnimationDrawable, then sets the content view. openDialog starts the animation
 * after showing, and closeDialog stops it before dismissing.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dorlebex.R;

public class DorlebexLoadingDialog extends BaseDialog {

    private final String TAG = DorlebexLoadingDialog.class.getSimpleName();
    private View mRootView;
    private Context mContext;
    private ImageView mLoadingImageView;
    private AnimationDrawable mLoadingAnimation;

    public DorlebexLoadingDialog(Context context) {
        super(context, R.style.BlackSemiTransparentBackground);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.dorlebex_loading_dialog_layout, null, false);

        this.mContext = context;

        initDialog();

        setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();

        initLoadingView();
    }

    private void initLoadingView() {
        mLoadingImageView = (ImageView) mRootView.findViewById(R.id.AnimatedLoadingView);
        // The image view's background must be an AnimationDrawable (a frame animation), or this
        // cast throws while the dialog is being built.
        mLoadingAnimation = (AnimationDrawable) mLoadingImageView.getBackground();
    }

    @Override
    public void openDialog() {

        // The context must be an Activity for this cast. Nothing happens when the dialog is
        // already showing or the activity is finishing.
        if (!isShowing() && !((Activity) mContext).isFinishing()) {
            super.openDialog();
            mLoadingAnimation.start();
        }
    }

    @Override
    public void closeDialog() {

        if (isShowing() && !((Activity) mContext).isFinishing()) {
            mLoadingAnimation.stop();
            super.closeDialog();
        }
    }
}
