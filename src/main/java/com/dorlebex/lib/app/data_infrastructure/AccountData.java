/*
 * Groups one parent record with a list of kid records and writes both to the debug log through
 * AppLogger. The setters store the given references and the getters return them, so callers share
 * the same list, and printData hands each record to its own printData.
 */
package com.dorlebex.lib.app.data_infrastructure;

import com.dorlebex.lib.util.AppLogger;

import java.util.ArrayList;

public class AccountData {

	private final String TAG 				= 		AccountData.class.getName();
	
	private ParentData 		mParentData;
	
	private ArrayList<KidData> mKidDataArrayList;

	public ParentData getParentData() {
		return mParentData;
	}

	public void setParentData(ParentData mParentData) {
		this.mParentData = mParentData;
	}

	public ArrayList<KidData> getKidDataArrayList() {
		return mKidDataArrayList;
	}

	public void setKidDataArrayList(ArrayList<KidData> kidDataArrayList) {
		this.mKidDataArrayList = kidDataArrayList;
	}
	
	public void printData(){
		
		AppLogger.printDebbugLog(TAG, "*** AccountData ***");
		
		if(mParentData != null){
			mParentData.printData();
		}else{
			AppLogger.printDebbugLog(TAG, "No parent");
		}
		
		// A null list and an empty list both log "No kids", so a caller need not create an empty
		// list before printing.
		if(mKidDataArrayList != null && mKidDataArrayList.size() > 0){

			AppLogger.printDebbugLog(TAG, "Kids:");

			for(KidData currKidData : mKidDataArrayList){
				currKidData.printData();			
			}

		}else{
			AppLogger.printDebbugLog(TAG, "No kids");
		}
		

	}
}
