/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes a SoapObject request as the SOAP body
 * (each property an element holding its text, typed with xsi:type unless implicitTypes) and reads
 * the response element back as a SoapObject (text leaves as Strings, nested elements as SoapObjects).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Serializes bodyOut as the body element and parses the reply into bodyIn: a Fault element becomes
 * a SoapFault, which getResponse throws, and any other body becomes a SoapObject tree whose first
 * property getResponse returns.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    public boolean implicitTypes;
    public Object bodyOut;
    public Object bodyIn;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    /** The first property of the response element, or the fault the server sent. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        SoapObject response = (SoapObject) bodyIn;
        return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer xw) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        // With dotNet the element is written in no namespace at all here, whereas ksoap2 adds an
        // xmlns attribute carrying the request's namespace.
        String ns = dotNet ? "" : request.getNamespace();
        xw.startTag(ns, request.getName());
        // Only the id attribute is written here; ksoap2 also writes the SOAP-encoding root
        // attribute when adornments are on.
        if (addAdornments) xw.attribute(null, "id", "o0");
        writeProperties(xw, request);
        xw.endTag(ns, request.getName());
    }

    private void writeProperties(XmlSerializer xw, SoapObject obj) throws IOException {
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            PropertyInfo p = obj.getPropertyInfo(i);
            xw.startTag("", p.getName());
            Object value = p.getValue();
            if (value == null) {
                xw.attribute(XSI, "nil", "true");
            } else if (value instanceof SoapObject) {
                writeProperties(xw, (SoapObject) value);
            } else {
                if (!implicitTypes && p.type != null) xw.attribute(XSI, "type", p.type.toString());
                xw.text(value.toString());
            }
            xw.endTag("", p.getName());
        }
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        boolean fault = "Fault".equals(parser.getName());
        Object body = readValue(parser);
        SoapObject obj = body instanceof SoapObject ? (SoapObject) body : new SoapObject(null, null);
        bodyIn = fault ? new SoapFault(field(obj, "faultcode"), field(obj, "faultstring")) : obj;
    }

    private static String field(SoapObject obj, String name) {
        for (int i = 0; i < obj.getPropertyCount(); i++)
            if (name.equals(obj.getPropertyInfo(i).getName())) return String.valueOf(obj.getProperty(i));
        return null;
    }

    /** Reads the element at the parser (a START_TAG) up to its END_TAG: its text, or its children. */
    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace(), name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        StringBuilder text = new StringBuilder();
        SoapObject obj = null;
        int ev;
        while ((ev = parser.next()) != XmlPullParser.END_TAG) {
            if (ev == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (ev == XmlPullParser.START_TAG) {
                if (obj == null) obj = new SoapObject(namespace, name);
                PropertyInfo p = new PropertyInfo();
                p.setName(parser.getName());
                p.setType(parser.getAttributeValue(XSI, "type"));
                p.setValue(readValue(parser));
                obj.addProperty(p);
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
        return nil ? null : obj != null ? obj : text.toString();
    }
}
