package com.dorlebex.sdk.api.gif.views;

import android.content.Context;
import android.webkit.WebView;

/**
 * GifWebView.java
 * <p/>
 * This class displays a GIF by loading its URL in a WebView.
 */
public class GifWebView extends WebView {
    /**
     * Starts loading immediately. The WebView renders the GIF itself, so no frames are decoded
     * here.
     */
    public GifWebView(Context context, String url) {
        super(context);
        this.loadUrl(url);
    }
}
