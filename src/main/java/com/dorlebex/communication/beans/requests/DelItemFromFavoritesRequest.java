/*
 * Asks the server to remove one item from a kid's favorites by sending the kid id and the item id
 * as two string parameters.
 */
package com.dorlebex.communication.beans.requests;

import com.dorlebex.communication.beans.RequestBean;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class DelItemFromFavoritesRequest extends RequestBean
{
    private static final String KID_ID = "kidId";
    private static final String ITEM_ID = "itemId";

    private String _kidId;
    private String _itemId;

    public DelItemFromFavoritesRequest(String kidId, String itemId)
    {
        _properties = new ArrayList<PropertyInfo>();

        this._kidId = kidId;
        this._itemId = itemId;
    }

    @Override
    protected String getSoapAction()
    {
        return "urn:kidozapi#delItemFromFavorites";
    }

    @Override
    protected String getMethodName()
    {
        return "delItemFromFavorites";
    }

    /**
     * Adds kidId and then itemId, both typed xsd:string, to the list made in the constructor and
     * returns that same list.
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
        property.setName(ITEM_ID);
        property.setValue(_itemId);
        property.setType("xsd:string");
        _properties.add(property);

        return _properties;
    }

}
