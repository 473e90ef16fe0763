/*
 * Starts and stops a block mode and a combined block-and-lock mode on behalf of an activity. When
 * a precondition is missing, it opens a system settings screen or the launcher chooser, and it
 * picks the flow up again when the activity resumes. handleBlockModeLogics and
 * handleBlockAndLockLogics set in-progress flags, then either start the mode or launch a settings
 * screen alongside an instruction dialog. onResumeHandle closes those dialogs and calls
 * continueHandleSafeEnvironmentModeLogics, which reads the flags to choose the next step. The four
 * boolean flags are the state shared between these calls, and they can be saved to and restored
 * from shared preferences. Starting or stopping a mode updates the application's session, the top
 * bar view and the enabled state of the phone state receiver.
 */
package com.dorlebex.safe_envieronment;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.safe_envieronment.call_blocker.PhoneStateBroadcastReciever;
import com.dorlebex.ui.custom_views.TopBar;
import com.dorlebex.ui.dialogs.LolipopStatsDialog;
import com.dorlebex.ui.dialogs.safe_environment_instruction_dialogs.ClearDefaultDialog;
import com.dorlebex.ui.dialogs.safe_environment_instruction_dialogs.SettingLauncherInstructionPopup;

import java.util.List;

/**
 * One instance serves one Context and TopBar. The context is used both to launch settings
 * activities and to build the dialogs.
 */
public class SafeEnvironmentManager {
    private final static String TAG = SafeEnvironmentManager.class.getSimpleName();

    private LolipopStatsDialog mLolipopStatsDialog = null;
    private ClearDefaultDialog mClearDefaultDialog = null;
    private SettingLauncherInstructionPopup mLauncherInstructionPopup = null;
    private Context mContext = null;
    private TopBar mTopBar = null;

    //for keeping some state we handle in the safe environment - whent eh activity pause and resume and activity pass/stop a given mode
    private boolean mIsSetLauncherInvoked = false;
    /**
     * Set when another app was the default launcher and its app details screen was opened; it is
     * consumed by the next continue call.
     */
    private boolean mIsClearDefaultInvoked = false;
    /**
     * Set while block-and-lock handling is in progress. It is cleared by each continue call that
     * sees it, and by stopLockMode.
     */
    private boolean mIsHandleBlockAndLockMode = false;
    /**
     * Set while block handling is in progress and cleared only by stopBlockMode, so each continue
     * call re-runs handleBlockModeLogics until then.
     */
    private boolean mIsHandleBlockMode = false;


    /**
     * The dialogs are created once here. closeSystemDialogs and the handle methods reuse them.
     * topBarView may be null, and startBlockMode and stopBlockMode check for that.
     */
    public SafeEnvironmentManager(Context context, TopBar topBarView) {
        mContext = context;
        mLolipopStatsDialog = new LolipopStatsDialog(mContext);
        mClearDefaultDialog = new ClearDefaultDialog(mContext);
        mLauncherInstructionPopup = new SettingLauncherInstructionPopup(context);
        mTopBar = topBarView;
    }

