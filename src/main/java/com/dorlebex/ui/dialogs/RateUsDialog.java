/*
 * Asks the user to rate the app on a star bar, then routes them by score after the dialog closes:
 * five stars goes to the store callback, anything lower to the report callback. Choosing any score
 * logs it, updates the texts, fades in the action container and permanently clears the
 * "needLounch" preference. The static checkIfLounchNeeded reads that preference along with a
 * last-shown time and a skip count to decide whether to show the dialog at all. The dismiss
 * listener logs how long the dialog stayed up and which screen opened it.
 */
package com.dorlebex.ui.dialogs;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.ui.custom_views.DosisTextView;

public class RateUsDialog extends BaseDialog {

    /**
     * 604800000 ms = 7 × 24 × 3600 × 1000, i.e. seven days between automatic shows.
     */
    private static final long LOUNCH_TIME_DEFINITION = 604800000;
    /**
     * Compared by equality with the stored skip count, which checkIfLounchNeeded resets to 0 on
     * each show.
     */
    private static final long NUM_OF_SKIPS_BEFORE_NEXT_LOUNCH = 4;

    /**
     * May be null; the action button then only logs and closes the dialog.
     */
    public interface IOnParentalActionListener {

        void onReport();

        void onGoToPlayStore();
    }

    private View mRootView;
    private ImageView mExitbutton;
    private Button mActionButton;
    private IOnParentalActionListener reportActionListener;
    private Context mContext;

    private ImageView mBottomIcon;
    private DosisTextView mBottomTitle;
    private DosisTextView mBottomTitle2;
    private RatingBar mRatingBar;
    private LinearLayout mGooglePlayContainer;
    /**
     * The last rating kept for routing. It is 0 until the first choice, and after that it changes
     * only when a new rating crosses between five and below five: 3 then 4 leaves it at 3.
     */
    private float rate;
    /**
     * Whether the container fade-in should play on the next rating change; cleared when a fade-in
     * finishes.
     */
    private boolean isAnimateNeeded = true;
    private RelativeLayout mainLayoutContainer;
    /**
     * Null until openDialog(String) runs; read only by the dismiss log.
     */
    private String mCallingScreen;

    public RateUsDialog(Context context, IOnParentalActionListener reportActionListener) {
        super(context, R.style.BlackSemiTransparentBackground);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.reportActionListener = reportActionListener;
        // ADJUST_RESIZE shrinks the window so it stays above the soft keyboard.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.rate_us_dialog_layout, null, false);

        this.initDialog();

        this.setContentView(mRootView);
    }

    @Override
    protected void initDialog() {
        super.initDialog();

        Typeface font = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());

        mBottomTitle = (DosisTextView) mRootView.findViewById(R.id.rate_us_title1);
        mBottomTitle2 = (DosisTextView) mRootView.findViewById(R.id.rate_us_title2);

