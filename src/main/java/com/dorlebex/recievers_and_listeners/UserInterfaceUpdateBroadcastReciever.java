/*
 * Dispatches in-app UI update broadcasts to per-type handlers, with each intent action being an
 * enum constant's name. getIntentFilter registers those names, onReceive maps the received action
 * back to a UI_UPDATE_TYPE through convertStringToEnum, and the handler stored under that type in
 * the constructor's map gets the whole intent. The map therefore needs a handler for every type
 * put into the filter, because onReceive calls the looked-up handler without checking for a
 * missing entry.
 */
package com.dorlebex.recievers_and_listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorlebex.lib.util.AppLogger;

import java.util.HashMap;

public class UserInterfaceUpdateBroadcastReciever extends BroadcastReceiver
{
	private final String TAG = UserInterfaceUpdateBroadcastReciever.class.getSimpleName();

	/**
	 * Keyed by update type. The caller's map is stored as given, not copied, so entries the caller
	 * adds later are used on later broadcasts.
	 */
	private HashMap<UI_UPDATE_TYPE, UserInterfaceUpdateListener> mUserInterfaceUpdateListenerHashMap;

	public UserInterfaceUpdateBroadcastReciever(
			HashMap<UI_UPDATE_TYPE, UserInterfaceUpdateListener> userInterfaceUpdaterHashMap)
	{
		mUserInterfaceUpdateListenerHashMap = userInterfaceUpdaterHashMap;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null)
		{
			// An action matching none of the listed names, or a null action, becomes NONE, so the
			// lookup below then uses the NONE key.
			UI_UPDATE_TYPE uiUpdateType = UI_UPDATE_TYPE.convertStringToEnum(intent.getAction());

			AppLogger.printDebbugLog(TAG, ">>>> UserInterfaceUpdateBroadcastReciever: "
					+ uiUpdateType);
			// For an intent whose action is "REFRESH_DESKTOP", the type is REFRESH_DESKTOP, and
			// that entry's onAction receives the same intent, extras included.
			mUserInterfaceUpdateListenerHashMap.get(uiUpdateType).onAction(intent);
		}
	}

	public static IntentFilter getIntentFilter(UI_UPDATE_TYPE... ui_UPDATE_TYPE)
	{
		IntentFilter intentFilter = new IntentFilter();
		// An explicit null array gives an empty filter that matches no action, and calling with no
		// types gives an empty filter as well.
		if (ui_UPDATE_TYPE != null)
		{
			for (UI_UPDATE_TYPE uiUpdateType : ui_UPDATE_TYPE)
			{
				// name() is also the string convertStringToEnum compares against, so filter
				// actions and parsed types stay in step.
				intentFilter.addAction(uiUpdateType.name());
			}
		}

		return intentFilter;
	}

	/**
	 * Gets the full intent so a handler can read any extras sent with the update.
	 */
	public interface UserInterfaceUpdateListener
	{
		public void onAction(Intent updateCommand);
	}

	public interface OnBalanceUpdateListener<T>
	{
		public void onUpdate();
	}

	public enum UI_UPDATE_TYPE
	{
		NONE,
		CLOSE_DIALOG,
		REFRESH_COINS_BALANCE,
		REFRESH_CONTENT_ITEM_UNLOCK_INDICATION,
		IMAGE_REQUEST,
		REFRESH_LIKE_STATUS,
		LOUNCH_GALLERY_VIEW,
		LOUNCH_GUEST_MODE_DIALOG,
		RETURN_TO_DESKTOP,
		REFRESH_WALLPAPER,
		LANGUAGE_UPDATE,
		LOAD_FRAGMENT,
		PROMOTED_APPS_RECEIVED,
		USER_VALIDATED,
		REFRESH_DESKTOP,
		LOUNCH_LOADING_PROGRESS_DIALOG,
		CLOSE_LOADING_PROGRESS_DIALOG,
		CLOSE_INTERSTITIAL_VIEW,
		SHOW_INSTALLING_DIALOG_MESSAGE,
		REMOVE_INSTALLING_DIALOG_MESSAGE;

		/**
		 * Compares the action case-sensitively with the constants' names, with NONE as the
		 * default, so "refresh_desktop" gives NONE. Every constant other than NONE has a branch
		 * here, and a new constant needs one too, or its broadcasts become NONE.
		 */
		public static UI_UPDATE_TYPE convertStringToEnum(String actionString)
		{
			UI_UPDATE_TYPE ui_update_type = NONE;

			if (actionString != null)
			{
				if (actionString.equals(UI_UPDATE_TYPE.CLOSE_DIALOG.name()))
				{
					ui_update_type = CLOSE_DIALOG;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.USER_VALIDATED.name()))
				{
					ui_update_type = USER_VALIDATED;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.REFRESH_DESKTOP.name()))
				{
					ui_update_type = REFRESH_DESKTOP;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.PROMOTED_APPS_RECEIVED.name()))
				{
					ui_update_type = PROMOTED_APPS_RECEIVED;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.LOAD_FRAGMENT.name()))
				{
					ui_update_type = LOAD_FRAGMENT;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.REFRESH_COINS_BALANCE.name()))
				{
					ui_update_type = REFRESH_COINS_BALANCE;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.REFRESH_CONTENT_ITEM_UNLOCK_INDICATION.name()))
				{
					ui_update_type = REFRESH_CONTENT_ITEM_UNLOCK_INDICATION;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.IMAGE_REQUEST.name()))
				{
					ui_update_type = IMAGE_REQUEST;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.REFRESH_LIKE_STATUS.name()))
				{
					ui_update_type = REFRESH_LIKE_STATUS;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.REFRESH_WALLPAPER.name()))
				{
					ui_update_type = REFRESH_WALLPAPER;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.LOUNCH_GUEST_MODE_DIALOG.name()))
				{
					ui_update_type = LOUNCH_GUEST_MODE_DIALOG;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.LOUNCH_GALLERY_VIEW.name()))
				{
					ui_update_type = LOUNCH_GALLERY_VIEW;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.LANGUAGE_UPDATE.name()))
				{
					ui_update_type = LANGUAGE_UPDATE;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.RETURN_TO_DESKTOP.name()))
				{
					ui_update_type = RETURN_TO_DESKTOP;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.LOUNCH_LOADING_PROGRESS_DIALOG.name()))
				{
					ui_update_type = LOUNCH_LOADING_PROGRESS_DIALOG;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.CLOSE_LOADING_PROGRESS_DIALOG.name()))
				{
					ui_update_type = CLOSE_LOADING_PROGRESS_DIALOG;
				}
				else if (actionString.equals(UI_UPDATE_TYPE.CLOSE_INTERSTITIAL_VIEW.name()))
				{
					ui_update_type = CLOSE_INTERSTITIAL_VIEW;
				}
                else if (actionString.equals(UI_UPDATE_TYPE.SHOW_INSTALLING_DIALOG_MESSAGE.name()))
                {
                    ui_update_type = SHOW_INSTALLING_DIALOG_MESSAGE;
                }
                else if (actionString.equals(UI_UPDATE_TYPE.REMOVE_INSTALLING_DIALOG_MESSAGE.name()))
                {
                    ui_update_type = REMOVE_INSTALLING_DIALOG_MESSAGE;
                }
			}
			return ui_update_type;
		}
	}
}
