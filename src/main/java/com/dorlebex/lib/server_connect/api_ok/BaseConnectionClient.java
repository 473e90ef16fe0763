/*
 * Static HTTP helpers built around one shared OkHttp client: they check connectivity, build POST
 * and GET calls from ContentValues, download images and files, and upload a bitmap as multipart
 * form data. initConnectionClient must run first, because every method that calls client.newCall
 * reads the static client that it sets. The request builders return an unexecuted Call and leave
 * execution and response closing to the caller. loadImageFromUrl and downloadAndSaveFile execute
 * their requests synchronously and close the responses themselves, and makeAsyncGet does the same
 * on a new thread. The bitmap upload bypasses OkHttp and writes its multipart body by hand over
 * HttpURLConnection.
 */
package com.dorlebex.lib.server_connect.api_ok;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.dorlebex.lib.server_connect.api.StreamReaders;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.BitmapUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BaseConnectionClient {
    protected static final String TAG = BaseConnectionClient.class
            .getSimpleName();
    /**
     * Buffer size of 4096 bytes for the BufferedInputStream that wraps image response bodies.
     */
    protected static final int IO_BUFFER_SIZE = 4 * 1024;
    /**
     * Media type for POST bodies: form-urlencoded with UTF-8, matching the key=value&... text that
     * makePostConnection builds.
     */
    private static final MediaType JSON = MediaType
            .parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Shared client that stays null until initConnectionClient runs. Once set it is never rebuilt,
     * so the cache choice of the first init call holds for the process.
     */
    private static OkHttpClient client;

    /**
     * Returns true when context is null, so callers without a context proceed as if online.
     * Otherwise it is true only if an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return true;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return ((activeNetworkInfo != null) && activeNetworkInfo.isConnected());

    }

    /**
     * Yields 1 when context is null or there is no available active network, and otherwise the
     * NetworkInfo type of the active network. It tests isAvailable rather than isConnected, unlike
     * isNetworkAvailable.
     */
    public static int getConnectionType(Context context) {
        int result = 1;
        if (context == null)
            return result;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable()) {
            result = netInfo.getType();
        }
        return result;

    }

    /**
     * Builds the client only on the first call, and later calls keep it even if SMALL_TIMOUT
     * differs. When the flag is true and the download cache directory exists, a 10 MB disk cache
     * in its SDKhttpCacheDir subfolder is attached. Both branches use 10 s connect, 10 s write and
     * 20 s read timeouts.
     */
    protected static void initConnectionClient(boolean SMALL_TIMOUT) {
        if (client == null) {
            Cache cache = null;
            if (SMALL_TIMOUT) {
                File cacheDir = Environment.getDownloadCacheDirectory();
                if (cacheDir != null) {
                    File dir = new File(
                            cacheDir.getAbsolutePath() + File.separator
                                    + "SDKhttpCacheDir");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    cache = new Cache(dir, 10 * 1024 * 1024); // 10 MB
                }
            }
            if (cache != null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .cache(cache)
                        .build();
            } else {
                client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .build();
            }

        }
        // Runs on every call, not just the first, so each call installs a fresh cookie manager.
        initCookieManager();
    }

    /**
     * Installs a new CookieManager that accepts all cookies as the JVM-wide default CookieHandler.
     * The new manager starts with an empty in-memory store, so cookies held by a previously
     * installed default are no longer reachable through it.
     */
    private static void initCookieManager() {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        java.net.CookieHandler.setDefault(cookieManager);
    }

    public static Call makePostConnection(String mUrl, ContentValues postParams, String method_name) throws IOException {
        Request request = null;
        Call connection = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && mUrl.startsWith("http://")) {
            return null;
        }
        // The body is key=value pairs joined by &, in keySet iteration order, with values appended
        // as getAsString returns them and without encoding; for example {id=5, lang=en} gives
        // "id=5&lang=en". The first pair is written before the loop so that no leading & appears.
        if (postParams != null && postParams.size() > 0) {
            StringBuilder json = new StringBuilder();
            Iterator<String> myVeryOwnIterator = postParams.keySet().iterator();
            if (myVeryOwnIterator.hasNext()) {
                String key = myVeryOwnIterator.next();
                String value = postParams.getAsString(key);
                json.append(key)
                        .append("=")
                        .append(value);
            }
            while (myVeryOwnIterator.hasNext()) {
                String key = myVeryOwnIterator.next();
                String value = postParams.getAsString(key);
                json.append("&")
                        .append(key)
                        .append("=")
                        .append(value);
            }
            if (mUrl != null && !mUrl.equals("")) {
                RequestBody body = RequestBody.create(JSON, json.toString());
                request = new Request.Builder()
                        .url(mUrl)
                        .post(body)
                        .tag(method_name)
                        .build();
                connection = client.newCall(request);
            } else {
                AppLogger.printErrorLog(" \n Invalid Server Url or Request parameters JSON !");
            }
        }

        return connection;
    }

    public static Call makeGetConnection(String mUrl, ContentValues getParams, String method_name) throws IOException {

        if (mUrl.startsWith("http://")) {
            return null;
        }
        StringBuilder urlWithParams = new StringBuilder(mUrl);
        if (getParams != null && getParams.size() > 0) {

            urlWithParams.append("?");
            Iterator<String> myVeryOwnIterator = getParams.keySet().iterator();
            if (myVeryOwnIterator.hasNext()) {
                String key = myVeryOwnIterator.next();
                urlWithParams
                        .append(key)
                        .append("=")
                        .append(Uri.encode(getParams.getAsString(key)));
            }
            while (myVeryOwnIterator.hasNext()) {
                String key = myVeryOwnIterator.next();
                urlWithParams
                        .append("&")
                        .append(key)
                        .append("=")
                        .append(Uri.encode(getParams.getAsString(key)));
            }
        }
        Request request = new Request.Builder()
                .url(urlWithParams.toString())
                .tag(method_name)
                .build();

        return client.newCall(request);
    }

    /**
     * Cancels a pending or running call and ignores null.
     */
    private static void cancelRequest(Call connection) {
        if (connection != null) {
            connection.cancel();
        }
    }

    /**
     * Exposes the shared client, which is null before initConnectionClient.
     */
    public static OkHttpClient getConnectionClient() {
        return client;
    }

    public static Bitmap loadImageFromUrl(String mUrl, int reqWidth,
                                          int reqHeight, Config inPreferedConfig, int insamplesize, String method_name) {
        if (mUrl == null) {
            return null;
        }
        if (mUrl.startsWith("http://")) {
            return null;
        }
        Bitmap bitmap = null;

        Response mResponce = null;
        InputStream mInputStream = null;
        try {

            Request request = new Request.Builder()
                    .url(mUrl)
                    .tag(method_name)
                    .build();

            Call connection = client.newCall(request);
            if (connection == null)
                return null;
            mResponce = connection.execute();
            if (mResponce == null) {
                return null;
            }
            mInputStream = new BufferedInputStream(mResponce.body().byteStream(), IO_BUFFER_SIZE);

            Options options = null;
            if (reqWidth != 0 && reqHeight != 0) {
                // Read the bounds first, then request the image again to decode it scaled
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // The Rect is only decodeStream's outPadding argument. With inJustDecodeBounds
                // set, no pixels are allocated and only opt's dimensions are filled in.
                BitmapFactory.decodeStream(mInputStream, new Rect(-1, -1, -1, -1), opt);
                options = new BitmapFactory.Options();
                // The bounds just read into opt, compared with the requested size, give the
                // inSampleSize used for the real decode.
                int scale = BitmapUtils.calculateInSampleSize(opt, reqWidth, reqHeight);
                options.inSampleSize = scale;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                    options.inMutable = true;
                // The bounds pass has consumed the stream, so the first response is closed before
                // the same request runs again. The new response replaces mResponce, so the finally
                // block closes the live one.
                mResponce.body().close();
                mInputStream.close();
                mResponce = client.newCall(request).execute();
                mInputStream = new BufferedInputStream(mResponce.body().byteStream(), IO_BUFFER_SIZE);

            }
            // Builds on the scaled options when they exist, so a size request and a pixel config
            // can combine.
            if (inPreferedConfig != null) {
                if (options == null) {
                    options = new BitmapFactory.Options();
                }
                options.inDither = true;
                options.inPreferredConfig = inPreferedConfig;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                    options.inMutable = true;
            }
            // Fresh options discard any computed inSampleSize, config and mutability. For example,
            // reqWidth=reqHeight=200 with insamplesize=4 decodes at exactly 1/4 and ignores the
            // 200 px target.
            if (insamplesize > 0) {
                options = new BitmapFactory.Options();
                options.inSampleSize = insamplesize;
            }
            // options can still be null here, in which case the image is decoded at full size with
            // default settings.
            bitmap = BitmapFactory.decodeStream(mInputStream, new Rect(-1, -1, -1, -1), options);
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error loading bitmap from server (Connetion Problem) : \n URL :" + mUrl);
            if (e.getMessage() != null)
                AppLogger.printErrorLog(e.getMessage());
            bitmap = null;
        } finally {
            // Both the body and the wrapper stream are closed; a failure here is logged and does
            // not change the returned bitmap.
            try {
                if (mResponce != null)
                    mResponce.body().close();
                if (mInputStream != null)
                    mInputStream.close();
            } catch (Exception ei) {
                AppLogger.printErrorLog(TAG, "Error when trying to close inputStream: " + ei.getMessage());
            }
        }
        return bitmap;
    }

    /**
     * Size-based overload: a null config and -1 keep insamplesize out of play.
     */
    public static Bitmap loadImageFromUrl(String mUrl, int reqWidth,
                                          int reqHeight, String mMethodName) {
        return loadImageFromUrl(mUrl, reqWidth, reqHeight, null, -1, mMethodName);
    }

    /**
     * Fixed-sample overload: zero sizes skip the bounds pass, so only insampleSize, when positive,
     * shapes the decode.
     */
    public static Bitmap loadImageFromUrl(String mUrl, int insampleSize, String mMethodName) {

        return loadImageFromUrl(mUrl, 0, 0, null, insampleSize, mMethodName);
    }

    /**
     * Multipart framing pieces: CRLF line endings, the fixed boundary string, and the -- prefix
     * that starts each boundary line and also ends the closing one.
     */
    private static final String LINE_FEED = "\r\n";
    private static final String BOUNDARY = "*****";
    private static final String TWO_HYPHENS = "--";

    /**
     * Posts the bitmap as multipart/form-data in two parts: a "file" part with the compressed
     * image and a "KidID" text part with mUserId. It returns the response text on HTTP 200, and
     * null on any other code, a malformed URL or an IOException, each of which is logged.
     */
    public static String uploadBitmapToServer(String mUrl, String mUserId, Bitmap mBitmap, CompressFormat mCompressFormat, int mQuality) {
        String convertedImage = null;
        String fileName = "";
        // Only JPEG and PNG get a file name. Any other format leaves the filename empty while the
        // bytes are still compressed in that format.
        if (mCompressFormat == CompressFormat.JPEG) {
            fileName = "file" + ".jpg";
        } else if (mCompressFormat == CompressFormat.PNG) {
            fileName = "file" + ".png";
        }

        URL url;

        try {
            url = new URL(mUrl);

            HttpURLConnection httpUrlConnection = null;
            try {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
                httpUrlConnection
                        .setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                DataOutputStream request = null;
                OutputStream bitmapStream = null;
                ByteArrayOutputStream bitmapBytes = null;
                try {
                    bitmapStream = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                    request = new DataOutputStream(bitmapStream);
                    request.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_FEED);
                    request
                            .writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
                                    + fileName + "\"" + LINE_FEED);
                    request.writeBytes(LINE_FEED);
                    bitmapBytes = new ByteArrayOutputStream();
                    // The bitmap is compressed fully into memory first, then written as one array
                    // after the part headers and the blank line that ends them.
                    mBitmap.compress(mCompressFormat, mQuality, bitmapBytes);
                    request.write(bitmapBytes.toByteArray());

                    request.writeBytes(LINE_FEED);
                    request.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_FEED);
                    request.writeBytes("Content-Disposition: form-data; name=\"KidID\""
                            + LINE_FEED);
                    request.writeBytes(LINE_FEED);
                    request.writeBytes(mUserId + LINE_FEED);
                    // The closing boundary, --*****-- followed by CRLF, ends the multipart body.
                    request.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_FEED);
                } finally {
                    // Closing the DataOutputStream also closes the buffered stream and the
                    // connection's output stream beneath it, which completes the request body
                    // before the response is read below.
                    if (request != null) {
                        try {
                            request.flush();
                            request.close();
                            if (bitmapBytes != null) {
                                bitmapBytes.flush();
                                bitmapBytes.close();
                            }
                        } catch (final IOException e) {
                            AppLogger.printErrorLog("API - AVATAR UPLOAD: IOException => " + e.getMessage());
                        }
                    }
                }
                // getInputStream is called before getResponseCode. For error status codes
                // HttpURLConnection throws here, so those responses reach the IOException handler
                // rather than the else branch.
                BufferedInputStream in = new BufferedInputStream(
                        httpUrlConnection.getInputStream());
                int responceCode = httpUrlConnection.getResponseCode();
                if (responceCode == HttpURLConnection.HTTP_OK) {
                    convertedImage = StreamReaders.readStreamF2(in, null);

                    AppLogger.printDebbugLog("API - AVATAR ^^^[RESPONSE]^^^: " + convertedImage);
                } else {
                    AppLogger.printErrorLog("API - AVATAR UPLOAD: Error connection resposne CODE : " + responceCode);
                }
            } catch (final IOException e) {
                AppLogger.printErrorLog("API - AVATAR UPLOAD: IOException => " + e.getMessage());
            } finally {
                if (httpUrlConnection != null)
                    httpUrlConnection.disconnect();
            }

        } catch (final MalformedURLException e) {
            AppLogger.printErrorLog("API - AVATAR UPLOAD: MalformedURLException => " + e.getMessage());
        }
        return convertedImage;
    }

    public static Call getImageStream(String mUrl, String mMethodName) throws IOException {

        Request request = new Request.Builder()
                .url(mUrl)
                .tag(mMethodName)
                .build();
        return client.newCall(request);
    }

    /**
     * Copies the response body into mDestination in 1 KB chunks and returns true when the copy
     * ends. It returns false for an unsuccessful response or any exception. No tag is set on this
     * request.
     */
    public static boolean downloadAndSaveFile(String mUrl, File mDestination) {
        Response response = null;
        OutputStream mOutputStreamFile = null;
        try {

            Request request = new Request.Builder()
                    .url(mUrl)
                    .build();
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                return false;
            }
            final InputStream mInputStream = response.body().byteStream();
            mOutputStreamFile = new FileOutputStream(mDestination);
            final byte[] mData = new byte[1024];
            int mCount = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((mCount = mInputStream.read(mData)) > 0) {
                mOutputStreamFile.write(mData, 0, mCount);
            }
            mOutputStreamFile.close();
            mInputStream.close();
            return true;
        } catch (Exception e) {
            AppLogger.printDebbugLog(TAG, "Error when trying download file: " + e.getMessage());
            return false;
        } finally {
            // Cleanup also runs on the early false return for unsuccessful responses, so the
            // response body is released there too.
            try {
                if (mOutputStreamFile != null)
                    mOutputStreamFile.close();
                if (response != null)
                    response.body().close();
            } catch (Exception ei) {
                AppLogger.printErrorLog(TAG, "Error when trying to close download streams: " + ei.getMessage());
            }
        }
    }

    public static void makeAsyncGet(final String mUrl, final ContentValues mContent) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Call call = BaseConnectionClient.makeGetConnection(mUrl, mContent, "");
                    if (call != null) {
                        Response response = call.execute();
                        response.body().close();
                    }
                } catch (IOException e) {
                    AppLogger.printErrorLog(TAG, "Error in async GET: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The two request kinds, POST and GET.
     */
    public enum REQUEST_TYPE {
        POST, GET
    }

    /**
     * Callback that hands a received image stream to the implementer, which may throw IOException
     * while reading it.
     */
    public interface IOnImageRequestCallback {
        public void onImageRecieved(InputStream mImageStream) throws IOException;
    }

}
