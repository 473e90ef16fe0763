/*
 * Base dialog that can be drawn as a system overlay and closed by a local broadcast. Subclasses
 * call initDialog before setting their content, and it picks an overlay window type where the
 * platform allows one. openDialog registers a CLOSE_DIALOG receiver, then shows the window as
 * BaseDialog does. dismiss unregisters that receiver before anything else, so it is removed even
 * when the dialog stays up. As in BaseDialog, show only logs an error and closeDialog asks
 * MainActivity to refresh its system UI.
 */
package com.dorlebex.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.ui.activities.main_activity.MainActivity;

import java.util.HashMap;

public class BaseDialogSystem extends Dialog
{
	private final String TAG = BaseDialogSystem.class.getSimpleName();
	private long mDisplayDuration;
	private Activity mCallingActivity;
	private UserInterfaceUpdateBroadcastReciever mUserInterfaceUpdateBroadcastReciever;

	public BaseDialogSystem(Context context)
	{
		super(context);
		if (context != null)
		{
			mCallingActivity = (Activity) context;
		}
	}

	public BaseDialogSystem(Context context, int theme)
	{
		super(context, theme);
		// Only this constructor checks the type; for a non-Activity context mCallingActivity stays
		// null, and openDialog then does nothing.
		if (context != null && context instanceof Activity)
		{
			mCallingActivity = (Activity) context;
		}
	}

	public BaseDialogSystem(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		if (context != null)
		{
			mCallingActivity = (Activity) context;
		}
	}

	protected void initDialog()
	{
		// From API 23 an overlay type is set only when overlay permission is granted:
		// TYPE_APPLICATION_OVERLAY from API 26, TYPE_SYSTEM_ERROR before that. Without permission
		// the window keeps its default type. Below API 23, TYPE_SYSTEM_ERROR is set
		// unconditionally.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (Settings.canDrawOverlays(mCallingActivity))
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
				}
				else
				{
					getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
				}
			}
		}
		else
		{
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		}
	}

	protected void openDialog()
	{
		if (mCallingActivity != null && !mCallingActivity.isFinishing())
		{
			// Each open creates and registers a new receiver instance; dismiss removes the one
			// stored in the field.
			registerCloseReceiver();
			// Show without focus first so the dialog can copy the activity's system UI visibility
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			getWindow().getDecorView().setSystemUiVisibility(mCallingActivity.getWindow().getDecorView().getSystemUiVisibility());
			mDisplayDuration = System.currentTimeMillis();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			WindowManager wm = (WindowManager) mCallingActivity.getSystemService(Context.WINDOW_SERVICE);
			// Applies the cleared focus flag to the already shown window.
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
		// Runs before the isShowing and activity checks, so the receiver is removed on every
		// dismiss call, including ones that return early.
		unRegisterBroadcastReceiver();
		if (isShowing())
		{
			if (getContext() instanceof Activity)
			{
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) getContext()).isDestroyed())
				{
					return;
				}
				else if (((Activity) getContext()).isFinishing())
				{
					return;
				}
			}
			try
			{
				// Any exception from Dialog.dismiss is caught and dropped, so this call does not
				// propagate it.
				super.dismiss();
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void show()
	{
		try
		{
			throw (new DialogException());
		}
		catch (Exception e)
		{
			AppLogger.printErrorLog(TAG, "Error when trying to open dialog: " + e.getMessage());
		}
	}

	public int getTotalDisplayDuration()
	{
		// Seconds since the last openDialog, rounded down; only meaningful once an open has set
		// the start time.
		return (int) ((System.currentTimeMillis() - mDisplayDuration) / 1000);
	}

	private void registerCloseReceiver()
	{
		HashMap<UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE, UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener> uiEvents =
				new HashMap<>();
		// A CLOSE_DIALOG broadcast goes through closeDialog, so any subclass guards on closeDialog
		// still apply.
		uiEvents.put(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.CLOSE_DIALOG, new UserInterfaceUpdateBroadcastReciever.UserInterfaceUpdateListener()
		{
			@Override
			public void onAction(Intent intent)
			{
				closeDialog();
			}
		});
		mUserInterfaceUpdateBroadcastReciever = new UserInterfaceUpdateBroadcastReciever(uiEvents);
		try
		{
			// A registration failure is only logged; openDialog still shows the dialog.
			if (mCallingActivity != null && mUserInterfaceUpdateBroadcastReciever != null)
			{
				LocalBroadcastManager.getInstance(mCallingActivity).registerReceiver(mUserInterfaceUpdateBroadcastReciever,
																					 UserInterfaceUpdateBroadcastReciever.getIntentFilter(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.CLOSE_DIALOG));
			}
		}
		catch (Exception e)
		{
			AppLogger.printErrorLog(TAG, "Error when trying to register close dialog receiver: " + e.getMessage());
		}
	}

	private void unRegisterBroadcastReceiver()
	{
		try
		{
			// The receiver field is null until the first openDialog, so a dismiss before any open
			// skips unregistering.
			if (mCallingActivity != null && mUserInterfaceUpdateBroadcastReciever != null)
			{
				LocalBroadcastManager.getInstance(mCallingActivity).unregisterReceiver(mUserInterfaceUpdateBroadcastReciever);
			}
		}
		catch (Exception e)
		{
			AppLogger.printErrorLog(TAG, "Error when trying to unregister close dialog receiver: " + e.getMessage());
		}
	}

	/**
	 * Callback a subclass can fire when the user dismisses its dialog, as AdExplanationDialog does
	 * from its X control.
	 */
	public interface IOnDismissListener
	{
		void onDismissCalled();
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
