/*
 * Parses a games reply held in a string with a SAX reader. It turns the RESULT element's
 * attributes into a Result and each ITEM inside a PUBLICLIST within RESULT into a
 * GameCommunication. A handler declared inside populate follows its position with two flags and
 * fills this object's fields as elements arrive. The getters return those fields as they stand
 * when parsing ends or fails. Items under any other parent element, PRIVATELIST included, are
 * ignored.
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

public class GamesResponse extends ResponseBean
{
	private static final String TRUE = "true";
	
	private Result									_responseResult;
	/**
	 * Created on the first accepted ITEM; stays null when there is none.
	 */
	private ArrayList<GameCommunication>	_gamesCommunication;
	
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
				// The finally block still runs but finds no stream to close.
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
					// If the reader rejects a feature, the SAXException is ignored and parsing
					// continues.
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
					private static final String	PUBLIC_LIST	= "PUBLICLIST";
					
					// Tag indication
					boolean	inResult		= false;
					boolean	inPublicList	= false;
					
					@Override
					public void startElement( String uri, String local, String raw, Attributes attribs ) throws SAXException
					{
						String name = ( local != null && local.length() > 0 ) ? local : raw;
						// Every RESULT start replaces _responseResult, so the last one counts.
						if ( RESULT.equals( name ) )
						{
							inResult = true;
							
							boolean success = false;
							String errorMessage = null;
							
							if ( attribs.getIndex( SUCCESS ) > -1 )
							{
								String isSuccess = attribs.getValue( SUCCESS );
								if ( isSuccess != null )
								{
									// Lower-cased first, so "True" or "TRUE" give success. Other
									// values or a missing attribute give false, and a missing
									// errorMessage gives a null message.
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
						else if ( inResult && PUBLIC_LIST.equals( name ) )
						{
							inPublicList = true;
						}
						else if ( inResult && inPublicList && ITEM.equals( name ) )
						{
							GameCommunication gameCommunication = new GameCommunication();
							// Only the ITEM's attributes are used. The domain falls back to
							// itemUrl when itemDomain is absent or empty.
							gameCommunication.populate( null, attribs );
							
							if ( _gamesCommunication == null )
								_gamesCommunication = new ArrayList<GameCommunication>();
							_gamesCommunication.add( gameCommunication );
						}
					}
					
					@Override
					public void endElement( String uri, String local, String raw ) throws SAXException
					{
						// Flags reset on the end tag alone, without checking that it closes an
						// element inside RESULT.
						String name = ( local != null && local.length() > 0 ) ? local : raw;
						if ( RESULT.equals( name ) )
							inResult = false;
						else if ( PUBLIC_LIST.equals( name ) )
							inPublicList = false;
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
			// Failures are printed and swallowed; any games read before the error remain
			// available.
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
	
	public ArrayList<GameCommunication> getGameData()
	{
		return _gamesCommunication;
	}
	
	/**
	 * Adds nothing to DomainCommunicationObject, so it has only the no-argument constructor.
	 */
	public static class GameCommunication extends DomainCommunicationObject
	{

	}
}