    @SuppressLint("InlinedApi")
    public void continueHandleSafeEnvironmentModeLogics() {
        // The flag is cleared first. Each branch that still needs the flow calls
        // handleBlockAndLockLogics, which sets it again.
        if (mIsHandleBlockAndLockMode) { //block and lock case!!!!
            mIsHandleBlockAndLockMode = false;
            // On return from the other launcher's details screen, the flow restarts only if no
            // default launcher remains, which then leads to the launcher chooser. If a default is
            // still set, nothing more happens on this pass.
            if (mIsClearDefaultInvoked) {
                mIsClearDefaultInvoked = false;
                SafeEnviermentHelper.enableLouncherMode(mContext);  //need to enable launcher mode

                if (DeviceUtils.getCurrentDefaultLauncherPackageName(mContext) == null) {  //need to check if have default - and if not - call appropratee method.
                    handleBlockAndLockLogics();
                }
            } else if (mIsSetLauncherInvoked) { //just for sure - as we using that only in launcher case.
                // On return from the launcher chooser, the flow is re-run only when this app has
                // become the default. Any other choice ends the pass.
                mIsSetLauncherInvoked = false;
                SafeEnviermentHelper.enableLouncherMode(mContext);
                String currantDefaultLauncherPackageName = DeviceUtils.getCurrentDefaultLauncherPackageName(mContext);
                if (currantDefaultLauncherPackageName != null && currantDefaultLauncherPackageName.equals(mContext.getPackageName())) //we set default as dorlebex and now we need to check if usage stats allowed or not and ro invoke appropriate method.
                {
                    handleBlockAndLockLogics();  //if dorlebex set as default we need to invoke method again - so we can check if usage stats allowed or not.
                }
            } else {//case when it is came from pause/resume or from dialog
                // This branch is reached when neither settings round trip was flagged. On Lollipop
                // and later, lock mode starts only if a usage stats query over the last 1000*60*15
                // = 900000 ms returns entries, which shows that usage access works.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //right now here we go just in case when usage stats allowed
                    long currentTime = System.currentTimeMillis();
                    UsageStatsManager mSystemService = (UsageStatsManager) (mContext.getSystemService(Context.USAGE_STATS_SERVICE));

                    // We get usage stats for the last 15 minutes
                    List<UsageStats> stats = mSystemService.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 1000 * 60 * 15, currentTime);
                    if (stats != null && !stats.isEmpty()) {
                        startLockMode();
                    }
                } else {
                    startLockMode();
                }
            }
        } else if (mIsHandleBlockMode) {   //block case
            // handleBlockModeLogics sets the flag again and either starts block mode or reopens
            // the settings screen, so this repeats on each resume until stopBlockMode runs.
            handleBlockModeLogics();
        }

        if (mLolipopStatsDialog.isShowing()) { //this is the case when we handle block mode when usage stats in setting is on, and we returning from it to dorlebex and user not pressed on OK so our approach will be handle block mode again
            mIsHandleBlockMode = true;
        }
    }


    /**
     * Method for handling start of block mode
     */
    public void handleBlockModeLogics() {
        //remember that block mode handling is in progress
        mIsHandleBlockMode = true;

        // On Lollipop and later, block mode needs usage access. Without it, the usage access
        // screen and an instruction dialog are opened and the flag stays set, so a later resume
        // retries. An exception from the check or the launch is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (DeviceUtils.isDeviceUsageStatsEnabled(mContext)) {
                    startBlockMode();
                } else {
                    Intent openSettingIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    mContext.startActivity(openSettingIntent);
                    mLolipopStatsDialog.openDialog();
                }
            } catch (Exception ex){
                AppLogger.printErrorLog(TAG, "Error when Checking if usage statistics enabled: ");
            }

        } else {
            startBlockMode();
        }
    }


    /**
     * Method for handling logics of lock and block mode
     */
    public void handleBlockAndLockLogics() {
        //remember that block and lock mode handling is in progress
        mIsHandleBlockAndLockMode = true;

        SafeEnviermentHelper.enableLouncherMode(mContext);

        String currentDefaultLauncherPackageName = DeviceUtils.getCurrentDefaultLauncherPackageName(mContext);
        // The current default launcher selects one of three paths: another app's details screen,
        // so the user can clear its default; the launcher chooser when none is set; or the lock
        // mode checks when this app is the default.
        if (currentDefaultLauncherPackageName != null && !currentDefaultLauncherPackageName.equals(mContext.getPackageName())) //we set default as non dorlebex case
        {
            mIsClearDefaultInvoked = true;

            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + currentDefaultLauncherPackageName));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
            mClearDefaultDialog.openDialog();

        } else if (currentDefaultLauncherPackageName == null) {
            // This flag tells the next continue call to check whether the user picked this app as
            // the default.
            mIsSetLauncherInvoked = true;
            mLauncherInstructionPopup.openDialog();
            SafeEnviermentHelper.openLouncherSelectionDialog(mContext);
        } else if (currentDefaultLauncherPackageName != null && currentDefaultLauncherPackageName.equals(mContext.getPackageName())) {
            //invoke lock mode logics:
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This is the same usage access check as in block mode. On failure, the
                // in-progress flag stays set, so the resume path returns here.
                try {
                    if (DeviceUtils.isDeviceUsageStatsEnabled(mContext)) {
                        startLockMode();
                    } else {
                        Intent openSettingIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        mContext.startActivity(openSettingIntent);
                        mLolipopStatsDialog.openDialog();
                    }
                } catch (Exception ex){
                    AppLogger.printErrorLog(TAG, "Error when Checking if usage statistics enabled: ");
                }
            } else {
                startLockMode();
            }
        }
    }

    /**
     * Block mode starts first, so the session is updated twice: once inside startBlockMode before
     * lock mode is on, and once here with both helper states.
     */
    @SuppressWarnings("MissingPermission")
    public void startLockMode() {
        startBlockMode();
        DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().startLockMode();
        DorlebexApplication.getApplicationInstance().updateSession(new boolean[]{DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated(), DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsLockModeActivated()});
    }


    /**
     * The session receives a two-element array, block activated then lock activated, read back
     * from the helper after the change. Enabling the phone state receiver uses DONT_KILL_APP, and
     * a failure there is ignored.
     */
    public void startBlockMode() {
        DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().startBlockMode();
        DorlebexApplication.getApplicationInstance().updateSession(new boolean[]{DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated(), DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsLockModeActivated()});
        if (mTopBar != null) {
            mTopBar.setSafeEnviermentActivatedView();
        }

        try {
            ComponentName receiver = new ComponentName(mContext, PhoneStateBroadcastReciever.class);
            PackageManager pm = mContext.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {

        }
    }

    /**
     * The session is updated only when isForced is true. Otherwise the helper state changes
     * without a session refresh here. The receiver is disabled with the same ignored-failure
     * handling as in startBlockMode.
     */
    public void stopBlockMode(boolean isForced) {
        mIsHandleBlockMode = false;

        DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stopBlockMode();
        if (isForced) {
            DorlebexApplication.getApplicationInstance().updateSession(new boolean[]{DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated(), DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsLockModeActivated()});
        }
        if (mTopBar != null) {
            mTopBar.setSafeEnviermentDeActivatedView();
        }

        try {
            ComponentName receiver = new ComponentName(mContext, PhoneStateBroadcastReciever.class);
            PackageManager pm = mContext.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {

        }
    }

    /**
     * Lock mode stops before block mode. With isForced true, the session is updated twice: first
     * with lock off, then inside stopBlockMode with both off.
     */
    public void stopLockMode(boolean isForced) {
        mIsHandleBlockAndLockMode = false;

        DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().stopLockMode(mContext);
        if (isForced) {
            DorlebexApplication.getApplicationInstance().updateSession(new boolean[]{DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsBlockModeActivated(), DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().getIsLockModeActivated()});
        }
        stopBlockMode(isForced);
    }

    /**
     * The instruction dialogs are closed before the pending flow is continued from the flags.
     */
    public void onResumeHandle()
    {
        closeSystemDialogs(true);
        continueHandleSafeEnvironmentModeLogics();
    }

    /**
     * With true, the usage stats, clear-default and launcher instruction dialogs are all closed;
     * with false, only the launcher instruction popup is closed.
     */
    public void closeSystemDialogs(boolean isClearDefaultDialog) {
        if (isClearDefaultDialog) {
            if (mLolipopStatsDialog != null) {
                mLolipopStatsDialog.closeDialog();
            }
            if (mClearDefaultDialog != null) {
                mClearDefaultDialog.closeDialog();
            }
        }
        if (mClearDefaultDialog != null) {
            mLauncherInstructionPopup.closeDialog();
        }
    }


    /**
     * Each flag is stored under a key equal to its field name, with a separate apply per key.
     * restorePrevSafeEnvSetState reads the same keys, so the two lists must match.
     */
    public void saveCurrentSafeEnvSetState(Context context) {
        saveSharedBooleanState(context, "mIsSetLauncherInvoked", mIsSetLauncherInvoked);
        saveSharedBooleanState(context, "mIsClearDefaultInvoked", mIsClearDefaultInvoked);
        saveSharedBooleanState(context, "mIsHandleBlockAndLockMode", mIsHandleBlockAndLockMode);
        saveSharedBooleanState(context, "mIsHandleBlockMode", mIsHandleBlockMode);
    }

    /**
     * A missing key or a null context yields false, so a first run restores with no flow in
     * progress.
     */
    public void restorePrevSafeEnvSetState(Context context) {
        this.mIsSetLauncherInvoked = loadSharedBooleanState(context, "mIsSetLauncherInvoked");
        this.mIsClearDefaultInvoked = loadSharedBooleanState(context, "mIsClearDefaultInvoked");
        this.mIsHandleBlockAndLockMode = loadSharedBooleanState(context, "mIsHandleBlockAndLockMode");
        this.mIsHandleBlockMode = loadSharedBooleanState(context, "mIsHandleBlockMode");
    }


    /**
     * A null context or key name skips the write without any error.
     */
    private static void saveSharedBooleanState(Context context, String prefName, boolean value) {
        if (context != null) {
            SharedPreferences mSaveState = context.getSharedPreferences("kidoszSharedPRefs", Context.MODE_PRIVATE);
            if (prefName != null) {
                SharedPreferences.Editor mEditor = mSaveState.edit();
                mEditor.putBoolean(prefName, value);
                mEditor.apply();
            }
        }
    }

    private static boolean loadSharedBooleanState(Context context, String prefName) {
        if (context != null && prefName != null) {
            SharedPreferences mSaveState = context.getSharedPreferences("kidoszSharedPRefs", Context.MODE_PRIVATE);
            return mSaveState.getBoolean(prefName, false);
        } else {
            return false;
        }
    }
}
