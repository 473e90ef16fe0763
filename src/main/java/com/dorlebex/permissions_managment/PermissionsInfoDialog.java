/*
 * The constructor inflates the layout and wires both buttons, and the action button reads
 * mDialogActionListener only at click time. The listener can therefore be set through the first
 * constructor or later through setDialogActionListener, both before the click. openDialog and
 * closeDialog check isShowing, so repeated calls do nothing. isFirstLounch is static and
 * independent of any dialog instance: it only reads and writes a stored flag.
 */
package com.dorlebex.permissions_managment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.ui.dialogs.BaseDialog;

/**
 * Explains which permissions the app needs and why; its action button runs the caller's step (the
 * system prompt or the settings page) and closes the dialog. isCancelable adds the X button and
 * lets back close it.
 */
public class PermissionsInfoDialog extends BaseDialog {

    /**
     * The value stored under this key is the key itself; only whether anything is stored matters.
     */
    private static final String FIRST_LOUNCH_KEY = "PERMISSIONS_INFO_DIALOG_FIRST_LOUNCH";

    private View mRootView;
    private TextView mTitleTextView;
    private Button mActionButton;
    private OnPermissionsDialogActionListener mDialogActionListener;

    public interface OnPermissionsDialogActionListener {
        void onActionBtnClick();
    }

    /**
     * The other constructor runs first and wires the buttons; the listener is assigned afterwards,
     * which works because the click handler reads the field when clicked.
     */
    public PermissionsInfoDialog(Context context, OnPermissionsDialogActionListener listener, boolean isCancelable) {
        this(context, isCancelable);
        mDialogActionListener = listener;
    }

    public PermissionsInfoDialog(Context context, boolean isCancelable) {
        super(context, R.style.BasicDialogStyle);
        // isCancelable only governs the back key and the X button; a touch outside never closes
        // this dialog.
        setCancelable(isCancelable);
        setCanceledOnTouchOutside(false);
        // The no-title feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mRootView = LayoutInflater.from(context).inflate(R.layout.permissions_info_dialog_layout, null, false);
        mTitleTextView = (TextView) mRootView.findViewById(R.id.PermissionsDialogTitleTextView);
        mActionButton = (Button) mRootView.findViewById(R.id.PermissionsDialogActionButton);
        // This default label stays unless setTitles replaces it.
        mActionButton.setText(R.string.general_dialog_action_button_text);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already closing when the caller's step runs.
                closeDialog();
                if (mDialogActionListener != null) {
                    mDialogActionListener.onActionBtnClick();
                }
            }
        });

        View xButton = mRootView.findViewById(R.id.PermissionsDialogXButton);
        // GONE also takes the X button out of the layout; its click handler stays attached but
        // cannot be reached.
        xButton.setVisibility(isCancelable ? View.VISIBLE : View.GONE);
        xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        setContentView(mRootView);
    }

    /**
     * True only the first time it is asked on this device; the answer is stored at once.
     */
    public static boolean isFirstLounch(Context context) {
        // A missing value marks the first call. Saving it at once makes every later call return
        // false, including in later runs while the preferences last.
        if (SharedPreferencesUtils.loadSharedPreferencesData(context, FIRST_LOUNCH_KEY) == null) {
            SharedPreferencesUtils.saveSharedPreferencesData(context, FIRST_LOUNCH_KEY, FIRST_LOUNCH_KEY);
            return true;
        }
        return false;
    }

    public void setDialogActionListener(OnPermissionsDialogActionListener listener) {
        mDialogActionListener = listener;
    }

    public void setTitles(String title, String actionButtonText) {
        mTitleTextView.setText(title);
        mActionButton.setText(actionButtonText);
    }

    @Override
    public void openDialog() {
        if (!isShowing()) {
            super.openDialog();
        }
    }

    @Override
    public void closeDialog() {
        if (isShowing()) {
            super.closeDialog();
        }
    }
}
