/*
 * Dialog in which the user drags a lock icon onto a landing area to exit. It sizes its panel from
 * the screen, sets fonts, and wires a close button and a "too easy" button to the listener.
 * Touches on the icon go through onTouch to DragLockIconToExitDialogHelper: down starts the
 * pick-up animation, move drags the icon and updates the overlap glow, and up either reports
 * onCanExit or animates the icon back. The helper is initialised only once the icon's layout has
 * finished, because its screen position and size are not known before then.
 */
package com.dorlebex.ui.dialogs.drag_lock_icon_to_exit_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.ui.dialogs.BaseDialog;

public class DragLockToExitDialog extends BaseDialog implements View.OnTouchListener {

    /**
     * Cast to Activity in refreshLayout, openDialog and closeDialog, so the dialog must be built
     * with an Activity context or those calls throw ClassCastException.
     */
    private Context mContext;
    private View mRootView;

    private ImageView mLockIcon;
    private ImageView mLockArea;

    private DragLockToExitDialogListener mDragLockToExitDialogListener;

    public DragLockToExitDialog(Context context) {
        super(context, R.style.BlackSemiTransparentBackground);

        /*
         * notify the base class; we want the dialog cancelable; canceling a dialog triggers call to onCancel()
         */
        setCancelable(true);

        /*
         * notify the base class; we want the dialog to close on outside touch
         */
        setCanceledOnTouchOutside(true);
        /* remove the default dialog title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Register the context
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.drag_lock_to_exit_dialog_layout, null, false);

        // Runs before setContentView because every init step looks views up in mRootView directly,
        // not in the window.
        initDialog();

        setContentView(mRootView);
    }

    /**
     * Rebuilds the whole view tree only while the dialog is showing and its Activity isn't
     * finishing. The new icon view triggers a fresh helper init after its layout completes.
     */
    public void refreshLayout() {
        if ((isShowing()) && (!((Activity) mContext).isFinishing())) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = inflater.inflate(R.layout.drag_lock_to_exit_dialog_layout, null, false);

            initDialog();

            setContentView(mRootView);
        }
    }

    @Override
    protected void initDialog() {
        super.initDialog();

        initMainLayout();

        initXButton();
        initTextFields();
        initTooEasyButton();

        initLockArea();
        initLockIcon();
    }

    private void initLockIcon() {
        mLockIcon = (ImageView) mRootView.findViewById(R.id.DragableLockIconImageView);

        // Position and size are read after layout, since before the first layout pass getWidth
        // returns 0 and the screen location isn't final.
        GeneralUtils.setOnGlobalLayoutFinishListener(mLockIcon, new GeneralUtils.OnGlobalLayoutFinishedListener() {

            @Override
            public void onLayoutFinished() {
                int[] defaultLockIconPosition = new int[2];
                mLockIcon.getLocationOnScreen(defaultLockIconPosition);

                DragLockIconToExitDialogHelper.init(mContext, new Point(defaultLockIconPosition[0],
                        defaultLockIconPosition[1]), mLockIcon.getWidth(), mLockIcon.getHeight());
            }
        });

        // The dialog handles the icon's touches itself; onTouch returns true, so the icon consumes
        // every event it gets.
        mLockIcon.setOnTouchListener(this);
    }

