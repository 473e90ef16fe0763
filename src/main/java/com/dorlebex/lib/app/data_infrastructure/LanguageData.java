/*
 * A plain holder for one language choice: its code, a display name and an int image resource, with
 * no checks on any value.
 */
package com.dorlebex.lib.app.data_infrastructure;

public class LanguageData
{

	private String mLanguageCode, mName;
	private int mLanguageImageResource;

	public String getLanguageCode()
	{
		return mLanguageCode;
	}

	public void setLanguageCode(String languageCode)
	{
		mLanguageCode = languageCode;
	}

	public int getLanguageImageResource()
	{
		return mLanguageImageResource;
	}

	public void setLanguageImageResource(int languageImageResource)
	{
		mLanguageImageResource = languageImageResource;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

}
