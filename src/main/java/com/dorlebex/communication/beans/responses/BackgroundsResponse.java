/*
 * Parses an XML reply into a Result and a list of CommunicationObject items. populate converts the
 * string to a stream and runs a SAX reader. Its local handler fills this object's fields as
 * elements arrive, so the getters return data only after populate has run. ITEM elements are
 * collected only after a RESULT and then a LIST or PUBLICLIST element have been opened. Parse and
 * I/O errors are printed and swallowed, which keeps any items read before the failure.
 */
package com.dorlebex.communication.beans.responses;

import com.dorlebex.communication.beans.ResponseBean;
import com.dorlebex.logic.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class BackgroundsResponse extends ResponseBean
{
	/**
	 * Replaced by each RESULT element's attributes; null if no RESULT is seen.
	 */
	private Result _responseResult;
	/**
	 * Null until the first accepted ITEM, so callers get null rather than an empty list when no
	 * items arrive; it is never reset, so a second populate on the same object adds to it.
	 */
	private List<CommunicationObject> _backgroundsData;
	private static final String TRUE = "true";
	@Override
	public void populate(String inputXML, Attributes attributes)
	{
		// Declared outside the try so the finally block can reach it.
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
					spf.setNamespaceAware(true);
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
						private final static String LIST = "LIST";
						private final static String PUBLICLIST = "PUBLICLIST";
						private final static String ITEM = "ITEM";
						/**
						 * Nesting flags that gate which ITEM elements are collected.
						 */
						boolean inResult = false;
						boolean inList = false;

						@Override
						public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
						{
							if (RESULT.equals(localName))
							{
								inResult = true;
								boolean success = false;
								String errorMessage = null;
								// A missing value or anything other than a case-insensitive "true"
								// leaves success false; "True" lower-cases to "true" and counts.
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
							else if (inResult && (LIST.equals(localName) || PUBLICLIST.equals(localName)))
							{
								inList = true;
							}
							else if (inResult && inList && ITEM.equals(localName))
							{
								// Each ITEM's attributes go to CommunicationObject.populate, with
								// a null XML string.
								CommunicationObject communicationObject = new CommunicationObject();
								communicationObject.populate(null, attributes);
								if(_backgroundsData == null)
								{
									_backgroundsData = new ArrayList<CommunicationObject>();
								}
								_backgroundsData.add(communicationObject);
							}
						}

						@Override
						public void endElement(String namespaceURI, String localName, String qName) throws SAXException
						{
							if (RESULT.equals(localName))
							{
								inResult = false;
							}
							else if (LIST.equals(localName))
							{
								inList = false;
							}
						}
					}
					// The handler is set before parse, which runs all callbacks synchronously on
					// this thread.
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
			// Closes the stream on every path, including after a caught exception.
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
	public List<CommunicationObject> getBackgroundsCommunication()
	{
		return _backgroundsData;
	}
}
