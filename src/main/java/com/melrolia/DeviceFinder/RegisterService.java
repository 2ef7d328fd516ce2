/*
 * Builds and broadcasts register and unregister requests to the push proxy package held in
 * SERVER_PUSH_PACKAGE, and reads the result and command bundles that come back. The four-argument
 * Register saves the IMEI and the normalized account in static fields, so the one-argument
 * Register can resend the same identity later. If the short form runs before the long form, it
 * sends empty strings. Registration and SimpleCmd only read and log values from the bundles they
 * are given.
 */
package com.melrolia.DeviceFinder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class RegisterService {
	static final String SERVER_PUSH_PACKAGE = "com.melrolia.C2DMProxy";
	public static String strStaticIMEI = "";
	public static String strStaticAccount = "";

	public static void
		Register(Context context, String strIMEI, String strAccount, String strAndroidID)
	{
		strStaticIMEI = strIMEI;
		strStaticAccount = strAccount.trim().toLowerCase();
		Bundle objCondition = new Bundle();
		Intent objRegIntent = new Intent(SERVER_PUSH_PACKAGE + ".intent.REGISTER");
		// SENDER carries a broadcast PendingIntent built from an empty Intent and owned by this
		// app, for the receiver to use.
		objRegIntent.putExtra("SENDER", PendingIntent.getBroadcast(context,
				0, 
				new Intent(), 
				0));
		objRegIntent.putExtra("PUSH_ID", "DeviceFinder");
		objCondition.putString("IMEI", strIMEI);
		objCondition.putString("Account", strAccount.trim().toLowerCase());
		objCondition.putString("AndroidID", strAndroidID);
		objRegIntent.putExtra("PUSH_CONDITION", objCondition);
		// setPackage limits delivery to the proxy package alone.
		objRegIntent.setPackage(SERVER_PUSH_PACKAGE);
		context.sendBroadcast(objRegIntent);
	}

	public static void
	Register(Context context)
	{

		Bundle objCondition = new Bundle();
		Intent objRegIntent = new Intent(SERVER_PUSH_PACKAGE + ".intent.REGISTER");
		objRegIntent.putExtra("SENDER", PendingIntent.getBroadcast(context,
				0,
				new Intent(),
				0));
		objRegIntent.putExtra("PUSH_ID", "DeviceFinder");
		// Reuses the values saved by the four-argument Register. No AndroidID is sent in this
		// form.
		objCondition.putString("IMEI", strStaticIMEI);
		objCondition.putString("Account", strStaticAccount);
		objRegIntent.putExtra("PUSH_CONDITION", objCondition);
		objRegIntent.setPackage(SERVER_PUSH_PACKAGE);
		context.sendBroadcast(objRegIntent);
	}

	public static void
		Unregister(Context context)
	{
		Intent objUnRegIntent = new Intent(SERVER_PUSH_PACKAGE + ".intent.UNREGISTER");
		objUnRegIntent.putExtra("SENDER", PendingIntent.getBroadcast(context,
				0,
				new Intent(),
				0));
		objUnRegIntent.putExtra("PUSH_ID", "DeviceFinder");
		context.sendBroadcast(objUnRegIntent);
	}

	public static void Registration(Context context, Bundle objValues)
	{
		if(objValues != null){
			String strResult = objValues.getString("RESULT_CODE");
			Log.d("AndroidFinder","Registration - strResult: " + strResult);
			if(strResult != null){
				if(!strResult.equals("REGISTER_SUCCESS") &&
						!strResult.equals("REGISTER_FAIL") &&
						!strResult.equals("UNREGISTER_SUCCESS")){
					if(strResult.equals("ACCOUNT_MISSING")){
					}
				}
			}
		}
	}

	public static void SimpleCmd(Context context, Bundle objValues){
		if(objValues != null){
			String strCmdCode = objValues.getString("sendString");
			if(objValues.getString("sendGuid") != null){
				String strGuid = objValues.getString("sendGuid");
				Log.d("AndroidFinder","strGUID: " + strGuid);
			}

			if(strCmdCode != null){
				if(strCmdCode.equals("hope")){
				}

			}
		}
	}
}
