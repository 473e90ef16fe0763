/*
 * Presents the launcher-setting instructions as a top overlay dialog with two numbered steps. The
 * dialog dismisses itself ten seconds after each open. Construction sets the gravity and overlay
 * window type, keeps the context, styles the four text views through initDialog, and only then
 * sets the content view. Opening and closing each check the showing state and whether the Activity
 * is finishing, so the context must be an Activity.
 */
package com.dorlebex.ui.dialogs.safe_environment_instruction_dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.ui.dialogs.BaseDialog;

public class SettingLauncherInstructionDialog extends BaseDialog {

    private View mRootView;
    private Context mContext;

    public SettingLauncherInstructionDialog(final Context context) {
        super(context, R.style.SettingLauncherInstructionsDialogStyle);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_launcher_instruction_dialog_layout, null, false);

        getWindow().setGravity(Gravity.TOP);
        // TYPE_APPLICATION_OVERLAY is the overlay type apps may use from Android O onward. Earlier
        // versions fall back to TYPE_SYSTEM_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
        }


        // Must be set before initDialog, because initTextFields reads fonts through it.
        mContext = context;

        initDialog();
        setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();

        initTextFields();
    }



    private void initTextFields() {

        Typeface fontBold = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
        Typeface fontMedium = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue());

        ((TextView) mRootView.findViewById(R.id.TextNumber_1)).setTypeface(fontBold);
        ((TextView) mRootView.findViewById(R.id.TextNumber_2)).setTypeface(fontBold);

        ((TextView) mRootView.findViewById(R.id.Text_1)).setTypeface(fontMedium);
        ((TextView) mRootView.findViewById(R.id.Text_2)).setTypeface(fontMedium);

    }

    @Override
    public void openDialog() {
        if (!this.isShowing() && !((Activity) mContext).isFinishing()) {

            super.openDialog();

            // Set once the dialog is showing: the width matches the parent and the height wraps
            // the instruction content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Auto-dismiss after 10 seconds
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Harmless if the user closed the dialog first, because the isShowing guard in
                    // closeDialog turns this into a no-op.
                    closeDialog();
                }
            }, 10000);
        }
    }

    @Override
    public void closeDialog() {
        if (this.isShowing() && !((Activity) mContext).isFinishing()) {
            super.closeDialog();
        }
    }
}
