/*
 * Routes the broadcasts this app receives to its services and screens. onReceive compares the
 * intent action against a fixed set of strings in separate if blocks. An intent carries one
 * action, so at most one block does work per broadcast. Most blocks copy selected extras into a
 * fresh Bundle, usually under a "start" key, and pass it to a service with startService. The push
 * command action adds a second dispatch on the "DeviceFinderCMD" extra, and an action or command
 * that matches no string is ignored.
 */
package com.melrolia.DeviceFinder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Has no fields, so each broadcast is handled only from the Context and Intent passed to
 * onReceive.
 */
public class DeviceFinderBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Runs on the main thread for each delivered broadcast; matching branches hand the work to a
	 * service or activity instead of doing it here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AndroidFinder", "DeviceFinderBroadcastReceiver got action: " + intent.getAction());
		// After boot, DeviceFinderService is started with start set to "JustBoot"; that value is
		// what separates this start from the "Retry" and command starts of the same service below.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Log.d("AndroidFinder", "ACTION_BOOT_COMPLETED: " + intent.getAction());
			Intent intentCallService = new Intent(context, DeviceFinderService.class);
			Bundle myBundle = new Bundle();
			myBundle.putString("start", "JustBoot");
			intentCallService.putExtras(myBundle);
			context.startService(intentCallService);
		}

		// The Telephony SECRET_CODE broadcast is sent when a matching code is dialed on the
		// keypad; HideMenu is called with false before DeviceFinderActivity is started from it.
		if("android.provider.Telephony.SECRET_CODE".equals(intent.getAction()))
		{
			//Launch the DeviceFinder
			DeviceFinderActivity.HideMenu(false);
	    	Intent i =  new Intent("android.intent.action.MAIN");
			i.setClass(context, DeviceFinderActivity.class);  //设置了Action.MAIN  注意要在AndroidManifest.xml的配置文件中声明需要启动的Activity
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity;
			// without it, startActivity from here throws.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(i); //启动上面的Activity 进入相应的主程序界面。
		}
		
		//retry
		if("com.melrolia.C2DMProxy.intent.RETRY".equals(intent.getAction()))
		{
			// Same service as on boot, but with start "Retry", triggered by the proxy's retry
			// broadcast.
			Intent intentCallService = new Intent(context, DeviceFinderService.class);
			Bundle myBundle = new Bundle();
			myBundle.putString("start", "Retry");
			intentCallService.putExtras(myBundle);
			context.startService(intentCallService);
		}
		
		//account error
		if("com.melrolia.DeviceFinder.main_for_account_error".equals(intent.getAction()))
		{
			Intent i = new Intent("android.intent.action.MAIN");
			i.setClass(context, DeviceFinderAccountErrorActivity.class);  //设置了Action.MAIN  注意要在AndroidManifest.xml的配置文件中声明需要启动的Activity
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(i); //启动上面的Activity 进入相应的主程序界面。
		}
		
		//ServiceTool reset
		if("com.melrolia.DeviceFinder.ServiceToolReset".equals(intent.getAction()))
		{
			// Account and password come in as extras and are passed unchanged to the reset
			// service; the Toast shows the account value for the long duration first.
			String strAccount = intent.getExtras().getString("strAccount");
			String strPassword = intent.getExtras().getString("strPassword");
			Toast.makeText(context, "strAccount:"+strAccount, Toast.LENGTH_LONG).show();
			Intent intentCallService = new Intent(context, DeviceFinderServiceToolResetService.class);
			Bundle myBundle = new Bundle();
			myBundle.putString("strAccount", strAccount);
			myBundle.putString("strPassword", strPassword);
			intentCallService.putExtras(myBundle);
			context.startService(intentCallService);
		}
		if("com.melrolia.DeviceFinder.ServiceToolReset_NoAccount".equals(intent.getAction()))
		{
			// Variant without an account: only the password extra is forwarded, and it goes to a
			// separate reset service.
			String strPassword = intent.getExtras().getString("strPassword");
			Intent intentCallService = new Intent(context, DeviceFinderServiceToolResetService_NoAccount.class);
			Bundle myBundle = new Bundle();
			myBundle.putString("strPassword", strPassword);
			intentCallService.putExtras(myBundle);
			context.startService(intentCallService);
		}
		
		// For SIM state changes the "ss" extra is logged and later forwarded; it is read from the
		// extras once for each use.
		if("android.intent.action.SIM_STATE_CHANGED".equals(intent.getAction()))
		{		
			Log.d("AndroidFinder", "android.intent.action.SIM_STATE_CHANGED ss: "+intent.getExtras().getString("ss").toString());
			TelephonyManager tm =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// getSubscriberId returns null when no subscriber identity can be read, so the SIM
			// exam service starts only when the SIM reports one.
			String strIMSI = tm.getSubscriberId();
			if(strIMSI != null)
			{
				Log.d("AndroidFinder", "LOADED equals(intent.getExtras().getString(ss).toString())");
				Intent intentCallService = new Intent(context, DeviceFinderSIMCardExamService.class);
				Bundle myBundle = new Bundle();
				myBundle.putString("ss", intent.getExtras().getString("ss").toString());
				intentCallService.putExtras(myBundle);
				context.startService(intentCallService);
			}
		}
		
		if("com.melrolia.DeviceFinder.main_for_remove_account_from_setting".equals(intent.getAction()))
		{
			// The flag is stored through DeviceFinderUtils before startActivity, so it is already
			// set by the time the launched activity runs.
			DeviceFinderUtils.SetCallFromRemoveAccount(context, "true");
			Intent i = new Intent("android.intent.action.MAIN");
			i.setClass(context, DeviceFinderRemoveAccountFromSetting.class);  //设置了Action.MAIN  注意要在AndroidManifest.xml的配置文件中声明需要启动的Activity
			// CLEAR_TOP is added here: if DeviceFinderRemoveAccountFromSetting is already in the
			// task, the activities above it are closed and it is brought forward instead of
			// stacked again.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    context.startActivity(i); //启动上面的Activity 进入相应的主程序界面。
		}
		
		
		//失败试错
		if("android.app.action.ACTION_PASSWORD_FAILED".equals(intent.getAction()))
		{
			Log.d("AndroidFinder", "GET android.app.action.ACTION_PASSWORD_FAILED");
			// A failed screen-unlock attempt, reported through the device admin password-failed
			// action, starts the unlock-fail service with no extras.
			Intent intentCallService = new Intent(context, DeviceFinderUnlockFailExamService.class);
			context.startService(intentCallService);
		}
		
		// Commands pushed through the C2DM proxy. The "DeviceFinderCMD" extra names the command,
		// and each branch forwards the "GUID" extra to its service under the key "sendGuid".
		if ("com.melrolia.C2DMProxy.intent.DeviceFinder.Command".equals(intent.getAction())) {
			String strCmdCode = intent.getExtras().getString(
					"DeviceFinderCMD");
			// Matching uses equals on strCmdCode, so it is case-sensitive. For example,
			// "ReportNow" becomes start "ReportLocation" for DeviceFinderService, while most other
			// commands pass their own name as the start value.
			if (strCmdCode.equals("ReportNow")) {
				String strGUID = intent.getExtras().getString("GUID");
				Intent intentCallService = new Intent(context,
						DeviceFinderService.class);
				Bundle cmdBundle = new Bundle();
				cmdBundle.putString("start", "ReportLocation");
				cmdBundle.putString("sendGuid", strGUID);
				intentCallService.putExtras(cmdBundle);
				context.startService(intentCallService);

			} else if (strCmdCode.equals("Ring")) {
				Log.d("AndroidFinder", "on Ring cmd");
				// Ring and OffRing are the only branches wrapped in try/catch; an exception there
				// is printed and onReceive returns normally.
				try {
					String strGUID = intent.getExtras().getString("GUID");
					Intent intentCallService = new Intent(context,
							DeviceFinderRingService.class);
					Bundle cmdBundle = new Bundle();
					cmdBundle.putString("start", "Ring");
					cmdBundle.putString("sendGuid", strGUID);
					intentCallService.putExtras(cmdBundle);
					context.startService(intentCallService);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (strCmdCode.equals("ShowMessage")) {
				String strGUID = intent.getExtras().getString("GUID");
				String strMessage = intent.getExtras().getString("strMessage");
				// ShowMessage and LockDevice both forward strMessage and strPassword along with
				// the GUID.
				String strPassword = intent.getExtras()
						.getString("strPassword");
				Intent intentCallService = new Intent(context,
						DeviceFinderService.class);
				Bundle cmdBundle = new Bundle();
				cmdBundle.putString("start", "ShowMessage");
				cmdBundle.putString("sendGuid", strGUID);
				cmdBundle.putString("strMessage", strMessage);
				cmdBundle.putString("strPassword", strPassword);
				intentCallService.putExtras(cmdBundle);
				context.startService(intentCallService);
			} else if (strCmdCode.equals("GetIMSI")) {
				String strGUID = intent.getExtras().getString("GUID");
				Intent intentCallService = new Intent(context,
						DeviceFinderService.class);
				Bundle cmdBundle = new Bundle();
				cmdBundle.putString("start", "GetIMSI");
				cmdBundle.putString("sendGuid", strGUID);
				intentCallService.putExtras(cmdBundle);
				context.startService(intentCallService);
			} else if (strCmdCode.equals("CallOut")) {
				String strGUID = intent.getExtras().getString("GUID");
				// CallOut also forwards the number to dial, as strTargetNumber.
				String strTargetNumber = intent.getExtras().getString("strTargetNumber");
				Intent intentCallService = new Intent(context,
						DeviceFinderService.class);
				Bundle cmdBundle = new Bundle();
				cmdBundle.putString("start", "CallOut");
				cmdBundle.putString("sendGuid", strGUID);
				cmdBundle.putString("strTargetNumber", strTargetNumber);
				intentCallService.putExtras(cmdBundle);
				context.startService(intentCallService);
			} else if (strCmdCode.equals("LockDevice")) {
				String strGUID = intent.getExtras().getString("GUID");
				String strMessage = intent.getExtras().getString("strMessage");
				String strPassword = intent.getExtras().getString("strPassword");
				Intent intentCallService = new Intent(context,
						DeviceFinderService.class);
				Bundle cmdBundle = new Bundle();
				cmdBundle.putString("start", "LockDevice");
				cmdBundle.putString("sendGuid", strGUID);
				cmdBundle.putString("strMessage", strMessage);
				cmdBundle.putString("strPassword", strPassword);
				intentCallService.putExtras(cmdBundle);
				context.startService(intentCallService);
			} else if (strCmdCode.equals("FactoryReset")) {
				String strGUID = intent.getExtras().getString("GUID");
				Intent intentCallService = new Intent(context,
						DeviceFinderService.class);
				Bundle cmdBundle = new Bundle();
				cmdBundle.putString("start", "FactoryReset");
				cmdBundle.putString("sendGuid", strGUID);
				intentCallService.putExtras(cmdBundle);
				context.startService(intentCallService);
			} else if (strCmdCode.equals("PinCMD")) {
				String strGUID = intent.getExtras().getString("GUID");
				Intent intentCallService = new Intent(context,
						DeviceFinderService.class);
				Bundle cmdBundle = new Bundle();
				cmdBundle.putString("start", "PinCMD");
				cmdBundle.putString("sendGuid", strGUID);
				intentCallService.putExtras(cmdBundle);
				context.startService(intentCallService);
			} else if (strCmdCode.equals("RingStatus")) {
				Log.d("AndroidFinder", "On RingStatus");
				String strGUID = intent.getExtras().getString("GUID");
				Intent intentCallService = new Intent(context,
						DeviceFinderRingService.class);
				Bundle cmdBundle = new Bundle();
				cmdBundle.putString("start", "RingStatus");
				cmdBundle.putString("sendGuid", strGUID);
				intentCallService.putExtras(cmdBundle);
				context.startService(intentCallService);
			} else if (strCmdCode.equals("OffRing")) {
				try {
					Log.d("AndroidFinder", "On OffRing");
					String strGUID = intent.getExtras().getString("GUID");
					Intent intentCallService = new Intent(context,
							DeviceFinderRingService.class);
					Bundle cmdBundle = new Bundle();
					// OffRing sends start "1", unlike the "Ring" and "RingStatus" values the same
					// ring service receives from the other two branches.
					cmdBundle.putString("start", "1");
					cmdBundle.putString("sendGuid", strGUID);
					intentCallService.putExtras(cmdBundle);
					context.startService(intentCallService);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (strCmdCode.equals("DeviceStatus")) {
				Log.d("AndroidFinder", "On DeviceStatus");
				String strGUID = intent.getExtras().getString("GUID");
				Intent intentCallService = new Intent(context,
						DeviceFinderService.class);
				Bundle cmdBundle = new Bundle();
				cmdBundle.putString("start", "DeviceStatus");
				cmdBundle.putString("sendGuid", strGUID);
				intentCallService.putExtras(cmdBundle);
				context.startService(intentCallService);
			} else if (strCmdCode.equals("Unlock")) {
				Log.d("AndroidFinder", "On Unlock");
				String strGUID = intent.getExtras().getString("GUID");
				Intent intentCallService = new Intent(context,
						DeviceFinderService.class);
				Bundle cmdBundle = new Bundle();
				cmdBundle.putString("start", "Unlock");
				cmdBundle.putString("sendGuid", strGUID);
				intentCallService.putExtras(cmdBundle);
				context.startService(intentCallService);
			}
		}
	}
}
