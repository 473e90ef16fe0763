/*
 * Routes app start-up either to the kid-creation screen or to the first-time screen, after showing
 * the welcome layout with an orientation chosen by screen size. It finishes itself in onRestart,
 * so coming back to it closes it instead of showing the bare welcome layout.
 */
package com.dorlebex.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorlebex.R;
import com.dorlebex.ui.infrastructure.BaseActivity;

public class FlowManagerActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
	    {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    else
	    {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
		
		Bundle bundle = getIntent().getExtras();
		// Missing extras or a false flag both lead to FirstTimeActivity.
		if(bundle != null && bundle.getBoolean("start_create_kid_activity"))
		{
			Intent intent = new Intent(this, CreateKidActivity.class);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, FirstTimeActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Reached only after a launched screen returns here, so this routing screen is removed from
	 * the stack.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		finish();
	}
}
