/*
 * Shows a full-screen, non-cancelable month and year picker built from two list views. A tap on a
 * row marks it selected in its adapter, stores its text in BirthdateData and scrolls the row
 * toward a shared vertical middle point. Once the lists are laid out, programmatic clicks
 * preselect the starting month and year. The OK button rejects a month after the current month in
 * the current year with a toast. Otherwise it reports the month number, the year and a combined
 * string to the listener, then closes.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.ui.adapters.BirthdateListViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class BirthdateDialog extends BaseDialog {

    private final String TAG = BirthdateDialog.class.getSimpleName();
    /**
     * Duration in milliseconds for the animated scrolls that follow the first one.
     */
    private final int SMOOTH_SCROLL_DURATION = 300;
    private View mRootView;
    private Context mContext;
    private ListView mMonthListView;
    private ListView mYearListView;
    private BirthdateData mBirthdateData;
    /**
     * Screen y coordinate that tapped rows are scrolled toward; only the month list's layout
     * callback computes it, and both lists use it. It is 0 until then.
     */
    private int mListViewMiddlePoint;

    private BirthdateDialogListener mBirthdateDialogListener;
    /**
     * These flags make each list's first scroll, triggered by the programmatic preselection,
     * instant, while later taps animate.
     */
    private boolean mIsInitMonthListView;
    private boolean mIsInitYearListView;

    public BirthdateDialog(Context context, BirthdateDialogListener birthdateDialogListener) {
        super(context, R.style.BasicDialogStyle);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mRootView = LayoutInflater.from(context).inflate(R.layout.birthdate_dialog_layout, null, false);
        mBirthdateDialogListener = birthdateDialogListener;
        mContext = context;
        // If inflation yields null, initDialog never runs, so mBirthdateData and the list views
        // stay null.
        if (mRootView != null) {
            this.setContentView(mRootView);
            initDialog();
        }
        // Copies the current window attributes and widens them to MATCH_PARENT in both directions
        // so the dialog fills the screen rather than the theme's default size.
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        Window window = this.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initListViews();
        initActionButton();

    }

    private void initActionButton() {
        ((Button) mRootView.findViewById(R.id.ActionButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //Log birthdate OK button click
                LogEventHelperTypeClick.sendBirthdateDialogOkButtonClickLog(mContext);

                // Today's year and month in the default time zone, used to reject future dates.
                GregorianCalendar greg = (GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getDefault());
                //It is currently not possible to pick a future date
                if (mBirthdateData.mMonth != null &&
                        mBirthdateData.mYear != null &&
                        Integer.valueOf(mBirthdateData.mYear) == greg.get(Calendar.YEAR) &&
                        (Integer.valueOf(convertMonthToString(mBirthdateData.mMonth))) > greg.get(Calendar.MONTH) + 1) {
                    DorlebexApplication.getApplicationInstance().getToastManager().showToast(R.string.CreateKidAccountIvalidBirthdateErrorText, Toast.LENGTH_SHORT);
                    return;
                } else {
                    if (mBirthdateDialogListener != null) {
                        // Passes the month as its index string, the year text, and the two joined
                        // by getBirthDateAsString.
                        mBirthdateDialogListener.onBirthdateSelected(convertMonthToString(mBirthdateData.mMonth),
                                mBirthdateData.mYear, getBirthDateAsString(mBirthdateData.mMonth, mBirthdateData.mYear));
                    }
                    closeDialog();
                }

            }
        });
    }

    private void initListViews() {
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years run from currentYear minus MAX_KID_AGE up to currentYear inclusive, oldest first;
        // a MAX_KID_AGE of 12 gives 13 entries.
        int startYear = currentYear - mContext.getResources().getInteger(R.integer.MAX_KID_AGE);
        int endYear = currentYear;
        List<String> yearList = new ArrayList<String>();
        for (int i = startYear; i <= endYear; i++) {
            yearList.add(String.valueOf(i));
        }
        String monthArray[] = mContext.getResources().getStringArray(R.array.MonthArray);
        // Drops the first MonthArray entry, so list position p shows MonthArray[p + 1].
        String modifiedMonthArray[] = new String[monthArray.length - 1];
        for (int i = 0; i < modifiedMonthArray.length; i++) {
            modifiedMonthArray[i] = monthArray[i + 1];
        }

        final BirthdateListViewAdapter monthAdapter = new BirthdateListViewAdapter(mContext, modifiedMonthArray);
        mMonthListView = (ListView) mRootView.findViewById(R.id.MonthListView);
        mMonthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                monthAdapter.setSelectedIndex(position);
                monthAdapter.notifyDataSetChanged();
                // The stored month is the adapter's current item text, taken after the new
                // selected index is set.
                mBirthdateData.mMonth = monthAdapter.getCurrentItemData();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int listTopPosition = location[1];
                // The distance is the row's screen top minus the middle point, and smoothScrollBy
                // moves the content by that many pixels. A row whose top is 100 px below the
                // middle point is scrolled up by 100 px.
                int distanceFromListViewMiddlePoint = listTopPosition - mListViewMiddlePoint;
                if (mIsInitMonthListView) {
                    mMonthListView.smoothScrollBy(distanceFromListViewMiddlePoint, SMOOTH_SCROLL_DURATION);
                } else {
                    mIsInitMonthListView = true;  //the first scroll is done without animation
                    mMonthListView.smoothScrollBy(distanceFromListViewMiddlePoint, 0);
                }
            }
        });
        mMonthListView.setAdapter(monthAdapter);

        String[] yearsArray = yearList.toArray(new String[0]);
        final BirthdateListViewAdapter yearAdapter = new BirthdateListViewAdapter(mContext, yearsArray);
        mYearListView = (ListView) mRootView.findViewById(R.id.YearListView);
        mYearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                yearAdapter.setSelectedIndex(position);
                yearAdapter.notifyDataSetChanged();
                mBirthdateData.mYear = yearAdapter.getCurrentItemData();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int listTopPosition = location[1];
                int distanceFromListViewMiddlePoint = listTopPosition - mListViewMiddlePoint;
                if (mIsInitYearListView) {
                    mYearListView.smoothScrollBy(distanceFromListViewMiddlePoint, SMOOTH_SCROLL_DURATION);
                } else {
                    mIsInitYearListView = true;  //the first scroll is done without animation
                    mYearListView.smoothScrollBy(distanceFromListViewMiddlePoint, 0);
                }
            }
        });
        mYearListView.setAdapter(yearAdapter);

        // Created before the layout callbacks below fire their programmatic clicks, which write
        // into it.
        mBirthdateData = new BirthdateData();

        // The starting rows come from the adapter's MIDDLE, with the year list 9 rows past it.
        // setSelectionFromTop only positions the lists and does not call the click handlers, so no
        // values are stored yet.
        mYearListView.setSelectionFromTop(yearAdapter.MIDDLE + 9, 0);
        mMonthListView.setSelectionFromTop(monthAdapter.MIDDLE, 0);

        GeneralUtils.setOnGlobalLayoutFinishListener(mMonthListView, new GeneralUtils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                int itemPadding = mContext.getResources().getDimensionPixelSize(R.dimen.BirthdateDialogItemPadding);
                int[] location = new int[2];
                mMonthListView.getLocationOnScreen(location);
                int listTopPosition = location[1];
                int listviewHeight = mMonthListView.getHeight();
                // The middle point is the list top plus half its height, minus the item padding. A
                // list at y 200 with height 600 and padding 30 gives 200 + 300 - 30 = 470.
                mListViewMiddlePoint = listTopPosition + (listviewHeight / 2) - itemPadding;
                // This must follow the line above because the click handler uses the middle point.
                // Since the list itself is passed as the clicked view, the handler measures the
                // list's own top: with the numbers above, the first scroll is 200 - 470 = -270 px,
                // applied without animation.
                mMonthListView.performItemClick(mMonthListView, monthAdapter.MIDDLE, 0);
            }
        });

        GeneralUtils.setOnGlobalLayoutFinishListener(mYearListView, new GeneralUtils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                // Relies on the month callback having already set mListViewMiddlePoint; if this
                // one runs first, the year list scrolls relative to 0.
                mYearListView.performItemClick(mYearListView, yearAdapter.MIDDLE + 9, 0);
            }
        });
    }


    @Override
    public void openDialog() {
        // Shows the dialog only if it is not already visible and the Activity is not finishing.
        if (!isShowing() && !((Activity) mContext).isFinishing()) {
            super.openDialog();
        }
    }

    @Override
    public void closeDialog() {
        if (isShowing() && !((Activity) mContext).isFinishing()) {
            super.closeDialog();
        }
    }

    public interface BirthdateDialogListener {

        /**
         * Receives the month index string, the year text and the combined "month, year" string.
         */
        public void onBirthdateSelected(String month, String year, String birdthDateAsString);
    }

    /**
     * Holds the display text of the selected month and year; each stays null until its list
     * receives a click.
     */
    private class BirthdateData {

        public String mMonth;
        public String mYear;

        public BirthdateData() {
        }
    }

    /**
     * Joins the two values with a comma and a space, so month M and year Y give "M, Y".
     */
    private String getBirthDateAsString(String month, String year) {
        String bdStr = month + ", ";
        return bdStr += year;
    }

    /**
     * Returns the matching MonthArray index as a string; if entries repeat, the last match wins.
     * It returns null when nothing matches, including when month is null. For months shown in the
     * list, the result runs from 1 to the array length minus 1.
     */
    private String convertMonthToString(String month) {
        String monthArray[] = mContext.getResources().getStringArray(R.array.MonthArray);
        String resNum = null;
        for (int i = 0; i < monthArray.length; i++) {
            if (monthArray[i].equals(month)) {
                resNum = String.valueOf(i);
            }
        }
        return resNum;
    }
}
