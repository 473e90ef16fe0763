package com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlebex.R;
import com.dorlebex.application.AppsEngine;
import com.dorlebex.application.DorlebexApplication;
import com.dorlebex.application.app_manager.DorlebexAppResourceManager;
import com.dorlebex.lib.anr_handler.ANRBuster;
import com.dorlebex.lib.anr_handler.ANRBusterListener;
import com.dorlebex.lib.app.data_infrastructure.ApplicationData;
import com.dorlebex.lib.app.data_infrastructure.KidData;
import com.dorlebex.lib.app.data_infrastructure.KidPromotedAppsObject;
import com.dorlebex.lib.app.data_infrastructure.DorlebexSession;
import com.dorlebex.lib.cache_and_bmp_loader.Utils;
import com.dorlebex.lib.database.general.DatabaseManager;
import com.dorlebex.lib.server_connect.api.BaseAPIManager;
import com.dorlebex.lib.server_connect.api.WebServiceResult;
import com.dorlebex.lib.shared_preferences.SharedPreferencesUtils;
import com.dorlebex.lib.store.data_infrastructure.BalanceItem;
import com.dorlebex.lib.util.AppLogger;
import com.dorlebex.lib.util.DeviceAppManager;
import com.dorlebex.lib.util.DeviceUtils;
import com.dorlebex.lib.util.GeneralUtils;
import com.dorlebex.recievers_and_listeners.UserInterfaceUpdateBroadcastReciever;
import com.dorlebex.safe_envieronment.SafeEnviermentHelper;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.DesktopViewPagerPageLobby;
import com.dorlebex.ui.activities.main_activity.fragments.desktop_flow_fragments.inner_views.KidZoneView;
import com.dorlebex.ui.custom_views.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This engine class will hold general methods on the desktop use case
 */
public class DesktopEngine {
	/* Logs */
	private static final String TAG = DesktopEngine.class.getSimpleName();

	/**
	 * Determines if the select kid dialog should pop up, i.e. no kid is active in the session
	 */
	public static boolean getIsNeedToPopUpSelectKidDialog() {
		// The dialog is needed exactly when the session has no active kid id.
		boolean result = false;
		if (DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID() == null) {
			result = true;
		}
		return result;
	}

