/*
 * Plain holder in which every field is a String set one at a time. No format or range is checked,
 * so each value stays exactly as the text that was set.
 */
package com.dorlebex.lib.store.data_infrastructure;

/**
 * Card and address details entered for a new shopper, sent with the subscription request.
 */
public class ShoperData {
	private String mUserID;
	/**
	 * Kept as a String here, unlike the boolean user permit in PurchasePlansData, so any
	 * conversion is up to the code that fills or reads it.
	 */
	private String mUserPermit;
	private String mFirstName;
	private String mLastName;
	private String mCountry;
	private String mState;
	private String mCardType;
	/**
	 * Month and year are text, so "3" and "03" are different values; any padding or range check is
	 * left to the code that sets them.
	 */
	private String mExpirationMonth;
	private String mExpirationYear;
	/**
	 * The card number and security code are held as plain strings for as long as this object
	 * lives.
	 */
	private String mCardNumber;
	private String mSecurityCode;

	public void setUserID(String userID) {
		this.mUserID = userID;
	}

	public String getUserPermit() {
		return mUserPermit;
	}

	public void setUserPermit(String userPermit) {
		this.mUserPermit = userPermit;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		this.mCountry = country;
	}

	public String getState() {
		return mState;
	}

	public void setState(String state) {
		this.mState = state;
	}

	public String getCardType() {
		return mCardType;
	}

	public void setCardType(String cardType) {
		this.mCardType = cardType;
	}

	public String getExpirationMonth() {
		return mExpirationMonth;
	}

	public void setExpirationMonth(String expirationMonth) {
		this.mExpirationMonth = expirationMonth;
	}

	public String getExpirationYear() {
		return mExpirationYear;
	}

	public void setExpirationYear(String expirationYear) {
		this.mExpirationYear = expirationYear;
	}

	public String getCardNumber() {
		return mCardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.mCardNumber = cardNumber;
	}

	public String getSecurityCode() {
		return mSecurityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.mSecurityCode = securityCode;
	}
}
