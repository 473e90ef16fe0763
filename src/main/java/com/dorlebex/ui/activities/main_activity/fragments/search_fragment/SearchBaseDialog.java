package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Base of the search screen dialogs: keeps the activity that opened the dialog, so subclasses can
 * copy its window state.
 */
public class SearchBaseDialog extends Dialog {

    protected Activity mCallingActivity;

    public SearchBaseDialog(Context context, int themeResId) {
        super(context, themeResId);

        Context base = context;
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (base instanceof Activity) {
            mCallingActivity = (Activity) base;
            setOwnerActivity(mCallingActivity);
        }
    }
}
