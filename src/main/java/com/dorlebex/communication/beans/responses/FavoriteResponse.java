/*
 * Parses a favorites reply held in a string with a SAX reader. The RESULT element's success and
 * errorMessage attributes become a Result. Every ITEM inside a LIST within RESULT becomes a
 * FavoriteCommunication filled from its attributes, including the domain default. populate wires a
 * local handler to the reader, and the handler keeps two boolean flags for its position and writes
 * straight into this object's fields, which the getters then expose.
 */
package com.dorlebex.communication.beans.responses;

import com.dorlebex.communication.beans.ResponseBean;
import com.dorlebex.logic.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FavoriteResponse extends ResponseBean
{
	private static final String TRUE = "true";
	
	private Result										_responseResult;
	/**
	 * Null until the first ITEM is seen, so callers get null rather than an empty list when none
	 * were found or parsing did not run.
	 */
	private ArrayList<FavoriteCommunication>	_favoriteCommunicationList;
	
	@Override
	public void populate( String inputXML, Attributes attribs )
	{
		InputStream inputStream = null;
		try
		{
			if ( inputXML != null )
			{
				// Convert the response text to a stream
				inputStream = toStream( inputXML );
				// The finally block still runs after this return; with a null stream it has
				// nothing to close.
				if ( inputStream == null )
					return;
				
				InputSource is = new InputSource( new InputStreamReader( inputStream ) );
				
				// Create the factory for SAXParser
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware( true );
				
				// Create the parser
				SAXParser sp = spf.newSAXParser();
				
				// Get the XML reader from the parser
				XMLReader xr = sp.getXMLReader();
				
				// Do not resolve external entities, where the reader supports it
				try
				{
					// Unsupported features raise SAXException, which is ignored here so the parse
					// proceeds with the reader's defaults.
					xr.setFeature( "http://xml.org/sax/features/external-general-entities", false );
					xr.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
				}
				catch ( SAXException e )
				{
				}
				
				class XMLHandler extends DefaultHandler
				{
					// XML Tags
					private static final String	RESULT			= "RESULT";
					private static final String	SUCCESS			= "success";
					private static final String	ERROR_MESSAGE	= "errorMessage";
					private static final String	ITEM			= "ITEM";
					private static final String	LIST			= "LIST";
					
					// Tag indication
					boolean	inResult	= false;
					boolean	inList		= false;
					
					@Override
					public void startElement( String uri, String local, String raw, Attributes attribs ) throws SAXException
					{
						// A second RESULT would replace the earlier Result.
						if ( RESULT.equals( local ) )
						{
							inResult = true;
							
							boolean success = false;
							String errorMessage = null;
							
							if ( attribs.getIndex( SUCCESS ) > -1 )
							{
								String isSuccess = attribs.getValue( SUCCESS );
								if ( isSuccess != null )
								{
									// Compared after lowering case, so "TRUE" counts as success. A
									// missing attribute or any other value gives false.
									if ( isSuccess.toLowerCase().equals( TRUE ) )
										success = true;
									else
										success = false;
								}
							}
							
							if ( attribs.getIndex( ERROR_MESSAGE ) > -1 )
							{
								errorMessage = attribs.getValue( ERROR_MESSAGE );
							}
							
							_responseResult = new Result( success, errorMessage );
						}
						else if ( inResult && LIST.equals( local ) )
						{
							inList = true;
						}
						else if ( inResult && inList )
						{
							// Elements other than ITEM inside a LIST are skipped, and ITEMs
							// outside a LIST never reach this branch.
							if ( ITEM.equals( local ) )
							{				
								FavoriteCommunication favoriteCommunication = new FavoriteCommunication();
								favoriteCommunication.populate( null, attribs );
								if ( _favoriteCommunicationList == null )
									_favoriteCommunicationList = new ArrayList<FavoriteCommunication>();
								_favoriteCommunicationList.add( favoriteCommunication );
							}
						}
					}
					
					@Override
					public void endElement( String uri, String local, String raw ) throws SAXException
					{
						// Flags clear on any matching end tag, regardless of nesting.
						if ( RESULT.equals( local ) )
							inResult = false;
						else if ( LIST.equals( local ) )
							inList = false;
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
			// Errors are printed only; the method returns normally with whatever was parsed before
			// the failure.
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
	
	public ArrayList<FavoriteCommunication> getFavoriteCommunication()
	{
		return _favoriteCommunicationList;
	}
	
	public static class FavoriteCommunication extends DomainCommunicationObject
	{
		/**
		 * Name, URL and image go to the item name, URL and thumbnail fields. Id, price and domain
		 * remain null.
		 */
		public FavoriteCommunication( String name, String url, String img )
		{
			super( name, url, img );
		}
		
		public FavoriteCommunication()
		{
		}
	}
}
