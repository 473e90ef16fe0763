/*
 * Builds a sliding panel of sponsored content: an outer container holding a tap handle and an
 * inner container, with a bottom bar carrying a parental lock button, an about button and a text
 * label. The constructor reads a JSON property object, builds the views, and after the first
 * layout collapses the panel instantly and asks a ContentLogicLoader for content. When content
 * arrives, subclasses fill the grid, and the first successful load also loads the handle's image
 * assets. After the handle's grow animation, the panel can open itself for a set time based on
 * JSON timing values and a timestamp kept in SharedPreferences. Opening and closing are gated by
 * mPanelState and mIsAnimationRunning, and both change only inside animation callbacks. Delayed
 * auto-open and auto-close tasks run on one main-looper handler, which is emptied on detach, on
 * hide and on touch. Subclasses supply the layout rules, the shadow view and the content hooks.
 */
package com.dorlebex.sdk.api.ui_views.panel_view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.events.Event;
import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.dialogs.AboutDorlebexDialog;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.ScreenUtils;
import com.dorlebex.sdk.api.general.utils.SdkCookieManager;
import com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe.StorageLife;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.IOnPanelViewEventListener;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.custom_drawables.ShadowView;
import com.dorlebex.sdk.api.ui_views.interstitial.LocalIntrst;
import com.dorlebex.sdk.api.ui_views.one_item_view.OneItemFamilyView;
import com.dorlebex.sdk.api.ui_views.parental_lock.AssetView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Panel view abstract implementation representing DORLEBEX SDK sponsored content panel.<br>
 * This class helps to inherit from diffrent implementations of the panel view while maintaining uniqe behavior.
 */
public abstract class AbstractPanelView extends RelativeLayout {

    /**
     * State of the panel
     */
    public enum PanelViewState {
        /**
         * mPanelState switches between these two values only inside animation callbacks, so it
         * reports the state before any animation that is still running.
         */
        OPEN, CLOSED
    }

    ;

    /* TAG */
    private static final String TAG = AbstractPanelView.class.getSimpleName();

    /* Preferences file key */
    private static final String PANEL_SHARED_PREFERENCES = "panel_shared_pref";

    /* SP first time open key */
    private static final String FIRST_TIME_LAST_LAUNCH_KEY = "fistTimeLastLounch";

    /* SP value multiplicator */
    private static final int TIME_MULT_FACTOR = 60 * 60 * 1000;

    /* Panel handle */
    public PanelHandle mPanelHandle;

    /* About Dorlebex button */
    public AssetView mAboutDorlebexButton;

    /* Parental lock button */
    public AssetView mParentalLockButton;

    /* One Item Family button */
    public OneItemFamilyView mOneItemFamilyView;

    /* Main container */
    protected RelativeLayout mContainer;

    /* Inner container */
    protected RelativeLayout mInnerContainer;

    /* Bottom bar layout */
    protected RelativeLayout mBottomBarContainer;

    /* Shadow view */
    protected ShadowView mShadowView;

    /* Default panel type */
    protected PANEL_TYPE mPanelType;

    /* Default handle position */
    protected HANDLE_POSITION mHandlePosition;

    /* Content to populate the panel grid  */
    protected ArrayList<ContentItem> mContentItems;

    /* Content loading Logic */
    protected ContentLogicLoader mContentLogicLoader;

    /* Panel view state */
    protected PanelViewState mPanelState;

    /* Interstitial */
    protected LocalIntrst mInterstitial;

    /* Is clicks blocked */
    protected boolean mIsClicksBlocked;

    /* Is panel view animation running */
    protected boolean mIsAnimationRunning;

    /* Title view */
    protected TextView mPoweredByTextView;

    /* Panel event listener */
    protected IOnPanelViewEventListener mIOnPanelViewEventListener;

    /* Handle all clicks */
    protected boolean mAllowClickHandling;

    /* Is panel prepared */
    protected boolean mIsPanelPrepared;

    /* Last interception timestamp - prevent auto close during active user interaction */
    private long mLastInterceptTS = 0;

    /**
     * These URL fields hold asset URLs read from the widget JSON. A null value means the key was
     * absent. prepareHandle turns each one into a local file through AssetUtil.
     */
    protected String mLegacyBtnCloseUrl;
    protected String mLegacyBtnOpenUrl;
    protected String mLegacyBtnOpenSponsoredUrl;
    protected String mBtnCloseBgUrl;
    protected String mBtnCloseFrgUrl;
    protected String mBtnOpenBgUrl;
    protected String mBtnOpenFrgUrl;
    protected float mBtnScaleSize;
    protected int mPanelBgColor;
    protected String mLabelText;
    protected int mLabelColor;
    /**
     * This field and the two below are in seconds, except the repeat window, which is in hours.
     * The value -1 means unset; openPanelForDefinedAmountOfTime skips auto-open when the start
     * delay is negative.
     */
    protected float mFirstLaunchOpenPeriod;
    protected float mFirstLaunchOpenRepeatTimeFarme;
    protected float mFirstLaunchStartDelay;
    protected JSONObject mWidgetProperties;
    protected SharedPreferences mSharedPreferences;
    protected String mStyleId;

