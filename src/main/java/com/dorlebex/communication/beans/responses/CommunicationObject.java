/*
 * Holds one item's id, name, URL, thumbnail and price as strings. They are filled through the
 * three-argument constructor, the two setters, or populate, which copies the matching attributes
 * of a SAX element.
 */
package com.dorlebex.communication.beans.responses;

import com.dorlebex.communication.beans.ResponseBean;

import org.xml.sax.Attributes;

public class CommunicationObject extends ResponseBean
{
    // XML Tags
    protected final static String ITEM_NAME = "itemName";
    protected final static String ITEM_URL = "itemUrl";
    protected final static String THUMB_URL = "thumbUrl";
    protected final static String ITEM_ID = "itemID";
    protected final static String ITEM_PRICE = "itemPrice";
    
    // Values
    protected String _itemID = null;
    protected String _itemName = null;
    protected String _itemUrl = null;
    protected String _thumbUrl = null;
    /**
     * Kept as the text received; nothing here parses it as a number.
     */
    protected String _itemPrice = null;
    
    public CommunicationObject()
    {
    }
    
    /**
     * Leaves the id and price null; setItemID and setItemPrice can fill them later.
     */
    public CommunicationObject( String itemName, String itemUrl, String thumbUrl )
    {
        _itemName = itemName;
        _itemUrl = itemUrl;
        _thumbUrl = thumbUrl;
    }
    
    public void setItemID( String itemID )
    {
        _itemID = itemID;
    }

    public String getItemID()
    {
        return _itemID;
    }
    
    public String getItemName()
    {
        return _itemName;
    }

    public String getItemUrl()
    {
        return _itemUrl;
    }

    public String getThumbUrl()
    {
        return _thumbUrl;
    }
    
    public void setItemPrice( String itemPrice )
    {
        _itemPrice = itemPrice;
    }
    
    public String getItemPrice()
    {
        return _itemPrice;
    }

    /**
     * The text argument is not read. Only attributes present on the element are copied, so absent
     * ones keep their current values. This lets populate add to an object built by the constructor
     * without clearing fields the element lacks.
     */
    @Override
    public void populate( String /* ignored */ inputXML, Attributes attribs )
    {
        // Item ID
        if ( attribs.getIndex( ITEM_ID ) > -1 )
        {
            _itemID = attribs.getValue( ITEM_ID );
        }
        
        // Item Name
        if ( attribs.getIndex( ITEM_NAME ) > -1 )
        {
            _itemName = attribs.getValue( ITEM_NAME );
        }

        // Item URL
        if ( attribs.getIndex( ITEM_URL ) > -1 )
        {
            _itemUrl = attribs.getValue( ITEM_URL );
        }
        
        // Thumbnail URL
        if ( attribs.getIndex( THUMB_URL ) > -1 )
        {
            _thumbUrl = attribs.getValue( THUMB_URL );
        }
        
        // Item Price
        if ( attribs.getIndex( ITEM_PRICE ) > -1 )
        {
            _itemPrice = attribs.getValue( ITEM_PRICE );
        }
    }
}
