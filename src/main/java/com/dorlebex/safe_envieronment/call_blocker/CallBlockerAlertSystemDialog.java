/*
 * Shows a full-screen overlay window that announces a blocked incoming call and tells a listener
 * when it closes. The constructor only stores the context, number and listener. showDialog must
 * then run to inflate the layout, fill in the number and attach this view to the WindowManager.
 * removeDialog is reached from the close button or called by the owner; it detaches the overlay
 * and then invokes the listener's onClose.
 */
package com.dorlebex.safe_envieronment.call_blocker;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dorlebex.R;
import com.dorlebex.ui.custom_views.DosisTextView;

public class CallBlockerAlertSystemDialog extends LinearLayout {

    /**
     * Invoked at the end of every removeDialog call, whether or not a window was attached.
     */
    private OnCloseBlockerDialogListener mBlockerDialogListener;
    private Context                      context;
    /**
     * Stays null until showDialog runs, which is how removeDialog tells whether there is a window
     * to detach.
     */
    private WindowManager                wm;
    private String mCallerName;
    private String mPhoneNum;
    private View                         mRootView;
    private DosisTextView mIncomingCallFromTextView;
    private DosisTextView mErrorTextView;
    private DosisTextView mPhoneTextView;

    public interface OnCloseBlockerDialogListener {
        void onClose();
    }

    public boolean performClick() {
        return super.performClick();
    }


    public CallBlockerAlertSystemDialog(Context context, String phone ,String contectName,OnCloseBlockerDialogListener listener) {
        super(context);
        this.context               = context;
        this.mBlockerDialogListener = listener;
        this.mPhoneNum = phone;
        this.mCallerName = contectName;



    }

    /**
     * Expected to run once per instance, since each call adds another inflated layout to this view
     * and adds this view to the WindowManager again.
     */
    public void showDialog(){

        mRootView = LayoutInflater.from(context).inflate(R.layout.call_blocker_dialog_dialog, null);

        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (null != mRootView) {
            addView(mRootView, params);

            //Initial the text view below
            mIncomingCallFromTextView = (DosisTextView) mRootView.findViewById(R.id.bv_incomingTitle);
            mPhoneTextView = (DosisTextView) mRootView.findViewById(R.id.bv_PhoneTitleText);
            mPhoneTextView.setText(mPhoneNum);

             mErrorTextView = (DosisTextView) mRootView.findViewById(R.id.bv_BlockTitleText);



            mRootView.findViewById(R.id.closeDialogTestBtn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button takes the same path as an external removal, so the listener
                    // fires either way.
                    removeDialog();
                }
            });

            // Show this view as a system overlay window on top of the screen
            wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
            int layout_type;
            // From Android O on, a raw numeric window type is passed instead of TYPE_PHONE for the
            // overlay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layout_type = 2038;
            } else {
                layout_type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // The window fills the whole screen in both dimensions, is translucent, and has
            // FLAG_WATCH_OUTSIDE_TOUCH as its only flag.
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    layout_type,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,PixelFormat.TRANSLUCENT);

            windowParams.gravity      = Gravity.TOP;

            wm.addView(this, windowParams);
        }

    }

    public void removeDialog() {

        // This view was added to the WindowManager as its own top-level view, so getRootView()
        // returns the same view that was added.
        if (wm != null && getRootView() != null) {
            wm.removeView(getRootView());
        }

        if (null != mBlockerDialogListener) {
            mBlockerDialogListener.onClose();
        }
    }


}
