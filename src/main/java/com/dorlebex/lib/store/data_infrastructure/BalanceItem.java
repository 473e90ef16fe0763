/*
 * Pairs an ID with a balance, both kept as Strings; the balance starts at "0" until it is set.
 */
package com.dorlebex.lib.store.data_infrastructure;

public class BalanceItem {
	private String mKidID;
	/**
	 * Starts at "0" rather than null, so getKidBalance returns a usable value before any set call.
	 */
	private String mKidBalance = "0";

	public String getKidID() {
		return mKidID;
	}

	public void setKidID(String mKidID) {
		this.mKidID = mKidID;
	}

	public String getKidBalance() {
		return mKidBalance;
	}

	public void setKidBalance(String mKidBalance) {
		this.mKidBalance = mKidBalance;
	}

}