	/**
	 * Loads active session data to views
	 * 
	 * @param context
	 *            the context
	 * @param topBar
	 *            top bar showing the kid name and avatar
	 * @param lobby
	 *            page that shows the kid apps
	 * @param kidZoneView
	 *            kid zone view
	 */
	public static void startSession(final Context context, TopBar topBar, DesktopViewPagerPageLobby lobby,
			KidZoneView kidZoneView) {
		// Refresh promoted apps
		DorlebexApplication.getApplicationInstance().getPromotedAppsManager().loadPromotedAppsFromServer();

		// Get active session
		final DorlebexSession activeSession = DorlebexApplication.getApplicationInstance().getActiveSession();

		// Everything below needs an active kid; with none, only the promoted apps refresh runs.
		// topBar is dereferenced unconditionally in this branch, so callers must pass a non-null
		// one.
		if (activeSession.getActiveKidID() != null) {
			// Set Kid name
			topBar.refreshKidNameLabel();

			// Save active kid id
			SharedPreferencesUtils.saveSharedPreferencesData(context, "ACTIVE_KID_ID_KEY", activeSession.getActiveKidID());

			// Refresh Kid's avatar
			loadKidAvatar(context, activeSession.getParentData().getIsGuest(), activeSession.getKidData(), topBar.getAvatarImageView(), true, null);

			// Refresh kid apps
			loadKidApps(context, DorlebexApplication.getApplicationInstance().getDatabase(), activeSession.getActiveKidID(), lobby);

			// Handle dorlebex mode (lock \ block)
			AppLogger.printDebbugLog("TEST", ">>>> Session started");
			AppLogger.printDebbugLog("TEST",
					">>>> Block mode activated = " + DorlebexApplication.getApplicationInstance().getActiveSession().getIsBlockModeActivated());
			AppLogger.printDebbugLog("TEST",
					">>>> Lock mode activated = " + DorlebexApplication.getApplicationInstance().getActiveSession().getIsLockModeActivated());

			// Lock mode takes precedence and implies block mode. Order is lock, launcher mode
			// enabled, then block. Block-only starts block mode without touching launcher mode.
			if (DorlebexApplication.getApplicationInstance().getActiveSession().getIsLockModeActivated()) {
				DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().startLockMode();
				SafeEnviermentHelper.enableLouncherMode(context); // Make sure to enable and not block

				// Then activate block mode
				DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().startBlockMode();
				topBar.setSafeEnviermentActivatedView();
			} else if (DorlebexApplication.getApplicationInstance().getActiveSession().getIsBlockModeActivated()) {
				DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().startBlockMode();
				if (topBar != null) {
					topBar.setSafeEnviermentActivatedView();
				}
			} else {
				if (topBar != null) {
					topBar.setSafeEnviermentDeActivatedView();
				}
			}

			// Notify that the safe environment session has changed
			DorlebexApplication.getApplicationInstance().getSafeEnviornmetHelper().notifySafeEnvironmentSessionHaveBeenChanged();

			// Refresh Kid's coins balance
			DorlebexApplication.getApplicationInstance().getDorlebexStoreAPIMamager()
					.getKidBalance(context, activeSession.getActiveKidID(), new BaseAPIManager.WebServiceResultCallback<BalanceItem>() {
						@Override
						public void onResult(final WebServiceResult<?> fResult) {
							// A null result is ignored, and onError does nothing, so the stored
							// balance stays as it was.
							if (fResult != null) {
								KidData kidData = null;
								// Reads the kid's stored row; if no row matches the id, the
								// fetched balance is dropped.
								ArrayList<KidData> kidsList = DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable()
										.loadKids(activeSession.getActiveKidID());
								if (kidsList != null && kidsList.isEmpty() == false) {
									kidData = kidsList.get(0);
								}

								if (kidData != null) {
									final KidData fKidData = kidData;
									new ANRBuster(new ANRBusterListener() {

										@Override
										public void onStart() {
											try {
												BalanceItem kidBalance = (BalanceItem) fResult.getData();
												// The balance arrives as a string, so "25" becomes
												// 25. Null or non-numeric values throw and are
												// caught below; the database and session then stay
												// unchanged.
												fKidData.setCoinsBalance(Integer.parseInt(kidBalance.getKidBalance()));

												ArrayList<KidData> kidArrayToUpdate = new ArrayList<KidData>();
												kidArrayToUpdate.add(fKidData);

												DorlebexApplication.getApplicationInstance().getDatabase().getKidsTable().updateKids(kidArrayToUpdate);
												// Refreshes the session for the same kid only after
												// the database write.
												DorlebexApplication.getApplicationInstance().updateSession(activeSession.getActiveKidID());
											} catch (Exception e) {
												AppLogger.printErrorLog(TAG, "Error when trying to update kid coins balance: " + e.getMessage());
											}
										}

										@Override
										public void onSuccess() {
										}

										@Override
										public void onANRDetected() {
										}
									}).start();

									// Send broadcast to update UI
									Intent updateUIBroadcastIntent = new Intent(UserInterfaceUpdateBroadcastReciever.UI_UPDATE_TYPE.REFRESH_COINS_BALANCE.name());
									// Sent right after start(), whether or not the parse and write
									// above succeeded.
									LocalBroadcastManager.getInstance(context).sendBroadcast(updateUIBroadcastIntent);
								}
							}
						}

						@Override
						public void onError(String errorMessage) {
						}
					});
		}
	}

