/*
 * Prompts the user to pick this app as the home launcher. It enables the launcher component and
 * fires a HOME intent, so the system launcher chooser appears over a pulsing explanation screen.
 * Tapping anywhere on the layout raises the chooser again. The activity finishes as soon as it
 * stops, so it never stays in the back stack. A static field exposes the live instance to other
 * code.
 */
package com.dorlebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.util.DeviceManager;
import com.dorlebex.util.LauncherManager;

public class LauncherSelectionActivity extends Activity {
	
	/**
	 * Assigned in onCreate and never cleared in this class, so it can still point to a finished
	 * instance.
	 */
	public static LauncherSelectionActivity LAUNCHER_SELECT_ACTIVITY = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is set before setContentView so that the layout is inflated for the
		// chosen orientation.
		DeviceManager.setOrientation(getApplicationContext(), this);
		setContentView(R.layout.launcher_selection_dialog);
		LAUNCHER_SELECT_ACTIVITY = this;
		setExplanationTextAccordingToDeviceAndroidVersion();
		registerScreenOnClickListener();
		startAnimation();
		// Runs last, after the explanation text and animation are in place behind the system
		// chooser.
		showSelectLauncherSystemDialog();
	}
	
	 
	@Override
	protected void onStop() {
		super.onStop();
		// Any time the screen stops being visible, for example after a launcher is picked, it is
		// closed rather than kept.
		finish();
	}
	
	private void showSelectLauncherSystemDialog(){
		// The launcher component is enabled before the HOME intent fires, so this app is one of
		// the choices the system offers.
		LauncherManager.setDorlebexAsLauncherEnabled(LauncherSelectionActivity.this, true);
		Intent desktopIntent = new Intent(Intent.ACTION_MAIN);
		desktopIntent.addCategory(Intent.CATEGORY_HOME);
		// FLAG_ACTIVITY_NEW_TASK is needed because home activities run in their own task.
		desktopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(desktopIntent);		
	}
	
	private void startAnimation(){
		 
		ImageView arrowImage = (ImageView)findViewById(R.id.launcher_selection_arrow_image);
		ImageView lockImage = (ImageView)findViewById(R.id.launcher_selection_lock_image);
		// The fade runs from 0.1 to 1.0 over 400 ms and repeats in reverse, giving an endless
		// pulse. Both images share one AnimationSet, so they pulse in step.
		Animation fadeInAnimation = new AlphaAnimation(0.1F, 1.0f);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeInAnimation.setDuration(400);
		fadeInAnimation.setRepeatCount(Animation.INFINITE);
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeInAnimation);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		arrowImage.setAnimation(animation);
		lockImage.setAnimation(animation);
	}
	
	private void registerScreenOnClickListener(){
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.select_default_launcher_main_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectLauncherSystemDialog();
			}
		});
	}
	
	private void setExplanationTextAccordingToDeviceAndroidVersion(){
		TextView textView = (TextView)findViewById(R.id.select_launcher_textview);
		// API 16 is the dividing line between the two explanation strings.
		if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN){
			textView.setText(R.string.launcher_selection_explanation_text_android_version_less_then_16);
		}
		else{
			textView.setText(R.string.launcher_selection_explanation_text_android_version_equals_or_higher_then_16);
		}
	}
	
	private void setOrientation(){
		if (getResources().getConfiguration().screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE) 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} 
		else 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Places the lock image by proportion: 5% of getScreenSize(false) from the bottom and 11% of
	 * getScreenSize(true) from the right. For example, 800 gives 40 and 1280 gives 140 (140.8
	 * truncated). The image is aligned to the parent's right and to the bottom of the background
	 * view.
	 */
	private void setLayoutElementsMarginAccordingToDeviceDisplayRatio()
	{
	
		int lockImageBottomMargin = (int)(0.05 * DeviceManager.getScreenSize(getApplicationContext(),false));
		int lockImageRightMargin = (int)(0.11 * DeviceManager.getScreenSize(getApplicationContext(),true));
		
		// If either product truncates to 0 (size below 20 or about 10 pixels), the layout's own
		// margins are kept.
		if (0 != lockImageBottomMargin && 0 != lockImageRightMargin)
		{
			ImageView lockImage = (ImageView)findViewById(R.id.launcher_selection_lock_image);
			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(lockImage.getLayoutParams());
			marginParams.bottomMargin = lockImageBottomMargin;
			marginParams.rightMargin = lockImageRightMargin;
		    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
		    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.background);
		    lockImage.setLayoutParams(layoutParams);		
		}
	}
	 
}
