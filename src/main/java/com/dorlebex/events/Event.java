package com.dorlebex.events;

import com.dorlebex.sdk.api.general.utils.SDKLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * A single log event whose parameters are stored in a JSON object, stamped with its creation time
 * when constructed.
 */
public class Event
{
	private final String TAG = Event.class.getName();

	private long mCreationTime;
	private int mLogLevel;
	private String mRowID;

	private JSONObject mJsonObject = new JSONObject();

	public Event() {
		// Uses the device default locale and time zone, so LogTimeLocal is local wall-clock time
		// with a two-digit year.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale
				.getDefault());
		formatter.setTimeZone(TimeZone.getDefault());
		mCreationTime = System.currentTimeMillis();

		// Raw epoch milliseconds written as a decimal string, which does not depend on the time
		// zone.
		String timeUTC = String.valueOf(mCreationTime);
		String localTime = formatter.format(new Date(System.currentTimeMillis()));
		
		try
		{
			mJsonObject.put("LogTimeUTC", timeUTC);
			mJsonObject.put("LogTimeLocal", localTime);
		}
		catch (Exception e)
		{
			SDKLogger.printErrorLog(TAG, "Error when trying to add parameters to JsonObject: "
					+ e.getMessage());
		}
	}

	/**
	 * Adds a String parameter to the internal JSON structure
	 * @param key
	 * @param value
	 */
	public void addParameterToJsonObject(String key, String value)
	{

		// A null key or value is ignored and nothing is added.
		if (key != null && value != null)
		{
			try
			{
				mJsonObject.put(key, value);
			}
			catch (Exception e)
			{
				SDKLogger.printErrorLog(TAG, "Error when trying to add parameter to JsonObject: "
						+ e.getMessage());
			}
		}
	}
	
	/**
	 * Adds an int parameter to the internal JSON structure
	 * @param key
	 * @param value
	 */
	public void addParameterToJsonObject(String key, int value)
	{
		try
		{
			// There is no null check here: a null key makes put throw, and the exception is caught
			// and logged.
			mJsonObject.put(key, value);
		}
		catch (Exception e)
		{
			SDKLogger.printErrorLog(TAG, "Error when trying to add parameter to JsonObject: "
					+ e.getMessage());
		}
	}
	
	/**
	 * Adds a long parameter to the internal JSON structure
	 * @param key
	 * @param value
	 */
	public void addParameterToJsonObject(String key, long value)
	{
		try
		{
			mJsonObject.put(key, value);
		}
		catch (Exception e)
		{
			SDKLogger.printErrorLog(TAG, "Error when trying to add parameter to JsonObject: "
					+ e.getMessage());
		}
	}

	/**
	 * Adds an existing JSON string to the internal local JSON structure.
	 * @param jsonAsString
	 */
	@SuppressWarnings("unchecked")
	public void addParameterToJsonObject(String jsonAsString){
		if (jsonAsString != null) {
			try {				
				// Only reached after setJsonObject(null); the parsed object then becomes the whole
				// event.
				if (mJsonObject == null) {
					mJsonObject = new JSONObject(jsonAsString);
				} else {
					// Keys are merged one at a time, and an existing key with the same name is
					// overwritten. A failure on one key skips only that key.
					JSONObject jo = new JSONObject(jsonAsString);
					Iterator<String> keys = jo.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						try {
							Object value = jo.get(key);									
							mJsonObject.put(key, value);
						} catch (Exception e) {
							SDKLogger.printErrorLog(TAG, "Error when trying to add iterate JsonObject: "
									+ e.getMessage());
						}
					}
				}
			} catch (Exception e) {
				// Input that is not valid JSON leaves the current object unchanged.
				SDKLogger.printErrorLog(TAG, "Error when trying to add jsonAsString to JsonObject: "
						+ e.getMessage());
			}
		}
	}

	/**
	 * Sets a JSON object.
	 * @param jsonObject
	 */
	public void setJsonObject(JSONObject jsonObject)
	{
		// Replaces everything, including the timestamps added by the constructor.
		mJsonObject = jsonObject;
	}

	/**
	 * Gets a JSON object
	 * @return
	 */
	public JSONObject getJSONObject()
	{
		return mJsonObject;
	}

	/**
	 * Sets a row id
	 * @param rowID
	 */
	public void setRowID(String rowID)
	{
		mRowID = rowID;
	}

	/**
	 * Gets a row id
	 * @return
	 */
	public String getRowID()
	{
		return mRowID;
	}

	/**
	 * Sets the internal log level
	 * @param logLevel
	 */
	public void setLogLevel(int logLevel)
	{
		mLogLevel = logLevel;
	}

	/**
	 * Gets the internal log level
	 * @return
	 */
	public int getLogLevel()
	{
		return mLogLevel;
	}
	
	/**
	 * Gets the event creation time
	 * @return
	 */
	public long getEventCreationTime(){
		return mCreationTime;
	}

}
