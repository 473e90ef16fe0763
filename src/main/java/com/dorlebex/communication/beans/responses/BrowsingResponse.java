/*
 * Parses an XML reply into a Result and one list of browsing items taken from a public list and a
 * private list. populate streams the string through a SAX reader whose local handler writes into
 * this object's fields. Each ITEM becomes a PublicBrowsingCommunication or a
 * PrivateBrowsingCommunication depending on which list element encloses it, and the subclass
 * constructor stamps the matching BrowsingDataType. Both kinds share one list, so callers tell
 * them apart with isPublicBrowsingData and isPrivateBrowsingData. Errors are printed and
 * swallowed, keeping items read before the failure.
 */
package com.dorlebex.communication.beans.responses;

import com.dorlebex.communication.beans.ResponseBean;
import com.dorlebex.logic.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class BrowsingResponse extends ResponseBean 
{
	/**
	 * Replaced by each RESULT element's attributes; null if none is parsed.
	 */
	private Result _responseResult;
	/**
	 * Null until the first accepted ITEM; it is never reset, so repeated populate calls on the
	 * same object append to it.
	 */
	private ArrayList<BrowsingCommunication> _browsingCommunication;
	private static final String TRUE = "true";
	@Override
	public void populate(String inputXML, Attributes attributes) 
	{
		// Declared outside the try so the finally block can close it.
		InputStream inputResponseData = null;
		try
		{
			if(inputXML != null)
			{
				inputResponseData = toStream(inputXML);
				
				if(inputResponseData != null)
				{
				
				InputSource is = new InputSource(new InputStreamReader(inputResponseData));
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Resolve external entities to empty content so the response cannot pull in outside data
				xr.setEntityResolver(new EntityResolver()
				{
					@Override
					public InputSource resolveEntity(String publicId, String systemId)
					{
						return new InputSource(new StringReader(""));
					}
				});

				class XMLHandler extends DefaultHandler 
				{
					private final static String RESULT = "RESULT";
					private final static String SUCCESS = "success";
					private final static String ERROR_MESSAGE = "errorMessage";
					private final static String PUBLIC_LIST = "PUBLICLIST";
					private final static String PRIVATE_LIST = "PRIVATELIST";
					private final static String ITEM = "ITEM";
					/**
					 * Each flag is set on its start tag and cleared on its matching end tag, so
					 * ITEMs outside RESULT or outside both lists are skipped.
					 */
					boolean inResult = false;
					boolean inPublicList = false;
					boolean inPrivateList = false;

					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
					{
						if (RESULT.equals(qName))
						{
							inResult = true;
							boolean success = false;
							String errorMessage = null;
							// success is false unless the attribute lower-cases to "true"; e.g.
							// "TRUE" gives true and "1" gives false.
							if(attributes.getIndex(SUCCESS)> -1)
							{
								String strSuccess = attributes.getValue(SUCCESS);
								if( strSuccess != null)
								{
									if(strSuccess.toLowerCase().equals(TRUE))
									{
										success = true;
									}
									else
									{
										success = false;
									}
								}
							}

							if(attributes.getIndex(ERROR_MESSAGE)> -1)
							{
								errorMessage = attributes.getValue(ERROR_MESSAGE);
							}
							_responseResult = new Result(success,errorMessage);
						}
						else if (inResult && PUBLIC_LIST.equals(qName))
						{
							inPublicList = true;
						}
						else if (inResult && PRIVATE_LIST.equals(qName))
						{
							inPrivateList = true;
						}
						else if (inResult && inPublicList && ITEM.equals(qName))
						{
							// The subclass fixes the data type in its constructor before populate
							// fills the remaining fields from the attributes.
							BrowsingCommunication browsingComObj = new PublicBrowsingCommunication();
							browsingComObj.populate(null, attributes);
							if(_browsingCommunication == null)
							{
								// Created on first use, so the list exists only once at least one
								// ITEM has been accepted.
								_browsingCommunication = new ArrayList<BrowsingResponse.BrowsingCommunication>();
							}
							_browsingCommunication.add(browsingComObj);
						}else if (inResult && inPrivateList && ITEM.equals(qName))
						{
							BrowsingCommunication browsingComObj = new PrivateBrowsingCommunication();
							browsingComObj.populate(null, attributes);
							if(_browsingCommunication == null)
							{
								_browsingCommunication = new ArrayList<BrowsingResponse.BrowsingCommunication>();
							}
							_browsingCommunication.add(browsingComObj);
						}
					}
					
					@Override
					public void endElement(String namespaceURI, String localName, String qName) throws SAXException
					{
						if (RESULT.equals(qName))
						{
							inResult = false;
						}
						else if(PUBLIC_LIST.equals(qName))
						{
							inPublicList = false;
						}
						else if(PRIVATE_LIST.equals(qName))
						{
							inPrivateList = false;
						}
					}
				}
				// The handler must be attached before parse, which drives all callbacks
				// synchronously.
				xr.setContentHandler(new XMLHandler());
				xr.parse(is);
			}
			}
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{	
			// Runs on every path, including after a caught parse or I/O failure.
			if( inputResponseData != null )
			{
				try 
				{
					inputResponseData.close();
				} 
				catch (IOException e) 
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
	
	public ArrayList<BrowsingCommunication> getBrowsingCommunication()
	{
		return this._browsingCommunication;
	}
	
	
	/**
	 * Static, so it can be created without a BrowsingResponse; objects made with either
	 * constructor here leave _browsingDataType null, so both is-methods return false for them.
	 */
	public static class BrowsingCommunication extends DomainCommunicationObject
	{
		protected enum BrowsingDataType
		{
			PublicList,
			PrivateList
		}
		
		/**
		 * Set only by the two subclasses below; the getter returns null for a plain
		 * BrowsingCommunication.
		 */
		protected BrowsingDataType _browsingDataType;
		
		public BrowsingCommunication(String itemName, String itemUrl, String thumbUrl)
		{
			super(itemName,itemUrl,thumbUrl);
		}
		public BrowsingCommunication()
		{
			
		}
		public BrowsingDataType getBrowsingDataType()
		{
			return this._browsingDataType;
		}
		/**
		 * Enum constants are singletons, so == is a correct comparison here.
		 */
		public boolean isPublicBrowsingData()
		{
			return (this._browsingDataType == BrowsingDataType.PublicList);
		}
		public boolean isPrivateBrowsingData()
		{
			return (this._browsingDataType == BrowsingDataType.PrivateList);
		}
		
		
	}
	
	/**
	 * An inner class rather than a static one, so it can only be created through a
	 * BrowsingResponse instance, as the local handler in populate does.
	 */
	public class PublicBrowsingCommunication extends BrowsingCommunication
	{
		public PublicBrowsingCommunication()
		{
			_browsingDataType = BrowsingDataType.PublicList;
		}
	}
	/**
	 * Likewise inner; it marks entries taken from the PRIVATELIST element.
	 */
	public class PrivateBrowsingCommunication extends BrowsingCommunication
	{
		public PrivateBrowsingCommunication()
		{
			_browsingDataType = BrowsingDataType.PrivateList;
		}
	}
	
}
