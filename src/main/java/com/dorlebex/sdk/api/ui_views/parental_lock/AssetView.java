/*
 * Shows one image asset inside a FrameLayout, loaded either from a URL through Picasso or from a
 * local file chosen by substrings of its path. PNG and JPG files go through Picasso into the
 * internal ImageView, GIF files are decoded into a GifDecoderView inside a separate container,
 * WebP files are shown by a WebView through an HTML img tag, and any other path falls back to the
 * default drawable. Every path records its outcome in mIsAssetLoaded and reports it to an optional
 * IOnAssetLoadedListener. Detaching from the window releases the GIF and WebP views, while
 * visibility and focus changes stop or restart GIF playback.
 */
package com.dorlebex.sdk.api.ui_views.parental_lock;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.gif.views.GifDecoderView;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Child order matters here: the ImageView is added first, a GIF container is added later and so
 * draws above it, and a WebP web view is inserted at index 0 and so draws beneath it.
 */
public class AssetView extends FrameLayout {

    /**
     * Receives Picasso bitmaps and carries the default drawable as its background until a load
     * succeeds.
     */
    private ImageView mImageView;
    /**
     * Outcome of the most recent load, read by getIsAssetLoaded and passed to listeners.
     * loadCorrectAsset resets it to false, but the URL overload leaves the previous value until
     * its callback runs.
     */
    private boolean mIsAssetLoaded;
    /**
     * Created for each GIF load to hold the decoder view; it is removed from this layout and
     * dropped by cleanGifFromMemory.
     */
    private FrameLayout mGifViewContainer;
    /**
     * At most one web view is held, because cleanWebpFromMemory runs before a new one is created.
     */
    private MyWebView mWebPwebView;
    /**
     * Applied to every Picasso request built in this class; entries are only appended, and they
     * take effect on requests created after they are added.
     */
    private ArrayList<Transformation> mTransformations = new ArrayList<>();

    public AssetView(Context context) {
        super(context);
        initView();
    }

    public AssetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AssetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Shared by all three constructors. The generated id gives each instance a distinct view id,
     * and the image view is sized to fill this layout.
     */
    private void initView() {
        setDrawingCacheBackgroundColor(0);
        setId(Utils.generateViewId());
        // add the main image view to the view layout
        mImageView = new ImageView(getContext());
        // FIT_XY stretches the bitmap to the view bounds without keeping its aspect ratio;
        // setScaleType can change this later.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mImageView, imgParams);
    }

    /**
     * No default drawable is passed, so the background that is already set stays in place unless
     * the file is missing.
     */
    public void loadAsset(final File file, final IOnAssetLoadedListener loadedListener) {
        loadCorrectAsset(file, null, loadedListener);
    }

    public void loadAsset(final File file, final Drawable defaultImage, final IOnAssetLoadedListener loadedListener) {
        loadCorrectAsset(file, defaultImage, loadedListener);
    }

