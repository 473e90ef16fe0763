/*
 * A LinearLayout whose only setup, reached from each of its four constructors, is a fixed solid
 * background color.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ParentalLockView extends LinearLayout {

    public ParentalLockView(final Context context) {
        super(context);
        init();
    }

    public ParentalLockView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParentalLockView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ParentalLockView(final Context context, final AttributeSet attrs, final int defStyleAttr,
                            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        layout();
    }

    /**
     * This no-argument private method is separate from View's four-argument layout method and does
     * not take part in the layout pass.
     */
    private void layout() {
        setBackgroundColor(0xff0000ff);
    }
}
