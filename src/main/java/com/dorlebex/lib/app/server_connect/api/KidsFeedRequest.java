/*
 * Collects per-kid feed settings into one JSON object keyed by kid id, so a single request can
 * cover several kids. Each addKidToRequest call builds one kid's entry, and toString returns the
 * whole object as JSON text.
 */
package com.dorlebex.lib.app.server_connect.api;

import com.dorlebex.lib.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class KidsFeedRequest {

    private JSONObject list = new JSONObject();

    public KidsFeedRequest() {
    }

    /**
     * Flags are sent as "1" or "0" strings and deviceType as a string, but maxItems stays a
     * number. Language is left out when null. Adding the same kidId again replaces that kid's
     * earlier entry.
     */
    public void addKidToRequest(int deviceType,
                                String kidId,
                                String displayedTime,
                                TimeFrameType timeFrameType,
                                int maxItems,
                                String language,
                                boolean showInNotification,
                                boolean isStoreAvailable,
                                String referral,
                                String version) {

        JSONObject kidObj = new JSONObject();

        try {
            kidObj.put("deviceType", String.valueOf(deviceType));
            kidObj.put("displayedTime", displayedTime);
            // A null timeFrameType throws NullPointerException here and is not caught, because the
            // catch only handles JSONException.
            kidObj.put("timeFrame", timeFrameType.toString());
            kidObj.put("maxItems", maxItems);
            kidObj.put("referral", referral);

            if (showInNotification) {
                kidObj.put("addToNotification", "1");
            } else {
                kidObj.put("addToNotification", "0");
            }

            if (language != null) {
                kidObj.put("language", language);
            }

            if (isStoreAvailable) {
                kidObj.put("hasDorlebexStore", "1");
            } else {
                kidObj.put("hasDorlebexStore", "0");
            }

            kidObj.put("versionCode", version);

            // putOpt skips the put when kidId is null, so that kid's entry is dropped without an
            // error.
            list.putOpt(kidId, kidObj);
        } catch (JSONException e) {
            AppLogger.printErrorLog("", "Error adding parameters to GetMultiKid feed");
        }
    }

    /**
     * toString returns the wire value, "start" or "end", which is what addKidToRequest sends;
     * name() still returns NEWER_THAN or OLDER_THAN.
     */
    public enum TimeFrameType {
        NEWER_THAN("start"),
        OLDER_THAN("end");

        private final String stringValue;

        TimeFrameType(String value) {
            this.stringValue = value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
