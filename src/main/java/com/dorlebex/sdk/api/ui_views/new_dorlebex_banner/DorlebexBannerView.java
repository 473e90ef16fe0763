package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;

/**
 * Banner container that hosts one HtmlViewWrapper. It is either laid over the activity content by
 * nativeShow(), or placed by the host app after setLayoutWithoutShowing().
 */
public class DorlebexBannerView extends RelativeLayout {

    private static final String TAG = DorlebexBannerView.class.getSimpleName();

    /**
     * Width-to-height ratio. For example, a shorter screen side of 1080 px gives a height of
     * (int)(1080 / 6.4) = 168 px.
     */
    private static final float BANNER_RATIO = 6.4f;
    private static final int BANNER_BACKGROUND_COLOR = Color.TRANSPARENT;

    private static final String ACTIVITY_CONTEXT_REQUIRED = "DorlebexBanner | Dorlebex requires Activity context to show a banner.";
    private static final String VIEW_HIERARCHY_MODE_WITHOUT_FLAG = "Unable to add overlay banner. If you're trying to add this banner to your view hierarchy, please call setLayoutWithoutShowing() first.";
    private static final String ERROR_REQUESTED_LOAD_EMPTY_URL = "DorlebexBanner | Dorlebex banner requested to load empty url.";


    private Activity mActivity;
    private DorlebexBannerPresenter mDorlebexBannerPresenter;
    private BANNER_POSITION mBannerPosition;
    private HtmlViewWrapper mHtmlViewWrapper;
    private boolean mLayoutWithoutShowing;


    // region Ctor
    public DorlebexBannerView(Context context) {
        super(context);
        init(context);
    }

    public DorlebexBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DorlebexBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DorlebexBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
    //endregion

    private void init(Context context) {

        // A non-Activity context returns here with the presenter and wrapper still null, so no
        // other method may be used on such an instance.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }else{
            SDKLogger.printErrorLog(ACTIVITY_CONTEXT_REQUIRED);
            return;
        }

        // The presenter must exist before createBannerWebView(), which hands the presenter's HTML
        // interface to the wrapper. The presenter's init() runs last, after both objects exist.
        mLayoutWithoutShowing = false;

        // Create the presenter (view model)
        createBannerPresenter();

        // Create the HTML Renderer :)
        createBannerWebView();

