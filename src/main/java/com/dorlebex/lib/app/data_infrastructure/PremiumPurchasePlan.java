/*
 * Holds one purchasable premium plan as plain strings: ID, price, name, details, duration unit and
 * duration quantity. Every field starts null and is set through its own setter. printData writes
 * each field to the debug log.
 */
package com.dorlebex.lib.app.data_infrastructure;

import com.dorlebex.lib.util.AppLogger;

public class PremiumPurchasePlan {
	private String mPlanID;
	private String mPrice;
	private String mName;
	private String mDetails;
	/**
	 * Duration unit and quantity are kept as raw strings; nothing here parses or checks them.
	 */
	private String mDurationUnit;
	private String mDurationQty;
	/**
	 * Simple class name, used both as the log tag and as a prefix inside each message.
	 */
	private final String TAG = PremiumPurchasePlan.class.getSimpleName();
	
	public PremiumPurchasePlan() {
		super();
	}
	
	public String getPlanID() {
		return mPlanID;
	}
	
	public void setPlanID(String planID) {
		this.mPlanID = planID;
	}
	
	public String getPrice() {
		return mPrice;
	}
	
	public void setPrice(String price) {
		this.mPrice = price;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	public String getDetails() {
		return mDetails;
	}
	
	public void setDetails(String details) {
		this.mDetails = details;
	}
	
	public String getDurationUnit() {
		return mDurationUnit;
	}
	
	public void setDurationUnit(String durationUnit) {
		this.mDurationUnit = durationUnit;
	}
	
	public String getDurationQty() {
		return mDurationQty;
	}
	
	public void setDurationQty(String durationQty) {
		this.mDurationQty = durationQty;
	}
	
	/**
	 * Each message repeats TAG in its text, so a line appears as the class name followed by ">>"
	 * and the field.
	 */
	public void printData(){
		AppLogger.printDebbugLog(TAG, TAG + ">> **** Print Data ****");
		AppLogger.printDebbugLog(TAG, TAG + ">> Plan ID = " + mPlanID);
		AppLogger.printDebbugLog(TAG, TAG + ">> Plan Price = " + mPrice);
		AppLogger.printDebbugLog(TAG, TAG + ">> Plan Name = " + mName);
		AppLogger.printDebbugLog(TAG, TAG + ">> Plan Details = " + mDetails);
		AppLogger.printDebbugLog(TAG, TAG + ">> Plan Duration Unit = " + mDurationUnit);
		AppLogger.printDebbugLog(TAG, TAG + ">> Plan Duration Qunity = " + mDurationQty);
	}
}
