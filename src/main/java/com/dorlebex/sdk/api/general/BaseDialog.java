/*
 * Shows a dialog only through openDialog, which refuses when no host Activity was found, the
 * Activity is finishing, or the dialog is already showing. The constructors find the host Activity
 * from the given context and register a dismiss listener. openDialog records the start time and
 * shows the window without focus, so the Activity's system UI flags carry over, then gives focus
 * back. When orientation changes are allowed, it saves the Activity's requested orientation and
 * lets the sensor pick rotation; dismissal and window detach put the saved value back. A helper
 * view added to the content root forwards focus, visibility and configuration events to
 * overridable hooks.
 */
package com.dorlebex.sdk.api.general;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.Utils;

/**
 * An extend dialog with built in methods for opening and closing the dialog with protection code
 */
public class BaseDialog extends Dialog
{
    private final String TAG = BaseDialog.class.getSimpleName();

    /**
     * Requested orientation of the calling Activity, captured by saveUserOriginalOrientation. It
     * starts at -1, the value of ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, and
     * restoreUserOriginalOrientation passes that back if nothing was saved.
     */
    protected int mCurrentOrientationState = -1;

    // Data members:
    protected Activity mCallingActivity;
    protected boolean mIsWaitingToOpen;
    private boolean mIsAllowedToChangeOrientation;
    /**
     * Despite the name, this holds the wall-clock time in milliseconds when openDialog last showed
     * the dialog; getTotalDisplayDuration subtracts it from the current time.
     */
    private long mDisplayDuration;
    /**
     * Created lazily by getMyHandlerInstance and kept for the life of the dialog.
     */
    private Utils.StaticHandler mStaticHandler;

    //----------------------------------------------------------------------------------------------------------------//
    public BaseDialog(Context context)
    {
        super(context);
        // Orientation changes stay off unless the three-argument constructor asks for them.
        initDialog(context, false);

    }
    //----------------------------------------------------------------------------------------------------------------//
    public BaseDialog(Context context, int theme)
    {
        super(context, theme);
        initDialog(context, false);
    }
    //----------------------------------------------------------------------------------------------------------------//
    public BaseDialog(Context context, int theme, boolean allowOrientationChange)
    {
        super(context, theme);
        initDialog(context, allowOrientationChange);
    }
    //----------------------------------------------------------------------------------------------------------------//
    private void initDialog(Context context, boolean allowOrientationChange)
    {
        // A null context, or one that never leads to an Activity, leaves mCallingActivity null, so
        // openDialog returns without showing and closeDialog does not dismiss.
        if (context != null)
        {
            try
            {
                if (context instanceof Activity)
                {
                    mCallingActivity = (Activity) context;
                }
                else if (context instanceof ContextWrapper)
                {
                    // Walks the chain of wrapped base contexts until an Activity is found. If none
                    // is found, mCallingActivity stays null and openDialog never shows the dialog.
                    Context baseContext = context;
                    // Stops at the first Activity, or at the first base context that is not a
                    // ContextWrapper.
                    while (baseContext instanceof ContextWrapper && !(baseContext instanceof Activity))
                    {
                        baseContext = ((ContextWrapper) baseContext).getBaseContext();
                    }
                    if (baseContext instanceof Activity)
                    {
                        mCallingActivity = (Activity) baseContext;
                    }
                    else
                    {
                        SDKLogger.printErrorLog(TAG, "No activity found for the dialog context");
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        mIsAllowedToChangeOrientation = allowOrientationChange;

        // The dialog's single dismiss listener restores orientation only while the Activity is
        // still alive. Calling setOnDismissListener again replaces it and drops that restore.
        this.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface arg0)
            {
                if (mCallingActivity != null && !mCallingActivity.isFinishing() && mIsAllowedToChangeOrientation)
                {
                    restoreUserOriginalOrientation();
                }
            }
        });
    }
    //----------------------------------------------------------------------------------------------------------------//
    public void openDialog()
    {
        // Every show goes through this guard; a second openDialog while showing does nothing and
        // keeps the first start time.
        if (mCallingActivity == null || mCallingActivity.isFinishing() || isShowing())
        {
            return;
        }

        // show the dialog without focus, copying the activity system UI state
        if (getWindow() != null)
        {
            // The flag is set before super.show() adds the window and cleared right after, so the
            // dialog still takes input once it is on screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            getWindow().getDecorView().setSystemUiVisibility(
                    mCallingActivity.getWindow().getDecorView().getSystemUiVisibility());
        }

        // Start time read by getTotalDisplayDuration.
        mDisplayDuration = System.currentTimeMillis();
        // Calls Dialog.show directly, because the overridden show() below only logs.
        super.show();

        // readd focus
        if (getWindow() != null)
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // readd systemUI state
        WindowManager windowManager = (WindowManager) mCallingActivity.getSystemService(Context.WINDOW_SERVICE);
        // Re-applies the window's current attributes, now without the not-focusable flag, to the
        // decor view that show() already added.
        windowManager.updateViewLayout(getWindow().getDecorView(), getWindow().getAttributes());

        // The save must come before the sensor request; otherwise the value saved and later
        // restored would be SCREEN_ORIENTATION_SENSOR instead of what the Activity had before.
        if (mIsAllowedToChangeOrientation)
        {
            // save old rotation:
            saveUserOriginalOrientation();

            // let the sensor decide the orientation
            mCallingActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Attempt to close the dialog
     */
    public void closeDialog()
    {
        // Does nothing when there is no live Activity, leaving any showing window alone.
        if (mCallingActivity != null && !mCallingActivity.isFinishing())
        {
            dismiss();
        }
    }
    //----------------------------------------------------------------------------------------------------------------//
    @Override
    public void show()
    {
        try
        {
            // The exception is thrown and caught here only to build the log message; show() never
            // displays the dialog, so callers must use openDialog.
            throw new DialogException();
        }
        catch (Exception e)
        {
            SDKLogger.printErrorLog(TAG, "Error when trying to open dialog: "+e.getMessage());
        }
    }
    //----------------------------------------------------------------------------------------------------------------//
    public int getTotalDisplayDuration()
    {
        // Whole seconds since the last openDialog, with integer division dropping the remainder:
        // shown at 10 000 ms and read at 12 500 ms gives 2500 / 1000 = 2.
        return (int) ((System.currentTimeMillis() - mDisplayDuration) / 1000);
    }
    //----------------------------------------------------------------------------------------------------------------//
    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        // The helper view is added after super.setContentView so that it goes into the root the
        // dialog just installed.
        initConfigurationHelperView(view);
    }
    //----------------------------------------------------------------------------------------------------------------//
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        initConfigurationHelperView(view);
    }


