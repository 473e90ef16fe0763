/*
 * Shows a full-width strip pinned to the top of the screen in an overlay window, with a time-left
 * text and an add-time button, by adding this LinearLayout directly to the WindowManager.
 * showPopup inflates the reminder layout into it hidden, waits for layout so the height is known,
 * and slides it down. When the slide-in ends, a 5-second post on animationHandler starts the
 * slide-up, whose end removes the window. Touching the content starts the slide-up at once and
 * drops the pending post, while the add-time button removes the window at once and notifies the
 * listener.
 */
package com.dorlebex.dorlebex_timer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;

public class TimeReminderSystemAlertDialogPopup extends LinearLayout
{

    /* -------------------------------------------------------- */
    /* Members --------------------------------------------------------------- */
    /* -------------------------------------------------------- */
    private Context context;
    /**
     * Inflated content added inside this layout; it is the view that slides and gets hidden, while
     * this layout is what the window holds.
     */
    private View mRootView;
    /**
     * Set in showPopup and kept to remove this popup from the window later.
     */
    private WindowManager wm;
    /**
     * Posts and cancels the delayed auto-hide; only the listener constructor creates it, and the
     * handlers set up in showPopup rely on it.
     */
    private MyHandler animationHandler;
    private IOnTimeRemindPopupListener mRemindPopupListener;

    //ui
    private TextView mDialogTitle, mAddTimeButton;
    /**
     * Watched for the end of layout, which starts the slide-in.
     */
    private RelativeLayout mMainDialogLaout;

    //animation
    private TranslateAnimation appearSliderAnimation;

    /* -------------------------------------------------------- */
    /* Life Cycle ------------------------------------------------------------ */
    /* -------------------------------------------------------- */
    public TimeReminderSystemAlertDialogPopup(Context paramContext, IOnTimeRemindPopupListener listener)
    {
        super(paramContext);
        context = paramContext;
        animationHandler = new MyHandler();
        mRemindPopupListener = listener;
    }

    /**
     * Layout-inflation constructors; they neither create animationHandler nor set a listener.
     */
    public TimeReminderSystemAlertDialogPopup(Context paramContext,
                                              AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        context = paramContext;
    }

    public TimeReminderSystemAlertDialogPopup(Context paramContext,
                                              AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
        context = paramContext;
    }

    /* -------------------------------------------------------- */
    /* Methods --------------------------------------------------------------- */
    /* -------------------------------------------------------- */

