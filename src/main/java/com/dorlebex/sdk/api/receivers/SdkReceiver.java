/*
 * Matches newly installed packages against stored click records and reports attributed installs.
 * getIntentFilter builds the PACKAGE_ADDED filter with the "package" data scheme, and register
 * attaches the receiver to the application context only once. onReceive ignores app updates, then
 * loads and deletes the click record for the package. It logs a sponsored install event only when
 * the install came within the configured wait after the click.
 */
package com.dorlebex.sdk.api.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.structure.IsEventRecord;

/**
 * Install attribution: when a package is added, a recorded click on that promoted app (made in
 * the configured time window) is reported as an install and dropped.
 */
public class SdkReceiver extends BroadcastReceiver {

    private static final String TAG = SdkReceiver.class.getSimpleName();

    /**
     * Application context this receiver is registered on; used to skip a second registration.
     */
    private Context mRegisteredContext;

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        return filter;
    }

    /** Registers this receiver at run time once (manifest receivers miss it from Android O). */
    public void register(Context context, IntentFilter filter) {
        // Comparing application contexts makes calls from different activities of the same app
        // count as one registration.
        if (context == null || mRegisteredContext == context.getApplicationContext()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, run-time registration requires an export flag; EXPORTED lets the
            // system's package broadcast reach the receiver.
            appContext.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(this, filter);
        }
        mRegisteredContext = appContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            return;
        }
        // An update of an installed app is not a new install.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        Uri data = intent.getData();
        // The data URI has the form package:<name>, so its scheme-specific part is the package
        // name.
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        if (packageName == null) {
            return;
        }
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        IsEventRecord record = databaseManager.getIsEventTable().loadRecord(packageName);
        if (record == null) {
            return;
        }
        // The record is deleted before the time check. A late or unparsable click is therefore
        // dropped without a report, and a second broadcast for the same package finds no record.
        databaseManager.getIsEventTable().deleteRecord(packageName);

        // Default window when no properties are stored: 24 * 60 * 60000 = 86,400,000 ms, one day.
        long maxWait = 24 * 60 * 60000L;
        PropertiesObj properties = databaseManager.getConfigTable().loadAppProperties();
        if (properties != null) {
            maxWait = properties.getGPSMaxTimeToWaitForInstall();
        }
        long clickTime;
        try {
            clickTime = Long.parseLong(record.getTimeStamp());
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG, "Bad click time for " + packageName);
            return;
        }
        // Example: with the default window, an install one hour (3,600,000 ms) after the click is
        // reported, and an install two days later is not.
        if (System.currentTimeMillis() - clickTime <= maxWait) {
            EventManager.getInstance(context).logSponsoredContentInstallEvent(context, record.getWidgetType(),
                    record.getStyleId(), record.getName(), record.getAdvertiserId(), packageName, record.getPositionIndex());
        }
    }
}
