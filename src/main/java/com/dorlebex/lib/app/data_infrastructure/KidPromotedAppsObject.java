/*
 * Holds one kid's promoted apps in three separately stored lists, labelled before-Dorlebex,
 * after-Dorlebex and after-user, together with a cycle count, a refresh rate and three size
 * values. The size fields are set on their own and are never computed from the lists, so they can
 * differ from the lists' real sizes. getIsAppFound holds the only logic: it looks up a package
 * across the lists and can remove the match, changing the stored lists in place. printData writes
 * everything to the debug log.
 */
package com.dorlebex.lib.app.data_infrastructure;

import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;

public class KidPromotedAppsObject
{
	private final String TAG = KidPromotedAppsObject.class.getSimpleName();

	private String mKidID;
	private int mCycleCount;
	private int mRefreshRate;

	/**
	 * Each list is kept by the reference passed to its setter, so removals in getIsAppFound also
	 * change the caller's list. Any of the three lists may be null.
	 */
	private ArrayList<ApplicationData> mKidPromotedBeforeDorlebexApps;

	private ArrayList<ApplicationData> mKidPromotedAfterDorlebexApps;

	private ArrayList<ApplicationData> mKidPromotedAfterUserApps;

	/**
	 * These are filled only through their setters; printData logs these values, not the lists'
	 * actual sizes.
	 */
	private int mBeforeDorlebexAppsSize;
	private int mAfterDorlebexAppsSize;
	private int mAfterDorlebexUserSize;

	public KidPromotedAppsObject()
	{

	}

	public String getKidID()
	{
		return mKidID;
	}

	public void setKidID(String kidID)
	{
		mKidID = kidID;
	}

	public int getCycleCount()
	{
		return mCycleCount;
	}

	public void setCycleCount(int cycleCount)
	{
		mCycleCount = cycleCount;
	}

	public int getRefreshRate()
	{
		return mRefreshRate;
	}

	public void setRefreshRate(int refreshRate)
	{
		mRefreshRate = refreshRate;
	}

	public void setKidPromotedBeforeDorlebexApps(
			ArrayList<ApplicationData> kidPromotedBeforeDorlebexApps)
	{
		mKidPromotedBeforeDorlebexApps = kidPromotedBeforeDorlebexApps;
	}

	public ArrayList<ApplicationData> getKidPromotedAfterDorlebexApps()
	{

		return mKidPromotedAfterDorlebexApps;
	}

	public void setKidPromotedAfterDorlebexApps(
			ArrayList<ApplicationData> kidPromotedAfterDorlebexApps)
	{
		mKidPromotedAfterDorlebexApps = kidPromotedAfterDorlebexApps;
	}

	public ArrayList<ApplicationData> getKidPromotedAfterUserApps()
	{
		return mKidPromotedAfterUserApps;
	}

	public void setKidPromotedAfterUserApps(
			ArrayList<ApplicationData> kidPromotedAfterUserApps)
	{
		mKidPromotedAfterUserApps = kidPromotedAfterUserApps;
	}

	public ArrayList<ApplicationData> getKidPromotedBeforeDorlebexApps()
	{
		return mKidPromotedBeforeDorlebexApps;
	}

	public int getAfterDorlebexUserSize()
	{
		return mAfterDorlebexUserSize;
	}

	public void setAfterDorlebexUserAppsSize(int afterDorlebexUserSize)
	{
		mAfterDorlebexUserSize = afterDorlebexUserSize;
	}

	public int getAfterDorlebexAppsSize()
	{
		return mAfterDorlebexAppsSize;
	}

	public void setAfterDorlebexAppsSize(int afterDorlebexAppsSize)
	{
		mAfterDorlebexAppsSize = afterDorlebexAppsSize;
	}

	public int getBeforeDorlebexAppsSize()
	{
		return mBeforeDorlebexAppsSize;
	}

	public void setBeforeDorlebexAppsSize(int beforeDorlebexAppsSize)
	{
		mBeforeDorlebexAppsSize = beforeDorlebexAppsSize;
	}

