/*
 * Holds one state: its ID, its name and the ID of its country, all as strings set one at a time.
 */
package com.dorlebex.lib.store.data_infrastructure;

/**
 * A state of a country (raw plimus_states entry).
 */
public class StateData {
	/**
	 * Stored as text, so matching a state to a country ID is a string comparison.
	 */
	private String mCountryID;
	private String mStateID;
	private String mStateName;

	public String getCountryID() {
		return mCountryID;
	}

	public void setCountryID(String countryID) {
		this.mCountryID = countryID;
	}

	public String getStateID() {
		return mStateID;
	}

	public void setStateID(String stateID) {
		this.mStateID = stateID;
	}

	public String getStateName() {
		return mStateName;
	}

	public void setStateName(String stateName) {
		this.mStateName = stateName;
	}
}
