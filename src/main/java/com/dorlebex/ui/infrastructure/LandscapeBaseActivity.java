/*
 * Base of the older full-screen player and gallery screens, which are shown in landscape only.
 */
package com.dorlebex.ui.infrastructure;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class LandscapeBaseActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		super.onCreate(savedInstanceState);
	}
}
