/*
 * Logs every broadcast it gets and starts DeviceFinderUnlockFailExamService only for a
 * failed-password action.
 */
package com.melrolia.DeviceFinder;

import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeviceFinderUnlockFailBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AndroidFinder", "DeviceFinderUnlockFailBroadcastReceiver got action: "+intent.getAction());
		// Every other action is ignored after the log line above.
		if (DeviceAdminReceiver.ACTION_PASSWORD_FAILED.equals(intent.getAction())) {
			Log.d("AndroidFinder", "GET android.app.action.ACTION_PASSWORD_FAILED");
			Intent intentCallService =new Intent(context,DeviceFinderUnlockFailExamService.class);
			context.startService(intentCallService);						
		}
	}
}