        /////////////////////////////////////////////////////////////////
        //Exit button
        /////////////////////////////////////////////////////////////////
        mExitbutton = (ImageView) mRootView.findViewById(R.id.WhiteXButton);
        mExitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /////////////////////////////////////////////////////////////////
                // Log event
                /////////////////////////////////////////////////////////////////
                LogEventHelperTypeClick.sendRateUsDialogCloseLog(getContext());
                closeDialog();
            }
        });

        /////////////////////////////////////////////////////////////////
        // Action button
        /////////////////////////////////////////////////////////////////
        mActionButton = (Button) mRootView.findViewById(R.id.rateUsActionBtn);

        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then the click is routed on rate. Exactly 5.0 goes to
                // onGoToPlayStore; anything else goes to onReport, including 0 when no star was
                // chosen.
                closeDialog();
                if (rate == 5.0F) {
                    /////////////////////////////////////////////////////////////////
                    // Log event
                    /////////////////////////////////////////////////////////////////
                    LogEventHelperTypeClick.sendRateUsActionLog(getContext(), "Rate Us - Write Us");
                    if (reportActionListener != null) {
                        reportActionListener.onGoToPlayStore();
                    }
                } else {
                    /////////////////////////////////////////////////////////////////
                    // Log event
                    /////////////////////////////////////////////////////////////////
                    LogEventHelperTypeClick.sendRateUsActionLog(getContext(), "Rate Us - Go to Play Store");
                    if (reportActionListener != null) {
                        reportActionListener.onReport();
                    }
                }
            }
        });
        mActionButton.setTypeface(font);

        mBottomIcon = (ImageView) mRootView.findViewById(R.id.rateUsBottomIconView);
        mRatingBar = (RatingBar) mRootView.findViewById(R.id.rateUsRatingBar);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                LogEventHelperTypeClick.sendRateUsScoreSelectedLog(getContext(), String.valueOf(rating));
                // Any rating, even a low one, stops all future automatic shows.
                setNoLounchNeeded();

                if (rating == 5) {
                    mBottomTitle.setText(R.string.rate_us_dialog_thanks_leave_feedback);
                    mActionButton.setText(R.string.rate_us_dialog_go_to_google_store);
                    mBottomTitle2.setVisibility(View.INVISIBLE);
                } else {
                    mBottomTitle.setText(R.string.rate_us_dialog_how_can_we_get_better);
                    mActionButton.setText(R.string.rate_us_dialog_go_to_report);
                    mBottomTitle2.setVisibility(View.INVISIBLE);
                }

                // The fade is re-armed on the first rating and whenever the score flips between
                // five and below five: 5 then 4 flips and fades the container in again.
                if (rate == 0) {
                    rate = rating;
                    isAnimateNeeded = true;
                } else if (rating == 5.0f && rate != 5.0f || rating != 5.0f && rate == 5.0f) {
                    rate = rating;
                    isAnimateNeeded = true;
                }

                if (isAnimateNeeded) {
                    AppAnimationUtils.playFadeInAnimator(mGooglePlayContainer, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mGooglePlayContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Cleared only when the fade ends, so another change during the 250 ms
                            // fade plays it again.
                            isAnimateNeeded = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }, 250);

                }

                // After the first fade-out the icon is INVISIBLE and isShown() returns false, so
                // it fades out only once.
                if (mBottomIcon.isShown()) {
                    AppAnimationUtils.playFadeOutAnimator(mBottomIcon, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mBottomIcon.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }, 250);
                }

            }
        });

        mGooglePlayContainer = (LinearLayout) mRootView.findViewById(R.id.goGoolePlayContainer);
        // Hidden until the first rating fades it in.
        mGooglePlayContainer.setVisibility(View.INVISIBLE);

        /////////////////////////////////////////////////////////////////
        // Responsive settings
        /////////////////////////////////////////////////////////////////
        mainLayoutContainer = (RelativeLayout) mRootView.findViewById(R.id.MainLayout);
        Point screenSize = DeviceUtils.getScreenSize(this.getContext());

        // Using 70% of the shorter screen side lets the width fit either orientation: 1080 × 1920
        // gives 756 px.
        int prefferedWidth = Math.min(screenSize.x, screenSize.y);

        mainLayoutContainer.getLayoutParams().width = (int) (prefferedWidth * 0.7f);

        /////////////////////////////////////////////////////////////////
        // Log event
        /////////////////////////////////////////////////////////////////
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whether from a button, the back key or a touch outside.
                LogEventHelperTypeDialog.sendRateUsDialogLog(getContext(), mCallingScreen, getTotalDisplayDuration());
            }
        });
    }

    public void openDialog(String callingScreen) {
        if (!this.isShowing()) {
            // mContext is cast to Activity, so the dialog must be built with an Activity. Nothing
            // opens while the Activity is finishing or the dialog is already showing.
            if (!((Activity) mContext).isFinishing()) {
                this.mCallingScreen = callingScreen;
                super.openDialog();
            }
        }
    }

    @Override
    public void closeDialog() {
        if (this.isShowing()) {
            if (!((Activity) mContext).isFinishing()) {
                super.closeDialog();
            }
        }
    }

    /**
     * commit() writes synchronously. Once this is false, checkIfLounchNeeded keeps returning
     * false.
     */
    private void setNoLounchNeeded() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putBoolean("needLounch", false);
        editor.commit();

    }

    /**
     * Decides whether to show the dialog now and records the outcome. It returns true on the first
     * call, when more than seven days have passed since the last true result, or when the skip
     * count has reached four. Each true result stamps the time and zeroes the skips; each false
     * result adds a skip. Within one week, calls 2 to 5 return false with skips 1 to 4, and call 6
     * returns true. Once a rating has been chosen, it returns false without touching either value.
     */
    public static boolean checkIfLounchNeeded(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean needLounch = settings.getBoolean("needLounch", true);
        if (needLounch) {
            long lastLounchTime = settings.getLong("lastLounchTime", 0);
            int numOfSkips = settings.getInt("numOfSkips", 0);

            if (lastLounchTime == 0 || System.currentTimeMillis() - lastLounchTime > LOUNCH_TIME_DEFINITION || numOfSkips == NUM_OF_SKIPS_BEFORE_NEXT_LOUNCH) {
                //Lounch now
                SharedPreferences.Editor editor = settings.edit();
                // The call itself counts as a show: the time is recorded here whether or not the
                // caller then opens the dialog.
                editor.putLong("lastLounchTime", System.currentTimeMillis());
                editor.putInt("numOfSkips", 0);
                editor.commit();
                needLounch = true;
            } else {
                //Skip it
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("numOfSkips", numOfSkips + 1);
                editor.commit();
                needLounch = false;
            }
        }

        return needLounch;
    }

}
