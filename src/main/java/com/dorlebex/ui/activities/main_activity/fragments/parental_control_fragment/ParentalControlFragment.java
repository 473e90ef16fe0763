/*
 * Fragment that hosts the parental-control page in a WebView with JavaScript on. The URL is built
 * from the active session and mShortCut, and the sign-in is sent as a header on the first load.
 * mShortCut is set through setShortCut before display and carried through saved state. The page
 * calls the @JavascriptInterface methods off the main thread, so each posts its work to mHandler.
 * onDestroyView clears those posts, removes the interface and destroys the WebView.
 */
package com.dorlebex.ui.activities.main_activity.fragments.parental_control_fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.IWebSpecificInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The parents' area: opens the parental-control web page (BaseAPIManager.getParentalControlUrl) on
 * the section the caller's shortcut names. The page can open the kid's apps manager and close
 * itself through the "Android" JavaScript interface.
 */
public class ParentalControlFragment extends BaseFragment implements IWebSpecificInterface {

    public static final String TAG = ParentalControlFragment.class.getSimpleName();
    private static final String SAVE_STATE_SHORTCUT = "SAVE_STATE_SHORTCUT";

    public enum PARENTAL_SHORTCUT {GAMES, VIDEOS, WEBSITES, NEW_CHANNEL, NEW_WEB_SITE, SECURITY, SUPPORT, PARENTS_TIMER_URL, BUY_PRO}

    /**
     * When null, the page opens without a shortcut parameter.
     */
    private PARENTAL_SHORTCUT mShortCut;
    private WebView mWebView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled by buildParentalControlUrl, then passed to loadUrl with the URL it returns.
     */
    private final Map<String, String> mSignInHeaders = new HashMap<>();

    public void setShortCut(PARENTAL_SHORTCUT shortCut) {
        mShortCut = shortCut;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the shortcut after recreation, when a value set through setShortCut would
        // otherwise be lost.
        if (savedInstanceState != null && savedInstanceState.getSerializable(SAVE_STATE_SHORTCUT) != null) {
            mShortCut = (PARENTAL_SHORTCUT) savedInstanceState.getSerializable(SAVE_STATE_SHORTCUT);
        }
        return inflater.inflate(R.layout.parental_control_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.ParentalControlCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebView();
            }
        });

        mWebView = (WebView) view.findViewById(R.id.ParentalControlWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes this fragment's @JavascriptInterface methods to the page as window.Android.
        mWebView.addJavascriptInterface(this, "Android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets links load inside this WebView instead of going to another
                // app.
                return false;
            }
        });
        // Java evaluates the URL argument first, so mSignInHeaders is filled before loadUrl reads
        // it. The headers go with this load only.
        mWebView.loadUrl(buildParentalControlUrl(), mSignInHeaders);
    }

    /**
     * The page URL with the active kid, the language and the section to open. The parent's sign-in
     * goes into mSignInHeaders.
     */
    private String buildParentalControlUrl() {
        Uri.Builder builder = Uri.parse(BaseAPIManager.getParentalControlUrl(getActivity())).buildUpon();
        DorlebexSession session = DorlebexApplication.getApplicationInstance().getActiveSession();
        // Without a parent the page opens with no sign-in, language or kid, and gets only the
        // shortcut if there is one.
        if (session != null && session.getParentData() != null) {
            // The parent signs in with the stored password hash, as the app's other requests do, in an
            // Authorization header rather than the address.
            String signIn = session.getParentData().getEmail() + ":" + session.getParentData().getPassword();
            // NO_WRAP keeps the Base64 text on one line, as a header value needs. getBytes uses
            // the platform default charset.
            mSignInHeaders.put("Authorization", "Basic " + Base64.encodeToString(signIn.getBytes(), Base64.NO_WRAP));
            // Example result: the base URL followed by ?lang=en&kidID=5&shortcut=GAMES, with
            // parameters in the order appended.
            builder.appendQueryParameter("lang", session.getParentData().getLanguage());
            if (session.getActiveKidID() != null) {
                builder.appendQueryParameter("kidID", session.getActiveKidID());
            }
        }
        if (mShortCut != null) {
            // The enum constant's name is sent as is, such as PARENTS_TIMER_URL.
            builder.appendQueryParameter("shortcut", mShortCut.name());
        }
        return builder.build().toString();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves null too, and onCreateView ignores a null on restore.
        outState.putSerializable(SAVE_STATE_SHORTCUT, mShortCut);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Drops pending posts from the page so none runs after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            // Removed before destroy so the page can no longer reach the fragment.
            mWebView.removeJavascriptInterface("Android");
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    /**
     * Called by the page: opens the apps manager of the given kid.
     */
    @JavascriptInterface
    public void displayAppsManager(final String kidId) {
        // The page calls in on a WebView thread, and showing a fragment dialog must happen on the
        // main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached by the time the post runs, and its fragment manager
                // would then be unusable.
                if (isAdded()) {
                    ManageAppsParentalFragmentDialog.newInstance(kidId, null)
                            .show(getFragmentManager(), ManageAppsParentalFragmentDialog.TAG);
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void onInvokeCloseClick() {
        // Takes the same path as the close button.
        closeWebView();
    }

    @Override
    @JavascriptInterface
    public void closeWebView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Acts as a back press. It is checked on the main thread because the activity may
                // be finishing or gone by the time the post runs.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().onBackPressed();
                }
            }
        });
    }
}
