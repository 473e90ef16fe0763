/*
 * Copies this build's resource flags and strings into the static settings of DorlebexApplication
 * after the parent's own initialisation. It also passes the debug and event-logging flags to
 * AppLogger and DorlebexEventManager so they take effect at once.
 */
package com.dorlebex;

import android.content.Context;

import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.lib.event_loger.DorlebexEventManager;
import com.dorlebex.lib.util.AppLogger;

/**
 * Application subclass that fills the static DorlebexApplication settings from this build's boolean
 * and string resources.
 */
public class DorlebexGooglePlayApplication extends DorlebexApplication {

    private static final String TAG = DorlebexGooglePlayApplication.class.getSimpleName();

    /* (non-Javadoc)
     * @see com.dorlebex.application.DorlebexApplication#initProperties(android.content.Context)
     */
    @Override
    public void initProperties(Context context) {
        // The parent runs first, so any value it assigns to these fields is replaced by the
        // resource value read below.
        super.initProperties(context);
        try {
            if (context != null) {
                if (context.getResources() != null) {
                    DorlebexApplication.IS_DEBUG_MODE_ACTIVE = context.getResources().getBoolean(com.dorlebex.google.R.bool.PROPERTY_IS_DEBUG_MODE_ACTIVE);
                    // AppLogger keeps its own flag, so it gets a copy here; a later change to
                    // IS_DEBUG_MODE_ACTIVE alone does not reach the logger.
                    AppLogger.IS_DEBBUG_MODE = DorlebexApplication.IS_DEBUG_MODE_ACTIVE;

                    DorlebexApplication.IS_DISABLE_LOGGING_EVENTS = context.getResources().getBoolean(com.dorlebex.google.R.bool.PROPERTY_IS_DISSABLE_EVENTS_LOGGING);
                    // As with the logger, the event manager is told directly, because it does not
                    // read the DorlebexApplication field.
                    DorlebexEventManager.setDisableLoggingEvents(DorlebexApplication.IS_DISABLE_LOGGING_EVENTS);

                    DorlebexApplication.IS_USING_GOOGLE_PLAY_BILLING = context.getResources().getBoolean(com.dorlebex.google.R.bool.PROPERTY_IS_USING_GOOGLE_PLAY_BILLING);
                    DorlebexApplication.IS_DORLEBEX_STORE_STAND_ALONE = context.getResources().getBoolean(com.dorlebex.google.R.bool.PROPERTY_IS_DORLEBEX_STORE_STAND_ALONE);
                    DorlebexApplication.IS_OEM = context.getResources().getBoolean(com.dorlebex.google.R.bool.PROPERTY_IS_OEM);

                    DorlebexApplication.DEVICE_REFFERAL = context.getResources().getString(com.dorlebex.google.R.string.PROPERTY_APPLICATION_REFFERAL);

                    DorlebexApplication.SERVER_CONNECTION_URL = context.getResources().getString(com.dorlebex.google.R.string.PROPERTY_SERVER_CONNECTION_URL);
                }
            }
        } catch (Exception e) {
            // A failure part way through, such as a missing resource, leaves the fields set before
            // it updated and the later ones at their earlier values.
            AppLogger.printErrorLog(TAG, "Error when trying to get resource for setting debug mod logger: " + e.getMessage());
        }
    }
}
