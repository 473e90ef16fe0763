/*
 * Extends the SDK web view with a transparent background and default cache mode. applyProperties
 * lets a page's JSON change the view's scroll bars and background and its viewport and zoom
 * settings.
 */
package com.dorlebex.sdk.api.ui_views.html_view;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebSettings;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.players.web_player.DorlebexWebView;

import org.json.JSONObject;

/**
 * The web view of the HTML5 widgets; a page may set some of its properties ("webview_properties").
 */
public class HtmlFiveWebView extends DorlebexWebView {

    public HtmlFiveWebView(Context context) {
        super(context);
        // Transparent, so whatever lies behind the widget shows until the page paints its own
        // background.
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Known keys: backgroundColor ("#rrggbb"), verticalScrollBarEnabled, horizontalScrollBarEnabled,
     * useWideViewPort, loadWithOverviewMode, supportZoom. Others are ignored.
     */
    public void applyProperties(JSONObject properties) {
        // One try covers every key. A bad value stops processing at that key: settings applied
        // before it stay, and the keys after it are skipped.
        try {
            if (properties.has("backgroundColor")) {
                // Color.parseColor accepts "#rrggbb" or "#aarrggbb" and throws
                // IllegalArgumentException for anything else, which the catch below logs.
                setBackgroundColor(Color.parseColor(properties.getString("backgroundColor")));
            }
            if (properties.has("verticalScrollBarEnabled")) {
                setVerticalScrollBarEnabled(properties.getBoolean("verticalScrollBarEnabled"));
            }
            if (properties.has("horizontalScrollBarEnabled")) {
                setHorizontalScrollBarEnabled(properties.getBoolean("horizontalScrollBarEnabled"));
            }
            if (properties.has("useWideViewPort")) {
                getSettings().setUseWideViewPort(properties.getBoolean("useWideViewPort"));
            }
            if (properties.has("loadWithOverviewMode")) {
                getSettings().setLoadWithOverviewMode(properties.getBoolean("loadWithOverviewMode"));
            }
            if (properties.has("supportZoom")) {
                getSettings().setSupportZoom(properties.getBoolean("supportZoom"));
            }
        } catch (Exception e) {
            SDKLogger.printErrorLog("HtmlFiveWebView", "Bad webview properties: " + e.getMessage());
        }
    }
}
