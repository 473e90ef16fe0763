/*
 * Shared fragment-navigation vocabulary: the screen types, enter directions and actions used by
 * FragmentData and the activities. Also holds the tag divider, intent-extra key constants, and
 * fields for a tag list, the last tag and a map of FragmentData by string key. The two static
 * helpers hold the logic. getNextFragmentType reads the stored parent and kids from the database
 * to choose the first screen to show. removeDividerFromFragmentTAG reduces a divided fragment tag
 * to its first part.
 */
package com.dorlebex.ui.activities.main_activity.fragments.base_fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.database.general.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseFragmentEngine {

    // ========================
    // Constants
    // ========================
    public final static long TIME_BEFORE_NEXT_RECOVER_USER_PASSWORD_REQUEST = 1000 * 60 * 30;

    // ========================
    // Data Members
    // ========================
    protected Activity mActivity;
    protected FragmentManager mFragmentManager;

    // ========================
    // Enums
    // ========================
    public enum FRAGMENT_TYPE {
        /**
         * Screen kinds stored in FragmentData.mFragmentType and returned by getNextFragmentType.
         */
        SEARCH_FRAGMENT, VIDEO_PLAYER, SPLASH, INTRO, LOGIN, REGISTRATION, CREATE_KID_PROFILE, CREATE_AVATAR, CHILD_LOCK, DESKTOP, PARENTAL_CONTROL, GALLERY, CHANNEL, BROWSER_PLAYER, ONLINE_GAME_PLAYER, CAMERA, KID_ZONE, FEED, GROW_UP_VERIFICATION
    }

    public enum FRAGMENT_ENTER_DIRECTION {
        /**
         * Direction a fragment enters from, stored in FragmentData.mFragmentEnterDirection; NONE
         * is available for entry without a direction.
         */
        RIGHT_TO_LEFT, LEFT_TO_RIGHT, NONE
    }

    public enum FRAGMENT_ACTION {
        GO_BACK
    }

    // ========================
    // Constructor
    // ========================
    public BaseFragmentEngine(Activity activity, FragmentManager fragmentManager) {

    }

    // ========================
    // Static Methods
    // ========================
    public static FRAGMENT_TYPE getNextFragmentType(){
        // INTRO is the result when no parent is stored.
        FRAGMENT_TYPE nextFragmentToShow = FRAGMENT_TYPE.INTRO;

        DatabaseManager dbManager = DorlebexApplication.getApplicationInstance().getDatabase();
        ParentData parentData = dbManager.getParentTable().loadParent();

        // Decision path: no stored parent gives INTRO; a guest parent gives DESKTOP without the
        // kids table being read; a registered parent with a null or empty kids list gives
        // CREATE_KID_PROFILE; a registered parent with at least one kid gives DESKTOP.
        if (parentData == null) {
            nextFragmentToShow = FRAGMENT_TYPE.INTRO;
        } else if (parentData.getIsGuest()) {
            nextFragmentToShow = FRAGMENT_TYPE.DESKTOP;
        } else {
            ArrayList<KidData> kids = dbManager.getKidsTable().loadKids(null);

            if (kids == null || kids.size() == 0) {
                nextFragmentToShow = FRAGMENT_TYPE.CREATE_KID_PROFILE;
            } else {
                nextFragmentToShow = FRAGMENT_TYPE.DESKTOP;
            }
        }

        return nextFragmentToShow;
    }

    /**
     * Returns the text before the first divider "_": "game_2" splits into ["game","2"] and gives
     * "game", and "a_b_c" gives "a". A leading divider, as in "_x", splits into ["","x"] and gives
     * "". A null tag, one without "_", or one like "game_" (split drops trailing empty parts,
     * leaving length 1) comes back unchanged.
     */
    public static String removeDividerFromFragmentTAG(String fragmentTagToCheck) {
        String result = fragmentTagToCheck;

        if (fragmentTagToCheck != null && fragmentTagToCheck.contains(FRAGMENT_TAG_DIVIDER)) {
            String[] tagPartsArray = fragmentTagToCheck.split(FRAGMENT_TAG_DIVIDER);

            // Needs at least two parts, so a tag whose only divider is at the end keeps its
            // divider.
            if (tagPartsArray.length > 1) {
                result = tagPartsArray[0];
            }
        }

        return result;
    }

    // ========================
    // Public Methods
    // ========================

    public void endTimedEvent() {

    }

    public void addStateToBundle(Bundle bundle) {

    }

    public void restoreState(Bundle bundle){

    }

    public String addDividerToFragmentTAG(String fragmentID) {
        return null;
    }

    public void resetAllFragments() {

    }

    public void handleNewIntent(Intent intent) {

    }

    public Fragment getDeskTopFragment() {
        return null;
    }

    public void removePreviousFragmentTAGs(ArrayList<String> excludeFragmentTAGListAsParam){

    }

    public void removeRegistrationRelatedFragments(){

    }

    public void autoLoadFragment(FragmentData fragmentData, FRAGMENT_ENTER_DIRECTION fragmentEnterDirection){

    }

    public void goBackToPreviousFragment(){

    }

    public void removeAllRelevantFragments(String fragmentID){

    }

    public void addFragmentData(FragmentData fragmentData){

    }

    public void loadFragment(FragmentData fragmentData, FRAGMENT_ENTER_DIRECTION fragmentEnterDirection){

    }

    public FragmentTransaction createFragmentTransaction(FRAGMENT_ENTER_DIRECTION fragmentEnterDirection){
        return null;
    }

    public void delegateAndPerformClickOfAppropriateTopBarAction(int x, int y){

    }

    public void delegateAndPerformClickOfAppropriateBottomBarAction(int x, int y){

    }

    // ========================
    // Constants
    // ========================
    protected final static String FRAGMENT_TAG_DIVIDER = "_";
    /**
     * Each intent-extra key equals its constant name.
     */
    public static final String INTENT_EXTRA_FRAGMENT_TAG_ARRAY_LIST = "INTENT_EXTRA_FRAGMENT_TAG_ARRAY_LIST";
    public static final String INTENT_EXTRA_FRAGMENT_DATA_HASH_MAP = "INTENT_EXTRA_FRAGMENT_DATA_HASH_MAP";
    public static final String INTENT_EXTRA_LAST_FRAGMENT_TAG = "INTENT_EXTRA_LAST_FRAGMENT_TAG";

    // =========================
    // Data Members
    // =========================
    protected ArrayList<String> mFragmentTagArrayList;
    protected String mLastFragmentTAG;
    /**
     * FragmentData instances keyed by string; declared here alongside the tag list and the last
     * tag.
     */
    protected HashMap<String,FragmentData> mFragmentDataHashMap;

}
