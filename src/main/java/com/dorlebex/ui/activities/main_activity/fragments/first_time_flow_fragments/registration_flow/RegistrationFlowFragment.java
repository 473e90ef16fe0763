/*
 * Builds the shared frame for the sign-up flow screens: a background image, a top bar, a step
 * progress bar, and terms-of-use and privacy-policy links. The top bar type and its enabled flag
 * come from setTopBarTypeAndState or from the saved state bundle. initFragment reads them when it
 * wires the top bar, and the back-button log and the web dialogs also use them. Other code drives
 * the screen through the listener returned by getRegistrationFlowFragmentListener, which moves the
 * progress bar to a step and re-inits the top bar, and through refreshTextFileds, which reapplies
 * strings. The listener methods use views found during onCreateView, so that method must have run
 * before they are called.
 */
package com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.registration_flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.fragments.FragmentListener;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.custom_views.HorizontalLineProgressBar;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.WebDialog;

public class RegistrationFlowFragment extends BaseFragment {

    //======================================================================================================
    // Constants
    //======================================================================================================

    public static final String TAG = RegistrationFlowFragment.class.getSimpleName();

    // Keys
    private static final String REG_FLOW_FRAGMENT_TOP_BAR_TYPE_KEY = "regTopBarTypeKey";
    /**
     * Bundle keys used by onSaveInstanceState and onCreateView to keep the top bar type and
     * enabled flag across recreation.
     */
    private static final String REG_FLOW_FRAGMNET_IS_ENABLED_KEY = "regIsEnabledKey";

    //======================================================================================================
    // Members and UI
    //======================================================================================================

    // UI
    private View mRootView;
    private SimpleDraweeView mBackgroundSimpleDraweeView;
    private TopBar mTopBar;
    private HorizontalLineProgressBar mHorizontalLineProgressBar;
    private TextView mTermsOfUseTextButton;
    private TextView mPrivacyPolicy;

    // Members
    private TopBar.TOP_BAR_TYPE mTopBarType = TopBar.TOP_BAR_TYPE.REGISTRATION;
    /**
     * Defaults to false, so the top bar is initialised with status false unless
     * setTopBarTypeAndState or a restored bundle sets it.
     */
    private boolean mIsEnabled;

    // Interfaces
    private RegistrationFlowFragmentListener mRegistrationFlowFragmentListener;


    //======================================================================================================
    // Creation
    //======================================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.registration_flow_fragment_layout, container, false);

        // Restored values replace anything set earlier through setTopBarTypeAndState. If the
        // bundle held a null type, mTopBarType becomes null and initTopBar skips the top bar
        // entirely.
        if (savedInstanceState != null) {
            mTopBarType = (TopBar.TOP_BAR_TYPE) savedInstanceState.getSerializable(REG_FLOW_FRAGMENT_TOP_BAR_TYPE_KEY);
            mIsEnabled = savedInstanceState.getBoolean(REG_FLOW_FRAGMNET_IS_ENABLED_KEY);
        }

        // Runs after the restore so the top bar is built from the restored type and flag.
        initFragment();

