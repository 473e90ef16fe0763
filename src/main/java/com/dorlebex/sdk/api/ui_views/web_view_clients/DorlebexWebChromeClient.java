package com.dorlebex.sdk.api.ui_views.web_view_clients;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

/**
 * Chrome client of the HTML widgets: passes the pages' console output to the SDK log.
 */
public class DorlebexWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        SDKLogger.printDebugLog("DorlebexWebChromeClient", consoleMessage.message() + " (" + consoleMessage.sourceId()
                + ":" + consoleMessage.lineNumber() + ")");
        return true;
    }
}
