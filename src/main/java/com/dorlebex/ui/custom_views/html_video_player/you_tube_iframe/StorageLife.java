/*
 * Gives each storage lifetime a fixed integer code from 0 to 2, using two static maps filled in
 * one block so both directions stay consistent.
 */
package com.dorlebex.ui.custom_views.html_video_player.you_tube_iframe;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of Storage Lifes
 */
public enum StorageLife {
	WIDGET, SESSION, APP;

	private static final Map<StorageLife, Integer> lookup = new HashMap<>();
	private static final Map<Integer, StorageLife> reverseLookup = new HashMap<>();

	static
	{
		lookup.put(WIDGET, 0);
		lookup.put(SESSION, 1);
		lookup.put(APP, 2);

		reverseLookup.put(0, WIDGET);
		reverseLookup.put(1, SESSION);
		reverseLookup.put(2, APP);
	}

	public static int getValueFromType(StorageLife inVal){
		// A null argument has no entry, so unboxing the null result throws NullPointerException.
		return lookup.get(inVal);
	}

	/**
	 * Any code other than 0, 1 or 2 returns null.
	 */
	public static StorageLife getTypeByValue(int val) { return reverseLookup.get(val);}
}
