/*
 * Shows a prepared interstitial HTML view full screen and reports when it closes. onCreate reads
 * the style, placement id, back setting and ad type from the intent, takes the view from
 * HtmlManager, subscribes to the default EventBus and starts the VAST ad; onPause and onResume
 * pause and resume it. Back (unless disabled), the page's close message and onDestroy all lead to
 * notifyClosed, which runs once. It unsubscribes, stops and detaches the view, and posts
 * INTERSTITIAL_AD_CLOSE with the placement id.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.WidgetEventMessage;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlManager;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Full screen activity that shows a loaded interstitial (the HTML view the placement prepared).
 * It closes on the page's close message or on back (unless "disableBack"), and then tells its
 * placement, by its unique id, that the ad closed.
 */
public class DorlebexAdActivity extends Activity {

    /**
     * Intent extra keys that onCreate reads.
     */
    public static final String STYLE_ID_KEY = "styleId";
    public static final String UNIQUE_PLACEMENT_ID_KEY = "unique_placement_id_key";
    public static final String AD_TYPE_KEY = "ad_type_key";
    public static final String DISABLE_BACK_KEY = "disableBack";

    private HtmlViewWrapper mHtmlViewWrapper;
    private String mUniquePlacementId;
    private boolean mDisableBack;
    /**
     * Lets notifyClosed run only once, although both closeAd and onDestroy call it.
     */
    private boolean mIsClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String styleId = getIntent().getStringExtra(STYLE_ID_KEY);
        mUniquePlacementId = getIntent().getStringExtra(UNIQUE_PLACEMENT_ID_KEY);
        mDisableBack = getIntent().getBooleanExtra(DISABLE_BACK_KEY, false);
        DorlebexInterstitial.AD_TYPE adType = (DorlebexInterstitial.AD_TYPE) getIntent().getSerializableExtra(AD_TYPE_KEY);
        // A missing ad type is treated as a plain interstitial.
        if (adType == null) {
            adType = DorlebexInterstitial.AD_TYPE.INTERSTITIAL;
        }
        // Only REWARDED_VIDEO maps to the rewarded widget type; every other ad type uses the
        // interstitial one.
        String widgetType = adType == DorlebexInterstitial.AD_TYPE.REWARDED_VIDEO
                ? WidgetType.WIDGET_TYPE_INTERSTITIAL_REWARDED.getStringValue()
                : WidgetType.WIDGET_TYPE_INTERSTITIAL.getStringValue();

        mHtmlViewWrapper = HtmlManager.getIntrstDefaultHtmlView(this, adType);
        if (mHtmlViewWrapper == null) {
            // Nothing was prepared: close at once.
            closeAd();
            return;
        }

        // Checked first because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mHtmlViewWrapper.setWidgetType(widgetType);
        mHtmlViewWrapper.setStyleID(styleId);
        mHtmlViewWrapper.setInFocusActivityContext(this);

        RelativeLayout container = new RelativeLayout(this);
        container.setBackgroundColor(Color.BLACK);
        container.addView(mHtmlViewWrapper, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(container);

        mHtmlViewWrapper.startVastAd();
        // Logged after the ad starts, once for each onCreate that finds a prepared view.
        EventManager.getInstance(this).logEvent(this, widgetType, styleId, EventManager.LOG_CRITICAL_LEVEL,
                "Sponsored Content", "Widget View", "Interstitial View");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No pause while finishing, because the close path stops the ad instead.
        if (mHtmlViewWrapper != null && !isFinishing()) {
            mHtmlViewWrapper.pauseVastAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHtmlViewWrapper != null) {
            mHtmlViewWrapper.resumeVastAd();
        }
    }

    @Override
    public void onBackPressed() {
        // With disableBack set, back is ignored entirely; the super call is skipped, so the
        // activity stays open.
        if (!mDisableBack) {
            closeAd();
        }
    }

    /** The page asked to close the ad. */
    @Subscribe
    public void onHandleEvent(WidgetEventMessage eventMessage) {
        if (eventMessage.getMessageType() == EventMessage.MessageType.INTERSTITIAL_AD_CLOSE) {
            // EventBus delivers on the posting thread by default, so the close is moved to the UI
            // thread before finish() is called.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeAd();
                }
            });
        }
    }

    private void closeAd() {
        // finish() is skipped when already finishing. notifyClosed then reports the close at once
        // rather than waiting for onDestroy.
        if (!isFinishing()) {
            finish();
        }
        notifyClosed();
    }

    @Override
    protected void onDestroy() {
        // Covers closes that did not go through closeAd, such as the system destroying the
        // activity.
        notifyClosed();
        super.onDestroy();
    }

    /** Once: stops the ad, frees the view for the next show and tells the placement. */
    private void notifyClosed() {
        if (mIsClosed) {
            return;
        }
        mIsClosed = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A null wrapper means onCreate closed early; the close message below is still posted in
        // that case.
        if (mHtmlViewWrapper != null) {
            mHtmlViewWrapper.stopVastAd();
            ViewGroup parent = (ViewGroup) mHtmlViewWrapper.getParent();
            if (parent != null) {
                parent.removeView(mHtmlViewWrapper);
            }
        }
        EventMessage closeMessage = new EventMessage(EventMessage.MessageType.INTERSTITIAL_AD_CLOSE);
        closeMessage.setAdditionalParam(mUniquePlacementId);
        // The activity unregistered above, so it never receives its own close post.
        EventBus.getDefault().post(closeMessage);
    }
}
