/*
 * Runs on a background thread and uploads stored events to the server in bulks, at most three
 * attempts per run. Each pass asks EventManager whether a sync is needed and fetches the next
 * bulk. It serializes the bulk with toString and sends it synchronously through SdkAPIManager. The
 * bulk is removed from storage only when the response reports success.
 */
package com.dorlebex.events;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.server_connect.ResultData;
import com.dorlebex.sdk.api.server_connect.SdkAPIManager;

import java.lang.ref.WeakReference;

public class EventSyncAsyncTask extends AsyncTask<Void, Void, Void> {

	private static final int MAX_ITERATION_TIMES_IN_SINGLE_SYNC = 3;
	
	private static final String TAG = EventSyncAsyncTask.class.getSimpleName();
	
	/**
	 * Held weakly so the running task does not keep the context alive; it is cleared when the run
	 * ends, whether normally or through an exception.
	 */
	WeakReference<Context> weakActivity = null;
	
	public EventSyncAsyncTask(Context context) {		
		weakActivity = new WeakReference<Context>(context);
	}

	@Override
	protected Void doInBackground(Void... unused) {
		try {
			SDKLogger
					.printWarningLog(" ----------------------  ********************* ----------------------");
			SDKLogger
					.printWarningLog(" -----------------    START EVENTS SYNCING THREAD ---------------------");
			SDKLogger
					.printWarningLog(" ----------------------  ******************** ----------------------");
			if (weakActivity != null) {
				Context context = weakActivity.get();
				if (context != null) {
					// Failed sends also use up an iteration, so an unreachable server stops this
					// run after three attempts.
					int iterations = MAX_ITERATION_TIMES_IN_SINGLE_SYNC;
					while (EventManager.getInstance(context).getIsNeedEventsSync(context) && iterations > 0) {
						iterations--;
						EventBulk bulk = EventManager.getInstance(context).getNextBulk(context);
						if (bulk != null) {
							String bulkValue = bulk.toString();
							SDKLogger.printWarningLog("Log Events Sync info : bulk value:"
									+ bulkValue);
							if (bulkValue != null) {
								ResultData<Boolean> resultData = SdkAPIManager.getSdkApiInstance(context)
										.sendDorlebexEventsToServerNotAsync(bulkValue);
								if (resultData != null) {
									// On failure the bulk is not removed, and the loop continues
									// while iterations remain.
									if (resultData.getResponseStatus().getIsSuccessful()) {
										EventManager.getInstance(context)
												.removeBulkFromDB(context, bulk);
									} else {
										SDKLogger.printInfoLog(TAG,
												"Log Events Sync Info : Server response failed ! Trying again...");
									}
								} else {
									SDKLogger.printInfoLog(TAG,
											"Log Events Sync Info : Server response failed ! Trying again...");
								}
							} else {
								SDKLogger.printErrorLog(TAG,
										"Log Events Sync Error : Couldn't create JSON representation of an Events BULK !");
								// A bulk with no JSON form, because it has no device parameters or
								// no events, ends the whole run rather than using up the remaining
								// attempts.
								break;
							}
						} else {
							SDKLogger.printErrorLog(TAG,
									"Log Events Sync Error : Events BULK object is NULL !");
							break;
						}
					}
				}
			}
			if (weakActivity != null) {
				weakActivity.clear();
			}
		} catch (Exception e) {
			SDKLogger.printErrorLog(TAG,
					"Log Events Sync Error : " + e);
			if (weakActivity != null) {
				weakActivity.clear();
			}
		}
		
		return null;
	}
}
