/*
 * Lets the user position and rotate a picture behind a mask, then hands back the masked area as a
 * bitmap. The constructor inflates the layout, stores the context and runs initDialog. initDialog
 * finds the image view, mask layout, buttons and title, and attaches their handlers. setImagePath
 * can only be used after construction, because it loads into the view found there. A registered
 * listener receives the cropped bitmap when the action button is pressed, and the dialog then
 * closes. The context must be an Activity, because the open and close guards cast it to one.
 */
package com.dorlebex.ui.dialogs.edit_avatar_dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.dorlebex.R;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.ui.custom_views.MaskableFrameLayout;
import com.dorlebex.ui.dialogs.BaseDialog;
import com.dorlebex.ui.dialogs.edit_avatar_dialog.scaleable_view.SubsamplingScaleImageView;

public class EditAvatarDialog extends BaseDialog {
    private final String TAG = EditAvatarDialog.class.getSimpleName();
    private View mRootView;
    private Context mContext;
    private SubsamplingScaleImageView mSubsamplingScaleImageView;
    private String mImagePath;
    private EditAvatarDialogListener mEditAvatarDialogListener;
    private MaskableFrameLayout mMaskableFrameLayout;

    public EditAvatarDialog(final Context context) {
        super(context, R.style.BasicDialogStyle);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_avatar_dialog_layout, null, false);

        // Assigned before initDialog, because the title and action button set up there load their
        // fonts through this context.
        mContext = context;
        initDialog();
        setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();

        initXButton();
        initSubsamplingScaleImageView();
        initActionButton();
        initMaskableFrameLayout();
        initTitle();
        initRotatePictureButton();
    }


    private void initRotatePictureButton() {
        mRootView.findViewById(R.id.RoratePictureButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rotation is applied in onAnimationEnd, so the picture turns only after the
                // click animation has finished.
                AnimationHelper.animateView(v, new ItemClickAnimation(), new ViewAnimationListener() {
                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationEnd() {

                        // Rotate clockwise by 90 degrees, wrapping back to 0
                        if (mSubsamplingScaleImageView.getOrientation() == 0) {
                            mSubsamplingScaleImageView.setOrientation(90);
                        } else if (mSubsamplingScaleImageView.getOrientation() == 90) {
                            mSubsamplingScaleImageView.setOrientation(180);
                        } else if (mSubsamplingScaleImageView.getOrientation() == 180) {
                            mSubsamplingScaleImageView.setOrientation(270);
                        } else if (mSubsamplingScaleImageView.getOrientation() == 270) {
                            mSubsamplingScaleImageView.setOrientation(0);
                        }
                    }
                });
            }
        });
    }

    private void initTitle() {

        TextView textView = mRootView.findViewById(R.id.DialogTitle);

        Typeface font = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
        textView.setTypeface(font);
    }

    private void initMaskableFrameLayout() {
        mMaskableFrameLayout = mRootView.findViewById(R.id.MaskableFrameLayout);
    }

    private void initActionButton() {

        Button button = mRootView.findViewById(R.id.ActionButton);

        Typeface font = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
        button.setTypeface(font);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener set, the click is ignored and the dialog stays open. Otherwise
                // the bitmap is cropped and delivered to the listener before closeDialog runs.
                if (mEditAvatarDialogListener != null) {
                    Bitmap bitmap = mSubsamplingScaleImageView.getBitmap();
                    mEditAvatarDialogListener.onSetAvatarClicked(cropBitmap(bitmap));
                    closeDialog();
                }
            }
        });

    }

    private void initSubsamplingScaleImageView() {
        mSubsamplingScaleImageView = mRootView.findViewById(R.id.SubsamplingScaleImageView);

        mSubsamplingScaleImageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_CENTER);
    }


    public void setImagePath(String imagePath) {

        Fresco.getImagePipeline().clearCaches();
        mImagePath = imagePath;

        // Relies on initSubsamplingScaleImageView having already found the view, which the
        // constructor guarantees.
        mSubsamplingScaleImageView.setImageUri(mImagePath);
    }


    private void initXButton() {

        mRootView.findViewById(R.id.WhiteXButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditAvatarDialog.this.closeDialog();
            }
        });

    }

    @Override
    public void openDialog() {

        // Skips a second show and skips when the Activity is finishing. A context that is not an
        // Activity makes this cast throw ClassCastException.
        if (!this.isShowing() && !((Activity) mContext).isFinishing()) {

            super.openDialog();
        }
    }

    @Override
    public void closeDialog() {
        // Mirrors the open guard: the dialog is dismissed only while it is showing and its
        // Activity is still alive.
        if (this.isShowing() && !((Activity) mContext).isFinishing()) {
            super.closeDialog();
        }
    }

    public void setEditAvatarDialogListener(EditAvatarDialogListener editAvatarDialogListener) {
        mEditAvatarDialogListener = editAvatarDialogListener;
    }


    public interface EditAvatarDialogListener {
        void onSetAvatarClicked(Bitmap bitmap);
    }

    private Bitmap cropBitmap(Bitmap bitmap) {
        // Index 0 is used as the target width and index 1 as the target height. extractThumbnail
        // scales the bitmap until it covers that size and keeps the centre. Example: a 1000x800
        // bitmap with a 200x200 mask is scaled by 0.25 to 250x200, then 25 pixels are cut from
        // each side.
        int[] maskSize = mMaskableFrameLayout.getMaskSize();
        return ThumbnailUtils.extractThumbnail(bitmap, maskSize[0], maskSize[1]);
    }
}
