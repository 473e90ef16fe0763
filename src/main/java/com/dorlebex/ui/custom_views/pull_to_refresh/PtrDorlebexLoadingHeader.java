/*
 * Pull-to-refresh header that inflates a layout holding one loading progress view and drives it
 * from the PtrUIHandler callbacks. The view is hidden on reset, made visible when a refresh is
 * being prepared, animated while refreshing, and its animation is stopped on completion. Every
 * callback works on the progress view field that initViews sets during construction.
 */
package com.dorlebex.ui.custom_views.pull_to_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dorlebex.R;
import com.dorlebex.ui.custom_views.dorlebex_loader_progres_bar.DorlebexLoadingProgressView;

public class PtrDorlebexLoadingHeader extends FrameLayout implements PtrUIHandler  {

    private static final String KEY_SharedPreferences = "cube_ptr_classic_last_update";

    // DorlebexProgresView
    private DorlebexLoadingProgressView mLoadingImageView;


    public PtrDorlebexLoadingHeader(Context context) {
        super(context);

        // No attributes exist for code-only construction, so null is passed; initViews does not
        // read them.
        initViews(null);
    }

    public PtrDorlebexLoadingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public PtrDorlebexLoadingHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs);
    }


    protected void initViews(AttributeSet attrs) {
        // Passing this as the root attaches the inflated children directly to this FrameLayout and
        // returns it, so the lookup below searches those children.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.ptr_dorlebex_loading_header_view_layout, this);
        mLoadingImageView = (DorlebexLoadingProgressView) header.findViewById(R.id.dorlebexLoadingProgressView1);
        // Starts invisible so the loader appears only once a refresh is being prepared.
        resetView();
    }


    private void resetView()
    {
        if (mLoadingImageView != null) {
            mLoadingImageView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetView();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

        if (mLoadingImageView != null) {
            mLoadingImageView.setVisibility(VISIBLE);
        }

        // In pull-to-refresh mode the animation starts already at prepare time; otherwise it
        // starts in onUIRefreshBegin.
        if (frame.isPullToRefresh())
          mLoadingImageView.startLoadingAnimation(false);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame)
    {
        if (mLoadingImageView != null)
        mLoadingImageView.startLoadingAnimation(false);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        if (mLoadingImageView != null)
        mLoadingImageView.stopLoadingAnimation();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int currentPos, int lastPos, float currentPercent, float lastPercent) {
        frame.getOffsetToRefresh();
    }

}
