/*
 * Records one purchase as Strings only: the buyer ID, the item type and ID, the coin and normal
 * prices, the purchase date, a download count, a transaction ID and the balance after the
 * purchase. Nothing is parsed or checked here, so any number formatting is left to the callers.
 */
package com.dorlebex.lib.store.data_infrastructure;

public class PurchaseItem {
	private String mKidID;
	/**
	 * Holds the balance as text, in the same String form as BalanceItem's balance.
	 */
	private String NewUserBalance;
	private String PurchasedItemType;
	private String PurchasedItemID;
	private String mCoinPrice;
	private String mPrice;
	/**
	 * Read and written through getDatePurchased and setDatePurchased rather than accessors named
	 * after the field.
	 */
	private String mDate;
	/**
	 * A count held as a String, like the other numeric values in this class.
	 */
	private String DownLoadCount;
	private String KidTransactionID;

	public String getKidID() {
		return mKidID;
	}

	public void setKidID(String mKidID) {
		this.mKidID = mKidID;
	}

	public String getCoinPrice() {
		return mCoinPrice;
	}

	public void setCoinPrice(String mCoinPrice) {
		this.mCoinPrice = mCoinPrice;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public String getDatePurchased() {
		return mDate;
	}

	public void setDatePurchased(String mDate) {
		this.mDate = mDate;
	}

	public String getPurchasedItemType() {
		return PurchasedItemType;
	}

	public void setPurchasedItemType(String purchasedItemType) {
		PurchasedItemType = purchasedItemType;
	}

	public String getPurchasedItemID() {
		return PurchasedItemID;
	}

	public void setPurchasedItemID(String purchasedItemID) {
		PurchasedItemID = purchasedItemID;
	}

	public String getNewUserBalance() {
		return NewUserBalance;
	}

	public void setNewUserBalance(String newUserBalance) {
		NewUserBalance = newUserBalance;
	}

	public String getDownLoadCount() {
		return DownLoadCount;
	}

	public void setDownLoadCount(String downLoadCount) {
		DownLoadCount = downLoadCount;
	}

	public String getKidTransactionID() {
		return KidTransactionID;
	}

	public void setKidTransactionID(String kidTransactionID) {
		KidTransactionID = kidTransactionID;
	}

}
