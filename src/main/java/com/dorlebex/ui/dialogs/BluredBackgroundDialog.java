/*
 * Shows a dialog whose image view displays a blurred, rounded-corner crop of the MainActivity
 * screen behind it. Opening the dialog registers a layout-finished callback. When the image view
 * has been laid out, the callback captures the activity's root view, blurs the capture, crops it
 * to the image view's on-screen rectangle, rounds the corners and sets the result. Open and close
 * are guarded by the showing state and whether the activity is finishing.
 */
package com.dorlebex.ui.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dorlebex.R;
import com.dorlebex.lib.util.BitmapUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.ui.activities.main_activity.MainActivity;

public class BluredBackgroundDialog  extends BaseDialog {
    private View mRootView;
    private MainActivity mMainActivity;
    private ImageView mBluredBackgroundImageView;

    public BluredBackgroundDialog(MainActivity context) {
        super(context, R.style.BluredBasicDialogStyle);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.blured_background_dialog_layout,
                null, false);
        mMainActivity = context;
        initDialog();
        this.setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initImageView();
    }

    private void initImageView() {
        mBluredBackgroundImageView = (ImageView) mRootView.findViewById(R.id.BluredBackgroundImageView);
    }

    @Override
    public void openDialog() {
        // The background callback is registered before the dialog is shown, so it is in place for
        // the dialog's first layout.
        if (!isShowing() && !mMainActivity.isFinishing()) {
            setBackground();
            super.openDialog();
        }
    }

    @Override
    public void closeDialog() {
        if (isShowing() && !mMainActivity.isFinishing()) {
            super.closeDialog();
        }
    }

    private void setBackground() {
        GeneralUtils.setOnGlobalLayoutFinishListener(mBluredBackgroundImageView, new GeneralUtils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                int[] location = new int[2];
                int backgroundTop = 0, backgroundLeft = 0;
                mBluredBackgroundImageView.getLocationOnScreen(location);
                backgroundLeft = location[0];
                backgroundTop = location[1];

                // Finds the activity's RootView and climbs to the window's top view, so the whole
                // activity screen is captured.
                View rootLayout = mMainActivity.findViewById(R.id.RootView);
                View rootView = rootLayout.getRootView();
                // The drawing cache is switched on only for the capture and switched off again
                // right after the bitmap is built from it.
                rootView.setDrawingCacheEnabled(true);
                Bitmap bm = Bitmap.createBitmap(rootView.getDrawingCache());
                rootView.setDrawingCacheEnabled(false);

                // The whole capture is blurred before cropping, so pixels just outside the crop
                // still blend into its edges.
                bm = BitmapUtils.getFastBluredBitmap(bm, 1.0f, 50);
                // The crop uses the image view's screen position as offsets into the screen-sized
                // capture. If the rectangle extends past the bitmap bounds, createBitmap throws
                // IllegalArgumentException.
                bm = Bitmap.createBitmap(bm,
                        backgroundLeft,
                        backgroundTop,
                        mBluredBackgroundImageView.getWidth(),
                        mBluredBackgroundImageView.getHeight());
                // Rounds the corners with the dimension resource used for dialog backgrounds, so
                // the image matches the dialog's rounded shape.
                bm = BitmapUtils.getRoundedCornerBitmap(bm, mMainActivity.getResources().getDimensionPixelSize(R.dimen.DialogBackgroundRoundCornersRadius));
                mBluredBackgroundImageView.setImageBitmap(bm);
            }
        });
    }

}
