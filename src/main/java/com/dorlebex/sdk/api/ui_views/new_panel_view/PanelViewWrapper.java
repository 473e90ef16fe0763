/*
 * Builds a bottom-docked panel whose children are created lazily, on the first layout pass that
 * reports a positive width and height. A vertical split gives a shaped upper area and a footer.
 * The upper area stacks a full-size panel shape, a bottom-left handle and a decoration placed to
 * the handle's right. The footer holds a logo, a "recommended by" label whose text size depends on
 * the measured size, and a parental-lock view. setPanelColor needs that first layout to have run,
 * because it works on the children built there.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The DORLEBEX default panel
 */

public class PanelViewWrapper extends LinearLayout {


    /**
     * Shared by the panel shape, the handle and the footer background, so the three match until
     * setPanelColor replaces it.
     */
    private static final int DEFAULT_PANEL_COLOR = 0xffaaaadd;
    private static final int DEFAULT_RECOMMENDED_BY_TEXT_COLOR = 0xfffcfcfc;
    private static final String DEFAULT_RECOMMENDED_BY_TEXT = "Recommended by DORLEBEX";

    /**
     * Scales the smaller of the measured width and height into the footer label's text size; see
     * addRecommendedByView for a worked value.
     */
    private static final float RECCOMENDED_TEXT_SIZE_MULTIPLIER = 0.009f;
    /**
     * Fixed id that lets the decoration's RIGHT_OF rule find the handle; setPanelColor reapplies
     * it to the rebuilt handle for the same reason.
     */
    private static final int PANEL_HANDLE_RIGHT_ID = 1001;

    private PanelShape mPanelShape;
    private PanelShapeHandle mPanelShapeHandle;
    private PanelShapeHandleDecoration mPanelShapeHandleDecoration;

    private LinearLayout mFooterLinearLayout;


    private LogoView mLogoView;
    private TextView mRecommendedTV;
    private ParentalLockView mParentalLockView;

    /**
     * Set once the children exist, so later layout passes never add a second copy of them.
     */
    private boolean mLayoutOnce;
    /**
     * Last width and height seen in onLayout; addRecommendedByView reads them, so they must be
     * stored before layout() runs.
     */
    private int mViewWidth;
    private int mViewHeight;

    public PanelViewWrapper(final Context context) {
        super(context);
        init(context);
    }

