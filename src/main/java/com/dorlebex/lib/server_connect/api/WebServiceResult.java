package com.dorlebex.lib.server_connect.api;

import java.io.Serializable;

/***
 * Web service result holding the response status and the returned data.
 * @param <T> - type of the returned data
 */
public class WebServiceResult<T> implements Serializable {

	/**
	 * Serializing the whole result works only if T is itself Serializable; otherwise Java throws
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * This field and the data stay null until set.
	 */
	private ResponseStatus mResponseStatus;
	private T mData;

	

	public ResponseStatus getResponseStatus() {
		return mResponseStatus;
	}

	public void setResponseStatus(ResponseStatus responseStatus) {
		mResponseStatus = responseStatus;
	}

	public T getData() {
		return mData;
	}

	public void setData(T data) {
		mData = data;
	}
	
	
}
