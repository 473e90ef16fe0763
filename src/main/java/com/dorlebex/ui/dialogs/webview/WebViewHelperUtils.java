package com.dorlebex.ui.dialogs.webview;

import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class WebViewHelperUtils {

    private static final String TAG = WebViewHelperUtils.class.getSimpleName();
    protected static final String DORLEBEX_DOMAIN = "dorlebex";
    protected static final String HTTP = "http://";
    protected static final String HTTPS = "https://";
    protected static final String WWW = "www.";
    protected static final String WWW2 = "www2.";

    protected static final List<String> PREFIXES_TO_REMOVE = new LinkedList<>();

    static {
        PREFIXES_TO_REMOVE.add(HTTP);
        PREFIXES_TO_REMOVE.add(HTTPS);
        PREFIXES_TO_REMOVE.add(WWW);
        PREFIXES_TO_REMOVE.add(WWW2);
    }

    public WebViewHelperUtils() {
    }

    protected interface IOnDismissRequestListener {
        void onRequestDissmis();
    }

    public interface IOnValidateUrlListener {
        void onUrlError(String errorMessage);
    }

    /**
     * Whether the url is allowed by the filter list or not
     *
     * @param filterList : filter list
     * @param url        : the url to check
     * @return whether the url is allowed or not
     */
    public static boolean isUrlAllowed(ArrayList<String> filterList, String url) {
        boolean allowed = false;
        if (url != null) {
            AppLogger.printDebbugLog(TAG, ">>>>DORLEBEX WEB BROWSER: url = " + url);

            // Allow any url on a "dorlebex" domain (e.g. dorlebex.net or www.dorlebex.net), not one that only names the word
            String urlHostPart = removePrefix(url).split("[/?#]", 2)[0];
            if (urlHostPart.substring(urlHostPart.lastIndexOf('@') + 1).split(":", 2)[0].matches("(.+\\.)?" + DORLEBEX_DOMAIN + "\\.[^.]+")) {
                allowed = true;
            } else {
                String filterUrl = removePrefix(url).toLowerCase(Locale.US);
                if (filterList != null) {
                    for (int i = 0; i < filterList.size(); i++) {
                        // The entry must name the url's host (or a parent domain of it), so "a.com" allows neither
                        // "a.com.b.net" nor "b.net/?r=a.com"
                        if (matchesFilterEntry(filterUrl, filterList.get(i))) {
                            allowed = true;
                            break;
                        }
                    }
                } else {
                    AppLogger.printDebbugLog(TAG, ">>>>DORLEBEX WEB BROWSER: filterList = null");
                }
            }
        }
        AppLogger.printDebbugLog(TAG, ">>>>DORLEBEX WEB BROWSER: is url allowed = " + Boolean.toString(allowed));
        return allowed;
    }

    /* @return Whether the prefix-free url is on the host (or a subdomain) and path given by the filter entry */
    private static boolean matchesFilterEntry(String filterUrl, String entry) {
        String filterEntry = removePrefix(entry).toLowerCase(Locale.US);
        String entryHostPart = filterEntry.split("[/?#]", 2)[0];
        String entryHost = entryHostPart.split(":", 2)[0];
        String urlHostPart = filterUrl.split("[/?#]", 2)[0];
        String urlHost = urlHostPart.substring(urlHostPart.lastIndexOf('@') + 1).split(":", 2)[0];
        return (urlHost.equals(entryHost) || urlHost.endsWith("." + entryHost))
                && filterUrl.substring(urlHostPart.length()).startsWith(filterEntry.substring(entryHostPart.length()));
    }

    /* @return The URL without the http/www. prefixes. Null in case of error */
    private static String removePrefix(String url) {
        try {
            url = url.toLowerCase();
            for (String prefix : PREFIXES_TO_REMOVE) {
                if (url.startsWith(prefix)) {
                    final int filterUrlSize = url.length();
                    url = url.substring(prefix.length(), filterUrlSize);
                }
            }

            return url;
        } catch (final Exception e) {
            return null;
        }
    }

}