        return mRootView;
    }

    //======================================================================================================
    // State
    //======================================================================================================

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(REG_FLOW_FRAGMENT_TOP_BAR_TYPE_KEY, mTopBarType);
        outState.putBoolean(REG_FLOW_FRAGMNET_IS_ENABLED_KEY, mIsEnabled);
        super.onSaveInstanceState(outState);
    }

    //======================================================================================================
    // Init UI
    //======================================================================================================

    protected void initFragment() {
        // Each init looks views up in mRootView, so this must follow the inflate in onCreateView.
        initBackgroundSimpleDraweeView();
        initFlowProgressBar();
        initPrivacyPolicyButton();
        initTermsOfUseButton();
        initTopBar();
    }

    private void initBackgroundSimpleDraweeView() {
        mBackgroundSimpleDraweeView = mRootView.findViewById(R.id.BackgroundSimpleDraweeView);
        // A fade duration of zero shows the background at once instead of fading it in.
        mBackgroundSimpleDraweeView.getHierarchy().setFadeDuration(0);
        mBackgroundSimpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        String appReferral = "";
        try {
            // getIdentifier returns 0 when the package has no string resource with this name. In
            // that case, or when any exception is caught, appReferral stays empty and the default
            // background is used.
            int nResId= getContext().getResources().getIdentifier("PROPERTY_APPLICATION_REFFERAL", "string", getContext().getPackageName());
            if (nResId != 0) {
                appReferral = getContext().getString(nResId);
            }
        } catch (Exception e) {

        }

        // Only an exact match picks the alternate background; any other value, including empty,
        // falls through to the default.
        if (appReferral.equals("ANDROID_V4_TABLET_EXPRESS_PRO")) {
            mBackgroundSimpleDraweeView.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.default_app_background_portrait_dragon));
        } else {
            mBackgroundSimpleDraweeView.setImageURI(GeneralUtils.prepareCorrectUri(R.drawable.default_app_background_portrait));
        }
    }

    private void initTopBar() {
        mTopBar = mRootView.findViewById(R.id.TopBar);
        // With a null type the top bar is neither initialised nor given a back listener.
        if (mTopBarType != null) {
            mTopBar.initTopBar(getActivity(), mTopBarType);
            mTopBar.setTopBarStatus(mIsEnabled);
            mTopBar.setOnTopBarListener(new TopBar.OnTopBarListener() {
                @Override
                public void onClick(TopBar.TOP_BAR_ACTION topBarAction) {
                    switch (topBarAction) {
                        case GO_BACK:
                            //Send log back button clicked
                            String funnelName = null;
                            String screenName = null;

                            // Types not listed leave both names null, and the back-click log is
                            // still sent with those nulls.
                            switch (mTopBarType) {
                                case LOGIN:
                                    screenName = "Login Screen Back button press";
                                    funnelName = "Login Funnel";
                                    break;
                                case REGISTRATION:
                                    screenName = "Signup Screen - Back";
                                    funnelName = "Signup Funnel";
                                    break;
                                case CREATE_KID_PROFILE:
                                    screenName = "Create Kid - Back";
                                    funnelName = "Create Kid Funnel";
                                    break;
                                case CREATE_AVATAR:
                                    screenName = "Kid Avatar - Back";
                                    funnelName = "Create Avatar Funnel";
                                    break;
                                default:
                                    break;
                            }
                            LogEventHelperTypeClick.sendTopBarBackButtonClickLog(getActivity(), funnelName, screenName);

                            // The log goes out before the back press, while the activity is still
                            // available.
                            getActivity().onBackPressed();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Only stores the values; they take effect the next time the top bar is initialised. That
     * happens in onCreateView, in updateTopBarTitle (type only) or in updateProgressBar (enabled
     * flag only).
     */
    public void setTopBarTypeAndState(TopBar.TOP_BAR_TYPE topBarType, boolean isEnabled) {
        mTopBarType = topBarType;
        mIsEnabled = isEnabled;
    }

    private void initTermsOfUseButton() {
        mTermsOfUseTextButton = mRootView.findViewById(R.id.TermsOfUseTextButton);
        mTermsOfUseTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Waits 100 ms before checking the network and opening a dialog, and reads the
                // button position only then.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseConnectionClient.isNetworkAvailable(getContext())) {
                            int[] location = new int[2];
                            mTermsOfUseTextButton.getLocationOnScreen(location);

                            // Centre point of the button on screen, from which the dialog opens.
                            // Example: location (40, 600), width 201, height 50 gives posX 40 +
                            // 100 = 140 (integer division drops the half) and posY 625.
                            float posX = location[0] + (mTermsOfUseTextButton.getMeasuredWidth() / 2);
                            float posY = location[1] + (mTermsOfUseTextButton.getMeasuredHeight() / 2);

                            // The screen name passed for logging is derived from the current top
                            // bar type.
                            new WebDialog(getActivity(), WebDialog.WEB_CONTENT_TYPE.TERMS_OF_USE).openDialog(posX, posY, LogEventHelper.convertTopBarTypeToScreenName(mTopBarType));
                        } else {
                            // With no network, a plain message dialog shows the no-connection
                            // error instead of the web content.
                            new BasicMessageDialog(getActivity(), getContext().getString(com.dorlebex.lib.R.string.ErrorCode_NO_INTERNENT_CONNECTION)).openDialog();
                        }
                    }
                }, 100);
            }
        });
    }

    private void initPrivacyPolicyButton() {
        mPrivacyPolicy = mRootView.findViewById(R.id.PrivacyPolicyTextButton);
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same delayed flow as the terms button, but opening privacy-policy content
                // centred on this button.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseConnectionClient.isNetworkAvailable(getContext())) {
                            int[] location = new int[2];
                            mPrivacyPolicy.getLocationOnScreen(location);

                            float posX = location[0] + (mPrivacyPolicy.getMeasuredWidth() / 2);
                            float posY = location[1] + (mPrivacyPolicy.getMeasuredHeight() / 2);

                            new WebDialog(getActivity(), WebDialog.WEB_CONTENT_TYPE.PRIVACY_POLICY).openDialog(posX, posY, LogEventHelper.convertTopBarTypeToScreenName(mTopBarType));
                        } else {
                            new BasicMessageDialog(getActivity(), getContext().getString(com.dorlebex.lib.R.string.ErrorCode_NO_INTERNENT_CONNECTION)).openDialog();
                        }
                    }
                }, 100);
            }
        });
    }

    private void initFlowProgressBar() {
        mHorizontalLineProgressBar = mRootView.findViewById(R.id.HorizontalLineProgressBar);
    }

    /**
     * Maps flow screens to progress steps 0 to 3. Any type not listed leaves the current step
     * unchanged.
     */
    private void setProgress(FragmentListener.LEVEL_THREE_FRAGMENT_TYPE fragmentType) {
        switch (fragmentType) {
            case REGISTRATION:
                mHorizontalLineProgressBar.setCurrentStep(0);
                break;
            case VERIFICATION:
                mHorizontalLineProgressBar.setCurrentStep(1);
                break;
            case CREATE_KID_PROFILE:
                mHorizontalLineProgressBar.setCurrentStep(2);
                break;
            case CREATE_AVATAR:
                mHorizontalLineProgressBar.setCurrentStep(3);
                break;
        }
    }

    //======================================================================================================
    // Interfaces
    //======================================================================================================

    public RegistrationFlowFragmentListener getRegistrationFlowFragmentListener() {
        // Each call builds a new listener and overwrites the field. Listeners returned earlier
        // keep working because they act on this fragment's fields.
        mRegistrationFlowFragmentListener = new RegistrationFlowFragmentListener() {
            @Override
            public void updateProgressBar(final FragmentListener.LEVEL_THREE_FRAGMENT_TYPE level_three_fragment_type) {
                // Posting to the progress bar's view queues the update on the UI thread. The
                // enabled flag is applied again here, so a change from setTopBarTypeAndState
                // reaches the top bar with the next step update.
                mHorizontalLineProgressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(level_three_fragment_type);
                        mTopBar.setTopBarStatus(mIsEnabled);
                    }
                });
            }

            @Override
            public void updateTopBarTitle() {
                // Rebuilds the top bar from the current mTopBarType, so a type changed with
                // setTopBarTypeAndState shows here. Unlike initTopBar, it does not check the type
                // for null.
                mTopBar.initTopBar(getActivity(), mTopBarType);
            }


        };

        return mRegistrationFlowFragmentListener;
    }

    public void refreshTextFileds() {
        // Both text views exist only after onCreateView, so before that this step does nothing.
        if (mPrivacyPolicy != null &&
                mTermsOfUseTextButton != null) {
            mPrivacyPolicy.setText(R.string.PrivacyPolicy);
            mTermsOfUseTextButton.setText(R.string.TermsOfUse);
        }

        if (null != mTopBarType) {
            // Only the REGISTRATION type gets a title. For every other type the top bar title is
            // set to null.
            String title = null;
            switch (mTopBarType) {
                case REGISTRATION:
                    title = getString(R.string.RegistrationTopBarTitle);
                    break;

                default:
                    break;
            }

            if (mTopBar != null) {
                mTopBar.setTitle(title);
            }
        }
    }

    /**
     * Returned by getRegistrationFlowFragmentListener so other screens in the flow can update this
     * fragment's progress bar and top bar.
     */
    public interface RegistrationFlowFragmentListener {
        void updateProgressBar(FragmentListener.LEVEL_THREE_FRAGMENT_TYPE fragmentType);

        void updateTopBarTitle();

    }
}
