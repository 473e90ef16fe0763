/*
 * Builds the shell of a first-run screen: a top bar, a bottom bar, and privacy-policy and
 * terms-of-use text buttons. A caller sets the top bar type and enabled status before the view is
 * created, because onCreateView inflates the layout and then initFragment reads both values while
 * wiring the top bar. After the first layout pass, the two bar heights are measured and cached for
 * the height getters. Each text button opens a web dialog from its own center when the network is
 * up, or an error dialog otherwise.
 */
package com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelper;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.first_time_flow_fragments.intro_fragment.IntroFragmentHelper;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.dialogs.BasicMessageDialog;
import com.dorlebex.ui.dialogs.WebDialog;

public class FlowFragment extends BaseFragment {

    // PRIVATE MEMBERS //
    private View mRootView;
    private View mPrivacyPolicy;
    private View mTermsOfUseTextButton;
    private View mBottomBar;
    private TopBar mTopBar;
    /**
     * Stays null until setTopBarType is called. It is passed to the top bar and also picks the
     * screen name that the web dialogs log.
     */
    private TopBar.TOP_BAR_TYPE mTopBarType;
    /**
     * Both heights stay 0 until the global-layout callback fires, so callers reading them earlier
     * get 0.
     */
    private int mBottomBarHeight;
    private int mTopBarHeight;
    /**
     * Defaults to false when setTopBarStatus is never called before the view is built.
     */
    private boolean mIsTopBarEnable;


    // PUBLIC CONSTANTS //
    public final static String TAG = FlowFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.flow_fragment_layout, container, false);
        initFragment();
        return mRootView;
    }

    /**
     * Every view lookup must finish here, because toggleBottomAndTopBarsAnimation dereferences
     * mTopBar, mBottomBar and both buttons without null checks.
     */
    protected void initFragment() {
        initFragmentContainer();
        initPrivacyPolicyButton();
        initTermsOfUseButton();
        initTopBar();
        initBottomBar();
    }

    private void initFragmentContainer() {
        // The heights are read only after layout has finished, because getMeasuredHeight returns 0
        // before the views have been measured.
        GeneralUtils.setOnGlobalLayoutFinishListener(mRootView, new GeneralUtils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                View topBar = mRootView.findViewById(R.id.TopBar);
                View bottomBar = mRootView.findViewById(R.id.BottomBarContainer);

                mTopBarHeight = topBar.getMeasuredHeight();
                mBottomBarHeight = bottomBar.getMeasuredHeight();
            }
        });
    }

    private void initBottomBar() {
        mBottomBar = mRootView.findViewById(R.id.BottomBarContainer);
    }

    private void initTopBar() {

        mTopBar = (TopBar) mRootView.findViewById(R.id.TopBar);
        // Uses mTopBarType as it is at this moment. A later setTopBarType call only updates the
        // field and does not re-initialise the bar.
        mTopBar.initTopBar(getActivity(), mTopBarType);
        mTopBar.setOnTopBarListener(new TopBar.OnTopBarListener() {
            @Override
            public void onClick(TopBar.TOP_BAR_ACTION topBarAction) {
                // Only GO_BACK is handled. Any other action is silently ignored.
                switch (topBarAction) {
                    case GO_BACK:
                        getActivity().onBackPressed();
                        break;
                }
            }
        });

        // This is the only point where the stored flag reaches the bar, so a later setTopBarStatus
        // has no visible effect.
        mTopBar.setTopBarStatus(mIsTopBarEnable);
    }

    private void initPrivacyPolicyButton() {
        mPrivacyPolicy = mRootView.findViewById(R.id.PrivacyPolicyTextButton);
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Open the dialog after a short delay, from the button's center.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Connectivity is checked when the delayed runnable runs, 100 ms after the
                        // tap, not at tap time.
                        if (BaseConnectionClient.isNetworkAvailable(getContext())) {
                            int xy[] = new int[2];
                            mPrivacyPolicy.getLocationOnScreen(xy);
                            // The centre is computed with integer division before conversion to
                            // float. For example, with xy=(40,900), width 201 and height 50, this
                            // gives x=40+100=140 and y=900+25=925.
                            float x = (xy[0] + (mPrivacyPolicy.getMeasuredWidth() / 2));
                            float y = (xy[1] + (mPrivacyPolicy.getMeasuredHeight() / 2));
                            WebDialog privacyPolicy = new WebDialog(getActivity(), WebDialog.WEB_CONTENT_TYPE.PRIVACY_POLICY);
                            privacyPolicy.openDialog(x, y, LogEventHelper.convertTopBarTypeToScreenName(mTopBarType));
                        } else {
                            // Without a network, an error message dialog opens instead, and
                            // nothing is logged through a screen name.
                            new BasicMessageDialog(getActivity(), getContext().getString(com.dorlebex.lib.R.string.ErrorCode_NO_INTERNENT_CONNECTION)).openDialog();
                        }
                    }
                }, 100);
            }
        });
    }

    private void initTermsOfUseButton() {
        mTermsOfUseTextButton = mRootView.findViewById(R.id.TermsOfUseTextButton);
        mTermsOfUseTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Open the dialog after a short delay, from the button's center.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same delayed flow as the privacy-policy button, but it opens
                        // terms-of-use content centred on this button.
                        if (BaseConnectionClient.isNetworkAvailable(getContext())) {
                            int xy[] = new int[2];
                            mTermsOfUseTextButton.getLocationOnScreen(xy);
                            float x = (xy[0] + (mTermsOfUseTextButton.getMeasuredWidth() / 2));
                            float y = (xy[1] + (mTermsOfUseTextButton.getMeasuredHeight() / 2));
                            WebDialog privacyPolicy = new WebDialog(getActivity(), WebDialog.WEB_CONTENT_TYPE.TERMS_OF_USE);
                            privacyPolicy.openDialog(x, y, LogEventHelper.convertTopBarTypeToScreenName(mTopBarType));
                        } else {
                            new BasicMessageDialog(getActivity(), getContext().getString(com.dorlebex.lib.R.string.ErrorCode_NO_INTERNENT_CONNECTION)).openDialog();
                        }
                    }
                }, 100);
            }
        });
    }


    // PUBLIC METHODS //
    public void setTopBarType(TopBar.TOP_BAR_TYPE topBarType) {
        // Takes effect only if called before onCreateView.
        mTopBarType = topBarType;
    }

    public void setTopBarStatus(boolean isTopBarEnable) {
        mIsTopBarEnable = isTopBarEnable;
    }

    public int getTopBarHeight() {
        return mTopBarHeight;
    }

    public int getBottomBarHeight() {
        return mBottomBarHeight;
    }

    /**
     * isAnimationNeeded sets the clickable state of the top bar and both text buttons, and both
     * bars are animated with it. The third argument differs between the top-bar call and the
     * bottom-bar call.
     */
    public void toggleBottomAndTopBarsAnimation(boolean inAnimation, boolean isAnimationNeeded) {
        mTopBar.toggleClickableState(isAnimationNeeded);
        mPrivacyPolicy.setClickable(isAnimationNeeded);
        mTermsOfUseTextButton.setClickable(isAnimationNeeded);

        IntroFragmentHelper.animateViewInOrOut(inAnimation, isAnimationNeeded, true, 0, mTopBar);
        IntroFragmentHelper.animateViewInOrOut(inAnimation, isAnimationNeeded, false, 0, mBottomBar);
    }
}
