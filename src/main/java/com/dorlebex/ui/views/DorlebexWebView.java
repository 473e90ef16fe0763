/*
 * WebView subclass that only forwards the XML-inflation constructor and holds an
 * IOnFlashContentAdded listener field.
 */
package com.dorlebex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DorlebexWebView extends WebView {
    IOnFlashContentAdded _iOnFlashContentAdded;

    public DorlebexWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
