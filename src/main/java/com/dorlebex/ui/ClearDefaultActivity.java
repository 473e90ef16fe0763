/*
 * Shows a screen telling the user to clear the current default launcher, naming that launcher in
 * the explanation text. onCreate reads the launcher package and name from the intent extras, wires
 * the two buttons and then builds the text. The continue button opens the system app-details
 * settings for that package, and the skip button goes on to WelcomeActivity. Both buttons finish
 * this activity. A timed analytics event is opened in onResume and closed in onStop, so the two
 * calls must stay paired under the same event name.
 */
package com.dorlebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dorlebex.R;
import com.dorlebex.ui.infrastructure.DorlebexApplication;
import com.dorlebex.util.DeviceManager;

import java.util.HashMap;

public class ClearDefaultActivity extends Activity {

	/**
	 * Package of the launcher to clear; the continue button builds the settings URI from it.
	 */
	private String mCurrentLauncherPackageName = null;
	/**
	 * Raw launcher name from the extras, rewritten in place by setExplanationText into the name
	 * that is displayed.
	 */
	private String mCurrentLauncherName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is requested before the layout is inflated.
		DeviceManager.setOrientation(getApplicationContext(), this);

		setContentView(R.layout.clear_defaults);

		// clear default data needed to build the screen
		Bundle bundle = getIntent().getExtras();
		
		// the launcher details and buttons are only set when asked to clear the defaults
		if ((bundle != null) && (bundle.getBoolean("clear_default"))) {
			mCurrentLauncherPackageName = (String) bundle.get("current_launcher_package_name");
			mCurrentLauncherName = (String) bundle.get("current_launcher_application_name");
			// The button listeners read the two fields above, so they are wired only after the
			// fields are filled.
			registerButtons();
		}
		
		setExplanationText();
	}

	// life cycle of the activity - when the activity enters the foreground
	protected void onResume() {
		// Event arguments record whether the user is in guest mode or registered, plus a fixed
		// referral value.
		HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
		if (DorlebexApplication.getIsGuestMode()) {
			eventArgsHashMap.put("User Status", "Guest Mode");
		} else {
			eventArgsHashMap.put("User Status", "Registered User");
		}
		eventArgsHashMap.put("Referral", "ANDROID_MARKET");
		// The final true makes this a timed event; onStop ends it by the same name.
		FlurryAgent.logEvent("Launcher Clear Default Error", eventArgsHashMap, true);

		super.onResume();
	}

	// life cycle of the activity - when the activity exit the foreground
	@Override
	protected void onStop() {
		FlurryAgent.endTimedEvent("Launcher Clear Default Error");
		super.onStop();
	}

	// save buttons from the ui
	private void registerButtons() {
		ImageView continueImageViewButton = (ImageView) findViewById(R.id.clear_default_imageViewPreLauncherContinueButton);
		continueImageViewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// go to settings, to be able to clear the default app
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
						.parse("package:" + mCurrentLauncherPackageName));
				// NEW_TASK starts settings in its own task, so it stays open after this activity
				// finishes on the next line.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ClearDefaultActivity.this.startActivity(intent);
				ClearDefaultActivity.this.finish();
			}
		});
		TextView skipButton = (TextView) findViewById(R.id.clear_default_textViewPreLauncherSkipButton);
		skipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// create event
				HashMap<String, String> eventArgsHashMap = new HashMap<String, String>();
				if (DorlebexApplication.getIsGuestMode()) {
					eventArgsHashMap.put("User Status", "Guest Mode");
				} else {
					eventArgsHashMap.put("User Status", "Registered User");
				}
				// Same arguments as the timed event in onResume, but this event is logged once and
				// not timed.
				eventArgsHashMap.put("Referral", "ANDROID_MARKET");

				// save event
				FlurryAgent.logEvent("Launcher Settings Skipped", eventArgsHashMap);

				// go directly to the welcome activity, users skipped
				// the launcher settings they dont want...
				Intent welcomeIntent = new Intent(ClearDefaultActivity.this, WelcomeActivity.class);

				// flag to notice welcome activity to not asking the default
				// launcher again, cause users choose to skip it, no need to
				// ask it twice
				welcomeIntent.putExtra("skip_setting_default_launcher", true);

				// start welcome activity, and finish explain activity
				ClearDefaultActivity.this.startActivity(welcomeIntent);
				ClearDefaultActivity.this.finish();
			}
		});
	}

	// set the text of the screen
	private void setExplanationText() {
		// clear the current launcher name from all the dots ".", because its
		// part of the package name ;)
		mCurrentLauncherName = mCurrentLauncherName.replace(".", " ");
		// get only the name of the launcher application
		try {
			// Dots became spaces above, so the words are split here and the second and third are
			// kept. For example, "com.foo.home" becomes "com foo home" and then "foo home".
			String[] names = mCurrentLauncherName.split(" ");
			mCurrentLauncherName = names[1] + " " + names[2];
		} catch (Exception e) {
			// A name with fewer than three words throws an index exception, which is caught here,
			// so the dot-free name is shown whole.
			Log.d("Alex", e.getMessage());
		}

		// The launcher name is placed between two localized string pieces.
		String explanationText = this.getString(R.string.clear_default_text_before_app_name) + mCurrentLauncherName
				+ this.getString(R.string.clear_default_text_after_app_name);
		TextView explanation = (TextView) findViewById(R.id.clear_default_explanation_text);
		explanation.setText(explanationText);
	}
}
