/*
 * Plain holder filled field by field. Nothing ties the flags to the card, so mHasShoper can be
 * true while mCreditCardData is null, and the other way round.
 */
package com.dorlebex.lib.store.data_infrastructure;

import java.util.ArrayList;

/**
 * The store's plans for a user, whether the user allowed keeping card details, and the stored shopper card if any.
 */
public class PurchasePlansData {
	/**
	 * Null until setSubscriptionsList is called. The list is stored as given, not copied, so later
	 * changes by the caller show here.
	 */
	private ArrayList<PurchasePlanItem> mSubscriptionsList;
	private boolean mUserPermit;
	private boolean mHasShoper;
	private ShoperCreditCardData mCreditCardData;

	public ArrayList<PurchasePlanItem> getSubscriptionsList() {
		return mSubscriptionsList;
	}

	public void setSubscriptionsList(ArrayList<PurchasePlanItem> subscriptionsList) {
		this.mSubscriptionsList = subscriptionsList;
	}

	public boolean isUserPermit() {
		return mUserPermit;
	}

	public void setUserPermit(boolean userPermit) {
		this.mUserPermit = userPermit;
	}

	public boolean isHasShoper() {
		return mHasShoper;
	}

	public void setHasShoper(boolean hasShoper) {
		this.mHasShoper = hasShoper;
	}

	public ShoperCreditCardData getCreditCardData() {
		return mCreditCardData;
	}

	public void setCreditCardData(ShoperCreditCardData creditCardData) {
		this.mCreditCardData = creditCardData;
	}
}
