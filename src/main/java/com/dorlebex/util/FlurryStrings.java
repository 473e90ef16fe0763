package com.dorlebex.util;

/**
 * Keys for the Flurry events tracking
 *
 */
public final class FlurryStrings {

	// =================== FLURRY KEY ======================
	public final static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	// =================== GENERAL EVENTS ======================
	public final static String NOT_AVAILABLE = "Not Available";

	// =================== A WEB PAGE VIEW EVENT ======================
	/** Event which fires when a new web page is visited in the WebView */
	public final static String WEB_PAGE_VIEW = "Web Page View";

	// =================== EVENT REFERRAL ======================
	/** Event which fires when a new DORLEBEX Referral is Set */
	public final static String REFERRAL = "Referral";

	// =================== EVENT APPLICATION DOWNLOAD ======================
	/** Event which fires when an application is downloaded */
	public final static String APPLICATION_DOWNLOAD = "App Download";

	// =================== EVENT APPLICATION PLAY ======================
	/** Event which fires when an application is played */
	public final static String APPLICATION_PLAY = "App Play";

	// =================== EVENT APPLICATION BLOCKED ======================
	/** Event which fires when an application is Blocked */
	public final static String APPLICATION_BLOCKED = "App Blocked";

	// =================== EVENT COMPLETE REGISTRATION ======================
	/** Event which fires when a Registration is complete */
	public final static String DORLEBEX_COMPLETE_REGISTRATION = "Kido'z Complete Registration";

	// =================== EVENT VIDEO CLICKED ======================
	/** Event which fires when a user click on one of the videos */
	public final static String VIDEO_CLICKED = "Video Play";

	// =================== EVENT GAME CLICKED ======================
	/** Event which fires when a user click on one of the games */
	public final static String GAME_CLICKED = "Game Play";

	// =================== EVENT WEBSITE CLICKED ======================
	/** Event which fires when a user click on one of the website */
	public final static String WEBSITE_CLICKED = "Site View";

	// =================== EVENT ADD SITE TO FAVORITES ======================
	/** Event which fires when a user adds a site to the list of the favorites */
	public final static String ADD_SITE_TO_FAVORITES = "Site Added to Favorites";

	// =================== EVENT ADD GAME TO FAVORITES ======================
	/** Event which fires when a user adds a game to the list of the favorites */
	public final static String ADD_GAME_TO_FAVORITES = "Game Added to Favorites";

	// =================== EVENT ADD VIDEO TO FAVORITES ======================
	/** Event which fires when a user adds a video to the list of the favorites */
	public final static String ADD_VIDEO_TO_FAVORITES = "Video Added to Favorites";

	// =================== EVENT DORLEBEX SWITCH KID ======================
	/** Event which fires when a user clicks on the own image to switch the current active kid */
	public final static String KID_SELECTED = "Kid Switched";

	// =================== EVENT DORLEBEX ERROR NO INTERNET ======================
	/** Event which fires when there is no internet connection on the device */
	public final static String NO_INTERNET_ALERT = "No Internet Alert";

	// =================== EVENT DORLEBEX ERROR TIME OUT ======================
	/** Event which fires when there is Time Out error */
	public final static String TIME_OUT_ALERT = "Time Out Alert";

	// =================== EVENT DORLEBEX PARENTAL CONTROL ======================
	/** Event which fires when we need the grown up to write the password */
	public final static String DORLEBEX_PARENTAL_CONTROL = "Parental Entered";

	// =================== EVENT DORLEBEX PRE LAUNCHER ======================
	/** Event which fires when we need to show the explanation screen for the DORLEBEX as a default Launcher.*/
	public final static String DORLEBEX_PRE_LAUNCHER = "Launcher Explenation";

	// =================== EVENT DORLEBEX LAUNCHER SETTINGS SKIPPED ======================
	/** Event which fires when we need to switch the explanation screen for the DORLEBEX as a default Launcher to another screen.*/
	public final static String LAUNCHER_SETTINGS_SKIPPED = "Launcher Settings Skipped";

