/*
 * Wraps the remote operations of a SOAP device-finder service. Each method asks the inherited
 * GetRequestPackage for a request named after one remote operation, adds string properties, and
 * calls Execute. The three Query methods return the response value as text, or null when Execute
 * fails. AddIMEIAccount and DeactiveProtect turn the response status into a string. The other
 * methods are one-way reports whose outcome only reaches the debug log. Property keys are sent
 * exactly as written, so a key's case and spelling must match what the server reads.
 */
package com.melrolia.DeviceFinder.Services;

import android.util.Log;

import com.melrolia.DeviceFinder.WebService.WebService;

import org.ksoap2.serialization.SoapObject;

/**
 * Request building, execution, response status and response value all come from WebService. Each
 * public method issues exactly one request per call.
 */
public class DeviceFinderWebService extends WebService
{
	int showLocationCounter = 0;
	int GetIMSICounter = 0;
	
	/**
	 * The endpoint URL is passed straight to the base class.
	 */
	public DeviceFinderWebService(String strURL)
	{
		super(strURL);
	}
	
	/**
	 * The implicit super() call leaves endpoint setup to WebService's no-argument constructor.
	 */
	public DeviceFinderWebService()
	{
		
	}
	
	/**
	 * Returns null when Execute reports failure, otherwise the toString() of the response value,
	 * so callers must check for null before parsing.
	 */
	public String QueryIMEIAccount(String strIMEI, String strAndroidID)
	{
		SoapObject objRequest = GetRequestPackage("QueryIMEIAccount");
		objRequest.addProperty("strIMEI", strIMEI);
		objRequest.addProperty("strAndroidID", strAndroidID);		
		if(Execute(objRequest) == false)
			return null;
		else
			return GetResponseValue().toString();		
	}
	
	/**
	 * Same request shape and null-on-failure contract as QueryIMEIAccount, but against the remote
	 * "QueryLockPassword" operation.
	 */
	public String QueryLockPassword(String strIMEI, String strAndroidID)
	{
		SoapObject objRequest = GetRequestPackage("QueryLockPassword");
		objRequest.addProperty("strIMEI", strIMEI);
		objRequest.addProperty("strAndroidID", strAndroidID);		
		if(Execute(objRequest) == false)
			return null;
		else
			return GetResponseValue().toString();		
	}

	/**
	 * Same contract as QueryIMEIAccount, against the remote "QueryShowMessage" operation.
	 */
	public String QueryShowMessage(String strIMEI, String strAndroidID)
	{
		SoapObject objRequest = GetRequestPackage("QueryShowMessage");
		objRequest.addProperty("strIMEI", strIMEI);
		objRequest.addProperty("strAndroidID", strAndroidID);		
		if(Execute(objRequest) == false)
			return null;
		else
			return GetResponseValue().toString();		
	}
	