	/**
	 * Searches the before-Dorlebex list, then the after-Dorlebex list, then the after-user list, and
	 * returns true on the first exact package name match. A null packageName returns false. With
	 * isToRemoveOwnedApp set, only that first match is removed, so duplicates in the same list or
	 * a later list stay.
	 */
	public boolean getIsAppFound(String packageName,boolean isToRemoveOwnedApp)
	{
		// This flag is shared by all three searches: once it is true, each later loop breaks on
		// its first element, so the search stops at the first list that matches. Example: with "x"
		// third in the before list and also in the after-user list, the result is true, and when
		// removing, only the before-list entry goes.
		boolean isFound = false;
		
		if(packageName != null)
		{
			if(mKidPromotedBeforeDorlebexApps != null && !mKidPromotedBeforeDorlebexApps.isEmpty())
			{
				// Iterates over a copy so that removing from the real list inside the loop does
				// not make the for-each iterator throw ConcurrentModificationException.
				ArrayList<ApplicationData> arrayListCopy = new ArrayList<ApplicationData>();
				arrayListCopy.addAll(mKidPromotedBeforeDorlebexApps);
				
				for (ApplicationData applicationData : arrayListCopy)
				{
					if(isFound)
					{
						break;
					}
					
					// Null entries and entries without a package name are skipped instead of
					// failing.
					if(applicationData != null)
					{
						String appPackageName = applicationData.getPackageName();
						if(appPackageName != null && appPackageName.equals(packageName))
						{
							isFound = true;
							if(isToRemoveOwnedApp)
							{
								// remove(Object) drops the first element of the live list that is
								// equal to this entry.
								mKidPromotedBeforeDorlebexApps.remove(applicationData);
							}
						}
					}
				}
			}
			
			// This block is reached even after a match in the first list; the isFound check then
			// ends the loop at once.
			if(mKidPromotedAfterDorlebexApps != null && !mKidPromotedAfterDorlebexApps.isEmpty())
			{
				ArrayList<ApplicationData> arrayListCopy = new ArrayList<ApplicationData>();
				arrayListCopy.addAll(mKidPromotedAfterDorlebexApps);
				
				for (ApplicationData applicationData : arrayListCopy)
				{
					if(isFound)
					{
						break;
					}
					
					if(applicationData != null)
					{
						String appPackageName = applicationData.getPackageName();
						if(appPackageName != null && appPackageName.equals(packageName))
						{
							isFound = true;
							if(isToRemoveOwnedApp)
							{
								mKidPromotedAfterDorlebexApps.remove(applicationData);
							}
						}
					}
				}
			}
			
			// The same search runs on the after-user list, the last place a match can be found.
			if(mKidPromotedAfterUserApps != null && !mKidPromotedAfterUserApps.isEmpty())
			{
				ArrayList<ApplicationData> arrayListCopy = new ArrayList<ApplicationData>();
				arrayListCopy.addAll(mKidPromotedAfterUserApps);
				
				for (ApplicationData applicationData : arrayListCopy)
				{
					if(isFound)
					{
						break;
					}
					
					if(applicationData != null)
					{
						String appPackageName = applicationData.getPackageName();
						if(appPackageName != null && appPackageName.equals(packageName))
						{
							isFound = true;
							if(isToRemoveOwnedApp)
							{
								mKidPromotedAfterUserApps.remove(applicationData);
							}
						}
					}
				}
			}
		}
				
		
		return isFound;
		
	}
	
	/**
	 * Print all the Kid Promoted Apps Object Data.
	 */
	public void printData()
	{
		// Nothing is logged unless AppLogger.IS_DEBBUG_MODE is true.
		if(AppLogger.IS_DEBBUG_MODE)
		{
			AppLogger.printDebbugLog(TAG,">>>>"+TAG+" **** KidPromotedAppsObject ****");
			AppLogger.printDebbugLog(TAG,">>>>" +TAG+"Kid ID = "+mKidID);
			AppLogger.printDebbugLog(TAG,">>>>" +TAG+"BeforeDorlebexAppsSize = "+String.valueOf(mBeforeDorlebexAppsSize));
			AppLogger.printDebbugLog(TAG,">>>>" +TAG+"AfterDorlebexAppsSize = "+String.valueOf(mAfterDorlebexAppsSize));
			AppLogger.printDebbugLog(TAG,">>>>" +TAG+"AfterDorlebexUserSize = "+String.valueOf(mAfterDorlebexUserSize));
			
			if(mKidPromotedBeforeDorlebexApps != null)
			{
				AppLogger.printDebbugLog(TAG,">>>>" +TAG+"KidPromotedBeforeDorlebexApps:");
				
				// Entries are not null-checked here, unlike in getIsAppFound, so each entry must
				// be non-null.
				for (ApplicationData applicationData : mKidPromotedBeforeDorlebexApps)
				{
					applicationData.printData();
				}
			}
			else
			{
				AppLogger.printDebbugLog(TAG,">>>>" +TAG+"KidPromotedBeforeDorlebexApps == null");
			}
			
			if(mKidPromotedAfterDorlebexApps != null)
			{
				AppLogger.printDebbugLog(TAG,">>>>" +TAG+"KidPromotedAfterDorlebexApps:");
				
				for (ApplicationData applicationData : mKidPromotedAfterDorlebexApps)
				{
					applicationData.printData();
				}
			}
			else
			{
				AppLogger.printDebbugLog(TAG,">>>>" +TAG+"KidPromotedAfterDorlebexApps == null");
			}
			
			if(mKidPromotedAfterUserApps != null)
			{
				AppLogger.printDebbugLog(TAG,">>>>" +TAG+"KidPromotedAfterUserApps:");
				
				for (ApplicationData applicationData : mKidPromotedAfterUserApps)
				{
					applicationData.printData();
				}
			}
			else
			{
				AppLogger.printDebbugLog(TAG,">>>>" +TAG+"KidPromotedAfterUserApps == null");
			}
			
			AppLogger.printDebbugLog(TAG,">>>>" +TAG+"CycleCount = "+String.valueOf(mCycleCount));
			AppLogger.printDebbugLog(TAG,">>>>" +TAG+"RefreshRate = "+String.valueOf(mRefreshRate));
		}
	}
}
