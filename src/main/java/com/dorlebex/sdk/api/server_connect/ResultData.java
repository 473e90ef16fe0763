/*
 * Pairs a server response status with a typed payload through plain accessors; Java serialization
 * of it succeeds only if the status and payload objects are themselves serializable.
 */
package com.dorlebex.sdk.api.server_connect;

import java.io.Serializable;

/**
 * ResultData.java
 * <p>
 * The results data that comes from the server
 */
public class ResultData<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private ResponseStatus mResponseStatus;
    private T mData;

    public ResponseStatus getResponseStatus() {
        return mResponseStatus;
    }

    public void setResponseStatus(ResponseStatus responseStatus) {
        this.mResponseStatus = responseStatus;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        this.mData = data;
    }
}
