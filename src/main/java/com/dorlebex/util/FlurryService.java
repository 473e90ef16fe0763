/*
 * A Service that clients cannot bind to, whose lifetime frames one Flurry analytics session:
 * creation starts the session and destruction ends it.
 */
package com.dorlebex.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.flurry.android.FlurryAgent;

/**
 * Service used for Flurry tracking events so that we can have correct session count and length.
 *
 */
public class FlurryService extends Service {

    //Boolean flag to indicate if the Service is running
    private static boolean _isRunning = false;

    /**
     * The static flag is cleared in onDestroy, so each onCreate after a stop starts a new
     * session, and every onDestroy ends one.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        //If the service is not yet running start the Flurry session
        if (_isRunning == false) {
            _isRunning = true;
            startSession();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSession();
        _isRunning = false;
    }

    /**
     * Returns null so clients cannot bind; the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starting a new Flurry Session
     */
    private void startSession() {
        new FlurryAgent.Builder().build(this, FlurryStrings.FLURRY_API_KEY);
        FlurryAgent.onStartSession(this);
    }

    /**
     * Stopping the Flurry Session
     */
    private void stopSession() {
        FlurryAgent.onEndSession(this);
    }
}
