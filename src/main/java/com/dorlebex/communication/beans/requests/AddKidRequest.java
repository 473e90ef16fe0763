/*
 * Registers a new kid under a user account by sending four string parameters: the user id and the
 * kid's name, birthday and gender.
 */
package com.dorlebex.communication.beans.requests;

import com.dorlebex.communication.beans.RequestBean;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class AddKidRequest extends RequestBean
{
	private static final String USER_ID = "userId";
	private static final String KID_NAME = "kidName";
	/**
	 * The wire name has a capital D, and the server matches parameter names exactly.
	 */
	private static final String KID_BIRTHDAY = "kidBirthDay";
	private static final String KID_GENDER = "kidGender";

	private String _userId;
	private String _kidName;
	private String _kidBirthDay;
	private String _kidGender;

	/**
	 * The values are stored as given, and nothing is parsed or checked here.
	 */
	public AddKidRequest(String userId, String kidName, String kidBirthDay, String kidGender)
	{
		_properties = new ArrayList<PropertyInfo>();

		this._userId = userId;
		this._kidName = kidName;
		this._kidBirthDay = kidBirthDay;
		this._kidGender = kidGender;
	}

	@Override
	protected String getSoapAction()
	{
		return "urn:kidozapi#AddKid";
	}

	@Override
	protected String getMethodName()
	{
		return "AddKid";
	}

	/**
	 * Sends userId, kidName, kidBirthDay and kidGender in that order, all as xsd:string, appended
	 * to the constructor's list.
	 */
	@Override
	protected ArrayList<PropertyInfo> getProperties()
	{
		PropertyInfo pUserId = new PropertyInfo();
		pUserId.setName(USER_ID);
		pUserId.setValue(_userId);
		pUserId.setType("xsd:string");
		_properties.add(pUserId);

		PropertyInfo pKidNmae = new PropertyInfo();
		pKidNmae.setName(KID_NAME);
		pKidNmae.setValue(_kidName);
		pKidNmae.setType("xsd:string");
		_properties.add(pKidNmae);

		PropertyInfo pKidBirthday = new PropertyInfo();
		pKidBirthday.setName(KID_BIRTHDAY);
		pKidBirthday.setValue(_kidBirthDay);
		pKidBirthday.setType("xsd:string");
		_properties.add(pKidBirthday);

		PropertyInfo pKidGender = new PropertyInfo();
		pKidGender.setName(KID_GENDER);
		pKidGender.setValue(_kidGender);
		pKidGender.setType("xsd:string");
		_properties.add(pKidGender);
		return _properties;
	}
}
