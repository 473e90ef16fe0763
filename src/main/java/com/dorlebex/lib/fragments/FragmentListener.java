/*
 * Defines the callback contract between fragments and the host that displays them, with screens
 * addressed at three nested levels. A level-three request also names its level-one and level-two
 * parents, and a level-two request names its level-one parent, so each call carries the full path
 * from the outer level down. Fragments report back through the ready callbacks and send other
 * requests as FRAGMENT_ACTION values. Show requests also carry a slide direction and untyped extra
 * arguments.
 */
package com.dorlebex.lib.fragments;

public interface FragmentListener {

    public static enum LEVEL_ONE_FRAGMENT_TYPE {
        SPLASH,
        FIRST_TIME_FLOW,
        DESKTOP_FLOW,
        CHILD_LOCK,
        CHILD_LOCK_ERROR,
        LAUNCHER_SELECTION,
        CLEAR_DEFUALT,
        BASE_GALLERY,
        PARENTAL_CONTROL
    }

    public static enum LEVEL_TWO_FRAGMENT_TYPE {
        INTRO,
        REGISTRATION_FLOW,
        LOGIN,
        DESKTOP_VIEW,
        FEED_WALL,
        GALLERY,
        CHANNEL,
        VIDEO_PLAYER,
        PURCHASE_ITEM,
        ONLINE_GAMES,
        WEB_SITES,
        WALLPAPER
    }

    public static enum LEVEL_THREE_FRAGMENT_TYPE {
        REGISTRATION,
        VERIFICATION,
        CREATE_KID_PROFILE,
        CREATE_AVATAR
    }

    public static enum FRAGMENT_ACTION {

        SHOW_MESSAGE_DIALOG,

        START_LOADING_ANIMATION,
        STOP_LOADING_ANIMATION,

        GO_BACK,

        EXIT_APPLICATION,

        RECOVER_USER_PASSWORD,

        UPDATE_UI_REQUEST,

        LOAD_DESTKTOP_VIEW_DATA,

        ANIMATE_TOP_AND_BOTTOM_BARS

    }

    public static enum FRAGMENT_SLIDE_DIRECTION {

        /**
         * User is navigating from right to left
         */
        RIGHT_TO_LEFT,

        /**
         * User is navigating from left to right
         */
        LEFT_TO_RIGHT,

        /**
         * No directional slide effect is needed
         */
        NONE
    }

    /**
     * The trailing args are plain Objects, so sender and host must agree on their count, order and
     * types for each screen.
     */
    void onShowLevelThreeFragment(LEVEL_ONE_FRAGMENT_TYPE levelOneType, LEVEL_TWO_FRAGMENT_TYPE levelTwoType, LEVEL_THREE_FRAGMENT_TYPE levelThreeType, FRAGMENT_SLIDE_DIRECTION screenLoopDirection, Object... args);

    void onShowLevelTwoFragment(LEVEL_ONE_FRAGMENT_TYPE levelOneType, LEVEL_TWO_FRAGMENT_TYPE levelTwoType, FRAGMENT_SLIDE_DIRECTION screenLoopDirection, Object... args);

    void onShowLevelOneFragment(LEVEL_ONE_FRAGMENT_TYPE levelOneType, FRAGMENT_SLIDE_DIRECTION screenLoopDirection, Object... args);

    void onLevelOneFragmentReady(LEVEL_ONE_FRAGMENT_TYPE fragmentType);

    void onLevelTwoFragmentReady(LEVEL_TWO_FRAGMENT_TYPE fragmentType);

    void onLevelThreeFragmentReady(LEVEL_THREE_FRAGMENT_TYPE fragmentType);

    void onFragmentAction(FRAGMENT_ACTION fragmentAction);

    /**
     * A call with only an action binds to the single-argument overload above, because Java prefers
     * a non-varargs match, so a host must handle both overloads.
     */
    void onFragmentAction(FRAGMENT_ACTION fragmentAction, Object... args);
}