    //----------------------------------------------------------------------------------------------------------------//
    private void initConfigurationHelperView(View view)
    {
        // Only a ViewGroup root gets the helper view; with any other root view the orientation,
        // focus and visibility hooks are never called.
        if (view instanceof ViewGroup)
        {
            ViewGroup rootView = (ViewGroup) view;
            rootView.addView(new ConfigurationHelperView(getContext()));
        }
    }

    //----------------------------------------------------------------------------------------------------------------//
    private class DialogException extends Exception
    {
        /**
         * Exists only to carry the message that show() logs.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public String getMessage()
        {
            return "Don't use the show() method\nUse openDialog() instead!";
        }
    }
    //----------------------------------------------------------------------------------------------------------------//
    @Override
    public void onDetachedFromWindow()
    {
        // Runs alongside the dismiss listener and restores orientation without checking whether
        // the Activity is finishing.
        super.onDetachedFromWindow();
        if (mIsAllowedToChangeOrientation)
        {
            restoreUserOriginalOrientation();
        }
    }
    //----------------------------------------------------------------------------------------------------------------//
    public void restoreUserOriginalOrientation()
    {
        // Passes back the value from the last save, or -1 if none was taken.
        mCallingActivity.setRequestedOrientation(mCurrentOrientationState);
    }
    //----------------------------------------------------------------------------------------------------------------//
    public void saveUserOriginalOrientation()
    {
        if (mCallingActivity != null && !mCallingActivity.isFinishing())
        {
            // Reads the requested orientation, not the current screen rotation, so restoring
            // returns the Activity to its own setting.
            mCurrentOrientationState = mCallingActivity.getRequestedOrientation();
        }
    }
    //----------------------------------------------------------------------------------------------------------------//
    /**
     * returns a handler for ui updates
     */
    protected Utils.StaticHandler getMyHandlerInstance()
    {
        // Built on the main looper with an empty handleMessage, so only posted Runnables do
        // anything.
        if (mStaticHandler == null)
        {
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                }
            };
        }

        return mStaticHandler;
    }
    //----------------------------------------------------------------------------------------------------------------//
    public boolean getIsCanOpen()
    {
        // In this class the answer is always false; subclasses can override it.
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------//
    /**
     * Called when orientation has changed, override to take custom actions
     */
    protected void onDialogOrientationChange(boolean isPortrait)
    {

    }

    //----------------------------------------------------------------------------------------------------------------//
    /**
     * Called when window focus state has changed, override to take custom actions
     */
    protected void onDialogFocusChange(boolean isFocused)
    {

    }
    //----------------------------------------------------------------------------------------------------------------//
    /**
     * Called when visibility changed for the dialog, override to take custom actions
     */
    protected void onDialogVisibilityChange(int visibility)
    {

    }
    //----------------------------------------------------------------------------------------------------------------//
    /**
     * Called when window visibility changed for the dialog, override to take custom actions
     */
    protected void onDialogWindowVisibilityChange(boolean isVisible)
    {

    }
    //----------------------------------------------------------------------------------------------------------------//
    public class ConfigurationHelperView extends View
    {
        //----------------------------------------------------------------------------------------------------------------//
        public ConfigurationHelperView(Context context)
        {
            super(context);

        }
        //----------------------------------------------------------------------------------------------------------------//
        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus)
        {
            super.onWindowFocusChanged(hasWindowFocus);

            // Forwards each window focus change of the dialog to the overridable hook.
            onDialogFocusChange(hasWindowFocus);
        }
        //----------------------------------------------------------------------------------------------------------------//
        @Override
        protected void onVisibilityChanged(View changedView, int visibility)
        {
            super.onVisibilityChanged(changedView, visibility);

            // The raw View visibility constant is passed through unchanged.
            onDialogVisibilityChange(visibility);
        }
        //----------------------------------------------------------------------------------------------------------------//
        @Override
        protected void onWindowVisibilityChanged(int visibility)
        {
            super.onWindowVisibilityChanged(visibility);

            // visible or gone
            if (visibility == View.VISIBLE)
            {
                onDialogWindowVisibilityChange(true);
            }
            else if (visibility == View.GONE || visibility == View.INVISIBLE)
            {
                onDialogWindowVisibilityChange(false);
            }
        }
        //----------------------------------------------------------------------------------------------------------------//
        @Override
        protected void onConfigurationChanged(Configuration newConfig)
        {
            super.onConfigurationChanged(newConfig);

            // Any orientation other than landscape, including undefined, is reported as portrait.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                onDialogOrientationChange(false);
            }
            else
            {
                onDialogOrientationChange(true);
            }
        }
        //----------------------------------------------------------------------------------------------------------------//

    }


}
