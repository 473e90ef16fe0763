/*
 * Fetches the resource at a fixed URL over HttpURLConnection and returns its body as a stream or a
 * string. The public getResponse always issues a GET, while the protected overload can POST the
 * Bundle's entries as a form-style body. Each request records the server's reported content
 * length, which getLengthOfFile returns afterwards.
 */
package com.dorlebex.communication.file;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileRequest
{
	private String _pathToFile;
	/**
	 * This is 0 before any request and -1 when the server reports no length.
	 */
	private int _lengthOfFile;
	
	public FileRequest(String path)
	{
		this._pathToFile = path;
	}
	
	protected String getStrResponse(Bundle parameters) throws Exception
	{
		InputStream is = null;

		try
		{
			System.currentTimeMillis();
			is = getResponse(parameters);

			if (is == null)
			{
				// A null stream yields an empty string rather than null.
				return "";
			}

			try
			{
				return readResponse(is);
			}
			catch (Exception e)
			{
				throw e;
			}

		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}
		}
	}
	
	public InputStream getResponse(Bundle parameters) throws MalformedURLException, IOException
	{
		return getResponse(parameters, _pathToFile, null, RequestMethod.GET);
	}
	
	protected InputStream getResponse(Bundle parameters, String path, String method, 
			RequestMethod requestMethod) throws MalformedURLException, IOException 
	{
		URL u = new URL(path);

		// connect to url        
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();       

		if (conn == null)
		{
			throw new IOException();                
		}                

		// With GET the parameters are never sent; only this branch writes them.
		if (requestMethod == RequestMethod.POST) 
		{
			// add a "method" parameter marking the request as POST
			final String method2 = "POST";
			// This adds method=POST to the caller's own Bundle, and the entry stays there after
			// the call.
			parameters.putString("method", method2);
			conn.setRequestMethod(method2);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			// For example, {a="1"} becomes "a=1&method=POST" or "method=POST&a=1", because Bundle
			// key order is not fixed.
			String postParams = encodeGETParams(parameters);
			os.write(postParams.getBytes("UTF-8"));
		}

		// read the length only after the request is set up, as it opens the connection
		_lengthOfFile = conn.getContentLength();

		// get response.        
		return conn.getInputStream();
	}
	
	public int getLengthOfFile()
	{
		return _lengthOfFile;
	}
	
	protected static boolean isEmptyString(String s) 
	{
		// Whitespace-only strings such as "  " also count as empty.
		return s == null || s.length() == 0 || s.trim().length() == 0;
	}
	
	public enum RequestMethod {GET, POST};
	
	protected String encodeGETParams(Bundle parameters)
	{	
		String encodedParams = "";
		
		if (parameters == null)
		{
			return encodedParams;
		}
		
		try 
		{
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			
			for (String key : parameters.keySet()) 
			{
				if (first)
					first = false;
				else 
					sb.append("&");
				// Keys and values are joined as they are, and a missing or non-string value
				// appears as "null".
				sb.append(key + "=" + parameters.getString(key));
			}
			
			encodedParams = sb.toString();
		}
		catch (Exception e)
		{
			
		}
		
		return encodedParams;
	}
	
	protected String readResponse(InputStream is) throws IOException 
	{               
		StringBuilder sb = new StringBuilder();                
		BufferedReader r = new BufferedReader(new InputStreamReader(is), 1000);                
		// Line breaks are dropped, so a body of "a\nb" comes back as "ab".
		for (String line = r.readLine(); line != null; line = r.readLine()) 
		{                        
			sb.append(line);                
		}               
		
		is.close();
		return sb.toString();
	}
}
