/*
 * Serializable holder for the status fields of a server response: an overall success flag, an
 * error code, a session ID and a separate flag for the data part.
 */
package com.dorlebex.lib.server_connect.api;

import java.io.Serializable;

public class ResponseStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    //************** MEMBERS ************/
    private boolean mIsSuccssesfull = true;
    private String mErrorCode;
    private String mSessionID;
    /**
     * Like the overall flag, this starts true, so a status left unset reads as successful with a
     * null error code and session ID.
     */
    private boolean mIsDataResponseSuccesfull = true;

    //************** METHODS ************/

    public boolean getIsSuccssesfull() {
        return mIsSuccssesfull;
    }

    public void setIsSuccssesfull(boolean isSuccssesfull) {
        mIsSuccssesfull = isSuccssesfull;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public String getSessionID() {
        return mSessionID;
    }

    public void setSessionID(String sessionID) {
        mSessionID = sessionID;
    }

    public boolean getIsDataResponseSuccesfull() {
        return mIsDataResponseSuccesfull;
    }

    public void setIsDataResponseSuccesfull(boolean isDataResponseSuccesfull) {
        mIsDataResponseSuccesfull = isDataResponseSuccesfull;
    }

}
