/*
 * Shows an empty, full-screen, transparent dialog that closes itself 700 ms after opening while
 * keeping the hosting Activity's system-bar visibility. The constructor sets a plain LinearLayout
 * as content and stretches the window to match its parent. openDialog shows the dialog without
 * focus and copies the Activity's UI visibility flags. It then restores focusability, pushes the
 * updated layout and schedules the close on a handler.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorlebex.R;
import com.dorlebex.lib.util.GeneralUtils;

public class HideNavigationBarsClosableDialog extends Dialog {

    private final String TAG = HideNavigationBarsClosableDialog.class.getSimpleName();

    private Context mContext;
    private View mRootView;
    /**
     * Holds the pending auto-close. Clearing it on each open means only the timer from the latest
     * open closes the dialog.
     */
    private GeneralUtils.StaticHandler mStaticHandler = new GeneralUtils.StaticHandler();

    public HideNavigationBarsClosableDialog(Context context) {
        super(context, R.style.FullTransparentBackground);
        mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = new LinearLayout(getContext());
        setContentView(mRootView);
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        Window window = getWindow();
        attributes.copyFrom(window.getAttributes());
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
    }

    public void openDialog() {

        if (!isShowing() && !((Activity) mContext).isFinishing()) {

            // Show without focus so the system bars stay hidden, then copy the activity's UI visibility
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();

            getWindow().getDecorView().setSystemUiVisibility(
                    ((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility());
            // Focusability is restored only after the flags are copied. updateViewLayout below
            // applies the changed window attributes to the decor view that is already added.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            WindowManager mWindowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.updateViewLayout(getWindow().getDecorView(),
                    getWindow().getAttributes());

            mStaticHandler.removeCallbacksAndMessages(null);
            mStaticHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Goes through closeDialog, so nothing happens if the dialog is already gone
                    // or the Activity is finishing by then.
                    closeDialog();
                }
            }, 700);
        }
    }

    public void closeDialog() {
        if (isShowing() && !((Activity) mContext).isFinishing()) {
            dismiss();
        }
    }

}
