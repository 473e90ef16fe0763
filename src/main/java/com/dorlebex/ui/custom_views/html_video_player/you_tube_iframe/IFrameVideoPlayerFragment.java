/*
 * Hosts one shared HTML video player view inside a fragment and arranges a top bar, portrait and
 * landscape related-content panels, a full-screen button and an ad overlay around it. The player
 * view lives in a static field. getHtmlVideoPlayerView creates it and releaseHtmlPlayerResource
 * drops it. onViewCreated moves it into this fragment's container and registers the fragment as
 * its listener. fixVideoLayout recomputes the layout on view creation, on configuration changes,
 * on ad state changes and on the player's own configuration callback. loadVideo either reloads the
 * player's HTML or loads the item with an ad-disable flag, and lifecycle callbacks pause, resume
 * and stop the shared player.
 */
package com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.dorlebex_os_ads.AccsessDialogManager;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.data_infrastructure.ServerPropertiesObj;
import com.dorlebex.lib.shared_preferences.GeneralSharedPreferences;
import com.dorlebex.lib.util.AppAnimationUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.ui.custom_views.html_video_player.ad_supported_views.HtmlPlayerOSWraperView;
import com.dorlebex.ui.custom_views.html_video_player.custom_views.InterceptableTouchEventRelativeLayout;
import com.dorlebex.ui.custom_views.html_video_player.custom_views.RelatedContentLandscapeContainer;
import com.dorlebex.ui.custom_views.html_video_player.custom_views.RelatedContentPortraitContainer;
import com.dorlebex.ui.custom_views.html_video_player.custom_views.VideoPlayerTopBar;
import com.dorlebex.ui.custom_views.html_video_player.logics.RelatedContentListener;
import com.dorlebex.ui.custom_views.html_video_player.logics.VideoPlayerListener;
import com.dorlebex.ui.dialogs.BaseDialogSystem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VideoPlayerListener so the shared player view can report buffering, playback, errors,
 * readiness and ad state back to whichever fragment last attached it.
 */
public class IFrameVideoPlayerFragment extends Fragment implements VideoPlayerListener {

    public static final String TAG = IFrameVideoPlayerFragment.class.getSimpleName();
    /**
     * Stays true until the first onResume. That resume pushes cached display data into the views;
     * every later resume resumes the video instead.
     */
    private boolean mIsFirsTime = true;
    /**
     * Share of screen height the video gets in portrait; for example, a 1920 px tall screen gives
     * (int)(0.315 * 1920) = 604 px.
     */
    private static final float VIDEO_WINDOW_RATIO = 0.315f;
    /**
     * Widget type passed to the player view constructor in getHtmlVideoPlayerView.
     */
    public final static String VIDEO_AD_WIDGET_TYPE = "9";

    /*
     * Views members
     */
    protected View mRootView;
    /**
     * Overlay made visible only while onAdStateChanged reports AD_PLAYING.
     */
    protected View mOverlay;

    /*
     * Handler members
     */

    private Handler mHandler;

    /*
     * Animation members
     */
    private int mLandscapeRelatedContainerHideTranslateValue;
    /**
     * Both scale factors are computed in initRelatedContentLandscapeContainer and used whenever
     * the landscape player is shrunk to make room for the controls.
     */
    private float mWebViewShrinkAnimationScaleY;
    private float mWebViewShrinkAnimationScaleX;
    /**
     * Natural height of the top bar, measured once in initTopBar; passed to shrinkWebView as the
     * vertical offset.
     */
    private float mTopBarHeight;

    /*
     * Video Player AdNet members
     */

    private static HtmlPlayerOSWraperView mHtmlPlayerWraperView;
    /**
     * Both ids default to empty strings and are passed unchanged to the player's loadVideo.
     */
    protected String mParentID = "";
    protected String mKidId = "";

    /*
     * Layouts and views cache members
     */

    private View mFullScreenButtonContainer;
    private FrameLayout mVideoPlayerContainerFrameLayout;
    private RelatedContentLandscapeContainer mRelatedContentLandscapeContainer;
    private RelatedContentPortraitContainer mRelatedContentPortraitContainer;
    private InterceptableTouchEventRelativeLayout mVideoControllerContainer;
    private RelatedContentListener mRelatedContentListener;
    private VideoPlayerTopBar mVideoPlayerTopBar;
    private RelativeLayout mVideoPlayerContainer;
    private RelativeLayout.LayoutParams mVideoContainerLayoutParams;