	/**
	 * Returns silently, without refreshing the layout, until the lobby and its adapter exist.
	 */
	public static void loadKidApps(final Context context, DatabaseManager database, String activeKidID, DesktopViewPagerPageLobby lobby) {
		// Make sure views are created
		if ((lobby == null) || (lobby.getAdapter() == null)) {
			return;
		}

		ArrayList<ApplicationData> orderedApps = null;
		// Get kid offline saved apps
		ArrayList<ApplicationData> loadedApps = DorlebexApplication.getApplicationInstance().getDatabase().getKidAppsTable().loadApps(activeKidID, true);
		// The list is assumed non-null. When empty, defaults are inserted and the list is reloaded
		// once; if it is still empty, the lobby gets an empty list.
		if (loadedApps.size() == 0) {
			// We have no kid offline saved apps, so we should set default
			// apps
			AppsEngine.insertKidApplications();

			// And then load kid data again
			ArrayList<ApplicationData> newLoadedApps = DorlebexApplication.getApplicationInstance().getDatabase().getKidAppsTable().loadApps(activeKidID, true);
			Iterator<ApplicationData> iterator = newLoadedApps.iterator();

			while (iterator.hasNext()) {
				ApplicationData applicationData = iterator.next();
				String packageName = applicationData.getPackageName();

				// Drops the preloaded painter entry, matched by package or activity name. When the
				// package does not match, getActivityName must be non-null. Videos is removed here
				// too, so the Videos slot in orderKidApps is never filled from this method.
				if (((packageName != null && packageName.equals(DorlebexAppResourceManager.PAINTER)) || (applicationData.getActivityName()
						.equals(DorlebexAppResourceManager.PAINTER))) && (applicationData.getIsPreloaded())) {
					iterator.remove();
					continue;
				} else if (packageName != null && packageName.equals("com.dorlebex.apps.videos")) {
					// Remove the videos app
					iterator.remove();
				}
			}

			orderedApps = orderKidApps(context, newLoadedApps);
			lobby.getAdapter().setContent(orderedApps);
		} else {
			Iterator<ApplicationData> iterator = loadedApps.iterator();
			while (iterator.hasNext()) {
				ApplicationData applicationData = iterator.next();
				String packageName = applicationData.getPackageName();

				if (((packageName != null && packageName.equals(DorlebexAppResourceManager.PAINTER)) || (applicationData.getActivityName()
						.equals(DorlebexAppResourceManager.PAINTER))) && (applicationData.getIsPreloaded())) {
					iterator.remove();
					continue;
				} else if (packageName != null && packageName.equals("com.dorlebex.apps.videos")) {
					// Remove the videos app
					iterator.remove();
				}
			}

			orderedApps = orderKidApps(context, loadedApps);
			lobby.getAdapter().setContent(orderedApps);
		}

		lobby.refreshLayout();
	}

