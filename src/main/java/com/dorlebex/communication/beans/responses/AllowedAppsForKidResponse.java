/*
 * Parses an XML reply into a Result and a list of apps, each holding an id and a thumbnail.
 * populate turns the string into a stream and feeds it to a SAX reader with a local handler. The
 * handler writes straight into this object's fields as elements arrive, so the getters only hold
 * data after populate has run. An App element counts only while both the RESULT and APPS flags are
 * set, so apps outside that nesting are skipped. Parse and I/O errors are printed and swallowed,
 * which keeps whatever was filled in before the failure.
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

public class AllowedAppsForKidResponse extends ResponseBean 
{
	/**
	 * Set from the attributes of each RESULT element, so a later RESULT replaces an earlier one;
	 * it stays null if populate never reaches one.
	 */
	private Result _responseResult;
	/**
	 * Created on the first accepted App element, so it is null rather than empty when none arrive;
	 * it is never reset, so a second populate on the same object appends to it.
	 */
	private ArrayList<CommunicationApplication> _applications;
	/**
	 * Compared against the lower-cased success attribute, so "True" and "TRUE" both count as
	 * success.
	 */
	private static final String TRUE = "true";
	@Override
	public void populate(String inputXML, Attributes attributes) 
	{
		// Declared outside the try so the finally block can close it whichever way the try exits.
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

				// A local class, so it can write directly to the enclosing object's
				// _responseResult and _applications; its flags track nesting and are cleared on
				// the matching end tags.
				class XMLHandler extends DefaultHandler 
				{
					private final static String RESULT = "RESULT";
					private final static String SUCCESS = "success";
					private final static String SESSION_ID = "sessionID";
					private final static String ERROR_MESSAGE = "errorMessage";
					private final static String APPS = "APPS";
					private final static String APP = "App";
					boolean inResult = false;
					boolean inApps = false;
					
					
					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
					{
						String name = (localName == null || localName.length() == 0) ? qName : localName;
						if (RESULT.equals(name))
						{
							inResult = true;
							boolean success = false;
							String errorMessage = null;
							// success stays false when the attribute is missing or holds anything
							// but a case-insensitive "true"; e.g. success="TRUE" gives true and
							// success="Yes" gives false.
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
							int sessionIdIdx = attributes.getIndex(SESSION_ID);
							String sessionId = null;
							if(sessionIdIdx > -1)
							{
								sessionId = attributes.getValue(SESSION_ID);
							}
							if(attributes.getIndex(ERROR_MESSAGE)> -1)
							{
								errorMessage = attributes.getValue(ERROR_MESSAGE);
							}
							// errorMessage is null here when the attribute is absent.
							_responseResult = new Result(success,errorMessage);
						}
						else if (inResult && APPS.equals(name))
						{
							inApps = true;
						}
						else if (inResult && inApps && APP.equals(name))
						{
							inApps = true;
							// Each App element becomes one CommunicationApplication filled from
							// its appID and appThumb attributes; the XML string argument is passed
							// as null because only attributes are read.
							CommunicationApplication comApplication = new CommunicationApplication();
							comApplication.populate(null, attributes);
							if(_applications == null)
							{
								_applications = new ArrayList<CommunicationApplication>();
							}
							_applications.add(comApplication);
						}
					}
					
					@Override
					public void endElement(String namespaceURI, String localName, String qName) throws SAXException
					{
						String name = (localName == null || localName.length() == 0) ? qName : localName;
						if (RESULT.equals(name))
						{
							inResult = false;
						}
						else if (APPS.equals(name))
						{
							inApps = false;
						}
					}
				}
					// The handler must be attached before parse, which fires every callback
					// synchronously and returns only once the document is read or an exception
					// stops it.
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
			// Runs on every path, including after a caught parse failure.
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

	public Result getResponseResult() {
		return _responseResult;
	}
	
	public ArrayList<CommunicationApplication> getApplications()
	{
		return this._applications;
	}
	/**
	 * Holds one app; the fields are protected, so subclasses can set them directly.
	 */
	public static class CommunicationApplication
	{
		private final static String APP_ID = "appID";
		private final static String APP_THUMB = "appThumb";
		protected String _appID;
		protected String _appThumb;
		public CommunicationApplication()
		{
		
		}	
		public CommunicationApplication(String applicationId, String iconURL)
		{
			this._appID = applicationId;
			this._appThumb = iconURL;
		}
		public String getAppPackageName()
		{
			return _appID;
		}
		public String getAppThumb()
		{
			return _appThumb;
		}
		/**
		 * Reads only from attributes, which must not be null; a missing attribute leaves its field
		 * null, and inputXML is ignored.
		 */
		public void populate(String inputXML, Attributes attributes)
		{
			_appID = attributes.getValue(APP_ID);
			_appThumb = attributes.getValue(APP_THUMB);
		}
	}
	
}
