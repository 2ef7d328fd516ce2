/*
 * Measures how long the server's "Ping" operation takes to respond. Both constructors set a
 * 10-second timeout.
 */
package com.melrolia.DeviceFinder.Services;

import com.melrolia.DeviceFinder.WebService.WebService;

import org.ksoap2.serialization.SoapObject;

public class PingWebService extends WebService
{
	private static final int TIME_OUT = 10*1000;
	
	public PingWebService(String strURL)
	{
		super(strURL);
		SetTimeout(TIME_OUT);
	}
	
	public PingWebService()
	{
		SetTimeout(TIME_OUT);
	}
	
	/**
	 * 
	 * @return time to complete operation
	 */
	public long Ping()
	{
		SoapObject objRequest = GetRequestPackage("Ping");			
		
		// The clock starts after the request is built, so only Execute is timed.
		long lStart = System.currentTimeMillis();
		if(Execute(objRequest) == false)
		{
			// Long.MAX_VALUE marks failure, so a smaller-is-better comparison ranks an unreachable
			// server last.
			return Long.MAX_VALUE;
		}
		else
		{
			return (System.currentTimeMillis() - lStart);
		}
	}
}
