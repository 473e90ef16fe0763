/*
 * Plain holder for one plan. A parser fills it through setters and screens read it through
 * getters; no field is checked or derived here.
 */
package com.dorlebex.lib.store.data_infrastructure;

/**
 * A coins plan or offer of the store, as parsed from the purchase plans or offers response.
 */
public class PurchasePlanItem {
	private String mCoinPlanID;
	/**
	 * Coin counts are kept as strings, not numbers, so they hold whatever text the response gave.
	 */
	private String mCoinsAmount;
	/**
	 * A float price is not exact in binary, so a value like 4.99 is stored as a near value; format
	 * it before showing it or comparing it.
	 */
	private float mPrice;
	private String mValue;
	private String mImageURL;
	private String mCurrency;
	private String mOfferDescription;
	/**
	 * mOldPrice, mOldCoinsAmount and mLayoutType have getters only. Within this class they stay at
	 * 0, null and 0, so an item reads as layout type 0 until something changes it.
	 */
	private float mOldPrice;
	private String mOldCoinsAmount;
	/**
	 * 0 for a coins offer, 1 for a pro offer (CoinsPlanAdapter's item types).
	 */
	private int mLayoutType;

	public String getmCoinPlanID() {
		return mCoinPlanID;
	}

	public void setCoinPlanID(String coinPlanID) {
		this.mCoinPlanID = coinPlanID;
	}

	public String getCoinsAmount() {
		return mCoinsAmount;
	}

	public void setCoinsAmount(String coinsAmount) {
		this.mCoinsAmount = coinsAmount;
	}

	public float getPrice() {
		return mPrice;
	}

	public void setPrice(float price) {
		this.mPrice = price;
	}

	public void setValue(String value) {
		this.mValue = value;
	}

	public String getImageURL() {
		return mImageURL;
	}

	public void setImageURL(String imageURL) {
		this.mImageURL = imageURL;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public void setCurrency(String currency) {
		this.mCurrency = currency;
	}

	public String getOfferDescription() {
		return mOfferDescription;
	}

	public void setOfferDescription(String offerDescription) {
		this.mOfferDescription = offerDescription;
	}

	public float getOldPrice() {
		return mOldPrice;
	}

	public String getOldCoinsAmount() {
		return mOldCoinsAmount;
	}

	public int getLayoutType() {
		return mLayoutType;
	}
}
