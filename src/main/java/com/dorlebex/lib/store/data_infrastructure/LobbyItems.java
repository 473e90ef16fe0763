/*
 * Groups the four lists of app-identifying strings shown on a lobby screen: upper promoted, new,
 * most downloaded and bottom promoted. Each list is null until its setter is called, and the
 * setters store the caller's list without copying it.
 */
package com.dorlebex.lib.store.data_infrastructure;

import java.util.ArrayList;

public class LobbyItems {
	/**
	 * None of the four lists is initialised, so callers must allow for null from any getter.
	 */
	private ArrayList<String> upperPromotedApps;
	private ArrayList<String> newApps;
	private ArrayList<String> mostDownloadedApps;
	private ArrayList<String> bottomPromotedApps;

	public ArrayList<String> getUpperPromotedApps() {
		return upperPromotedApps;
	}

	public void setUpperPromotedApps(ArrayList<String> upperPromotedApps) {
		this.upperPromotedApps = upperPromotedApps;
	}

	public ArrayList<String> getNewApps() {
		return newApps;
	}

	public void setNewApps(ArrayList<String> newApps) {
		this.newApps = newApps;
	}

	public ArrayList<String> getMostDownloadedApps() {
		return mostDownloadedApps;
	}

	public void setMostDownloadedApps(ArrayList<String> mostDownloadedApps) {
		this.mostDownloadedApps = mostDownloadedApps;
	}

	public ArrayList<String> getBottomPromotedApps() {
		return bottomPromotedApps;
	}

	public void setBottomPromotedApps(ArrayList<String> bottomPromotedApps) {
		this.bottomPromotedApps = bottomPromotedApps;
	}

}
