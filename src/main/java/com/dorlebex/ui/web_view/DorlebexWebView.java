/*
 * Provides a WebView that applies settings for a chosen content type, filters page navigation
 * against a keyword list, and downloads and installs APK files. The constructor installs a
 * WebViewClient once. Callers then use setContentItem to supply the item and its allowed-site
 * keywords, initForTarget to apply settings, and openUrl to load the item's content data. During
 * navigation the client drops plain http URLs and hands store links of promoted items to an
 * ACTION_VIEW intent. It logs and toasts URLs the keyword list rejects, and saves .apk URLs to a
 * private temp file for PackageUtils to install. Page-load and download-finished events reach the
 * caller through the two listener interfaces.
 */
package com.dorlebex.ui.web_view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.apk_installer.PackageUtils;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.ui.dialogs.webview.WebViewHelperUtils;

import java.io.File;
import java.util.ArrayList;

public class DorlebexWebView extends WebView {

    private final String TAG = DorlebexWebView.class.getSimpleName();

    /**
     * Static, so all instances share it; it is reassigned on each initializeGeneralSettingsState
     * call and read only there.
     */
    private static SharedPreferences mPreferences;

    /**
     * Captured once at class load; it holds the same value as Build.VERSION.SDK_INT, which some
     * checks read directly.
     */
    private static int API = android.os.Build.VERSION.SDK_INT;
    private Context mContext;

    /**
     * Passed to WebViewHelperUtils.isUrlAllowed for every non-promoted navigation; null until
     * setContentItem runs.
     */
    private ArrayList<String> mAllowedSitesKeyWords;
    /**
     * Null until setContentItem; openUrl dereferences it, so setContentItem must come first.
     * Non-null promoted data switches navigation to store-link handling.
     */
    private ContentItem mContentItem;

    /**
     * Set in shouldOverrideUrlLoading after the http check but before the allow check, so it also
     * records URLs that are then blocked; openUrl resets it to empty.
     */
    private String mLastOverloadUrl = "";

    /**
     * Created on the first download start and reused by later downloads.
     */
    private ProgressDialog barProgressDialog;

    private IOnWebViewLoadListener mViewLoadListener;

    /**
     * Filled from getSettings() on the first initializeGeneralSettingsState call and kept
     * afterwards.
     */
    private WebSettings mSettings;

    private IOnDownloadApkFileFinishedListener finishedListener;

    /**
     * Selects the branch in initForTarget that decides which settings are applied.
     */
    public enum WEB_CONTENT_TYPE {
        GAME, PARENTAL_CONTROL, WEB_SITE, ROVIO
    }

