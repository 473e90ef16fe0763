/*
 * Parses a response XML string with a SAX reader and keeps the outcome of its RESULT element as a
 * Result holding a success flag and an optional error message. populate turns the string into a
 * stream with the inherited toStream, attaches a local handler to the reader and parses. The
 * handler writes straight into the enclosing field, so getResponseResult has a value only after
 * populate has run and met a RESULT element. Parse and I/O failures are printed and swallowed,
 * which leaves the field null or as last set.
 */
package com.dorlebex.communication.beans.responses;

import com.dorlebex.communication.beans.ResponseBean;
import com.dorlebex.logic.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ResultResponse extends ResponseBean {
	private static final String TRUE = "true";
	/**
	 * Null until populate sees a RESULT start tag; it also stays null for null input, a null
	 * stream or a parse that fails before RESULT.
	 */
	private Result _responseResult;

	@Override
	public void populate(String inputXML, Attributes attribures) {
		InputStream responseStream = null;
		if (inputXML == null) {
			return;
		}

		try {
			responseStream = toStream(inputXML);
			if (responseStream == null) {
				return;
			}

			InputSource is = new InputSource(new InputStreamReader(
					responseStream));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// External entities are resolved to empty content
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId,
						String systemId) throws SAXException, IOException {
					// Returning an empty reader means the parser reads no external file or network
					// resource for any entity or DTD it meets.
					return new InputSource(new StringReader(""));
				}
			});

			class XMLHandler extends DefaultHandler {
				boolean _inResult = false;
				private static final String RESULT = "RESULT";
				private static final String SUCCESS = "success";
				private static final String ERROR_MESSAGE = "errorMessage";

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					// While a RESULT is open, a nested RESULT is ignored; a later sibling RESULT,
					// after the first has closed, replaces the stored Result.
					if ((RESULT.equals(localName) || RESULT.equals(qName)) && !_inResult) {
						_inResult = true;

						boolean success = false;
						String errorMessage = null;

						// success defaults to false and becomes true only when the attribute
						// equals "true" ignoring case: success="TRUE" gives true, while "yes", "1"
						// or a missing attribute give false.
						if (attributes.getIndex(SUCCESS) > -1) {
							String successValue = attributes.getValue(SUCCESS);
							if (successValue != null) {
								if (successValue.toLowerCase().equals(TRUE)) {
									success = true;
								} else {
									success = false;
								}
							}
						}

						if (attributes.getIndex(ERROR_MESSAGE) > -1) {
							errorMessage = attributes.getValue(ERROR_MESSAGE);
						}

						_responseResult = new Result(success, errorMessage);
					}
				}

				@Override
				public void endElement(String namespaceURI, String localName,
						String qName) throws SAXException {
					// Clearing the flag here is what allows a following RESULT to be read.
					if (RESULT.equals(localName) || RESULT.equals(qName)) {
						_inResult = false;
					}
				}
			}

			xr.setContentHandler(new XMLHandler());
			xr.parse(is);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit path, including after a swallowed exception; a null stream means
			// toStream produced nothing to close.
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Result getResponseResult() {
		return _responseResult;
	}

}
