/*
 * Shows the verification step of registration, with the entered email on screen, and sends the
 * account to the server when the send button is pressed. The request carries password, email and
 * language from the app's shared first-time-flow registration data, and a loading dialog placed at
 * the button blocks repeat sends. If the server returns data, an email-sent dialog opens; its
 * continue action replaces the local parent and kids with a new parent record, stops the session
 * and asks for the create-kid-profile screen. If the account already exists, the code tries a
 * login instead; other errors show a message dialog. Every screen change is requested through a
 * local broadcast carrying FragmentData.
 */
package com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.grow_up_verification_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.app.data_infrastructure.ParentData;
import com.dorlebex.lib.app.data_infrastructure.RegistrationData;
import com.dorlebex.lib.fragments.FragmentListener;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.EncoderUtils;
import com.dorlebex.lib.util.ErrorCodesUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragmentEngine;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentData;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.FragmentsEngine;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.login_fragment.LoginFragmentHelper;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow.RegistrationFlowFragment;
import com.dorlebex.ui.custom_views.CustomButton;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.BasicMessageWithButtonDialog;
import com.dorlebex.ui.dialogs.EmailSendDialog;
import com.dorlebex.ui.dialogs.LoadingDialog;

import java.util.ArrayList;

public class GrowUpVerificationFragment extends BaseFragment {

    public static final String TAG = GrowUpVerificationFragment.class.getSimpleName();

    /**
     * Shared-preferences key for the stored language. It is removed when a new account is
     * confirmed.
     */
    public static final String SELECTED_LANGUAGE = "LANGUAGE";

    /**
     * Set in onCreateView. The init methods use it to find child views, so they must run after
     * inflation.
     */
    private View mRootView;
    private Context mContext;

    /**
     * Created only after a successful createAccount response.
     */
    private EmailSendDialog mEmailSendDialog;
    private LoadingDialog mLoadingDialog;

    private TextView mEmailTextView;
    private TextView mContinueAsAGuest;
    /**
     * The same object that the application's first-time-flow data holds. It is read when the
     * fragment is initialised.
     */
    private RegistrationData mRegistrationData;
    /**
     * Optional. It is checked for null before the progress bar is updated.
     */
    private RegistrationFlowFragment.RegistrationFlowFragmentListener mRegistrationFlowFragmentListener;

    private CustomButton mSendButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.grow_up_verification_view_layout, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for the email-sent dialog, which is built later inside an asynchronous callback.
        mContext = getContext();

        initFragment();