    /* Handler to execute delayed operations */
    protected Utils.StaticHandler mStaticHandler;

    /**
     * Default {@link #AbstractPanelView(Context, JSONObject)} constructor.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public AbstractPanelView(Context context, JSONObject widgetProperties) {
        // Defaults are assigned first, then prepareProperties overwrites them from the JSON, then
        // initView builds the views. widgetProperties must not be null because prepareProperties
        // calls methods on it. The abstract init hooks therefore run inside this super
        // constructor, before any subclass field initialisers have run.
        super(context);
        mPanelType = PANEL_TYPE.BOTTOM;
        mHandlePosition = HANDLE_POSITION.START;
        mContentItems = new ArrayList<>();
        mPanelState = PanelViewState.CLOSED;
        mAllowClickHandling = true;
        mIsPanelPrepared = false;
        mLegacyBtnCloseUrl = null;
        mLegacyBtnOpenUrl = null;
        mLegacyBtnOpenSponsoredUrl = null;
        mBtnCloseBgUrl = null;
        mBtnCloseFrgUrl = null;
        mBtnOpenBgUrl = null;
        mBtnOpenFrgUrl = null;
        mBtnScaleSize = 0.15f;
        mPanelBgColor = Color.WHITE;
        mLabelText = "";
        mLabelColor = Color.BLACK;
        mFirstLaunchOpenPeriod = -1;
        mFirstLaunchOpenRepeatTimeFarme = -1;
        mFirstLaunchStartDelay = -1;
        mStyleId = null;

        // The property object must be stored before prepareProperties and initView, because both
        // read it.
        mWidgetProperties = widgetProperties;
        prepareProperties();
        initView();
    }

    protected void prepareProperties() {

        // A missing key yields the fallback given to optString, so absent URLs stay null instead
        // of becoming empty strings.
        mStyleId = mWidgetProperties.optString("style_id", null);
        mLegacyBtnCloseUrl = mWidgetProperties.optString("btnClosedUrl", null);
        mLegacyBtnOpenUrl = mWidgetProperties.optString("btnOpenedUrl", null);
        mLegacyBtnOpenSponsoredUrl = mWidgetProperties.optString("btnOpenDefaultSponsoredUrl", null);
        // The handle size as a fraction of the shorter screen side. A value of 0 hides the handle
        // entirely.
        mBtnScaleSize = (float) mWidgetProperties.optDouble("btnScaleSize", 0.15f);
        mLabelText = mWidgetProperties.optString("labelText", "");
        mFirstLaunchOpenPeriod = (float) mWidgetProperties.optDouble("flOpenPeriodSec", -1);
        mFirstLaunchStartDelay = (float) mWidgetProperties.optDouble("flOpenStartDelaySec", -1);
        mFirstLaunchOpenRepeatTimeFarme = (float) mWidgetProperties.optDouble("flOpenEveryXhoursTF", -1);

        mBtnCloseBgUrl = mWidgetProperties.optString("panelCloseButtonBgImageURL", null);
        mBtnCloseFrgUrl = mWidgetProperties.optString("panelCloseButtonFrgImageURL", null);
        mBtnOpenBgUrl = mWidgetProperties.optString("panelOpenButtonBgImageURL", null);
        mBtnOpenFrgUrl = mWidgetProperties.optString("panelOpenButtonFrgImageURL", null);

        // get colors & values
        try {
            // Color.parseColor throws IllegalArgumentException on a malformed string such as
            // "red1". The catch then falls back to white, just as a missing key would.
            mPanelBgColor = Color.parseColor(mWidgetProperties.optString("panelBgClr", "#FFFFFF"));
        } catch (Exception ex) {
            mPanelBgColor = Color.WHITE;
        }

        try {
            // Same fallback scheme as the background color, but the default here is black.
            mLabelColor = Color.parseColor(mWidgetProperties.optString("labelColor", "#000000"));
        } catch (Exception ex) {
            mLabelColor = Color.BLACK;
        }

        // Private preferences file shared by every panel instance in the app. It holds only the
        // last auto-open timestamp.
        mSharedPreferences = getContext().getSharedPreferences(PANEL_SHARED_PREFERENCES, Context.MODE_PRIVATE);

        // Prepare Interstitial
        if (mWidgetProperties.optInt("lounchInterstitialOnOpen", 0) == 1) {
            Context mContext = getContext();
            if (mContext != null && mContext instanceof Activity) {
                if (mInterstitial == null) {
                    mInterstitial = new LocalIntrst((Activity) mContext, DorlebexInterstitial.AD_TYPE.INTERSTITIAL);
                }
            } else {
                SDKLogger.printErrorLog("Context is null or not an Activity");
            }
        }
    }

    /**
     * Order matters here. The container must exist before the handle and the inner view are added
     * to it. The bottom bar is added into the inner container. Rules are applied once every view
     * has an id. The loader must exist before preparePanel, whose layout callback calls
     * loadContent.
     */
    protected void initView() {
        initPanelContainer();
        initPanelHandleBtn();
        initInnerPanelView();
        initBottomBar();
        initPanelViewsRules();
        initContentLogicLoader();
        preparePanel();
    }