	/**
	 * Reorder kid app list: store, videos, online games, browser, camera, gallery, wallpapers, all other apps,
	 * then the promoted apps are merged in
	 * 
	 * @param appsList
	 *            apps to order
	 */
	private static ArrayList<ApplicationData> orderKidApps(final Context context, ArrayList<ApplicationData> appsList) {
		// Never returns null; a null input gives an empty list.
		ArrayList<ApplicationData> finalResult = new ArrayList<ApplicationData>();

		if (appsList == null) {
			return finalResult;
		}

		// Keyed by package name, so duplicate packages keep the last entry.
		HashMap<String, ApplicationData> appsMap = new HashMap<String, ApplicationData>();
		for (int i = 0; i < appsList.size(); i++) {
			appsMap.put(appsList.get(i).getPackageName(), appsList.get(i));
		}

		// Add Store
		if (appsMap.containsKey("com.dorlebex.store")) {
			final ApplicationData dorlebexStoreApp = appsMap.get("com.dorlebex.store");

			String uscVersion = context.getString(R.string.REFERRAL_USCC_PREFIX);
			String googlePlayVersion = context.getString(R.string.REFERRAL_GOOGLE_PLAY_PREFIX);
			String deviceReferral = DeviceUtils.getDeviceReferral(context);

			// For these referrals, the store is shown only if it has a launch intent or is the
			// inner-activity type. All other referrals always show it.
			if (deviceReferral.contains(uscVersion) || deviceReferral.contains(googlePlayVersion)) {
				// Make sure we have dorlebex store experience
				if (DeviceUtils.getLaunchIntentForPackageName(context, dorlebexStoreApp.getPackageName()) != null) {
					// We have default store app so, add it since user can enter
					// this app
					finalResult.add(dorlebexStoreApp);
				} else {
					// Make sure the user is not trying to enter empty store
					final ArrayList<ApplicationData> storeResult = new ArrayList<ApplicationData>();
					new ANRBuster(new ANRBusterListener() {

						@Override
						public void onStart() {
							// Enter store
							if (DeviceAppManager.getDorlebexStoreTypeExists(context) == DeviceAppManager.DORLEBEX_STORE_TYPE.INNER_ACTIVITY) {
								// Internal mode, we have no external activity
								// to enter, so inside store will show upsale
								storeResult.add(dorlebexStoreApp);
							}
						}

						@Override
						public void onSuccess() {
						}

						@Override
						public void onANRDetected() {
						}
					}).start();
					finalResult.addAll(storeResult);
				}
			} else {
				// Other versions: add it, since it is the normal
				// experience though the store itself will upsale
				finalResult.add(dorlebexStoreApp);
			}
			// Removed from the input so "all others" does not add it twice. This mutates the
			// caller's list, as do the removals below.
			appsList.remove(dorlebexStoreApp);
		}

		// Videos
		if (appsMap.containsKey("com.dorlebex.apps.videos")) {
			ApplicationData dorlebexVideosApp = appsMap.get("com.dorlebex.apps.videos");
			finalResult.add(dorlebexVideosApp);
			appsList.remove(dorlebexVideosApp);
		}

		// Online games
		if (appsMap.containsKey("com.dorlebex.apps.online_games")) {
			ApplicationData dorlebexOnlineGamesApp = appsMap.get("com.dorlebex.apps.online_games");
			finalResult.add(dorlebexOnlineGamesApp);
			appsList.remove(dorlebexOnlineGamesApp);
		}

		// Browser dorlebex
		if (appsMap.containsKey("com.dorlebex.apps.browser")) {
			ApplicationData dorlebexBrowserApp = appsMap.get("com.dorlebex.apps.browser");
			finalResult.add(dorlebexBrowserApp);
			appsList.remove(dorlebexBrowserApp);
		}

		// Camera
		if (appsMap.containsKey("com.dorlebex.apps.camera")) {
			ApplicationData dorlebexCamera = appsMap.get("com.dorlebex.apps.camera");
			finalResult.add(dorlebexCamera);
			appsList.remove(dorlebexCamera);
		}

		// Gallery
		if (appsMap.containsKey("com.dorlebex.apps.gallery")) {
			ApplicationData dorlebexGallery = appsMap.get("com.dorlebex.apps.gallery");
			finalResult.add(dorlebexGallery);
			appsList.remove(dorlebexGallery);
		}

		// Wallpapers
		if (appsMap.containsKey("com.dorlebex.apps.wallpapers")) {
			ApplicationData dorlebexWallpaper = appsMap.get("com.dorlebex.apps.wallpapers");
			finalResult.add(dorlebexWallpaper);
			appsList.remove(dorlebexWallpaper);
		}

		// Now add all others
		finalResult.addAll(appsList);

		// Promotions are merged only when the promoted apps manager holds data for the currently
		// active kid.
		String activeKidId = DorlebexApplication.getApplicationInstance().getActiveSession().getActiveKidID();
		if ((DorlebexApplication.getApplicationInstance().getPromotedAppsManager().getCurrentActiveKid() != null)
				&& (DorlebexApplication.getApplicationInstance().getPromotedAppsManager().getCurrentActiveKid().equals(activeKidId))) {
			KidPromotedAppsObject result = DorlebexApplication.getApplicationInstance().getPromotedAppsManager().getKidPromotedAppsData(activeKidId);
			// When the cycle count equals the refresh rate, the list is returned without
			// promotions.
			if (result != null) {
				// Check if cycle count should be reset
				if (result.getCycleCount() == result.getRefreshRate()) {
					// Need to refresh app promotion cycle so we dont enter here
					// at all
					return finalResult;
				}

				// Split the list into the preloaded apps and the rest
				int preloadedAppsCount = AppsEngine.getNumberOfPreloadedApps(finalResult);
				List<ApplicationData> preLoadedAppsList = null;
				List<ApplicationData> currentActiveAppsList = null;
				List kidPromotedAppsListAfterPreload = result.getKidPromotedAfterDorlebexApps();
				List kidPromotedAppsListBeforeDefaultAppsl = result.getKidPromotedBeforeDorlebexApps();
				List kidPromotedAppsListAfterDefaultApps = result.getKidPromotedAfterUserApps();

				// Split by preloaded count; for 10 apps with 4 preloaded: [0,4) and [4,10). If the
				// count exceeds the size, there is no split and the after-preload promotions are
				// skipped. Final order: before-dorlebex, preloaded, after-dorlebex, rest, after-user.
				if (finalResult.size() >= preloadedAppsCount) {
					// These are views of the current list, copied by addAll before finalResult is
					// replaced.
					preLoadedAppsList = finalResult.subList(0, preloadedAppsCount);
					currentActiveAppsList = finalResult.subList(preloadedAppsCount, finalResult.size());
				}

				if ((kidPromotedAppsListAfterPreload != null) && (kidPromotedAppsListAfterPreload.isEmpty() == false)) {
					if (preLoadedAppsList != null) {
						finalResult = new ArrayList<ApplicationData>();
						finalResult.addAll(preLoadedAppsList);
						finalResult.addAll(kidPromotedAppsListAfterPreload);

						// Finally, add the rest of the apps (not promoted)
						if (currentActiveAppsList != null) {
							finalResult.addAll(currentActiveAppsList);
						}
					}
				}

				// Prepended, so these come before the store and every other app.
				if ((kidPromotedAppsListBeforeDefaultAppsl != null) && (kidPromotedAppsListBeforeDefaultAppsl.isEmpty() == false)) {
					ArrayList<ApplicationData> updatedList = new ArrayList<ApplicationData>();
					updatedList.addAll(kidPromotedAppsListBeforeDefaultAppsl);
					updatedList.addAll(finalResult);

					finalResult = updatedList;
				}

				// Appended after every other app.
				if ((kidPromotedAppsListAfterDefaultApps != null) && (kidPromotedAppsListAfterDefaultApps.isEmpty() == false)) {
					ArrayList<ApplicationData> updatedList = new ArrayList<ApplicationData>();
					updatedList.addAll(finalResult);
					updatedList.addAll(kidPromotedAppsListAfterDefaultApps);

					finalResult = updatedList;
				}
			}
		}

		return finalResult;
	}