    public DorlebexWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mContext must be assigned before initWebView, which reads resources through it.
        this.mContext = context;
        initWebView();
    }

    /*
     * General settings initialization.
     */
    public void initializeGeneralSettingsState(WebSettings webSettings,
                                               final Context context) {
        // Applies API-gated settings to webSettings, then preference-driven ones through
        // mSettings. Both are this view's settings when called from initForTarget.
        setFocusableInTouchMode(true);
        setFocusable(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setAnimationCacheEnabled(true);
        }

        if (API < Build.VERSION_CODES.JELLY_BEAN_MR2)
            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        if (API < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            webSettings.setEnableSmoothTransition(true);

        if (API > android.os.Build.VERSION_CODES.JELLY_BEAN)
            webSettings.setMediaPlaybackRequiresUserGesture(false);

        // The database path under the cache dir is set only below KITKAT.
        if (API < android.os.Build.VERSION_CODES.KITKAT)
            webSettings
                    .setDatabasePath(context.getCacheDir() + "/databases");

        // Local cache storage
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            webSettings.setEnableSmoothTransition(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // general web settings
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(context.getCacheDir().toString());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(context.getFilesDir()
                .toString());
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Above JELLY_BEAN, file URLs may not read other files or other origins, even though file
        // access itself is enabled above.
        if (API > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Reads the private "settings" file; any missing key falls back to the default given in
        // each get call below.
        mPreferences = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE);

        if (mSettings == null)
            mSettings = getSettings();
        else if (mSettings == null)
            return;

        // Native settings
        mSettings.setGeolocationEnabled(mPreferences
                .getBoolean("location", false));
        // "enableflash" maps 0 to OFF, 1 to ON_DEMAND and 2 to ON. Any other value leaves the
        // plugin state unchanged, and the switch runs only below KITKAT.
        if (API < android.os.Build.VERSION_CODES.KITKAT) {
            switch (mPreferences.getInt("enableflash", 0)) {
                case 0:
                    mSettings.setPluginState(WebSettings.PluginState.OFF);
                    break;
                case 1:
                    mSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                    break;
                case 2:
                    mSettings.setPluginState(WebSettings.PluginState.ON);
                    break;
            }
        }

        // A fixed user agent replaces the default here; initWebGameSettings sets a different one
        // for games.
        mSettings
                .setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.4; en-us; Nexus 4 Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");

        // When "passwords" is true, form data is saved on every API, but password saving is set
        // only below JELLY_BEAN_MR2.
        if (mPreferences.getBoolean("passwords", false)) {
            if (API < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
                mSettings.setSavePassword(true);
            mSettings.setSaveFormData(true);
        }

        // "java" defaults to true, so JavaScript is enabled unless false is stored; when false,
        // this method leaves the JavaScript setting as it was.
        if (mPreferences.getBoolean("java", true)) {
            mSettings.setJavaScriptEnabled(true);
            mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        }

        // "textreflow" true gives NARROW_COLUMNS; otherwise TEXT_AUTOSIZING above KITKAT and
        // NORMAL at or below it.
        if (mPreferences.getBoolean("textreflow", false)) {
            mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        } else if (API > android.os.Build.VERSION_CODES.KITKAT) {
            mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        mSettings.setBlockNetworkImage(false);
        mSettings.setSupportMultipleWindows(true);
        mSettings.setUseWideViewPort(mPreferences.getBoolean("wideviewport", true));
        mSettings.setLoadWithOverviewMode(mPreferences.getBoolean("overviewmode", true));

        // Stored sizes 1 to 5 map to 200, 150, 100, 75 and 50 percent; the default 3 gives 100,
        // and a stored 4 gives 75. Values outside 1 to 5 leave text zoom unchanged.
        switch (mPreferences.getInt("textsize", 3)) {
            case 1:
                mSettings.setTextZoom(200);
                break;
            case 2:
                mSettings.setTextZoom(150);
                break;
            case 3:
                mSettings.setTextZoom(100);
                break;
            case 4:
                mSettings.setTextZoom(75);
                break;
            case 5:
                mSettings.setTextZoom(50);
                break;
        }

        // Mixed content mode exists only from LOLLIPOP, hence the guard.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    /**
     * Called only from the constructor: it sets up drawing and background state and installs the
     * single WebViewClient used for every page.
     */
    private void initWebView() {
        setDrawingCacheBackgroundColor(0x00000000);
        setFocusableInTouchMode(true);
        setFocusable(true);

        if (API < Build.VERSION_CODES.M) {
            setAnimationCacheEnabled(false);
        }
        setBackgroundColor(mContext.getResources().getColor(
                android.R.color.white));

        if (API > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            setBackground(null);

        // setBackground is used above ICE_CREAM_SANDWICH_MR1 and the older setBackgroundDrawable
        // below it.
        if (API > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            getRootView().setBackground(null);
        else
            getRootView().setBackgroundDrawable(null);

        setWillNotCacheDrawing(false);
        setAlwaysDrawnWithCacheEnabled(true);

        setScrollbarFadingEnabled(true);
        setSaveEnabled(true);

        WebViewClient client = new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {

                // Any http subresource gets a response with null mime type, encoding and data, so
                // it is not fetched. Returning the super result lets the WebView load other
                // requests normally.
                if (url.startsWith("http://"))
                    return new WebResourceResponse(null, null, null);

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The listener is optional; load events are simply not reported when none is set.
                if (mViewLoadListener != null)
                    mViewLoadListener.onLoadStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mViewLoadListener != null)
                    mViewLoadListener.onLoadFinished();

                // A promoted item whose page finishes on a store URL is sent on to the store
                // intent; openGooglePlayStoreIfPossible ignores non-store URLs.
                if (mContentItem != null && mContentItem.getPromotedData() != null) {
                    openGooglePlayStoreIfPossible(url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation in this view; returning false lets the
                // WebView load the URL itself.
                AppLogger.printDebbugLog(TAG,
                        "---###--- OVERRIDE URL : URL = " + url);

                // Plain http urls are not loaded
                if (url.startsWith("http://")) {
                    return true;
                }

                mLastOverloadUrl = url;

                // There are three cases: a promoted item, an item without promoted data, and no
                // item at all. The last two both apply the allow list.
                if (mContentItem != null) {
                    // For promoted items the allow list is skipped. Store links open the store,
                    // and any other URL is loaded explicitly, so the .apk check below is never
                    // reached.
                    if (mContentItem.getPromotedData() != null) {
                        if (url.contains("market://") || url.contains("play.google.com") || url.contains("start.google.com"))
                            openGooglePlayStoreIfPossible(url);
                        else
                            view.loadUrl(url);

                        return true;
                    } else if (!WebViewHelperUtils.isUrlAllowed(mAllowedSitesKeyWords,
                            url)) {

                        // The blocked URL is logged under the item's screen name before the toast,
                        // so the log is sent even if the toast fails.
                        LogEventHelperTypeClick
                                .sendBlockOperationLog(
                                        mContext,
                                        "Url",
                                        LogEventHelper.convertContentItemToScreenName(mContentItem, false),
                                        url);

                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            // Showing a toast may throw on this API level
                            try {
                                Toast.makeText(mContext,
                                        "BLOCKED URL: \n" + url + "\n",
                                        Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        } else {
                            Toast.makeText(mContext,
                                    "BLOCKED URL: \n" + url + "\n",
                                    Toast.LENGTH_LONG).show();
                        }

                        // Returning true keeps the current page in place of the blocked one.
                        return true;
                    }
                } else if (!WebViewHelperUtils.isUrlAllowed(mAllowedSitesKeyWords, url)) {
                    // With no content item, the same block path runs and the screen-name helper
                    // receives null.
                    LogEventHelperTypeClick.sendBlockOperationLog(mContext, "Url",
                            LogEventHelper.convertContentItemToScreenName(mContentItem, false), url);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        // Showing a toast may throw on this API level
                        try {
                            Toast.makeText(mContext, "BLOCKED URL: \n" + url + "\n",
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    } else {
                        Toast.makeText(mContext, "BLOCKED URL: \n" + url + "\n",
                                Toast.LENGTH_LONG).show();
                    }
                    return true;
                }

                // The download starts, but false is still returned, so the WebView also goes on
                // with the navigation to the .apk URL.
                if (url.endsWith(".apk")) {
                    doanloadApkFile(url);
                }

                return false;
            }

        };

        setWebViewClient(client);
    }

    private void openGooglePlayStoreIfPossible(String url) {

        // Works only on URLs containing a store marker. It builds a market details URL from the
        // item ID and appends whatever followed the ID in the original URL.
        if (url.contains("market://") || url.contains("play.google.com") || url.contains("start.google.com")) {
            try {
                String marketUrl = "market://details?id=" + mContentItem.getItemID();

                String[] params = url.split(mContentItem.getItemID());

                if (params != null && params.length > 1) {
                    marketUrl += params[1];
                }

                // This runs before startActivity, so the helper receives the 1500 argument before
                // the external activity opens.
                DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stoptSafeEnvironmentBlokingTemporary(1500);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketUrl));
                getContext().startActivity(intent);
            } catch (Exception e) {
                AppLogger.printErrorLog(TAG, "Error when trying to open google play for promoted app: " + e.getMessage());
            }
        }
    }

    public void setContentItem(ContentItem contentItem,
                               ArrayList<String> mAllowedSitesKeyWords) {
        // The keyword list is stored as given, not copied into a new list here.
        this.mContentItem = contentItem;
        this.mAllowedSitesKeyWords = mAllowedSitesKeyWords;
    }

    public void openUrl() {
        // Plain http urls are not loaded
        if (mContentItem.getContentData().startsWith("http://")) {
            return;
        }

        // Cleared so getLastOverloadUrl reports only navigations that follow this main load.
        mLastOverloadUrl = "";

        loadUrl(mContentItem.getContentData());
        AppLogger.printDebbugLog(TAG, "---###--- MAIN LOAD URL : URL = "
                + mContentItem.getContentData());
    }

    public String getLastOverloadUrl() {
        return this.mLastOverloadUrl;
    }

    /**
     * Synchronized like initWebGameSettings. It stops the current load, then drops history, child
     * views and the drawing cache.
     */
    public synchronized void onDestroy() {
        stopLoading();
        clearHistory();
        removeAllViews();
        destroyDrawingCache();
    }

    private void doanloadApkFile(String url) {
        // Every download targets the same temp.apk path, so a later download replaces the earlier
        // file.
        final File filePath = new File(getTempDownloadFolderPath()
                .getAbsoluteFile()
                + File.separator
                + "temp.apk");

        DorlebexApplication.getApplicationInstance().getDorlebexApiManager()
                .downloadFileFromUrl(url, filePath, new BaseAPIManager.DownloadFileListener() {

                    @Override
                    public void onDownloadStart() {
                        // The dialog is non-cancelable with a 0 to 100 range, so progress values
                        // are treated as percentages.
                        if (barProgressDialog == null) {
                            barProgressDialog = new ProgressDialog(mContext);
                            barProgressDialog.setTitle("Downloading ...");
                            barProgressDialog
                                    .setMessage("Download in progress ...");
                            barProgressDialog
                                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            barProgressDialog.setProgress(0);
                            barProgressDialog.setCancelable(false);
                            barProgressDialog.setMax(100);
                        }
                        barProgressDialog.show();
                    }

                    @Override
                    public void onInitiatlFileSize(int totalfilesize) {
                        // The bar restarts at 0 whatever total size is reported.
                        barProgressDialog.setProgress(0);
                    }

                    @Override
                    public void onDownloadProgress(int totalfilesize,
                                                   int currentpercent, boolean isDownloading) {
                        // Max is 100, so currentpercent maps directly to the bar: for example, 40
                        // fills 40 percent.
                        barProgressDialog.setProgress(currentpercent);
                    }

                    @Override
                    public void onDownloadEnd(boolean success) {

                        // The finished listener fires before the dialog is dismissed and whether
                        // or not the download succeeded.
                        if (finishedListener != null)
                            finishedListener.onDownloadApkFinished();

                        barProgressDialog.dismiss();
                        // Installation starts only when the download reports success and the
                        // target exists as a regular file.
                        if (success && filePath.isFile()) {
                            PackageUtils.installAsync(mContext,
                                    filePath.getAbsolutePath());
                        }
                    }
                });
    }

    private static File getTempDownloadFolderPath() {
        // The app's private files, which no other app can replace before the install.
        File fileLocation = new File(DorlebexApplication.getApplicationInstance()
                .getFilesDir().getAbsolutePath()
                + File.separator + "Kids/Temp/Apps");
        // The folder under the app's files dir is created with any missing parents on first use.
        if (!fileLocation.exists()) {
            fileLocation.mkdirs();
        }
        AppLogger.printWarningLog("FILE PATH: " + fileLocation.getAbsolutePath());

        return fileLocation;
    }

    @SuppressLint("NewApi")
    public void initForTarget(WEB_CONTENT_TYPE contentType) {
        // Each type applies its own settings. WEB_SITE and PARENTAL_CONTROL both run the general
        // settings, and ROVIO changes nothing.
        switch (contentType) {
            case GAME:
                initWebGameSettings(getContext());
                break;

            case PARENTAL_CONTROL:

                // The media gesture setting is applied before the general settings, which set the
                // same value again.
                if (API > android.os.Build.VERSION_CODES.JELLY_BEAN)
                    getSettings().setMediaPlaybackRequiresUserGesture(false);

                initializeGeneralSettingsState(getSettings(), mContext);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    getSettings().setPluginState(WebSettings.PluginState.ON);
                    getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                }

                // Below JELLY_BEAN_MR2 the default zoom is FAR. From MR2 on, wide viewport is
                // forced true, overriding the "wideviewport" preference applied just before.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                    getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                else
                    getSettings().setUseWideViewPort(true);

                // Hardware layers are used from LOLLIPOP on and software layers below it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                else
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                break;

            // No settings are applied here, so the view keeps what initWebView and the platform
            // defaults set.
            case ROVIO:
                break;

            case WEB_SITE:
                initializeGeneralSettingsState(getSettings(), mContext);
                break;
        }
    }

    @SuppressLint("NewApi")
    public synchronized void initWebGameSettings(Context context) {
        // Reads no preferences. It always enables JavaScript, disables wide viewport and sets a
        // different user agent than the general settings use.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);

        getSettings()
                .setUserAgentString(
                        "Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16H) AppleWebKit/537.36(KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        getSettings().setUseWideViewPort(false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getSettings().setPluginState(WebSettings.PluginState.ON);
            getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);

        if (API > android.os.Build.VERSION_CODES.JELLY_BEAN)
            getSettings().setMediaPlaybackRequiresUserGesture(false);

        // History and form data are cleared last, so the game starts with no back stack or saved
        // form entries.
        clearHistory();
        clearFormData();
    }

    public void setOnWebLoadListener(IOnWebViewLoadListener listener) {
        this.mViewLoadListener = listener;
    }

    public void setOnDownloadApkFileFinishedListener(
            IOnDownloadApkFileFinishedListener listener) {
        this.finishedListener = listener;
    }

    /**
     * Called once at the end of each APK download, successful or not.
     */
    public static interface IOnDownloadApkFileFinishedListener {
        public void onDownloadApkFinished();
    }

    /**
     * Receives onLoadStarted from onPageStarted and onLoadFinished from onPageFinished, one pair
     * for each page load.
     */
    public static interface IOnWebViewLoadListener {
        public void onLoadStarted();

        public void onLoadFinished();
    }
}
