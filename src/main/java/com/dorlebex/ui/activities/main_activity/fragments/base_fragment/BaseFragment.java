/*
 * Base for the app's fragments. It remembers the created view so the soft keyboard can be hidden
 * on request and again on every pause. It also forwards top-bar touch coordinates to mTopBar,
 * which is never set here, so top-bar delegation does nothing until a subclass assigns it.
 */
package com.dorlebex.ui.activities.main_activity.fragments.base_fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.ui.custom_views.TopBar;

public abstract class BaseFragment extends Fragment {

    // ========================
    // Data Members
    // ========================
    private final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Set in onViewCreated; onPause uses its window token to hide the keyboard, and skips hiding
     * while it is still null.
     */
    private View mView;
    protected TopBar mTopBar;

    // ========================
    // Life Cycle Methods
    // ========================
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
    }

    // ========================
    // Public Methods
    // ========================
    public void hideKeyboard(EditText v) {
        // A null EditText is ignored. Otherwise the keyboard is hidden for its window with no
        // flags.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    0);
        }
    }

    /**
     * Does nothing here; subclasses override it to react to bottom-bar touches at screen
     * coordinates x, y.
     */
    public void delegateBottomBarClick(int x, int y) {
    }

    public void delegateTopBarClick(int x, int y) {
        if (mTopBar != null) {
            mTopBar.checkTouchAndPerfomClickIfNeeded(x, y);
        }
    }

    // ========================
    // Life Cycle Methods
    // ========================

    @Override
    public void onPause() {
        // Any exception while hiding the keyboard, such as getActivity() returning null after
        // detach, is logged and swallowed, so super.onPause() still runs.
        if (mView != null) {
            try {
                InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to close keyboard: " + e.getMessage());
            }
        }
        super.onPause();
    }
}
