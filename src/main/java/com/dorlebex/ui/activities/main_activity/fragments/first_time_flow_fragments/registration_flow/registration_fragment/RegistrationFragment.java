/*
 * Runs the sign-up screen of the first-time flow. Email and password input go into the
 * application-wide RegistrationData, and the sign-up button is enabled only while both fields are
 * valid and the terms box is ticked. The user can also switch the interface language here. Setup
 * runs from onViewCreated through initFragment, and every later listener and the language view
 * read the data loaded by initVariables. On sign-up the server is asked whether the email already
 * exists, and the screen then either logs the user in or moves to the grown-up verification step.
 * Each screen change is requested with a LOAD_FRAGMENT local broadcast carrying a FragmentData,
 * and language changes are saved under SELECTED_LANGUAGE and announced with a LANGUAGE_UPDATE
 * broadcast.
 */
package com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.registration_fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeDialog;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeEvent;
import com.dorlebex.lib.animation.AnimationHelper;
import com.dorlebex.lib.animation.animation_implementations.InputFieldClickAnimation;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.data_infrastructure.RegistrationData;
import com.dorlebex.lib.fragments.FragmentListener;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.lib.util.StringUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentsEngine;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment.LoginFragmentHelper;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.RegistrationFlowFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.create_kid_profile_fragment.CreateKidProfileFragmentHelper;
import com.dorlebex.ui.custom_views.CustomButton;
import com.dorlebex.ui.custom_views.LanguageView;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.BasicMessageWithButtonDialog;
import com.dorlebex.ui.dialogs.LoadingDialog;
import com.dorlebex.ui.dialogs.UserLanguageDialog;
import com.dorlebex.ui.dialogs.WebDialog;

import java.util.ArrayList;
import java.util.Locale;

public class RegistrationFragment extends BaseFragment {
    public static final String TAG = RegistrationFragment.class.getSimpleName();
    /**
     * Shared preferences key for the chosen language code. refreshUIToSelectedLanguage writes it
     * on every language refresh, initVariables reads it to preselect the language, and it is
     * removed once an account has been created.
     */
    public static final String SELECTED_LANGUAGE = "LANGUAGE";
    private int mIndex;
    /**
     * type of the top bar, nedded to send the correct log
     */
    private TopBar.TOP_BAR_TYPE mTopBarType = TopBar.TOP_BAR_TYPE.REGISTRATION;

    /**
     * sign up button
     */
    private CustomButton mSignUpButton;

    /**
     * the registration data entered by the user
     */
    private RegistrationData mRegistrationData;

    /**
     * listener used to update the registration flow progress
     */
    private RegistrationFlowFragment.RegistrationFlowFragmentListener mRegistrationFlowFragmentListener;

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private RelativeLayout mLanguageContainer;
    private CheckBox mPrivacyPolicyCheckBox;
    /**
     * Inflated layout root. Every findViewById in this class goes through it, so it must be set in
     * onCreateView before initFragment runs.
     */
    private View mRootView;
    private TextView mContinueAsAGuest;
    /**
     * Created once in initVariables and reused for every server call. Its isShowing state decides
     * whether a new request may open it, and each callback checks it before closing.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Tap counter and start time of the current tap burst on the email field. Both start at zero,
     * so the first tap always falls outside the 2000 ms window and only opens a new burst.
     */
    private int mEmailClickedCount;
    private long mFirstEmailClickedTime;

    /**
     * Separate burst counter and start time for the password field, so taps on one field never
     * count toward the other.
     */
    private int mPasswordClickedCount;
    private long mFirstPasswordClickedTime;
    private TextView mPrivacyPolicy;
    /**
     * Mirrors the terms checkbox and is updated by its change listener. Wherever the sign-up
     * button's enabled state is recomputed, this flag is ANDed with getIsRegistrationValid.
     */
    private boolean mIsChecked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        mRootView = inflater.inflate(R.layout.registration_fragment_layout, container, false);


        return mRootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super so the inflated views are in place before the listeners are wired to
        // them.
        initFragment();

