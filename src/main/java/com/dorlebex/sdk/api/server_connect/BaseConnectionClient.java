/*
 * Static HTTP helpers send form-encoded POST requests, GET requests with a built query string,
 * file downloads, and fire-and-forget GETs on a new thread. GET and download requests carry an
 * Access-Key header. That header is built from the static publisher id and security token, which
 * SdkAPIManager.setProperties writes and all callers then share. DOMAIN and WATERFALL_DOMAIN are
 * static hosts that updateDomain and updateWaterfallDomain can replace for all later URLs.
 * initConnectionClient installs a process-wide cookie manager, so cookies the server sets are sent
 * again on later connections. Network failures are logged and surface as a null response or false,
 * not as exceptions.
 */
package com.dorlebex.sdk.api.server_connect;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

public class BaseConnectionClient {

    protected static final String TAG = BaseConnectionClient.class.getSimpleName();

    protected enum CONNECTION_TYPE {POST, GET}

    /**
     * These fields are static, so the values set by SdkAPIManager.setProperties are read by every
     * GET and download. Until they are set, the Access-Key header reads "null::null", because
     * string concatenation renders null that way.
     */
    protected static String mSecurityToken;
    protected static String mPublicherId;
    protected static final String HTTP_SCHEME = "https://";
    protected static final String MAIN_API = "/api/sdk";
    /**
     * Default content host, joined as HTTP_SCHEME + DOMAIN + MAIN_API; updateDomain can replace it
     * at runtime.
     */
    protected static String DOMAIN = "sdk.adsdk.example";
    protected static final String DORLEBEX_ANALITYCS_SERVER_URL = "analytics.adsdk.example/parents/RestMobile.php";

    protected static final String SDK_API_URL = "sdk-api.adsdk.example/api/";

    /**
     * Has no initial value, so updateWaterfallDomain must run before a waterfall URL is built, or
     * the host part of that URL becomes "null".
     */
    protected static String WATERFALL_DOMAIN;
    protected static String WATERFALL_URL = "/api/waterfall";

    /**
     * Null or empty input is ignored, and the current host is kept.
     */
    public static void updateDomain(String newDomain) {
        if (newDomain != null && !newDomain.equals(""))
            DOMAIN = newDomain;
    }

    public static void updateWaterfallDomain(String newDomain) {
        if (newDomain != null && !newDomain.equals(""))
            WATERFALL_DOMAIN = newDomain;
    }

    protected static void initConnectionClient(Context context) {

        initCookieManager();
    }

    private static void initCookieManager() {
        //Cookies implementation
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // setDefault applies to the whole process, and each call installs a new manager, dropping
        // the cookies held by the previous one.
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Returns the response body only for HTTP 200; any other status or an IOException yields null.
     * params must not be null, since getPostDataString iterates it directly.
     */
    public static String makePostConnection(String urlStr, ContentValues params) {

        String response = null;
        URL url = null;
        HttpURLConnection conn = null;
        try {

            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Zero asks for the default chunk size, so the body is streamed without a known
            // Content-Length.
            conn.setChunkedStreamingMode(0);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The body is written and its streams closed before getResponseCode reads the reply.
            // Connect and read timeouts are 10 seconds each.
            BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(out, "UTF-8"));
            String paramsUrl = getPostDataString(params);
            writer.write(paramsUrl);

            writer.flush();
            writer.close();
            out.close();
            conn.connect();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                response = StreamToStringConverter.readStream(new BufferedInputStream(
                        conn.getInputStream()), null, false);
            }

            conn.disconnect();

        } catch (IOException e) {
            SDKLogger.printErrorLog(" \n IO Exception POST request! \n"
                    + e.getMessage());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return response;
    }

    /**
     * Joins entries as key=value pairs separated by &, with no leading separator, in keySet
     * iteration order. Values are appended as getAsString returns them. Example: {a="1", b="2"}
     * becomes "a=1&b=2".
     */
    private static String getPostDataString(ContentValues params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String key : params.keySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(key);
            result.append("=");
            result.append(params.getAsString(key));
        }

        return result.toString();
    }

    /**
     * Appends a query string only when params has entries, encoding each value with Uri.encode but
     * leaving keys as given. Example: base X with {q="a b"} becomes "X?q=a%20b"; null or empty
     * params leave the URL unchanged. Like the POST helper, it returns the body only for HTTP 200
     * and null otherwise.
     */
    public static String makeGetConnection(String urlStr, ContentValues params) {

        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(urlStr);
        if (params != null && params.size() > 0) {
            requestUrl.append("?");
            Set<String> keys = params.keySet();
            Iterator<String> iterator = keys.iterator();
            // The first pair gets no &, so the string reads ?k=v; the loop below prefixes each
            // further pair with &.
            if (iterator.hasNext()) {
                String key = iterator.next();
                requestUrl.append(key);
                requestUrl.append("=");
                requestUrl.append(Uri.encode(params.getAsString(key)));
            }
            while (iterator.hasNext()) {
                String key = iterator.next();
                requestUrl.append("&");
                requestUrl.append(key);
                requestUrl.append("=");
                requestUrl.append(Uri.encode(params.getAsString(key)));
            }

        }

        String response = null;
        URL url = null;
        HttpURLConnection conn = null;
        try {

            String newUrl = requestUrl.toString();
            url = new URL(newUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // The header value is the publisher id and the token joined by two colons.
            conn.setRequestProperty("Access-Key", mPublicherId + "::" + mSecurityToken);

            conn.connect();

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {

                response = StreamToStringConverter.readStream(new BufferedInputStream(
                        conn.getInputStream()), null, false);

            }

            conn.disconnect();

        } catch (IOException e) {
            SDKLogger.printErrorLog(" \n IO Exception GET request! \n"
                    + e.getMessage());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return response;
    }

    /**
     * Returns true only after a 200 response has been copied to the file in full; any other status
     * or any exception returns false. Bytes are copied in 1024-byte chunks until read reports no
     * more data.
     */
    public static boolean downloadAndSaveFile(String urlStr, File file) {

        boolean success = false;
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            SDKLogger.printDebugLog(TAG, "Downloading file url: " + urlStr);
            URL url;

            url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-length", "0");
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestProperty("Access-Key", mPublicherId + "::" + mSecurityToken);
            conn.setReadTimeout(10000);
            conn.connect();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(conn.getInputStream());
                out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
                success = true;
            }
            conn.disconnect();

        } catch (Exception e) {
            // Any exception, including a malformed URL, lands here and is logged only at debug
            // level.
            SDKLogger.printDebugLog(TAG, "Error when trying download file: " + e.getMessage());
        } finally {
            // The streams are closed again here so that a failure during the copy still releases
            // them; errors from close are ignored.
            try {
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
            try {
                if (in != null)
                    in.close();
            } catch (IOException ignored) {
            }
            if (conn != null)
                conn.disconnect();
        }
        return success;
    }

    /**
     * Callback that receives an image as a stream and may throw IOException while reading it.
     */
    public static interface IOnImageRequestCallback {
        public void onImageRecieved(InputStream image) throws IOException;
    }

    /**
     * Returns at once; the GET runs on a new thread and its response is discarded.
     */
    public static void makeAsyncGet(final String url, final ContentValues contentValues) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                makeGetConnection(url, contentValues);
            }
        }).start();
    }

}
