/*
 * A single no-argument callback method for listeners to implement; nothing is passed or returned.
 */
package com.dorlebex.db;

public interface IOnDBCreatedListener {
	public void onDBCreated();
}
