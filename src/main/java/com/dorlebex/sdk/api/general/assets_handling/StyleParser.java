/*
 * Static helpers that take the style JSON for one kind of widget and pass selected keys to
 * AssetUtil.loadAsset, together with the properties already stored for that widget in the config
 * table. The new JSON is stored under the widget's key only when the outcome is true. Each method
 * returns false for null data or any thrown exception, except parseGlobalStyleData, which always
 * returns true. parseInterstitialData stores its JSON without any asset calls.
 * parseGlobalStyleData writes nothing to the config table and only applies the parental lock
 * default.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.PanelView;
import com.dorlebex.sdk.api.dialogs.ParentalLockDialog;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.ui_views.panel_view.FamilyPanelView;

import org.json.JSONObject;

/**
 * Parser for asset elements.
 * As most elements are images that need to be loaded first, there are
 * specific handlers for every element.
 * <p/>
 * Every parse method return a boolean value - if it succeeded or not.
 * It is up to the caller to use those data or ignore it.
 */
public final class StyleParser {

    /**
     * The string values, spelling included, are the keys looked up in the style JSON through
     * loadAsset, has and optInt, so they must match the incoming data exactly.
     */
    public static final String STYLE_ID = "style_id";
	public static final String MAIN_ANIMATION_URL = "animUrl";
	public static final String MAIN_ANIMATION_URL_NEW = "animUrlNew";
	public static final String PROMOTED_INDICATOR_URL = "promotedIndicator";
	public static final String PROMOTED_INDICATOR_RATIO = "promotedIndicatorRatio";
	public static final String CONTENT_THUMB_RATIO = "flexiThumbRatio";
	public static final String PROMOTED_INDICATOR_SIZE = "promotedIndicatorSize";
	public static final String NEXT_BUTTON_ANIMATION = "nextBtnAnimation";
	public static final String FEED_BUTTON = "feedButton";
	public static final String NEXT_BTN_RATIO = "nextBtnRatio";
	public static final String THUMBNAIL_BG_COLOR = "thumbBgColor";
	public static final String NEXT_BTN_URL = "nextBtnUrl";
	public static final String PREVIOUS_BUTTON = "previousBtn";
	public static final String PREVIOUS_BUTTON_ANIMATION = "previousBtnAnimation";
	public static final String NEXT_BTN_ANIMATION_TYPE = "nextBtnAnimType";
	public static final String NEXT_BUTTON = "nextBtn";
	public static final String ANIMATION_OVERLAY = "flexiAnimOverlay";
	public static final String ANIM_OVERLAY_RATIO = "flexiAnimOverlayRatio";
	public static final String DORLEBEX_LOGO_ICON = "dorlebexIcon";
	public static final String BACKGROUND_IMAGE = "bgImage";
	public static final String LABEL_TEXT = "labelText";
	public static final String BACKGROUND_ROOT_COLOR = "bgRootColor";
	public static final String LABEL_TEXT_COLOR = "labelColor";
	public static final String IS_FLEXI_VIEW_DRUGGABLE = "flexiIsDraggable";
	public static final String IS_CIRCLE = "flexiIsCircle";
	public static final String IS_FLEXI_VIEW_CLOSABLE = "flexiIsClosable";
	/**
	 * Both the LEGACY_ button keys and the newer panel button keys are passed to loadAsset by
	 * parseFamilyPanelData.
	 */
	public static final String LEGACY_BTN_OPEN_URL = "btnOpenedUrl";
	public static final String BTN_OPEN_BG_URL = "panelOpenButtonBgImageURL";
	public static final String LEGACY_BTN_CLOSE_URL = "btnClosedUrl";
	public static final String LEGACY_DEFAULT_OPEN_BTN_SPOSORED_URL = "btnOpenDefaultSponsoredUrl";
	public static final String CIH_BTN_OPEN_HANDLE_OVERLAY_URL = "contentItemHandleBtnOpenUrl";
	public static final String BTN_OPEN_FRG_URL = "panelOpenButtonFrgImageURL";
	public static final String BTN_CLOSE_BG_URL = "panelCloseButtonBgImageURL";
	public static final String BANNER_HTML_URL = "html_url";
	public static final String BTN_CLOSE_FRG_URL = "panelCloseButtonFrgImageURL";
	public static final String HTML_MAXIMIZE_BTN = "htmlMaximizeBtn";
	public static final String FLEXI_POP_VIEW_SOUND = "flexiPopSound";
	public static final String CONTENT_SWAP_SOUND = "flexiContentSwapSound";
	public static final String BORDER_COLOR = "flexiBorderClr";
	public static final String FILL_COLOR = "flexiFillClr";
	public static final String PANEL_BG_COLOR = "panelBgClr";
	public static final String IS_SOUND_ENABLED = "flexiEnableSound";
	public static final String BORDER_WIDTH = "flexiBorderWidth";
	public static final String BTN_LOCK_CLOSED = "btnLockUrl";
	public static final String BTN_LOCK_OPEN = "btnUnlockUrl";
	public static final String CORNER_ROUND_RADIUS = "flexiCornerRadius";
	public static final String FEED_BUTTON_SCALE = "feedButtonScale";
	public static final String NOTICE_ME_ANIMATION_TYPE = "flexiNoticeMeAnimType";
	public static final String NOTICE_ME_ANIMATION_RATE_MILLIS = "flexiNoticeMeAnimRateMillis";
	public static final String CIH_SHOW_THUMB_IN_HANDLE = "contentItemHandleThumbShow";
	public static final String CIH_THUMB_SIZE = "contentItemHandleThumbSize";
	public static final String CIH_ROUND_CORNERS = "contentItemHandleRoundCornersPx";
	public static final String ABOUT_DORLEBEX = "aboutDorlebex";
	public static final String CONTENT_REFRESH_RATE_SECONDS = "flexiContentRefreshRateSec";

