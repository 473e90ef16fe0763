/*
 * Shows a kid's mail page in a WebView, addressed by a fixed URL plus the kid id from the "kid_id"
 * extra, and closes as soon as it is paused or either header button is pressed.
 */
package com.dorlebex.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.dorlebex.R;
import com.dorlebex.ui.infrastructure.BaseActivity;
import com.dorlebex.ui.infrastructure.headers.IOnHeaderButtonClickListener;
import com.dorlebex.ui.infrastructure.headers.DorlebexHeaderView;

public class EmailActivity extends BaseActivity {

    /**
     * The kid id is appended directly as the value of the query parameter.
     */
    private static final String KID_EMAIL_URL = "https://mail-portal.example/demo/email/index.php?KidID=";

    private String _kidID;
    private WebView _emailWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContent(R.layout.email_layout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            _kidID = bundle.getString("kid_id");
        }

        DorlebexHeaderView dorlebexHeaderView = (DorlebexHeaderView) findViewById(R.id.email_header_view);
        dorlebexHeaderView.setLogo(this.getResources().getDrawable(R.drawable.top_email_logo));
        _emailWebView = (WebView) findViewById(R.id.email_web_view);
        dorlebexHeaderView.setActionImage(getResources().getDrawable(R.drawable.home_btn_selector));

        // JavaScript is turned on before the page loads so that the mail page's scripts run.
        _emailWebView.getSettings().setJavaScriptEnabled(true);
        _emailWebView.loadUrl(KID_EMAIL_URL + _kidID);

        dorlebexHeaderView.setOnHeaderButtonClickListener(new IOnHeaderButtonClickListener() {
            @Override
            public void onIconClick() {
                finish();
            }

            @Override
            public void onActionButtonClick() {
                finish();
            }
        });
    }

    /**
     * Finishing on pause means that leaving this screen ends it, so the next visit starts a new
     * instance and loads the page again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

}
