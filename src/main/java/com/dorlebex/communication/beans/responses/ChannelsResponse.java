/*
 * Parses a channels reply held in a string with a SAX reader. The RESULT element's success flag
 * and error message become a Result, and each ITEM found inside a PUBLICLIST or PRIVATELIST within
 * RESULT becomes one ChannelCommunication. populate builds the reader and a local handler that
 * tracks its position with boolean flags. The handler writes straight into this object's fields,
 * so the getters report whatever was parsed before the reply ended or parsing failed. Each item is
 * tagged public or private by the subclass chosen, and it copies its id, name and thumbnail from
 * the ITEM's attributes.
 */
package com.dorlebex.communication.beans.responses;

import com.dorlebex.communication.beans.ResponseBean;
import com.dorlebex.logic.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ChannelsResponse extends ResponseBean
{
	private static final String TRUE = "true";
	
	private Result						_responseResult;
	/**
	 * Created lazily on the first ITEM, so it stays null, not empty, when the reply holds no
	 * matching items or populate got no text. Public and private items share this one list in
	 * document order.
	 */
	private List<ChannelCommunication>	_channelsData;
	
	@Override
	public void populate( String inputXML, Attributes attribs )
	{
		InputStream inputStream = null;
		try
		{
			// Null input leaves both fields untouched: nothing is parsed and no exception is
			// raised.
			if ( inputXML != null )
			{
				// Convert the response text to a stream
				inputStream = toStream( inputXML );
				// Returning here still runs the finally block, which skips the close because the
				// stream is null.
				if ( inputStream == null )
					return;
				
				InputSource is = new InputSource( new InputStreamReader( inputStream ) );
				
				// Create the factory for SAXParser
				SAXParserFactory spf = SAXParserFactory.newInstance();
				
				// Create the parser
				SAXParser sp = spf.newSAXParser();
				
				// Get the XML reader from the parser
				XMLReader xr = sp.getXMLReader();
				
				// Do not resolve external entities, where the reader supports it
				try
				{
					// A reader that rejects either feature throws SAXException, which is
					// swallowed, so parsing goes on with the reader's own defaults.
					xr.setFeature( "http://xml.org/sax/features/external-general-entities", false );
					xr.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
				}
				catch ( SAXException e )
				{
				}
				
				// Declared inside populate so its methods can assign this response's fields
				// directly. The flags below are its only state and last for one parse.
				class XMLHandler extends DefaultHandler
				{
					// XML Tags
					private static final String	RESULT			= "RESULT";
					private static final String	SUCCESS			= "success";
					private static final String	ERROR_MESSAGE	= "errorMessage";
					private static final String	ITEM			= "ITEM";
					private static final String	PUBLIC_LIST		= "PUBLICLIST";
					private static final String	PRIVATE_LIST	= "PRIVATELIST";
					
					// Tag indication
					boolean	inResult		= false;
					boolean	inPublicList	= false;
					boolean	inPrivateList	= false;
					
					@Override
					public void startElement( String uri, String local, String raw, Attributes attribs ) throws SAXException
					{
						local = ( local == null || local.length() == 0 ? raw : local ).intern();
						// Each RESULT start builds a fresh Result, so with several RESULT elements
						// the last one wins.
						if ( local == RESULT )
						{
							inResult = true;
							
							boolean success = false;
							String errorMessage = null;
							
							if ( attribs.getIndex( SUCCESS ) > -1 )
							{
								String isSuccess = attribs.getValue( SUCCESS );
								if ( isSuccess != null )
								{
									// Case is ignored, so "True" or "TRUE" also give success. Any
									// other value, or no success attribute at all, leaves it
									// false.
									if ( isSuccess.toLowerCase().equals( TRUE ) )
										success = true;
									else
										success = false;
								}
							}
							
							// Without this attribute the Result carries a null message.
							if ( attribs.getIndex( ERROR_MESSAGE ) > -1 )
							{
								errorMessage = attribs.getValue( ERROR_MESSAGE );
							}
							
							_responseResult = new Result( success, errorMessage );
						}
						else if ( inResult && local == PUBLIC_LIST )
						{
							inPublicList = true;
						}
						else if ( inResult && local == PRIVATE_LIST )
						{
							inPrivateList = true;
						}
						else if ( inResult && inPublicList && local == ITEM )
						{
							// If an ITEM sits where both list flags are set, this public branch is
							// tested first and wins. The new item takes this response as its
							// enclosing instance.
							ChannelCommunication channelsCommunication = new PublicCommunicationData();
							// No XML text is passed; the item reads only the ITEM element's
							// attributes.
							channelsCommunication.populate( null, attribs );
							
							if ( _channelsData == null )
								_channelsData = new ArrayList<ChannelCommunication>();
							_channelsData.add( channelsCommunication );
						}
						else if ( inResult && inPrivateList && local == ITEM )
						{
							ChannelCommunication channelsCommunication = new PrivateCommunicationData();
							channelsCommunication.populate( null, attribs );
							
							if ( _channelsData == null )
								_channelsData = new ArrayList<ChannelCommunication>();
							_channelsData.add( channelsCommunication );
						}
					}
					
					@Override
					public void endElement( String uri, String local, String raw ) throws SAXException
					{
						local = ( local == null || local.length() == 0 ? raw : local ).intern();
						// Flags are cleared on any matching end tag, whether or not it lies inside
						// RESULT.
						if ( local == RESULT )
							inResult = false;
						else if ( local == PUBLIC_LIST )
							inPublicList = false;
						else if ( local == PRIVATE_LIST )
							inPrivateList = false;
					}
				}
				
				// Create an instance of the above class
				XMLHandler handler = new XMLHandler();
				xr.setContentHandler( handler );
				
				// Parse the response
				xr.parse( is );
			}
		}
		catch ( ParserConfigurationException e )
		{
			// Errors are printed and swallowed, so the caller sees no exception. Items added
			// before the error stay in the list, and _responseResult may be set or still null.
			e.printStackTrace();
		}
		catch ( SAXException e )
		{
			e.printStackTrace();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		finally
		{
			// Close the stream
			if ( inputStream != null )
			{
				try
				{
					inputStream.close();
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public Result getResponseResult()
	{
		return _responseResult;
	}
	
	public List<ChannelCommunication> getChannelsData()
	{
		return _channelsData;
	}
	
	/**
	 * Static, unlike its two subclasses. Its own constructor leaves the list type null.
	 */
	public static class ChannelCommunication extends ResponseBean
	{
		// XML Tags
		private static final String ITEM_ID = "itemID";
		private static final String ITEM_NAME = "itemName";
		private static final String THUMB_URL = "thumbUrl";
		
		// Values
		private String _itemID = null;
		private String _itemName = null;
		private String _thumbUrl = null;
		
		protected enum CommunicationDataType
		{
			PublicList, PrivateList
		}

		protected CommunicationDataType _communicationDataType;
		
		public String getItemID()
		{
			return _itemID;
		}
		
		public String getItemName()
		{
			return _itemName;
		}
		
		public String getThumbUrl()
		{
			return _thumbUrl;
		}
		
		public CommunicationDataType getBrowsingDataType()
		{
		    return _communicationDataType;
		}
		
		public boolean isPublicCommunicationData()
		{
		    // This and isPrivateCommunicationData both return false when no type was set, as on a
		    // ChannelCommunication created directly.
		    return ( _communicationDataType == CommunicationDataType.PublicList ) ? true : false;
		}
		
		public boolean isPrivateCommunicationData()
		{
		    return ( _communicationDataType == CommunicationDataType.PrivateList ) ? true : false;
		}
				
		/**
		 * Only attributes present on the element are copied. A missing one leaves its field as it
		 * was, which is null for a new item.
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
			
			// Thumbnail URL
			if ( attribs.getIndex( THUMB_URL ) > -1 )
			{
				_thumbUrl = attribs.getValue( THUMB_URL );
			}
		}
	}
	
	/**
	 * Non-static, so each instance needs an enclosing ChannelsResponse; the handler inside
	 * populate supplies it implicitly.
	 */
	public class PublicCommunicationData extends ChannelCommunication
	{
	    public PublicCommunicationData()
	    {
	        _communicationDataType = CommunicationDataType.PublicList;
	    }
	}
	
	public class PrivateCommunicationData extends ChannelCommunication
	{
	    public PrivateCommunicationData()
        {
            _communicationDataType = CommunicationDataType.PrivateList;
        }
	}
}
