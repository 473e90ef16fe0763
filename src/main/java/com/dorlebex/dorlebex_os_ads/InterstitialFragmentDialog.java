/*
 * Hosts InterstitialDialog inside a support DialogFragment, so the fragment manager owns its
 * lifecycle. newInstance stores the player view and ad helper on the fragment and the bundle as
 * its arguments. onCreateDialog later reads the back-key flag from those arguments and builds the
 * dialog with a callback that dismisses the fragment. Pausing the fragment pauses the ad, and
 * touches forwarded here reach the dialog's overlay.
 */
package com.dorlebex.dorlebex_os_ads;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;
import com.dorlebex.sdk.api.ui_views.interstitial.IntrstWrapper;
import com.dorlebex.ui.custom_views.html_video_player.ad_supported_views.HtmlPlayerOSWraperView;

public class InterstitialFragmentDialog extends DialogFragment {

    /**
     * Arguments flag; when it is true, the back key cannot cancel the dialog.
     */
    public static final String DISABLE_BACK_KEY = "disableBack";

    private HtmlPlayerOSWraperView mHtmlPlayerWraperView;
    private IntrstWrapper.InnerHelperInterface mInnerHelperInterface;

    private InterstitialDialog interstitialDialog;

    public static InterstitialFragmentDialog newInstance(HtmlViewWrapper htmlPlayerWraperView
            , IntrstWrapper.InnerHelperInterface innerHelperInterface, Bundle bundle) {

        InterstitialFragmentDialog interstitialFragmentDialog = new InterstitialFragmentDialog();
        // The view is cast to the OS player type, so any other HtmlViewWrapper throws
        // ClassCastException here.
        interstitialFragmentDialog.setHtmlPlayerVars((HtmlPlayerOSWraperView) htmlPlayerWraperView, innerHelperInterface);
        interstitialFragmentDialog.setArguments(bundle);
        return interstitialFragmentDialog;
    }

    /**
     * Lets the inner dialog request dismissal of this fragment instead of closing itself.
     */
    public interface IOnLocalFragmentCallback {
        public void onRequestDissmis();
    }

    public void setHtmlPlayerVars(HtmlPlayerOSWraperView htmlPlayerWraperView
            , IntrstWrapper.InnerHelperInterface innerHelperInterface) {
        this.mHtmlPlayerWraperView = htmlPlayerWraperView;
        this.mInnerHelperInterface = innerHelperInterface;

        //Ensure the web view is detached from any previous parent
        ViewGroup parent = (ViewGroup) mHtmlPlayerWraperView.getParent();
        // A view can have only one parent, so the player is removed from any earlier container
        // before the new dialog adds it.
        if (parent != null) {
            parent.removeView(mHtmlPlayerWraperView);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be set, as newInstance does; when the flag is absent, back stays enabled.
        if(getArguments().getBoolean(DISABLE_BACK_KEY, false)){
            setCancelable(false);
        }else{
            setCancelable(true);
        }

        interstitialDialog = new InterstitialDialog(getActivity(), mHtmlPlayerWraperView, mInnerHelperInterface, getArguments(), new IOnLocalFragmentCallback() {
            @Override
            public void onRequestDissmis() {
                // Dismissing the fragment also dismisses the dialog it created.
                dismiss();
            }
        });

        return interstitialDialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean isShowing(){
        // False before onCreateDialog has run.
        return (interstitialDialog != null && interstitialDialog.isShowing());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHtmlPlayerWraperView != null) {
            // The ad is paused along with the fragment. Resuming comes from the dialog's show,
            // which DialogFragment calls on start, not from onResume.
            mHtmlPlayerWraperView.pauseVastAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void delagateTouchEvent(int x, int y) {
        if(interstitialDialog != null) {
            interstitialDialog.checkIfOverlayIsTouched(x, y);
        }
    }
}
