/*
 * Shows the same two-step launcher instructions as a PopupWindow over the Activity's decor view
 * instead of a dialog, and closes it automatically ten seconds after each open. The constructor
 * inflates and styles the layout and moves the title container down by the status bar height. The
 * PopupWindow itself is created on the first openDialog call and reused after that. The context
 * must be an Activity.
 */
package com.dorlebex.ui.dialogs.safe_environment_instruction_dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.ScreenUtils;

public class SettingLauncherInstructionPopup {

    private View mRootView;
    private Context mContext;
    private PopupWindow mPopupWindow;

    public SettingLauncherInstructionPopup(final Context context) {

        mContext = context;
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.setting_launcher_instruction_dialog_layout, null, false);

        initPopup();

        // Push the title below the status bar
        View containerLay = mRootView.findViewById(R.id.upperTitleContainerLay);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containerLay.getLayoutParams();
        // The margin is added only once per instance, because each instance inflates a fresh
        // layout.
        params.topMargin += ScreenUtils.getStatusBarHeight(mContext);
    }


    protected void initPopup() {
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

    public void openDialog() {
        // Created lazily and kept, so repeated opens reuse one window. A closeDialog call before
        // the first open finds it null and does nothing.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setAnimationStyle(R.style.SettingLauncherPopupAnimation);
        }

        if (!mPopupWindow.isShowing() && !((Activity) mContext).isFinishing()) {
            // Shown at the top of the decor view with no offset. The status-bar margin added in
            // the constructor keeps the title below the status bar.
            mPopupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.TOP, 0, 0);

            // Auto-dismiss after 10 seconds
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // closeDialog checks isShowing, so a popup that was already dismissed is left
                    // alone.
                    closeDialog();
                }
            }, 10000);
        }
    }

    public void closeDialog() {
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing() && !((Activity) mContext).isFinishing()) {
                mPopupWindow.dismiss();
            }
        }
    }
}
