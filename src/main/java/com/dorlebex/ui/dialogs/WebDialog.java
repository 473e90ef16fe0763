package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlebex.R;
import com.dorlebex.event_logger.log_helpers.LogEventHelperTypeClick;
import com.dorlebex.lib.server_connect.api_ok.BaseConnectionClient;
import com.dorlebex.ui.web_view.DorlebexWebView;

public class WebDialog extends BaseDialogSystem {
        public enum WEB_CONTENT_TYPE {
                PRIVACY_POLICY,
                TERMS_OF_USE
        }


        private Context mContext;
        private View mRootView;
        private DorlebexWebView mWebView;
        private WEB_CONTENT_TYPE mWebContentType;
        private View mAnimationView;
        /**
         * This starting value is overwritten in initDialog by a string resource, so the resource
         * is what openDialog loads.
         */
        private String TERMS_OF_USE_LINK = "https://vendor.example/parents/partials/_terms.php";
        private String POLICY_PRIVACY_LINK = "https://vendor.example/parents/partials/_privacy.php";
        private String mCallingScreen;

        public WebDialog(Context context, WEB_CONTENT_TYPE webContentType) {
                super(context, R.style.BluishSemiTransparentBackground);

                setCancelable(true);
                setCanceledOnTouchOutside(true);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The window's layout attributes are offset by 200 on each axis before the content
                // is set.
                getWindow().getAttributes().x = 200;
                getWindow().getAttributes().y = 200;

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mRootView = inflater.inflate(R.layout.web_dialog_layout, null, false);
                mContext = context;
                mWebContentType = webContentType;

                // mWebContentType is assigned first because the dismiss listener set up here reads
                // it.
                initDialog();

                setContentView(mRootView);
        }

        @Override
        protected void initDialog() {
                super.initDialog();

                //resolve the urls from the resources
                TERMS_OF_USE_LINK = getContext().getString(R.string.TERMS_OF_USE_URL);
                POLICY_PRIVACY_LINK = getContext().getString(R.string.PRIVACY_POLICY_URL);

                initAnimationView();
                initWebView();
                initXButton();

                // This fires on every dismissal: back key, outside tap, or X button.
                // mCallingScreen holds the value from the latest openDialog.
                setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                                // PRIVACY_POLICY is logged as "Privacy Policy", and any other type
                                // as "Terms of Use".
                                LogEventHelperTypeClick.sendPrivacyAndTermsClickedLog(getContext(), (mWebContentType == WEB_CONTENT_TYPE.PRIVACY_POLICY) ? "Privacy Policy" : "Terms of Use", mCallingScreen, getTotalDisplayDuration());
                        }
                });
        }

        private void initXButton() {
                View xButton = mRootView.findViewById(R.id.WhiteXButton);
                xButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                closeDialog();
                        }
                });
        }

        private void initAnimationView() {
                mAnimationView = mRootView.findViewById(R.id.MainLayout);
        }

        private void initWebView() {
                mWebView = (DorlebexWebView) mRootView.findViewById(R.id.DorlebexWebView);
                mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setUseWideViewPort(false);
                // A fixed user agent string is sent instead of the web view's default.
                mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 3.2.1; en-us; Transformer TF101 Build/HTK75) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13");
                mWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                                // An empty response, with no mime type, encoding or stream, keeps
                                // plain http subresources from being fetched.
                                if (url.startsWith("http://")){
                                        return new WebResourceResponse(null, null, null);
                                }

                                // Every other request gets the default handling, so it loads
                                // normally.
                                return super.shouldInterceptRequest(view, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Plain http links are blocked, everything else loads in this webview
                                if (url.startsWith("http://")) {
                                        return true;
                                }

                                // Both branches return true, so no navigation is handed outside
                                // the dialog. Tapped http links are simply dropped.
                                mWebView.loadUrl(url);
                                return true;
                        }
                });
                // Software rendering for webview
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                mWebView.setVerticalFadingEdgeEnabled(true);
        }

        public void openDialog(float xOrigin, float yOrigin, String callingScreen) {
                if ((isShowing() == false) && (((Activity) mContext).isFinishing() == false)) {
                        // The screen name is saved before showing so the dismiss log can report
                        // it.
                        mCallingScreen = callingScreen;
                        super.openDialog();

                        // Without a network the dialog still opens, but nothing is loaded.
                        if (BaseConnectionClient.isNetworkAvailable(mContext)) {
                                switch (mWebContentType) {
                                        case PRIVACY_POLICY:
                                                if (POLICY_PRIVACY_LINK.startsWith("http://")){
                                                        // Returning here leaves the dialog open with an
                                                        // empty web view.
                                                        return;
                                                }
                                                mWebView.loadUrl(POLICY_PRIVACY_LINK);
                                                break;
                                        case TERMS_OF_USE:
                                                if (TERMS_OF_USE_LINK.startsWith("http://")){
                                                        return;
                                                }
                                                mWebView.loadUrl(TERMS_OF_USE_LINK);
                                                break;

                                }
                        }
                }
        }

        @Override
        public void closeDialog() {
                // Closing is skipped when the dialog is hidden or its activity is finishing.
                if ((isShowing() == true) && (((Activity) mContext).isFinishing() == false)) {
                        super.closeDialog();
                }
        }

        private void animateOpen(float xOrigin, float yOrigin) {
                AnimationUtils.loadAnimation(mContext, R.anim.web_dialog_open_animation);
        }

}
