/*
 * Keeps one process-wide map of named analytics parameters that any caller can set and dump to the
 * debug log. The keys are the display names held by LOG_EVENT_KEYS, not the enum constants.
 */
package com.dorlebex.event_logger.log_helpers;

import com.dorlebex.lib.util.AppLogger;

import java.util.HashMap;

public class LogBuilder {

    private static final String TAG = LogBuilder.class.getSimpleName();
    private static HashMap<String, String> sLogEventParametersHashMap = new HashMap<>();

    public static void setParameter(LOG_EVENT_KEYS key, String value) {
        // Null keys and null values are ignored, so an entry can never be cleared through this
        // method.
        if (key != null && value != null) {

            // Setting the current screen first copies the previous current screen into
            // LAST_SCREEN. For example, setting Home and then Feed leaves Screen Name=Feed and
            // Calling Screen=Home. On the very first call, Calling Screen maps to null.
            if (key == LOG_EVENT_KEYS.CURRENT_SCREEN) {
                sLogEventParametersHashMap.put(LOG_EVENT_KEYS.LAST_SCREEN.getName(), sLogEventParametersHashMap.get(key.getName()));
            }

            sLogEventParametersHashMap.put(key.getName(), value);

        }
    }


    public static void printData() {
        AppLogger.printDebbugLog(TAG, "**** LogBuilder ****");

        for (String key : sLogEventParametersHashMap.keySet()) {
            String value = sLogEventParametersHashMap.get(key);
            AppLogger.printDebbugLog(TAG, ">> " + key + " = " + value);

        }

    }


    public enum LOG_EVENT_KEYS {
        LAST_SCREEN("Calling Screen"),
        CURRENT_SCREEN("Screen Name");
        private String mKey;

        private LOG_EVENT_KEYS(String key) {
            this.mKey = key;
        }

        public String getName() {
            return mKey;
        }

    }
}
