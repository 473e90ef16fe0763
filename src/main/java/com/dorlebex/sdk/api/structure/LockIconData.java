/*
 * Holds a lock icon's name and icon URL. It is built either from a JSON object with named fields,
 * or from a row array whose columns are found through a name-to-index map like the one ContentData
 * builds from its header row.
 */
package com.dorlebex.sdk.api.structure;

import android.content.Context;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockIconData {

    private String mIconURL;
    private String mName;
    private final String TAG = LockIconData.class.getSimpleName();

    public LockIconData(Context context, JSONObject dataItem) {

        if (dataItem != null) {
            try {

                // Absent or JSON-null fields are skipped and leave the field null.
                if (dataItem.has("LockIconOnFS") && !dataItem.isNull("LockIconOnFS")) {
                    mIconURL = dataItem.getString("LockIconOnFS");
                }
                if (dataItem.has("LockIconName") && !dataItem.isNull("LockIconName")) {
                    mName = dataItem.getString("LockIconName");
                }
            } catch (Exception ex) {

                SDKLogger.printErrorLog(TAG, "Error creating lock icon data: " + ex.getMessage());
            }
        }
    }

    public LockIconData(JSONArray lockIconJsonArray, HashMap<String, Integer> keysMap) {

        if (lockIconJsonArray != null && keysMap != null) {

            try {

                // If the map lacks "name" or "icon", the null Integer fails on unboxing and the
                // catch logs the error. When "name" is missing, the URL is never read either.
                mName = lockIconJsonArray.getString(keysMap.get("name"));

                mIconURL = lockIconJsonArray.getString(keysMap.get("icon"));

            } catch (Exception ex) {

                SDKLogger.printErrorLog(TAG, "Error creating lock icon data: " + ex.getMessage());
            }
        }
    }

    public void setIconURL(String mIconUrl) {

        this.mIconURL = mIconUrl;
    }

    public String getIconURL() {

        return mIconURL;
    }

    public void setName(String mName) {

        this.mName = mName;
    }

    public String getName() {
        return mName;
    }
}