	/**
	 * Load kid's avatar based on the data
	 * 
	 * @param context
	 *            the context
	 * @param isGuest
	 *            whether the parent is a guest
	 * @param kidData
	 *            the kid's data
	 * @param kidAvatarSimpleDraweeView
	 *            view to show the avatar in
	 * @param shouldLoadFromServer
	 *            not used
	 * @param onLoadFinishedListener
	 *            not used
	 */
	public static void loadKidAvatar(Context context, boolean isGuest, KidData kidData, SimpleDraweeView kidAvatarSimpleDraweeView, boolean shouldLoadFromServer,
			Utils.IOnLoadFinishedListener onLoadFinishedListener) {
		// Clear caches
		Fresco.getImagePipeline().clearCaches();

		// Caches are cleared on every call, so each load fetches the image anew. Guests always get
		// the guest avatar, and kidData is ignored.
		if (isGuest) {
			kidAvatarSimpleDraweeView.setImageURI(GeneralUtils.prepareCorrectUri(Integer.valueOf(R.drawable.guest_avatar_with_white_circle_background)));
		} else {
			// For a non-guest with null kidData, the view keeps whatever it showed before.
			if (kidData != null) {
				// Get avatar URL
				String kidAvatarUrl = kidData.getKidAvatarURL();

				Uri uri = null;
				// A null or empty URL uses the gender default: GIRL gets girl_avatar_1 and any
				// other value gets boy_avatar_1.
				if ((kidAvatarUrl == null) || (kidAvatarUrl.equals(""))) {
					// Set avatar to be the default one, based on the
					// selected gender
					int defaultResourceID = R.drawable.boy_avatar_1;
					if (kidData.getKidGender() == KidData.KID_GENDER.GIRL) {
						defaultResourceID = R.drawable.girl_avatar_1;
					}

					uri = GeneralUtils.prepareCorrectUri(defaultResourceID);
				} else {
					// We have an avatar URL, use it
					uri = GeneralUtils.prepareCorrectUri(kidAvatarUrl);
				}
				AppLogger.printDebbugLog(TAG, ">>>uri = " + uri);

				kidAvatarSimpleDraweeView.setImageURI(uri);
			}
		}
	}
}
