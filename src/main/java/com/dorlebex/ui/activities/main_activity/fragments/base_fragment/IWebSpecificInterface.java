/*
 * Close actions a web page can call from JavaScript once an implementation is added to a WebView.
 */
package com.dorlebex.ui.activities.main_activity.fragments.base_fragment;

import android.webkit.JavascriptInterface;

public interface IWebSpecificInterface {
	@JavascriptInterface
	void onInvokeCloseClick();

	@JavascriptInterface
	void closeWebView();
}