    /*
     * Data cache members
     */

    private String mNumberOfLikes;
    private String mKidAvatarURL;
    /**
     * Item currently loaded or waiting to load. It is set by loadVideo, restored from saved state,
     * and replayed by onViewReady.
     */
    private JSONObject mJsonItem;
    private String mVideoName;
    /**
     * Index passed to the player together with mJsonItem; onViewReady reuses it when it replays
     * the item.
     */
    private int mRealViewIndex;
    private boolean mIsLiked;

    /*
     * Logistic members
     */

    private boolean mFullScreenControllerIntercepTouch = true;
    /**
     * Set by stopVideo when the player was already not playing and cleared by onPlaying.
     * resumeVideoIfUserDidNotPauseIt checks it.
     */
    private boolean mIsUserPauseVideo;
    /**
     * Start of the load-to-playing interval; set by loadVideo and onViewReady, read in onPlaying.
     */
    private long mStartTime;
    /**
     * Last ad state reported by the player. fixVideoLayout uses it to keep the landscape player
     * full size while an ad plays.
     */
    private HtmlViewWrapper.AdState mAdState = HtmlViewWrapper.AdState.AD_STOPED;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Handler bound to the thread running onCreateView, the main thread, so onViewReady can
        // post its work there.
        mHandler = new Handler();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.i_frame_video_player_layout, container, false);

        mRootView.setDuplicateParentStateEnabled(true);

        return mRootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads back the keys written in onSaveInstanceState; a fresh start (null bundle) keeps
        // the field defaults.
        if (savedInstanceState != null) {

            mVideoName = savedInstanceState.getString("videoName");
            mKidAvatarURL = savedInstanceState.getString("kidAvatar");
            mIsLiked = savedInstanceState.getBoolean("isLiked");
            mNumberOfLikes = savedInstanceState.getString("numOfLikes");
            // Malformed saved JSON is ignored, which leaves mJsonItem as it was.
            try {
                final String jsonItem = savedInstanceState.getString("jSonItem");
                if (jsonItem != null) {
                    mJsonItem = new JSONObject(jsonItem);
                }
            } catch (final JSONException e) {
            }

        }
        // Must run before fixVideoLayout, which dereferences the views that initFragment looks up
        // and caches.
        initFragment();
        fixVideoLayout();
    }

    /**
     * Lazily creates one player view held in a static field and shared by every instance of this
     * fragment. Context and deviceRefferal matter only on the first call; later calls return the
     * existing view unchanged. Returns null while none exists and context is null.
     */
    public static HtmlPlayerOSWraperView getHtmlVideoPlayerView(final Context context, final String deviceRefferal) {

        if (mHtmlPlayerWraperView == null && context != null) {
            mHtmlPlayerWraperView = new HtmlPlayerOSWraperView(context, false, deviceRefferal, VIDEO_AD_WIDGET_TYPE);
        }

        return mHtmlPlayerWraperView;
    }

    /**
     * Only clears the static reference. The existing view is neither stopped nor detached, and the
     * next call to getHtmlVideoPlayerView with a non-null context builds a new one.
     */
    public static void releaseHtmlPlayerResource() {
        mHtmlPlayerWraperView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so system bars hidden by the system while away are hidden again.
        ScreenUtils.hideNavigationAndStatusBar(getActivity().getWindow());

        // The first resume pushes the cached or restored values into the views. A listener that
        // was never set is passed on as null.
        if (mIsFirsTime) {
            mIsFirsTime = false;

            setKidAvatar(mKidAvatarURL);
            setVideoName(mVideoName);
            setRelatedContentItemListener(mRelatedContentListener);
            setNumberOfLikes(mNumberOfLikes);
            setLikeIndication(mIsLiked);
        } else {
            // Later resumes restart playback without checking mIsUserPauseVideo, unlike
            // resumeVideoIfUserDidNotPauseIt.
            onResumeVideo();
        }
    }

    public void onResumeVideo() {
        if (null != mHtmlPlayerWraperView) {
            mHtmlPlayerWraperView.resumeVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != mHtmlPlayerWraperView) {
            mHtmlPlayerWraperView.pauseVideo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {

        // Emptying the container leaves the shared player view without this parent, so the next
        // fragment can attach it. Playback is then stopped.
        if (mVideoPlayerContainer != null) {
            mVideoPlayerContainer.removeAllViews();
        }

        stopVideoAndAdsPlayback();
        super.onDetach();
    }

    protected void stopVideoAndAdsPlayback() {

        if (null != mHtmlPlayerWraperView) {
            mHtmlPlayerWraperView.stopVideo();
        }
    }

    /*
     * Initialization of UI elements
     */

    private void initFragment() {

        mVideoPlayerContainerFrameLayout = (FrameLayout) mRootView.findViewById(R.id.VideoContainerFrameLayout);

        // Must come before initRelatedContentLandscapeContainer, which sets the width of
        // mFullScreenButtonContainer.
        initFullScreenButton();

        // Initialize Anchor View
        initAnchor();

        // Initialize video Container
        initVideoContainerLayout();

        // Initialize top bar
        initTopBar();

        // Initialize portrait related content container
        initRelatedContentPortraitContainer();

        // Initialize landscape related content container
        initRelatedContentLandscapeContainer();

        // Initialize and add the WebView to the video player container
        initVideoEnabledWebView();

        // Initialize the overlay that shown when ad is playing
        initAdOveraly();
    }

    private void initAdOveraly() {
        mOverlay = mRootView.findViewById(R.id.overlayMainRootLay);

        // Tapping the overlay during an ad opens the ad explanation dialog; its dismissal is
        // ignored.
        mOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AccsessDialogManager.startAdExplanationDialog(getActivity(), new BaseDialogSystem.IOnDismissListener() {
                    @Override
                    public void onDismissCalled() {
                    }
                });

            }
        });

        // Hidden until onAdStateChanged reports AD_PLAYING.
        mOverlay.setVisibility(View.GONE);

        final ImageView imageView = (ImageView) mOverlay.findViewById(R.id.overlayImageView);

        final Point size = ScreenUtils.getScreenSize(getContext());
        // Icon side is 3.3% of the longer screen side; for example, 1920 px gives (int)(1920 *
        // 0.033) = 63 px.
        final int calSize = (int) (Math.max(size.x, size.y) * 0.033f);

        // The size is written into the icon's layout params only after the overlay has finished
        // its layout pass.
        GeneralUtils.setOnGlobalLayoutFinishListener(mOverlay, new GeneralUtils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                imageView.getLayoutParams().width = calSize;
                imageView.getLayoutParams().height = calSize;
            }
        });
    }

    private void initFullScreenButton() {
        mFullScreenButtonContainer = mRootView.findViewById(R.id.FullScreenButtonContainer);
        // The full-screen button hides the controls and returns the player to full size.
        mRootView.findViewById(R.id.FullScreenButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                animateControlsExit();
            }
        });
    }

    private void initAnchor() {

        final View view = mRootView.findViewById(R.id.AnchorView);

        // Uses the longer screen side, so the anchor height is the same in both orientations.
        final int widthAnchor = Math.max(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false));

        // For example, a longer side of 1920 px gives an anchor height of (int)(1920 * 0.057) =
        // 109 px.
        final int heightAnchor = (int) (widthAnchor * 0.057f);

        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightAnchor));
    }

    private void initVideoContainerLayout() {

        mVideoControllerContainer = (InterceptableTouchEventRelativeLayout) mRootView.findViewById(R.id.VideoControllerContainer);

        // Cached here but replaced by new params on every fixVideoLayout call.
        mVideoContainerLayoutParams = (RelativeLayout.LayoutParams) mVideoControllerContainer.getLayoutParams();

        // Returning false lets the touch continue to other handlers; the listener only reacts to
        // it.
        mVideoControllerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {

                // The flag is false while an ad plays, so taps during an ad do not bring the
                // controls back.
                if (mFullScreenControllerIntercepTouch) {

                    final int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:

                            // In landscape, a touch down shows the top bar and the related panel
                            // and shrinks the player.
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                animateControlsEnter();
                            }

                            break;

                        case MotionEvent.ACTION_UP:

                            final int screenOrientation = getResources().getConfiguration().orientation;
                            break;
                    }
                }

                return false;
            }
        });
    }

    private void initTopBar() {
        mVideoPlayerTopBar = (VideoPlayerTopBar) mRootView.findViewById(R.id.VideoPlayerTopBar);
        // Forwards top bar actions to this class's own public callbacks, which can be overridden.
        mVideoPlayerTopBar.setVideoPlayerTopBarListener(new VideoPlayerTopBar.VideoPlayerTopBarListener() {
            @Override
            public void onBackActionPressed() {
                onBackPressedRequest();
            }

            @Override
            public void onLikeActionClicked() {
                onLikeClicked();
            }

            @Override
            public void onInfoActionClicked() {
                onInfoClicked();
            }
        });

        // UNSPECIFIED lets the bar report its natural height before layout; that height is kept as
        // the shrink offset.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenSize(getContext(), true), View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenSize(getContext(), false), View.MeasureSpec.UNSPECIFIED);
        mVideoPlayerTopBar.measure(widthMeasureSpec, heightMeasureSpec);

        mTopBarHeight = mVideoPlayerTopBar.getMeasuredHeight();
    }

    private void initRelatedContentPortraitContainer() {
        mRelatedContentPortraitContainer = (RelatedContentPortraitContainer) mRootView.findViewById(R.id.RelatedContentPortraitContainer);
    }

    private void initRelatedContentLandscapeContainer() {

        mRelatedContentLandscapeContainer = (RelatedContentLandscapeContainer) mRootView.findViewById(R.id.RelatedContentLandscapeContainer);

        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenSize(getContext(), true), View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenSize(getContext(), false), View.MeasureSpec.UNSPECIFIED);
        mRelatedContentLandscapeContainer.measure(widthMeasureSpec, heightMeasureSpec);
        // The panel's natural height doubles as the distance it is slid down off screen to hide
        // it.
        mLandscapeRelatedContainerHideTranslateValue = mRelatedContentLandscapeContainer.getMeasuredHeight();

        mRelatedContentLandscapeContainer.setTranslateDistance(mLandscapeRelatedContainerHideTranslateValue);

        final int screenWidth = ScreenUtils.getScreenSize(getContext(), true);
        final int screenHeight = ScreenUtils.getScreenSize(getContext(), false);

        final float minSize = Math.min(screenWidth, screenHeight);
        final float maxSize = Math.max(screenWidth, screenHeight);

        // The player is scaled so the shorter side loses exactly the panel height. On a 1920x1080
        // screen with a 200 px panel, shrinkMinSize = 880 and shrinkMaxSize = 880 * 1920 / 1080 ≈
        // 1564.4.
        final float shrinkMinSize = minSize - mLandscapeRelatedContainerHideTranslateValue;
        final float shrinkMaxSize = shrinkMinSize * maxSize / minSize;

        // Both scales reduce to shrinkMinSize / minSize (≈ 0.815 in the example), so the aspect
        // ratio is kept.
        mWebViewShrinkAnimationScaleY = shrinkMinSize / minSize;
        mWebViewShrinkAnimationScaleX = shrinkMaxSize / maxSize;

        // The button container fills one side of the horizontal space freed by the shrink; in the
        // example it is (int)((1920 - 1564.4) / 2) = 177 px.
        mFullScreenButtonContainer.getLayoutParams().width = (int) ((maxSize - shrinkMaxSize) / 2);

        final View view = mRootView.findViewById(R.id.LandscapeRelatedAnchorView);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        view.setLayoutParams(layoutParams);

        // The panel starts hidden in portrait and in place in landscape; fixVideoLayout adjusts
        // this later.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setLandscapeRelatedContentContainerVisibility(false);
        } else {
            setLandscapeRelatedContentContainerVisibility(true);
        }

        // Forwards panel open and close to onRelatedPanelStateChangedRequest; intercept requests
        // are ignored.
        mRelatedContentLandscapeContainer.setRelatedContentLandscapeContainerListener(new RelatedContentLandscapeContainer.RelatedContentLandscapeContainerListener() {
            @Override
            public void onRelatedPanelStateChanged(final boolean isOpen) {
                onRelatedPanelStateChangedRequest(isOpen);
            }

            @Override
            public void onInterceptTouchRequest() {
            }
        });
    }

    /**
     * If no shared player view exists yet, nothing is attached and the container stays empty.
     */
    private synchronized void initVideoEnabledWebView() {

        mVideoPlayerContainer = (RelativeLayout) mRootView.findViewById(R.id.VideoPlayerContainer);

        if (mHtmlPlayerWraperView != null) {

            // Points the shared view at the current activity, since it can outlive the fragment
            // that first created it.
            mHtmlPlayerWraperView.setInFocusActivityContext(getActivity());

            if (mVideoPlayerContainer.getChildCount() > 0) {
                mVideoPlayerContainer.removeAllViews();
            }

            // A view can have only one parent, and addView throws IllegalStateException if it
            // still has one. The old parent is emptied completely, not just of the player.
            final ViewGroup attachingViewGroup = (ViewGroup) mHtmlPlayerWraperView.getParent();
            if (null != attachingViewGroup) {
                attachingViewGroup.removeAllViews();
            }
            mVideoPlayerContainer.addView(mHtmlPlayerWraperView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            mHtmlPlayerWraperView.setWebViewPlayerListener(this);

            // The player's own configuration-change callback reruns the layout for this fragment.
            mHtmlPlayerWraperView.setOnConfigurationChangeListener(new HtmlPlayerOSWraperView.ConfigurationChangeListener() {
                @Override
                public void onConfigChange() {
                    fixVideoLayout();
                }
            });

        }
    }

    public void fixVideoLayout() {

        // Layout is skipped once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        final int screenOrientation = getActivity().getResources().getConfiguration().orientation;

        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: the video takes the full width and 31.5% of the height. For example,
            // 1080x1920 gives a 1080x604 box below the anchor.
            final int videoHeight = (int) (VIDEO_WINDOW_RATIO * ScreenUtils.getScreenSize(getContext(), false));
            final int videoWidth = ScreenUtils.getScreenSize(getContext(), true);

            mFullScreenButtonContainer.setVisibility(View.GONE);

            mRelatedContentPortraitContainer.setIsCanClick(true);

            // Clears any landscape shrink transform immediately (0 ms).
            AppAnimationUtils.resetWebView(mVideoPlayerContainer, 0, null);

            setLandscapeRelatedContentContainerVisibility(false);
            setTopBarVisibility(true);

            mVideoContainerLayoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);

            mVideoContainerLayoutParams.addRule(RelativeLayout.BELOW, R.id.VideoPlayerTopBar);

            // The existing params are changed in place, so they take effect on the frame's next
            // layout pass.
            if (mVideoPlayerContainerFrameLayout != null) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoPlayerContainerFrameLayout.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.AnchorView);
                params.width = videoWidth;
                params.height = videoHeight;
            }

        } else {
            // Landscape: portrait panel taps are disabled.
            mRelatedContentPortraitContainer.setIsCanClick(false);

            // Because && binds tighter than ||, this is true when an ad is playing, or when the
            // player exists and is not playing. A null player with no ad goes to the shrink
            // branch.
            if (null != mHtmlPlayerWraperView && !mHtmlPlayerWraperView.getIsPlaying() || mAdState == HtmlViewWrapper.AdState.AD_PLAYING) {
                // Remove FullScreen button temporary,
                // should be visible upon video buffering event
                mFullScreenButtonContainer.setVisibility(View.INVISIBLE);

                // Not playing, or ad playing: the player stays full size and the top bar and panel
                // are hidden.
                AppAnimationUtils.resetWebView(mVideoPlayerContainer, 0, null);

                setTopBarVisibility(false);
                setLandscapeRelatedContentContainerVisibility(false);
            } else {

                // Playing: the player shrinks at once (0 ms) and the top bar, panel and button are
                // shown.
                AppAnimationUtils.shrinkWebView(mVideoPlayerContainer, mTopBarHeight, 0, mWebViewShrinkAnimationScaleY, mWebViewShrinkAnimationScaleX, null);

                mFullScreenButtonContainer.setVisibility(View.VISIBLE);

                setTopBarVisibility(true);
                setLandscapeRelatedContentContainerVisibility(true);
            }

            mVideoContainerLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.getScreenSize(getContext(), true), ScreenUtils.getScreenSize(getContext(), false));
            // In landscape the frame fills its parent; the portrait BELOW rule is dropped with the
            // old params.
            mVideoPlayerContainerFrameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Both panels are refreshed whatever the orientation.
        mRelatedContentPortraitContainer.refresh();
        mRelatedContentLandscapeContainer.refresh();
    }

    private void animateControlsEnter() {

        mVideoPlayerTopBar.animateEnter();
        mRelatedContentLandscapeContainer.animateEnter();
        // Stops the container from intercepting touches while the controls are shown, so the
        // controls can receive them.
        mVideoControllerContainer.setIsInterceptTouchEvent(false);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Shrinks over 100 ms in landscape; in portrait the player only returns to its normal
            // transform.
            AppAnimationUtils.shrinkWebView(mVideoPlayerContainer, mTopBarHeight, 100, mWebViewShrinkAnimationScaleY, mWebViewShrinkAnimationScaleX, null);

            mFullScreenButtonContainer.setVisibility(View.VISIBLE);
        } else {
            AppAnimationUtils.resetWebView(mVideoPlayerContainer, 0, null);
        }
    }

    private void animateControlsExit() {

        mVideoPlayerTopBar.animateExit();
        mRelatedContentLandscapeContainer.animateExit();
        // With the controls gone, the container intercepts touches again; the next landscape touch
        // down brings them back.
        mVideoControllerContainer.setIsInterceptTouchEvent(true);
        AppAnimationUtils.resetWebView(mVideoPlayerContainer, 150, null);

        mFullScreenButtonContainer.setVisibility(View.GONE);
    }

    public void loadVideo(final JSONObject jNetViewItem, final int realViewIndex) {

        AppLogger.printErrorLog(TAG, ">>>>onLoading");

        // Item and index are stored before any check, so onViewReady can replay them if the HTML
        // is still loading.
        this.mJsonItem = jNetViewItem;
        this.mRealViewIndex = realViewIndex;
        mStartTime = System.currentTimeMillis();

        if (null != mHtmlPlayerWraperView) {
            // If the player's HTML is not loaded, only a reload is requested; the stored item
            // waits for onViewReady.
            if (!mHtmlPlayerWraperView.isLoaded()) {
                mHtmlPlayerWraperView.reloadHtml();
            } else {
                // A null item stops here and the current video keeps playing.
                if (jNetViewItem != null) {

                    boolean disableVideoAd = false;

                    // Video ads are off for a signed-in pro user who may not see promoted content;
                    // guests and missing parent data skip this check.
                    final ParentData currentParentData = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();
                    if (currentParentData != null && !currentParentData.getIsGuest()) {
                        if (currentParentData.getIsProUser() && !currentParentData.getIsCanShowPromoted()) {
                            disableVideoAd = true;
                        }
                    }

                    if (!isAllowShowVideoAds()) {
                        disableVideoAd = true;
                    }

                    // The current video is stopped before the new item is loaded into the same
                    // view.
                    mHtmlPlayerWraperView.stopVideo();

                    mHtmlPlayerWraperView.loadVideo(mJsonItem, mRealViewIndex, disableVideoAd, mParentID, mKidId);
                }
            }
        }
    }

    private boolean isAllowShowVideoAds() {
        final ServerPropertiesObj serverProperties = DorlebexApplication.getApplicationInstance().getServerProperties();
        // When the server flag is off, this returns false before the preference check runs.
        if (!serverProperties.getShowVideoAds()) {
            return false;
        }
        // Otherwise the preference helper decides from the server's "after X times" and rate
        // values.
        return GeneralSharedPreferences.getIsShowVideoAds(getActivity(), serverProperties.getShowVideoAdsAfterXTimes(), serverProperties.getShowVideoAdsShowRate());
    }

    public void resumeVideoIfUserDidNotPauseIt() {
        // Resumes only if the last stopVideo found the video playing, or if onPlaying has cleared
        // the flag since.
        if (!mIsUserPauseVideo) {

            if (null != mHtmlPlayerWraperView) {
                mHtmlPlayerWraperView.resumeVideo();
            }

        }
    }

    /**
     * This pauses the shared player rather than stopping it. stopVideoAndAdsPlayback does the full
     * stop. A video that is not playing when it is paused here was paused by the user.
     */
    public void stopVideo() {
        if(null != mHtmlPlayerWraperView) {
            // isPlaying must be read before pauseVideo. Reading it afterwards would always find
            // the video stopped and mark every pause as a user pause.
            mIsUserPauseVideo = !mHtmlPlayerWraperView.getIsPlaying();
            mHtmlPlayerWraperView.pauseVideo();
        }
    }
    /*
     * Setters
     */

    public void setNumberOfLikes(final String numberOfLikes) {
        // Every setter caches its value first, so the first onResume can push it into views that
        // may not exist yet.
        mNumberOfLikes = numberOfLikes;

        if (mVideoPlayerTopBar != null) {
            mVideoPlayerTopBar.setNumberOfLikesTextView(numberOfLikes);
        }
    }

    public void setLikeIndication(final boolean isLiked) {
        mIsLiked = isLiked;

        if (mVideoPlayerTopBar != null) {
            mVideoPlayerTopBar.setLikeIndicationStatus(isLiked);
        }
    }

    /**
     * Only caches the URL; the first onResume passes it to the portrait panel through
     * setKidAvatar.
     */
    public void setKidAvatarImage(final String kidAvatarURL) {
        mKidAvatarURL = kidAvatarURL;
    }

    /**
     * Requires onViewCreated to have run, since both containers are dereferenced without null
     * checks.
     */
    public void setRelatedContentItemListener(final RelatedContentListener relatedContentItemListener) {
        mRelatedContentListener = relatedContentItemListener;

        mRelatedContentPortraitContainer.setRelatedContentListener(relatedContentItemListener);
        mRelatedContentLandscapeContainer.setRelatedContentListener(relatedContentItemListener);
    }

    public void setKidAvatar(final String avatarURL) {
        mRelatedContentPortraitContainer.setKidAvatarURL(avatarURL);
    }

    public void setVideoName(final String videoName) {
        mVideoName = videoName;
        mRelatedContentPortraitContainer.setVideoName(videoName);
    }

    /**
     * The top bar decides from the coordinates whether the click hits one of its controls.
     */
    public void passClickEvent(final int x, final int y) {
        mVideoPlayerTopBar.performClickIfNeeded(x, y);
    }

    /**
     * Update related content container (portrait and landscape)
     */
    public void setRelatedContent(final ArrayList<ContentItem> items) {
        // The same list is passed to both containers, whichever one is visible.
        mRelatedContentPortraitContainer.setContent(items);
        mRelatedContentLandscapeContainer.setContent(items);
    }

    /*
     * Structural changes listeners
     */

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        try {

            outState.putString("videoName", mVideoName);
            outState.putString("kidAvatar", mKidAvatarURL);
            outState.putBoolean("isLiked", mIsLiked);
            outState.putString("numOfLikes", mNumberOfLikes);

            // The key is written only for a present item. A missing key on restore is skipped, so
            // mJsonItem is left as it was.
            if (mJsonItem != null) {
                outState.putString("jSonItem", mJsonItem.toString());
            }

        } catch (final Exception e) {

        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // System bars are hidden again after 250 ms. The runnable re-checks attachment and the
        // activity, since either can change in that time.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (!isDetached() && getActivity() != null) {

                    if (!getActivity().isFinishing()) {
                        if (getActivity().getWindow() != null) {
                            ScreenUtils.hideNavigationAndStatusBar(getActivity().getWindow());
                        }

                    }

                }
            }
        };

        handler.postDelayed(runnable, 250);

        if (!isDetached()) {
            if (!getActivity().isFinishing()) {
                // Layout itself is recomputed at once, without the delay.
                fixVideoLayout();
            }
        }
    }

    private void setTopBarVisibility(final boolean isVisible) {

        if (isVisible) {
            mVideoPlayerTopBar.setTranslationY(0);
        } else {
            // Hidden by sliding up by its own measured height, not by changing visibility.
            mVideoPlayerTopBar.setTranslationY(-1 * mVideoPlayerTopBar.getMeasuredHeight());
        }
    }

    private void setLandscapeRelatedContentContainerVisibility(final boolean isVisible) {

        if (isVisible) {
            mRelatedContentLandscapeContainer.setTranslationY(0);
        } else {
            // Hidden by sliding down by its measured height, the same distance used for the shrink
            // scales.
            mRelatedContentLandscapeContainer.setTranslationY(mLandscapeRelatedContainerHideTranslateValue);
        }
    }

    /*
     * VideoPlayerListener raised callbacks
     */

    @Override
    public void onBuffering(final boolean isBuffering) {

        AppLogger.printErrorLog(TAG, ">>>>onBuffering = " + Boolean.toString(isBuffering));
    }

    @Override
    public void onPaused() {

        AppLogger.printInfoLog(TAG, ">>>>onPaused");
    }

    @Override
    public void onPlaying() {

        final long videoActivationTime = System.currentTimeMillis() - mStartTime;
        AppLogger.printErrorLog(TAG, ">>>>onPlaying");

        // Playback means any earlier pause is over, so a later resumeVideoIfUserDidNotPauseIt may
        // resume.
        mIsUserPauseVideo = false;

        if (getActivity() != null) {

            // Once playback starts, the activity follows the sensor and may rotate freely.
            ScreenUtils.setScreenOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            ScreenUtils.hideNavigationAndStatusBar(getActivity().getWindow());
        }

        // A no-op in this class; it can be overridden.
        reloadRelatedContent();
        if(null != mHtmlPlayerWraperView) {
            mHtmlPlayerWraperView.requestCurrentVideoTime();
        }

    }

    @Override
    public void onError(final String errorMessage) {

        AppLogger.printErrorLog(TAG, ">>>>Can't load Video: " + errorMessage);

        // On API 25 (N_MR1) showing the toast is wrapped so that any exception is dropped; other
        // levels show it directly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                Toast.makeText(getContext(), "Can't play this video...\nPlease try antother one", Toast.LENGTH_LONG).show();
            } catch (final Exception e) {
            }
        } else {
            Toast.makeText(getContext(), "Can't play this video...\nPlease try antother one", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVideoEnded() {

        AppLogger.printErrorLog(TAG, ">>>>onVideoEnded");
    }

    @Override
    public void onVideoStarted() {

        AppLogger.printErrorLog(TAG, ">>>>onVideoStarted");
    }

    /*
     * Children fragments interaction callbacks
     */

    @Override
    public void onLikeClicked() {
    }

    @Override
    public void onInfoClicked() {
    }

    @Override
    public void reloadRelatedContent() {
    }

    @Override
    public void onBackPressedRequest() {

        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onRelatedPanelStateChangedRequest(final boolean isOpen) {
    }

    @Override
    public void onErrorReceived() {
    }

    @Override
    public void onViewReady() {
        // Posted to the main-thread handler so the load runs after the current callback returns.
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                // Replays an item that loadVideo stored while the HTML was still loading.
                if (mJsonItem != null) {
                    loadVideo(mJsonItem, mRealViewIndex);
                }

                // Reset even when no item was loaded, so the next onPlaying measures from
                // readiness.
                mStartTime = System.currentTimeMillis();
            }
        });
    }

    @Override
    public void onAdStateChanged(final HtmlViewWrapper.AdState adState) {

        // Stored first, because fixVideoLayout reads mAdState to choose the landscape branch.
        mAdState = adState;

        switch (adState) {
            case AD_PLAYING:
                // During an ad the overlay shows, touches no longer bring up the controls, and the
                // landscape player stays full size.
                mOverlay.setVisibility(View.VISIBLE);
                mFullScreenControllerIntercepTouch = false;
                fixVideoLayout();
                break;

            // After an ad these steps reverse; any other state is only stored.
            case AD_STOPED:
                mOverlay.setVisibility(View.GONE);
                mFullScreenControllerIntercepTouch = true;
                fixVideoLayout();
                break;
        }
    }
}
