/*
 * Holds premium-offer settings: a try-out time, a list of purchase plans and a balance string. A
 * try-out time of -1 means none, which isHasTryOutTime tests. The plan list starts empty so that
 * addPurchasePlan can append right away.
 */
package com.dorlebex.lib.app.data_infrastructure;

import java.util.ArrayList;

public class PremiumProperty {
	private int mTryOutTime;
	private ArrayList<PremiumPurchasePlan> mPurchasePlans;
	private String mCurrentUserBalance;

	public PremiumProperty() {
		super();
		mPurchasePlans = new ArrayList<PremiumPurchasePlan>();
		// -1 means no try-out time; any other value, including 0, makes isHasTryOutTime return
		// true.
		mTryOutTime = -1;
		mCurrentUserBalance = null;
	}

	public int getTryOutTime() {
		return mTryOutTime;
	}

	public void setTryOutTime(int tryOutTime) {
		this.mTryOutTime = tryOutTime;
	}

	public ArrayList<PremiumPurchasePlan> getPurchasePlans() {
		return mPurchasePlans;
	}

	/**
	 * Stores the given list itself; passing null makes a later addPurchasePlan throw
	 * NullPointerException.
	 */
	public void setPurchasePlans(ArrayList<PremiumPurchasePlan> purchasePlans) {
		this.mPurchasePlans = purchasePlans;
	}

	public void addPurchasePlan(PremiumPurchasePlan purchasePlan) {
		this.mPurchasePlans.add(purchasePlan);
	}

	public boolean isHasTryOutTime(){
		return mTryOutTime != -1;
	}
	
	public String getCurrentUserBalance() {
		return mCurrentUserBalance;
	}

	public void setCurrentUserBalance(String currentUserBalance) {
		this.mCurrentUserBalance = currentUserBalance;
	}
}
