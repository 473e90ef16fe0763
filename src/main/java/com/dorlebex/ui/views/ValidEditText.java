/*
 * An EditText that tells an IOnValidTextListener whether it holds any text, checked each time a
 * TextWatcher is added.
 */
package com.dorlebex.ui.views;

import android.content.Context;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Custom EditText that fires the IOnValidTextListener events
 *
 */
public class ValidEditText extends EditText {

    private IOnValidTextListener _onValidTextListener;

    /**
     *
     * @param context
     *            Context.
     */
    public ValidEditText(Context context) {
        super(context);
    }

    /**
     * The length check runs only when a watcher is added, not on later edits, so the listener must
     * be set first to receive a report.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {

        super.addTextChangedListener(watcher);

        if (_onValidTextListener != null) {
            if (length() > 0) {
                _onValidTextListener.onValidText();
            } else {
                _onValidTextListener.onInvalidText();
            }
        }
    }

    /**
     * Adds a new IOnValidTextListener for the current ValidEditText.
     *
     * @param onValidTextListener
     * 			New IOnValidTextListener.
     */
    public void setIOnValidTextListener(
            IOnValidTextListener onValidTextListener) {
        _onValidTextListener = onValidTextListener;
    }
}
