/*
 * A test screen that launches a hard-coded external app and logs, for three seconds, which process
 * is in the foreground along with that app's package details. initActivity creates a handler, gets
 * the launch intent for the package, posts a polling Runnable with zero delay and then starts the
 * app. If the package has no launch intent, nothing is posted and nothing is started. onCreate
 * only inflates the layout.
 */
package com.dorlebex.ui.activities.test_activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorlebex.R;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;

import java.util.List;

public class NoMoreConflictsTestActivity extends FragmentActivity
{

    private final String TAG = NoMoreConflictsTestActivity.class.getSimpleName();
    /**
     * The handler that runs the polling Runnable.
     */
    private GeneralUtils.StaticHandler mStaticHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_more_conflicts_activity_layout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    private void initActivity()
    {
        mStaticHandler = new GeneralUtils.StaticHandler();

        Intent launchIntent = DeviceUtils.getLaunchIntentForPackageName(this, "radiotime.player");
        if (launchIntent != null)
        {
            // This time is taken before posting, so the three-second window counts from here and
            // not from when run starts.
            final long time = System.currentTimeMillis();
            mStaticHandler.postDelayed(new Runnable()
            {
                public void run()
                {
                    // Repeats back to back until 3000 ms past time, doing the process scan and the
                    // package lookup again on each pass.
                    while (time + 3000 > System.currentTimeMillis()) //checks for 3 seconds
                    {
						ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> pids = am
                                .getRunningAppProcesses();
                        // getRunningAppProcesses may return null or an empty list; either one
                        // skips the scan for that pass.
                        if (pids != null && !pids.isEmpty())
                        {
                            for (int i = 0; i < pids.size(); i++)
                            {
                                // Only the first process with foreground importance is logged, and
                                // the break then ends the scan for this pass.
                                if (pids.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                                {
                                    AppLogger.printDebbugLog(TAG, ">>>TEST **************************************");
                                    AppLogger.printDebbugLog(TAG, ">>>TEST : processName = " + pids.get(i).processName);
                                    AppLogger.printDebbugLog(TAG, ">>>TEST : uid = " + pids.get(i).uid);

                                    String[] packagesList = pids.get(i).pkgList;
                                    // pkgList can be null, so the package-name loop is guarded.
                                    if (packagesList != null)
                                    {
                                        for (String packageName : packagesList)
                                        {
                                            AppLogger.printDebbugLog(TAG, ">>>TEST : packageName = " + packageName);
                                        }
                                    }

                                    break;
                                }
                            }
                        }

                        PackageManager pm = getPackageManager();
                        try
                        {
                            AppLogger.printDebbugLog(TAG, ">>>TEST *********************");
                            // GET_META_DATA asks for the meta-data bundle to be included in the
                            // returned ApplicationInfo, but only the process name, uid and package
                            // name are logged.
                            ApplicationInfo applicationInfo = pm.getApplicationInfo("radiotime.player", PackageManager.GET_META_DATA);
                            AppLogger.printDebbugLog(TAG, ">>>TEST : applicationInfo, processName = " + applicationInfo.processName);
                            AppLogger.printDebbugLog(TAG, ">>>TEST : applicationInfo, uid = " + applicationInfo.uid);
                            AppLogger.printDebbugLog(TAG, ">>>TEST : applicationInfo, packageName = " + applicationInfo.packageName);
                        } catch (PackageManager.NameNotFoundException e)
                        {
                            // If the package is not installed, the stack trace is printed and the
                            // polling loop carries on.
                            e.printStackTrace();
                        }
                    }
                }
            }, 0L);


            // The app launch comes after the post, so the Runnable is already queued when the
            // other app is started.
            startActivity(launchIntent);
        }
    }

}
