/*
 * Turns an XML login reply into a success flag, a parent account, a list of kids and a catalog ID.
 * populate feeds the XML through a SAX reader. Its handler is an inner class and writes straight
 * into this object's fields as elements open, so the getters return null until populate has run
 * and met the matching elements. Element nesting is tracked with flags: user info counts only
 * inside RESULT, and kids and the catalog only inside user info. Parse failures are only printed,
 * and whatever was filled before the failure stays.
 */
package com.dorlebex.communication.beans.responses.login;

import android.content.Context;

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

public class LoginResponse extends ResponseBean
{
	
	/**
	 * Any flag attribute other than this exact string reads as true, so "1", "yes" and even
	 * "false" all become true.
	 */
	public static final String XML_BOOLEAN_FALSE_VALUE = "0";
	/**
	 * Parent uses this when a UserLanguage attribute is present but empty.
	 */
	public static final String DEFAULT_LANGUAGE = "en";
	private static final String TRUE = "true";
	
	private Context _context = null;
	/**
	 * These four stay null until the handler meets the matching element, and a second RESULT,
	 * USERINFO or CATALOG element replaces the earlier object.
	 */
	private Result _responseResult;
	private ArrayList<Kid> _kids;
	private Parent _parent;
	private Catalog _catalog;
	
	
	public LoginResponse(Context context)
	{
		this._context = context;
	}

