/*
 * Sends SDK requests on background tasks and turns each raw answer into a ResultData.
 * startServerConnection starts a RequestAsyncTask on the shared thread pool. Its doInBackground
 * calls the GET or POST connection and repeats it while the answer is null, then parseResponse
 * chooses the data type from the request type. onPostExecute runs on the main thread and passes
 * the result to the callback, or calls onFailed when nothing came back.
 */
package com.dorlebex.sdk.api.server_connect;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.dorlebex.sdk.api.general.utils.PropertiesObj;
import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.structure.ContentData;

import org.json.JSONObject;

/**
 * Runs the SDK requests off the main thread and parses each answer by its request type.
 */
public class BaseAPIManager extends BaseConnectionClient {

    /**
     * Decides how parseResponse reads an answer: VALIDATE_SDK, LOAD_SDK_CONTENT and LOAD_WATERFALL
     * get typed data, while GET_COUNTRY_CODE and SEND_EVENT keep the raw body.
     */
    public enum SdkRequestType {
        VALIDATE_SDK, LOAD_SDK_CONTENT, LOAD_WATERFALL, GET_COUNTRY_CODE, SEND_EVENT
    }

    /**
     * Sends the request on a background task and hands the parsed result to the callback on the
     * main thread. retryCount more attempts are made while no answer arrives.
     */
    protected void startServerConnection(Context context, String url, CONNECTION_TYPE connectionType,
                                         SdkRequestType requestType, ContentValues params, int retryCount,
                                         ApiResultCallback<?> callback, boolean developerLogging, boolean isCancelable) {
        // Logging is chosen per call; the request is sent either way.
        if (developerLogging) {
            SDKLogger.printDebugLog(TAG, "Request " + requestType + ": " + url);
        }
        // THREAD_POOL_EXECUTOR lets several requests run at once instead of waiting in turn on
        // AsyncTask's serial default executor.
        new RequestAsyncTask(url, connectionType, requestType, params, retryCount, callback, isCancelable)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Parses a raw answer: initSDK gives a PropertiesObj from "data", getContent and waterfall a
     * ContentData; other types keep the body as a String. Data is set only on a successful status
     * for the parsed types.
     */
    protected static ResultData<?> parseResponse(SdkRequestType requestType, String response) {
        switch (requestType) {
            case VALIDATE_SDK: {
                ResultData<PropertiesObj> result = new ResultData<>();
                // The status is read from the whole body. An unsuccessful status leaves data null,
                // and the callback still gets onServerResult.
                result.setResponseStatus(new ResponseStatus(response));
                if (result.getResponseStatus().getIsSuccessful()) {
                    try {
                        // A missing or non-object "data" field leaves data null with no error;
                        // malformed JSON is caught and logged.
                        JSONObject data = new JSONObject(response).optJSONObject("data");
                        if (data != null) {
                            result.setData(new PropertiesObj(data));
                        }
                    } catch (Exception e) {
                        SDKLogger.printErrorLog(TAG, "Error parsing SDK configuration: " + e.getMessage());
                    }
                }
                return result;
            }
            case LOAD_SDK_CONTENT:
            case LOAD_WATERFALL: {
                ResultData<ContentData> result = new ResultData<>();
                result.setResponseStatus(new ResponseStatus(response));
                if (result.getResponseStatus().getIsSuccessful()) {
                    ContentData contentData = new ContentData();
                    // decodeResponse is given the full response body, not only a data field.
                    contentData.decodeResponse(response);
                    result.setData(contentData);
                }
                return result;
            }
            default: {
                ResultData<String> result = new ResultData<>();
                result.setResponseStatus(new ResponseStatus(response));
                // The body is kept even when the status is unsuccessful, unlike the typed cases
                // above.
                result.setData(response);
                return result;
            }
        }
    }

    public class RequestAsyncTask extends AsyncTask<Void, Void, ResultData<?>> {

        private final String mUrl;
        private final CONNECTION_TYPE mConnectionType;
        private final SdkRequestType mRequestType;
        private final ContentValues mParams;
        private final int mRetryCount;
        private final ApiResultCallback<?> mCallback;
        private final boolean mIsCancelable;

        public RequestAsyncTask(String url, CONNECTION_TYPE connectionType, SdkRequestType requestType,
                                ContentValues params, int retryCount, ApiResultCallback<?> callback, boolean isCancelable) {
            mUrl = url;
            mConnectionType = connectionType;
            mRequestType = requestType;
            mParams = params;
            mRetryCount = retryCount;
            mCallback = callback;
            mIsCancelable = isCancelable;
        }

        @Override
        protected ResultData<?> doInBackground(Void... voids) {
            String response = null;
            // Example: retryCount 2 allows up to three attempts, and the loop stops at the first
            // non-null answer. With retryCount 0 there is one attempt; with a negative value there
            // are none, so the result is null.
            for (int attempt = 0; attempt <= mRetryCount && response == null; attempt++) {
                // Checked before each attempt, so a cancel takes effect between retries, not
                // during a connection. Only cancelable tasks check it.
                if (mIsCancelable && isCancelled()) {
                    // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
                    // callback hears nothing.
                    return null;
                }
                if (mConnectionType == CONNECTION_TYPE.POST) {
                    // POST always sends a params object, which is empty when none was given; GET
                    // passes params as they are, including null.
                    response = makePostConnection(mUrl, mParams == null ? new ContentValues() : mParams);
                } else {
                    response = makeGetConnection(mUrl, mParams);
                }
            }
            if (response == null) {
                // Reaching here means every attempt returned null, which onPostExecute reports as
                // onFailed.
                return null;
            }
            return parseResponse(mRequestType, response);
        }

        @Override
        protected void onPostExecute(ResultData<?> result) {
            // With a null callback the result is dropped.
            if (mCallback == null) {
                return;
            }
            if (result == null) {
                mCallback.onFailed();
            } else {
                mCallback.onServerResult(result);
            }
        }
    }
}
