/*
 * Shows instructions for removing the current default home app and a button that opens that app's
 * system details screen. The launcher package name is read at creation and read again on every
 * resume, and it is stored in mCurrentLauncherPackageName. initTitle builds the message from that
 * field, and the Continue click uses it to build a settings intent. A null value means no default
 * launcher was found: the message keeps its layout text and Continue does nothing.
 */
package com.dorlebex.ui.activities.main_activity.fragments.child_lock_fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;

/**
 * Show instructions and button to clean the default HomeScreen app to users.
 */
public class ClearDefaultFragment extends BaseFragment
{
	public static final String	TAG							= ClearDefaultFragment.class.getName();

	/**
	 * This is null when DeviceUtils reports no default launcher. Both initTitle and the delayed
	 * Continue action check it before they use it.
	 */
	private String				mCurrentLauncherPackageName	= null;
	private View				mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.clear_default_fragment_layout, container, false);
		initFragment();
		return mRootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// On resume get the current default launcher again, it may have changed meanwhile
		mCurrentLauncherPackageName = DeviceUtils.getCurrentDefaultLauncherPackageName(getActivity());
	}

	protected void initFragment()
	{
		// The order matters here: initTitle reads mCurrentLauncherPackageName, so initVariables
		// has to fill it first.
		initVariables();
		initContinueButton();
		initTitle();
	}

	private void initVariables()
	{
		mCurrentLauncherPackageName = DeviceUtils.getCurrentDefaultLauncherPackageName(getActivity());
	}

	private void initTitle()
	{
		if (mCurrentLauncherPackageName != null)
		{
			TextView clearDefaultMessageTextView = (TextView) mRootView.findViewById(R.id.ClearDefaultMessageTextView);
			// The message is the start text, then the package name, then the end text, for example
			// start + "com.example.home" + end.
			String clearDefaultFragmentTextString = getActivity().getString(R.string.ClearDefaultMessage) + mCurrentLauncherPackageName;
			clearDefaultFragmentTextString += getActivity().getString(R.string.ClearDefaultMessageEnd);
			clearDefaultMessageTextView.setText(clearDefaultFragmentTextString);
		}
	}

	private void initContinueButton()
	{
		mRootView.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The action runs 100 ms after the tap and reads the field at that moment, so it
				// uses the value from the latest onResume, not the one read at creation.
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Call app system info dialog, so the user will see a confirmation dialog and remove the default flag
						if (mCurrentLauncherPackageName != null)
						{
							// The "package:" URI tells the app-details settings screen which app
							// to open; there the user confirms clearing its default flag.
							Intent appSystemInfoDialogIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mCurrentLauncherPackageName));
							// The settings screen is started with NEW_TASK, so it opens in its own
							// task.
							appSystemInfoDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(appSystemInfoDialogIntent);
						}

					}
				}, 100L);
			}
		});
	}

}
