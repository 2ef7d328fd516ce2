/*
 * Releases the device lock when a service tool starts this service with a matching password.
 * onStart compares the "strPassword" extra with the stored lock password and the stored account
 * password. A match clears persisted lock state, disables both lock activities, sends the MTP and
 * call-log broadcasts, and returns to the home screen. It then finishes any live lock activity
 * after re-enabling its keyguard, resets the SIM-change and backup settings, and cancels the lock
 * notification. A mismatch only returns home, cancels the notification and shows toasts; both
 * paths stop the service, and a null intent stops it at once.
 */
package com.melrolia.DeviceFinder;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Close DeviceFinder service by service tool.
 */

public class DeviceFinderServiceToolResetService extends Service {
	private Context context;

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}

	public void onCreate() {
		super.onCreate();
		// Kept as the context for the toasts and component names built in onStart.
		context = this;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (intent == null) {
			Log.e("AndroidFinder", "[DeviceFinderServiceToolResetService] onStart() intent is null");
			stopSelf();
		} else {
			// Password sent by the service tool
			String strPassword = DeviceFinderUtils.GetLockPassword(this);
			String strAccountPassword = DeviceFinderUtils
					.GetAccountPassword(this);
			// Either stored password takes the release path. The intent must carry a "strPassword"
			// string extra, otherwise the dereference throws before any branch runs.
			if (!(intent.getExtras().getString("strPassword")
					.equals(strPassword) || intent.getExtras().getString(
					"strPassword").equals(strAccountPassword))) {

				// Pop Home screen
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(startMain);

				// Notification ID 1109009 is cancelled on both paths here and in the no-account
				// variant.
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager
						.cancel(1109009);

				Toast.makeText(context,
						"DUT without PW since the lock never enabled",
						Toast.LENGTH_LONG).show();

				Toast.makeText(context, "Service tool remove protect success with Service Center",
						Toast.LENGTH_LONG).show();
			} else {
				try {

					// set lock flag status screen is unlock
					ScreenLockActivity.blIsLocked = false;
					ScreenLockActivity.blIsCommand = true;
					// The static flags above affect a running ScreenLockActivity, while these
					// setters clear the persisted lock status, password, message and account-error
					// state.
					DeviceFinderUtils.SetLockStatus(this, "False");
					DeviceFinderUtils.SetLockPassword(this, "");
					DeviceFinderUtils.SetMessage(this, "");
					DeviceFinderUtils.SetAccountErrorState(this,
							"AccountErrorReleased");


					ComponentName mCN = new ComponentName(context,
							ScreenLockActivity.class);

					// Disabling both lock activities undoes the enable done by the SMS lock
					// command, so neither can be launched afterwards.
					getPackageManager()
							.setComponentEnabledSetting(
									mCN,
									PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
									PackageManager.DONT_KILL_APP);
					ComponentName mAccountErrorCN = new ComponentName(context,
							AccountErrorScreenLockActivity.class);

					getPackageManager()
							.setComponentEnabledSetting(
									mAccountErrorCN,
									PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
									PackageManager.DONT_KILL_APP);

					// Broadcasts to other components of the app: MTP service set to false and call
					// logging set to true.
					Intent intentDisableMTPandPTP = new Intent("com.melrolia.DeviceFinder.SetMTPService");
			    	intentDisableMTPandPTP.putExtra("SetMTPService", false);
				    sendBroadcast(intentDisableMTPandPTP);
					
					Intent intentSetPhoneCallLog = new Intent(
							"com.melrolia.DeviceFinder.SetPhoneCallLog");
					intentSetPhoneCallLog.putExtra("SetPhoneCallLog", true);
					sendBroadcast(intentSetPhoneCallLog);

					// Pop Home screen
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(startMain);

					// Live instances are finished after the home screen is started, each
					// re-enabling the keyguard through its kl field first; either may be null when
					// no lock screen is showing.
					if (ScreenLockActivity.objInstance != null) {
						ScreenLockActivity.objInstance.kl.reenableKeyguard();
						ScreenLockActivity.objInstance.finish();

					}
					if (AccountErrorScreenLockActivity.objInstance != null) {
						AccountErrorScreenLockActivity.objInstance.kl.reenableKeyguard();
						AccountErrorScreenLockActivity.objInstance.finish();
					}
					CleanSetting();

					NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager
							.cancel(1109009);

					Toast.makeText(context, "Service tool success released Device Fidner",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					// Any exception during release is caught here, so the service still reaches
					// stopSelf.
					Toast.makeText(context, "Service tool released Device Fidner fail.(But password is valid)",
							Toast.LENGTH_LONG).show();

					e.printStackTrace();
				}
			}
			// Reached from both password branches, so the service stops after each request.
			stopSelf();

		}

	}

    /**
     * Sets the SIM-change, backup, email and other-number settings to "false" or empty and turns
     * off the five matching preference switches, committing each edit separately.
     */
    private void CleanSetting()
    {
        // Empty SIM card change lock switch and information.
        DeviceFinderUtils.setNeedSendInfoForSIMCardChangeLock_Email(this, "false");
        DeviceFinderUtils.setNeedSendInfoForSIMCardChangeLock_SMS(this, "false");
        DeviceFinderUtils.setNeedBackup(this, "false");
        DeviceFinderUtils.SetEmailSetting(this, "");
        DeviceFinderUtils.SetOtherNumberSetting(this, "");
        DeviceFinderUtils.SetBackupSetting(this, "false");
        DeviceFinderUtils.setSIMCardIMSI(this, "");

        // Turn off the preference switches
        SharedPreferences objStoredFile = PreferenceManager.getDefaultSharedPreferences(this);
        objStoredFile.edit().putBoolean("pref_email_setting", false).commit();
        objStoredFile.edit().putBoolean("pref_other_number_setting", false).commit();
        objStoredFile.edit().putBoolean("pref_backup_setting", false).commit();
        objStoredFile.edit().putBoolean("pref_sim_card_change_lock", false).commit();
        objStoredFile.edit().putBoolean("pref_unlock_screen_fail_lock", false).commit();
    }
}
