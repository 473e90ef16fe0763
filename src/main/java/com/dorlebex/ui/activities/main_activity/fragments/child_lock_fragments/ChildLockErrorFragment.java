/*
 * Shows an error screen after choosing the default home app has failed. onCreateView inflates the
 * layout into mRootView and calls initFragment, which sets the title and the screenshot and then
 * wires the try-again button. The title and the screenshot are each chosen by whether the device
 * runs below Jelly Bean (API 16). Every init step looks up views in mRootView, so all of them
 * depend on inflation having happened first.
 */
package com.dorlebex.ui.activities.main_activity.fragments.child_lock_fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;

/**
 * Show error to parents after the selection of the default HomeScreen app failed.
 */
public class ChildLockErrorFragment extends BaseFragment
{
	public static final String				TAG		= ChildLockErrorFragment.class.getName();

	private View							mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// mRootView must be assigned before initFragment runs, because each init step calls
		// findViewById on it.
		mRootView = inflater.inflate(R.layout.child_lock_error_fragment_layout, container, false);
		initFragment();
		return mRootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	protected void initFragment()
	{
		initErrorTitle();
		initScreenshot();
		initTryAgainButton();
	}

	private void initTryAgainButton()
	{
		mRootView.findViewById(R.id.TryAgainButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
					}
				}, 100L);
			}
		});
	}

	private void initErrorTitle()
	{
		TextView errorTitleTextView = (TextView) mRootView.findViewById(R.id.ErrorTitleTextView);
		// Jelly Bean is API level 16, so devices below it get the pre-16 message and all others
		// get the post-16 message. initScreenshot uses the same check, which keeps the text and
		// the picture matched.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			errorTitleTextView.setText(getActivity().getString(R.string.LauncherSelectionErrorPreAndroid16));
		}
		else
		{
			errorTitleTextView.setText(getActivity().getString(R.string.LauncherSelectionErrorPostAndroid16));
		}
	}

	private void initScreenshot()
	{
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		FrameLayout screenshotContainer = (FrameLayout) mRootView.findViewById(R.id.ScreenshotContainerFrameLayout);
		// Clearing the container first means a repeated call replaces the screenshot rather than
		// stacking a second one under it.
		screenshotContainer.removeAllViews();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			// With a null root, the layout parameters on the screenshot layout's top element are
			// not applied, so addView gives the view the FrameLayout's default parameters.
			screenshotContainer.addView(inflater.inflate(R.layout.launcher_screenshot_pre_android_16, null, false));
		}
		else
		{
			screenshotContainer.addView(inflater.inflate(R.layout.launcher_screenshot_post_android_16, null, false));
		}
	}

}
