/*
 * Shared base for the favorites lookups. It stores the kid id and sends it as the only parameter,
 * and each subclass supplies just the action and method name.
 */
package com.dorlebex.communication.beans.requests;

import com.dorlebex.communication.beans.RequestBean;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public abstract class FavoriteRequest extends RequestBean
{
	private static final String KID_ID = "kidId";

	private String _kidId;

	public FavoriteRequest(String kidId)
	{
		_properties = new ArrayList<PropertyInfo>();
		this._kidId = kidId;
	}

	/**
	 * Adds kidId as xsd:string to the list made in the constructor and returns it.
	 */
	@Override
	protected ArrayList<PropertyInfo> getProperties()
	{
		PropertyInfo property = new PropertyInfo();
		property.setName(KID_ID);
		property.setValue(_kidId);
		property.setType("xsd:string");
		_properties.add(property);
		return _properties;
	}
}
