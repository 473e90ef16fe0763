/*
 * Runs a single online game in its own activity. onCreate builds an OnlineGameFragment from the
 * FragmentData in the launching intent and places it in the layout's fragment container. Three
 * screens can later be added to that same container: a report web page, the parental-control
 * screen (shown only after a password check) and the login flow. Each is added on top of the game
 * fragment rather than replacing it. Guest parents get the sign-up/sign-in dialog instead of the
 * password dialog, and the dialog field keeps at most one such dialog open. The navigation and
 * status bars are hidden again on resume and on focus changes.
 */
package com.dorlebex.ui.activities.main_activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.lib.app.data_infrastructure.ContentItem;
import com.dorlebex.lib.app.server_connect.api.ContentRequestAttr;
import com.dorlebex.lib.util.SystemUiManager;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment.LoginFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.RegistrationFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.OnlineGameFragment;
import com.dorlebex.ui.activities.main_activity.fragments.gallery_related_fragments.WebBrowserFragment;
import com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment.ParentalControlFragment;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.GuestModeCreateAcountDialog;
import com.dorlebex.ui.dialogs.PasswordDialog;

public class OnlineGamesActivity extends FragmentActivity {

    // ========================
    // Data Members
    // ========================

    private FragmentData mFragmentData;
    /**
     * The guest-mode dialog opened last, kept so openGuestModeDialog can close a still-showing one
     * first and so the listener callbacks can close it.
     */
    private GuestModeCreateAcountDialog mGuestModeCreateAcountDialog;
    public static final int ONLINE_GAME_ACTIVITY_REQUEST = 10001;

