/*
 * Fetches the videos of one channel for a kid by sending the kid id and the channel id as two
 * string parameters.
 */
package com.dorlebex.communication.beans.requests;

import com.dorlebex.communication.beans.RequestBean;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class VideosRequest extends RequestBean
{
	private static final String KID_ID = "kidId";
	private static final String CHANNEL_ID = "channelId";

	private String _kidId;
	private String _channelId;

	public VideosRequest(String kidId, String channelId)
	{
		_properties = new ArrayList<PropertyInfo>();
		this._kidId = kidId;
		this._channelId = channelId;
	}

	@Override
	protected String getSoapAction()
	{
		return "urn:kidozapi#GetVideosList";
	}

	@Override
	protected String getMethodName()
	{
		return "GetVideosList";
	}

	/**
	 * Adds kidId and then channelId, both typed xsd:string, to the constructor's list and returns
	 * it.
	 */
	@Override
	protected ArrayList<PropertyInfo> getProperties()
	{
		PropertyInfo property = new PropertyInfo();
		property.setName(KID_ID);
		property.setValue(_kidId);
		property.setType("xsd:string");
		_properties.add(property);

		property = new PropertyInfo();
		property.setName(CHANNEL_ID);
		property.setValue(_channelId);
		property.setType("xsd:string");
		_properties.add(property);
		return _properties;
	}
}
