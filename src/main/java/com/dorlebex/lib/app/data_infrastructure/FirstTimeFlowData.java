/*
 * Holds the registration record together with the kid record that is currently being filled in.
 */
package com.dorlebex.lib.app.data_infrastructure;

public class FirstTimeFlowData {

	private RegistrationData mRegistrationData;
	
	private CreateKidData mCreateKidData;
	
	
	/**
	 * Both members start as fresh empty objects, so the getters return non-null until a setter is
	 * given null.
	 */
	public FirstTimeFlowData(){
		mRegistrationData = new RegistrationData();
		mCreateKidData = new CreateKidData();
	}
	
	
	public RegistrationData getRegistrationData(){
		return mRegistrationData;
	}
	
	public void setRegistrationData(RegistrationData registrationData){
		mRegistrationData = registrationData;
	}

	
	public CreateKidData getCurrentCreateKidData(){
		return mCreateKidData;
	}
	
	public void setCurrentCreateKidData(CreateKidData createKidData){
		mCreateKidData = createKidData;
	}

	
}
