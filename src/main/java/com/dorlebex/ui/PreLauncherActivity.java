/*
 * Shows a screen that explains the launcher setup step, either in an explanation mode or in an
 * error mode chosen from the starting intent. onCreate enables the launcher setting, fixes the
 * orientation, picks a layout by SDK level, rewrites texts and images for error mode, and then
 * wires the buttons. The layout must be set first, because both later steps look up views in it.
 * _isErrorMode is fixed during onCreate and decides which Flurry timed event onResume starts and
 * onStop ends, so both calls always name the same event.
 */
package com.dorlebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.util.DeviceManager;
import com.dorlebex.util.LauncherManager;

import java.util.HashMap;

public class PreLauncherActivity extends Activity{

    /**
     * Holds the orientation result from DeviceManager.setOrientation; it is read only when the
     * error title is shrunk on SDK levels below 16.
     */
    private boolean _isLandscape;
    /**
     * Only switchToErrorModeIfNeeded sets this, during onCreate, which is before onResume first
     * reads it.
     */
    private boolean _isErrorMode;

    public PreLauncherActivity(){
        _isLandscape = false;
        _isErrorMode = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LauncherManager.setDorlebexAsLauncherEnabled(getApplicationContext(), true);

        _isLandscape = DeviceManager.setOrientation(getApplicationContext(), PreLauncherActivity.this);
        setContentViewAccordingToDeviceAndroidVersion();
        switchToErrorModeIfNeeded(getIntent());
        registerButtons();
    }

    @Override
    protected void onResume() {

        HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();

        if(DorlebexApplication.getIsGuestMode()){
            eventArgsHashMap.put("User Status", "Guest Mode");
        }
        else{
            eventArgsHashMap.put("User Status", "Registered User");
        }

        if(!_isErrorMode){
            eventArgsHashMap.put("Referral", "ANDROID_MARKET");
            // Passing true makes this a timed event, which stays open until onStop ends the event
            // with the same name.
            FlurryAgent.logEvent("Launcher Explenation", eventArgsHashMap, true);
        }
        else{
            eventArgsHashMap.put("Referral", "ANDROID_MARKET");
            FlurryAgent.logEvent("Launcher Setting Error", eventArgsHashMap, true);
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        if(!_isErrorMode){
            FlurryAgent.endTimedEvent("Launcher Explenation");
        } else{
            FlurryAgent.endTimedEvent("Launcher Setting Error");
        }

        super.onStop();
    }

    private void switchToErrorModeIfNeeded(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Error mode needs the boolean extra show_error_select_default_launcher set to true; with
        // no extras or a false value the explanation layout stays as it is.
        if(bundle != null && bundle.getBoolean("show_error_select_default_launcher")){
            _isErrorMode = true;
            // Each layout has its own view ids, so this branch must test the same SDK threshold of
            // 16 as setContentViewAccordingToDeviceAndroidVersion; otherwise findViewById returns
            // null and the next call fails.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ImageView image = (ImageView)findViewById(R.id.pre_launcher_android_version_less_then_16_bottom_tip_image);
                image.setImageDrawable(getResources().getDrawable(R.drawable.error_tip_ics));
                TextView errorText = (TextView)findViewById(R.id.pre_launcher_android_version_less_then_16_bottom_tip_text);
                errorText.setTextColor(Color.parseColor("#ffffff"));
                TextView title = (TextView)findViewById(R.id.pre_launcher_main_title);
                title.setTextColor(Color.parseColor("#990002"));
                if(!_isLandscape){
                    // In portrait only, the title is scaled to 60 percent of its current size: a
                    // getTextSize of 50 becomes 30, which setTextSize applies in pixels.
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(title.getTextSize() * 0.6));
                }
                title.setText(getString(R.string.pre_launcher_main_title_error_text_for_android_version_less_then_16));
                TextView tryAgainButton = (TextView)findViewById(R.id.pre_launcher_continue_button_text);
                tryAgainButton.setText(getString(R.string.pre_launcher_try_again_button_text));
            }
            else{
                ImageView image = (ImageView)findViewById(R.id.pre_launcher_bottom_tip_image);
                image.setImageDrawable(getResources().getDrawable(R.drawable.error_tip));
                TextView errorText = (TextView)findViewById(R.id.pre_launcher_bottom_tip_text);
                errorText.setTextColor(Color.parseColor("#ffffff"));
                TextView title = (TextView)findViewById(R.id.pre_launcher_main_title);
                title.setTextColor(Color.parseColor("#990002"));
                title.setText(getString(R.string.pre_launcher_main_title_error_text_for_android_version_equals_or_higher_then_16));
                TextView tryAgainButton = (TextView)findViewById(R.id.pre_launcher_continue_button_text);
                tryAgainButton.setText(getString(R.string.pre_launcher_try_again_button_text));
            }
        }

    }

    /**
     * Both layouts must provide the title, continue button, continue-button text and skip button
     * ids that the other methods look up.
     */
    private void setContentViewAccordingToDeviceAndroidVersion() {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            setContentView(R.layout.pre_launcher_android_version_less_then_16);
        }
        else{
            setContentView(R.layout.pre_launcher_android_version_equals_or_higher_then_16);
        }

    }

    private void registerButtons(){

        // Continue opens LauncherSelectionActivity and finishes this screen, so going back from
        // there does not return here.
        ImageView continueButton = (ImageView)findViewById(R.id.imageViewPreLauncherContinueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launcherIntent = new Intent(PreLauncherActivity.this, LauncherSelectionActivity.class);
                startActivity(launcherIntent);
                finish();
            }
        });
        TextView skipButton = (TextView)findViewById(R.id.textViewPreLauncherSkipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();

                if(DorlebexApplication.getIsGuestMode()){
                    eventArgsHashMap.put("User Status", "Guest Mode");
                }
                else{
                    eventArgsHashMap.put("User Status", "Registered User");
                }

                eventArgsHashMap.put("Referral", "ANDROID_MARKET");
                // This event is logged untimed, unlike the onResume events, with the same user
                // status and referral parameters.
                FlurryAgent.logEvent("Launcher Settings Skipped", eventArgsHashMap);

                Intent welcomeIntent = new Intent(PreLauncherActivity.this, WelcomeActivity.class);
                // Tells WelcomeActivity that the default launcher step was skipped.
                welcomeIntent.putExtra("skip_setting_default_launcher", true);
                startActivity(welcomeIntent);
                finish();
            }
        });
    }
}
