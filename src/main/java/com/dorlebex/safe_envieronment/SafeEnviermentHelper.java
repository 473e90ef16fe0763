/*
 * Drives a monitoring service from the app side and shows or hides the status-bar and
 * navigation-bar block windows. Each command method builds a Bundle with an int "commandKey" plus
 * any arguments and sends it through a Messenger obtained when the bound service connects; until
 * then, commands are dropped. startBlockMode starts and binds the service, sends command 1 and
 * shows both block views, while stopBlockMode sends command 4, unbinds and hides them. The block
 * and lock flags live in memory; saveSafeEnvironmentModes hands them to the application object,
 * and the last state enum is stored separately in shared preferences.
 */
package com.dorlebex.safe_envieronment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;

public class SafeEnviermentHelper {
    private final String TAG = SafeEnviermentHelper.class.getName();
    public static final String ANDROID_SETTINGS_ACTIVITY_PACKAGENAME = "com.android.settings";
    /**
     * Static, so each constructor call sets it and the static enableLouncherMode reads it; a
     * helper must be constructed before that method is used.
     */
    public static String LAUNCHER_ALIAS_ACTIVITY_NAME;


    /**
     * Saved by ordinal, so reordering these constants changes the meaning of values already
     * stored.
     */
    public enum SE_Prev_State {UNDEFINED, ACTIVE, NOT_ACTIVE}

    private Context mContext;
    /**
     * Handed to the service in the start intent so it can send messages back; they arrive on
     * incomingServiceMessageHandelr.
     */
    private Messenger mIncomingMessenger;
    /**
     * Set when the service connects and cleared when it disconnects; while null,
     * sendMessageToSafeEnviermentService sends nothing.
     */
    private Messenger mOutgoingMessenger;
    private MyServiceConnection mServiceConnection;
    private Handler incomingServiceMessageHandelr;


    //inner indicators
    private boolean mIsBlockModeActivated = false;
    private boolean mIsLockModeActivated = false;

    //extra views
    private StatusBarBlockView mBlockStatusBarView;
    private BottomActionBarBlockView mBottomActionBarBlockView;

    public SafeEnviermentHelper(Context mContext) {
        this.mContext = mContext;
        mBlockStatusBarView = new StatusBarBlockView(this.mContext);
        mBottomActionBarBlockView = new BottomActionBarBlockView(this.mContext);


        LAUNCHER_ALIAS_ACTIVITY_NAME = "com.dorlebex.HomeActivity";
        // Only prepares the handler for replies; no service is started or bound until
        // startBlockMode.
        initServiceAndConnection();
    }

    private void initServiceAndConnection() {
        incomingServiceMessageHandelr = new GeneralUtils.StaticHandler() {

            @Override
            public void handleMessage(Message message) {
                processIncomingMessage(message);
            }
        };

    }