	/**
	 * Coordinates travel as strings. The method returns nothing, so a caller cannot tell whether
	 * the server received them.
	 */
	public void showLocation(String Latitude, String longitude, String strGUID, String strIMEI)
	{
		Log.d("AndroidFinder", "On ShowLocation");

		SoapObject objRequest = GetRequestPackage("showLocation");			
		objRequest.addProperty("strLatitude", Latitude);
		// The key here is lowercase "strlongitude", while PinCMD and ReportTriggerlock send
		// "strLongitude". SOAP property names are case-sensitive, so these are distinct keys.
		objRequest.addProperty("strlongitude", longitude);
		objRequest.addProperty("strGUID", strGUID);
		objRequest.addProperty("strIMEI", strIMEI);
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On Execute fail");

		}else {
			Log.d("AndroidFinder", "On Execute success");
		}
	}	
	
	/**
	 * Returns null if Execute fails, "Success" for Status.Success, and otherwise the status's own
	 * toString() text.
	 */
	public String AddIMEIAccount(String strIMEI, String strAccount, String strBuildModel, String strAndroidID)
	{
		Log.d("AndroidFinder", "On AddIMEIAccount");
		String strResult=null;

		SoapObject objRequest = GetRequestPackage("AddIMEIAccount");						
		objRequest.addProperty("strIMEI", strIMEI);
		objRequest.addProperty("strAccount", strAccount);
		objRequest.addProperty("strBuildModel", strBuildModel);						
		objRequest.addProperty("strAndroidID", strAndroidID);
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "ServiceRegister Execute Fail");
		}
		else
		{
			// The status is read only after Execute returns true, so it reflects this request's
			// response.
			Status status = GetResponseStatus();					
			if(status != Status.Success)
				strResult = status.toString();
			else if (status == Status.Success)
				strResult = "Success";
		}			

		return strResult;
	}	  
	  
	/**
	 * Calls the remote "DeleteIMEIAccount" operation rather than one named after this method. Its
	 * result mapping matches AddIMEIAccount: null on a failed Execute, "Success", or the status
	 * text.
	 */
	public String DeactiveProtect(String strIMEI, String strAccount)
	{
		Log.d("AndroidFinder", "On Deactive Protect");

		String strResult=null;
		
		SoapObject objRequest = GetRequestPackage("DeleteIMEIAccount");						
		objRequest.addProperty("strIMEI", strIMEI);
		objRequest.addProperty("strAccount", strAccount);
		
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
	 * Sends GUID and IMEI to the remote "Ring" operation. Success or failure is only logged.
	 */
	public void Ring(String strGUID, String strIMEI)
	{
		Log.d("AndroidFinder", "On Ring in SWImageWebService");

		SoapObject objRequest = GetRequestPackage("Ring");						
		objRequest.addProperty("strGUID", strGUID);
		objRequest.addProperty("strIMEI", strIMEI);
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On Ring in SWImageWebService Execute Fail");

		}else {
			Log.d("AndroidFinder", "On Ring in SWImageWebService Execute Success");

		}

	}		
	
	/**
	 * Sends only the GUID. ShowMessage2 adds the IMEI and calls a separate remote operation.
	 */
	public void ShowMessage(String strGUID)
	{
		Log.d("AndroidFinder", "On ShowMessage in SWImageWebService");

		SoapObject objRequest = GetRequestPackage("ShowMessage");						
		objRequest.addProperty("strGUID", strGUID);		
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On ShowMessage in SWImageWebService Execute Fail");
		}else {
			Log.d("AndroidFinder", "On ShowMessage in SWImageWebService Execute Success");

		}
	}
	
	/**
	 * This method writes the same log text as ShowMessage, so the log alone cannot tell the two
	 * calls apart.
	 */
	public void ShowMessage2(String strGUID, String strIMEI)
	{
		Log.d("AndroidFinder", "On ShowMessage2 in SWImageWebService");

		SoapObject objRequest = GetRequestPackage("ShowMessage2");						
		objRequest.addProperty("strGUID", strGUID);	
		objRequest.addProperty("strIMEI", strIMEI);
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On ShowMessage in SWImageWebService Execute Fail");
		}else {
			Log.d("AndroidFinder", "On ShowMessage in SWImageWebService Execute Success");

		}
	}
	
	/**
	 * Despite the name, this method uploads the IMSI and phone number with the GUID. Nothing is
	 * read back from the response.
	 */
	public void GetIMSI(String strIMSI, String strPhoneNumber, String strGUID)
	{
		Log.d("AndroidFinder", "On GetIMSI in SWImageWebService");

		SoapObject objRequest = GetRequestPackage("GetIMSI");						
		objRequest.addProperty("strGUID", strGUID);	
		objRequest.addProperty("strIMSI", strIMSI);	
		objRequest.addProperty("strPhoneNumber", strPhoneNumber);	
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On GetIMSI in SWImageWebService Execute Fail");
		}else {
			Log.d("AndroidFinder", "On GetIMSI in SWImageWebService Execute Success");

		}
	}
	
	/**
	 * A single GUID property goes to the remote "CallOut" operation. The result is only logged.
	 */
	public void CallOut(String strGUID)
	{
		Log.d("AndroidFinder", "On CallOut in SWImageWebService");

		SoapObject objRequest = GetRequestPackage("CallOut");					
		objRequest.addProperty("strGUID", strGUID);	
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On CallOut in SWImageWebService Execute Fail");

		}else {
			Log.d("AndroidFinder", "On CallOut in SWImageWebService Execute Success");

		}
	}
	
	/**
	 * Reports to the remote "LockDevice" operation with GUID and IMEI. No local locking happens in
	 * this method.
	 */
	public void LockDevice(String strGUID, String strIMEI)
	{
		Log.d("AndroidFinder", "On LockDevice in SWImageWebService");

		SoapObject objRequest = GetRequestPackage("LockDevice");						
		objRequest.addProperty("strGUID", strGUID);		
		objRequest.addProperty("strIMEI", strIMEI);
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On LockDevice in SWImageWebService Execute Fail");

		}else {
			Log.d("AndroidFinder", "On LockDevice in SWImageWebService Execute Success");

		}
	}	
	
	
	/**
	 * Only the GUID is sent to the remote "FactoryReset" operation. No local action is taken here.
	 */
	public void FactoryReset(String strGUID)
	{
		Log.d("AndroidFinder", "On FactoryReset in SWImageWebService");

		SoapObject objRequest = GetRequestPackage("FactoryReset");						
		objRequest.addProperty("strGUID", strGUID);		
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On FactoryReset in SWImageWebService Execute Fail");

		}else {
			Log.d("AndroidFinder", "On FactoryReset in SWImageWebService Execute Success");

		}
	}	
	
	/**
	 * Bundles the current coordinates with device identity (IMEI, IMSI, phone number, build model)
	 * in one request. The entry log line reads "On ShowLocation".
	 */
	public void PinCMD(String latitude, String longitude, String strGUID, String strIMEI, String strIMSI, String strPhoneNumber, String strBuildModel)
	{
		Log.d("AndroidFinder", "On ShowLocation");

		SoapObject objRequest = GetRequestPackage("PinCMD");			
		objRequest.addProperty("strLatitude", latitude);
		objRequest.addProperty("strLongitude", longitude);
		objRequest.addProperty("strGUID", strGUID);
		objRequest.addProperty("strIMEI", strIMEI);
		objRequest.addProperty("strIMSI", strIMSI);	
		objRequest.addProperty("strPhoneNumber", strPhoneNumber);	
		objRequest.addProperty("strBuildModel", strBuildModel);	
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On Execute fail");

		}else {
			Log.d("AndroidFinder", "On Execute success");

		}
	}	

	/**
	 * Targets the remote operation "PinCMDwithLastKnownLocation", whose name differs from this
	 * method's.
	 */
	public void PinCMDwithLastKnownLocate(String latitude, String longitude, String strGUID, String strIMEI, String strIMSI, String strPhoneNumber, String strBuildModel, String strLastKnownLatitude, String strLastKnownLongitude, String strLastKnownLocateTime)
	{
		Log.d("AndroidFinder", "On DeviceFinderWebService - PinCMDwithLastKnownLocate");

		SoapObject objRequest = GetRequestPackage("PinCMDwithLastKnownLocation");			
		objRequest.addProperty("strLatitude", latitude);
		objRequest.addProperty("strLongitude", longitude);
		objRequest.addProperty("strGUID", strGUID);
		objRequest.addProperty("strIMEI", strIMEI);
		objRequest.addProperty("strIMSI", strIMSI);	
		objRequest.addProperty("strPhoneNumber", strPhoneNumber);	
		objRequest.addProperty("strBuildModel", strBuildModel);	
		// Longitude is added before latitude here. ksoap2 serialises properties in insertion
		// order, so the request's element order follows these calls.
		objRequest.addProperty("strLastKnownLongitude", strLastKnownLongitude);	
		objRequest.addProperty("strLastKnownLatitude", strLastKnownLatitude);	
		// The last-known time argument is sent under the key "strLastKnownTime".
		objRequest.addProperty("strLastKnownTime", strLastKnownLocateTime);	

		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On PinCMDwithLastKnownLocate - Execute fail");

		}else {
			Log.d("AndroidFinder", "On PinCMDwithLastKnownLocate - Execute success");

		}
	}	

	/**
	 * Maps to the remote "ReportRingStatus" operation. The ring status string is forwarded
	 * unchanged.
	 */
	public void RingStatus(String strGUID, String strRingStatus)
	{
		Log.d("AndroidFinder", "On RingStatus");

		SoapObject objRequest = GetRequestPackage("ReportRingStatus");						
		objRequest.addProperty("strGUID", strGUID);
		objRequest.addProperty("strRingStatus", strRingStatus);	
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On Execute fail");
		}else {
			Log.d("AndroidFinder", "On Execute success");

		}
	}	
	
	/**
	 * Its log messages reuse the Ring wording, so failures of Ring and RingOff look alike in the
	 * log.
	 */
	public void RingOff(String strGUID, String strIMEI)
	{
		Log.d("AndroidFinder", "On RingOff in SWImageWebService");

		SoapObject objRequest = GetRequestPackage("RingOff");						
		objRequest.addProperty("strGUID", strGUID);
		objRequest.addProperty("strIMEI", strIMEI);
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On Ring in SWImageWebService Execute Fail");

		}else {
			Log.d("AndroidFinder", "On Ring in SWImageWebService Execute Success");

		}

	}
	
	/**
	 * Sends ring and lock state together to the remote "ReportDeviceStatus" operation in one
	 * request.
	 */
	public void DeviceStatus(String strGUID, String strRingStatus, String strLockStatus, String strIMEI)
	{
		Log.d("AndroidFinder", "On DeviceStatus");

		SoapObject objRequest = GetRequestPackage("ReportDeviceStatus");						
		objRequest.addProperty("strGUID", strGUID);
		objRequest.addProperty("strRingStatus", strRingStatus);
		objRequest.addProperty("strLockStatus", strLockStatus);
		objRequest.addProperty("strIMEI", strIMEI);
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On Execute fail");
		}else {
			Log.d("AndroidFinder", "On Execute success");

		}
	}	
	
	/**
	 * Maps to the remote "ReportUnlock" operation.
	 */
	public void Unlock(String strGUID, String strIMEI)
	{
		Log.d("AndroidFinder", "On Unlock");

		SoapObject objRequest = GetRequestPackage("ReportUnlock");						
		objRequest.addProperty("strGUID", strGUID);
		objRequest.addProperty("strIMEI", strIMEI);
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On Execute fail");
		}else {
			Log.d("AndroidFinder", "On Execute success");

		}
	}	
	
	/**
	 * Unlike the other reports, this one carries no GUID. The device is identified by IMEI, IMSI
	 * and phone number, with strCause describing the trigger.
	 */
	public void ReportTriggerlock(String latitude, String longitude, String strIMEI, String strIMSI, String strPhoneNumber, String strBuildModel, String strCause)
	{
		Log.d("AndroidFinder", "On ReportTriggerlock");

		SoapObject objRequest = GetRequestPackage("ReportTriggerlock");			
		objRequest.addProperty("strLatitude", latitude);
		objRequest.addProperty("strLongitude", longitude);
		objRequest.addProperty("strIMEI", strIMEI);
		objRequest.addProperty("strIMSI", strIMSI);	
		objRequest.addProperty("strPhoneNumber", strPhoneNumber);	
		objRequest.addProperty("strBuildModel", strBuildModel);	
		objRequest.addProperty("strCause", strCause);
		
		// ksoap 2
		if(Execute(objRequest) == false){
			Log.d("AndroidFinder", "On Execute fail");

		}else {
			Log.d("AndroidFinder", "On Execute success");

		}
	}	
}
