/*
 * Parses a video list response: the RESULT element gives the Result, and each ITEM inside a LIST
 * inside RESULT becomes a VideoCommunication filled from that item's attributes. populate turns
 * the string into a stream with the inherited toStream and runs a SAX reader with a local handler.
 * The handler appends to the enclosing list field, and getResponseResult and getVideosData read
 * the outcome afterwards. Two flags, inResult and inList, track nesting so that ITEMs anywhere
 * else are skipped. Parse and I/O errors are printed and swallowed, so the list holds only the
 * items read before a failure.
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

public class VideosResponse extends ResponseBean {
	private static final String TRUE = "true";
	private Result _responseResult;
	/**
	 * Created on the first accepted ITEM, so it stays null, not empty, when the response has no
	 * items; items keep document order.
	 */
	private List<VideoCommunication> _videosData;

	@Override
	public void populate(String inputXML, Attributes attributes) {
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
					// Returning an empty reader means the parser reads no external resource for
					// any entity or DTD it meets.
					return new InputSource(new StringReader(""));
				}
			});

			class XMLHandler extends DefaultHandler {
				boolean inResult = false;
				boolean inList = false;
				private static final String RESULT = "RESULT";
				private static final String LIST = "LIST";
				private static final String ITEM = "ITEM";
				private static final String SUCCESS = "success";
				private static final String ERROR_MESSAGE = "errorMessage";

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					// Every RESULT start replaces _responseResult, including a nested one; because
					// RESULT is checked first, a RESULT tag is never treated as a LIST or an ITEM.
					if (RESULT.equals(qName)) {
						inResult = true;

						boolean success = false;
						String errorMessage = null;

						// success stays false unless the attribute equals "true" ignoring case;
						// "TRUE" counts, "yes" does not.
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
					} else if (inResult && LIST.equals(qName)) {
						// A LIST counts only inside RESULT; ITEMs before it or outside it are
						// dropped.
						inList = true;
					}else if (inResult && inList && ITEM.equals(qName)) {
						// Each ITEM is passed a null XML string, so the VideoCommunication gets
						// its data only from the tag's attributes; one entry is added per ITEM
						// inside LIST inside RESULT.
						VideoCommunication videosCommunication = new VideoCommunication();
						videosCommunication.populate(null, attributes);
						if(_videosData == null){
							_videosData = new ArrayList<VideoCommunication>();
						}
						_videosData.add(videosCommunication);
					}
				}

				@Override
				public void endElement(String namespaceURI, String localName,
						String qName) throws SAXException {
					// Ending RESULT clears only inResult and ending LIST clears only inList; an
					// ITEM is accepted only when both flags are set, so either close stops further
					// items.
					if (RESULT.equals(qName)) {
						inResult = false;
					} else if (LIST.equals(qName)) {
						inList = false;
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
			// Runs on every exit path, including after a swallowed exception.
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

	/**
	 * Returns the field itself, not a copy; null when no ITEM was accepted.
	 */
	public List<VideoCommunication> getVideosData() {
		return _videosData;
	}

	/**
	 * Declares no members, so populate on each ITEM runs as DomainCommunicationObject defines it.
	 */
	public static class VideoCommunication extends
			DomainCommunicationObject {

	}
}
