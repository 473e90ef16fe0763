package com.dorlebex.sdk.api.server_connect;

/**
 * Result of an SDK server request, called on the main thread.
 */
public interface ApiResultCallback<T> {

    /** An answer arrived; its data is a T, or null when it could not be parsed. */
    void onServerResult(ResultData<?> resultData);

    /** No answer (connection error or non-200 status). */
    void onFailed();
}