	// =================== EVENT DORLEBEX ERROR PRE LAUNCHER ======================
	/** Event which fires when the pre launcher was started and for any reason we could not finish setting DORLEBEX as our launcher.*/
	public final static String DORLEBEX_PRE_LAUNCHER_ERROR_MODE = "Launcher Setting Error";

	// =================== EVENT DORLEBEX ERROR CLEAR DEFAULT ======================
	/** Event which fires when the clear default option is needed, but our application has some problems using instead the native setting's one.*/
	public final static String DORLEBEX_CLEAR_DEFAULT_ERROR = "Launcher Clear Default Error";

	// =================== EVENT DORLEBEX ERROR DESKTOP ======================
	/** Event which fires when we have a general error happening inside the DorlebexDesktopActivity.*/
	public final static String DORLEBEX_DESKTOP_ERROR = "Kido'z Desktop Error";

	// =================== EVENT DORLEBEX SIGN UP ======================
	/** Event which fires when a user clicks on the complete registration button */
	public final static String DORLEBEX_REGISTRATION = "Create Account";

	// =================== EVENT DORLEBEX SIGN IN ======================
	/** Event which fires when a user clicks on the complete login button */
	public final static String DORLEBEX_LOGIN = "Sign In";

	// =================== EVENT DORLEBEX CREATE KID ======================
	/** Event which fires when a kid is created */
	public final static String DORLEBEX_CREATE_KID = "Add New Kid";

	// =================== EVENT DORLEBEX WELCOME ======================
	/** Event which fires when a the welcome view is visible */
	public final static String DORLEBEX_WELCOME = "Welcome";

	// =================== EVENT DORLEBEX DESKTOP ======================
	/** Event which fires when a the DORLEBEX desktop is visible */
	public final static String DORLEBEX_DESKTOP = "Desktop View";

	// =================== EVENT DESKTOP EXIT BUTTON CLICKED ======================
	/** Event which fires when the Exit button on the DORLEBEX desktop is clicked */
	public final static String DESKTOP_EXIT_BUTTON_CLICKED = "Exit Password Dialog";

	// =================== EVENT DESKTOP PARENTAL CONTROL DIALOG OPENED ======================
	/** Event which fires when DORLEBEX Parental Control option is select from the DesktopStatusBar */
	public final static String DESKTOP_PARENT_CONTROL_CLICKED = "Desktop Parental Control Button Clicked";

	// =================== EVENT DORLEBEX PARENTAL CONTROL PASSWORD DIALOG ======================
	/** Event which fires when we need to ask the parent for his password if the PIN is forgotten */
	public final static String PARENTAL_CONTROL_PASSWORD_DIALOG = "Parental Password Dialog";

	// =================== EVENT GUEST MODE ======================
	/** Event which fires when the KIDS mode "Guest Mode" is in use */
	public final static String GUEST_MODE = "Guest Mode";

	// =================== EVENT BACKGROUND SELECTED ======================
	/** Event which fires when a new Background has been selected */
	public final static String BACKGROUNDS_SELECTED = "Background Selected";

	// =================== EVENT FORGOT PASSWORD CLICKED ======================
	/** Event which fires when the Forgot password link is clicked */
	public final static String FORGOT_PASSWORD_CLICKED = "Forgot Password";

	// =================== EVENT CHANNEL CLICKED ======================
	/** Event which fires when a channel is clicked from the list of the channels in DorlebexVideos activity */
	public final static String CHANNEL_CLICKED = "Video Channel Items List View";

    // =================== EVENT SELECT KID DIALOG ======================
    /** Event which fires when we show a dialog asking parent which kid to play with*/
    public final static String SELECT_KID_DIALOG = "Select Kid Dialog";