    private void initLockArea() {
        mLockArea = (ImageView) mRootView.findViewById(R.id.DynamicLockAreaImageView);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // The landing area starts fully transparent; animateLandingArea raises its alpha as
            // the icon overlaps it.
            mLockArea.setAlpha(0F);
        } else {
            // API version < 11
            mLockArea.getDrawable().setAlpha(0);
        }
    }

    private void initTextFields() {
        Typeface dosisBold = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());
        Typeface dosisMedium = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_MEDIUM.getValue());

        TextView dialogTitle = (TextView) mRootView.findViewById(R.id.DialogTitle);
        dialogTitle.setTypeface(dosisBold);

        TextView instructionLableTextView = (TextView) mRootView.findViewById(R.id.InstructionLableTextView);
        instructionLableTextView.setTypeface(dosisBold);

        TextView tooEasyLable = (TextView) mRootView.findViewById(R.id.TooEasyLable);
        tooEasyLable.setTypeface(dosisMedium);

        TextView bottomButtonTextView = (TextView) mRootView.findViewById(R.id.BottomButtonTextView);
        bottomButtonTextView.setTypeface(dosisMedium);
    }

    private void initTooEasyButton() {
        View tooEasyButtonContainer = mRootView.findViewById(R.id.TooEasyButtonContainer);
        tooEasyButtonContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback fires 100 ms after the click, and the listener is null-checked at
                // that moment, so a listener removed in between is skipped.
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mDragLockToExitDialogListener != null) {
                            mDragLockToExitDialogListener.onTooEasyClicked();
                        }

                    }
                }, 100);
            }
        });
    }

    private void initMainLayout() {
        // Normal-size screens get a panel of 80% by 90% of the shorter screen side, and all other
        // sizes get 55% by 80%. With a 720 px shorter side on a normal screen, that is 576 x 648.
        // The cast below requires the panel's parent to be a RelativeLayout.
        int screenLayout = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        float widthFactor;
        float heightFactor;

        if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            widthFactor = 0.8f;
            heightFactor = 0.9f;
        } else {
            widthFactor = 0.55f;
            heightFactor = 0.8f;
        }

        int screenSize = Math.min(DeviceUtils.getScreenSize(mContext, true),
                DeviceUtils.getScreenSize(mContext, false));
        View dialogMainLayout = mRootView.findViewById(R.id.DialogMainLayout);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialogMainLayout.getLayoutParams();
        params.width = (int) (screenSize * widthFactor);
        params.height = (int) (screenSize * heightFactor);
        dialogMainLayout.setLayoutParams(params);
    }

    private void initXButton() {
        View xButton = mRootView.findViewById(R.id.WhiteXButton);
        xButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    @Override
    public void openDialog() {
        // Guards against showing twice or showing over a finishing Activity.
        if ((!isShowing()) && (!((Activity) mContext).isFinishing())) {
            super.openDialog();
        }
    }

    @Override
    public void closeDialog() {
        // Guards against dismissing twice or dismissing during Activity teardown.
        if ((isShowing()) && (!((Activity) mContext).isFinishing())) {
            super.closeDialog();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction is compared unmasked, so pointer actions and ACTION_CANCEL match no case and
        // only reach the invalidate below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press during the return animation is ignored, so the pick-up chain never
                // replaces the return AnimationSet.
                if (!DragLockIconToExitDialogHelper.sIsLockIconDefaultPositionAnimationInProgress) {
                    DragLockIconToExitDialogHelper.startPickLockAnimation(mLockIcon);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!DragLockIconToExitDialogHelper.sIsLockIconDefaultPositionAnimationInProgress) {
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    // Moves the icon first and then measures overlap, so the coverage is computed
                    // from the icon's new screen position.
                    DragLockIconToExitDialogHelper.dragLockIcon(mLockIcon, mLockArea, rawX, rawY);
                    DragLockIconToExitDialogHelper.animateLandingArea(mLockIcon, mLockArea);
                }
                break;

            case MotionEvent.ACTION_UP:
                // The up case does not check the in-progress flag; it acts on whatever sIsCanExit
                // the last move left.
                if (DragLockIconToExitDialogHelper.sIsCanExit) {
                    if (mDragLockToExitDialogListener != null) {
                        mDragLockToExitDialogListener.onCanExit();
                    }
                } else {
                    DragLockIconToExitDialogHelper.resetScreen(mLockIcon, mLockArea);
                }

                break;
        }

        // Requests a redraw after every event, including actions no case handles.
        mRootView.invalidate();

        return true;
    }

    public void setDragLockToExitDialogListener(DragLockToExitDialogListener dragLockToExitDialogListener) {
        mDragLockToExitDialogListener = dragLockToExitDialogListener;
    }

    /* Events Callbacks interface */
    public interface DragLockToExitDialogListener {

        /**
         * Called 100 ms after the "too easy" control is clicked.
         */
        public void onTooEasyClicked();

        /**
         * Called on release when the icon overlaps the landing area by more than 20% of its own
         * area; the dialog does not close itself here.
         */
        public void onCanExit();
    }

}
