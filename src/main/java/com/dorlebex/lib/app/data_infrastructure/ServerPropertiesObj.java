/*
 * Wraps a JSONObject of server-sent properties behind typed getters for the intro animation,
 * promoted dialog, tutorial type, app sync, the HTML video player URL, and ad display settings.
 * Each getter reads its key with optString or optInt and falls back to a default when the key is
 * absent or cannot be converted. The object starts empty, so before setProperties is called every
 * getter returns its default. On/off properties are read either as the exact string "1" or as any
 * non-zero int, and each has its own default.
 */
package com.dorlebex.lib.app.data_infrastructure;

import org.json.JSONObject;

public class ServerPropertiesObj {
	
	/**
	 * getTutorialType picks a constant by its position in values(), not by its value field, so the
	 * declaration order must match codes 0, 1 and 2.
	 */
	public enum TutorialType {
	    NO_TUTORIAL (0), TUTORIAL_TYPE_1 (1), NEW_TUTORIAL_TYPE_2 (2);
	    private final int value;
	    TutorialType(int value) {
	        this.value = value;
	    }
	}
	
	private static final String IS_SYNC_ALL_APPS = "is_sync_all_apps";
	private static final String IS_SYNC_SINGLE_APP = "is_sync_single_app";
	private static final String HTML_VIDEO_PLAYER_URL = "html_video_player_url";
	
	private static final String INTRO_ANIMATION_PROPERTY_KEY = "is_show_intro_animation";
    private static final String PROMOTED_DIALOG_TYPE_PROPERTY_KEY = "is_promoted_dialog_enabled";
    private static final String TUTORIAL_TYPE_PROPERTY_KEY = "show_tutorial_view";

	// Video ads
	private static final String SHOW_VIDEO_ADS = "show_video_ads";
	private static final String SHOW_VIDEO_ADS_AFTER_X_TIME = "show_video_ads_after_x_times";
	private static final String SHOW_VIDEO_ADS_SHOW_RATE = "show_video_ads_show_rate";

	// Interestisal on app click ads
	private static final String SHOW_INTERSTITIAL_ON_APP_CLICK = "show_interstitial_on_app_click";
	private static final String SHOW_INTERSTITIAL_ON_APP_CLICK_AFTER_X_TIMES = "interstitial_on_app_click_show_after_x_times";
	private static final String SHOW_INTERSTITIAL_ON_APP_CLICK_RATE = "interstitial_on_app_click_show_rate";
	private static final String INTERSTITIAL_SHOW_RATE = "interstitial_show_rate";
	
	// Interestisal on back to desktop ads
	private static final String SHOW_BACK_TO_DESKTOP_INTERSTITIAL = "show_interstitial_on_back_to_desktop";
	private static final String SHOW_INTERSTITIAL_BACK_TO_DESKTOP_AFTER_X_TIMES = "interstitial_back_to_desktop_show_after_x_times";
	private static final String SHOW_INTERSTITIAL_BACK_TO_DESKTOP_RATE = "interstitial_back_to_desktop_show_rate";

	
	/**
	 * Starts as an empty object; setProperties replaces it.
	 */
	JSONObject mProperties = new JSONObject();
	
	public boolean getShowIntroAnimation() {
        String result = "0"; //Default no intro animation
		boolean showIntro = false;
        
        // optString turns a stored number into text, so both "1" and 1 enable this, while "true"
        // or 1.0 do not.
        result = mProperties.optString(INTRO_ANIMATION_PROPERTY_KEY, "0");
        if (result.equals("1")) {
			showIntro = true;
		}
       
        return showIntro;
	}
	
	public boolean getIsPromotedDialogEnabled() {
        String result = "0"; //Default not enabled
        boolean isEnabled = false;
        
        // Same rule as the intro animation: only "1" enables, and a missing key means disabled.
        result = mProperties.optString(PROMOTED_DIALOG_TYPE_PROPERTY_KEY, "0");
        if (result.equals("1")) {
        	isEnabled = true;
		}
        
        return isEnabled;
	}

