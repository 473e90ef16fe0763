/*
 * Full-screen dialog that darkens the screen through DrawLayer, lights a spot around the top bar's
 * avatar and shows a centered hint. openDialog shows it and then places the spotlight, and
 * invokeOrientationChange places it again after a rotation. A tap on the root closes it. Closing
 * stores a flag in shared preferences that isShowTutorial reads, so callers check that flag before
 * opening.
 */
package com.dorlebex.ui.activities.first_time_tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlebex.R;
import com.dorlebex.ui.activities.first_time_tutorial.advanced_tutorial.DrawLayer;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.dialogs.BaseDialog;

/**
 * First-time tutorial over the desktop: darkens the screen, lights up the top bar's kid avatar
 * and tells what it does. A tap anywhere closes it, and it is not shown again.
 */
public class TutorialDialog extends BaseDialog
{
	private static final String TUTORIAL_PREFERENCES = "FIRST_TUTORIAL_PREFERENCES";
	private static final String TUTORIAL_PREFERENCES_KEY = "FIRST_TUTORIAL_PREFERENCES_KEY";

	private final Activity mActivity;
	private final TopBar mTopBar;
	private final RelativeLayout mRootView;
	private final DrawLayer mDrawLayer;
	private final TextView mHintTextView;

	public TutorialDialog(Activity activity, TopBar topBar)
	{
		super(activity, R.style.FullTransparentBackground);
		mActivity = activity;
		mTopBar = topBar;

		// Window features must be requested before setContentView, which comes later in this
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		// Back still cancels and outside taps do nothing, while taps inside are caught by the
		// root's click listener.
		setCanceledOnTouchOutside(false);

		mRootView = new RelativeLayout(activity);
		mDrawLayer = new DrawLayer(activity);
		mRootView.addView(mDrawLayer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mHintTextView = new TextView(activity);
		mHintTextView.setText(R.string.TutorialDialogText);
		mHintTextView.setTextColor(Color.WHITE);
		mHintTextView.setTextSize(22);
		mHintTextView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRootView.addView(mHintTextView, hintParams);
		// The root fills the dialog, so a tap anywhere on it, the hint text included, closes the
		// tutorial.
		mRootView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeDialog();
			}
		});
		setContentView(mRootView);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Starts from the window's current attributes so only the size changes, stretching the
		// dialog over the whole screen for the dark layer.
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}

	/**
	 * @return true while the tutorial has not been shown and closed yet
	 */
	public static boolean isShowTutorial(Context context)
	{
		// Defaults to true, so a fresh install shows the tutorial until closeDialog writes false.
		return context.getSharedPreferences(TUTORIAL_PREFERENCES, Context.MODE_PRIVATE).getBoolean(TUTORIAL_PREFERENCES_KEY, true);
	}

	private static void setTutorialShown(Context context)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(TUTORIAL_PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putBoolean(TUTORIAL_PREFERENCES_KEY, false);
		// commit writes synchronously, so the flag is stored before closeDialog goes on.
		editor.commit();
	}

	@Override
	public void openDialog()
	{
		// Skips a second show and also an activity that is finishing, where a dialog window cannot
		// be added.
		if (!isShowing() && !mActivity.isFinishing())
		{
			super.openDialog();
			// Called after showing, so the posted measurement runs once the dialog is up.
			drawSpotLight();
		}
	}

	@Override
	public void closeDialog()
	{
		// The flag is stored before the checks, so the tutorial counts as shown even when the
		// dialog is not dismissed here.
		setTutorialShown(mActivity);
		if (isShowing() && !mActivity.isFinishing())
		{
			super.closeDialog();
		}
	}

	/**
	 * The screen turned: lights the avatar again at its new place.
	 */
	public void invokeOrientationChange()
	{
		drawSpotLight();
	}

	/** Lights up the top bar's avatar once the top bar has its new layout. */
	private void drawSpotLight()
	{
		// Posting to the top bar defers the measurement until after its pending layout, such as
		// the one after a rotation.
		mTopBar.post(new Runnable()
		{
			@Override
			public void run()
			{
				View avatar = mTopBar.getAvatarImageView();
				// A zero width means the avatar is not laid out yet, and the spotlight is then
				// left as it was.
				if (avatar == null || avatar.getWidth() == 0)
				{
					return;
				}
				int[] location = new int[2];
				// Screen coordinates of the avatar's top-left corner, passed with its size to
				// DrawLayer.
				avatar.getLocationOnScreen(location);
				mDrawLayer.drawSpotLiteOnItem(avatar.getWidth(), avatar.getHeight(), location[0], location[1]);
			}
		});
	}
}
