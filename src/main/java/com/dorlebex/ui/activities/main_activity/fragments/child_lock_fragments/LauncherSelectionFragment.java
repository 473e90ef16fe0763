/*
 * Guides the user to pick this app as the default home app. onCreateView inflates the layout and
 * sets a tip text chosen by API level. onViewCreated then runs startSelectLauncherLogics, which
 * asks DeviceUtils for the current default launcher. Only when no default is set does it pulse the
 * lock and arrow icons and open the launcher chooser through SafeEnviermentHelper. If this app, or
 * any other app, is already the default, nothing happens. The shouldForceShow argument is never
 * read.
 */
package com.dorlebex.ui.activities.main_activity.fragments.child_lock_fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.safe_envieronment.SafeEnviermentHelper;
import com.dorlebex.ui.activities.main_activity.fragments.base_fragment.BaseFragment;

/**
 * Guides the user to select the default HomeScreen app.
 */
public class LauncherSelectionFragment extends BaseFragment
{
	public static final String TAG = LauncherSelectionFragment.class.getName();

	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.launcher_selection_fragment_layout, container, false);
		initFragment();
		return mRootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// This runs after onCreateView has returned, so mRootView already holds the icons that
		// startAnimation looks up. The false value passed here changes nothing, because the flag
		// is unused.
		startSelectLauncherLogics(false);
	}

	protected void initFragment()
	{
		initTipText();
	}

	private void initTipText()
	{
		TextView launcherSelectionTipTextView = (TextView) mRootView.findViewById(R.id.LauncherSelectionTipTextView);
		// The split is the same as in the error screen: below API 16 the pre-16 tip is shown, and
		// otherwise the post-16 tip.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			launcherSelectionTipTextView.setText(getActivity().getString(R.string.LauncherSelectionTipTextPreAndroid16));
		}
		else
		{
			launcherSelectionTipTextView.setText(getActivity().getString(R.string.LauncherSelectionTipTextPostAndroid16));
		}
	}

	private void startAnimation()
	{
		//Fade in animation with 0.4 seconds duration
		Animation fadeIn = new AlphaAnimation(0.1f, 1.0f);

		// The decelerate curve makes each fade slow down as opacity nears 1.0.
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(400);
		// Each cycle raises alpha from 0.1 to 1.0 over 400 ms. The repeat count is infinite, so
		// the pulse has no end of its own.
		fadeIn.setRepeatCount(Animation.INFINITE);

		// Passing false lets the fade keep its own decelerate interpolator instead of taking one
		// shared by the set. The set also asks for REVERSE repeat mode.
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);

		View lockIcon = mRootView.findViewById(R.id.LockIconImageView);
		// The same AnimationSet instance is started on both the lock icon and the arrow icon.
		lockIcon.startAnimation(animation);

		View arrowIcon = mRootView.findViewById(R.id.ArrowIconImageView);
		arrowIcon.startAnimation(animation);
	}

	private void openLauncherSelectionDialog()
	{
		DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper();
		// The chooser is opened with the hosting activity as its context.
		SafeEnviermentHelper.openLouncherSelectionDialog(getActivity());
	}

	/**
	 * Called when this frame is shown on screen to start selected Home screen dialog logic.
	 */
	public void startSelectLauncherLogics(boolean shouldForceShow)
	{
		// A null result means no home app is set as default; any other value is the package of the
		// current default.
		String currentDefaultLauncherPackageName = DeviceUtils.getCurrentDefaultLauncherPackageName(getActivity());

		// Three outcomes follow. This app's own package leads to nothing. Null leads to the
		// animation and the chooser. Another app's package matches no branch, so nothing is done
		// there either.
		if (currentDefaultLauncherPackageName != null && currentDefaultLauncherPackageName.equals(getActivity().getPackageName()))
		{
			// We are already the default launcher, nothing to select
		}
		else if (currentDefaultLauncherPackageName == null)
		{
			//If the user has no selected home screen, open the launcher selection dialog, forced or not
			startAnimation();
			openLauncherSelectionDialog();
		}
	}

}
