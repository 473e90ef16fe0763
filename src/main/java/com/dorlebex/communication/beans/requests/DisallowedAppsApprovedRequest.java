/*
 * Reports that a kid's disallowed apps were approved. It sends the kid id and, when apps are
 * supplied, one AppsList string that joins the app names.
 */
package com.dorlebex.communication.beans.requests;

import com.dorlebex.communication.beans.RequestBean;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class DisallowedAppsApprovedRequest extends RequestBean
{
    private static final String KID_ID = "kidId";

    private String _kidId;
    /**
     * Holds the caller's list by reference and reads it only when getProperties runs.
     */
    private List<String> _apps;

    public DisallowedAppsApprovedRequest(String kidId, List<String> apps)
    {
        _properties = new ArrayList<PropertyInfo>();

        this._kidId = kidId;
        this._apps = apps;
    }

    @Override
    protected String getSoapAction()
    {
        return "urn:kidozapi#DisallowedAppsApproved";
    }

    @Override
    protected String getMethodName()
    {
        return "DisallowedAppsApproved";
    }

    @Override
    protected ArrayList<PropertyInfo> getProperties()
    {
        PropertyInfo property = new PropertyInfo();
        property.setName(KID_ID);
        property.setValue(_kidId);
        property.setType("xsd:string");
        _properties.add(property);

        // Apps are sent as a comma separated list of quoted names
        if (_apps != null && _apps.size() > 0)
        {
            property = new PropertyInfo();
            property.setName("AppsList");
            StringBuilder appsInFormat = new StringBuilder();
            for (String app : _apps)
            {
                appsInFormat.append("'" + app + "',");
            }
            // Drops the final comma; for apps x, y and z the builder holds 'x','y','z', and the
            // result is 'x','y','z'.
            String appsList = appsInFormat.substring(0, appsInFormat.length() - 1);
            property.setValue(appsList);
            property.setType("xsd:string");
            _properties.add(property);
        }
        return _properties;
    }
}
