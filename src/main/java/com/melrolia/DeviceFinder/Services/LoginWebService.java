/*
 * Handles account registration, login setup, service discovery and mail requests against a SOAP
 * service. Each method builds one named request, runs Execute, and returns null when Execute
 * fails. On success, the response status becomes a string result, and GetServiceURL also parses
 * the response value into key/value entries.
 */
package com.melrolia.DeviceFinder.Services;

import android.util.Log;

import com.melrolia.DeviceFinder.WebService.WebService;

import org.ksoap2.serialization.SoapObject;

public class LoginWebService extends WebService
{
	public LoginWebService(String strURL)
	{
		super(strURL);
	}
	
	public LoginWebService()
	{
		
	}
	/**
	 * Returns null on a failed Execute. Otherwise it returns "AccountExist" for
	 * Status.AccountExist, "Success" for Status.Success, and "Fail" for any other status. This
	 * method uses the keys "userID" and "password", while SetAccount uses "strUserID" and
	 * "strPassword".
	 */
	public String AccountRegister(String strAccount, String strPassword, DictionaryEntry<String, String> AdditionalProperties)
	{
		String strResult=null;
		Log.d("AndroidFinder", "On AccountRegister");

		
		SoapObject objRequest = GetRequestPackage("AccountRegister");						
		objRequest.addProperty("userID", strAccount);
		objRequest.addProperty("password", strPassword);
		objRequest.addProperty("AdditionalProperties", null);
		
		// ksoap 2
		if(Execute(objRequest)){			
			Status status = GetResponseStatus();					
			if(status == Status.AccountExist)
				strResult = "AccountExist";
			else if(status != Status.Success)
				strResult = "Fail";
			else if (status == Status.Success)
				strResult = "Success";
		}
		
		return strResult;		 
	}
	/**
	 * Returns "CheckAccountFail" or "Success" for those two statuses. Any other status leaves the
	 * result null, the same as a failed Execute.
	 */
	public String SetAccount(String strAccount, String strPassword)
	{
		String strResult=null;
		Log.d("AndroidFinder", "On SetAccount");

		
		SoapObject objRequest = GetRequestPackage("SetAccount");						
		objRequest.addProperty("strUserID", strAccount);
		objRequest.addProperty("strPassword", strPassword);
		
		// ksoap 2
		if(Execute(objRequest) == false)
		{
			Log.d("AndroidFinder", "SetAccount Execute Fail");

		}
		else
		{		
			Status status = GetResponseStatus();	
			
			if(status == Status.CheckAccountFail)
				strResult = "CheckAccountFail";
			else if (status == Status.Success)
				strResult = "Success";
		}			

		return strResult;		
	}	
	
	/**
	 * The suppression covers the unchecked generic array that ParseDictionaryEntryArray builds.
	 */
	@SuppressWarnings("unchecked")
	public DictionaryEntry<String, String>[] GetServiceURL()
	{
		DictionaryEntry<String, String>[] dicResult = null;
		SoapObject objRequest = GetRequestPackage("GetServiceURL");						
		
		// ksoap 2
		if(Execute(objRequest))
		{
			Status status = GetResponseStatus();					
			if(status == Status.Success)
			{
				dicResult = ParseValue.ParseDictionaryEntryArray(GetResponseValue());				
			}
		}
		
		return dicResult;
	}
	
	public String ServiceRegister(String strServices)
	{
		Log.d("AndroidFinder", "On ServiceRegister");

		
		String strResult=null;
		
		// The remote operation is "ServicesRegister", with the argument sent as "ServiceName".
		SoapObject objRequest = GetRequestPackage("ServicesRegister");						
		objRequest.addProperty("ServiceName", strServices);		
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "ServiceRegister Execute Fail");

		}
		else
		{		
			Status status = GetResponseStatus();					
			if(status != Status.Success)
				strResult = status.toString();
			else if (status == Status.Success)
				strResult = "Success";
		}			

		return strResult;
	}	

	
	/**
	 * Result mapping: null on a failed Execute, "Success", or the status text.
	 */
	public String SendMailToSelf(String strSubject, String strBody)
	{
		
		Log.d("AndroidFinder", "On SendMailToSelf");

		
		String strResult=null;
		
		SoapObject objRequest = GetRequestPackage("SendMailToSelf");						
		objRequest.addProperty("strSubject", strSubject);
		objRequest.addProperty("strBody", strBody);		
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "SendMailToSelf Execute Fail");

		}
		else
		{		
			Status status = GetResponseStatus();					
			if(status != Status.Success)
				strResult = status.toString();
			else if (status == Status.Success)
				strResult = "Success";
		}			

		return strResult;
	}	
	
	
	/**
	 * The message body goes out under the key "strBody", the same key SendMailToSelf uses. The
	 * recipient is added as "strTo".
	 */
	public String SendMailTo(String strSubject, String strMessage, String strTo)
	{
		
		Log.d("AndroidFinder", "On SendMailTo"); 

		
		String strResult=null;
		
		SoapObject objRequest = GetRequestPackage("SendMailTo");						
		objRequest.addProperty("strSubject", strSubject);
		objRequest.addProperty("strBody", strMessage);
		objRequest.addProperty("strTo", strTo);
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "SendMailTo Execute Fail"); 

		}
		else
		{			
			Status status = GetResponseStatus();					
			if(status != Status.Success)
				strResult = status.toString();
			else if (status == Status.Success)
				strResult = "Success";
		}			

		return strResult;	
	}	
}
