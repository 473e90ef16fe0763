/*
 * Every constructor creates one loading header, installs it as the frame's header view and
 * registers it to receive the pull, refresh and reset callbacks; getHeader exposes that instance
 * so callers can configure it.
 */
package com.dorlebex.ui.custom_views.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PtrFrameLayout with the app's loading header built in.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private PtrDorlebexLoadingHeader mPtrLoadingHeader;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mPtrLoadingHeader = new PtrDorlebexLoadingHeader(getContext());
        setHeaderView(mPtrLoadingHeader);
        // setHeaderView does not register handlers, and onFinishInflate skips its own registration
        // once a header exists, so this call is what links the header to the callbacks.
        addPtrUIHandler(mPtrLoadingHeader);
    }

    public PtrDorlebexLoadingHeader getHeader() {
        return mPtrLoadingHeader;
    }
}