        // Marks the VERIFICATION step on the parent flow's progress bar, but only if a listener
        // was set before this point.
        if (mRegistrationFlowFragmentListener != null) {
            mRegistrationFlowFragmentListener.updateProgressBar(FragmentListener.LEVEL_THREE_FRAGMENT_TYPE.VERIFICATION);
        }
    }

    /**
     * Registration data must load first, because initEmailTextView reads the email and the send
     * click reads validity from it.
     */
    protected void initFragment() {
        // A single loading dialog serves the whole fragment. Its showing state is what stops
        // duplicate registration requests.
        mLoadingDialog = new LoadingDialog(getActivity());

        initRegistrationData();
        initSendButton();
        initEmailTextView();
        initGuestButton();
    }

    private void initSendButton() {
        mSendButton = (CustomButton) mRootView.findViewById(R.id.SendButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts 100 ms after the click. Validity is checked when the delayed task runs, and
                // invalid data makes the click do nothing.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mRegistrationData.getIsRegistrationValid()) {
                            // Create ga signup button click log
                            LogEventHelperTypeClick.sendStartSignUpButtonClickLog(getActivity());
                            startRegisterUser();
                        }
                    }
                }, 100);
            }
        });
    }

    private void startRegisterUser() {
        // Ignores the call while a request is already in flight, which is shown by the open
        // loading dialog.
        if (!mLoadingDialog.isShowing()) {

            int[] loc = new int[2];
            // loc[1] is the button's Y position on screen, so the loading dialog appears level
            // with the button.
            mSendButton.getLocationOnScreen(loc);

            mLoadingDialog.setLocationOnScreen(loc[1]);
            mLoadingDialog.openDialog();

            // Stores this fragment's data object back into the application and reads it again. The
            // final local keeps it available to the nested callbacks.
            DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().setRegistrationData(mRegistrationData);
            // Create properties to send to server on registration
            final RegistrationData registrationData = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getRegistrationData();
            // Positional list in the order password, email, language.
            ArrayList<String> properties = new ArrayList<>();
            properties.add(registrationData.getPassword());
            properties.add(registrationData.getEmail());
            properties.add(registrationData.getLanguage());
            // Send registration to server

            DorlebexApplication.getApplicationInstance().getDorlebexApiManager().createAccount(properties, new BaseAPIManager.WebServiceResultCallback<RegistrationData>() {
                @Override
                public void onResult(final WebServiceResult<?> castedResult) {
                        // Check if result has parent data
                        if (castedResult.getData() != null) {

                            // The email-sent dialog opens only after the loading dialog has
                            // finished dismissing, so the two never overlap.
                            mLoadingDialog.closeDialog(new LoadingDialog.LoadigDialogListener() {
                                @Override
                                public void onDismiss() {
                                    mEmailSendDialog = new EmailSendDialog(mContext,new EmailSendDialog.DialogListener() {
                                                @Override
                                                public void onXclose() {

                                                }

                                                @Override
                                                public void onContinue() {
                                                    // Remove dorlebex user language data
                                                    SharedPreferencesUtils.removeSharedPreferencesData(getActivity(), SELECTED_LANGUAGE);
                                                    // Delete kids from local database
                                                    DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().deleteKids(null);
                                                    // Delete parent from local database
                                                    DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().deleteParent();
                                                    // Create new parent data object to save to local database
                                                    ParentData parentData = new ParentData();
                                                    parentData.setEmail(registrationData.getEmail());
                                                    parentData.setIsGuest(false);
                                                    parentData.setIsSwapKidsRequirePassword(false);
                                                    parentData.setIsCanShowPromoted(true);
                                                    parentData.setLanguage(registrationData.getLanguage());
                                                    parentData.setPassword(EncoderUtils.encryptWithMD5(registrationData.getEmail()
                                                                    + registrationData.getPassword()));

                                                    // The server-assigned user ID and pro flag are
                                                    // copied only when the payload casts to non-null
                                                    // RegistrationData. Otherwise those fields keep
                                                    // their ParentData defaults.
                                                    RegistrationData resultData = (RegistrationData) castedResult.getData();
                                                    if (resultData != null) {
                                                        parentData.setParentID(resultData.getUserID());
                                                        parentData.setIsProUser(resultData.getIsProUser());
                                                    }

                                                    // Save data to local database
                                                    DorlebexApplication.getApplicationInstance().getDatabase().getParentTable().insertParent(parentData);

                                                    DorlebexApplication.getApplicationInstance().stopSession();

                                                    FragmentData fragmentData = new FragmentData();
                                                    // A new account always goes on to create a kid
                                                    // profile, entering right to left.
                                                    fragmentData.mFragmentType = BaseFragmentEngine.FRAGMENT_TYPE.CREATE_KID_PROFILE;
                                                    fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                                                    Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                                    // The intent action and the extra key are both the
                                                    // LOAD_FRAGMENT name. The receiver uses them to find
                                                    // and read the FragmentData.
                                                    intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                }
                                            }
                                    );
                                    mEmailSendDialog.openDialog();
                                }
                            });
                            // If there is no parent data and there is error data
                        } else if (castedResult != null && castedResult.getResponseStatus() != null) {
                            // Sends the server's error code through onError, so response errors
                            // and transport errors are handled the same way.
                            onError(castedResult.getResponseStatus().getErrorCode());
                        }
                }

                @Override
                public void onError(String errorCode) {
                    // 1001: the account already exists, try logging in instead
                    if (errorCode != null && errorCode.equals (String.valueOf(ErrorCodesUtils.USER_ALREADY_EXIST))) {
                        // The loading dialog stays open during the login attempt, and each login
                        // callback closes it.
                        LoginFragmentHelper.startLoginUser(getActivity(), new LoginFragmentHelper.LoginHelperListener() {
                            @Override
                            public void onLoginSuccess() {
                                mLoadingDialog.closeDialog(new LoadingDialog.LoadigDialogListener() {
                                    @Override
                                    public void onDismiss() {
                                        DorlebexApplication.getApplicationInstance().stopSession();

                                        FragmentData fragmentData = new FragmentData();
                                        // After a successful login, the next screen comes from
                                        // FragmentsEngine instead of being fixed, unlike the
                                        // new-account path.
                                        fragmentData.mFragmentType = FragmentsEngine.getNextFragmentType();
                                        fragmentData.mFragmentEnterDirection = BaseFragmentEngine.FRAGMENT_ENTER_DIRECTION.RIGHT_TO_LEFT;

                                        Intent intent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name());
                                        intent.putExtra(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.LOAD_FRAGMENT.name(), fragmentData);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    }
                                });
                            }

                            @Override
                            public void onError(final String loginErrorCode) {
                                mLoadingDialog.closeDialog(null);

                                // Incorrect login details get a dialog whose try-again button
                                // opens the LOGIN screen. Every other login error only shows its
                                // message.
                                if (loginErrorCode.equals(String.valueOf(ErrorCodesUtils.LOGIN_ERROR_INCORRECT_DETAILS))) {
                                    final BasicMessageWithButtonDialog basicMessageWithButtonDialog = new BasicMessageWithButtonDialog(getActivity(),
                                            ErrorCodesUtils.convertErrorCodeToText(getActivity(), loginErrorCode), getString(R.string.LauncherSelectionErrorTryAgainButtonText));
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
                                    BasicMessageDialog basicMessageDialog = new BasicMessageDialog(getActivity(), ErrorCodesUtils.convertErrorCodeToText(getActivity(), loginErrorCode));
                                    basicMessageDialog.openDialog();
                                }
                            }
                        }, "Signup screen View");
                    } else {
                        // Any other registration error closes the loading dialog and shows the
                        // code's text in a plain message dialog.
                        mLoadingDialog.closeDialog(null);
                        BasicMessageDialog basicMessageDialog = new BasicMessageDialog(getActivity(), ErrorCodesUtils.convertErrorCodeToText(getActivity(), errorCode));
                        basicMessageDialog.openDialog();
                    }
                }
            });
        }
    }

    private void initEmailTextView() {
        mEmailTextView = (TextView) mRootView.findViewById(R.id.ToEmailTextView);
        // Shows the email the user entered earlier, which is where the verification message will
        // be sent.
        mEmailTextView.setText(mRegistrationData.getEmail());
    }

    private void initRegistrationData() {
        mRegistrationData = DorlebexApplication.getApplicationInstance().getFirstTimeFlowData().getRegistrationData();
    }

    private void initGuestButton() {
        mContinueAsAGuest = (TextView) mRootView.findViewById(R.id.continue_as_a_guest);
        mContinueAsAGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Waits 100 ms like the send button, then hands control to the activity's back
                // handling to leave this step.
                view.postDelayed(new Runnable() {

                    public void run() {

                        getActivity().onBackPressed();
                    }

                }, 100);

            }
        });
    }

    /**
     * Must be called before onViewCreated, or the progress bar is not updated for this step.
     */
    public void setRegistrationFlowFragmentListener(RegistrationFlowFragment.RegistrationFlowFragmentListener registrationFlowFragmentListener) {
        mRegistrationFlowFragmentListener = registrationFlowFragmentListener;
    }
}
