/*
 * Adds a domain string to CommunicationObject, read from an itemDomain attribute after the base
 * fields and defaulting to the item URL.
 */
package com.dorlebex.communication.beans.responses;

import org.xml.sax.Attributes;

public class DomainCommunicationObject extends CommunicationObject
{
    private final static String ITEM_DOMAIN = "itemDomain";

    protected String /* domain */ _itemDomain = null;
    
    public DomainCommunicationObject()
    {
    }
    
    public DomainCommunicationObject( String itemName, String itemUrl, String thumbUrl )
    {
        super( itemName, itemUrl, thumbUrl );
    }

    @Override
    public void populate( String /* ignored */ inputXML, Attributes attribs )
    {
        super.populate( inputXML, attribs );
        
        // Item Domain
        if ( attribs.getIndex( ITEM_DOMAIN ) > -1 )
            _itemDomain = attribs.getValue( ITEM_DOMAIN );

        // The default uses _itemUrl as just set by super.populate, so if that is null too, the
        // domain stays null. The three-argument constructor never reaches this, so getItemDomain
        // returns null until populate runs.
        if ( _itemDomain == null || _itemDomain.equals( "" ) )
            _itemDomain = _itemUrl; // Fall back to the item URL when no domain is given
    }
    
    public String getItemDomain()
    {
        return _itemDomain;
    }
}