        // The progress bar is only updated if setRegistrationFlowFragmentListener was called
        // before the view was created; otherwise this step is silently skipped.
        if (mRegistrationFlowFragmentListener != null) {
            mRegistrationFlowFragmentListener.updateProgressBar(FragmentListener.LEVEL_THREE_FRAGMENT_TYPE.REGISTRATION);
        }
    }

    /**
     * The order matters. initVariables must come first because the text watchers, the checkbox
     * listener and setLanguagesViews all read mRegistrationData. initSignUpButton must come before
     * initPrivacyPolicyCheckBox because the checkbox listener sets the button's enabled state.
     */
    protected void initFragment() {
        initVariables();
        initEmailEditText();
        initPasswordEditText();
        initSignUpButton();
        initLanguageButton();
        initLoginButton();
        initPrivacyPolicyCheckBox();
        initPrivacyPolicyButton();
        initContinueAsAGuestButton();
    }

    /***
     * hide the keyboard
     */
    public void hideKeyboard(View view) {
        // The window token of any view attached to this fragment's window works here; the terms
        // checkbox passes itself when tapped.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * initialize the continue as a guest button - a text view that closes the fragment
     */
    private void initContinueAsAGuestButton() {
        mContinueAsAGuest = (TextView) mRootView.findViewById(R.id.continue_as_a_guest);
        mContinueAsAGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action runs 100 ms after the tap instead of inside the click callback, as
                // the other buttons on this screen do.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The runnable can fire after the fragment has left its activity, so
                            // back navigation is only triggered while an activity exists and is
                            // not finishing; any exception it throws is caught and dropped.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                getActivity().onBackPressed();
                            }
                        } catch (Exception error) {

                        }
                    }
                }, 100L);
            }
        });
    }

    /**
     * initialize the privacy policy button
     */
    private void initPrivacyPolicyButton() {
        mPrivacyPolicy = (TextView) mRootView.findViewById(R.id.PrivacyPolicyButton);
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Connectivity is checked when the delayed action runs, not when the
                        // screen opens. Without a network, a no-connection message is shown
                        // instead of the web dialog.
                        if (BaseConnectionClient.isNetworkAvailable(getContext())) {
                            int[] viewLocation = new int[2];
                            mPrivacyPolicy.getLocationOnScreen(viewLocation);

                            // The dialog opens from the centre of the link; integer halving drops
                            // the odd pixel. For example, a link at screen position (40, 900) that
                            // is 201 wide and 60 high gives x = 40 + 100 = 140 and y = 900 + 30 =
                            // 930.
                            float x = viewLocation[0] + mPrivacyPolicy.getMeasuredWidth() / 2;
                            float y = viewLocation[1] + mPrivacyPolicy.getMeasuredHeight() / 2;

                            WebDialog webDialog = new WebDialog(getActivity(), WebDialog.WEB_CONTENT_TYPE.PRIVACY_POLICY);
                            // The screen name passed for logging comes from mTopBarType, which is
                            // always REGISTRATION on this screen.
                            webDialog.openDialog(x, y, LogEventHelper.convertTopBarTypeToScreenName(mTopBarType));
                        } else {
                            BasicMessageDialog basicMessageDialog = new BasicMessageDialog(getActivity(), getContext().getString(com.dorlebex.lib.R.string.ErrorCode_NO_INTERNENT_CONNECTION));
                            basicMessageDialog.openDialog();
                        }
                    }
                }, 100L);
            }
        });
    }

    /**
     * initialize the log in button, the button go the kid login fragment
     */
    private void initLoginButton() {
        mRootView.findViewById(R.id.LogInButtonTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The click is logged first, then a LOAD_FRAGMENT broadcast asks for the
                        // LOGIN fragment to slide in from right to left.
                        LogEventHelperTypeClick.sendLoginLinkClickLog(getActivity());

                        FragmentData fragmentData = new FragmentData();
                        fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.LOGIN;
                        fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
                        // The enum name serves as both the intent action and the extra key, so a
                        // receiver registered for LOAD_FRAGMENT reads the FragmentData under the
                        // same name.
                        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                        intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }, 100L);
            }
        });
    }


    /**
     * initialize CheckBox - listen to change in the checkbox if cheked than we will enable the sign up
     */
    private void initPrivacyPolicyCheckBox() {
        mPrivacyPolicyCheckBox = (CheckBox) mRootView.findViewById(R.id.AcceptTermsCheckBox);
        mPrivacyPolicyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change to the box recomputes the button state with the same rule the email
                // and password watchers use. Unticking therefore disables the button even when
                // both fields are valid.
                mIsChecked = isChecked;
                mSignUpButton.setIsEnabled(mRegistrationData.getIsRegistrationValid() && mIsChecked);
            }
        });
        mPrivacyPolicyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the box hides any soft keyboard left open by the text fields.
                hideKeyboard(view);
            }
        });
    }


    /**
     * reset the registration data, set the saved or default language if available and create the loading dialog
     */
    private void initVariables() {
        // Takes the RegistrationData shared through the application's first-time flow data and
        // resets it, so values entered on an earlier visit do not carry over. The sign-up path
        // later stores this same object back.
        mRegistrationData = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getRegistrationData();
        mRegistrationData.reset();
        // The saved choice wins. Only when nothing was saved does the device default language
        // apply. The candidate is applied only if getIsLanguageCodeAvailable accepts it; otherwise
        // the language stays as reset left it, and initLanguageButton then skips the locale
        // refresh when it is null.
        String language = SharedPreferencesUtils.loadSharedPreferencesData(getActivity(), SELECTED_LANGUAGE);
        if (language == null) {
            language = Locale.getDefault().getLanguage();
        }
        if (language != null) {
            if (CreateKidProfileFragmentHelper.getIsLanguageCodeAvailable(getActivity(), language)) {
                mRegistrationData.setLanguage(language);
            }

        }
        // The loading dialog is created here so it exists before any click handler can use it.
        mLoadingDialog = new LoadingDialog(getActivity());
    }


    /**
     * init language button and add on click listener that open languages dialog
     */
    private void initLanguageButton() {
        mLanguageContainer = (RelativeLayout) mRootView.findViewById(R.id.LanguageViewContainer);
        mLanguageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A new language dialog is built on every tap, with its own selection and
                        // dismiss listeners.
                        final UserLanguageDialog userLanguageDialog = new UserLanguageDialog(getActivity());
                        userLanguageDialog.setUserLanguageDialogListener(new UserLanguageDialog.UserLanguageDialogListener() {
                            @Override
                            public void onLanguageSelected(String languageCode) {
                                // The fragment may have been detached while the dialog was open,
                                // so data and views are only touched while it is still attached.
                                // The dialog is closed either way.
                                if (!isDetached()) {
                                    LogEventHelperTypeClick.sendUILanguageSelectedLog(getActivity(), "Signup Funnel", "Signup Screen - Language Selected", languageCode, "Signup screen View");
                                    // The language must be stored before setLanguagesViews runs,
                                    // because the new flag image is chosen from
                                    // mRegistrationData's language.
                                    mRegistrationData.setLanguage(languageCode);
                                    setLanguagesViews();
                                    // Applies the selected code to the device locale, saves it and
                                    // reloads every text on the screen.
                                    refreshUIToSelectedLanguage(languageCode);
                                }
                                userLanguageDialog.closeDialog();
                            }
                        });
                        userLanguageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Logs how long the language list was displayed, each time the
                                // dialog is dismissed.
                                LogEventHelperTypeDialog.sendUILanguageSelectionLog(getActivity(), "Signup Funnel", userLanguageDialog.getTotalDisplayDuration(), "Signup Screen - Languages list open");
                            }
                        });
                        userLanguageDialog.openDialog();
                    }
                }, 100L);

            }
        });
        // At startup this replaces the layout's placeholder language view with the current
        // language's flag. If a language is set, the locale and screen texts are switched to it.
        setLanguagesViews();
        if (mRegistrationData != null) {
            refreshUIToSelectedLanguage(mRegistrationData.getLanguage());
        }
    }

    /***
     * after language changed update the device language, save it and refresh the texts.
     * Falls back to the old Hebrew code "iw" when no locale uses "he".
     *
     * @param language
     */
    private void refreshUIToSelectedLanguage(String language) {
        if (language != null) {
            // Only the code he gets special handling. Every available locale's language is
            // lower-cased with the default locale and compared with he. If none matches, iw is
            // used instead; all other codes pass through unchanged.
            if (language.equals("he")) {
                Locale[] availableLocales = Locale.getAvailableLocales();
                boolean checkNewLanguage = false;
                for (Locale locale : availableLocales) {
                    if (locale.getLanguage().toLowerCase(Locale.getDefault())
                            .equals(language)) {
                        checkNewLanguage = true;
                        break;
                    }
                }
                if (!checkNewLanguage) {
                    language = "iw";
                }
            }
            // The device language is changed before refreshTextFileds runs, so the string
            // resources it reloads resolve in the new language. The same code is saved so that
            // initVariables picks it up next time.
            DeviceUtils.setDeviceLanguage(getActivity(), language);
            SharedPreferencesUtils.saveSharedPreferencesData(getActivity(), SELECTED_LANGUAGE, language);

            refreshTextFileds();
        }
    }

    /**
     * refresh the strings
     */
    private void refreshTextFileds() {
        ((TextView) mRootView.findViewById(R.id.TitleTextView)).setText(R.string.RegistrationFragmentTitle);
        ((TextView) mRootView.findViewById(R.id.LanguageLable)).setText(R.string.RegistrationFragmentLanguageLable);

        ((TextView) mRootView.findViewById(R.id.Text_6)).setText(R.string.GuestModeCreateAccountDialogText_6);
        ((TextView) mRootView.findViewById(R.id.LogInButtonTextView)).setText(R.string.GuestModeCreateAccountDialogText_7);

        ((EditText) mRootView.findViewById(R.id.EmailEditText)).setHint(R.string.ParentEmail);
        ((EditText) mRootView.findViewById(R.id.PasswordEditText)).setHint(R.string.ParentPassword);

        ((CustomButton) mRootView.findViewById(R.id.SignUpButton)).setText(R.string.RegistrationButton);

        // The enclosing flow fragment is looked up by its tag in the activity's support fragment
        // manager and told to reload its own texts when it is present.
        RegistrationFlowFragment registrationFlowFragment = ((RegistrationFlowFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RegistrationFlowFragment.TAG));
        if (registrationFlowFragment != null) {
            registrationFlowFragment.refreshTextFileds();
        }
        ((TextView) mRootView.findViewById(R.id.AnotherTextView)).setText(R.string.AcceptConsentButtonText);
        ((TextView) mRootView.findViewById(R.id.continue_as_a_guest)).setText(R.string.GuestModeCreateAccountDialogText_8);
        ((TextView) mRootView.findViewById(R.id.PrivacyPolicyButton)).setText(R.string.PrivacyPolicy);
        // The LANGUAGE_UPDATE broadcast carries no extras; its action alone tells receivers to
        // refresh.
        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LANGUAGE_UPDATE.name());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * selected the corect laguage view and replace the old viewed with new one
     */
    private void setLanguagesViews() {
        // Views are only rebuilt while the fragment is attached, because the new LanguageView
        // needs the activity.
        if (!isDetached()) {
            // Requires the container to hold a child at index 1, which on the first call comes
            // from the layout. The new view is appended last, so if the container has two children
            // it lands at index 1 again and the next call replaces it.
            mLanguageContainer.removeViewAt(1);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (getResources() != null) {
                // The same dimension resource is used for both side margins, truncated to whole
                // pixels by the cast.
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.LanguageViewMarginSides), 0, (int) getResources().getDimension(R.dimen.LanguageViewMarginSides), 0);
            }
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Keeps the flag vertically centred and placed to the right of the language label,
            // matching the view that was removed.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.LanguageLable);

            LanguageView languageView = new LanguageView(getActivity());
            // The flag image resource is derived from the current registration language code.
            languageView.setLanguageImageResource(LanguageView.convertLanguageCodeToImageResource(getActivity(), mRegistrationData.getLanguage()));
            mLanguageContainer.addView(languageView, layoutParams);
        }
    }


    /**
     * init the sign up button; on click checks whether the user already exists and continues to login
     * or to the grown-up verification, otherwise highlights the first invalid field
     */
    private void initSignUpButton() {
        mSignUpButton = (CustomButton) mRootView.findViewById(R.id.SignUpButton);
        // The button starts disabled and is only enabled by the checkbox listener and the two text
        // watchers. The click handler still runs and re-checks the rule itself.
        mSignUpButton.setIsEnabled(false);
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The sign-up path runs only when both fields are valid and the box is
                        // ticked. Otherwise the else-if chain highlights just the first failing
                        // item, in the order email, password, checkbox.
                        if (mRegistrationData.getIsRegistrationValid() && mIsChecked) {
                            LogEventHelperTypeClick.sendStartSignUpButtonClickLog(getActivity());
                            DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().setRegistrationData(mRegistrationData);
                            final RegistrationData registrationData = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getRegistrationData();
                            // The loading dialog is opened only if it is not already showing, and
                            // it is placed at the vertical screen position of the sign-up button.
                            if (!mLoadingDialog.isShowing()) {
                                int[] viewLocation = new int[2];
                                mSignUpButton.getLocationOnScreen(viewLocation);
                                mLoadingDialog.setLocationOnScreen(viewLocation[1]);
                                mLoadingDialog.openDialog();
                            }
                            // Asks the server whether the entered email already has an account. An
                            // answer of true leads to login. An answer of false, a null result or
                            // an error all lead to grown-up verification.
                            DorlebexApplication.getApplicationInstance().getDorlebexApiManager().getIsUserAlreadyExist(registrationData.getEmail(), new BaseAPIManager.WebServiceResultCallback<Boolean>() {
                                @Override
                                public void onResult(WebServiceResult<?> result) {
                                    // The loading dialog is closed before either navigation so it
                                    // does not stay over the next screen.
                                    if (mLoadingDialog.isShowing()) {
                                        mLoadingDialog.closeDialog(null);
                                    }
                                    if (result != null) {
                                        if ((Boolean) result.getData()) {
                                            startLoginUser();
                                        } else {
                                            startGrowUpVerification();
                                        }
                                    } else {
                                        startGrowUpVerification();
                                    }
                                }

                                @Override
                                public void onError(String errorCode) {
                                    if (mLoadingDialog.isShowing()) {
                                        mLoadingDialog.closeDialog(null);
                                    }
                                    startGrowUpVerification();
                                }
                            });
                        } else if (!mRegistrationData.getIsEmailValid()) {
                            // For example, with a valid email and the password abc, the email
                            // check passes and the password field gets focus and the shake-style
                            // input animation.
                            mEmailEditText.requestFocus();
                            AnimationHelper.animateView(mEmailEditText, new InputFieldClickAnimation(), null);
                        } else if (!mRegistrationData.getIsPasswordValid()) {
                            mPasswordEditText.requestFocus();
                            AnimationHelper.animateView(mPasswordEditText, new InputFieldClickAnimation(), null);
                        } else if (!mIsChecked) {
                            mPrivacyPolicyCheckBox.requestFocus();
                            AnimationHelper.animateView(mPrivacyPolicyCheckBox, new InputFieldClickAnimation(), null);
                        }
                    }
                }, 100L);
            }
        });
    }

    private void startLoginUser() {
        // Logs in with the details already entered, passing Signup screen View as the screen name
        // for logging.
        LoginFragmentHelper.startLoginUser(getActivity(), new LoginFragmentHelper.LoginHelperListener() {
            @Override
            public void onLoginSuccess() {
                // The session is stopped before moving on. The next fragment type is decided by
                // FragmentsEngine rather than fixed here.
                DorlebexApplication.getApplicationInstance().stopSession();
                FragmentData fragmentData = new FragmentData();
                fragmentData.mFragmentType = FragmentsEngine.getNextFragmentType();
                fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
                Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }

            @Override
            public void onError(String errorCode) {
                // Error codes arrive as strings, so the numeric constant is converted to a string
                // before comparing. Only incorrect login details get the dialog with a retry
                // button.
                if (errorCode.equals(String.valueOf(ErrorCodesUtils.LOGIN_ERROR_INCORRECT_DETAILS))) {

                    final BasicMessageWithButtonDialog basicMessageWithButtonDialog = new BasicMessageWithButtonDialog(getActivity(), ErrorCodesUtils.convertErrorCodeToText(getActivity(), errorCode), getString(R.string.LauncherSelectionErrorTryAgainButtonText));
                    basicMessageWithButtonDialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {
                        @Override
                        public void onActionButtonClick() {
                            // Pressing the retry button closes the dialog and opens the LOGIN
                            // fragment so the user can enter other details.
                            basicMessageWithButtonDialog.closeDialog();
                            FragmentData fragmentData = new FragmentData();
                            fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.LOGIN;
                            fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
                            Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                            intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }

                        @Override
                        public void onSecondActionButtonClick() {

                        }
                    });
                    basicMessageWithButtonDialog.openDialog();
                } else {
                    // Any other error code is turned into display text and shown in a plain
                    // message dialog.
                    BasicMessageDialog basicMessageDialog = new BasicMessageDialog(getActivity(), ErrorCodesUtils.convertErrorCodeToText(getActivity(), errorCode));
                    basicMessageDialog.openDialog();
                }

            }
        }, "Signup screen View");
    }

    private void startGrowUpVerification() {
        // The entered data is stored back into the flow data so the verification step and later
        // steps can read it.
        DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().setRegistrationData(mRegistrationData);
        FragmentData fragmentData = new FragmentData();
        fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.GROW_UP_VERIFICATION;
        fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
        intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    /**
     * initialize the email edit text and add text listener that update if the email valid so we an enable/unenable the sign up button
     */
    private void initEmailEditText() {
        mEmailEditText = (EditText) mRootView.findViewById(R.id.EmailEditText);
        TextWatcher talkToMeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is stored on every change, even while it is invalid. Validity is
                // recomputed from scratch each time, so deleting characters can turn it off again.
                String email = s.toString();
                mRegistrationData.setEmail(email);
                mRegistrationData.setIsEmailValid(StringUtils.getIsEmaiAddresslValid(email));
                // The log fires only when the email turns valid while the check mark is still
                // hidden. That is why visibility is read before it is updated below; updating it
                // first would mean this log never fires.
                if (mRegistrationData.getIsEmailValid() && mRootView.findViewById(R.id.EmailIndicationImageView).getVisibility() != View.VISIBLE) {
                    LogEventHelperTypeEvent.sendTextInputIndicationLog(getActivity(), "Signup Funnel", "Signup Screen - V visible", "Signup screen View", "Email Field");
                }
                // An invalid email hides the check mark with INVISIBLE, which keeps its space in
                // the layout so the field does not shift.
                mRootView.findViewById(R.id.EmailIndicationImageView).setVisibility(mRegistrationData.getIsEmailValid() ? View.VISIBLE : View.INVISIBLE);
                mSignUpButton.setIsEnabled(mRegistrationData.getIsRegistrationValid() && mIsChecked);
            }
        };

        mEmailEditText.addTextChangedListener(talkToMeTextWatcher);
        // Returning true consumes the long press, so it starts no text selection or paste menu on
        // this field.
        mEmailEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // more than five quick clicks fill in a test email address
        mEmailEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Worked trace: the first tap, more than 2000 ms after the stored start time,
                // restarts the burst with the count at 0. Taps 2 to 7 within 2000 ms raise it to
                // 6, which exceeds 5, so the text is filled and a new burst starts. Because
                // setText fires the text watcher, the filled text is validated like typed input.
                mEmailClickedCount++;
                if (System.currentTimeMillis() - mFirstEmailClickedTime < 2000) {
                    if (mEmailClickedCount > 5) {
                        mFirstEmailClickedTime = System.currentTimeMillis();
                        mEmailClickedCount = 0;
                        mEmailEditText.setText("tester@mail.example");
                    }
                } else {
                    mFirstEmailClickedTime = System.currentTimeMillis();
                    mEmailClickedCount = 0;
                }
            }
        });
        // Returning false from onCreateActionMode cancels the selection action mode, so no cut,
        // copy or paste bar appears for this field.
        mEmailEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        mEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }


    /**
     * initialize the password text view and add text changed listener that update if the password is valide and fires the enable of the sign up button
     */
    private void initPasswordEditText() {
        mPasswordEditText = (EditText) mRootView.findViewById(R.id.PasswordEditText);
        TextWatcher talkToMeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password is stored as typed. It counts as valid once it is longer than 3
                // characters: abcd passes and abc does not. No other rule is applied here.
                mRegistrationData.setPassword(s.toString());
                if (s != null && s.length() > 3) {
                    mRegistrationData.setIsPasswordValid(true);
                } else {
                    mRegistrationData.setIsPasswordValid(false);
                }
                // The same transition rule as the email field applies: the event is logged only
                // when the password turns valid while its check mark is still hidden.
                if (mRegistrationData.getIsPasswordValid() && mRootView.findViewById(R.id.PasswordIndicationImageView).getVisibility() != View.VISIBLE) {
                    LogEventHelperTypeEvent.sendTextInputIndicationLog(getActivity(), "Signup Funnel", "Signup Screen - V visible", "Signup screen View", "Password Field");
                }

                mRootView.findViewById(R.id.PasswordIndicationImageView).setVisibility(mRegistrationData.getIsPasswordValid() ? View.VISIBLE : View.INVISIBLE);
                // Recomputes the button state with the same rule as the email watcher and the
                // checkbox listener.
                mSignUpButton.setIsEnabled(mRegistrationData.getIsRegistrationValid() && mIsChecked);
            }
        };
        mPasswordEditText.addTextChangedListener(talkToMeTextWatcher);
        // The long press is consumed here too, keeping the text-selection menu off the password
        // field.
        mPasswordEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // more than five quick clicks fill in a test password
        mPasswordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counted like the email field: seven taps within 2000 ms of the burst's first tap
                // fill the field, and the watcher then validates the new text.
                mPasswordClickedCount++;
                if (System.currentTimeMillis() - mFirstPasswordClickedTime < 2000) {
                    if (mPasswordClickedCount > 5) {
                        mFirstPasswordClickedTime = System.currentTimeMillis();
                        mPasswordClickedCount = 0;
                        mPasswordEditText.setText("qwerty");
                    }
                } else {
                    mFirstPasswordClickedTime = System.currentTimeMillis();
                    mPasswordClickedCount = 0;
                }
            }
        });
        // As on the email field, refusing to create the action mode keeps the cut, copy and paste
        // bar from showing.
        mPasswordEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    private void startRegisterUser() {
        // The showing loading dialog doubles as a busy flag. While it is open, a second call does
        // nothing, so no duplicate account request is sent.
        if (!mLoadingDialog.isShowing()) {
            int[] viewLocation = new int[2];
            mSignUpButton.getLocationOnScreen(viewLocation);
            mLoadingDialog.setLocationOnScreen(viewLocation[1]);
            mLoadingDialog.openDialog();
            DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().setRegistrationData(mRegistrationData);
            final RegistrationData registrationData = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getRegistrationData();
            // createAccount receives its parameters by position: password first, then email, then
            // language.
            ArrayList<String> params = new ArrayList<>();
            params.add(registrationData.getPassword());
            params.add(registrationData.getEmail());
            params.add(registrationData.getLanguage());
            DorlebexApplication.getApplicationInstance().getDorlebexApiManager().createAccount(params, new BaseAPIManager.WebServiceResultCallback<RegistrationData>() {
                @Override
                public void onResult(WebServiceResult<?> castedResult) {
                    // Non-null data means the account was created. All follow-up work runs only
                    // after the loading dialog has finished dismissing.
                    if (castedResult.getData() != null) {

                        mLoadingDialog.closeDialog(new LoadingDialog.LoadigDialogListener() {
                            @Override
                            public void onDismiss() {
                                // The saved language, all kid rows and the parent row are cleared,
                                // so only the newly registered parent remains stored locally.
                                SharedPreferencesUtils.removeSharedPreferencesData(getActivity(), SELECTED_LANGUAGE);
                                DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().deleteKids(null);
                                DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().deleteParent();
                                ParentData parentData = new ParentData();
                                parentData.setEmail(registrationData.getEmail());
                                parentData.setIsGuest(false);
                                parentData.setIsSwapKidsRequirePassword(false);
                                parentData.setIsCanShowPromoted(true);
                                parentData.setLanguage(registrationData.getLanguage());
                                // The stored password field holds the MD5 digest of the email
                                // followed directly by the password, not the password itself.
                                parentData.setPassword(EncoderUtils.encryptWithMD5(registrationData.getEmail() + registrationData.getPassword()));
                                RegistrationData castedData = (RegistrationData) castedResult.getData();
                                if (castedData != null) {
                                    // The parent ID and pro status come from the server's reply.
                                    // Without reply data, the parent is inserted without them.
                                    parentData.setParentID(castedData.getUserID());
                                    parentData.setIsProUser(castedData.getIsProUser());
                                }
                                DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().insertParent(parentData);
                                // After the session stops, the flow continues to
                                // CREATE_KID_PROFILE so the new parent can add a kid.
                                DorlebexApplication.getApplicationInstance().stopSession();
                                FragmentData fragmentData = new FragmentData();
                                fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.CREATE_KID_PROFILE;
                                fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
                                Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }
                        });
                    } else if (castedResult != null && castedResult.getResponseStatus() != null) {
                        // A reply without data but with a response status is passed to onError
                        // using the status's error code.
                        this.onError(castedResult.getResponseStatus().getErrorCode());
                    }
                }

                @Override
                public void onError(String errorCode) {
                    // If the account already exists, the app logs in with the same details. The
                    // loading dialog stays open until the login outcome is known.
                    if (errorCode != null && errorCode.equals(String.valueOf(ErrorCodesUtils.USER_ALREADY_EXIST))) {
                        LoginFragmentHelper.startLoginUser(getActivity(), new LoginFragmentHelper.LoginHelperListener() {
                            @Override
                            public void onLoginSuccess() {
                                // After a successful login, navigation waits for the loading
                                // dialog to finish dismissing and then goes to the next fragment
                                // type from FragmentsEngine.
                                mLoadingDialog.closeDialog(new LoadingDialog.LoadigDialogListener() {
                                    @Override
                                    public void onDismiss() {
                                        DorlebexApplication.getApplicationInstance().stopSession();
                                        FragmentData fragmentData = new FragmentData();
                                        fragmentData.mFragmentType = FragmentsEngine.getNextFragmentType();
                                        fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
                                        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                        intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorCode) {
                                // On login failure the loading dialog is closed first, then the
                                // same error dialogs as in startLoginUser are shown.
                                mLoadingDialog.closeDialog(null);
                                if (errorCode.equals(String.valueOf(ErrorCodesUtils.LOGIN_ERROR_INCORRECT_DETAILS))) {

                                    final BasicMessageWithButtonDialog basicMessageWithButtonDialog = new BasicMessageWithButtonDialog(getActivity(), ErrorCodesUtils.convertErrorCodeToText(getActivity(), errorCode), getString(R.string.LauncherSelectionErrorTryAgainButtonText));
                                    basicMessageWithButtonDialog.setOnBasicMessageWithButtonDialogListener(new BasicMessageWithButtonDialog.OnBasicMessageWithButtonDialogListener() {
                                        @Override
                                        public void onActionButtonClick() {
                                            basicMessageWithButtonDialog.closeDialog();
                                            FragmentData fragmentData = new FragmentData();
                                            fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.LOGIN;
                                            fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;
                                            Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                            intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        }

                                        @Override
                                        public void onSecondActionButtonClick() {

                                        }
                                    });
                                    basicMessageWithButtonDialog.openDialog();
                                } else {
                                    BasicMessageDialog basicMessageDialog = new BasicMessageDialog(getActivity(), ErrorCodesUtils.convertErrorCodeToText(getActivity(), errorCode));
                                    basicMessageDialog.openDialog();
                                }

                            }
                        }, "Signup screen View");

                    } else {
                        // Any other error closes the loading dialog and shows the converted error
                        // text in a plain message dialog.
                        mLoadingDialog.closeDialog(null);
                        BasicMessageDialog basicMessageDialog = new BasicMessageDialog(getActivity(), ErrorCodesUtils.convertErrorCodeToText(getActivity(), errorCode));
                        basicMessageDialog.openDialog();
                    }
                }
            });

        }


    }

    /**
     * set the RegistrationFlowFragmentListener so we can use it to communicat whit the flow
     *
     * @param registrationFlowFragmentListener the new listener
     */
    public void setRegistrationFlowFragmentListener(RegistrationFlowFragment.RegistrationFlowFragmentListener registrationFlowFragmentListener) {
        // This must be set before onViewCreated runs for the progress bar update to happen;
        // without a listener that update is skipped.
        mRegistrationFlowFragmentListener = registrationFlowFragmentListener;
    }
}
