/*
 * Extends WebView with preset groups of settings for different screens. The constructors apply
 * none of them, so one of the init methods must run before content is loaded. Each init method
 * starts with generalInitiations, which enables JavaScript and overview mode, sets a fixed mobile
 * user agent and switches to a software layer. It then adds its own cache, viewport, storage and
 * plugin settings, with some of them branching on API level.
 */
package com.dorlebex.ui.dialogs.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class DorlebexCustomWebView extends WebView {

    public DorlebexCustomWebView(Context context) {
        super(context);
    }

    public DorlebexCustomWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DorlebexCustomWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shared by all four init methods. The software layer is set only above API 10, since
     * setLayerType exists from API 11.
     */
    private void generalInitiations() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUserAgentString(
                "Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36"
                        + "(KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 "
                        + "Mobile Safari/537.36");
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void initForWebBrowserView() {
        generalInitiations();
        getSettings().setUseWideViewPort(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public void initForWebGameView() {
        generalInitiations();
        getSettings().setUseWideViewPort(false);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Plugin state and render priority are set only below API 18.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getSettings().setPluginState(WebSettings.PluginState.ON);
            getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        // History and form data are cleared each time this runs, so a reused view starts a new
        // game without them.
        clearHistory();
        clearFormData();
    }

    public void initForParentalControlView() {
        generalInitiations();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getSettings().setPluginState(WebSettings.PluginState.ON);
            getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        // Below API 18 the default zoom is set to FAR, and from API 18 on the wide viewport is
        // enabled instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            getSettings().setUseWideViewPort(true);
        }
    }

    /**
     * Applies the browser, game and parental settings together, and later calls override earlier
     * ones. It ends by turning plugins on for every API level and, from API 21, setting mixed
     * content to always allowed.
     */
    public void init() {
        generalInitiations();
        getSettings().setUseWideViewPort(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getSettings().setPluginState(WebSettings.PluginState.ON);
            getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        clearHistory();
        clearFormData();

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            getSettings().setUseWideViewPort(true);
        }

        getSettings().setPluginState(WebSettings.PluginState.ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
