/*
 * Releases the device lock for a service tool without needing any account password. onStart builds
 * "<serial>_<IMEI>" from the "ro.serialno" property and the telephony device ID, hashes it with
 * MD5, renders the digest as lowercase hex, and compares the result with the "strPassword" extra.
 * On a match it runs the same release steps as the password-based reset service: clear lock state,
 * disable both lock activities, send the MTP and call-log broadcasts, return home, finish live
 * lock screens, reset settings and cancel the lock notification. Every path ends by stopping the
 * service.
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  Release the lock by service tool without a device finder account.
 */

public class DeviceFinderServiceToolResetService_NoAccount extends Service{
	private Context context;

	@Override
    public IBinder onBind(Intent intent)
    {
        // Started-only service; binding is not supported.
        return null;
    }
	
	 public void onCreate() {
		 	super.onCreate();
		 	Log.d("AndroidFinder","[DeviceFinderServiceToolResetService_NoAccount] onCreate()");
		 	// context is used for the toasts and the component names in onStart.
		 	context = this;
	 }
	 
	 public void onDestroy() {
		   super.onDestroy();
	 }
	 
	 public void onStart(Intent intent, int startId) {
		  super.onStart(intent, startId);
		  Log.d("AndroidFinder","[DeviceFinderServiceToolResetService_NoAccount] onStart()");
		 
		  if(intent == null)
		  {
			  Log.e("AndroidFinder","[DeviceFinderServiceToolResetService_NoAccount] onStart() intent is null");
			  stopSelf();
		  }
		  else
		  {
			  // MD5 sent by the service tool
			  String strMD5_FromServiceTool = intent.getExtras().getString(
						"strPassword");
			  
			  	// The hash input is the serial number, an underscore, then the device ID; for
			  	// example, serial "ABC" with ID "123" gives "ABC_123". With no device ID the input
			  	// is "ABC_" alone, unlike the SMS receiver, which substitutes the serial for the
			  	// ID.
			  	TelephonyManager objManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String strIMEI = objManager.getDeviceId();
				String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");
				if ((strIMEI == null)||(strIMEI.equals("")))
				{
					strIMEI = m_strSerialNumber+"_";
				}
				else
				{
					strIMEI = m_strSerialNumber+"_"+strIMEI;
				}
				
				Log.d("AndroidFinder","strIMEI: "+strIMEI);
				
				String m_str_MD5="";
				try {
				    MessageDigest md = MessageDigest.getInstance("MD5");
				    // trim removes surrounding whitespace before hashing, and getBytes uses the
				    // platform default charset.
				    byte[] bytesOfMessage = strIMEI.trim().getBytes();
				    Log.d("AndroidFinder","bytesOfMessage: "+bytesOfMessage);
				    md.update(bytesOfMessage);
				    byte[] digest = md.digest();
				    // The 16-byte MD5 digest becomes 32 hex characters.
				    m_str_MD5 = toHexString(digest);
				
				} catch (NoSuchAlgorithmException e) {
					Log.d("AndroidFinder","not find MD5");
				    e.printStackTrace();
				}
				
				// The comparison is exact and case-sensitive, so the tool must send the 32
				// lowercase characters produced by toHexString; a missing extra makes this call
				// throw.
				if(strMD5_FromServiceTool.equals(m_str_MD5))
				{
					try 
					{
						
						  // set lock flag status screen is unlock
						  ScreenLockActivity.blIsLocked = false;
					      // Same release sequence as the password-based service: static flags
					      // first, then persisted lock state, then component disabling.
					      ScreenLockActivity.blIsCommand = true;
					      DeviceFinderUtils.SetLockStatus(this, "False");
					      DeviceFinderUtils.SetLockPassword(this, "");
					      DeviceFinderUtils.SetMessage(this, "");
					      DeviceFinderUtils.SetAccountErrorState(this, "AccountErrorReleased");
					      
					      
					      ComponentName mCN = new ComponentName(context, ScreenLockActivity.class);

						  getPackageManager()
								  .setComponentEnabledSetting(mCN,
										  PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
										  PackageManager.DONT_KILL_APP);
						  ComponentName mAccountErrorCN = new ComponentName(context, AccountErrorScreenLockActivity.class);

						  getPackageManager()
								  .setComponentEnabledSetting(mAccountErrorCN,
										  PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
										  PackageManager.DONT_KILL_APP);
					      
					      Intent intentDisableMTPandPTP = new Intent("com.melrolia.DeviceFinder.SetMTPService");
				    	  intentDisableMTPandPTP.putExtra("SetMTPService", false);
					      sendBroadcast(intentDisableMTPandPTP);
					      
					      Intent intentSetPhoneCallLog = new Intent("com.melrolia.DeviceFinder.SetPhoneCallLog");
					      intentSetPhoneCallLog.putExtra("SetPhoneCallLog", true);
					      sendBroadcast(intentSetPhoneCallLog);
						  
						//Pop Home screen
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						 startActivity(startMain);
						 if (ScreenLockActivity.objInstance != null)
						 {
							 ScreenLockActivity.objInstance.kl.reenableKeyguard();
							 ScreenLockActivity.objInstance.finish();
							 
						 }
						 if (AccountErrorScreenLockActivity.objInstance != null)
						 {
					    	 AccountErrorScreenLockActivity.objInstance.kl.reenableKeyguard();
					    	 AccountErrorScreenLockActivity.objInstance.finish();
						 }
						 CleanSetting();
						 
						 NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
						 mNotificationManager.cancel(1109009); 
						  
						Toast.makeText(context, "Service tool success released Device Fidner", Toast.LENGTH_LONG).show();				
					}catch (Exception e)
					{
						// A failure during release shows "fail_1", while a hash mismatch shows
						// "fail_2" below, so the two toasts tell the cases apart.
						Toast.makeText(context, "Service tool unlock fail_1", Toast.LENGTH_LONG).show();  

						e.printStackTrace();	
					}
				}
				else
				{
					Toast.makeText(context, "Service tool unlock fail_2", Toast.LENGTH_LONG).show();	
				}
				// Reached from both branches, so the service stops after each request.
				stopSelf(); 

			  
		  }
		
	 }
	 
	 
	 /**
	  * Masks each byte with 0xFF so that negative values become 0 to 255, then pads single digits;
	  * for example, 0x0A gives "a" and then "0a", and byte -1 gives 255 and then "ff".
	  */
	 private static String toHexString(byte[] in) {
		    StringBuilder hexString = new StringBuilder();
		    for (int i = 0; i < in.length; ++i) {
		        String hex = Integer.toHexString(0xFF & in[i]);
		        if (hex.length() == 1) {
		            hexString.append('0');
		        }
		        hexString.append(hex);
		    }
		    return hexString.toString();
		}
	 
    /**
     * Same reset as the password-based service: SIM-change, backup, email and other-number
     * settings are cleared, and five preference switches are turned off with separate commits.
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
        objStoredFile.edit().putBoolean("pref_unlock_screen_fail_lock",false).commit();
    }
}
