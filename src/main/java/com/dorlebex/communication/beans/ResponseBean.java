/*
 * Base of the old SOAP reply beans: each fills itself from an XML reply string or from the
 * attributes of one element.
 */
package com.dorlebex.communication.beans;

import org.xml.sax.Attributes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public abstract class ResponseBean extends Bean
{
	public abstract void populate(String inputXML, Attributes attributes);

	/** The reply text as a UTF-8 byte stream, or null when it can't be encoded. */
	protected InputStream toStream(String inputXML)
	{
		try
		{
			return new ByteArrayInputStream(inputXML.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}
}