	public static final String SWAP_CONTENT_REFRESH_RATE_SECONDS = "swapContentRefreshRateSec";
	public static final String CIH_REFRESH_CYCLE_PERIOD_SECONDS = "contentItemHandleRefreshPeriodSec";

	public static final String LOCK_OPEN_BUTTON = "flexiLockOpenBtn";
	public static final String LOCK_CLOSE_BUTTON = "flexiLockCloseBtn";
	public static final String LAUNCH_INTERSTITIAL_ON_OPEN = "lounchInterstitialOnOpen";
	public static final String CHILD_LOCK_DEFAULT_STATE = "enableParentalLockByDefault";

	public static final String CLOSE_BTN = "flexiCloseBtn";
	public static final String ABOUT_DORLEBEX_ANIMATION = "aboutDorlebexAnimation";
	public static final String BTN_SCALE_SIZE = "btnScaleSize";
	public static final String X_BUTTON = "xBtn";
	public static final String X_BUTTON_ANIMATION = "XBtnAnimation";

	public static final String FIRST_LAUNCH_OPEN_START_DELAY_SECONDS = "flOpenStartDelaySec";
	public static final String FIRST_LAUNCH_STAY_OPEN_PERIOD_SECONDS = "flOpenPeriodSec";
	public static final String FIRST_LAUNCH_OPEN_PANEL_EVEY_X_HOURS = "flOpenEveryXhoursTF";

	public static final String LOCK_ANIMATION = "parentalLockAnimation";
    public static final String LOCK_ACTIVE = "parentalLockActive";
	public static final String LOCK_NOT_ACTIVE = "parentalLockNotActive";
    public static final String PROMOTION_ANIMATION = "animationUrl";
    public static final String GLOBAL_STYLE_KEY = "globalStyleKey";

    /**
     * Parse family panel style values
     * @param context
     * @param data
     * @return true if parsed successfully, false otherwise
     */
    public static boolean parseFamilyPanelData(Context context, JSONObject data) {
        // Stays false when data is null, so a null input never reaches the database.
        boolean launchStatus = false;

        if (data != null) {
            try {
                // Marks the JSON with FamilyPanelView.TAG under the PanelView.TAG key; the mark is
                // part of what insertProperties stores, and it is added to the caller's object
                // even if nothing is stored.
                data.put(PanelView.TAG, FamilyPanelView.TAG);
                // Read from the same PanelView.TAG key that insertProperties writes below, so each
                // call compares against the last set that was stored successfully.
                JSONObject oldAssets = DatabaseManager.getInstance(context).getConfigTable()
                        .loadProperties(PanelView.TAG);
                // Open button image
                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, LEGACY_DEFAULT_OPEN_BTN_SPOSORED_URL);
                // All twelve loads up to NEXT_BTN_URL run, but each plain assignment replaces the
                // previous result, so only the NEXT_BTN_URL result carries into the chained checks
                // below.
                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, LEGACY_BTN_OPEN_URL);

                // Close button image
                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, LEGACY_BTN_CLOSE_URL);

