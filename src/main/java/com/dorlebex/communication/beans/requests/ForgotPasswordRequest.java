/*
 * Starts a password reset for a parent by sending the parent's email and main language as two
 * string parameters.
 */
package com.dorlebex.communication.beans.requests;

import com.dorlebex.communication.beans.RequestBean;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class ForgotPasswordRequest extends RequestBean
{
    private static final String PARENT_EMAIL = "parentEmail";
    private static final String MAIN_LANGUAGE = "mainLanguage";

    private String _parentEmail;
    private String _mainLanguage;

    /**
     * Both values are stored unchanged, and the email format is not checked here.
     */
    public ForgotPasswordRequest(String parentEmail, String mainLanguage)
    {
        _properties = new ArrayList<PropertyInfo>();

        _parentEmail = parentEmail;
        _mainLanguage = mainLanguage;
    }

    @Override
    protected String getSoapAction()
    {
        return "urn:kidozapi#ForgotPassword";
    }

    @Override
    protected String getMethodName()
    {
        return "ForgotPassword";
    }

    /**
     * Adds parentEmail and then mainLanguage, both typed xsd:string, to the constructor's list and
     * returns it.
     */
    @Override
    protected ArrayList<PropertyInfo> getProperties()
    {
        PropertyInfo property = new PropertyInfo();
        property.setName(PARENT_EMAIL);
        property.setValue(_parentEmail);
        property.setType("xsd:string");
        _properties.add(property);

        property = new PropertyInfo();
        property.setName(MAIN_LANGUAGE);
        property.setValue(_mainLanguage);
        property.setType("xsd:string");
        _properties.add(property);

        return _properties;
    }
}
