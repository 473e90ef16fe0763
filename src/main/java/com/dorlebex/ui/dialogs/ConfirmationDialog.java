/*
 * Shows a small confirmation dialog whose text and confirm-button image are chosen by one of two
 * enum kinds. The constructor inflates the layout, wires the close and confirm buttons and sizes
 * the container. openDialog then fills in the text and icon for the kind before handing over to
 * BaseDialog. Confirming closes the dialog first and then calls the listener's onConfirm, while
 * the close button only closes. openDialog and closeDialog both skip their work while the hosting
 * Activity is finishing, and each casts the context to Activity to check this.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.DeviceUtils;

public class ConfirmationDialog extends BaseDialog {
    private Context mContext;

    private View mRootView;

    public enum CONFIRMATION_TYPE_DIALOG {
        WALLAPAPER, DELETE
    }

    private CONFIRMATION_TYPE_DIALOG mType_DIALOG = CONFIRMATION_TYPE_DIALOG.WALLAPAPER;
    private TextView mTextView;
    private ImageView mExitbutton;
    private ImageButton mConfirmBtn;
    private IOnConfirmationListener mClickListener;
    private LinearLayout mainLayoutContainer;

    public ConfirmationDialog(Context context, CONFIRMATION_TYPE_DIALOG mType_DIALOG,
            IOnConfirmationListener mClickListener) {
        // Uses a fully transparent background style. FEATURE_NO_TITLE must be requested before
        // setContentView, because Android rejects feature requests once content has been added.
        super(context, R.style.FullTransparentBackground);
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        this.mClickListener = mClickListener;
        this.mType_DIALOG = mType_DIALOG;
        if (mContext != null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout is sized by the dialog window. initDialog
            // below reads mRootView, so this assignment must come first.
            mRootView = inflater.inflate(R.layout.confirmation_dialog_layout, null, false);
            initDialog();
        }
        setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();

        mTextView = (TextView) mRootView.findViewById(R.id.DialogTextView);

        mExitbutton = (ImageView) mRootView.findViewById(R.id.WhiteXButton);
        mExitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        mConfirmBtn = (ImageButton) mRootView.findViewById(R.id.ActionButton);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before onConfirm runs. With a null listener the press only
                // closes.
                ConfirmationDialog.this.closeDialog();
                if (mClickListener != null) {
                    mClickListener.onConfirm();
                }
            }
        });

        mainLayoutContainer = (LinearLayout) mRootView.findViewById(R.id.MainDialogContainer);

        Point size = DeviceUtils.getScreenSize(getContext());
        // The shorter screen side is used so the width is the same in portrait and landscape. For
        // example, a 1080x1920 screen gives 1080, and the container becomes (int)(1080 * 0.6) =
        // 648 pixels wide.
        int deviceWidth = Math.min(size.x, size.y);
        mainLayoutContainer.getLayoutParams().width = (int) (deviceWidth * 0.6f);
    }

    @Override
    public void openDialog() {
        if (!isShowing() && !((Activity) mContext).isFinishing()) {
            // Text and button image are set on every open from the type given in the constructor.
            // WALLAPAPER is only the field's initial value, and the constructor overwrites it.
            switch (mType_DIALOG) {

                case WALLAPAPER:
                    mTextView.setText(R.string.ConfirmationDialogSetWallapeprTitle);
                    mConfirmBtn.setImageResource(R.drawable.ok_button_selector);
                    break;
                case DELETE:
                    mTextView.setText(R.string.ConfirmationDialogDeleteTitle);
                    mConfirmBtn.setImageResource(R.drawable.delete_button_selector);
                    break;
                default:
                    break;
            }
            super.openDialog();
        }
    }

    public void closeDialog() {
        // Matches the guard in openDialog: dismisses only while showing and while the Activity is
        // not finishing.
        if (isShowing() && !((Activity) mContext).isFinishing()) {
            super.closeDialog();
        }
    }

    public interface IOnConfirmationListener {

        void onConfirm();
    }

}
