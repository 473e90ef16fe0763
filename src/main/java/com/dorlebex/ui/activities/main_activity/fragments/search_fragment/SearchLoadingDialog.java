/*
 * A loading dialog that cannot be cancelled. It shows a 150 dp progress view centred on a
 * RelativeLayout built in code during onCreate. show starts the progress animation and dismiss
 * stops it. While showing, the window is kept not focusable at first and copies the calling
 * activity's system UI visibility. The cleared flag is then pushed through WindowManager.
 */
package com.dorlebex.ui.activities.main_activity.fragments.search_fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dorlebex.R;
import com.dorlebex.lib.util.ScreenUtils;

/**
 * Search fragment loading dialog
 */
public class SearchLoadingDialog extends SearchBaseDialog {

    private LoadingProgressView mLoadingProgressView;
    private RelativeLayout mRootView;

    /**
     * Back presses and outside taps cannot close the dialog, so only dismiss() ends it. The title
     * feature is requested before any content is set.
     */
    public SearchLoadingDialog(Context context) {
        super(context, R.style.SearchLoadingDialog);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The view tree is created on the first show, so mLoadingProgressView exists only from then
     * on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        setContentView(mRootView);
    }

    @Override
    public void show() {
        // The flag is set before super.show so the window does not take focus until it has the
        // activity's system UI visibility.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams
                .FLAG_NOT_FOCUSABLE);

        super.show();

        // Runs after super.show because onCreate, which creates the progress view, runs during the
        // first show.
        mLoadingProgressView.startLoadingAnimation();

        // Match the system UI visibility of the calling activity
        getWindow().getDecorView().setSystemUiVisibility(mCallingActivity.getWindow().getDecorView()
                .getSystemUiVisibility());
        // Clear the not focusable flag from the window
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The window has already been added, so clearing the flag alone is not applied;
        // updateViewLayout pushes the new attributes.
        WindowManager wm = (WindowManager) mCallingActivity.getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
    }

    @Override
    public void dismiss() {
        // The animation stops before the window is removed.
        mLoadingProgressView.stopLoadingAnimation();

        super.dismiss();
    }

    /**
     * Init loading dialog
     */
    private void initDialog() {
        initRootView();

        initLoadingView();
    }

    /**
     * Init dialog root layout
     */
    private void initRootView() {
        mRootView = new RelativeLayout(getContext());
    }

    /**
     * Init dialog Loading View
     */
    private void initLoadingView() {
        // A 150 by 150 dp square, converted to pixels for this device's density.
        int width = ScreenUtils.dpTOpx(getContext(), 150);
        int height = ScreenUtils.dpTOpx(getContext(), 150);

        mLoadingProgressView = new LoadingProgressView(getContext());
        mLoadingProgressView.setCircleColor(getContext().getResources().getColor(R.color.LoadingColor));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRootView.addView(mLoadingProgressView, params);
    }
}
