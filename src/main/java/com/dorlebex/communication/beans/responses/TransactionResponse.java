/*
 * Parses a transaction response XML string into a Result from the RESULT element and a KidBalance
 * from a BALANCE element nested inside it. populate builds a SAX reader over the stream from the
 * inherited toStream and installs a local handler that writes both fields of the enclosing object.
 * getResponseResult and getKidBalnce read those fields afterwards. The inResult flag, set when
 * RESULT starts and cleared when it ends, decides whether a BALANCE is taken. Parse and I/O errors
 * are printed and swallowed, so either field may remain null.
 */
package com.dorlebex.communication.beans.responses;

import com.dorlebex.communication.beans.ResponseBean;
import com.dorlebex.logic.KidBalance;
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

public class TransactionResponse extends ResponseBean {
	private static final String TRUE = "true";
	private Result _responseResult;
	/**
	 * Null unless a BALANCE with a non-null sum appeared inside RESULT.
	 */
	private KidBalance _kidBalance;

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
					// Returning an empty reader means the parser reads no external resource for
					// any entity or DTD it meets.
					return new InputSource(new StringReader(""));
				}
			});

			class XMLHandler extends DefaultHandler {
				boolean inResult = false;
				private static final String RESULT = "RESULT";
				private static final String SUCCESS = "success";
				private static final String ERROR_MESSAGE = "errorMessage";
				private static final String BALANCE = "BALANCE";
				private static final String SUM = "sum";

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					// There is no guard for an already open RESULT, so every RESULT start replaces
					// _responseResult and the last one wins.
					if (RESULT.equals(qName)) {
						inResult = true;

						boolean success = false;
						String errorMessage = null;

						// Missing attribute or any value other than "true" (ignoring case) leaves
						// success false; success="True" gives true.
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

					} else if (inResult) {
						// A BALANCE outside RESULT, or one without a sum attribute, is skipped;
						// when several qualify, each overwrites the one before, so the last sum
						// wins.
						if (BALANCE.equals(qName)) {
							if (attributes.getIndex(SUM) > -1) {
								String sumValue = attributes.getValue(SUM);
								if (sumValue != null) {
									// The sum is passed on as text with a null first argument:
									// sum="150" yields a KidBalance built from the string "150",
									// with no numeric check here.
									_kidBalance = new KidBalance(null, sumValue);
								}
							}
						}
					}
				}

				@Override
				public void endElement(String namespaceURI, String localName,
						String qName) throws SAXException {
					// Once RESULT closes, any later BALANCE is ignored until another RESULT opens.
					if (RESULT.equals(qName)) {
						inResult = false;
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
			// Runs on every exit path, including after a swallowed parse or I/O exception.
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

	public KidBalance getKidBalnce() {
		return _kidBalance;
	}
}