	/**
	 * Populate the object by parsing the inputXML with a SAX handler.
	 * 
	 */
	@Override
	public void populate(String inputXML, Attributes attributes)
	{
		InputStream inputStream = null;
		
		// A null input leaves every field null, so callers must null-check each getter.
		if (inputXML != null)
		{
			try
			{
				// The finally block closes this stream whether or not parsing succeeds.
				inputStream = toStream(inputXML);

				// get a SAXParser from the SAXPArserFactory
				if (inputStream != null)
				{
					InputSource is = new InputSource(new InputStreamReader(inputStream));
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					
					// get the XMLReader of the SAXParser we created
					XMLReader xr = sp.getXMLReader();
					// never load external entities referenced by the response
					xr.setEntityResolver(new EntityResolver()
					{
						@Override
						public InputSource resolveEntity(String publicId, String systemId)
						{
							// Every external entity resolves to empty text, so a DOCTYPE reference
							// adds no content and nothing outside the string is read.
							return new InputSource(new StringReader(""));
						}
					});
					// create a new Handler (inner class) and assign it to the
					// xml reader
					XMLHandler xmlHandler = new XMLHandler();
					// Because the handler is an inner class, its callbacks set _responseResult,
					// _parent, _kids and _catalog on this instance.
					xr.setContentHandler(xmlHandler);
					
					// Start parsing... Call the Handler's functions with the
					// parsed objects.
					xr.parse(is);
				}
			}
			
			catch (ParserConfigurationException e)
			{
				// Errors are only printed. Fields set before the failure remain, so a truncated
				// reply can yield a result with no parent.
				e.printStackTrace();
			} 
			catch (org.xml.sax.SAXException e)
			{
				e.printStackTrace();
			}
	
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (inputStream != null)
				{
					try 
					{
						inputStream.close();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	public Result getResponseResult()
	{
		return _responseResult;
	}

	public ArrayList<Kid> getKids()
	{
		return _kids;
	}

	public Parent getParent()
	{
		return _parent;
	}

	public Catalog getCatalog()
	{
		return _catalog;
	}
	
	public static class Catalog
	{

		private static final String CATALOG_ID = "catalogID";
		protected String _catalogId;
		
		public Catalog()
		{

		}
		
		public Catalog(String id)
		{
			_catalogId = id;
		}
		public String getCatalogId()
		{
			return _catalogId;
		}
		
		public void populate(String inputXML, Attributes attributes)
		{
			// getValue returns null when the attribute is missing, and that null overwrites any ID
			// given to the constructor.
			_catalogId = attributes.getValue(CATALOG_ID);
			
		}
	}
	
	public static class Parent extends ResponseBean
	{

		private static final String USER_ID = "userID";
		private static final String IS_LANUCH_ON_STARTUP = "IsLanuchOnStartup";
		private static final String IS_QUIT_WITH_PASSWORD = "IsQuitWithPassword";
		private static final String USER_LANGUAGE = "UserLanguage";
		
		private String _userID = null;
		private boolean _isLanuchOnStartup = false;
		private boolean _isQuitWithPassword = false;
		/**
		 * Parsing never sets this flag; only setIsGuest changes it.
		 */
		private boolean _isGuest = false;
		
		private String _email;
		private String _password;
		private String _language;

		public Parent()
		{

		}

		public Parent(String id, String email, String password,
				String language, boolean isLanuchOnStartup,
				boolean isQuitWithPassword)
		{
			super();

			this._userID = id;
			this._email = email;
			this._password = password;
			this._language = language;
			this._isLanuchOnStartup = isLanuchOnStartup;
			this._isQuitWithPassword = isQuitWithPassword;

		}

		@Override
		public void populate(String inputXML, Attributes attributes)
		{
			// Each attribute is applied only when present, so absent ones keep their defaults or
			// constructor values.
			if (attributes.getIndex(USER_ID) > -1)
			{
				_userID = attributes.getValue(USER_ID);
			}
			
			if (attributes.getIndex(IS_LANUCH_ON_STARTUP) > -1)
			{
				String isLanuchOnStartup = attributes.getValue(IS_LANUCH_ON_STARTUP);
				// IsLanuchOnStartup="0" gives false and "1" gives true; a null value also gives
				// false.
				_isLanuchOnStartup = isLanuchOnStartup == null ? false : !isLanuchOnStartup.equals(XML_BOOLEAN_FALSE_VALUE);
			}
			
			if (attributes.getIndex(IS_QUIT_WITH_PASSWORD) > -1)
			{
				String isQuitWithPassword = attributes.getValue(IS_QUIT_WITH_PASSWORD);
				_isQuitWithPassword = isQuitWithPassword ==null ? false : !isQuitWithPassword.equals(XML_BOOLEAN_FALSE_VALUE);
			}
			
			if (attributes.getIndex(USER_LANGUAGE) > -1)
			{
				String language = attributes.getValue(USER_LANGUAGE);
				// An empty UserLanguage falls back to "en". A missing one leaves _language
				// untouched, which is null for a Parent built with the no-argument constructor.
				if (language == null || language.equals(""))
				{
					language = DEFAULT_LANGUAGE;
				}
				_language = language;
			}
		}

		public String getEmail()
		{
			return _email;
		}

		public String getPassword()
		{
			return _password;
		}

		public String getLanguage()
		{
			return _language;
		}

		public String getUserID()
		{
			return _userID;
		}

		public boolean getIsLanuchOnStartup()
		{
			return _isLanuchOnStartup;
		}

		public boolean getIsQuitWithPassword()
		{
			return _isQuitWithPassword;
		}

		public void setIsGuest(boolean isGuest)
		{
			_isGuest = isGuest;
		}
		
		public boolean getIsGuest()
		{
			return _isGuest;
		}

	}
	
	class XMLHandler extends DefaultHandler 
	{
		private static final String RESULT = "RESULT";
		private static final String USERINFO = "USERINFO";
		private static final String KIDINFO = "KIDINFO";
		private static final String ERROR_MESSAGE = "errorMessage";
		private static final String CATALOG = "CATALOG";
		private static final String SUCCESS = "success";
		private static final String SESSION_ID = "sessionID";
		
		
		boolean inResult = false;
		boolean inUserInfo = false;
		boolean inApps = false;

		public XMLHandler()
		{
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// RESULT is matched at any depth and builds a fresh Result each time it opens.
			if (RESULT.equals(qName))
			{
				inResult = true;
				boolean isSuccess = false;
				String errorMessage = null;
				
				if (attributes.getIndex(SUCCESS) > -1)
				{
					String strSuccess = attributes.getValue(SUCCESS);
					if (strSuccess != null)
					{
						// compare strSuccess to the "true" string
						strSuccess = strSuccess.toLowerCase();
						// The comparison ignores case, so "True" succeeds, while "1" or a missing
						// attribute leaves isSuccess false.
						if (strSuccess.equals(TRUE))
						{
							isSuccess = true;
						}
						else
						{
							isSuccess = false;
						}
					}
				}
				
				if (attributes.getIndex(SESSION_ID) > -1)
				{
					// the session ID is read but not used
					attributes.getValue(SESSION_ID);
				}
				
				if (attributes.getIndex(ERROR_MESSAGE) > -1)
				{
					errorMessage = attributes.getValue(ERROR_MESSAGE);
				}
				
				_responseResult = new Result(isSuccess, errorMessage);
			}
			
			else if (inResult == true && USERINFO.equals(qName))
			{
				inUserInfo = true;
				_parent = new Parent();
				_parent.populate(null, attributes);
			}
			
			else if (inResult == true && inUserInfo == true && KIDINFO.equals(qName))
			{
				Kid kid = new Kid();
				kid.populate(null, attributes);
				
				// The list is created with the first kid, so getKids returns null, not an empty
				// list, when the reply has no kids.
				if (_kids == null)
				{
					_kids = new ArrayList<Kid>();
				}
				_kids.add(kid);
			}
			
			else if (inResult == true && inUserInfo == true && CATALOG.equals(qName))
			{
				// Only a CATALOG inside USERINFO within RESULT is read.
				_catalog = new Catalog();
				_catalog.populate(null, attributes);
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException
		{
			// Closing an element clears its flag, so kids or catalogs seen after USERINFO closes
			// are ignored until another USERINFO opens.
			if (RESULT.equals(qName))
			{
				inResult = false;
			}
			
			else if (USERINFO.equals(qName))
			{
				inUserInfo = false;
			}
		}
	}
}