                // Promoted Content Item Handle Open button overlay
                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, CIH_BTN_OPEN_HANDLE_OVERLAY_URL);

                // New Family Panel view
                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, BTN_OPEN_BG_URL);
                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, BTN_OPEN_FRG_URL);

                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, BTN_CLOSE_BG_URL);
                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, BTN_CLOSE_FRG_URL);

                // Main animation url
                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, MAIN_ANIMATION_URL_NEW);
                // Both the new and the older main animation keys are loaded; the order of these
                // two calls does not affect launchStatus.
                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, MAIN_ANIMATION_URL);

                // Promoted indicator icon
                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, PROMOTED_INDICATOR_URL);

                // Next button image url
                launchStatus = AssetUtil.loadAsset(context, oldAssets, data, NEXT_BTN_URL);

                // Maximize HTML content
                launchStatus = launchStatus && AssetUtil.loadAsset(context, oldAssets, data, HTML_MAXIMIZE_BTN);
                // With && the chain stops at the first false: if NEXT_BTN_URL gave false, none of
                // HTML_MAXIMIZE_BTN, BTN_LOCK_OPEN, BTN_LOCK_CLOSED or DORLEBEX_LOGO_ICON is
                // loaded, and nothing is stored.
                launchStatus = launchStatus && AssetUtil.loadAsset(context, oldAssets, data, BTN_LOCK_OPEN);
                launchStatus = launchStatus && AssetUtil.loadAsset(context, oldAssets, data, BTN_LOCK_CLOSED);
                launchStatus = launchStatus && AssetUtil.loadAsset(context, oldAssets, data, DORLEBEX_LOGO_ICON);

                // When the result is false, the properties stored by an earlier successful call
                // stay in place.
                if (launchStatus)
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties(PanelView.TAG, data);

            } catch (Exception e) {
                // Covers a JSONException from put as well as failures in the database or asset
                // calls, so any throw returns false.
                launchStatus = false;
                SDKLogger.printErrorLog(PanelView.TAG, "Error when trying to parse dorlebex FamilyPanelView properties"
						+ e.getMessage());
            }
        }
        // True only when the whole chain succeeded and insertProperties did not throw.
        return launchStatus;
    }

   

    /**
     * Parse Interstitial style values
     * @param context
     * @param data
     * @return true if parsed successfully, false otherwise
     */
    public static boolean parseInterstitialData(Context context, JSONObject data) {
        // Stays false for null data; it becomes true only after the insert below completes.
        boolean launchStatus = false;

        if (data != null) {
            try {
                DatabaseManager.getInstance(context).getConfigTable().loadProperties(DorlebexInterstitial.TAG);
                // The JSON is stored as given under DorlebexInterstitial.TAG with no asset checks,
                // so success means only that nothing threw.
                DatabaseManager.getInstance(context).getConfigTable().insertProperties(DorlebexInterstitial.TAG, data);
                launchStatus = true;
            } catch (Exception e) {
                SDKLogger.printErrorLog("", "Error when trying to parse dorlebex interstitial view properties" + e.getMessage());
            }
        }

        return launchStatus;
    }


    /**
     * Parse Banner style values
     * @param context
     * @param data
     * @return true if parsed successfully, false otherwise
     */
    public static boolean parseBannerData(Context context, JSONObject data) {
        boolean launchStatus = false;

        if (data != null) {
            try {
                // Only the HTML URL asset decides success. The same "DorlebexBannerPresenter" key is
                // used to load old properties and to store new ones, so both must stay identical.
                launchStatus = AssetUtil.loadAsset(context,
                        DatabaseManager.getInstance(context).getConfigTable().loadProperties("DorlebexBannerPresenter"), data,
                        BANNER_HTML_URL);
                // A false asset result leaves the earlier stored banner properties in place.
                if (launchStatus) {
                    DatabaseManager.getInstance(context).getConfigTable().insertProperties("DorlebexBannerPresenter", data);
                }
            } catch (Exception e) {
                // Any throw from the database or loadAsset gives false, even if launchStatus was
                // already true.
                launchStatus = false;
                SDKLogger.printErrorLog("DorlebexBannerPresenter", "Error when trying to parse banner properties: " + e.getMessage());

            }
        }
        // False for null data, a failed HTML asset or any exception.
        return launchStatus;
    }
    /**
     * Reads only CHILD_LOCK_DEFAULT_STATE from the JSON and stores nothing in the config table; it
     * returns true even for null data or after an exception.
     */
    public static boolean parseGlobalStyleData(Context context, JSONObject data) {
        boolean launchStatus = true;
        try {
            if (data!=null){
                // Applied only when the key is present and ParentalLockDialog.isLockStateChanged
                // reports false, so the server default never replaces a state that has been
                // changed.
                if (data.has(CHILD_LOCK_DEFAULT_STATE)){
                    if (!ParentalLockDialog.isLockStateChanged(context)){
                        // optInt falls back to 0, so only a value of 1 enables the lock; 0, 2 or a
                        // value that is not a number all save false.
                        ParentalLockDialog.saveParentalLockState(context, data.optInt(CHILD_LOCK_DEFAULT_STATE,0) == 1);
                    }
                }
            }
      } catch (Exception e) {
            // The error is logged but launchStatus stays true.
            SDKLogger.printErrorLog("", "Error when trying to parse global style properties" + e.getMessage());
		}
        return launchStatus;
	}
}
