/*
 * Reads a JSON document with an "apps" array and a "version" number into app records marked
 * preloaded, allowed and synced. App names are resolved through the app's string resources when a
 * matching resource exists. A parse error yields null for the list and the default version 1.
 */
package com.dorlebex.lib.app.app_manager;

import android.content.Context;

import com.dorlebex.lib.app.data_infrastructure.AppData;
import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreloadedAppsParser {

	private static final String TAG = PreloadedAppsParser.class.getSimpleName();

	
	public static ArrayList<AppData> parsePreloadedApps(Context context, String responseString) {
		/*
		 * Parse and create AppData array list
		 */
		HashMap<String, AppData> preloadedAppsHashMap = 
			new HashMap<String,AppData>();

		// A null response gives an empty list, not null.
		if (responseString != null) {

			JSONArray appsArray = null;
			JSONObject jsonObject = null;
			AppData app = null;

			try {

				jsonObject = new JSONObject(responseString);
				// getJSONArray throws when "apps" is missing or not an array, so the method
				// returns null.
				appsArray = jsonObject.getJSONArray("apps");

				if (appsArray != null && appsArray.length() > 0) {
					for (int i = 0; i < appsArray.length(); i++) {
						JSONObject obj = appsArray.getJSONObject(i);
						if (obj != null) {

							/* AppData */
							app = new AppData();

							if (obj.has("AppPackageName") && !obj.isNull("AppPackageName")) {
								app.setPackageName(obj.getString("AppPackageName"));
							}

							if (obj.has("AppNameResourceID") && !obj.isNull("AppNameResourceID")) {
								String appName = obj.getString("AppNameResourceID");
								// Looks up a string resource by that name in the app's own
								// package; 0 means none was found, so the raw text is used as the
								// name.
								final int resId = context.getResources().getIdentifier(appName, "string", context.getPackageName());

								if (resId != 0) {
									app.setAppName(context.getString(resId));
								} else {
									app.setAppName(appName);
								}
							}

							if (obj.has("AppIconResourceID") && !obj.isNull("AppIconResourceID")) {
								app.setIcon(obj.getString("AppIconResourceID"));
							}

							if (obj.has("orderIndex") && !obj.isNull("orderIndex")) {
								// getInt throws for a non-numeric value, which aborts the whole
								// parse with null.
								app.setOrderIndex(obj.getInt("orderIndex"));
							}

							// Set the order index for apps without
							// orderIndex param to be last
							if (!obj.has("orderIndex") || obj.isNull("orderIndex") || app.getOrderIndex() == -1) {
								// A missing, null or -1 orderIndex becomes Integer.MAX_VALUE, so
								// it sorts after every explicit index.
								app.setOrderIndex(Integer.MAX_VALUE);
							}

							app.setAllowedByDorlebex(true);
							app.setPreloaded(true);
							app.setSynced(true);
							
							if (obj.has("AppActivityName") && !obj.isNull("AppActivityName")) {
								app.setActivityName(obj.getString("AppActivityName"));
							}
							
							/* Put preloaded app in hash map */
							preloadedAppsHashMap.put(app.getPackageName(), app);
						}
					}
				}

			} catch (JSONException jsonE) {
				AppLogger.printErrorLog(PreloadedAppsParser.class.getName(),
						"Error when trying to parse JSON: "
								+ jsonE.getMessage());
				return null;
			}
		}

		// HashMap values come out in no defined order; orderIndex carries the intended order.
		return new ArrayList<AppData>(preloadedAppsHashMap.values());
	}

	public static int parsePreloadedAppsVersion(Context context,String responseString) {
		
		// Stays 1 when the response is null, has no "version" key, or fails to parse.
		int preloadedAppsVersion = 1;
		
		if (responseString != null) {
			JSONObject jsonObject = null;
			
			try {

				jsonObject = new JSONObject(responseString);
				
				if (jsonObject.has("version")) {
					preloadedAppsVersion = jsonObject.getInt("version");
				}
			} catch (JSONException jsonE) {
				AppLogger.printErrorLog(PreloadedAppsParser.class.getName(),
						"Error when trying to parse JSON: "
								+ jsonE.getMessage());
				return preloadedAppsVersion;
			}
		}
		
		return preloadedAppsVersion;
	}

	
}