    /**
     * Works in two phases: fetch() downloads the image into Picasso's cache without touching the
     * view, then onSuccess builds an equivalent request and calls into(), which can be served from
     * that cache. The listener is told true as soon as into() is issued, not when the bitmap is
     * drawn.
     */
    public void loadAsset(final String url, final IOnAssetLoadedListener loadedListener) {

        RequestCreator requestCreator = PicassoOk.getPicasso(getContext()).load(url);

        // Resizing happens only once the view has been laid out. For example, with a 300x200 view
        // the image is cropped to fill 300x200, and onlyScaleDown keeps a smaller source from
        // being enlarged. Before layout both sizes are 0, so the full-size image is requested.
        if (mImageView != null && mImageView.getWidth() != 0 && mImageView.getHeight() != 0) {
            requestCreator.resize(mImageView.getWidth(), mImageView.getHeight());
            requestCreator.onlyScaleDown();
            requestCreator.centerCrop();
        }
        // noFade sets the bitmap at once, without Picasso's cross-fade.
        requestCreator.noFade();
        requestCreator.transform(mTransformations);

        requestCreator.fetch(new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

                // Sizes are read again at callback time, so a layout pass between the fetch and
                // this point changes the resize target of the second request.
                RequestCreator requestCreator = PicassoOk.getPicasso(getContext()).load(url);
                if (mImageView != null && mImageView.getWidth() != 0 && mImageView.getHeight() != 0) {
                    requestCreator.resize(mImageView.getWidth(), mImageView.getHeight());
                    requestCreator.onlyScaleDown();
                    requestCreator.centerCrop();
                }
                requestCreator.noFade();
                requestCreator.transform(mTransformations);
                requestCreator.into(mImageView);
                mIsAssetLoaded = true;
                if (loadedListener != null) {
                    loadedListener.onAssetLoaded(mIsAssetLoaded);
                }
            }

            @Override
            public void onError() {
                mIsAssetLoaded = false;
                if (loadedListener != null) {
                    loadedListener.onAssetLoaded(mIsAssetLoaded);
                }
            }
        });
    }

    /**
     * Only warms Picasso's cache for a later loadAsset(url): nothing is displayed and
     * mIsAssetLoaded is not changed, but the same resize and transformation settings are applied.
     */
    public void prefetchAsset(final String url, final IOnAssetLoadedListener loadedListener) {
        RequestCreator requestCreator = PicassoOk.getPicasso(getContext()).load(url);

        if (mImageView.getWidth() != 0 && mImageView.getHeight() != 0) {
            requestCreator.resize(mImageView.getWidth(), mImageView.getHeight());
            requestCreator.onlyScaleDown();
            requestCreator.centerCrop();
        }
        requestCreator.noFade();
        requestCreator.transform(mTransformations);
        requestCreator.fetch(new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                if (loadedListener != null) {
                    loadedListener.onAssetLoaded(true);
                }
            }

            @Override
            public void onError() {
                if (loadedListener != null) {
                    loadedListener.onAssetLoaded(false);
                }
            }
        });
    }

    /**
     * Receives true when the asset was shown or fetched and false when loading failed or the type
     * was unsupported.
     */
    public interface IOnAssetLoadedListener {
        void onAssetLoaded(boolean isLoaded);
    }

    /**
     * Matching uses contains() on the whole path, not just its extension, and the PNG/JPG test
     * runs first. For example, "/cache/a.png.gif" is loaded through Picasso, not as a GIF. Only
     * the listed letter casings match, so ".Png" falls through to handleOtherResource. A non-null
     * default drawable is shown as the background while an asynchronous load runs.
     */
    public void loadCorrectAsset(final File file, final Drawable defaultImage,
                                 final IOnAssetLoadedListener loadedListener) {

        // Reset so that getIsAssetLoaded reports false while the new asset is still loading.
        mIsAssetLoaded = false;
        if (defaultImage != null) {
            setAssetBackgroundDrawable(defaultImage);
        }
        if (file != null) {
            if (file.exists() == true) {

                String path = file.getPath();

                // Any earlier GIF is removed first, because its container sits above the ImageView
                // and would hide the new bitmap.
                if (path.contains(".png") || path.contains(".PNG") || path.contains(".jpg") || path.contains(".JPG")) {
                    // ---------- HANDLE PNG RESOURCE ----------
                    cleanGifFromMemory();
                    handlePngResource(file, loadedListener);
                    // -----------------------------------------
                } else {
                    if (path.contains(".gif") || path.contains(".GIF")) {
                        // ---------- HANDLE GIF RESOURCE ----------
                        handleGifResource(file, defaultImage, loadedListener, path);
                        // -----------------------------------------
                    } else {
                        if (path.contains(".webp") || path.contains(".WEBP") || path.contains(".webP")) {
                            // ---------- HANDLE WEBP RESOURCE ----------
                            handleWebpResource(defaultImage, loadedListener, path);
                            // ------------------------------------------
                        } else {
                            // ---------- HANDLE OTHER RESOURCE ----------
                            handleOtherResource(defaultImage, loadedListener);
                            // -------------------------------------------
                        }
                    }
                }
            } else {
                // file DOES NOT exist
                mIsAssetLoaded = false;
                // The default may be null here, which clears any existing background.
                setAssetBackgroundDrawable(defaultImage);
                if (loadedListener != null) {
                    loadedListener.onAssetLoaded(mIsAssetLoaded);
                }
            }
        } else {
            // file is null
            mIsAssetLoaded = false;
            // A null file leaves the background as it was set above, which means unchanged when no
            // default was given.
            if (loadedListener != null) {
                loadedListener.onAssetLoaded(mIsAssetLoaded);
            }
        }
    }

    /**
     * Used for paths that match none of the known extensions: the default drawable is shown and
     * the listener receives false.
     */
    private void handleOtherResource(Drawable defaultImage,
                                     final IOnAssetLoadedListener loadedListener) {
        mIsAssetLoaded = false;
        setAssetBackgroundDrawable(defaultImage);
        if (loadedListener != null) {
            loadedListener.onAssetLoaded(mIsAssetLoaded);
        }
    }

    /**
     * Loads the file straight into the ImageView. Unlike the URL overload, noFade is not set here,
     * so Picasso's normal fade applies.
     */
    private void handlePngResource(final File file, final IOnAssetLoadedListener loadedListener) {
        RequestCreator requestCreator = PicassoOk.getPicasso(getContext()).load(file);

        if (mImageView.getWidth() != 0 && mImageView.getHeight() != 0) {
            requestCreator.resize(mImageView.getWidth(), mImageView.getHeight());
            requestCreator.onlyScaleDown();
            requestCreator.centerCrop();
        }
        requestCreator.transform(mTransformations);
        requestCreator.into(mImageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // Removes the placeholder background so it no longer shows around or behind the
                // loaded bitmap.
                setAssetBackgroundDrawable(null);
                mIsAssetLoaded = true;
                if (loadedListener != null) {
                    loadedListener.onAssetLoaded(mIsAssetLoaded);
                }
            }

            @Override
            public void onError() {
                mIsAssetLoaded = false;
                if (loadedListener != null) {
                    loadedListener.onAssetLoaded(mIsAssetLoaded);
                }
            }
        });
    }

    /**
     * A WebView is used so that animated WebP files play. When Utils.isWebViewSupportWebP() is
     * false, the default drawable is shown and the listener receives false. On API levels below 17
     * the whole body is skipped.
     */
    private void handleWebpResource(Drawable defaultImage,
                                    IOnAssetLoadedListener loadedListener, String path) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // animate webp images by showing them inside a web view
            if (Utils.isWebViewSupportWebP() == true) {
                cleanWebpFromMemory();
                mWebPwebView = generateWebPAnimatableWebView();
                // Index 0 places the web view beneath the ImageView and any GIF container, so it
                // is visible only where those draw nothing; the next lines clear the ImageView
                // background.
                addView(mWebPwebView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                loadImageToWebPwebView("file://" + path);
                // Marked loaded as soon as the HTML is handed to the WebView, without waiting for
                // the page to finish.
                mIsAssetLoaded = true;
                setAssetBackgroundDrawable(null);
            }

            if (mIsAssetLoaded == false) {
                setAssetBackgroundDrawable(defaultImage);
            }
            if (loadedListener != null) {
                loadedListener.onAssetLoaded(mIsAssetLoaded);
            }
        }
    }

    /**
     * Constructing HandleGifResource starts the load at once; the object then stays reachable as
     * the callback passed to GifDecoderView.
     */
    private void handleGifResource(File file, Drawable defaultImage,
                                   final IOnAssetLoadedListener loadedListener, final String path) {
        new HandleGifResource(file, defaultImage, loadedListener, path);
    }

    /**
     * Added after the ImageView, so the container draws on top of it.
     */
    private void addGifContainer() {

        mGifViewContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mGifViewContainer, imgParams);
    }

    /**
     * setBackground exists from API 16; older versions use the deprecated setBackgroundDrawable.
     * Passing null clears the background.
     */
    @SuppressWarnings("deprecation")
    private void setAssetBackgroundDrawable(Drawable defaultImage) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mImageView.setBackground(defaultImage);
        } else {
            mImageView.setBackgroundDrawable(defaultImage);
        }
    }

    public boolean getIsAssetLoaded() {
        return mIsAssetLoaded;
    }

    private MyWebView generateWebPAnimatableWebView() {
        MyWebView webView = new MyWebView(getContext());
        webView.setBackgroundColor(0);
        webView.setClipToPadding(false);
        webView.setDrawingCacheBackgroundColor(0);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        webView.setPadding(0, 0, 0, 0);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        return webView;
    }

    /**
     * Wraps the URL in minimal HTML. max-width:100% scales the image down to the web view width,
     * and the body margins are zeroed so it sits flush in the corner.
     */
    private void loadImageToWebPwebView(String url) {

        if (mWebPwebView != null) {

            String html = "<html>" +
                    "<head>" +
                    "<style type='text/css'> img {max-width: 100%;height:initial;} margin: 0; padding: 0 </style>" +
                    "</head>" +
                    "<body style='margin:0;padding:0;' >" +
                    "<img src=\"" + url + "\"/>" +
                    "</body>" +
                    "</html>";

            mWebPwebView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
        }
    }

    /**
     * When focus is gained, a GIF that is visible but not playing is started again.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus == true) {
            if (mAnimatedGifDrawable != null) {
                if (mAnimatedGifDrawable.isVisible() == true) {
                    if (mAnimatedGifDrawable.isPlaying() == false) {
                        mAnimatedGifDrawable.start();
                    }
                }
            }
        }
    }

    /**
     * Releases the GIF and WebP views on detach. They are not rebuilt on reattach, so another load
     * call is needed to show them again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cleanGifFromMemory();
        cleanWebpFromMemory();
    }

    /**
     * The decoder is stopped before clean() is called. The container is then removed from its
     * parent, which is this view because addGifContainer added it there.
     */
    private void cleanGifFromMemory() {
        if (mAnimatedGifDrawable != null) {
            mAnimatedGifDrawable.stop();
            mAnimatedGifDrawable.clean();
            mAnimatedGifDrawable = null;
        }
        if (mGifViewContainer != null) {
            ((ViewGroup) mGifViewContainer.getParent()).removeView(mGifViewContainer);
            mGifViewContainer = null;
        }
    }

    /**
     * Loading about:blank replaces the current page before the web view is removed and destroyed.
     */
    private void cleanWebpFromMemory() {
        if (mWebPwebView != null) {
            mWebPwebView.clearHistory();
            mWebPwebView.clearCache(true);
            mWebPwebView.loadUrl("about:blank");
            // The WebView is removed from the layout and destroyed before the reference is dropped.
            removeView(mWebPwebView);
            mWebPwebView.destroy();
            mWebPwebView = null;
        }
    }

    /**
     * Called when this view or an ancestor changes visibility. VISIBLE restarts a stopped GIF,
     * while INVISIBLE or GONE stops it instead of pausing it.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (mAnimatedGifDrawable != null) {
            if (visibility == View.VISIBLE) {
                if (mAnimatedGifDrawable.isPlaying() == false) {
                    mAnimatedGifDrawable.start();
                }
            } else {
                (mAnimatedGifDrawable).stop();
            }
        }
    }

    /**
     * Set by HandleGifResource.run and non-null until cleanGifFromMemory runs.
     */
    private GifDecoderView mAnimatedGifDrawable = null;

    /**
     * Returns false from both touch methods, so the web view neither intercepts nor consumes
     * touches and never scrolls.
     */
    class MyWebView extends WebView {
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        public MyWebView(Context context) {
            super(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }
    }

    /**
     * Transformations are applied in the order added, and only to requests created after the call.
     */
    public void addTransformation(Transformation transformation) {
        if (mTransformations != null) {
            mTransformations.add(transformation);
        }
    }

    private void clearTrasnformations() {
        mTransformations.clear();
    }

    /**
     * Runs one GIF load and receives the decoder's readiness callback through
     * IGifDecoderViewCallback. Its fields keep the load arguments for that later callback.
     */
    class HandleGifResource implements GifDecoderView.IGifDecoderViewCallback {
        File mFile;
        Drawable mDefaultImage;
        IOnAssetLoadedListener mLoadedListener;
        String mPath;

        public HandleGifResource(File file,
                                 Drawable defaultImage,
                                 IOnAssetLoadedListener loadedListener,
                                 String path) {
            mFile = file;
            mDefaultImage = defaultImage;
            mLoadedListener = loadedListener;
            mPath = path;
            run();
        }

        public void run() {
            try {
                // The previous GIF and its container are cleared before a new container is added,
                // so only one container exists at a time.
                cleanGifFromMemory();
                addGifContainer();
                // FileNotFoundException is an IOException, so a file deleted after the exists()
                // check lands in the catch block below.
                FileInputStream fis = new FileInputStream(mFile);
                mAnimatedGifDrawable = new GifDecoderView(getContext(), fis, this);
            } catch (IOException e) {
                SDKLogger.printErrorLog(e.getMessage() + "   path: " + mPath);
                // The background is replaced only when a default was supplied; otherwise it keeps
                // its current value.
                mIsAssetLoaded = false;
                if (mDefaultImage != null) {
                    setAssetBackgroundDrawable(mDefaultImage);
                }
                if (mLoadedListener != null) {
                    mLoadedListener.onAssetLoaded(mIsAssetLoaded);
                }
            }
        }

        @Override
        public void gifDecoderViewReady() {
            // If cleanGifFromMemory ran before the decoder became ready, the drawable is null,
            // nothing is added and the listener receives false.
            if (mAnimatedGifDrawable != null) {
                initGifAnimation();
            }
            mIsAssetLoaded = mAnimatedGifDrawable != null;
            if (mLoadedListener != null) {
                mLoadedListener.onAssetLoaded(mIsAssetLoaded);
            }
        }

        /**
         * Places the decoder view in the container, removes the placeholder background, and starts
         * playback.
         */
        private void initGifAnimation() {

            // add the view before starting its animation
            mGifViewContainer.addView(mAnimatedGifDrawable);
            setAssetBackgroundDrawable(null);
            mAnimatedGifDrawable.start();
        }
    }

    /**
     * Does nothing when no GIF is loaded, and does not restart one that is already playing.
     */
    public void startGifAnim() {
        if (mAnimatedGifDrawable != null) {
            if (mAnimatedGifDrawable.isPlaying() == false) {
                mAnimatedGifDrawable.start();
            }
        }
    }

    public void stopGifAnim() {
        if (mAnimatedGifDrawable != null) {
            mAnimatedGifDrawable.stop();
        }
    }

    /**
     * pause() and resume() are passed straight to GifDecoderView, unlike stop(), which visibility
     * changes also use.
     */
    public void pauseGifAnim() {
        if (mAnimatedGifDrawable != null) {
            mAnimatedGifDrawable.pause();
        }
    }

    public void resumeGifAnim() {
        if (mAnimatedGifDrawable != null) {
            mAnimatedGifDrawable.resume();
        }
    }

    /**
     * Affects only the Picasso bitmap in the ImageView, not the GIF or WebP views.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

}
