/*
 * Describes a promoted app with a description, an icon URL, a skip flag and a list of screenshot
 * URLs. It is Serializable with a fixed version UID. The screenshot list starts empty, but the
 * setter can replace it with any list, including null.
 */
package com.dorlebex.lib.app.data_infrastructure;

import java.io.Serializable;
import java.util.ArrayList;

public class PromotedData implements Serializable{
	/**
	 * Changing this makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String mDescription;
	private String mIconUrl;
	private boolean mSkipPromoDorlebexApps;
	/**
	 * Starts as an empty list, so the getter returns a usable list until the setter replaces it.
	 */
	private ArrayList<String> mScrenShtUrls = new ArrayList<String>();



	public PromotedData(){
		super();
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public boolean isSkipPromoDorlebexApps() {
		return mSkipPromoDorlebexApps;
	}

	public void setSkipPromoDorlebexApps(boolean skipPromoDorlebexApps) {
		this.mSkipPromoDorlebexApps = skipPromoDorlebexApps;
	}

	public ArrayList<String> getScrenShtUrls() {
		return mScrenShtUrls;
	}

	public void setScrenShtUrls(ArrayList<String> screnShtUrls) {
		this.mScrenShtUrls = screnShtUrls;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}
	
	/**
	 * Lists description, icon URL and skip flag on separate lines; screenshot URLs are not
	 * included.
	 */
	@Override
	public String toString(){
		String description = "Description = " + mDescription;
		String iconUrl = "IconUrl = " + mIconUrl;
		String skipPromoDorlebexApps = "SkipPromoDorlebexApps = " + Boolean.toString(mSkipPromoDorlebexApps);		
		
		return ">>>>Promoted Data<<<<\n" + description + "\n" + iconUrl + "\n" + skipPromoDorlebexApps + "\n";
	}
}
