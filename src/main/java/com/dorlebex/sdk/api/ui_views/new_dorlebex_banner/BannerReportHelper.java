/*
 * Sends banner analytics events through the shared EventManager, tagging each event with the
 * widget type given at construction and the current style id.
 */
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.content.Context;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.utils.SDKLogger;

public class BannerReportHelper {
    private static final String TAG = BannerReportHelper.class.getSimpleName();

    /**
     * Sent as the string "-1" until setStyleId is called, so events logged before the style is
     * known carry that value.
     */
    private static final int STYLE_NOT_SET_YET = -1;

    private static final String EVENT_LABEL = "Banner";

    private EventManager mEventManager;
    private Context mContext;
    private String mWidgetType;
    private String mStyleId;

    public BannerReportHelper(final Context context, String widgetType) {
        mEventManager = EventManager.getInstance(context);
        mWidgetType = widgetType;
        mStyleId = String.valueOf(STYLE_NOT_SET_YET);
        mContext = context;
        SDKLogger.printDebugLog(TAG, "Init");
    }

    public void setStyleId(final String styleId) {
        mStyleId = styleId;
        SDKLogger.printDebugLog(TAG, "Setting styleId to " + styleId);
    }

    public void logEvent(final String eventAction) {
        SDKLogger.printDebugLog(TAG, "logEvent : " + eventAction);

        // Each event uses normal level, the fixed "SDK Banner" and "Banner" strings and the
        // caller's action; the style id is read at call time, so a setStyleId call affects only
        // later events.
        mEventManager.logEvent(mContext, mWidgetType, mStyleId, EventManager.LOG_NORMAL_LEVEL, null, "SDK Banner", eventAction, EVENT_LABEL);
    }
}
