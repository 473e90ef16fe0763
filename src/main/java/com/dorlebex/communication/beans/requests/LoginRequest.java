/*
 * Logs a parent in through the UserNewLogin call by sending the email and password as two string
 * parameters.
 */
package com.dorlebex.communication.beans.requests;

import com.dorlebex.communication.beans.RequestBean;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class LoginRequest extends RequestBean
{
	private static final String PARENT_EMAIL = "parentEmail";
	private static final String PARENT_PASSWORD = "parentPassword";

	private String _parentEmail;
	private String _parentPassword;

	/**
	 * The password is stored and sent exactly as the caller gives it, and this class hashes
	 * nothing.
	 */
	public LoginRequest(String parentEmail, String parentPassword)
	{
		_properties = new ArrayList<PropertyInfo>();

		this._parentEmail = parentEmail;
		this._parentPassword = parentPassword;
	}

	@Override
	protected String getSoapAction()
	{
		return "urn:kidozapi#UserNewLogin";
	}

	@Override
	protected String getMethodName()
	{
		return "UserNewLogin";
	}

	/**
	 * Adds parentEmail and then parentPassword, both typed xsd:string, to the constructor's list
	 * and returns it.
	 */
	@Override
	protected ArrayList<PropertyInfo> getProperties()
	{
		PropertyInfo pParentEmail = new PropertyInfo();
		pParentEmail.setName(PARENT_EMAIL);
		pParentEmail.setValue(_parentEmail);
		pParentEmail.setType("xsd:string");
		_properties.add(pParentEmail);

		PropertyInfo pParentPassword = new PropertyInfo();
		pParentPassword.setName(PARENT_PASSWORD);
		pParentPassword.setValue(_parentPassword);
		pParentPassword.setType("xsd:string");
		_properties.add(pParentPassword);
		return _properties;
	}
}
