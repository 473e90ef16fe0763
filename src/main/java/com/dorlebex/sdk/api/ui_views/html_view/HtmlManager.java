/*
 * Holds three shared HtmlViewWrapper instances in static fields: one for regular views, one for
 * interstitials and one for rewarded video. Each init method builds a new wrapper and overwrites
 * the matching field. Each get method returns the stored wrapper after detaching it from its
 * current parent, so the caller can attach it elsewhere. Calling a getter before its matching init
 * returns null.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.DorlebexInterstitial;

/**
 * @hide
 */
public class HtmlManager {

    private static final String TAG = "DorlebexHtmlManager";

    /**
     * These fields are package-visible, so other classes in this package can read or replace them
     * without going through the methods below.
     */
    static HtmlViewWrapper mDefaultHtmlWebView;
    static HtmlViewWrapper mIntrstDefaultHtmlWebView;
    static HtmlViewWrapper mRewardedDefaultHtmlWebView;

    private static final String ERROR_ILLEGAL_AD_TYPE = "Error: Dorlebex HtmlManager got an unknown adType.";

    public static HtmlViewWrapper initDefaultHtmlView(final Context context, final boolean isMaximised) {
        mDefaultHtmlWebView = new HtmlViewWrapper(context, isMaximised);
        return mDefaultHtmlWebView;
    }

    public static HtmlViewWrapper getDefaultHtmlView(final Context context) {
        if (mDefaultHtmlWebView != null) {
            // Android lets a view have only one parent; adding a view that still has one throws
            // IllegalStateException, hence the removal before returning.
            ViewGroup old_parent = (ViewGroup) mDefaultHtmlWebView.getParent();
            if (old_parent != null) {
                old_parent.removeView(mDefaultHtmlWebView);
            }
        }

        return mDefaultHtmlWebView;
    }

    /**
     * Only INTERSTITIAL and REWARDED_VIDEO are handled, and both wrappers are built non-maximised;
     * any other type logs an error, returns null and leaves both fields unchanged.
     */
    public static HtmlViewWrapper initIntrstDefaultHtmlView(final Context context, final DorlebexInterstitial.AD_TYPE adType) {
        switch (adType) {
            case INTERSTITIAL:
                mIntrstDefaultHtmlWebView = new HtmlViewWrapper(context, false);
                return mIntrstDefaultHtmlWebView;
            case REWARDED_VIDEO:
                mRewardedDefaultHtmlWebView = new HtmlViewWrapper(context, false);
                return mRewardedDefaultHtmlWebView;
            default:
                Log.e(TAG, ERROR_ILLEGAL_AD_TYPE);
                return null;
        }
    }

    /**
     * This uses the same per-type detach-and-return as getDefaultHtmlView, but an unknown type
     * returns null without logging.
     */
    public static HtmlViewWrapper getIntrstDefaultHtmlView(final Context context, final DorlebexInterstitial.AD_TYPE adType) {
        switch (adType) {
            case INTERSTITIAL:
                if (mIntrstDefaultHtmlWebView != null) {
                    ViewGroup old_parent = (ViewGroup) mIntrstDefaultHtmlWebView.getParent();
                    if (old_parent != null) {
                        old_parent.removeView(mIntrstDefaultHtmlWebView);
                    }
                }
                return mIntrstDefaultHtmlWebView;
            case REWARDED_VIDEO:
                if (mRewardedDefaultHtmlWebView != null) {
                    ViewGroup old_parent = (ViewGroup) mRewardedDefaultHtmlWebView.getParent();
                    if (old_parent != null) {
                        old_parent.removeView(mRewardedDefaultHtmlWebView);
                    }
                }
                return mRewardedDefaultHtmlWebView;
            default:
                return null;
        }
    }
}
