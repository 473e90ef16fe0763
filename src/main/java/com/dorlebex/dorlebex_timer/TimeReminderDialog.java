package com.dorlebex.dorlebex_timer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.FontManagerUtil;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.ui.dialogs.BaseDialog;

/**
 * Top-of-screen reminder of the time left. It closes on back, an outside touch or a tap on its
 * body, and closes itself 5 seconds after openDialog(long).
 */
public class TimeReminderDialog extends BaseDialog
{

    /* -------------------------------------------------------- */
    /* Constants ------------------------------------------------------------- */
    /* -------------------------------------------------------- */
    private static final String TAG = TimeReminderDialog.class.getSimpleName();

    /* -------------------------------------------------------- */
    /* Members --------------------------------------------------------------- */
    /* -------------------------------------------------------- */
    private Context mContext;
    private View mRootView;
    private GeneralUtils.StaticHandler mStaticHandler;
    private TimeReminderDialogListener mTimeReminderDialogListener;

    //ui
    private TextView mTimeLeftTextView;
    private TextView mAddTimeButton;

    /* -------------------------------------------------------- */
    /* Life Cycle ------------------------------------------------------------ */
    /* -------------------------------------------------------- */
    public TimeReminderDialog(Context context)
    {
        super(context, R.style.TimeReminderDialogStyle);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        //remove dialog title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //set dialog view
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // closeDialog casts this to Activity, so the context passed in must be an Activity.
        mContext = context;
        mRootView = inflater.inflate(R.layout.time_reminder_dialog, null, false);

        //set dialog gravity
        getWindow().setGravity(Gravity.TOP);

        //set dialog window type to a system overlay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, TYPE_APPLICATION_OVERLAY is the overlay type apps may use; older
            // versions take TYPE_SYSTEM_ALERT. Both need the draw-over-other-apps permission.
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        //sets whole layout elements and listeners
        initDialog();

        //set dialog view
        setContentView(mRootView);
    }

    /* -------------------------------------------------------- */
    /* Methods --------------------------------------------------------------- */
    /* -------------------------------------------------------- */

    @Override
    protected void initDialog()
    {
        super.initDialog();

        // Created first because openDialog and closeDialog both post to or clear this handler.
        initStaticHandler();

        // Must run before initTextFields, which sets the font on mAddTimeButton; that field is
        // assigned here, so reversing the order throws a NullPointerException.
        initAddTimeButton();
        initTextFields();
        initMainLayout();
    }

    private void initStaticHandler() {
        mStaticHandler = new GeneralUtils.StaticHandler();
    }

