/*
 * Builds and sends one SOAP 1.1 call over HTTP with ksoap2. The endpoint, namespace, action,
 * method name and parameters come from six abstract getters that subclasses fill in. sendRequest
 * reads those getters, wraps the parameters in a SoapObject inside a new envelope, posts it and
 * returns the response body as text. If the call throws, the error is logged and the method
 * returns null.
 */
package com.dorlebex.communication;

import android.content.Context;

import com.dorlebex.logic.log.Logger;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public abstract class RequestResponse
{
    private static final String TAG = RequestResponse.class.getSimpleName();

    private Context mContext = null;

    /**
     * Timeout passed to HttpTransportSE, in milliseconds, so 20 seconds.
     */
    private final int TIME_OUT = 20000;

    /**
     * Replaced on every sendRequest call, so it holds only the latest request and its reply.
     */
    private SoapSerializationEnvelope _envelope;

    protected abstract String getHost();

    protected abstract String getFile();

    protected abstract String getNameSpace();

    protected abstract String getSoapAction();

    protected abstract String getMethodName();

    protected abstract ArrayList<PropertyInfo> getProperties();

    /**
     * Blocks the calling thread until the server answers or the timeout runs out, and returns null
     * whenever the call throws.
     */
    public String sendRequest()
    {
        String response = null;

        // Create the SOAP request object
        SoapObject _request = new SoapObject(getNameSpace(), getMethodName());
        ArrayList<PropertyInfo> _properties = getProperties();

        // Parameters go into the request in the order getProperties lists them.
        for (PropertyInfo property : _properties)
        {
            _request.addProperty(property);
        }

        _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.setOutputSoapObject(_request);
        _envelope.dotNet = false;
        _envelope.implicitTypes = true;
        _envelope.setAddAdornments(false);
        // This is a JVM-wide system property, so it turns off HTTP keep-alive for the whole
        // process, not just this connection.
        System.setProperty("http.keepAlive", "false");
        // The URL is the host with the file name appended directly.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(getHost() + getFile(), TIME_OUT);

        try
        {
            androidHttpTransport.call(getSoapAction(), _envelope);
            // A null response makes toString throw, and the catch below turns that into a null
            // result.
            response = _envelope.getResponse().toString();
        }
        catch (Exception e)
        {
            String requestDump = androidHttpTransport.requestDump;
            Logger.e(TAG, e, "Error fetching SOAP request");
        }

        return response;
    }
}
