/*
 * Shows a cancelable picker for choosing the camera or the image gallery as an image source. The
 * constructor inflates the layout, and initDialog wires three views. The X button closes, and the
 * two option buttons play an item click animation before reporting CAMERA or IMAGE_GALLERY to the
 * listener. Choosing an option does not close the dialog, so the listener decides what follows.
 * The two request codes are public constants for callers, with the gallery code one above the
 * camera code.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dorlebex.R;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.ItemClickAnimation;

public class ImageSourceOptionDialog extends BaseDialog {
    private View mRootView;
    private Context mContext;
    public final static int CAMERA_PIC_REQUEST_CODE = 1982;
    /**
     * Derived as 1982 + 1 = 1983, so the two codes stay distinct if the camera code changes.
     */
    public final static int IMAGE_GALLERY_PIC_REQUEST_CODE = CAMERA_PIC_REQUEST_CODE + 1;
    private ImageSourceOptionDialogListener mImageSourceOptionDialogListener;

    public interface ImageSourceOptionDialogListener {
        void onOptionClick(IMAGE_SOURCE_OPTION_TYPE type);
    }

    public enum IMAGE_SOURCE_OPTION_TYPE {
        CAMERA, IMAGE_GALLERY
    }

    public ImageSourceOptionDialog(Context context) {
        super(context, R.style.BasicDialogStyle);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initDialog reads mRootView, so the layout must be inflated before it is called. mContext
        // is only needed later, by openDialog and closeDialog.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.image_source_option_dialog_layout, null, false);
        mContext = context;
        initDialog();
        setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initXButton();
        initGalleryButton();
        initCameraButton();
    }

    private void initXButton() {
        View mXButton = mRootView.findViewById(R.id.WhiteXButton);
        mXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });
    }

    private void initGalleryButton() {
        View mGalleryButton = mRootView.findViewById(R.id.GalleryButtonImageView);
        mGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.animateView(view, new ItemClickAnimation(),
                        new ViewAnimationListener() {
                            @Override
                            public void onAnimationStart() {
                            }

                            @Override
                            public void onAnimationEnd() {
                                // Reported only after the animation ends. With no listener set,
                                // the animation plays and nothing else happens.
                                if (mImageSourceOptionDialogListener != null) {
                                    mImageSourceOptionDialogListener
                                            .onOptionClick(IMAGE_SOURCE_OPTION_TYPE.IMAGE_GALLERY);
                                }
                            }
                        });
            }
        });
    }

    private void initCameraButton() {
        View mCameraButton = mRootView.findViewById(R.id.CameraButtonImageView);
        mCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationHelper.animateView(view, new ItemClickAnimation(),
                        new ViewAnimationListener() {
                            @Override
                            public void onAnimationStart() {
                            }

                            @Override
                            public void onAnimationEnd() {
                                // Same flow as the gallery button, reporting CAMERA instead.
                                if (mImageSourceOptionDialogListener != null) {
                                    mImageSourceOptionDialogListener
                                            .onOptionClick(IMAGE_SOURCE_OPTION_TYPE.CAMERA);
                                }
                            }
                        });
            }
        });
    }

    /**
     * May be set or replaced at any time. Each click reads the field when its animation ends, so
     * the latest listener receives it.
     */
    public void setImageSourceOptionDialogListener(ImageSourceOptionDialogListener listener) {
        this.mImageSourceOptionDialogListener = listener;
    }

    @Override
    public void openDialog() {
        // Casts the context to Activity. Opens only when not already showing and when that
        // Activity is not finishing.
        if (!isShowing() && !((Activity) mContext).isFinishing()) {
            super.openDialog();
        }
    }

    @Override
    public void closeDialog() {
        // Skips dismissing while the Activity is finishing, matching the guard in openDialog.
        if (isShowing() && !((Activity) mContext).isFinishing()) {
            super.closeDialog();
        }
    }
}
