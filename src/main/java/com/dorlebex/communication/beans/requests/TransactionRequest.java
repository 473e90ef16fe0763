/*
 * Records a transaction for a kid by sending the kid id, item id and action type as three string
 * parameters.
 */
package com.dorlebex.communication.beans.requests;

import com.dorlebex.communication.beans.RequestBean;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class TransactionRequest extends RequestBean
{
    /**
     * These public constants are the action type values callers can pass to the constructor.
     */
    public static final String ACTION_TYPE_APPLICATION = "app";
    public static final String ACTION_TYPE_BACKGROUND = "background";
    public static final String ACTION_TYPE_DEPOSIT = "deposit";

    /**
     * These wire names end in a capital ID (kidID, itemID), unlike the kidId used by the other
     * requests, so they must stay as written.
     */
    private static final String KID_ID = "kidID";
    private static final String ITEM_ID = "itemID";
    private static final String ACTION_TYPE = "actionType";

    private String _kidID;
    private String _itemID;
    private String _actionType;

    public TransactionRequest(String kidID, String itemID, String actionType)
    {
        _properties = new ArrayList<PropertyInfo>();

        this._kidID = kidID;
        this._itemID = itemID;
        this._actionType = actionType;
    }

    /**
     * Builds all three parameters first and then appends them in a fixed order: kidID, itemID and
     * actionType, each typed xsd:string.
     */
    @Override
    protected ArrayList<PropertyInfo> getProperties()
    {
        PropertyInfo pKidID = new PropertyInfo();
        PropertyInfo pItemID = new PropertyInfo();
        PropertyInfo pActionType = new PropertyInfo();

        pKidID.setName(KID_ID);
        pKidID.setValue(_kidID);
        pKidID.setType("xsd:string");

        pItemID.setName(ITEM_ID);
        pItemID.setValue(_itemID);
        pItemID.setType("xsd:string");

        pActionType.setName(ACTION_TYPE);
        pActionType.setValue(_actionType);
        pActionType.setType("xsd:string");

        _properties.add(pKidID);
        _properties.add(pItemID);
        _properties.add(pActionType);

        return _properties;
    }

    @Override
    protected String getMethodName()
    {
        return "setTransaction";
    }

    @Override
    protected String getSoapAction()
    {
        return "urn:kidozapi#setTransaction";
    }
}
