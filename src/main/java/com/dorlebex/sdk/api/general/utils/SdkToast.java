/*
 * Shows text in a single reusable Toast with a custom rounded, bordered TextView. getSdkInstance
 * creates the instance on its first call and keeps the first context given. Later calls return
 * that instance whatever context they pass. showToast only swaps the text and duration on the
 * Toast built once in the constructor.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SdkToast {

    private static SdkToast mInstance;

    private Toast mToast;

    private TextView mTextView;

    private Context mContext;


    /**
     * mContext must be set before initToast, because generateToastLayout reads it for the dp and
     * sp conversions.
     */
    private SdkToast(Context context) {
        mContext = context;
        initToast(mContext);
    }

    public static SdkToast getSdkInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SdkToast(context);
        }

        return mInstance;
    }

    private void initToast(Context context) {
        mToast = new Toast(context);
        mToast.setView(generateToastLayout(context));
    }

    /**
     * The TextView fills the width and keeps at least two lines, ending with an ellipsis when text
     * runs over. Its 12dp padding, 1sp white border and 15dp corners are turned into pixels
     * through Utils.
     */
    private View generateToastLayout(Context context) {
        LinearLayout lytMain = new LinearLayout(context);
        lytMain.setGravity(Gravity.CENTER);

        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTextView.setMinLines(2);
        int padding = Utils.dpTOpx(mContext, 12);
        mTextView.setPadding(padding, padding, padding, padding);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#ee39b0c6"));
        drawable.setStroke(Utils.spTOpx(mContext, 1), Color.parseColor("#ffffff"));
        drawable.setCornerRadius(Utils.dpTOpx(mContext, 15));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTextView.setBackground(drawable);
        } else {
            mTextView.setBackgroundDrawable(drawable);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lytMain.addView(mTextView, params);

        return lytMain;
    }

    /**
     * Reuses the same Toast and view on each call, so the duration is typically Toast.LENGTH_SHORT
     * or Toast.LENGTH_LONG.
     */
    public void showToast(String msg, int duration) {
        mTextView.setText(msg);
        mToast.setDuration(duration);
        mToast.show();
    }
}
