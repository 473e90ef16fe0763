/*
 * Pairs a kid ID with that kid's balance, both kept as strings and replaceable through setters.
 */
package com.dorlebex.logic;

public class KidBalance {

	private String _kidID;
	private String _kidBalance;
	
	public KidBalance(String kidID, String kidBalance){
		_kidID = kidID;
		_kidBalance = kidBalance;
	}

	public String getKidID() {
		return _kidID;
	}

	public void setKidID(String kidID) {
		this._kidID = kidID;
	}

	public String getKidBalance() {
		return _kidBalance;
	}

	public void setKidBalance(String kidBalance) {
		this._kidBalance = kidBalance;
	}
}
