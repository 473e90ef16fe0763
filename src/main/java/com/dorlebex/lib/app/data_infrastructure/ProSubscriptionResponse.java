/*
 * Carries the result of a pro subscription transaction: a success flag and a redirect URL, which
 * are false and null until set.
 */
package com.dorlebex.lib.app.data_infrastructure;

public class ProSubscriptionResponse {
	private boolean mIsSuccesfullTransaction;
	private String mRedirectUrl;
	
	public ProSubscriptionResponse() {
		super();
	}
	
	public boolean isSuccesfullTransaction() {
		return mIsSuccesfullTransaction;
	}
	
	public void setSuccesfullTransaction(boolean isSuccesfullTransaction) {
		this.mIsSuccesfullTransaction = isSuccesfullTransaction;
	}
	
	public String getRedirectUrl() {
		return mRedirectUrl;
	}
	
	public void setRedirectUrl(String redirectUrl) {
		this.mRedirectUrl = redirectUrl;
	}
}