    public PanelViewWrapper(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PanelViewWrapper(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PanelViewWrapper(final Context context, final AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        mLayoutOnce = false;
        setMainLayoutDefs();
        allowPanelTransparency();
    }

    private void setMainLayoutDefs() {
        // A weight sum of 1 lets the child weights (0.875 and 0.125) act as plain fractions of the
        // height.
        setWeightSum(1);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Sizes are refreshed on every pass, but children are built only on the first pass with a
        // non-zero size, because the label's text size is derived from these values.
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        if ((mLayoutOnce) || (mViewWidth <= 0 || mViewHeight <= 0)) {
            return;
        }
        mLayoutOnce = true;
        layout(getContext());
    }


    private void layout(final Context context) {
        // The main area is added before the footer, so it sits above the footer in this vertical
        // layout.
        addMainPanelShape(context);
        addPanelFooter(context);
    }

    private void addMainPanelShape(final Context context) {

        final RelativeLayout mainPanelRelLayout = new RelativeLayout(getContext());
        // A height of 0 with weight 0.875 makes the height come from the weight: in a 900 px tall
        // wrapper this area gets 787.5 px and the footer 112.5 px.
        LinearLayout.LayoutParams mainPanelRelLayoutLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        mainPanelRelLayout.setLayoutParams(mainPanelRelLayoutLayoutParams);
        // The weight is set after setLayoutParams, which still works because the view holds this
        // same params object.
        mainPanelRelLayoutLayoutParams.weight = 0.875f;
        addView(mainPanelRelLayout);

        mPanelShape = new PanelShape(getContext(), DEFAULT_PANEL_COLOR);
        RelativeLayout.LayoutParams mPanelShapeLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPanelShape.setLayoutParams(mPanelShapeLayoutParams);
        mainPanelRelLayout.addView(mPanelShape);

        mPanelShapeHandle = new PanelShapeHandle(getContext(), DEFAULT_PANEL_COLOR);
        RelativeLayout.LayoutParams mPanelShapeHandleLayoutParams = new RelativeLayout.LayoutParams(
                200, 200);
        mPanelShapeHandle.setLayoutParams(mPanelShapeHandleLayoutParams);
        mPanelShapeHandleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPanelShapeHandleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The id must be set before the decoration's RIGHT_OF rule is resolved at layout time;
        // without it the decoration would not be placed next to the handle.
        mPanelShapeHandle.setId(PANEL_HANDLE_RIGHT_ID);
        mainPanelRelLayout.addView(mPanelShapeHandle);

        mPanelShapeHandleDecoration = new PanelShapeHandleDecoration(getContext(), 0xffb33361);
        RelativeLayout.LayoutParams mPanelShapeHandleDecorationLayoutParams = new RelativeLayout.LayoutParams(
                360, 360);
        mPanelShapeHandleDecoration.setLayoutParams(mPanelShapeHandleDecorationLayoutParams);
        mPanelShapeHandleDecorationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPanelShapeHandleDecorationLayoutParams.addRule(RelativeLayout.RIGHT_OF, PANEL_HANDLE_RIGHT_ID);
        mainPanelRelLayout.addView(mPanelShapeHandleDecoration);

    }

    private void addPanelFooter(final Context context) {
        mFooterLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams mFooterParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        // With the main area's 0.875 this fills the full weight sum of 1.
        mFooterParams.weight = 0.125f;
        mFooterLinearLayout.setLayoutParams(mFooterParams);
        mFooterLinearLayout.setBackgroundColor(DEFAULT_PANEL_COLOR);
        mFooterLinearLayout.setOrientation(HORIZONTAL);
        // The logo, label and lock weights (0.10, 0.7 and 0.2) add up to this sum, so on a 1080 px
        // wide footer they get 108, 756 and 216 px.
        mFooterLinearLayout.setWeightSum(1);
        addView(mFooterLinearLayout);

        addLogoView(context);
        addRecommendedByView(context);
        addParentalView(context);

    }

    private void addLogoView(final Context context) {
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        logoLayoutParams.weight = 0.10f;
        mLogoView = new LogoView(context);
        mLogoView.setLayoutParams(logoLayoutParams);
        mLogoView.setBackgroundColor(0xffff0000);
        mFooterLinearLayout.addView(mLogoView);
    }

    private void addRecommendedByView(final Context context) {
        LinearLayout.LayoutParams recommendedParams = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT);
        recommendedParams.weight = 0.7f;
        mRecommendedTV = new TextView(context);
        mRecommendedTV.setLayoutParams(recommendedParams);

        mRecommendedTV.setText(DEFAULT_RECOMMENDED_BY_TEXT);
        mRecommendedTV.setTextColor(DEFAULT_RECOMMENDED_BY_TEXT_COLOR);
        mRecommendedTV.setGravity(Gravity.CENTER_VERTICAL);

        // Uses the sizes stored in onLayout: a 900 x 1080 wrapper gives min(900, 1080) * 0.009 =
        // 8.1, which setTextSize(float) applies in sp.
        final float mTvTextSize = Math.min(mViewHeight, mViewWidth) * RECCOMENDED_TEXT_SIZE_MULTIPLIER;
        mRecommendedTV.setTextSize(mTvTextSize);
        mFooterLinearLayout.addView(mRecommendedTV);

    }

    private void addParentalView(final Context context) {
        LinearLayout.LayoutParams parentalViewLayoutParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parentalViewLayoutParams.weight = 0.2f;
        mParentalLockView = new ParentalLockView(context);
        mParentalLockView.setLayoutParams(parentalViewLayoutParams);

        mFooterLinearLayout.addView(mParentalLockView);
    }

    private void allowPanelTransparency() {

        // A hardware layer together with a transparent background leaves the areas not covered by
        // children see-through.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Must run only after the first layout has created the shape, handle and footer, since all
     * three are dereferenced here. The handle is recreated with the new color and put back at its
     * old child index with its old params, so it keeps its stacking order and its alignment rules.
     * The decoration keeps its own color.
     */
    protected void setPanelColor(final int panelColor) {
        mPanelShape.setPanelColor(panelColor);
        final ViewGroup handleParent = (ViewGroup) mPanelShapeHandle.getParent();
        final int handleIndex = handleParent.indexOfChild(mPanelShapeHandle);
        final ViewGroup.LayoutParams handleParams = mPanelShapeHandle.getLayoutParams();
        handleParent.removeView(mPanelShapeHandle);
        mPanelShapeHandle = new PanelShapeHandle(getContext(), panelColor);
        mPanelShapeHandle.setId(PANEL_HANDLE_RIGHT_ID);
        handleParent.addView(mPanelShapeHandle, handleIndex, handleParams);
        mFooterLinearLayout.setBackgroundColor(panelColor);
    }

    public void show(final Activity activity) {

        FrameLayout.LayoutParams mainContainerLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 900);
        mainContainerLayoutParams.gravity = Gravity.BOTTOM;
        // Adds the wrapper over the activity's content, 900 px tall and anchored to the bottom;
        // the children appear on the first layout pass that follows.
        activity.addContentView(this, mainContainerLayoutParams);
    }

    private void loadContent() {
    }

}
