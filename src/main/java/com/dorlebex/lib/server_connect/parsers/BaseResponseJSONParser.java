/*
 * Reads the status fields shared by server responses out of the first object of a JSON array and
 * returns them as a ResponseStatus. Subclasses call parseResposneStatus with the raw response
 * text. A null text, an empty array or a parse failure each give a default ResponseStatus.
 */
package com.dorlebex.lib.server_connect.parsers;

import com.dorlebex.lib.server_connect.api.ResponseStatus;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.ErrorCodesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This base JSON Parser will parsing the base data that exist on every response - status, sessionID, etc.
 */
public class BaseResponseJSONParser
{
	protected static ResponseStatus parseResposneStatus(String response)
	{
		ResponseStatus status = new ResponseStatus();
		try
		{
			if (response != null)
			{
				// The response must be a JSON array; a bare object throws JSONException and falls
				// to the catch below.
				JSONArray jarr = new JSONArray(response);
				if (jarr.length() > 0)
				{
					JSONObject jobj = jarr.getJSONObject(0);
					if (jobj != null)
					{
						// parse is success 
						if (!jobj.isNull("success"))
						{
							// isNull is also true when the key is absent, so a missing flag leaves
							// the status default.
							status.setIsSuccssesfull(jobj.getBoolean("success"));
						}
						// parse message status (success or failed)
						if (jobj.has("messageCode") && !jobj.isNull("messageCode"))
						{
							// messageCode wins over errorMessage when both are present; either one
							// is stored as the error code.
							String serverMessageCode = jobj.getString("messageCode");
							status.setErrorCode(serverMessageCode);
							if (status.getErrorCode().equals(String.valueOf(ErrorCodesUtils.SUCCESS)))
							{
								status.setIsDataResponseSuccesfull(true);
							}
							else
								status.setIsDataResponseSuccesfull(false);
						}
						else if (jobj.has("errorMessage") && !jobj.isNull("errorMessage"))
						{
							String errorMessage = jobj.getString("errorMessage");
							status.setErrorCode(errorMessage);
							if (status.getErrorCode().equals(String.valueOf(ErrorCodesUtils.SUCCESS)))
							{
								status.setIsDataResponseSuccesfull(true);
							}
							else if (status.getErrorCode().equals("success"))
							{
								status.setIsDataResponseSuccesfull(true);
							}
							else
								status.setIsDataResponseSuccesfull(false);
						}
						// parse current distribution session id
						if (!jobj.isNull("sessionID"))
						{
							status.setSessionID(jobj.getString("sessionID"));
						}
					}
				}
			}
		}
		catch (JSONException e)
		{
			AppLogger.printErrorLog("Error parsing response status: " + e.getMessage());
			// A fresh status is returned, so fields set before the failure are dropped.
			return new ResponseStatus();
		}
		return status;
	}

}
