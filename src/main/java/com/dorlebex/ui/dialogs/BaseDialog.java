/*
 * Wraps Dialog so it is opened and closed through openDialog and closeDialog, tied to the calling
 * Activity. openDialog shows the window non-focusable, copies the activity's system UI visibility,
 * records the start time and then restores focusability. The public show is overridden so it only
 * logs an error. dismiss is skipped while the activity is destroyed or finishing, and closeDialog
 * also calls refreshSystemUI when the activity is a MainActivity.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.MainActivity;

public class BaseDialog extends Dialog
{
	private final String TAG = BaseDialog.class.getSimpleName();
	private long mDisplayDuration;
	private Activity mCallingActivity;
	private UserInterfaceUpdateBroadcastReciever mUserInterfaceUpdateBroadcastReciever;

	public BaseDialog(Context context)
	{
		super(context);
		if (context != null)
		{
			// A non-null context is cast to Activity, so it must be one.
			mCallingActivity = (Activity) context;
		}
	}

	public BaseDialog(Context context, int theme)
	{
		super(context, theme);
		if (context != null)
		{
			mCallingActivity = (Activity) context;
		}
	}

	public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		if (context != null)
		{
			mCallingActivity = (Activity) context;
		}
	}

	protected void initDialog()
	{
	}

	protected void openDialog()
	{
		if (mCallingActivity != null && !mCallingActivity.isFinishing())
		{
			// Show without focus first so the dialog can copy the activity's system UI visibility
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			// Copies the activity's system UI flags onto the dialog window, so the dialog keeps
			// the same bar state as the screen behind it.
			getWindow().getDecorView().setSystemUiVisibility(mCallingActivity.getWindow().getDecorView().getSystemUiVisibility());
			mDisplayDuration = System.currentTimeMillis();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			WindowManager wm = (WindowManager) mCallingActivity.getSystemService(Context.WINDOW_SERVICE);
			// Clearing the flag after show only changes the window attributes; updateViewLayout
			// pushes them to the window manager so the shown dialog becomes focusable.
			wm.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());
		}
	}

	protected void closeDialog()
	{
		dismiss();
		if (mCallingActivity != null && mCallingActivity instanceof MainActivity)
		{
			((MainActivity) mCallingActivity).refreshSystemUI();
		}
	}

	@Override
	public void dismiss()
	{
		if (isShowing())
		{
			if (getContext() instanceof Activity)
			{
				// isDestroyed is checked only above API 17; in either early-return branch the
				// window is left as it is.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) getContext()).isDestroyed())
				{
					return;
				}
				else if (((Activity) getContext()).isFinishing())
				{
					return;
				}
			}
			super.dismiss();
		}
	}

	@Override
	public void show()
	{
		try
		{
			// This never displays the dialog: it throws and catches its own exception only to log
			// the message. openDialog reaches Dialog.show through super.show instead.
			throw (new DialogException());
		}
		catch (Exception e)
		{
			AppLogger.printErrorLog(TAG, "Error when trying to open dialog: " + e.getMessage());
		}
	}

	public int getTotalDisplayDuration()
	{
		// Whole seconds since the last openDialog, truncated: opened at 10,000 ms and read at
		// 12,999 ms gives 2.
		return (int) ((System.currentTimeMillis() - mDisplayDuration) / 1000);
	}

	private class DialogException extends Exception
	{
		private static final long serialVersionUID = 1L;

		@Override
		public String getMessage()
		{
			return "Don't use the show() method\nUse openDialog() instead!";
		}
	}
}
