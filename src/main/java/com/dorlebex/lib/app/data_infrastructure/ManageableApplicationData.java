package com.dorlebex.lib.app.data_infrastructure;

/**
 * Pairs an app with its checked and Dorlebex-approved flags. The public fields are read and changed
 * directly.
 */
public class ManageableApplicationData
{
	public ApplicationData mApplicationData;
	public boolean mIsChecked;
	public boolean mIsApprovedByDorlebex;

	public ManageableApplicationData(ApplicationData apllicationData, boolean isChecked, boolean isApprovedByDorlebex)
	{
		mApplicationData = apllicationData;
		mIsChecked = isChecked;
		mIsApprovedByDorlebex = isApprovedByDorlebex;
	}
}
