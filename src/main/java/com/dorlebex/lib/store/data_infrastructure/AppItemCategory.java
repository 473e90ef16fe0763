/*
 * Holds one category attached to an entry: icon, name, description and an ID kept as a String, all
 * as plain get/set properties with no checks.
 */
package com.dorlebex.lib.store.data_infrastructure;

/**
 * Instances are held in AppItem's category list and replaced as a whole list during a merge.
 */
public class AppItemCategory {

	private String CatIcon;
	private String CatName;
	private String ItemID;
	private String CatDescription;

	public String getCatIcon() {
		return CatIcon;
	}

	public void setCatIcon(String catIcon) {
		CatIcon = catIcon;
	}

	public String getCatName() {
		return CatName;
	}

	public void setCatName(String catName) {
		CatName = catName;
	}

	public String getItemID() {
		return ItemID;
	}

	public void setItemID(String itemID) {
		ItemID = itemID;
	}

	public String getCatDescription() {
		return CatDescription;
	}

	public void setCatDescription(String catDescription) {
		CatDescription = catDescription;
	}

}
