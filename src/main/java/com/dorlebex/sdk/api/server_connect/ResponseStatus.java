/*
 * Turns a JSON server reply into a success flag and an error code, which default to false and
 * null.
 */
package com.dorlebex.sdk.api.server_connect;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.io.Serializable;

import org.json.JSONObject;

public class ResponseStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = ResponseStatus.class.getSimpleName();

	private boolean mIsSuccessful;
	private String mErrorCode;

	public ResponseStatus() {
	}

    /**
     * Each field is set only when its key exists with a non-null value. A null response is
     * skipped, and parse errors are logged rather than thrown, so both fields keep their defaults.
     */
    public ResponseStatus(String response) {
        try {
            if (response != null) {
                JSONObject result = new JSONObject(response);

                if (result.has("success") && !result.isNull("success"))
                    this.setIsSuccessful(result.getBoolean("success"));
                if (result.has("error_code") && !result.isNull("error_code"))
                    this.setErrorCode(result.getString("error_code"));

            }
        } catch (Exception e) {
            SDKLogger.printErrorLog(TAG,  "Error creating response status: "+e.getMessage() );
        }
    }

    public boolean getIsSuccessful() {
        return mIsSuccessful;
    }

    public void setIsSuccessful(boolean isSuccessful) {
        this.mIsSuccessful = isSuccessful;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorReason) {
        this.mErrorCode = errorReason;
    }

}