    public void showPopup(int timeLeft)
    {
        AppLogger.printWarningLog("SHOW POPUP REMINDER DIALOG");
        //get root view
        mRootView = LayoutInflater.from(context).inflate(R.layout.time_reminder_dialog, null);
        // Starts hidden so it does not show at rest before the slide-in moves it above the screen;
        // showAnimation makes it visible when the animation starts.
        mRootView.setVisibility(View.INVISIBLE);

        //set base linear layout layout param
        LayoutParams baseLayoutParam = new LayoutParams(
                //width
                ViewGroup.LayoutParams.MATCH_PARENT,
                //height
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if(mRootView != null)
        {
            //add root view
            addView(mRootView, baseLayoutParam);

            //get bold font of type "dosis"
            Typeface dosisBoldTypeFace = FontManagerUtil.getFont(context, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());

            //init views
            mDialogTitle = (TextView)mRootView.findViewById(R.id.DialogTitleTextView);
            mMainDialogLaout = (RelativeLayout) mRootView.findViewById(R.id.MainDialogLayout);
            mAddTimeButton = (TextView)mRootView.findViewById(R.id.AddTimeButtonTextView);
            mDialogTitle.setTypeface(dosisBoldTypeFace);
            mAddTimeButton.setTypeface(dosisBoldTypeFace);


            /* on global layout finish */
            GeneralUtils.setOnGlobalLayoutFinishListener(mMainDialogLaout, new GeneralUtils.OnGlobalLayoutFinishedListener() {
                @Override
                public void onLayoutFinished() {
                    // The slide-in offset uses getHeight(), which is 0 before layout, so the
                    // animation waits for layout to finish.
                    showAnimation(mRootView);
                }
            });

            /*Set dialog title*/
            mDialogTitle.setText(TimeReminderDialog.convertSecondsLeftToPresentableString(context, timeLeft));

            // Show
            wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            // TYPE_PHONE is used before API 26, as it receives touches; from API 26, apps must use
            // TYPE_APPLICATION_OVERLAY.
            int typeParams = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                typeParams = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            // Not focusable, so keys and input focus stay with the window behind; not touch modal,
            // so touches outside the strip reach other windows; watch outside touch asks for an
            // outside event on such touches. The flags are distinct bits, so adding them equals
            // OR-ing them, and TRANSLUCENT keeps transparent parts of the layout see-through.
            WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                    , typeParams, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    + WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    , PixelFormat.TRANSLUCENT);

            // Pinned to the top edge, matching the slide in from above.
            localLayoutParams.gravity = Gravity.TOP;

            mAddTimeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getRootView() resolves to this popup, since it is the view added to the
                    // window; the check makes a tap after removal skip removeView, which throws
                    // for a view the window does not hold.
                    if(getRootView() != null && getRootView().isShown())
                    {
                        getRootView().setVisibility(View.INVISIBLE);

                        //if field is defined
                        if (appearSliderAnimation != null) {
                            //stop animation
                            appearSliderAnimation.cancel();
                        }

                        if (wm != null && getRootView() != null) {
                            //remove view from window
                            wm.removeView(getRootView());
                        }

                        if(mRemindPopupListener != null)
                        {
                            // Notified only when this tap removed the popup.
                            mRemindPopupListener.onAddTimeClick();
                        }
                    }

                    //reset animation
                    mRootView.clearAnimation();

                    //clear old handler messages
                    animationHandler.removeCallbacksAndMessages(null);
                }
            });

            // Any touch reaching the content starts the slide-up early and cancels the pending
            // 5-second auto-hide.
            mRootView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if(getRootView() != null && getRootView().isShown())
                    {
                        hideAnimation(mRootView);
                    }

                    //clear old handler messages
                    animationHandler.removeCallbacksAndMessages(null);

                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs.
                    return false;
                }
            });


            // This layout, not mRootView, becomes the window; the removal calls reach the same
            // view through getRootView().
            wm.addView(this, localLayoutParams);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * method that shows a popup animation.
     * @param v view to slide in.
     */
    private void showAnimation(final View v)
    {
        //get display metrics density
        float density = context.getResources().getDisplayMetrics().density;

        //convert a 25dp offset into pixels
        int offset = (int) Math.ceil(density * 25);

        AnimatorSet dialogAnimatorSet = new AnimatorSet();
        // Slides from fully above the top edge to rest: with density 2.0 and a height of 200 px
        // the offset is ceil(50) = 50, so it starts at -250 px.
        dialogAnimatorSet.play(ObjectAnimator.ofFloat(v, "translationY",
                -v.getHeight() - offset, 0));
        dialogAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // 200 ms, easing in and out.
        dialogAnimatorSet.setDuration(200);
        dialogAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // Made visible only now, when it is already placed above the screen.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                //wait 5 seconds auto close.
                animationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Auto-hides 5 s after the slide-in ends, unless a touch or the add-time
                        // button cleared the handler first.
                        hideAnimation(mRootView);
                    }
                }, 5000);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });

        //run animation
        dialogAnimatorSet.start();
    }

    /**
     * method that hides a popup animation.
     * @param v view to slide out.
     */
    private void hideAnimation(final View v)
    {
        //get display metrics density
        float density = context.getResources().getDisplayMetrics().density;

        //convert a 25dp offset into pixels
        int offset = (int) Math.ceil(density * 25);

        AnimatorSet dialogAnimatorSet = new AnimatorSet();
        // Reverse of the slide-in, ending at minus the height minus the same dp offset, e.g. -250
        // px for a 200 px strip at density 2.0.
        dialogAnimatorSet.play(ObjectAnimator.ofFloat(v, "translationY", 0, -v.getHeight() - offset
        ));
        // Accelerates out, and at 250 ms runs slightly longer than the slide-in.
        dialogAnimatorSet.setInterpolator(new AccelerateInterpolator());
        dialogAnimatorSet.setDuration(250);
        dialogAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                //hide view
                v.setVisibility(View.INVISIBLE);

                // A null window token means the view is no longer attached, for example after the
                // add-time button removed it, so removal is skipped.
                if (wm != null && getRootView() != null && v.getWindowToken() != null) {
                    try {
                        // removeView throws IllegalArgumentException for a view the window manager
                        // does not hold; that case is logged and ignored.
                        wm.removeView(getRootView());
                    } catch (IllegalArgumentException e) {
                        AppLogger.printErrorLog("View not found");
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });

        //run animation
        dialogAnimatorSet.start();
    }

    /* -------------------------------------------------------- */
    /* Handlers -------------------------------------------------------------- */
    /* -------------------------------------------------------- */
    @SuppressLint("HandlerLeak")
    private static class MyHandler extends Handler
    {

        /**
         * Used only to post and clear delayed runnables, so no messages are handled; it runs them
         * on the Looper of the thread that built the popup.
         */
        @Override
        public void handleMessage(Message msg) {

        }
    }

    /* -------------------------------------------------------- */
    /* Interface ------------------------------------------------------------- */
    /* -------------------------------------------------------- */
    public interface IOnTimeRemindPopupListener
    {
        /**
         * Called after the add-time tap has already removed the popup from the window.
         */
        void onAddTimeClick();
    }
}