    /**
     * The messenger is created once; the connection is created again after stopBlockMode unbinds
     * it. The service is started explicitly, so binding with flags 0 is enough to connect.
     */
    private void startServiceIfNeededAndBindConnection() {
        if (mIncomingMessenger == null)
            mIncomingMessenger = new Messenger(incomingServiceMessageHandelr);
        if (mServiceConnection == null)
            mServiceConnection = new MyServiceConnection();

        // The same intent both starts and binds the service, and it carries the reply messenger
        // under "Messenger".
        Intent intent = new Intent(mContext, SafeEnviermentMonitorService.class);
        intent.putExtra("Messenger", mIncomingMessenger);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (mServiceConnection != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }
            mContext.bindService(intent, mServiceConnection, 0);
        }

    }


    private void sendMessageToSafeEnviermentService(Bundle data) {

        try {
            Message msg = Message.obtain();

            msg.setData(data);
            // Nothing is sent, and no error is raised, before the service has connected, which is
            // why onServiceConnected repeats command 1.
            if (mOutgoingMessenger != null)
                mOutgoingMessenger.send(msg);
        } catch (Exception e) {
            AppLogger.printErrorLog(TAG, "Error Comunicating With Safe Envierment service Service :\n" + e.getMessage());
        }
    }

    // handle the message that came from the service
    private void processIncomingMessage(Message incomingMessage) {
        AppLogger.printInfoLog("Safe enviermnt comunicatin wit hactivity...");
        incomingMessage.getData();
    }


    // start blocking mode variation :
    public void startBlockMode() {
        mIsBlockModeActivated = true;
        //start service if it not started before
        startServiceIfNeededAndBindConnection();
        Bundle dataForService = new Bundle();
        dataForService.putInt("commandKey", 1);
        // Dropped if the service has not connected yet; onServiceConnected sends command 1 again
        // while block mode is still set.
        sendMessageToSafeEnviermentService(dataForService);
        //hide status and action bar
        blockStatusAndActionBar();
    }

    public void startLockMode() {
        // Only sets the flag; nothing is sent to the service and the launcher alias is left as it
        // is.
        mIsLockModeActivated = true; // set locking flag to true

    }


    public void stopBlockMode() {
        mIsBlockModeActivated = false;
        Bundle dataForService = new Bundle();
        // Sent before unbinding, while the connection is still held.
        dataForService.putInt("commandKey", 4);
        sendMessageToSafeEnviermentService(dataForService);
        if (mServiceConnection != null) {
            try {
                mContext.unbindService(mServiceConnection);
            } catch (Exception ignored) {
            }
            // The next start binds a new connection; the old one must not unbind again
            mServiceConnection = null;
        }
        //unlock status and action bar
        unBlockStatusBarAndActionBar();
    }

    public void flagBlockMode(boolean isBlockMode) {
        // Sets the flag only, with no service command and no view change; onServiceConnected,
        // onConfigurationChange and blockOnlyActionBar read it.
        mIsBlockModeActivated = isBlockMode;
    }

    public void flagLockMode(boolean isLockMode) {
        mIsLockModeActivated = isLockMode;
    }

    public void stopLockMode(Context ctx) {
        mIsLockModeActivated = false; // set locking flag to false
        disableLouncherMode(ctx);  // disable the louncher lock mode
    }

    public void stoptSafeEnvironmentBlokingTemporary(int timeInSec) {
        Bundle dataForService = new Bundle();
        dataForService.putInt("commandKey", 3);
        // The delay is passed on unchanged from the caller.
        dataForService.putInt("tempStopDelay", timeInSec);
        sendMessageToSafeEnviermentService(dataForService);
    }

    public void addPackageToTemporaryAllowedList(String packageName) {

        Bundle dataForService = new Bundle();
        dataForService.putString("alloweActivityORPackage", packageName);
        // Same command as the two-argument overload, with -1 in place of a caller-given time.
        dataForService.putLong("allowedTime", -1);
        dataForService.putInt("commandKey", 5);
        sendMessageToSafeEnviermentService(dataForService);
    }

    public void addPackageToTemporaryAllowedList(String packageName, int timeInMilSec) {
        Bundle dataForService = new Bundle();
        dataForService.putString("alloweActivityORPackage", packageName);
        // The int time is widened to long, matching the key type used by the one-argument
        // overload.
        dataForService.putLong("allowedTime", timeInMilSec);
        dataForService.putInt("commandKey", 5);
        sendMessageToSafeEnviermentService(dataForService);
    }

    public void removePackageFromAllowedList(String packageName) {
        Bundle dataForService = new Bundle();
        dataForService.putString("alloweActivityORPackage", packageName);
        dataForService.putInt("commandKey", 7);
        sendMessageToSafeEnviermentService(dataForService);
    }

    public void addPackageToBlockedList(String packageName) {
        Bundle dataForService = new Bundle();
        // Uses the same package key as the allowed-list commands, so only commandKey tells the
        // service which list is meant.
        dataForService.putString("alloweActivityORPackage", packageName);
        dataForService.putInt("commandKey", 10);
        sendMessageToSafeEnviermentService(dataForService);

    }

    public void removePackageFromBlockedList(String packageName) {

        Bundle dataForService = new Bundle();
        dataForService.putString("alloweActivityORPackage", packageName);
        dataForService.putInt("commandKey", 12);
        sendMessageToSafeEnviermentService(dataForService);

    }

    public void clearTemporaryPackageAllowedList() {
        Bundle dataForService = new Bundle();
        dataForService.putInt("commandKey", 9);
        sendMessageToSafeEnviermentService(dataForService);
    }

    public void notifySafeEnvironmentSessionHaveBeenChanged() {
        Bundle dataForService = new Bundle();
        dataForService.putInt("commandKey", 11);
        sendMessageToSafeEnviermentService(dataForService);
    }

    // function to update the state i safe mode section
    public void setTimerIsUp(boolean isUp) {

        Bundle dataForService = new Bundle();
        dataForService.putBoolean("timerIsUpKey", isUp);
        dataForService.putInt("commandKey", 13);
        sendMessageToSafeEnviermentService(dataForService);
    }

    // private helper classes
    private class MyServiceConnection implements ServiceConnection {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mOutgoingMessenger = new Messenger(service);
            // Commands sent before binding finished were dropped, so command 1 is sent again here
            // if block mode is still on.
            if (!mIsBlockModeActivated)
                return;
            Bundle dataForService = new Bundle();
            dataForService.putInt("commandKey", 1);
            sendMessageToSafeEnviermentService(dataForService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later commands are dropped until a new connection delivers a messenger.
            mOutgoingMessenger = null;
            // Only the current connection unbinds itself. After stopBlockMode has unbound and
            // cleared the field, a late callback on the old connection does nothing more.
            if (mServiceConnection == this) {
                try {
                    mContext.unbindService(mServiceConnection);
                } catch (Exception ignored) {
                }
            }
        }

    }

    // louncher lock mode methods :
    public static void enableLouncherMode(Context context) {
        ComponentName compName = new ComponentName(context, LAUNCHER_ALIAS_ACTIVITY_NAME);
        // DONT_KILL_APP keeps the app process running while the component's enabled state changes.
        context.getPackageManager().setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void disableLouncherMode(Context context) {
        ComponentName compName = new ComponentName(context, LAUNCHER_ALIAS_ACTIVITY_NAME);
        context.getPackageManager().setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    // utils
    // isMeDefaultLouncher -  returi if the current home activity is currently your activity
    public boolean isMeDefaultLouncher() {
        String defLauncherName = DeviceUtils.getCurrentDefaultLauncherPackageName(mContext);
        // Compares package names only, so any home activity of this app counts; a null result
        // gives false.
        return defLauncherName != null && defLauncherName.equals(mContext.getPackageName());
    }

    // isDefaultLouncherExist -  returi if the current home activity is currently exist
    public boolean isDefaultLouncherExist() {
        String defLauncherName = DeviceUtils.getCurrentDefaultLauncherPackageName(mContext);
        return defLauncherName != null;
    }

    // isBlockModeActivated - return if the bloking mode is acivated
    public boolean getIsBlockModeActivated() {
        return mIsBlockModeActivated;
    }

    // isLockModeActivated - return if the locking mode is acivated
    public boolean getIsLockModeActivated() {
        return mIsLockModeActivated;
    }

    // prev save state
    public void saveLastSaveEnviornmentState(SE_Prev_State state) {
        SharedPreferencesUtils.removeSharedPreferencesData(mContext, "CHILD_LOCK_LAST_SAFE_MODE_STATE");
        // Stored as the ordinal in string form, so ACTIVE becomes "1"; the old entry is removed
        // first.
        SharedPreferencesUtils.saveSharedPreferencesData(mContext, "CHILD_LOCK_LAST_SAFE_MODE_STATE", String.valueOf(state.ordinal()));
    }


    public SE_Prev_State getLastSaveEnviornmentActiveState() {
        // With nothing stored, the default "0" maps to UNDEFINED.
        String SE_State_Index = SharedPreferencesUtils.loadSharedPreferencesData(mContext, "CHILD_LOCK_LAST_SAFE_MODE_STATE", "0");
        return SE_Prev_State.values()[Integer.parseInt(SE_State_Index)];


    }


    public static void openLouncherSelectionDialog(Context context) {
        // A MAIN intent with the HOME and DEFAULT categories opens the home screen; when no
        // default is set, the system asks the user to choose one.
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        selector.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(selector);
    }

    public void saveSafeEnvironmentModes() {
        // The array holds the block flag at index 0 and the lock flag at index 1.
        DorlebexApplication.getApplicationInstance().updateSession(new boolean[]{mIsBlockModeActivated, mIsLockModeActivated});
    }

    /// block status bar and blocking action bar cases area

    /// method to block the status bar and the action bar
    public void blockStatusAndActionBar() {


        // Views are recreated only if null; the bottom view ignores repeated showDialog calls
        // while its window is added.
        if (mBlockStatusBarView == null)
            mBlockStatusBarView = new StatusBarBlockView(mContext);
        mBlockStatusBarView.showDialog();


        if (mBottomActionBarBlockView == null)
            mBottomActionBarBlockView = new BottomActionBarBlockView(mContext);

        mBottomActionBarBlockView.showDialog();


    }

    /// method to unblock the status bar and the action bar
    public void unBlockStatusBarAndActionBar() {
        if (mBlockStatusBarView != null)
            mBlockStatusBarView.removeDialog();

        if (mBottomActionBarBlockView != null)
            mBottomActionBarBlockView.removeDialog();
    }

    public void onConfigurationChange(Configuration newConfig) {
        // Only the bottom bar is laid out again for the new orientation, and only while block mode
        // is on.
        if (getIsBlockModeActivated()) {
            if (mBottomActionBarBlockView != null) {
                mBottomActionBarBlockView.onConfigurationChange(newConfig);
            }
        }
    }

    public void blockOnlyActionBar() {

        // Does nothing unless block mode is on, while unBlockOnlyActionBar removes the bar without
        // that check.
        if (getIsBlockModeActivated()) {
            if (mBottomActionBarBlockView == null)
                mBottomActionBarBlockView = new BottomActionBarBlockView(mContext);

            mBottomActionBarBlockView.showDialog();
        }
    }

    public void unBlockOnlyActionBar() {

        if (mBottomActionBarBlockView != null)
            mBottomActionBarBlockView.removeDialog();


    }

}
