/*
 * Creates a parent account by sending six string parameters: an md5 password field, the email,
 * first name, password, main language and referral code.
 */
package com.dorlebex.communication.beans.requests;

import com.dorlebex.communication.beans.RequestBean;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class CreateAccountRequest extends RequestBean
{
	/**
	 * Both md5Password and parentPassword are sent. This class hashes nothing and passes each
	 * value exactly as the caller gives it.
	 */
	private static final String MD5_PASSWORD = "md5Password";
	private static final String PARENT_EMAIL = "parentEmail";
	private static final String PARENT_FIRST_NAME = "parentFirstName";
	private static final String PARENT_PASSWORD = "parentPassword";
	private static final String MAIN_LANGUAGE = "mainLanguage";
	/**
	 * The misspelled refferalCode is the parameter name on the wire, so it has to stay as written
	 * to match the server.
	 */
	private static final String REFFERAL_CODE = "refferalCode";

	private String _md5Password;
	private String _parentEmail;
	private String _parentFirstName;
	private String _parentPassword;
	private String _mainLanguage;
	private String _refferalCode;

	/**
	 * The constructor takes its arguments in the same order getProperties sends them.
	 */
	public CreateAccountRequest(String md5Password, String parentEmail, String parentFirstName,
			String parentPassword, String mainLanguage, String refferalCode)
	{
		_properties = new ArrayList<PropertyInfo>();

		this._md5Password = md5Password;
		this._parentEmail = parentEmail;
		this._parentFirstName = parentFirstName;
		this._parentPassword = parentPassword;
		this._mainLanguage = mainLanguage;
		this._refferalCode = refferalCode;
	}

	@Override
	protected String getSoapAction()
	{
		return "urn:kidozapi#CreateAccount";
	}

	@Override
	protected String getMethodName()
	{
		return "CreateAccount";
	}

	/**
	 * Adds md5Password, parentEmail, parentFirstName, parentPassword, mainLanguage and
	 * refferalCode in that order, all typed xsd:string, and returns the constructor's list.
	 */
	@Override
	protected ArrayList<PropertyInfo> getProperties()
	{
		PropertyInfo property = new PropertyInfo();
		property.setName(MD5_PASSWORD);
		property.setValue(_md5Password);
		property.setType("xsd:string");
		_properties.add(property);

		property = new PropertyInfo();
		property.setName(PARENT_EMAIL);
		property.setValue(_parentEmail);
		property.setType("xsd:string");
		_properties.add(property);

		property = new PropertyInfo();
		property.setName(PARENT_FIRST_NAME);
		property.setValue(_parentFirstName);
		property.setType("xsd:string");
		_properties.add(property);

		property = new PropertyInfo();
		property.setName(PARENT_PASSWORD);
		property.setValue(_parentPassword);
		property.setType("xsd:string");
		_properties.add(property);

		property = new PropertyInfo();
		property.setName(MAIN_LANGUAGE);
		property.setValue(_mainLanguage);
		property.setType("xsd:string");
		_properties.add(property);

		property = new PropertyInfo();
		property.setName(REFFERAL_CODE);
		property.setValue(_refferalCode);
		property.setType("xsd:string");
		_properties.add(property);
		return _properties;
	}
}
