/*
 * Holds an ID and a name as Strings.
 */
package com.dorlebex.lib.store.data_infrastructure;

public class CountryData {
	/**
	 * Fields have package access, so code in this package can read them without the getters.
	 */
	String mCountryID;
	String mCountryName;

	public void setCountryID(String coutryId) {
		mCountryID = coutryId;
	}

	public void setCountryName(String coutryName) {
		mCountryName = coutryName;
	}

	public String getCountryID() {
		return mCountryID;
	}

	public String getCountryName() {
		return mCountryName;
	}
}