    public  TutorialType getTutorialType() {
        String result = "2";
        TutorialType tutorialType = TutorialType.TUTORIAL_TYPE_1;
        // A missing key gives "2", which is NEW_TUTORIAL_TYPE_2; TUTORIAL_TYPE_1 results only from
        // text that cannot be parsed or is out of range, for example "abc" or "5", while "0" gives
        // NO_TUTORIAL.
        result = mProperties.optString(TUTORIAL_TYPE_PROPERTY_KEY, "2");

        try {
            int resultAsInt = Integer.parseInt(result);
            if (resultAsInt >= 0 && resultAsInt < TutorialType.values().length) {
                tutorialType = TutorialType.values()[resultAsInt];
            }
        }catch (NumberFormatException ex){}

        return tutorialType;
    }
	
	// **************** App Sync handling ****************
	public boolean getIsSyncAllAppsActivated() {
		boolean result = false;
		
		// optInt also accepts numeric strings; any non-zero value, for example 2, turns sync on,
		// and a missing key leaves it off.
		if (mProperties != null && mProperties.optInt(IS_SYNC_ALL_APPS, 0) != 0) {
			result = true;
		}
		
		return result;
	}

	public boolean getIsSyncSingleAppsActivated() {
		boolean result = false;
		
		if (mProperties != null && mProperties.optInt(IS_SYNC_SINGLE_APP, 0) != 0) {
			result = true;
		}
		
		return result;
	}
	
	public String getHtmlVideoPlayerUrl(){
		String result = "";
		
		if (mProperties != null) {
			// A missing key yields the built-in player URL; a null mProperties yields an empty
			// string.
			result = mProperties.optString(HTML_VIDEO_PLAYER_URL, "http://video-player.example/player/html_loader.html");
		}
		
		return result;
	}
	
	// **************** App Interstitial on App Click ****************
	public int getInterstitialOnAppClickShowRate(){
		int result = 0;
		
		if (mProperties != null) {
			// A missing key gives 0, unlike the back-to-desktop and video rates, which default to
			// 1.
			result = mProperties.optInt(SHOW_INTERSTITIAL_ON_APP_CLICK_RATE, 0);
		}
		
		return result;
	}
	
	public boolean getShowOnAppClickInterstitial(){
		boolean result = false;
		
		// The default is 1, so the interstitial is shown unless the server sends an explicit 0.
		if (mProperties != null && mProperties.optInt(SHOW_INTERSTITIAL_ON_APP_CLICK, 1) != 0) {
			result = true;
		}
		
		return result;
	}
	
	// Back to desktop interstitial
	public boolean getShowOnBackToDesktopInterstitial(){
		boolean result = false;
		
		// As with the app-click interstitial, only an explicit 0 disables this.
		if (mProperties != null && mProperties.optInt(SHOW_BACK_TO_DESKTOP_INTERSTITIAL, 1) != 0) {
			result = true;
		}
		
		return result;
	}
	
	public int getBackToDesktopInterstitialShowAfterXTimes() {
		int result = 0;
		
		if (mProperties != null) {
			// A missing key gives 0.
			result = mProperties.optInt(SHOW_INTERSTITIAL_BACK_TO_DESKTOP_AFTER_X_TIMES, 0);
		}
		
		return result;
	}
	
	public int getInterstitialOnBackToDesktopShowRate() {
		int result = 0;
		
		if (mProperties != null) {
			// A missing key gives 1.
			result = mProperties.optInt(SHOW_INTERSTITIAL_BACK_TO_DESKTOP_RATE, 1);
		}
		
		return result;
	}
	
	// **************** General Video Ads Handling ****************
	public boolean getShowVideoAds() {
		boolean result = false;
		
		// Video ads are on by default; only an explicit 0 turns them off.
		if (mProperties != null && mProperties.optInt(SHOW_VIDEO_ADS, 1) != 0) {
			result = true;
		}
		
		return result;
	}

	public int getShowVideoAdsShowRate(){
		int result = 0;
		
		if (mProperties != null) {
			// A missing key gives 1.
			result = mProperties.optInt(SHOW_VIDEO_ADS_SHOW_RATE, 1);
		}
		
		return result;
	}
	
	public int getShowVideoAdsAfterXTimes(){
		int result = 0;
		
		if (mProperties != null) {
			// A missing key gives 0.
			result = mProperties.optInt(SHOW_VIDEO_ADS_AFTER_X_TIME, 0);
		}
		
		return result;
	}

	/**
	 * Stores the reference itself, so later changes to the passed object show through every
	 * getter.
	 */
	public void setProperties(JSONObject properties) {
		this.mProperties = properties;
	}

	public JSONObject getProperties() {
		return mProperties;
	}
}
