/*
 * Names the status an app can have and maps a status string to a constant. A known name gives that
 * constant, any other text gives NONE, and null gives null.
 */
package com.dorlebex.logic;

public enum AppStatus {
	ALLOWED, DISALLOWED, APPROVED, BLOCKED,
	NONE; 

	public static AppStatus AppStatus(String str) {
		try {
			if (str != null) {
				return str.equals(ALLOWED.toString()) ? ALLOWED : str	.equals(DISALLOWED.toString()) ? DISALLOWED
						: str.equals(APPROVED.toString()) ? APPROVED			
						: str.equals(BLOCKED.toString()) ? BLOCKED : NONE;
			} else {
				return null;
			}
		} catch (Exception e) {
		}
		return null;
	}

}