    private void initPanelContainer() {

        this.mContainer = new RelativeLayout(getContext());
        this.mContainer.setBackgroundColor(Color.TRANSPARENT);
        this.mContainer.setId(Utils.generateViewId());
        // This view wraps its content, so its size follows the container and the handle inside it.
        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Runs before the container is added, so anything the subclass adds to this layout here
        // comes earlier in child order than the container.
        initShadowView();
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.addView(mContainer, contentLayoutParams);

        this.mInnerContainer = new RelativeLayout(getContext());
        this.mInnerContainer.setId(Utils.generateViewId());
        this.mInnerContainer.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams innerContainerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.mContainer.addView(this.mInnerContainer, innerContainerLayoutParams);

        // Setting a listener makes the inner container clickable. Taps on empty panel space are
        // consumed here and do not reach the views behind the panel.
        this.mInnerContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // nothing here on purpose
            }
        });

        // Silences the click sound that the consuming listener above would otherwise play.
        this.mInnerContainer.setSoundEffectsEnabled(false);
    }

    private void initPanelHandleBtn() {
        // The handle side is the shorter screen side times mBtnScaleSize. For example, a 1080x1920
        // screen with a scale of 0.15 gives 162 px.
        Point screen = Utils.getScreenSize(getContext());
        int maxSide = Math.min(screen.x, screen.y);
        int size = (int) (maxSide * mBtnScaleSize);
        // toggleAnimation only starts an animation, and mPanelState flips in the end callback. So
        // the state read right after it is still the state before the tap, and CLOSED here means
        // the tap asked to open the panel.
        mPanelHandle = new PanelHandle(getContext(), mPanelType, size, new PanelHandle.IOnPanelHandleClickListener() {

            @Override
            public void onHandleClick() {
                toggleAnimation();
                if (mPanelState == PanelViewState.CLOSED) {
                    if (mWidgetProperties != null && mWidgetProperties.optInt("lounchInterstitialOnOpen", 0) == 1) {
                        if (mInterstitial != null) {
                            mInterstitial.loadAd();
                        }
                    }
                }

            }
        });
        // GONE removes the handle from layout. setPanelConfiguration later re-shows it only when
        // the scale is non-zero, so a zero scale keeps it hidden.
        if (mBtnScaleSize == 0) {
            mPanelHandle.setVisibility(View.GONE);
        }
        mPanelHandle.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams handleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.mContainer.addView(mPanelHandle, handleLayoutParams);
    }

    /**
     * Init & add the inner panel layout.
     */
    protected abstract void initInnerPanelView();

    /**
     * Helper method to init the panel shadow view.
     */
    protected abstract void initShadowView();

    /**
     * Initialize the panel view rules.
     */
    protected abstract void initPanelViewsRules();

    /**
     * Helper method to intialize the bottom bar.
     */
    protected void initBottomBar() {

        // Bottom bar inside the inner container. It hosts the about button on the left, the lock
        // button on the right and the label between them.
        this.mBottomBarContainer = new RelativeLayout(getContext());
        this.mBottomBarContainer.setId(Utils.generateViewId());

        RelativeLayout.LayoutParams bottomBarContainerlayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // A 3 dp margin on the left, right and bottom, with no top margin.
        int bottomContainerMargins = Utils.dpTOpx(getContext(), 3);
        bottomBarContainerlayoutParams.setMargins(bottomContainerMargins, 0, bottomContainerMargins, bottomContainerMargins);
        this.mInnerContainer.addView(this.mBottomBarContainer, bottomBarContainerlayoutParams);
        // Both buttons must exist and have ids before the label, because the label's layout rules
        // refer to those ids.
        initParentalLockButton();
        initAboutDorlebexButton();

        // Overrides the WRAP_CONTENT size that each button got when it was added, making both
        // square at 70 units times the scale factor. A factor of 2.0 gives 140 px.
        float density = ScreenUtils.getScaleFactor(getContext());
        int size = (int) (70.0f * density);
        RelativeLayout.LayoutParams lockButtonLayoutParams = (RelativeLayout.LayoutParams) this.mParentalLockButton.getLayoutParams();
        lockButtonLayoutParams.width = size;
        lockButtonLayoutParams.height = size;
        RelativeLayout.LayoutParams aboutButtonLayoutParams = (RelativeLayout.LayoutParams) this.mAboutDorlebexButton.getLayoutParams();
        aboutButtonLayoutParams.width = size;
        aboutButtonLayoutParams.height = size;

        this.mPoweredByTextView = new TextView(getContext());
        this.mPoweredByTextView.setText(mLabelText);
        this.mPoweredByTextView.setTextColor(mLabelColor);
        this.mPoweredByTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // A single line ending in an ellipsis keeps a long label from pushing the buttons or
        // growing the bar.
        this.mPoweredByTextView.setLines(1);
        this.mPoweredByTextView.setEllipsize(TextUtils.TruncateAt.END);
        this.mPoweredByTextView.setGravity(Gravity.BOTTOM | Gravity.LEFT);

        // Adding shadow
        int shadowColor = Color.parseColor("#44000000");
        final float shadowRadius = 3f;
        final float shadowDx = 2f;
        final float shadowDy = 2f;
        this.mPoweredByTextView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        RelativeLayout.LayoutParams poweredByTextLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the label between the about button and the lock button, with its bottom edge
        // aligned to the about button.
        poweredByTextLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, this.mAboutDorlebexButton.getId());
        poweredByTextLayoutParams.addRule(RelativeLayout.LEFT_OF, this.mParentalLockButton.getId());
        poweredByTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, this.mAboutDorlebexButton.getId());
        int margins = Utils.dpTOpx(getContext(), 3);
        int marginsRight = Utils.dpTOpx(getContext(), 4);
        poweredByTextLayoutParams.setMargins(margins, 0, marginsRight, 0);
        this.mBottomBarContainer.addView(this.mPoweredByTextView, poweredByTextLayoutParams);
    }

    /**
     * Init the parental lock button.
     */
    private void initParentalLockButton() {

        this.mParentalLockButton = new AssetView(getContext());
        this.mParentalLockButton.setId(Utils.generateViewId());
        this.mParentalLockButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.mParentalLockButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignores taps while a parental dialog is already open. The block starts only
                // after the press animation, so quick double taps inside that 80 ms window are not
                // covered.
                if (!mIsClicksBlocked) {
                    GenAnimator.clickItemAnimation(v, 80, new GenAnimator.ViewAnimationListener() {

                        @SuppressWarnings("unused")
                        @Override
                        public void onAnimationStart() {

                        }

                        @SuppressWarnings("unused")
                        @Override
                        public void onAnimationEnd() {

                            // Cleared only in onCloseDialog, so the button stays blocked for as
                            // long as the dialog is up.
                            mIsClicksBlocked = true;
                            ParentalLockDialog.startParentalDialog(getContext(), false, 0.5f, 0.5f,
                                    new ParentalLockDialog.IOnParentalDialogListener() {
                                        @Override
                                        public void onCloseDialog() {

                                            // After the dialog closes, the icon is re-read from
                                            // the stored lock state, then clicks are unblocked.
                                            boolean isActive = ParentalLockDialog.isParentalLockActive(getContext());
                                            setParentalLockIconState(isActive);
                                            mIsClicksBlocked = false;
                                        }

                                        @Override
                                        public void onInputPass(boolean state) {

                                            // Refreshes the icon after each accepted input,
                                            // without unblocking, because the dialog is still
                                            // showing.
                                            boolean isActive = ParentalLockDialog.isParentalLockActive(getContext());
                                            setParentalLockIconState(isActive);
                                        }
                                    });
                        }
                    });

                }
            }
        });
        this.mParentalLockButton.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams locklayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the bar's right edge and centred vertically. The 70 dp size is applied later
        // by initBottomBar.
        locklayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        locklayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.mBottomBarContainer.addView(this.mParentalLockButton, locklayoutParams);
        // The first icon matches the lock state already stored, so a panel built while locked
        // shows the lock image.
        boolean isActive = ParentalLockDialog.isParentalLockActive(getContext());
        this.setParentalLockIconState(isActive);
    }

    /**
     * Chooses the asset file from the btnLockUrl or btnUnlockUrl property according to isActive,
     * then loads it into the lock button. It is also called before each expand so the icon follows
     * changes made elsewhere.
     */
    private void setParentalLockIconState(boolean isActive) {

        if (isActive) {
            File f = AssetUtil.getAssetFile(getContext(), mWidgetProperties.optString("btnLockUrl"));
            this.mParentalLockButton.loadAsset(f, null);
        } else {
            File f = AssetUtil.getAssetFile(getContext(), mWidgetProperties.optString("btnUnlockUrl"));
            this.mParentalLockButton.loadAsset(f, null);
        }
    }

    /**
     * Init the about dorlebex button.
     */
    private void initAboutDorlebexButton() {

        this.mAboutDorlebexButton = new AssetView(getContext());
        this.mAboutDorlebexButton.setId(Utils.generateViewId());
        this.mAboutDorlebexButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.mAboutDorlebexButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the lock button, this button has no click block, so every tap that
                // finishes its press animation opens a new about dialog.
                GenAnimator.clickItemAnimation(v, 80, new GenAnimator.ViewAnimationListener() {

                    @SuppressWarnings("unused")
                    @Override
                    public void onAnimationStart() {

                    }

                    @SuppressWarnings("unused")
                    @Override
                    public void onAnimationEnd() {

                        // The dialog is anchored at the screen centre. For a 1080x1920 screen,
                        // popLocation is {540, 960}.
                        int width = ScreenUtils.getScreenSize(getContext(), true);
                        int height = ScreenUtils.getScreenSize(getContext(), false);
                        int[] popLocation = {(int) (width * 0.5f), (int) (height * 0.5f)};
                        AboutDorlebexDialog aboutDorlebexDialog = new AboutDorlebexDialog(getContext(), popLocation);
                        aboutDorlebexDialog.openDialog();
                    }
                });

            }
        });
        this.mAboutDorlebexButton.setId(Utils.generateViewId());

        RelativeLayout.LayoutParams adjlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adjlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        adjlayoutParams.setMargins(Utils.dpTOpx(getContext(), 1), 0, 0, 0);
        this.mBottomBarContainer.addView(this.mAboutDorlebexButton, adjlayoutParams);
        // The icon comes from the local file resolved for the dorlebexIcon property URL.
        this.mAboutDorlebexButton.loadAsset(
                AssetUtil.getAssetFile(getContext(), mWidgetProperties.optString("dorlebexIcon")), null);
    }

    /**
     * Initiate the content loading logic helper.
     */
    protected void initContentLogicLoader() {

        // The loader callbacks route results to the subclass hooks. Failure goes to
        // onContentDataLoadFailed, an empty offer set goes to onNoOffers, and data goes to
        // onDataReady.
        this.mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {

            public void onLoadContentFailed() {

                onContentDataLoadFailed();
            }

            public void onDataReady(ContentData contentData) {

                // Content ended loading.
                onContentDataLoadEnded();
                // Content is replaced only when there is something to show. Otherwise the previous
                // items and views stay on screen. Replacing content also resets the panel's cookie
                // storage for the widget lifespan.
                if (contentData != null && contentData.isHasContentToShow()) {
                    SdkCookieManager.resetStorage(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(),
                            StorageLife.WIDGET);
                    // Both the list and the subclass views are cleared before adding, so repeated
                    // loads after each collapse do not accumulate duplicates. The same list
                    // instance is passed on to the subclass.
                    mContentItems.clear();
                    clearPanelContent();
                    mContentItems.addAll(contentData.getContentDataItems());
                    setContentAndRefresh(mContentItems);
                    // Handle assets load only after the first successful content load. Later
                    // reloads refresh the content only.
                    if (!mIsPanelPrepared) {
                        prepareHandle(null);
                    }
                }
            }

            public void onNoContentOffers() {

                onNoOffers();
            }
        });
    }

    /**
     * Set the base panel color.
     *
     * @param panelColor Color to be set.
     */
    public void setPanelColor(int panelColor) {

        // Zero keeps the current color. Because Color.TRANSPARENT is 0, it cannot be set through
        // this method. The color is applied to both the inner container and the handle.
        if (panelColor != 0) {
            mPanelBgColor = panelColor;
        }

        if (mInnerContainer != null) {
            mInnerContainer.setBackgroundColor(mPanelBgColor);
        }

        if (mPanelHandle != null) {
            mPanelHandle.setBaseColor(mPanelBgColor);
        }
    }

    /**
     * Toggle animation of the panel.
     */
    private void toggleAnimation() {

        // Chooses the direction from the state before the tap. The guards inside each branch
        // ignore taps while an animation runs.
        if (this.mPanelState == PanelViewState.OPEN) {
            collapsePanelView();
        } else {
            expandPanelViewInternal(true);
        }
    }

    /**
     * Close the panel view.
     */
    public void collapsePanelView() {
        // Returns silently if the SDK is not initialised, an animation is running, the panel is
        // already closed, or there is no container to animate.
        if (!DorlebexSDK.isInitialised()) {
            return;
        }

        if (mIsAnimationRunning) {
            return;
        }

        if (this.mPanelState == PanelViewState.CLOSED) {
            return;
        }

        if (this.mContainer == null) {
            return;
        }
        // 200 ms close animation. mIsAnimationRunning blocks further toggles until it ends.
        int duration = 200;
        mIsAnimationRunning = true;

        GenAnimator.closePanelView(this.mContainer, duration, this.mInnerContainer, this.mPanelType,
                new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                        // Each collapse starts a new content load, so the next open shows fresh
                        // data. The result arrives through the loader callbacks while the panel is
                        // closed or closing.
                        GenAnimator.animateHandleClose(mPanelHandle, null);
                        onContentDataLoadStarted();
                        mContentLogicLoader.loadContent(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {// not used
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The running flag is cleared and the subclass hook runs before
                        // mPanelState becomes CLOSED, and the listener fires last, after the state
                        // already reads CLOSED.
                        mPanelHandle.setPanelButtonState(PanelHandle.PANEL_HANDLE_VIEW_STATE.CLOSED);
                        mIsAnimationRunning = false;
                        onCollapsePanelAnimationEnded();
                        mPanelState = PanelViewState.CLOSED;

                        if (mIOnPanelViewEventListener != null) {
                            mIOnPanelViewEventListener.onPanelViewCollapsed();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {// not used
                    }
                });
    }

    /**
     * Callback when the expand panel animation started.<br>
     * use this to initialize UI.
     */
    protected abstract void onExpandPanelAnimationStarted();

    /**
     * Callback when the collapse panel animation ended.
     */
    protected abstract void onCollapsePanelAnimationEnded();

    /**
     * Callback when contnet data started loading.
     */
    protected abstract void onContentDataLoadStarted();

    /**
     * Callback when contnet data ended loading.
     */
    protected abstract void onContentDataLoadEnded();

    /**
     * Callback when contnet data failed loading.
     */
    protected abstract void onContentDataLoadFailed();

    /**
     * Clear all content from panel container.
     */
    protected abstract void clearPanelContent();

    /**
     * Set the content and refresh the relevant container.
     *
     * @param items List of {@link ContentItem} items to be added to the container.
     */
    protected abstract void setContentAndRefresh(ArrayList<ContentItem> items);

    /**
     * Open the panel view.
     */
    public void expandPanelView() {
        // Public entry point, always treated as a user open. Before SDK initialisation it does
        // nothing.
        if (DorlebexSDK.isInitialised()) {
            expandPanelViewInternal(true);
        }
    }

    /**
     * Logic for opening panel.
     *
     * @param isByUser - is panel opened by user
     */
    private void expandPanelViewInternal(boolean isByUser) {

        // Returns early while animating, when already open, or when this view is not VISIBLE, so
        // hidden panels never open, including on auto-open.
        if (mIsAnimationRunning) {
            return;
        }

        if (mPanelState == PanelViewState.OPEN) {
            return;
        }

        if (getVisibility() != VISIBLE) {
            return;
        }

        // Logs an open event with "Open Type" "1" for a user open and "0" for an automatic one,
        // plus the ordinal of the panel type.
        Event event = new Event();
        if (isByUser) {
            event.addParameterToJsonObject("Open Type", "1");
        } else {
            event.addParameterToJsonObject("Open Type", "0");
        }

        event.addParameterToJsonObject("Panel Type", this.mPanelType.ordinal());

        EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(),
                mStyleId, EventManager.LOG_CRITICAL_LEVEL, event, "Sponsored Content", "Widget View", "Panel View");
        // The lock icon is refreshed before the panel is shown, in case the lock state changed
        // while it was closed.
        boolean isActive = ParentalLockDialog.isParentalLockActive(getContext());
        setParentalLockIconState(isActive);

        if (this.mContainer == null) {
            return;
        }

        // The flag is set here and cleared in onAnimationEnd. mPanelState becomes OPEN only when
        // the animation ends.
        mIsAnimationRunning = true;
        GenAnimator.openPanelView(this.mContainer, this.mInnerContainer, this.mPanelType, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                // Handle state and animation switch at the start, so the handle shows its open
                // look for the whole expand.
                mPanelHandle.setPanelButtonState(PanelHandle.PANEL_HANDLE_VIEW_STATE.OPENED);
                GenAnimator.animateHandleOpen(mPanelHandle, null);
                onExpandPanelAnimationStarted();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // not used
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                mIsAnimationRunning = false;
                mPanelState = PanelViewState.OPEN;
                if (mIOnPanelViewEventListener != null) {
                    mIOnPanelViewEventListener.onPanelViewExpanded();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // not used
            }
        });
    }

    /**
     * Enable / disable the panel.
     *
     * @param enabled {true|false} Is panel enabled.
     */
    public abstract void setPanelEnabled(boolean enabled);

    /**
     * Set the panel configuration. <br>
     * For use only by the dorlebex-SDK.
     *
     * @param panelType     panel view {@link PANEL_TYPE}.
     * @param handlePostion panel handle {@link HANDLE_POSITION}.
     */
    public void setPanelConfiguration(PANEL_TYPE panelType, HANDLE_POSITION handlePostion) {
        // Ignored before SDK initialisation. The new type is stored before resetPanelState,
        // because the rule re-application and the instant close both read it.
        if (DorlebexSDK.isInitialised()) {

            this.mPanelType = panelType;
            this.mHandlePosition = handlePostion;
            this.mPanelHandle.setPanelType(this.mPanelType);
            resetPanelState();
            // NONE hides the handle but keeps its layout space. Any other position re-shows it
            // only when the scale is non-zero, matching the GONE set in initPanelHandleBtn.
            if (mHandlePosition == HANDLE_POSITION.NONE) {
                this.mPanelHandle.setVisibility(View.INVISIBLE);
            } else {
                if (mBtnScaleSize != 0) {
                    this.mPanelHandle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reset the panel state due to panel configuration change <br>
     */
    private void resetPanelState() {
        // Re-applies the layout rules for the new type. A prepared, closed panel is then collapsed
        // again with zero duration so its hidden position fits the new edge. Before preparation,
        // preparePanel does that instead.
        initPanelViewsRules();
        if (this.mIsPanelPrepared && this.mPanelState == PanelViewState.CLOSED) {
            GenAnimator.closePanelView(this.mContainer, 0, this.mInnerContainer, this.mPanelType, null);
            requestFocus();
            bringToFront();
        }
    }

    /**
     * Set callback interface for panel view events.
     *
     * @param panelViewListener panel view event listener. {@link IOnPanelViewEventListener}
     */
    public void setOnPanelViewEventListener(IOnPanelViewEventListener panelViewListener) {
        this.mIOnPanelViewEventListener = panelViewListener;
    }

    /**
     * Get the current panel state.
     *
     * @return the current panel view state.
     */
    public PanelViewState getPanelViewState() {
        return mPanelState;
    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        // Clear handler pending messages
        getStaticHandler().removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onVisibilityChanged(android.view.View, int)
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (DorlebexSDK.isInitialised()) {
            // Only GONE or INVISIBLE on an initialised SDK, outside the layout editor, empties the
            // handler queue, which cancels any scheduled auto-open or auto-close.
            if (visibility != VISIBLE && !isInEditMode()) {
                if (visibility == GONE || visibility == INVISIBLE) {
                    // Clear handler pending messages
                    getStaticHandler().removeCallbacksAndMessages(null);
                }
            }
        }
        // Runs on every visibility change, whether or not the SDK is initialised.
        mAllowClickHandling = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Click handling follows window focus. Losing focus, for example to a dialog, turns it off
        // until focus returns.
        if (hasWindowFocus) {
            mAllowClickHandling = true;
        } else {
            mAllowClickHandling = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Clear handler pending messages
        if (System.currentTimeMillis() - mLastInterceptTS > 1000) {
            mLastInterceptTS = System.currentTimeMillis();
            getStaticHandler().removeCallbacksAndMessages(null);
            return super.onInterceptTouchEvent(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Called when no offer in response.
     */
    protected abstract void onNoOffers();

    /**
     * Load & parse assets and prepare panel handle.
     */
    private void prepareHandle(String style) {
        // Resolves every handle image URL, legacy and layered, to its local file and passes them
        // together to the handle, which reports back once they are loaded. The style argument is
        // not read.
        LocalAssetHelper localAssets = new LocalAssetHelper();
        localAssets.legacyBtnCloseAsset = AssetUtil.getAssetFile(getContext(), mLegacyBtnCloseUrl);
        localAssets.legacyBtnOpenAsset = AssetUtil.getAssetFile(getContext(), mLegacyBtnOpenUrl);
        localAssets.legacyBtnDefaultOpenSponsoredAsset = AssetUtil.getAssetFile(getContext(), mLegacyBtnOpenSponsoredUrl);
        localAssets.openBtnAssetBg = AssetUtil.getAssetFile(getContext(), mBtnOpenBgUrl);
        localAssets.openBtnAssetFrg = AssetUtil.getAssetFile(getContext(), mBtnOpenFrgUrl);
        localAssets.closeBtnAssetBg = AssetUtil.getAssetFile(getContext(), mBtnCloseBgUrl);
        localAssets.closeBtnAssetFrg = AssetUtil.getAssetFile(getContext(), mBtnCloseFrgUrl);
        this.mPanelHandle.loadAssets(localAssets, new PanelHandle.IonPanelHandlePreparedListener() {
            @Override
            public void onPanelPrepared() {
                // Marks the panel prepared before the grow animation, so a configuration change
                // during the animation already re-collapses with the new type.
                mIsPanelPrepared = true;
                // 350 ms grow animation for the newly loaded handle.
                int durationMilliseconds = 350;

                // Play grow animation
                GenAnimator.playGrowAnimation(mPanelHandle, durationMilliseconds, 0, null, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                        mPanelHandle.setPanelButtonState(PanelHandle.PANEL_HANDLE_VIEW_STATE.CLOSED);
                        // Focus and z-order are requested both at the start and at the end, so the
                        // handle stays above sibling views added meanwhile.
                        AbstractPanelView.this.requestFocus();
                        AbstractPanelView.this.bringToFront();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // not used
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Clears the flag that preparePanel set, so open and close become possible
                        // only now.
                        mIsAnimationRunning = false;
                        AbstractPanelView.this.requestFocus();
                        AbstractPanelView.this.bringToFront();
                        mPanelState = PanelViewState.CLOSED;

                        // Auto-open is scheduled only for a visible panel. A panel that is hidden
                        // at this point never auto-opens for this load.
                        if (getVisibility() == VISIBLE) {
                            openPanelForDefinedAmountOfTime();
                        }

                        if (mIOnPanelViewEventListener != null) {
                            mIOnPanelViewEventListener.onPanelReady();
                        }

                        // Logs that the panel button became visible, at the same critical level as
                        // open events.
                        EventManager.getInstance(getContext()).logEvent(getContext(),
                                WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId, EventManager.LOG_CRITICAL_LEVEL,
                                "SDK", "Button View", "Panel Button View");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // not used
                    }
                });
            }
        });
    }

    /**
     * Prepare panel and prep-requisets.
     */
    private void preparePanel() {
        // Applies the configured color to the inner container and handle before anything is shown.
        setPanelColor(mPanelBgColor);
        mPanelState = PanelViewState.CLOSED;
        // Blocks expand and collapse until the handle has finished its grow animation in
        // prepareHandle.
        mIsAnimationRunning = true;
        // Waits for layout so that the container and inner container have real sizes when they are
        // collapsed.
        Utils.setOnGlobalLayoutFinishListener(this, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {

                // A zero duration collapses the panel instantly, so it first appears already
                // closed.
                int duration = 0;
                // Close the panel and load content to show.
                GenAnimator.closePanelView(mContainer, duration, mInnerContainer, mPanelType, new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                        GenAnimator.animateHandleClose(mPanelHandle, null);
                        AbstractPanelView.this.requestFocus();
                        AbstractPanelView.this.bringToFront();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {// not used
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The first content request goes out only after the instant collapse ends,
                        // with old views cleared and the loading hook called first.
                        clearPanelContent();
                        onContentDataLoadStarted();
                        mContentLogicLoader.loadContent(getContext(), WidgetType.WIDGET_TYPE_PANEL.getStringValue(), mStyleId);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {// not used
                    }
                });
            }
        });
    }

    /**
     * Initiate opening panel on start defined by the configuration. <br>
     */
    private void openPanelForDefinedAmountOfTime() {
        // The timestamp is read once, when the task is scheduled, and not when it runs.
        final long lastLaunchTime = mSharedPreferences.getLong(FIRST_TIME_LAST_LAUNCH_KEY, -1);
        // A negative start delay, the default -1, turns auto-open off. The panel must also be
        // visible at scheduling time.
        if (mFirstLaunchStartDelay >= 0 && getVisibility() == VISIBLE) {
            getStaticHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // A repeat window of -1 opens on every launch. Otherwise opening is skipped
                    // when the last auto-open falls within the window. For example, with a 24 hour
                    // window, a last open at T and now at T+10h, T plus 86,400,000 ms is later
                    // than now, so nothing happens.
                    if (mFirstLaunchOpenRepeatTimeFarme != -1) {
                        if (lastLaunchTime != -1
                                && lastLaunchTime + (mFirstLaunchOpenRepeatTimeFarme * TIME_MULT_FACTOR) > System
                                .currentTimeMillis()) {
                            // is not supposed to open again
                            return;
                        }
                    }
                    // Opens as a non-user open, then records the current time as the last
                    // auto-open for the repeat-window check.
                    expandPanelViewInternal(false);
                    SharedPreferences.Editor e = mSharedPreferences.edit();
                    e.putLong(FIRST_TIME_LAST_LAUNCH_KEY, System.currentTimeMillis());
                    e.apply();
                    // A positive period schedules a collapse that many seconds later. For example,
                    // 5 gives 5000 ms. A period of zero or below leaves the panel open, and
                    // touches or hiding can cancel the scheduled collapse.
                    if (mFirstLaunchOpenPeriod > 0) {
                        getStaticHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                collapsePanelView();
                            }
                        }, (long) (mFirstLaunchOpenPeriod * 1000L));
                    }
                }
            }, (long) (mFirstLaunchStartDelay * 1000L));
        }
    }

    /**
     * Lazily creates one handler bound to the main looper, so the posted auto-open and auto-close
     * tasks run on the UI thread. Detach, hide and touch all clear this same handler.
     */
    protected Utils.StaticHandler getStaticHandler() {

        if (mStaticHandler == null) {
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper());
        }
        return mStaticHandler;
    }
}
