/*
 * Runs the splash screen: it plays a frame animation sized to 60% of the shorter screen side, then
 * starts the app at once or reveals either a first-run EULA and language screen or a
 * missing-permissions screen. initFragment picks the mode from whether a parent row exists and
 * whether all permissions are granted, and stores it in two flags. The delayed runnable in
 * loadNextFragment reads those flags once every frame has played. Accepting leads to
 * startDorlebex, which picks the migration, intro or direct flow; some of these call validateUser,
 * whose server callback rewrites the parent and kid tables and broadcasts LOAD_FRAGMENT. When a
 * permission request sends the user to system settings, a flag makes onResume re-check and resume
 * the start.
 */
package com.dorlebex.ui.activities.main_activity.fragments.splash_fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.dorlebex.R;
import com.dorlebex.application.AppsEngine;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.ViewAnimationListener;
import com.dorlebex.lib.animation.animation_implementations.FadeAnimation;
import com.dorlebex.lib.app.data_infrastructure.AccountData;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.data_infrastructure.TimerData;
import com.dorlebex.lib.app.server_connect.api.DorlebexAPIManager;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.lib.util.SystemUiManager;
import com.dorlebex.migration_from_v2.MigrationFromV2Helper;
import com.dorlebex.permissions_managment.PermissionsManager;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentsEngine;
import com.dorlebex.ui.custom_views.CustomButton;
import com.dorlebex.ui.custom_views.DosisTextView;
import com.dorlebex.ui.custom_views.LanguageView;
import com.dorlebex.ui.dialogs.ActivationDialog;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.UserLanguageDialog;
import com.dorlebex.ui.dialogs.WebDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The Splash fragment, shows the EULA and language selection to the parent, and initialize the data of the app on first usage
 *
 */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class SplashFragment extends BaseFragment {
    // Log tag used by setLanguagesViews and startGuestMode.
    public static final String TAG = SplashFragment.class.getSimpleName();
    // Static, so one value is shared by every instance; setContext in onCreate reassigns it to the
    // hosting activity each time a SplashFragment is created.
    private static Context mContext;
    // Holds the language selector; assigned by initLanguageButton on first run or by
    // initNoPermissionsView. setLanguagesViews reads its child at index 1.
    private RelativeLayout mLanguageContainer;
    // Fresco view for the jump animation; initAnimation sets it up paused, and the reveal runnable
    // in loadNextFragment starts it.
    private SimpleDraweeView mAnimationSimpleDraweeView;
    private static void setContext(Context context) {
        SplashFragment.mContext = context;
    }
    // Set only through refreshLanguage; saved under the "LANGUAGE" preference once Start is
    // pressed and permissions are granted.
    private String mLanguageCode; // chozen language
    // The EULA box; its checked state drives whether the start button is enabled.
    private CheckBox mCheckBox;
    private TextView mPrivacyPlicy;
    private TextView mTermsOfUse;
    // Carries the delayed content reveal posted in loadNextFragment; onDestroy clears it so that
    // runnable never touches views after the fragment is gone.
    private GeneralUtils.StaticHandler mStaticHandler = new GeneralUtils.StaticHandler();
    // Assigned by initStartDorlebexButton on first run or by initNoPermissionsView when
    // permissions are missing; in auto-start mode neither runs and it stays null.
    private CustomButton mStartDorlebexCustomButton;
    /**
     * The animation
     */
    private AnimationDrawable mAnimationDrawable;
    /**
     * The animation image view
     */
    private ImageView mSplashAnimationImageView;
    /**
     * The root view
     */
    private View mRootView;
    /**
     * Holds the dialog for activation
     */
    private ActivationDialog mActivationDialog;
    // True when a parent row exists and every permission is granted; the reveal runnable then
    // calls startDorlebex instead of showing any content.
    private boolean mIsCanAutoStartDorlebex = false;
    // Set when the permission flow sends the user to system settings; onResume consumes it once to
    // re-check permissions on return.
    private boolean mAllowStartOnPermissionStateChanged = false;
    // True when a parent row exists but permissions are missing; the reveal runnable then builds
    // the missing-permissions screen.
    private boolean mIsNoPermissionsSpecific = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the static context already points at this activity when the
        // view is built.
        setContext(getActivity()); // set the current context
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here because the fragment system attaches the returned view; every lookup
        // in initFragment goes through mRootView, so it must be assigned first.
        mRootView = inflater.inflate(R.layout.splash_fragment_layout, container, false);
        initFragment();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Follow the device orientation sensor
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Play the splash screen sound
        DorlebexApplication.getApplicationInstance().getAppSoundManager().playSound(R.raw.splash_screen_open);
        // Starts the timing chain; it depends on mAnimationDrawable and the mode flags, both set
        // by initFragment during onCreateView.
        loadNextFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the bars stay hidden after the fragment returns from
        // another screen, such as system settings.
        SystemUiManager.hideNavigationAndStatusBar(getActivity().getWindow());

        // on resume we try to check if the user granted all permissions from setting screen
        if (mAllowStartOnPermissionStateChanged) {
            // Cleared before the check, so one return from settings triggers at most one attempt;
            // if permissions are still missing nothing starts and the user must press the button
            // again.
            mAllowStartOnPermissionStateChanged = false;
            if (PermissionsManager.checkIfHasAllPermissions(SplashFragment.this)) {
                startDorlebex();
            }
        }
    }

    @Override
    public void onPause() {
        // mAnimationDrawable is assigned in initFragment from onCreateView, so it is already set
        // by the time pause runs.
        mAnimationDrawable.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message on this handler, including the
        // reveal runnable. The runnable posted on the image view is separate and guards itself
        // with the activity check.
        mStaticHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Initializing the fragment - the screen program
     */
    @SuppressWarnings("deprecation")
    protected void initFragment() {
        // Square side = 60% of the smaller of the two screen dimensions; for a 1080 by 1920
        // screen, min is 1080 and the side is 648 px.
        int animationImageViewDimensionSize = (int) (Math.min(DeviceUtils.getScreenSize(getActivity(), true),
                DeviceUtils.getScreenSize(getActivity(), false)) * 0.6);
        mSplashAnimationImageView = (ImageView) mRootView.findViewById(R.id.SplashAnimationImageView);

        // The cast requires the image view's parent in the layout to be a FrameLayout; any other
        // parent throws ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSplashAnimationImageView.getLayoutParams();
        params.width = animationImageViewDimensionSize;
        params.height = animationImageViewDimensionSize;
        mSplashAnimationImageView.setLayoutParams(params);
        mSplashAnimationImageView.setBackgroundResource(R.drawable.splash_logo_animation);
        // The background resource must be an animation-list for this cast to succeed; its frame
        // count and first-frame duration later set the reveal delay.
        mAnimationDrawable = (AnimationDrawable) mSplashAnimationImageView.getBackground();

        // No stored parent means first use, which shows language selection and the EULA; an
        // existing parent either auto-starts or shows the permissions screen.
        ParentData parent = DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().loadParent();

        if (parent == null) {

            // Reads the language saved under "LANGUAGE" on an earlier accept; when none is saved,
            // the device locale's language is used instead.
            String savedLanguageCode = SharedPreferencesUtils.loadSharedPreferencesData(getActivity(), "LANGUAGE");
            initLanguageButton();
            initStartDorlebexButton();
            initExitButton();
            // Must come after initLanguageButton and initStartDorlebexButton, because
            // refreshLanguage writes button texts and reads the child of mLanguageContainer.
            refreshLanguage(savedLanguageCode == null ? Locale.getDefault().getLanguage() : savedLanguageCode);
        } else {
            // With a parent present, the only question is permissions; exactly one of the two
            // flags is set, and loadNextFragment branches on them.
            if (PermissionsManager.checkIfHasAllPermissions(this)) {
                mIsCanAutoStartDorlebex = true;
            } else {
                mIsNoPermissionsSpecific = true;
            }
        }

        // These run in every mode; the checkbox listener only fires after the content is revealed,
        // and by then both non-auto modes have assigned the start button.
        initPivacyPolicyButtons();
        initCheckBox();
        // initAnimation reads the saved language itself, so a saved choice hides the jump
        // animation in every mode.
        initAnimation();
    }

    // Reuses the first-run layout as a missing-permissions screen: the language selector is
    // hidden, the title, text and button are rewritten, and the button requests permissions and
    // starts on a grant without saving a language.
    private void initNoPermissionsView() {
        initExitButton();

        mLanguageContainer = (RelativeLayout) mRootView.findViewById(R.id.LanguageViewContainer);
        // INVISIBLE rather than GONE keeps the container's space, so the surrounding layout does
        // not shift.
        mLanguageContainer.setVisibility(View.INVISIBLE);
        mStartDorlebexCustomButton = (CustomButton) mRootView.findViewById(R.id.StartDorlebexButton);
        mStartDorlebexCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two outcomes: a grant calls startDorlebex at once, while being sent to system
                // settings raises the flag that onResume checks.
                PermissionsManager.requestPermissionsPermissions(SplashFragment.this, new PermissionsManager.IOnPermissionsEventListener() {
                    @Override
                    public void onHasPermissions() {
                        startDorlebex();
                    }

                    @Override
                    public void onUserSettingInvoke() {
                        mAllowStartOnPermissionStateChanged = true;
                    }
                });
            }

        });
        mStartDorlebexCustomButton.setText(R.string.permission_missing_screen_action_button_text);
        ((DosisTextView) mRootView.findViewById(R.id.WelcomeDorlebex)).setText(R.string.permission_missing_screen_title);
        ((DosisTextView) mRootView.findViewById(R.id.InfoTextView2)).setText(R.string.permission_missing_screen_text);

    }

    private void initExitButton() {
        mRootView.findViewById(R.id.ExitDorlebex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the hosting activity, leaving the splash without starting anything.
                SplashFragment.this.getActivity().finish();
            }
        });
    }

    private void initAnimation() {

        // The jump animation is shown only while no language has been saved; once one is saved,
        // the view is GONE and never gets a controller.
        String savedLanguageCode = SharedPreferencesUtils.loadSharedPreferencesData(getActivity(), "LANGUAGE");
       mAnimationSimpleDraweeView = (SimpleDraweeView) mRootView.findViewById(R.id.AnimationSimpleDraweeView);

        if (savedLanguageCode == null) {
            // FIT_END aligns the image to the end of the view, and the shift moves it left by 10%
            // of the shorter screen side; for 1080 px that is -108 px.
            mAnimationSimpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_END);
            int testimonialImageViewDimensionSize = Math.min(DeviceUtils.getScreenSize(getActivity(), true),
                    DeviceUtils.getScreenSize(getActivity(), false));

            mAnimationSimpleDraweeView.setTranslationX(-((int) (testimonialImageViewDimensionSize * 0.1)));


            // Animation loading
            BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (animatable != null) {
                        animatable.stop();
                    }
                }
            };

            // The URI is built from the raw resource id, so the animation is loaded from the app
            // package rather than the network.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener).setAutoPlayAnimations(false)
                    .setUri(GeneralUtils.prepareCorrectUri(Integer.valueOf(R.raw.jump_animation))).build();
            mAnimationSimpleDraweeView.setController(controller);
            mAnimationSimpleDraweeView.setVisibility(View.VISIBLE);
        } else {
            // Without a controller, the null check in the reveal runnable skips starting the
            // animation.
            mAnimationSimpleDraweeView.setVisibility(View.GONE);
        }

    }

    /**
     * Init the privacy policy buttons
     */
    private void initPivacyPolicyButtons() {
        // Both links act 100 ms after the tap and need network access; the web dialog opens from
        // the centre of the tapped text's on-screen position.
        mPrivacyPlicy = (TextView) mRootView.findViewById(R.id.PrivacyPolicyTextButton);
        mPrivacyPlicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The action is posted with a 100 ms delay instead of running inside the click
                // callback.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseConnectionClient.isNetworkAvailable(getContext())) {
                            int[] targetViewLocation = new int[2];
                            mPrivacyPlicy.getLocationOnScreen(targetViewLocation);
                            // Centre = left edge + half the measured width, using integer
                            // division; width 201 at x 40 gives 100 + 40 = 140.
                            float startX = (float) (mPrivacyPlicy.getMeasuredWidth() / 2 + targetViewLocation[0]);
                            float startY = (float) (mPrivacyPlicy.getMeasuredHeight() / 2 + targetViewLocation[1]);
                            WebDialog webDialog = new WebDialog(getActivity(), WebDialog.WEB_CONTENT_TYPE.PRIVACY_POLICY);
                            webDialog.openDialog(startX, startY, "Intro Begin");
                        } else {
                            // Without network, only a message dialog with the no-connection error
                            // text is shown.
                            BasicMessageDialog basicMessageDialog = new BasicMessageDialog(getActivity(),
                                    getContext().getString(com.dorlebex.lib.R.string.ErrorCode_NO_INTERNENT_CONNECTION));
                            basicMessageDialog.openDialog();
                        }
                    }
                }, 100);

            }
        });
        // Same flow as the privacy link, with TERMS_OF_USE content and this view's own position.
        mTermsOfUse = (TextView) mRootView.findViewById(R.id.TermsOfUseTextButton);
        mTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseConnectionClient.isNetworkAvailable(getContext())) {

                            int[] targetViewLocation = new int[2];
                            mTermsOfUse.getLocationOnScreen(targetViewLocation);
                            float startX = (float) (mTermsOfUse.getMeasuredWidth() / 2 + targetViewLocation[0]);
                            float startY = (float) (mTermsOfUse.getMeasuredHeight() / 2 + targetViewLocation[1]);

                            WebDialog webDialog = new WebDialog(getActivity(), WebDialog.WEB_CONTENT_TYPE.TERMS_OF_USE);
                            webDialog.openDialog(startX, startY, "Intro Begin");
                        } else {
                            BasicMessageDialog basicMessageDialog = new BasicMessageDialog(getActivity(),
                                    getContext().getString(com.dorlebex.lib.R.string.ErrorCode_NO_INTERNENT_CONNECTION));
                            basicMessageDialog.openDialog();
                        }
                    }
                }, 100);

            }
        });
    }

    /**
     * Initializing the start Dorlebex button
     */
    private void initStartDorlebexButton() {
        // On a grant, mLanguageCode is saved under "LANGUAGE" before startDorlebex, so on later
        // launches initAnimation finds it and hides the jump animation.
        mStartDorlebexCustomButton = (CustomButton) mRootView.findViewById(R.id.StartDorlebexButton);
        mStartDorlebexCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionsManager.requestPermissionsPermissions(SplashFragment.this, new PermissionsManager.IOnPermissionsEventListener() {
                    @Override
                    public void onHasPermissions() {
                        SharedPreferencesUtils.saveSharedPreferencesData(getActivity(), "LANGUAGE", mLanguageCode);
                        startDorlebex();
                    }

                    @Override
                    public void onUserSettingInvoke() {
                        mAllowStartOnPermissionStateChanged = true;
                    }
                });
            }
        });
    }

    /**
     * Initializing the language button
     */
    private void initLanguageButton() {
        // Tapping the selector opens UserLanguageDialog 100 ms later, and only if the fragment is
        // still attached and has an activity.
        mLanguageContainer = (RelativeLayout) mRootView.findViewById(R.id.LanguageViewContainer);
        mLanguageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached() && getActivity() != null) {
                            final UserLanguageDialog userLanguageDialog = new UserLanguageDialog(
                                    getActivity());
                            userLanguageDialog.setUserLanguageDialogListener(new UserLanguageDialog.UserLanguageDialogListener() {
                                @Override
                                public void onLanguageSelected(final String languageCode) {

                                    // Logged before the null check, so a selection that returns a
                                    // null code is logged too.
                                    LogEventHelperTypeClick.sendUILanguageSelectedLog(getActivity(), "Technical Funnel", "Splash Screen - Language Selected", languageCode, "Splash");

                                    if (languageCode != null) {
                                        boolean isCorrectLanguageCode = false;
                                        String translatedLanguage = languageCode;
                                        if (translatedLanguage.equals("he")) // in android API HE is written wrongly as IW
                                        {
                                            // Scans the available locales for one whose lowercased
                                            // language equals "he"; when none matches, the code
                                            // becomes "iw". A device listing only "iw" therefore
                                            // ends with refreshLanguage("iw").
                                            Locale[] locales = Locale.getAvailableLocales();
                                            for (Locale locale : locales) {
                                                if (locale.getLanguage().toLowerCase(
                                                        Locale.getDefault())
                                                        .equals(translatedLanguage)) {
                                                    isCorrectLanguageCode = true;
                                                    break;
                                                }
                                            }

                                            if (!isCorrectLanguageCode) // if the mobile device language is HE, but the current android device don't support it
                                            {
                                                translatedLanguage = "iw";// then translatedLanguage for server is IW
                                            }
                                        }

                                        // Applied only for a non-null code; the dialog is closed
                                        // either way.
                                        refreshLanguage(translatedLanguage);
                                    }
                                    userLanguageDialog.closeDialog();
                                }
                            });

                            userLanguageDialog
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            // Fires on every dismissal, with or without a
                                            // selection, and reports how long the list was shown.
                                            LogEventHelperTypeDialog.sendUILanguageSelectionLog(DorlebexApplication.getApplicationInstance(), "Technical Funnel", userLanguageDialog.getTotalDisplayDuration(), "Splash Screen - Languages list open");
                                        }
                                    });
                            userLanguageDialog.openDialog();
                        }
                    }
                }, 100);

            }
        });
    }

    /**
     * Setting the languages views
     *
     * @param languageCode
     *            - the selected language code
     */
    private void setLanguagesViews(String languageCode) {
        try {
            if (isAdded()) {
                // Expects the LanguageView at child index 1; a wrong type or a missing child
                // throws, and the catch logs it so the language refresh cannot crash the screen.
                LanguageView languageView = (LanguageView) mLanguageContainer.getChildAt(1);
                int resId  = LanguageView.convertLanguageCodeToImageResource(getActivity(), languageCode);
                languageView.setLanguageImageResource(resId);
            }
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error when trying to refresh views language: " + e.getMessage());
        }
    }

    /**
     * Refresh the views up changing language
     *
     * @param languageCode
     *            - the current selected language code
     */
    private void refreshLanguage(String languageCode) {
        // Order matters: the code is stored, the language is applied, then every text is reset
        // from resources so it resolves in the new language.
        mLanguageCode = languageCode;
        DeviceUtils.setDeviceLanguage(getActivity(), languageCode);
        ((TextView) mRootView.findViewById(R.id.LanguageLable)).setText(R.string.RegistrationFragmentLanguageLable);
        ((TextView) mRootView.findViewById(R.id.InfoTextView1)).setText(R.string.i_grant_dorlebex_premisons_to_use_apps);
        ((TextView) mRootView.findViewById(R.id.InfoTextView2)).setText(R.string.i_grant_dorlebex_premisons_to_use_apps);
        ((TextView) mRootView.findViewById(R.id.WelcomeDorlebex)).setText(R.string.WelcomeToDorlebex);
        ((Button) mRootView.findViewById(R.id.StartDorlebexButton)).setText(R.string.Accept);
        ((Button) mRootView.findViewById(R.id.ExitDorlebex)).setText(R.string.Exit);
        ((TextView) mRootView.findViewById(R.id.PrivacyPolicyTextButton)).setText(R.string.PrivacyPolicy);
        ((TextView) mRootView.findViewById(R.id.TermsOfUseTextButton)).setText(R.string.TermsOfUse);

        // The flag image is updated last, through setLanguagesViews, which swallows its own
        // errors.
        setLanguagesViews(languageCode); // set the language images
    }


    /**
     * Initiate the check box listener
     */
    private void initCheckBox() {
        // A tap anywhere on the row is forwarded to performClick, which toggles the box and fires
        // its change listener.
        mRootView.findViewById(R.id.CheckBoxContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBox.performClick();
            }
        });
        mCheckBox = (CheckBox) mRootView.findViewById(R.id.acceptEulaCheckBox);
        mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Start is enabled exactly when the EULA box is checked. mStartDorlebexCustomButton
                // must already be assigned, by initStartDorlebexButton or initNoPermissionsView.
                mStartDorlebexCustomButton.setEnabled(isChecked);
                // Each toggle is logged as accepted or declined according to the new state.
                LogEventHelperTypeEvent.sendTechnicalLog(getActivity(), isChecked ? "PP and TOU Accepted" : "PP and TOU Declined" );
            }
        });
    }

    /**
     * track the first animation and load the splash screen content after
     */
    private void loadNextFragment() {
        // The frame animation starts 500 ms after the view is created, and only while the activity
        // exists and is not finishing.
        mSplashAnimationImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mAnimationDrawable.start();
                }
            }
        }, 500);

        // show the content once all the animation frames have played
        mStaticHandler.postDelayed(new Runnable() {
            // The delay is frame count × first-frame duration, counted from posting rather than
            // from the 500 ms start, and it assumes equal frames; 20 frames of 50 ms give 1000 ms.
            @Override
            public void run() {
                // The animation container is removed in every branch, including auto-start.
                mRootView.findViewById(R.id.AnimationContainer).setVisibility(View.GONE);
                // Auto-start skips every reveal below and moves straight to the start flow.
                if (mIsCanAutoStartDorlebex) {
                    startDorlebex();
                } else {

                    // Builds the permissions screen only now, so the start button and texts are
                    // rewritten just before they fade in.
                    if (mIsNoPermissionsSpecific) {
                        initNoPermissionsView();
                        // The visibility is set in onAnimationStart so the layout becomes visible
                        // as the fade begins.
                        AnimationHelper.animateView(mRootView.findViewById(R.id.UserLanguageLinearLayout), new FadeAnimation(false), new ViewAnimationListener() {
                            @Override
                            public void onAnimationStart() {
                                mRootView.findViewById(R.id.UserLanguageLinearLayout).setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onAnimationEnd() {
                            }
                        });
                    } else {
                        // Event logger - UI Language Step functional log - Component Appeared
                        AnimationHelper.animateView(mRootView.findViewById(R.id.UserLanguageLinearLayout), new FadeAnimation(false), new ViewAnimationListener() {
                            @Override
                            public void onAnimationStart() {
                                // The component-appeared event is logged only on the first-run
                                // language screen, not on the permissions screen.
                                LogEventHelperTypeEvent.sendUILanguageSelectionComponentAppearedLog(DorlebexApplication.getApplicationInstance());
                                mRootView.findViewById(R.id.UserLanguageLinearLayout).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd() {
                            }
                        });
                    }

                    // The policy links and the exit button are revealed in both non-auto branches.
                    AnimationHelper.animateView(mRootView.findViewById(R.id.PrivacyAndPolicyContainerLinearLayout), new FadeAnimation(false), new ViewAnimationListener() {
                        @Override
                        public void onAnimationStart() {
                            mRootView.findViewById(R.id.PrivacyAndPolicyContainerLinearLayout).setVisibility(View.VISIBLE);
                            mRootView.findViewById(R.id.ExitDorlebex).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd() {

                        }
                    });
                    // The controller is null when initAnimation hid the view, so the jump
                    // animation plays only before a language has been saved.
                    if (mAnimationSimpleDraweeView.getController() != null) {
                        Animatable animatable = mAnimationSimpleDraweeView.getController().getAnimatable();
                        if (animatable != null) {
                            animatable.start();
                        }
                    }
                }
            }
        }, mAnimationDrawable.getNumberOfFrames() * mAnimationDrawable.getDuration(0));
    }

    /**
     * Start Dorlebex - go to the right screen if needed. and to validate the user in the database
     */
    private void startDorlebex() {
        // Migration from v 2.0 flow
        ParentData parentData = MigrationFromV2Helper.createParentDataFromV2(getActivity());
        // Data found by the migration helper takes priority: it is validated with auto-load on,
        // and the migrated safe-environment state is passed along. Otherwise a server property
        // chooses between the intro and direct flows.
        if (parentData != null) {
            validateUser(parentData, true, MigrationFromV2Helper.isSafeEmviermentOnPriorV2Update(getActivity()));
        } else { // regular init flow
            if (DorlebexApplication.getApplicationInstance().getServerProperties().getShowIntroAnimation()) {
                startDorlebexWithIntroAnimationOnFirstLounch();
            } else {
                startDorlebexWithoutIntroAnimationOnFirstLounch();
            }
        }
    }

    /**
     * Start Dorlebex flow with intro animation,
     * Opening the next fragment, or closing the activity if there is none
     */
    private void startDorlebexWithIntroAnimationOnFirstLounch() {
        BaseFragmentEngine.FRAGMENT_TYPE fragmentType;
        // Only a non-guest parent is validated, with auto-load off, because this method loads the
        // next fragment itself right after.
        final ParentData parent = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();

        if (parent != null && !parent.getIsGuest()) {
            validateUser(parent, false, false);
        }
        // Any null next fragment, missing or finishing activity, or fragment no longer resumed or
        // visible finishes the activity instead of loading.
        fragmentType = FragmentsEngine.getNextFragmentType();

        if ((fragmentType == null) || (getActivity() == null) || getActivity().isFinishing() || !isResumed() || !isVisible()) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
            return;
        }


        // Clear currently running queries
        DorlebexApplication.getApplicationInstance().getDorlebexApiManager().cancelAllRunningRequests();

        // Loading the desired fragment
        FragmentData mFragmentData = new FragmentData();
        mFragmentData.mFragmentType = fragmentType;
        mFragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

        // The FragmentData rides under the action name as its extra key; the UI update receiver
        // performs the switch, after which startLogics runs.
        Intent loadNewFragmentIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
        loadNewFragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), mFragmentData);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loadNewFragmentIntent);

        AppsEngine.startLogics(DorlebexApplication.getApplicationInstance(), null);
    }

    /**
     * Start Dorlebex flow without intro animation.
     * Creating a guest user - if there is no parent yet
     * Opening Desktop fragment - by default, or if the validated parent has kids
     * Opening Create Kid Profile Fragment - if the parent is not a guest and no kids are available
     */
    private void startDorlebexWithoutIntroAnimationOnFirstLounch() {
        /* Starting the application */
        BaseFragmentEngine.FRAGMENT_TYPE fragmentType = BaseFragmentEngine.FRAGMENT_TYPE.DESKTOP;

        // Defaults to DESKTOP. With no parent, a guest is created and DESKTOP stays; a non-guest
        // parent is validated, and CREATE_KID_PROFILE is chosen when no local kids exist.
        ParentData parent = DorlebexApplication.getApplicationInstance().getActiveSession().getParentData();

        if (parent == null) { // if first time use the app
            startGuestMode();
        } else if (parent != null && !parent.getIsGuest()) {
            validateUser(parent, false, false);
            ArrayList<KidData> kidsList = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null);
            // A null list and an empty list both count as having no kids.
            if (kidsList == null || kidsList.size() == 0) {
                fragmentType = BaseFragmentEngine.FRAGMENT_TYPE.CREATE_KID_PROFILE;
            }
        }

        if (getActivity() != null) {

            // Clear currently running queries
            DorlebexApplication.getApplicationInstance().getDorlebexApiManager().cancelAllRunningRequests();

            FragmentData mFragmentData = new FragmentData();
            mFragmentData.mFragmentType = fragmentType;
            mFragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

            Intent loadNewFragmentIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
            loadNewFragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), mFragmentData);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loadNewFragmentIntent);
            // Started after the fragment broadcast, matching the intro flow.
            AppsEngine.startLogics(DorlebexApplication.getApplicationInstance(), null);
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }

    }

    /**
     * Starting the GUEST MODE and creates guest user
     */
    private void startGuestMode() {

        // Event Logger - Guest Mode
        LogEventHelperTypeEvent.sendGuestProfileCreatedInDatabasedLog(getActivity());

        // Creating the guest parent
        ParentData parent = new ParentData();
        // The guest identity comes from string resources, and its language is the device default.
        parent.setIsGuest(true);
        parent.setParentID(getActivity().getString(R.string.GUEST_USER_ID));
        parent.setPassword(getActivity().getString(R.string.GUEST_PASSWORD));
        parent.setEmail(getActivity().getString(R.string.GUEST_EMAIL));
        parent.setLanguage(Locale.getDefault().getLanguage());
        parent.setIsCanShowPromoted(true);
        AppLogger.printDebbugLog(TAG, ">>>> DEVICE language code = " + parent.getLanguage());

        // Creating a generic kid
        KidData kid = new KidData();
        kid.setKidName(getActivity().getString(R.string.GuestKidName));
        kid.setKidID(getActivity().getString(R.string.GuestKidID));
        kid.setIsDownloadAppsRequiresPassword(false);
        Calendar c = Calendar.getInstance();
        // Birth date = now minus GUEST_KID_AGE years, same day and time, stored as seconds;
        // dividing the millisecond value by 1000 drops the sub-second part.
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) - getActivity().getResources().getInteger(R.integer.GUEST_KID_AGE));
        kid.setKidBirthDate(String.valueOf(c.getTimeInMillis() / 1000));
        kid.setKidGender(KidData.KID_GENDER.ALL);
        ArrayList<KidData> kidsList = new ArrayList<KidData>();
        kidsList.add(kid);

        // create DB instance
        DatabaseManager dataBManager = DorlebexApplication.getApplicationInstance().getDatabase();
        // write the data into DB
        dataBManager.getParentTable().deleteParent();
        // The parent table is cleared just before this insert, so the guest row replaces any
        // earlier parent.
        dataBManager.getParentTable().insertParent(parent);

        dataBManager.getKidsTable().deleteKids(null);
        // Existing kid rows are deleted first, then the single guest kid is inserted.
        dataBManager.getKidsTable().insertKids(kidsList);

        // refresh session data
        DorlebexApplication.getApplicationInstance().stopSession();
        // Stopping and then reloading makes the active session read the guest rows just written.
        DorlebexApplication.getApplicationInstance().reloadActiveSession();
    }

    /**
     *  Validate user
     * @param parent - the parent object to validate
     * @param isAutoLoadNextFragment - true - to load the next fragment after validation - false - to ignore
     * @param safeEnvironmentStateOn - if need to set the safe enviornment state
     */
    private void validateUser(final ParentData parent, final boolean isAutoLoadNextFragment, final Boolean safeEnvironmentStateOn) {
        // eventDuration holds the start time; logs report whole elapsed seconds, so 2700 ms
        // becomes 2.
        parent.printData();
        final long eventDuration = System.currentTimeMillis();
        ArrayList<String> parameters = new ArrayList<String>();
        parameters.add(parent.getPassword());
        parameters.add(parent.getEmail());
        parameters.add(parent.getLanguage());

        // The request list holds password, email and language, in that order. The callback does
        // nothing at all when result is null: no error path and no log.
        // Its own manager: the shared one's requests are cancelled by the fragment load that follows.
        new DorlebexAPIManager(DorlebexApplication.getApplicationInstance()).validateUser(parameters, new BaseAPIManager.WebServiceResultCallback<AccountData>() {
            @Override
            public void onResult(WebServiceResult<?> result) {
                // Data present counts as success; a result without data goes to onError with the
                // server's error code.
                if (result != null) {
                    if (result.getData() != null) {
                        AccountData accountData = (AccountData) result.getData();
                        ParentData serverParent = accountData.getParentData();
                        if (serverParent != null) {
                            // The server parent keeps the locally held email and password and is
                            // marked non-guest before it replaces the stored parent.
                            serverParent.setEmail(parent.getEmail());
                            serverParent.setIsGuest(false);
                            serverParent.setPassword(parent.getPassword());
                            serverParent.setIsProUser(serverParent.getIsProUser());
                            try {
                                // A failure to delete is ignored so the insert and session update
                                // still run.
                                DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().deleteParent();
                            } catch (Exception ex) {
                            }
                            DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().insertParent(serverParent); // write parent to the database
                            DorlebexApplication.getApplicationInstance().getActiveSession().setParentData(serverParent);
                            // Only the migration path can pass true; it switches on both block and
                            // lock modes in the session.
                            if (safeEnvironmentStateOn) {
                                DorlebexApplication.getApplicationInstance().getActiveSession().setIsBlockModeActivated(true);
                                DorlebexApplication.getApplicationInstance().getActiveSession().setIsLockModeActivated(true);
                            }
                        }

                        // With server kids and local kids present, matching ids keep their local
                        // usage time, timer stamp, background, avatar and sync flags; for example,
                        // kid A keeps 30 minutes used today. The table is then replaced, so local
                        // kids missing from the server are dropped. With no local kids, the server
                        // list is just inserted, and with no server kids, all local kids are
                        // deleted.
                        ArrayList<KidData> kids = accountData.getKidDataArrayList();
                        if (kids != null && kids.size() > 0) {
                            ArrayList<KidData> oldKidsList = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().loadKids(null);
                            if (oldKidsList != null && oldKidsList.size() != 0) {
                                // keep the local state of kids that already exist
                                for (KidData newKid : kids) {
                                    for (KidData oldKid : oldKidsList) {
                                        if (newKid.getKidID().equals(oldKid.getKidID())) {
                                            TimerData oldTimerData = oldKid.getTimerData();
                                            TimerData newTimerData = newKid.getTimerData();
                                            newTimerData.setTimeSpentToday(oldTimerData.getTimeSpentToday());
                                            newTimerData.setLastTimerUpdateTimeInmiliseconds(oldTimerData.getLastTimerUpdateTimeInmiliseconds());
                                            newKid.setTimerData(newTimerData);
                                            newKid.setKidDesktopBackgroundURL(oldKid.getKidDesktopBackgroundURL());
                                            newKid.setIsAppsSyncedWithServer(oldKid.getIsAppsSyncedWithServer());
                                            newKid.setIsPreloadedAppsSynced(oldKid.getIsPreloadedAppsSynced());
                                            newKid.setKidAvatarURL(oldKid.getKidAvatarURL());
                                            break;
                                        }
                                    }
                                }
                                DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().deleteKids(null);
                                DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().insertKids(kids);
                                // Only the merge path notifies the safe environment and broadcasts
                                // USER_VALIDATED; a plain first insert does neither.
                                DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().notifySafeEnvironmentSessionHaveBeenChanged();
                                Intent userUpdateIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.USER_VALIDATED.name());
                                LocalBroadcastManager.getInstance(DorlebexApplication.getApplicationInstance()).sendBroadcast(userUpdateIntent);
                            } else {
                                DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().insertKids(kids);
                            }
                        } else {
                            DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().deleteKids(null);
                        }

                        // Refreshes the session after all table writes.
                        DorlebexApplication.getApplicationInstance().updateSession(false);

                        // A server-side language overrides the local choice: the saved preference
                        // is removed, the language is applied, and LANGUAGE_UPDATE is broadcast.
                        if (serverParent != null && serverParent.getLanguage() != null) {
                            SharedPreferencesUtils.removeSharedPreferencesData(DorlebexApplication.getApplicationInstance(), "LANGUAGE");
                            DeviceUtils.setDeviceLanguage(DorlebexApplication.getApplicationInstance(), serverParent.getLanguage());
                            Intent languageUpdate = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LANGUAGE_UPDATE.name());
                            LocalBroadcastManager.getInstance(DorlebexApplication.getApplicationInstance()).sendBroadcast(languageUpdate);
                        }

                        // startLogics runs whenever a next fragment exists, but the load broadcast
                        // is sent only with auto-load on; a null fragment finishes the activity.
                        BaseFragmentEngine.FRAGMENT_TYPE fragmentType = FragmentsEngine.getNextFragmentType();

                        if (fragmentType != null) {
                            FragmentData mFragmentData = new FragmentData();
                            mFragmentData.mFragmentType = fragmentType;
                            mFragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                            if (isAutoLoadNextFragment) {
                                Intent loadNewFragmentIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                loadNewFragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), mFragmentData);
                                LocalBroadcastManager.getInstance(DorlebexApplication.getApplicationInstance()).sendBroadcast(loadNewFragmentIntent);
                            }

                            AppsEngine.startLogics(DorlebexApplication.getApplicationInstance(), null);
                        } else {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        // Event Logger - Technical Funnel - Validate User Success
                        LogEventHelperTypeEvent.sendValidateUserLog(DorlebexApplication.getApplicationInstance(), "Splash", "Sucess", null, (int)((System.currentTimeMillis() - eventDuration) / 1000));

                        // Event Logger - Auto Login
                        LogEventHelperTypeEvent.sendAutoLoginLog(DorlebexApplication.getApplicationInstance(), "Splash", (int)((System.currentTimeMillis() - eventDuration) / 1000));

                    } else {
                        onError(result.getResponseStatus().getErrorCode());
                    }

                }

            }

            @Override
            public void onError(String errorCode) {

                // Event Logger - Technical Funnel - Validate User Failed
                LogEventHelperTypeEvent.sendValidateUserLog(DorlebexApplication.getApplicationInstance(), "Splash", "Failed", ErrorCodesUtils.convertErrorCodeToText(getActivity(), errorCode), (int)((System.currentTimeMillis() - eventDuration) / 1000));

                // Non-auto callers return after logging because they load their own fragment; the
                // auto path repeats the intro flow's guard and loading.
                if (!isAutoLoadNextFragment) {
                    return;
                }
                BaseFragmentEngine.FRAGMENT_TYPE fragmentType = null;
                fragmentType = FragmentsEngine.getNextFragmentType();
                if ((fragmentType == null) || (getActivity() == null) || getActivity().isFinishing() || !isResumed() || !isVisible()) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                    return;
                }


                // Clear currently running queries
                DorlebexApplication.getApplicationInstance().getDorlebexApiManager().cancelAllRunningRequests();

                // Loading the desired fragment
                FragmentData mFragmentData = new FragmentData();
                mFragmentData.mFragmentType = fragmentType;
                mFragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                Intent loadNewFragmentIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                loadNewFragmentIntent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), mFragmentData);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(loadNewFragmentIntent);

                AppsEngine.startLogics(DorlebexApplication.getApplicationInstance(), null);
            }

        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flag takes the value returned by PermissionsManager; onHasPermissions here is empty,
        // so starting after a grant is left to the listener given when the request was made.
        mAllowStartOnPermissionStateChanged = PermissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this, new PermissionsManager.IOnPermissionsEventListener() {
            @Override
            public void onHasPermissions() {

            }
            @Override
            public void onUserSettingInvoke() {
                mAllowStartOnPermissionStateChanged = true;
            }
        });
    }
}
