package com.dorlebex.sdk.api.general.utils;

/**
 * Contains constants which used by the SDK
 *
 */
public final class ConstantDef {
	public final static String ACTUAL_SDK_VERSION = "0.8.5.2";
	public static final String SDK_VERSION = "4";
	/**
	 * Mutable, and starts equal to SDK_VERSION until something reassigns it.
	 */
	public static String SDK_CONTENT_VERSION = SDK_VERSION;

	// Temp folder name on the SD card.
	public final static String TEMPORARY_SDK_SD_FOLDER_NAME = "KsdkTemp";
	
	/**
	 * Use setDGM rather than assigning this directly, so the logger's debug mode stays in step.
	 */
	public static boolean DGM = false;
	
	/**
	 * Sets the DGM flag and the SDK logger debug mode accordingly. <br>
	 */
	public static void setDGM(boolean newMode){
		DGM = newMode;
		SDKLogger.IS_DEBUG_MODE = newMode;
	}
	
	// Default user agent
	public static String USER_AGENT = "Mozilla/5.0 (Linux; Android 5.1; Nexus 5 Build/KRT16H) AppleWebKit/537.36(KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36";
	/**
	 * These numbers are what setExtensionType turns into the "extension_type" parameter, e.g.
	 * Unity sends "5".
	 */
	public static int  EXTENSION_TYPE_NONE = 0;
	public static int  EXTENSION_TYPE_ANDROID = 1;
	public static int  EXTENSION_TYPE_ECLIPSE = 2;
	public static int  EXTENSION_TYPE_COCOS_DX = 3;
	public static int  EXTENSION_TYPE_ADOBE_AIR = 4;
	public static int  EXTENSION_TYPE_UNITY = 5;
	public static int  EXTENSION_TYPE_GMS = 6;
	public static int  EXTENSION_TYPE_CORONA = 7;
	public static int  EXTENSION_TYPE_X_CODE = 8;

	/**
	 * Defaults to plain Android; other values come from reassigning this static.
	 */
	public static int SDK_EXTENSION_TYPE = EXTENSION_TYPE_ANDROID;
}
