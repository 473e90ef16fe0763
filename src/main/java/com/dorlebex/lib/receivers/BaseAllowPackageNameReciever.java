/*
 * Builds broadcast intents that ask for a package to be allowed, either permanently or for a
 * limited time, both under one action string; the base onReceive does nothing with what it gets.
 * The TYPE_KEY extra tells the two requests apart, and a receiver must read it before looking for
 * the time-limit extra.
 */
package com.dorlebex.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base 'allow access to application' reciever; builds the intents that ask to allow a package.
 */
public class BaseAllowPackageNameReciever extends BroadcastReceiver {
    protected static final String TAG = BaseAllowPackageNameReciever.class.getName();

    protected static final String ADD_PACKAGE_TO_SAFE_ENV_ALLOWED = "add_allowed";
    protected static final String ADD_PACKAGE_TO_SAFE_ENV_ALLOWED_TEMPORAY = "add_temp_allowed";
    protected static final String ACTION = "com.dorlebex.action.ADD_PACKAGE_TO_ALLOWED";
    protected static final String PACKAGE_NAME_KEY = "packageNameKey";
    protected static final String TYPE_KEY = "TYPE_KEY";
    protected static final String TIME_LIMIT_KEY = "timeLimmitKey";

    @Override
    public void onReceive(Context context, Intent intent) {};

    public static Intent createSendIntent(String packageName) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(TYPE_KEY, ADD_PACKAGE_TO_SAFE_ENV_ALLOWED);
        intent.putExtra(PACKAGE_NAME_KEY, packageName);
        return intent;
    }

    /**
     * The limit goes into TIME_LIMIT_KEY as the int hours passed in, unchecked, so zero or
     * negative values pass through unchanged.
     */
    public static Intent createSendIntent(String packageName, int timeLimmitHours) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(TYPE_KEY, ADD_PACKAGE_TO_SAFE_ENV_ALLOWED_TEMPORAY);
        intent.putExtra(PACKAGE_NAME_KEY, packageName);
        intent.putExtra(TIME_LIMIT_KEY, timeLimmitHours);
        return intent;
    };
}