    /**
     * method that initialize the dialog's main layout.
     */
    public void initMainLayout()
    {
        //click on dialog layout to close dialog
        mRootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramView)
            {
                closeDialog();
            }
        });
    }

    /**
     * method that init the add button on dialog.
     */
    private void initAddTimeButton()
    {
        mAddTimeButton = (TextView) mRootView.findViewById(R.id.AddTimeButtonTextView);
        mAddTimeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                //notify the listener after a short delay
                v.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The listener is checked when the delayed call runs, 100 ms after the
                        // tap. The dialog itself stays open.
                        if(mTimeReminderDialogListener != null)
                        {
                            mTimeReminderDialogListener.onAddTimeClicked();
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * method that initialize the textfields on dialog.
     */
    private void initTextFields()
    {
        //get bold font of type "dosis"
        Typeface dosisBoldTypeFace = FontManagerUtil.getFont(mContext, FontManagerUtil.FONT_TYPE.DOSIS_BOLD.getValue());

        //set bold font to all textviews
        mAddTimeButton.setTypeface(dosisBoldTypeFace);

        //init main textview
        mTimeLeftTextView = (TextView) mRootView.findViewById(R.id.DialogTitleTextView);

        //set bold font to all textviews
        mTimeLeftTextView.setTypeface(dosisBoldTypeFace);
    }

    /**
     * method that converts a given seconds count into a presentable string.
     *
     * @param secondsLeft a given seconds count.
     * @return a presentable string of the given seconds count.
     */
    public static String convertSecondsLeftToPresentableString(Context context, long secondsLeft)
    {
        // Examples: 0 gives only the time-up text, with no "time left" line. 45 gives "45" plus
        // the seconds text, a newline, then the time-left text. 3725 is 62 min 5 s, which gives
        // "1" plus the hour text, the "and" text, "2" and the minutes text; leftover seconds are
        // dropped once a full minute remains. 3600 gives "1" plus the hour text and no minutes
        // part.
        String result = "";
        AppLogger.printDebbugLog(TAG, ">>>TIMER: secondsLeft = " + String.valueOf(secondsLeft));

        //get seconds left and minutes left
        int minutes = (int) (secondsLeft / 60);
        // Java's remainder keeps the sign of the dividend, so -30 gives minutes 0 and seconds -30,
        // which is shown as "-30" seconds.
        long seconds = secondsLeft % 60;

        //if time left = 0
        if(minutes == 0 && seconds == 0)
        {
            result = context.getString(R.string.SorryTimeUp);
        }
        else
        {
            //if minutes left
            if (minutes > 0)
            {
                //get hours
                int hours = minutes / 60;
                minutes = minutes % 60;

                //if at least 1 hour
                if (hours > 0)
                {
                    //add hours count and string
                    result += String.valueOf(hours);
                    // The singular text is used only for exactly 1 hour; minutes always use the
                    // same text.
                    if (hours == 1)
                    {
                        result += context.getString(R.string.TimeLeftHour);
                    } else
                    {
                        result += context.getString(R.string.TimeLeftHours);
                    }

                    //if at least 1 minute
                    if (minutes > 0)
                    {
                        //add minutes count and string
                        result += context.getString(R.string.TimeLeftAnd);
                        result += String.valueOf(minutes);
                        result += context.getString(R.string.TimeLeftMinutes);
                    }

                } else
                {
                    //add minutes count and string
                    result += String.valueOf(minutes);
                    result += context.getString(R.string.TimeLeftMinutes);
                }

            } else
            {
                //add seconds count and string
                result += String.valueOf(seconds);
                result += context.getString(R.string.TimeLeftSeconds);
            }

            result += "\n";
            result += context.getString(R.string.TimeLeft);
        }

        AppLogger.printDebbugLog(TAG, ">>>TIMER: secondsLeft = " + result);
        return result;
    }

    public void openDialog(long secondsLeft)
    {
        //init views
        mAddTimeButton.setText(R.string.AddTime);
        mTimeLeftTextView.setText(convertSecondsLeftToPresentableString(mContext, secondsLeft));

        // Full width and content height, so the reminder spans the screen across the top.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //clear old stopDialog message
        mStaticHandler.removeCallbacksAndMessages(null);

        // Earlier callbacks are removed first, so reopening restarts the 5 s countdown rather than
        // an older one closing the new showing early.
        mStaticHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                //auto close dialog
                closeDialog();
            }
        }, 5 * 1000);

        super.openDialog();
    }

    @Override
    public void closeDialog()
    {
        //clear old stopDialog message
        mStaticHandler.removeCallbacksAndMessages(null);

        //if dialog already opened and activity is not on finish stage
        if(isShowing() && !((Activity) mContext).isFinishing())
        {
            super.closeDialog();
        }
    }

    /* -------------------------------------------------------- */
    /* Interface ------------------------------------------------------------- */
    /* -------------------------------------------------------- */
    public interface TimeReminderDialogListener
    {
        void onAddTimeClicked();
    }

    /* -------------------------------------------------------- */
    /* Setters --------------------------------------------------------------- */
    /* -------------------------------------------------------- */
    public void setTimeReminderDialogListener(TimeReminderDialogListener listener)
    {
        mTimeReminderDialogListener = listener;
    }
}
