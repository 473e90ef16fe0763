/*
 * Shows one image file in a dialog with close, share, delete, edit and set-as-wallpaper buttons,
 * passing each button other than close to an IOnImagePreviewDialogActionListener. The constructor
 * inflates the layout and calls initDialog before setContentView, which wires the buttons and sets
 * the image after GeneralUtils reports that the preview view has finished layout. The edit
 * button's container is removed when no launch intent exists for the painter package.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.application.app_manager.DorlebexAppResourceManager;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;

import java.io.File;

public class PreviewImageActionDialog extends BaseDialog {

    private Context mContext;
    private View mRootView;
    private File mFilePath;
    private SimpleDraweeView mPreviewImageView;
    private IOnImagePreviewDialogActionListener mPreviewListener;

    /**
     * mContext must be an Activity for the casts in openDialog and closeDialog. previewListener
     * may be null, and then the action buttons do nothing.
     */
    public PreviewImageActionDialog(Context context, File filePath,
            IOnImagePreviewDialogActionListener previewListener) {
        super(context, R.style.BasicDialogStyle);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.preview_image_action_dialog_layout, null, false);
        mFilePath = filePath;
        mPreviewListener = previewListener;

        initDialog();
        setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initViews();
    }

    private void loadImageFromFilePath(int width, int height) {
        // The URI comes from GeneralUtils.prepareCorrectUri applied to the stored file, and the
        // Fresco view loads it.
        mPreviewImageView.setImageURI(GeneralUtils.prepareCorrectUri(mFilePath));
    }

    @Override
    public void openDialog() {
        // Opens only when the dialog is not already showing and the Activity is not finishing.
        if (!isShowing() && !((Activity) mContext).isFinishing()) {
            super.openDialog();
        }
    }

    @Override
    public void closeDialog() {
        // Dismisses only while the dialog is showing and the Activity is not finishing.
        if (!isShowing() || ((Activity) mContext).isFinishing()) {
        } else {
            super.closeDialog();

        }
    }

    private void initViews() {

        mPreviewImageView = (SimpleDraweeView) mRootView.findViewById(R.id.previewImageView);

        // Setting the image waits for the layout pass, so the view has been measured before Fresco
        // loads into it.
        GeneralUtils.setOnGlobalLayoutFinishListener(mPreviewImageView,
                new GeneralUtils.OnGlobalLayoutFinishedListener() {

                    @Override
                    public void onLayoutFinished() {
                        loadImageFromFilePath(mPreviewImageView.getWidth() / 3, mPreviewImageView.getHeight() / 3);
                    }
                });
        // The Close Button
        mRootView.findViewById(R.id.WhiteXButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        // The Share Button
        mRootView.findViewById(R.id.dialog_shareBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPreviewListener != null) {
                    mPreviewListener.onShare();
                }
            }
        });

        // The Delete Button
        mRootView.findViewById(R.id.dialog_deleteBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPreviewListener != null) {
                    mPreviewListener.onDelete();
                }

            }
        });
        // The Edit Button, shown only when the painter app can be launched
        if (DeviceUtils.getLaunchIntentForPackageName(getContext(), DorlebexAppResourceManager.PAINTER) == null) {
            // Without a launch intent for the painter package the edit action cannot open
            // anything, so its whole container is removed from the layout.
            mRootView.findViewById(R.id.dialog_EditBtnContainer).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.dialog_editBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPreviewListener != null) {
                        mPreviewListener.onEdit();
                    }

                }
            });
            mRootView.findViewById(R.id.dialog_EditBtnContainer).setVisibility(View.VISIBLE);
        }

        // The Wallpaper Button
        mRootView.findViewById(R.id.dialog_wallpaperBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPreviewListener != null) {
                    mPreviewListener.onSetWallapaper();
                }
            }
        });

    }

    /**
     * Each method matches one button. None of them runs for the close button, and the dialog does
     * not close itself after any of them.
     */
    public interface IOnImagePreviewDialogActionListener {
        public void onDelete();

        public void onEdit();

        public void onShare();

        public void onSetWallapaper();
    }
}
