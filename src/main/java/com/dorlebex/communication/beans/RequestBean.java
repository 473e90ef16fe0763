/*
 * Fixes the endpoint and the namespace shared by the request classes and leaves the action, method
 * name and parameters to each concrete request.
 */
package com.dorlebex.communication.beans;

import com.dorlebex.communication.RequestResponse;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public abstract class RequestBean extends RequestResponse
{
    /**
     * Each subclass creates this list empty in its constructor, and its getProperties adds to it.
     */
    protected ArrayList<PropertyInfo> _properties;

    @Override
    protected String getHost()
    {
        // Ends with a slash because RequestResponse appends getFile directly after it.
        return "https://dorlebex.example/parents/";
    }

    @Override
    protected String getFile()
    {
        return "DorlebexServicesDev.php";
    }

    @Override
    protected String getNameSpace()
    {
        return "urn:kidozapi";
    }

    @Override
    protected abstract ArrayList<PropertyInfo> getProperties();
}
