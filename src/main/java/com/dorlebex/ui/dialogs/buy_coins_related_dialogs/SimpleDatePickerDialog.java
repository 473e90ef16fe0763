/*
 * Date picker dialog that lets the user choose only a month and year. The constructor turns off
 * the picker's calendar view, and onCreate looks up the system day field by resource name and
 * hides it when the field is found. onDateChanged is overridden with an empty body, so the
 * superclass's handling of date changes does not run.
 */
package com.dorlebex.ui.dialogs.buy_coins_related_dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.dorlebex.lib.util.AppLogger;

public class SimpleDatePickerDialog extends DatePickerDialog {

    private final String TAG = SimpleDatePickerDialog.class.getName();

    public SimpleDatePickerDialog(Context context, int themeResId,
                                  OnDateSetListener listener, int year, int monthOfYear,
                                  int dayOfMonth) {
        // Passes android.R.style.Theme_Dialog to the superclass in place of the themeResId
        // argument.
        super(context, android.R.style.Theme_Dialog, listener, year, monthOfYear, dayOfMonth);
        initDialog();
    }

    /**
     * Initialises the default fields
     */
    private void initDialog(){
        getDatePicker().setCalendarViewShown(false);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month,
                                    int day) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Resources resources = getContext().getResources();
            //Hides the system day picker so only month and year can be chosen
            int dayViewId = resources.getIdentifier("android:id/day", null, null);
            // getIdentifier returns 0 when no such id exists, so a platform without that field
            // keeps its day column visible; any exception is only logged.
            if (dayViewId != 0) {
                final View dayPickerView = findViewById(dayViewId);
                if (dayPickerView != null) {
                    dayPickerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e){
            AppLogger.printErrorLog(TAG, "Can't hide the day field: " + e.getMessage());
        }
    }
}
