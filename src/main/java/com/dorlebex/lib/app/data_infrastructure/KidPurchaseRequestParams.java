/*
 * Carries the details of one purchase made for a kid: the kid and product IDs, a developer
 * payload, the order ID, the raw JSON of the purchase and its time. All of these are strings with
 * plain getters and setters, plus a method that logs them.
 */
package com.dorlebex.lib.app.data_infrastructure;

import com.dorlebex.lib.util.AppLogger;

public class KidPurchaseRequestParams
{
	private final String TAG = KidPurchaseRequestParams.class.getSimpleName();
	
	private String mKidID,mProductID,mDeveloperPayload,mOrderID,mOriginalJson,mPurchaseTime;

	public String getKidID()
	{
		return mKidID;
	}

	public void setKidID(String kidID)
	{
		mKidID = kidID;
	}

	public String getProductID()
	{
		return mProductID;
	}

	public void setProductID(String productID)
	{
		mProductID = productID;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	public void setDeveloperPayload(String developerPayload)
	{
		mDeveloperPayload = developerPayload;
	}

	public String getOrderID()
	{
		return mOrderID;
	}

	public void setOrderID(String orderID)
	{
		mOrderID = orderID;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}

	public void setOriginalJson(String originalJson)
	{
		mOriginalJson = originalJson;
	}

	/**
	 * The purchase time is held as a string, so no parsing or format check happens here.
	 */
	public String getPurchaseTime()
	{
		return mPurchaseTime;
	}

	public void setPurchaseTime(String purchaseTime)
	{
		mPurchaseTime = purchaseTime;
	}
	
	/**
	 * Print PurchaseRequestParams data.
	 */
	public void printData()
	{
		// Unlike KidPromotedAppsObject.printData, this method does not check
		// AppLogger.IS_DEBBUG_MODE itself. Every field, including the payload and the raw JSON, is
		// passed to the logger.
		AppLogger.printDebbugLog(TAG,">>>>KidPurchaseRequestParams Data:");
		AppLogger.printDebbugLog(TAG,">>>>KidPurchaseRequestParams mKidID = "+mKidID);
		AppLogger.printDebbugLog(TAG,">>>>KidPurchaseRequestParams mProductID = "+mProductID);
		AppLogger.printDebbugLog(TAG,">>>>KidPurchaseRequestParams mDeveloperPayload = "+mDeveloperPayload);
		AppLogger.printDebbugLog(TAG,">>>>KidPurchaseRequestParams mOrderID = "+mOrderID);
		AppLogger.printDebbugLog(TAG,">>>>KidPurchaseRequestParams mOriginalJson = "+mOriginalJson);
		AppLogger.printDebbugLog(TAG,">>>>KidPurchaseRequestParams mPurchaseTime = "+mPurchaseTime);
	}
}