        // Notify the presenter to initialize
        mDorlebexBannerPresenter.init();
    }

    /**
     * Loads the banner to the banner HTML ui
     */
    public synchronized void load() {
        mDorlebexBannerPresenter.load(mHtmlViewWrapper);
    }

    /**
     * Shows the banner.
     */
    public synchronized void show() {
        mDorlebexBannerPresenter.show(mHtmlViewWrapper);
    }

    /**
     * Removes the banner from the view (if it has been added) and notifies the presenter.
     */
    public synchronized void hide() {
        hideInternal();
        mDorlebexBannerPresenter.developerCalledHide(mHtmlViewWrapper);
    }

    /**
     * Removes the banner from the view (if it has been added).
     */
    protected void hideInternal() {
        SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 0");
        // In hierarchy mode the host app owns the parent, so the banner is never detached here.
        if (!mLayoutWithoutShowing) {
            SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 1");
            ViewParent vp = getParent();
            if (vp != null) {
                SDKLogger.printDebugLog("DorlebexBannerPresenter | hideInternal() 2");
                ViewGroup viewGroup = (ViewGroup) vp;
                viewGroup.removeView(this);
            }
        }
    }

    /**
     * Sets the listener for the banner.
     */
    public synchronized void setDorlebexBannerListener(DorlebexBannerListener listener) {
        mDorlebexBannerPresenter.setBannerListener(listener);
    }

    /**
     * Sets the position for the banner.
     */
    public synchronized void setBannerPosition(BANNER_POSITION bannerPosition) {
        mBannerPosition = bannerPosition;
        setHtmlViewWrapperLPs();
    }

    /**
     * This method is used if we don't want the banner to be overlay.
     * For example, If you want to place the banner in your view hierarchy inside
     * a different view.
     * <p>
     * Make sure to call this method first if that is the case - right after creating the
     * DorlebexBannerView.
     */
    public void setLayoutWithoutShowing() {
        // Must be set before the presenter reaches nativeShow(). Nothing resets it, so the mode is
        // fixed for the life of the view.
        mLayoutWithoutShowing = true;
    }

    /**
     * Forces SDK to show the view.
     */
    protected void nativeShow() {
        SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 0");
        // In overlay mode this view fills the activity content, so the RelativeLayout rules place
        // the banner relative to the whole screen area.
        if (!mLayoutWithoutShowing) {
            SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 1");
            try {
                SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 2");
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mActivity.addContentView(this, params);
            } catch (IllegalStateException e) {
                SDKLogger.printDebugLog("DorlebexBannerPresenter | nativeShow() 3");
                // addContentView failed, most likely because the banner already has a parent
                // in the view hierarchy without setLayoutWithoutShowing() having been called.
                SDKLogger.printErrorLog(TAG, VIEW_HIERARCHY_MODE_WITHOUT_FLAG);
            }
        }
        // Runs in both modes: the wrapper is re-added even when the host app owns the placement.
        layout();
    }


    /**
     * removeAllViews() first keeps the wrapper from being added twice on repeated show or
     * configuration changes. The presenter is notified on every call.
     */
    private void layout() {
        // Clean the view
        removeAllViews();

        // Show the view
        addView(mHtmlViewWrapper);

        // Let the presenter know
        mDorlebexBannerPresenter.notifyViewAdded();
    }

    private void setBannerBackground() {
        mHtmlViewWrapper.setBackgroundColor(BANNER_BACKGROUND_COLOR);
    }

    private void createBannerWebView() {
        mHtmlViewWrapper = new HtmlViewWrapper(mActivity, true);
        mHtmlViewWrapper.setInFocusActivityContext(mActivity);

        // Enables the banner to resize dynamically if needed.
        mHtmlViewWrapper.setAllowJSResize(true);
        setHtmlViewWrapperLPs();

        // Set the interface and a listener to get HTMLClient notifications.
        mHtmlViewWrapper.setHtmlWebViewListener(mDorlebexBannerPresenter.getHtmlWebViewInterface());

        // Set banner background
        setBannerBackground();
    }

    private void setHtmlViewWrapperLPs() {
        Point bannerDimensions = getBannerDimensions();
        int bannerWidth = bannerDimensions.x;
        int bannerHeight = bannerDimensions.y;

        RelativeLayout.LayoutParams layoutParams;
        // Reused params keep their first width and height. Only the position rules are cleared, so
        // a new position does not mix with the old rules.
        if ((RelativeLayout.LayoutParams) mHtmlViewWrapper.getLayoutParams() != null) {
            layoutParams = (RelativeLayout.LayoutParams) mHtmlViewWrapper.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            // The first call comes from createBannerWebView(), before any position is set, so only
            // horizontal centering applies then.
            layoutParams = new LayoutParams(bannerWidth, bannerHeight);
        }

        // Here is where we actually set the position
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // With no position set, the banner stays horizontally centered and, having no vertical
        // rule, sits at the top. TOP and TOP_CENTER give the same rules, as do BOTTOM and
        // BOTTOM_CENTER.
        if (mBannerPosition != null) {
            switch (mBannerPosition) {
                case TOP:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case BOTTOM:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case CENTER:
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    break;
                case TOP_CENTER:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    break;
                case BOTTOM_CENTER:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    break;
                case TOP_LEFT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case TOP_RIGHT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case BOTTOM_LEFT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case BOTTOM_RIGHT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    break;
            }
        }

        mHtmlViewWrapper.setLayoutParams(layoutParams);
    }

    private Point getBannerDimensions() {
        Point screenSize = Utils.getScreenSizeTemp(mActivity, true);

        // calculate banner width by current screen size
        int bannerWidth = Math.min(screenSize.x, screenSize.y);
        int bannerHeight = (int) (bannerWidth / BANNER_RATIO);

        return new Point(bannerWidth, bannerHeight);
    }

    /**
     * Creates the banner presenter (view model)
     */
    private void createBannerPresenter() {
        // Get the view model (presenter) for the banner
        mDorlebexBannerPresenter = new DorlebexBannerPresenter(this);
    }


    /**
     * Only re-adds the wrapper; the banner size and layout params computed earlier are kept.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        layout();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void startBannerWebLogic(String bannerResponse) {

        // A null or empty response is logged and ignored, and the wrapper keeps whatever it showed
        // before.
        if (TextUtils.isEmpty(bannerResponse)) {
            SDKLogger.printErrorLog(ERROR_REQUESTED_LOAD_EMPTY_URL);
            return;
        }

        mHtmlViewWrapper.setWidgetType(WidgetType.WIDGET_TYPE_BANNER.getStringValue());
        mHtmlViewWrapper.loadHtml(bannerResponse);

    }

    public void invokeUrlInWebView(String url, HtmlViewWrapper.BannerInvokeUrlInterface invokeUrlInterface) {
        mHtmlViewWrapper.invokeUrl(url, invokeUrlInterface);
    }
}
