/*
 * Packages device parameters and a list of Event objects into one JSON upload payload, and turns a
 * server reply into a Boolean success result. toString builds the payload through convertToJson,
 * or gives null when there is nothing to send. On the reply side, parseResultSuccsesStatus and
 * parseResultSuccsessStatus each call a status parser (parseResposneStatus and
 * parseResponseStatus) that reads the first object of a JSON array reply. They then compare its
 * code with SUCCESS.
 */
package com.dorlebex.events;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.ResponseStatus;
import com.dorlebex.sdk.api.server_connect.ResultData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBulk{

	private final String TAG = EventBulk.class.getSimpleName();
	
	/**
	 * Compared as the string "1000" against the code the status parser stores, not against a
	 * number.
	 */
	public static final int SUCCESS = 1000; //successfully posted request to server

	private final String KEY_DEVICE_PARAMS = "DeviceParams";
	private final String KEY_EVENT_PARAMS = "EventParams";
	private final String KEY_ENTRIES = "Entries";

	private JSONObject mDeviceParamsJSONObject;
	private ArrayList<Event> mEventArrayList;

	public void setDeviceParamsJSONObject(JSONObject deviceParamsJSON)
	{
		this.mDeviceParamsJSONObject = deviceParamsJSON;
	}

	public JSONObject getDeviceParamsJSONObject()
	{
		return this.mDeviceParamsJSONObject;
	}

	public void setEventArrayList(ArrayList<Event> events)
	{
		this.mEventArrayList = events;
	}
	
	public ArrayList<Event> getEventArrayList()
	{
		return this.mEventArrayList;
	}
	
	/**
	 * Produces {"DeviceParams": {...}, "Entries": [{"EventParams": {...}}, ...]}. It returns null
	 * when the device parameters are missing or the event list is null or empty.
	 */
	private String convertToJson(){
		if (mDeviceParamsJSONObject != null && mEventArrayList != null && mEventArrayList.size() > 0){
			try {
				JSONObject json = new JSONObject();
				
				json.put(KEY_DEVICE_PARAMS, mDeviceParamsJSONObject);
				
				JSONArray jsonArray = new JSONArray();
				for (Event event : mEventArrayList) {
					JSONObject eventObject = new JSONObject();
					
					// Each event's own JSON object is nested under EventParams inside a fresh
					// wrapper object, one wrapper per array entry.
					eventObject.put(KEY_EVENT_PARAMS, event.getJSONObject());
					
					jsonArray.put(eventObject);
				}
				
				json.put(KEY_ENTRIES, jsonArray);
				
				return json.toString();
				
			} catch (Exception e) {			
				SDKLogger.printErrorLog(TAG, "Error when trying to create JSONObject from Bulk : "
						+ e.getMessage());
				// Any failure while building gives null, the same result as having nothing to
				// send.
				return null;
			}
		} else {
			return null;
		}
	}
	
	@Override
	public String toString(){		
		return convertToJson();
	}

	/**
	 * Data is true only when the parsed code equals "1000". For example,
	 * [{"success":true,"messageCode":"1000"}] gives true, while messageCode "2001" or no code at
	 * all gives false. With null input, no status or data is set.
	 */
	public static ResultData<Boolean> parseResultSuccsesStatus(String data) {
		ResultData<Boolean> apiResultData = new ResultData<Boolean>();

		if (data != null) {
			apiResultData.setResponseStatus(parseResposneStatus(data));
			if (apiResultData.getResponseStatus().getErrorCode() != null
					&& apiResultData.getResponseStatus().getErrorCode()
							.equals(String.valueOf(SUCCESS))) {
				apiResultData.setData(true);
			} else {
				apiResultData.setData(false);
			}
		}

		return apiResultData;
	}

	protected static ResponseStatus parseResposneStatus(String data) {
		ResponseStatus responseStatus = new ResponseStatus();
		if (data != null) {
			try {
				JSONArray responseStatusJsonArray = new JSONArray(data);

				JSONObject responseObject = null;

				if (responseStatusJsonArray.length() > 0) {
					responseObject = responseStatusJsonArray.getJSONObject(0);

					if (responseObject != null) {
						// isNull is also true for a missing key, so success is read only when it
						// is present and not null.
						if (!responseObject.isNull("success")) {
							responseStatus.setIsSuccessful(responseObject
									.getBoolean("success"));
						}
						// messageCode wins over errorMessage; whichever is found is stored as the
						// error code.
						if (responseObject.has("messageCode")
								&& !responseObject.isNull("messageCode")) {
							responseStatus.setErrorCode(responseObject
									.getString("messageCode"));
						} else if (responseObject.has("errorMessage")
								&& !responseObject.isNull("errorMessage"))
							responseStatus.setErrorCode(responseObject
									.getString("errorMessage"));
					}
				}

			} catch (JSONException e) {
				SDKLogger.printErrorLog(
						"Error parsing response status: " + e.getMessage());
				// A reply that is not a JSON array, or that has a non-boolean success, yields a
				// fresh ResponseStatus and drops any fields already set.
				return new ResponseStatus();
			}

		}

		return responseStatus;
	}

	public static ResultData<Boolean> parseResultSuccsessStatus(String data) {
		ResultData<Boolean> apiResultData = new ResultData<Boolean>();

		if (data != null) {
			apiResultData.setResponseStatus(parseResponseStatus(data));
			if (apiResultData.getResponseStatus().getErrorCode() != null
					&& apiResultData.getResponseStatus().getErrorCode()
							.equals(String.valueOf(SUCCESS))) {
				apiResultData.setData(true);
			} else {
				apiResultData.setData(false);
			}
		}

		return apiResultData;
	}

	protected static ResponseStatus parseResponseStatus(String data) {
		ResponseStatus responseStatus = new ResponseStatus();
		if (data != null) {
			try {
				JSONArray responseStatusJsonArray = new JSONArray(data);

				JSONObject responseObject = null;

				if (responseStatusJsonArray.length() > 0) {
					responseObject = responseStatusJsonArray.getJSONObject(0);

					if (responseObject != null) {
						if (!responseObject.isNull("success")) {
							responseStatus.setIsSuccessful(responseObject
									.getBoolean("success"));
						}
						if (responseObject.has("messageCode")
								&& !responseObject.isNull("messageCode")) {
							responseStatus.setErrorCode(responseObject
									.getString("messageCode"));
						} else if (responseObject.has("errorMessage")
								&& !responseObject.isNull("errorMessage"))
							responseStatus.setErrorCode(responseObject
									.getString("errorMessage"));
					}
				}

			} catch (JSONException e) {
				SDKLogger.printErrorLog(
						"Error parsing response status: " + e.getMessage());
				return new ResponseStatus();
			}

		}

		return responseStatus;
	}
}