	// =================== EVENT LOGIN ALERT ======================
	/** Event which fires when the we show an alert that we need an active session for different reasons */
	public final static String LOGIN_ALERT = "Login Alert";

	// =================== EVENT USER STATUS ======================
	/** Event that represent if the user is registered or not */
	public final static String USER_STATUS = "User Status";

	// =================== EVENT ADD KID CLICKED ======================
	/** Event which fires when the Add Kid option is clicked */
	public final static String ADD_KID_CLICKED = "Add Kid Clicked";

	// =================== EVENT CHANGE AVATAR ======================
	/** Event which fires when we need the parent to advise to change the avatar of the current Kid */
	public final static String CHANGE_AVATAR = "Change Avatar";

	// =================== EVENT BACK TO K PARENTAL DIALOG ======================
	/** Event which fires when the Back to Parental Dialog button is currently in use from the Add New Kid View */
	public final static String PARENTAL_DIALOG = "Parental Dialog";

	// =================== EVENT BACK TO K PARENTAL DIALOG ======================
	/** Event which fires when the Back to Parental Dialog button is currently in use from the Add New Kid View Guest Mode */
	public final static String PARENTAL_GUEST_DIALOG = "Parental Guest Dialog";

	// =================== EVENT EXIT DIALOG ======================
	/** Event which fires when the parent click on the Yes button */
	public final static String EXIT_DIALOG = "Exit Dialog";

    // =================== EVENT EXIT GUEST DIALOG ======================
    /** Event which fires when the parent click on the Yes button */
    public final static String EXIT_GUEST_DIALOG = "Exit Guest Dialog";

    // =================== EVENT ADD KID DIALOG ======================
    /** Event which fires when the parent end the Add Kid or the Login process and we ask him if to change Kid */
    public final static String GUEST_ADD_KID_CLICKED = "Add Kid Guest Dialog";


    // =================== EVENT DORLEBEX APP STORE ======================
	/** The source activity class name for the current session - whether AppStore or GameStore is entered.*/
	public final static String CALLING_ACTIVITY = "Source";

	// =================== EVENT DORLEBEX VIDEOS GALLERY ======================
	/** Event which fires when the videos gallery is visible */
	public final static String DORLEBEX_VIDEOS_GALLERY = "Kido'z Videos Gallery";

	// =================== EVENT DORLEBEX CHANNELS GALLERY ======================
	/** Event which fires when the list of every Channel is visible */
	public final static String DORLEBEX_CHANNELS_GALLERY = "Video Channels List View";

	// =================== EVENT DORLEBEX BROWSER GALLERY ======================
	/** Event which fires when the native browser list is visible */
	public final static String DORLEBEX_BROWSER_GALLERY = "Browser List View";

	// =================== EVENT DORLEBEX GAMES GALLERY ======================
	/** Event which fires when the games store is entered */
	public final static String DORLEBEX_GAMES_GALLERY = "Games List View";

	// =================== EVENT DORLEBEX LOGIN ======================
	/** Event which fires when the dorlebex login screen is visible */
	public final static String DORLEBEX_LOGIN_XML = "Dorlebex Login";

	// =================== EVENT IDENTIFIER ======================
	/** Name of the channel which is selected */
	public final static String CHANNEL_NAME = "Channel Name";

	// =================== EVENT IDENTIFIER ======================
	/** Name of the game which is started */
	public final static String GAME_NAME = "Game Name";

	// =================== EVENT IDENTIFIER ======================
	/** Name of the website which is started */
	public final static String WEBSITE_NAME = "Site Name";

	// =================== EVENT IDENTIFIER ======================
	/** Name of the application which is downloaded */
	public final static String APPLICATION_NAME = "Application Name";

	// =================== EVENT IDENTIFIER ======================
	/** Name of the video which is started */
	public final static String VIDEO_NAME = "Video Name";

	// =================== EVENT IDENTIFIER ======================
	/** Name of the background which is selected */
	public final static String BACKGROUND_NAME = "Background's Name";
}
