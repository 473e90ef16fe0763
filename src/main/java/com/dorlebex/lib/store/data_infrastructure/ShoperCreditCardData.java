package com.dorlebex.lib.store.data_infrastructure;

/**
 * The card stored for a shopper, as the server reports it (type and last four digits only).
 */
public class ShoperCreditCardData {
	private String mCardTypeName;
	private String mCardLastFourDigits;
	private String mFirstName;
	private String mLastName;
	private String mShoperID;

	public void setCardTypeName(String cardTypeName) {
		this.mCardTypeName = cardTypeName;
	}

	public String getCardLastFourDigits() {
		return mCardLastFourDigits;
	}

	public void setCardLastFourDigits(String cardLastFourDigits) {
		this.mCardLastFourDigits = cardLastFourDigits;
	}

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public String getShoperID() {
		return mShoperID;
	}

	public void setShoperID(String shoperID) {
		this.mShoperID = shoperID;
	}
}
