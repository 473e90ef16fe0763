/*
 * Stand-in for ksoap2's HttpTransportSE: posts a serialized SOAP envelope to the URL over
 * HttpURLConnection (with the SOAPAction header) and parses the reply into the same envelope.
 */
package org.ksoap2.transport;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Serializes the envelope, POSTs it and parses the reply into the same envelope. Both dumps are
 * always filled here, while ksoap2 fills them only when its debug flag is set, and Content-Type
 * stays text/xml whatever the SOAP version.
 */
public class HttpTransportSE {

    private final String url;
    private final int timeout;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        KXmlSerializer xw = new KXmlSerializer();
        xw.setOutput(bos, "UTF-8");
        envelope.write(xw);
        xw.flush();
        byte[] request = bos.toByteArray();
        requestDump = new String(request, "UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setFixedLengthStreamingMode(request.length);
        OutputStream os = connection.getOutputStream();
        os.write(request);
        os.close();

        // A SOAP fault comes with status 500 and its envelope in the error stream.
        InputStream is = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (is == null) throw new IOException("HTTP " + connection.getResponseCode());
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = is.read(buf)) > 0; ) response.write(buf, 0, n);
        is.close();
        responseDump = new String(response.toByteArray(), "UTF-8");

        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new java.io.ByteArrayInputStream(response.toByteArray()), null);
        envelope.parse(parser);
    }
}
