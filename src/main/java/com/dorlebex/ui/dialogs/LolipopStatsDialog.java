/*
 * Shows a full-width dialog anchored to the bottom, half a second after openDialog is called. It
 * closes on its own eight seconds after it appears, unless the close button ends it first. One
 * handler carries both the delayed show and the auto-close, so clearing its callbacks cancels
 * whichever is pending.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorlebex.R;
import com.dorlebex.lib.util.GeneralUtils;

public class LolipopStatsDialog extends BaseDialog {

    private View mRootView;
    private Context mContext;
    private GeneralUtils.StaticHandler mHandler = new GeneralUtils.StaticHandler();

    public LolipopStatsDialog(Context context) {
        super(context, R.style.LolipopStatsDialogStyle);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        mRootView = inflater.inflate(R.layout.lolipop_stats_dialog_layout, null, false);

        getWindow().setGravity(Gravity.BOTTOM);
        // Shown over the usage-access settings screen, so an overlay type is used when overlays
        // are allowed (TYPE_APPLICATION_OVERLAY from O on); otherwise it stays an activity window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        }
        this.mContext = context;

        initDialog();

        initCloseBtn();

        setContentView(mRootView);

    }

    @Override
    protected void initDialog() {
        super.initDialog();
    }

    protected void initCloseBtn() {
        mRootView.findViewById(R.id.dWhiteCloseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels a pending show or auto-close before closing, so neither fires after the
                // user has closed the dialog.
                mHandler.removeCallbacksAndMessages(null);
                closeDialog();
            }
        });
    }

    public void openDialog() {

        // Calling openDialog again before the delayed show runs clears the earlier request, so
        // calls at 0 ms and 300 ms give a single show at 800 ms.
        if (!isShowing() && !((Activity) mContext).isFinishing()) {

            // The guard is checked when openDialog is called and again when the delayed show runs
            // 500 ms later.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed()) {
                        return;
                    }

                    LolipopStatsDialog.super.openDialog();

                    // The window size is set after showing: full width, with the height fitted to
                    // the content.
                    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The auto-close is timed from the moment of showing, so a dialog shown at 500
                    // ms closes at 8500 ms after the call.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeDialog();
                        }
                    }, 8000);
                }

            }, 500);

        }
    }

    public void closeDialog() {

        if (isShowing() && !((Activity) mContext).isFinishing()) {
            // Dismisses directly instead of going through the base closeDialog.
            dismiss();
        }
    }
}
