package com.dorlebex.lib.store.data_infrastructure;

/**
 * The answer to a coins subscription: the kid's new balance and the shopper ID.
 */
public class SubscriptionItem {
	private String mNewKidBalance;
	private String mShoperID;

	public String getNewKidBalance() {
		return mNewKidBalance;
	}

	public void setNewKidBalance(String newKidBalance) {
		this.mNewKidBalance = newKidBalance;
	}

	public void setmShoperID(String shoperID) {
		this.mShoperID = shoperID;
	}
}