    // ========================
    // Life Cycle Methods
    // ========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActivity, because the fragment transaction there
        // targets R.id.ActivityFragmentContainer from this layout.
        this.setContentView(R.layout.activity_fragment);
        initActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just at creation, so the bars are hidden again whenever the
        // activity returns to the foreground.
        SystemUiManager.hideNavigationAndStatusBar(getWindow());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes focus changes to SystemUiManager together with the application instance and this
        // window.
        SystemUiManager.onWindowFocusChanged(DorlebexApplication.getApplicationInstance(), getWindow(), hasFocus);
    }

    // ========================
    // Private Methods
    // ========================
    private void initActivity() {
        initFragmentData();
    }

    /**
     * Handle Fragment implementation
     */
    private void initFragmentData() {
        Intent intent = getIntent();
        // The intent must carry a FragmentData under the key "FragmentData". With no extras,
        // getExtras() returns null and this line throws NullPointerException; an extra of another
        // type throws ClassCastException.
        mFragmentData = (FragmentData) intent.getExtras().get("FragmentData");

        OnlineGameFragment gameFragment = new OnlineGameFragment();
        // Only the content item and the safe-site keyword list reach the game fragment.
        gameFragment.setContentItem(mFragmentData.mContentItem, mFragmentData.mSafeBrowserSitesKeyWords);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes anything already in the container first, so the game fragment is the
        // bottom layer that later screens are added over.
        transaction.replace(R.id.ActivityFragmentContainer, gameFragment);
        transaction.commit();
    }

    /**
     * launchGuestModeDialog - launches GuestMode Dialog (Sign UP/Sign In)
     */
    public void launchGuestModeDialog() {
        // Opens a non-dismissible guest dialog with "Game Player" as the event parameter and
        // "like" as the event name.
        openGuestModeDialog("Game Player", "like", false);
    }

    /**
     * Report clicked from in game player menu item
     */
    public void onReportClick() {
        ContentItem reportContentItem = new ContentItem();
        // The report page address is the web services base URL with "/report" appended, so a base
        // "B" gives "B/report", opened as a WEB_SITE item.
        reportContentItem.setContentData(DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getWebServericesURL() + "/report");
        reportContentItem.setContentType(ContentRequestAttr.CONTENT_TYPE.WEB_SITE);

        FragmentData browserFragmentData = new FragmentData();
        browserFragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.BROWSER_PLAYER;
        browserFragmentData.mContentItem = reportContentItem;
        browserFragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

        FragmentTransaction transaction;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();

        WebBrowserFragment playerFragment = new WebBrowserFragment();

        if (browserFragmentData.mContentItem != null) {
            playerFragment.setContentItem(browserFragmentData.mContentItem, browserFragmentData.mSafeBrowserSitesKeyWords);
        }
        // add, not replace, so the game fragment stays in the container underneath the report
        // page.
        transaction.add(R.id.ActivityFragmentContainer, playerFragment, browserFragmentData.mFragmentTAG);
        transaction.commit();
    }

    /**
     * Navigate to manage content screen after password verified
     */
    public void onManageClick(final Context context, TopBar topBar, final ContentItem contentItem, final boolean isCreateNewChannel) {
        // Guest parents in the active session skip the password and get the non-dismissible guest
        // dialog; every other parent must pass the password dialog first.
        if (!DorlebexApplication.getApplicationInstance().getActiveSession().getParentData().getIsGuest()) {
            final PasswordDialog passwordDialog = new PasswordDialog(context);
            passwordDialog.setPasswordDialogListener(new PasswordDialog.PasswordDialogListener() {

                @Override
                public void onActionButtonClick(boolean isPasswordCorrect) {
                    if (isPasswordCorrect) {
                        passwordDialog.closeDialog();

                        FragmentData parentalControlFragmentData = new FragmentData();
                        parentalControlFragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.PARENTAL_CONTROL;

                        // contentItem and its content type must be non-null here, or the switch
                        // throws. WEB_SITE maps to NEW_WEB_SITE or WEBSITES and VIDEO to
                        // NEW_CHANNEL or VIDEOS, depending on isCreateNewChannel; GAME maps to
                        // GAMES whatever the flag; any other type leaves the shortcut null.
                        switch (contentItem.getContentType()) {

                            case WEB_SITE:
                                if (isCreateNewChannel) {
                                    parentalControlFragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.NEW_WEB_SITE;
                                } else {
                                    parentalControlFragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.WEBSITES;
                                }
                                break;

                            case VIDEO:
                                if (isCreateNewChannel) {
                                    parentalControlFragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.NEW_CHANNEL;
                                } else {
                                    parentalControlFragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.VIDEOS;
                                }
                                break;

                            case GAME:
                                parentalControlFragmentData.mParentalControlShortcut = ParentalControlFragment.PARENTAL_SHORTCUT.GAMES;
                                break;

                            default:
                                break;
                        }

                        parentalControlFragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                        FragmentTransaction transaction;
                        final FragmentManager fragmentManager = OnlineGamesActivity.this.getSupportFragmentManager();
                        transaction = fragmentManager.beginTransaction();

                        ParentalControlFragment parentalControlFragment = new ParentalControlFragment();

                        // With no shortcut chosen (the default case), the parental-control
                        // fragment opens without one.
                        if (parentalControlFragmentData.mParentalControlShortcut != null) {
                            parentalControlFragment.setShortCut(parentalControlFragmentData.mParentalControlShortcut);
                        }

                        // Added over the game fragment, which stays in the container underneath.
                        transaction.add(R.id.ActivityFragmentContainer, parentalControlFragment, parentalControlFragmentData.mFragmentTAG);
                        transaction.commit();
                    } else {
                        // On a wrong password the password dialog is not closed, since closeDialog
                        // is only called on success; an error dialog opens on top of it.
                        String title = context.getString(R.string.PasswordErrorDialogTitle);

                        BasicMessageDialog dialog = new BasicMessageDialog(context, title);
                        dialog.openDialog();

                        return;
                    }
                }
            });

            // The password dialog is positioned at the parental-control button in the top bar, or
            // gets a null location when no top bar is passed.
            int[] location = null;

            if (topBar != null) {
                location = topBar.getViewLocationOnScreen(R.id.ActionParentalControlButton);
            }

            // A fresh gallery-type item carrying only the content type is built just to derive the
            // screen name for logging, so the caller's contentItem is left unchanged.
            ContentItem contentItemForRequest = new ContentItem();
            contentItemForRequest.setItemType(ContentRequestAttr.ITEM_TYPE.GALLERY);
            contentItemForRequest.setContentType(contentItem.getContentType());

            String screenName = LogEventHelper.convertContentItemToScreenName(contentItemForRequest, false);

            passwordDialog.openDialog(location, "Parental Control", screenName);
        } else {
            // Same guest dialog as launchGuestModeDialog, logged under "Manage Content Clicked"
            // instead of "like".
            openGuestModeDialog("Game Player", "Manage Content Clicked", false);
        }
    }

    /**
     * Show GuestMode Dialog (Sign UP/Sign In)
     */
    public void openGuestModeDialog(String eventParam, String eventName, boolean isDismissible) {
        // A dialog that is still showing is closed before being replaced, so repeated calls never
        // stack dialogs; one already dismissed is simply overwritten.
        if (mGuestModeCreateAcountDialog != null && mGuestModeCreateAcountDialog.isShowing()) {
            mGuestModeCreateAcountDialog.closeDialog();
            mGuestModeCreateAcountDialog = null;
        }

        // The listener below reads the field at click time, so its callbacks always close the
        // dialog created here or any newer one stored in its place.
        mGuestModeCreateAcountDialog = new GuestModeCreateAcountDialog(this, isDismissible);
        mGuestModeCreateAcountDialog.setGuestModeCreateAcountDialogListener(new GuestModeCreateAcountDialog.GuestModeCreateAcountDialogListener() {
            @Override
            public void onSignUpClick() {
                mGuestModeCreateAcountDialog.closeDialog();

                FragmentData registrationFragmentData = new FragmentData();
                registrationFragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.REGISTRATION;
            }

            @Override
            public void onLogInClick() {
                mGuestModeCreateAcountDialog.closeDialog();

                FragmentData loginFragmentData = new FragmentData();
                loginFragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.LOGIN;
                loginFragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                FragmentTransaction transaction;
                final FragmentManager fragmentManager = getSupportFragmentManager();
                transaction = fragmentManager.beginTransaction();
                // The login flow is locked to portrait before its fragments are added.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                RegistrationFlowFragment registrationFlowFragment = new RegistrationFlowFragment();
                // The registration flow container gets a LOGIN-type top bar, with true as its
                // state.
                registrationFlowFragment.setTopBarTypeAndState(TopBar.TOP_BAR_TYPE.LOGIN, true);

                transaction.add(R.id.ActivityFragmentContainer, registrationFlowFragment, loginFragmentData.mFragmentTAG);
                transaction.commit();

                // A second, separate transaction runs after the first, since committed
                // transactions run in commit order. This way the registration flow fragment is
                // attached before the login fragment is put into R.id.LoginFlowFragmentsContainer.
                transaction = fragmentManager.beginTransaction();
                LoginFragment loginFragment = new LoginFragment();
                transaction.replace(R.id.LoginFlowFragmentsContainer, loginFragment, loginFragmentData.mFragmentTAG);
                transaction.commit();
            }
        });

        mGuestModeCreateAcountDialog.openDialog(eventParam, eventName);
    }
}
