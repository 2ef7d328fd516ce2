/*
 * Checks for failed unlocks and responds when the unlock-fail lock preference is on and the device
 * policy manager reports at least five failed password attempts. On that path it stores lock
 * state, shows ScreenLockActivity, turns on location providers, picks a location fix and reports
 * it. The coordinates go into a lock message stored through DeviceFinderUtils. That message is
 * sent by SMS, handed to SendMailService, and, when a network is connected, sent to the server
 * from a background thread after login and URL redirection. BackupService is started when that
 * preference is on, and the location listener registered in onStart is removed in onDestroy.
 */
package com.melrolia.DeviceFinder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melrolia.DeviceFinder.Services.DeviceFinderWebService;
import com.melrolia.DeviceFinder.Services.DictionaryEntry;
import com.melrolia.DeviceFinder.Services.LoginWebService;
import com.melrolia.DeviceFinder.Services.PingWebService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Unbound service driven only through startService: onCreate builds the shared managers and web
 * clients before each onStart run uses them.
 */
public class DeviceFinderUnlockFailExamService extends Service{
	
	private LocationManager lm;
	private MyLocationListener mll;
	private Context context;
	
	LoginWebService m_serviceLogin = null;
	DeviceFinderWebService m_serviceDeviceFinder = null;
	/**
	 * Created with the object; it is only used to time candidate server URLs, and it receives the
	 * shared login cookie after a redirect.
	 */
	PingWebService m_servicePing = new PingWebService();
	
	/**
	 * Supplies the device-describing values sent as headers when asking the server for service
	 * URLs.
	 */
	DeviceInfo m_objDeviceInfo;
	
	private String strIMEI;
	private String strIMSI;
	private String strPhoneNumber;
	private String strBuildModel = android.os.Build.MODEL;
	
	/**
	 * Cookie from the last redirected login; it starts empty, so the first redirected login begins
	 * without a session.
	 */
	String m_strCookieContainer = "";
	private String strLatitude;
	private String strLongitude;
	private String strCause;
	
	/**
	 * Preference booleans are kept as the strings "true" or "false" via String.valueOf and
	 * compared with equals.
	 */
	private String strUnlockFailLockSettingStatus;
	private String strNeedSendSMSToOtherNumber;
	private String strMail; 
	private String strMessage;
	private String strNeedSendMail;
	private String strNeedBackup;
	/**
	 * Result of the last SetAccount call during redirection; only "Success" lets the flow
	 * continue.
	 */
	String SetAccountResult = "";
	/**
	 * Read from DevicePolicyManager on each onStart; the lock path needs 5 or more.
	 */
	private int int_CurrentFailedPasswordAttempts;
	private DevicePolicyManager m_DPM;

    /**
     * Logs location callbacks. Its coordinate fields shadow the service's fields and are only
     * logged, so live updates do not change the report, which is built from last known fixes.
     */
    private class MyLocationListener implements LocationListener{
 
        private String strLatitude;
        private String strLongitude;
        
        public void onLocationChanged(Location location) {
        	Log.d("AndroidFinder", "onLocationChanged");
              try{
                          
            	  strLatitude = Double.toString(location.getLatitude());
                  strLongitude = Double.toString(location.getLongitude());
                  Log.d("AndroidFinder", "onLocationChanged strLatitude: "+strLatitude);
                  Log.d("AndroidFinder", "onLocationChanged strLongitude: "+strLongitude);
              }
              catch(Exception e)
              {
            	  Log.d("AndroidFinder", "onLocationChanged strLatitude or strLongitude exception");
            	  e.printStackTrace();
              }
        }
 
        public void onProviderDisabled(String provider) {
        	Log.d("AndroidFinder", "onProviderDisabled");
        }
 
        public void onProviderEnabled(String provider) {
        	Log.d("AndroidFinder", "onProviderEnabled");
        }
 
        public void onStatusChanged(String provider, int status, Bundle extras) {
        	Log.d("AndroidFinder", "onStatusChanged");
              // Only GPS status changes are logged; statuses from other providers fail all three
              // tests.
              if(provider.equals(LocationManager.GPS_PROVIDER) && status == LocationProvider.AVAILABLE)
              {
            	  Log.d("AndroidFinder", "onStatusChanged gps status: AVAILABLE");
              }
              
              if(provider.equals(LocationManager.GPS_PROVIDER) && status == LocationProvider.OUT_OF_SERVICE)
              {
            	  Log.d("AndroidFinder", "onStatusChanged gps status: OUT_OF_SERVICE");
              }
              
              if(provider.equals(LocationManager.GPS_PROVIDER) && status == LocationProvider.TEMPORARILY_UNAVAILABLE)
              {
            	  Log.d("AndroidFinder", "onStatusChanged gps status: TEMPORARILY_UNAVAILABLE");
              }
        }
 
  }


	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind, so the service only runs through startService.
		return null;
	}
	
	
	public void onCreate() {
		super.onCreate();
		context = this;
		lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        mll = new MyLocationListener();
        
        m_DPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
        
        m_objDeviceInfo = DeviceInfo.GetInstance(context);
		
        // Both clients start at the entry server URL; RedirectServiceForListener1 may later
        // replace their URLs with redirected or faster ones.
        m_serviceLogin = new LoginWebService(ServerProperty.GetEnrtyServerURL(this,true) + "login.asmx");
        m_serviceDeviceFinder = new DeviceFinderWebService(ServerProperty.GetEnrtyServerURL(this,true) + "ServerPush.asmx");
	}
	
	public void onStart(Intent intent, int startId)
    {
		// Read first because it decides whether the whole lock path runs.
		int_CurrentFailedPasswordAttempts = m_DPM.getCurrentFailedPasswordAttempts();
		Log.d("AndroidFinder","int_CurrentFailedPasswordAttempts: "+String.valueOf(int_CurrentFailedPasswordAttempts));
		
		super.onStart(intent, startId);
		
		SharedPreferences objStoredFile = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Defaults to false, so the lock path is skipped until the preference has been saved as
		// on.
		strUnlockFailLockSettingStatus = String.valueOf(objStoredFile.getBoolean("pref_unlock_screen_fail_lock",false));
				
		strIMSI = "";
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// A missing SIM gives a null subscriber ID, which becomes an empty string here so the lock
		// message does not contain null.
		if(tm.getSubscriberId() == null)
		{
			strIMSI="";
		}
		else
		{
			strIMSI = tm.getSubscriberId();
		}
		
		// Example: with the preference on, 4 failures skip everything below, and the fifth (5 >=
		// 5) locks and reports. Each later start while the count is still 5 or more runs the path
		// again.
		if(strUnlockFailLockSettingStatus.equals("true") && int_CurrentFailedPasswordAttempts>=5)
		{
			ComponentName mCN;
	  		mCN= new ComponentName(context, ScreenLockActivity.class);
	  		// The lock activity component is switched to enabled before it is started;
	  		// DONT_KILL_APP keeps this process running while the change applies.
	  		this.getPackageManager().setComponentEnabledSetting(mCN,
	                  PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
	                  PackageManager.DONT_KILL_APP);
	  		
	        // With no account of this type the account is stored empty.
	        Account[] accounts = AccountManager.get(this).getAccountsByType("com.melrolia.account");
	        // When several accounts of this type exist, only the first name is used.
	        String strAccount = accounts.length != 0 ? accounts[0].name : "";
	  		String strPassword = DeviceFinderUtils.GetAccountPassword(this);
	  		strMessage = getString(R.string.str_lock_casue_unlockfail);
	  		
	  		// The stored lock password is the account password read above, and the cause
	  		// "UnlockFail" matches the cause later passed to the mail service and the server.
	  		DeviceFinderUtils.SetLockStatus(this,"True");
	  		DeviceFinderUtils.SetLockPassword(this,strPassword);
	  		DeviceFinderUtils.SetMessage(this,strMessage);
	  		DeviceFinderUtils.SetAccount(this,strAccount);
	  	    DeviceFinderUtils.setLockCause(this,"UnlockFail");
	  	    
	  		Intent intentCallService = new Intent(this,ScreenLockActivity.class);
			// NEW_TASK is required when a Service starts an activity; MULTIPLE_TASK and
			// EXCLUDE_FROM_RECENTS start it as a separate task kept out of the recents list.
			intentCallService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intentCallService);
			
			// The setting is a comma-separated provider list such as "network,gps"; the tests
			// below use contains, so any entry holding those words counts.
			String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	        Log.d("AndroidFinder","LOCATION_PROVIDERS_ALLOWED: "+provider);
	        
	        // Only a missing GPS entry is added. An empty list becomes "gps", a list with only
	        // network becomes "network,gps", and lists already holding gps are left unchanged. The
	        // write needs secure-settings permission, and its boolean result is only logged.
	        if(!provider.contains("gps") && !provider.contains("network"))
			{
				boolean LocationStatus = Settings.Secure.putString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED,"gps");
				Log.d("AndroidFinder","LocationStatus: "+LocationStatus);
			} 
			else if(!provider.contains("gps") && provider.contains("network"))
			{
				boolean LocationStatus = Settings.Secure.putString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED,"network,gps");
				Log.d("AndroidFinder","LocationStatus: "+LocationStatus);
			}	
			else if(provider.contains("gps") && !provider.contains("network"))
			{
				//do nothing
			}
			else if(provider.contains("gps") && provider.contains("network"))
			{
				//do nothing
			}
			
			
			// Working values for choosing a fix: the chosen provider name, the fix time stored on
			// the last run, and the new fix and system times to store if this run records a fresh
			// fix.
			boolean bl_needUpdateTimeRecord = false;
			String str_CurrentProvider = "";
			String str_BeforeProviderTime = "";
			String str_CurrentProviderTime = "";
			String str_CurrentSysTime = "";
			
			
			Location location = null;
			
			// Provider names are matched exactly against the three LocationManager constants; any
			// other names are only logged.
			List<String> list_Providers = lm.getAllProviders();
			boolean haveGPSLocationProvider = false;
			boolean haveNetWorkLocationProvider = false;
			boolean havePassiveLocationProvider = false;
			
			for(int i = 0; i<list_Providers.size();i++)
			{
				Log.d("AndroidFinder","lm.providers: "+list_Providers.get(i).toString());
				if(list_Providers.get(i).toString().equals(LocationManager.GPS_PROVIDER))
				{
					haveGPSLocationProvider = true;
				}
				
				if(list_Providers.get(i).toString().equals(LocationManager.NETWORK_PROVIDER))
				{
					haveNetWorkLocationProvider = true;
				}
				
				if(list_Providers.get(i).toString().equals(LocationManager.PASSIVE_PROVIDER))
				{
					havePassiveLocationProvider = true;
				}
			}
			

			//are GPS and NetWork provider support? if not use PASSIVE provider instead
			Location location_gps = null;
			// Each slot gets the last known fix from its provider, or from the passive provider
			// when that provider is absent; either slot stays null when no fix is cached.
			Location location_network = null;
	        
			if(haveGPSLocationProvider)
			{
				Log.d("AndroidFinder","haveGPSLocationProvider");
		        // Updates every 60000 ms or every 1 m of movement go to the shared listener, which
		        // only logs them. The fix used below is the cached last known one, so a device
		        // with no cached fix reports no current location on this run.
		        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1, mll);
		        location_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			else if(havePassiveLocationProvider)
			{
				lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60000, 1, mll);
		        location_gps = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		        
		        Log.d("AndroidFinder","no GPS location provider, location_gps using passive location");
                if(location_gps != null)
                {
                        if(location_gps.getProvider() == null)
                        {
                        	Log.d("AndroidFinder","location_gps.getProvider() is null");
                        }
                        else
                        {
                        	Log.d("AndroidFinder","location_gps.getProvider(): "+location_gps.getProvider());
                        }
                }
			}
			
	        if(haveNetWorkLocationProvider)
	        {
	        	Log.d("AndroidFinder","haveNetWorkLocationProvider");
		        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 1, mll);
		        location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) ;
	        }
	        else if(havePassiveLocationProvider)
			{
		        // With neither GPS nor network providers, both slots hold the same passive fix, so
		        // the comparison below treats it as a GPS fix.
		        lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60000, 1, mll);
		        location_network = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) ;
		        
		        Log.d("AndroidFinder","no network location provider, location_network using passive location");
		        
		        if(location_network != null)
	            {
	                    if(location_network.getProvider() == null)
	                    {
	                    	Log.d("AndroidFinder","location_network.getProvider() is null");
	                    }
	                    else
	                    {
	                    	Log.d("AndroidFinder","location_network.getProvider(): "+location_network.getProvider());
	                    }
	            }
			}

			
			
	        
	        // With exactly one fix available, that fix is taken and labelled with its provider.
	        // With neither, location stays null and the provider name stays empty.
	        if(location_gps==null && location_network!=null)
	        {
	        	Log.d("AndroidFinder","location use network since gps location is null");
	        	Log.d("AndroidFinder","network location getTime:"+location_network.getTime());
	        	location = location_network;
	        	str_CurrentProvider = LocationManager.NETWORK_PROVIDER;
	        }

	        if(location_network==null && location_gps!=null)
	        {
	        	Log.d("AndroidFinder","location use gps since network location is null");
				Log.d("AndroidFinder","gps location getTime:"+location_gps.getTime());
	        	location = location_gps;
	        	str_CurrentProvider = LocationManager.GPS_PROVIDER; 
	        }
	        
	        // System time in ms when a fix was last recorded, or empty if none has been stored.
	        String str_BeforeSysTime = DeviceFinderUtils.GetBeforeSysTime(this); 
	        
	        // With both fixes GPS is preferred. The exception is a GPS fix time equal to the
	        // stored GPS time with a stored record older than five minutes (1000*60*5 = 300000
	        // ms); that fix counts as unchanged and network is used. Example: stored 1,000,000 and
	        // now 1,400,000 gives 1,100,000 > 1,000,000, so network is chosen.
	        if(location_gps != null && location_network != null)
		    {
	        	str_BeforeProviderTime = DeviceFinderUtils.GetBeforeGpsProviderTime(this); 
	        	location = location_gps;
	        	if(!str_BeforeProviderTime.equals(""))
				{
	        		if(String.valueOf(location.getTime()).equals(str_BeforeProviderTime) && !str_BeforeSysTime.equals(""))
					{
						if((System.currentTimeMillis()-1000*60*5) > Long.parseLong(str_BeforeSysTime))
						{
							location = location_network;
							str_CurrentProvider = LocationManager.NETWORK_PROVIDER;
						}
						else
						{
							location = location_gps;
							str_CurrentProvider = LocationManager.GPS_PROVIDER;
						}
					}
	        		else
	        		{
	        			location = location_gps;
						str_CurrentProvider = LocationManager.GPS_PROVIDER;
	        		}
				}
				else
				{
					location = location_gps;
					str_CurrentProvider = LocationManager.GPS_PROVIDER;
				}
	        }
	        
			// The stored fix time is reloaded for the provider finally chosen, because the
			// fallback above may have switched from GPS to network.
			if(str_CurrentProvider.equals(LocationManager.NETWORK_PROVIDER))
			{
				str_BeforeProviderTime = DeviceFinderUtils.GetBeforeNetWorkProviderTime(this); 
			}
			else if(str_CurrentProvider.equals(LocationManager.GPS_PROVIDER))
			{
				str_BeforeProviderTime = DeviceFinderUtils.GetBeforeGpsProviderTime(this); 
			}
	        
	        // A fix time equal to the stored one, with a stored system time over five minutes old,
	        // discards the fix. An equal time within five minutes keeps the fix but leaves
	        // bl_needUpdateTimeRecord false, so stored times do not move forward. Any other fix,
	        // including the first with nothing stored, is kept and marked for recording.
	        if(location != null)
	        {
	        	if(String.valueOf(location.getTime()).equals(str_BeforeProviderTime) && !str_BeforeSysTime.equals(""))
				{
					if((System.currentTimeMillis()-1000*60*5) > Long.parseLong(str_BeforeSysTime))
					{
						location = null;
						str_CurrentProvider = "";
						bl_needUpdateTimeRecord = false;
					}
				}
	        	else
	        	{
	        		str_CurrentProviderTime = String.valueOf(location.getTime());
		        	str_CurrentSysTime = String.valueOf(System.currentTimeMillis());
		        	bl_needUpdateTimeRecord = true;
	        	}
	        }
	        
    		if(location!=null)
    		{
    			Log.d("AndroidFinder","strLatitude: "+Double.toString(location.getLatitude()));
    			Log.d("AndroidFinder","strLongitude: "+Double.toString(location.getLongitude()));
    			strLatitude = Double.toString(location.getLatitude());
    			strLongitude = Double.toString(location.getLongitude());
    			
    			if(strLatitude!=null && strLongitude!=null)
    			{
    				// New fix and system times are stored under the chosen provider only when the
    				// fix was marked fresh, so the next run can detect an unchanged fix.
    				if(str_CurrentProvider.equals(LocationManager.NETWORK_PROVIDER))
    				{
    					if(bl_needUpdateTimeRecord)
    					{
    						DeviceFinderUtils.SetBeforeNetWorkProviderTime(this,str_CurrentProviderTime);
						    DeviceFinderUtils.SetBeforeSysTime(this,str_CurrentSysTime);
    					}
    				}
    				else if(str_CurrentProvider.equals(LocationManager.GPS_PROVIDER))
    				{
    					if(bl_needUpdateTimeRecord)
    					{
    						DeviceFinderUtils.SetBeforeGpsProviderTime(this,str_CurrentProviderTime);
    						DeviceFinderUtils.SetBeforeSysTime(this,str_CurrentSysTime);
    					}
    				}
    			}
    			else
    			{
    				strLatitude = "GPS CAN NOT REPORT Location NOW";
    				strLongitude = "GPS CAN NOT REPORT Location NOW";
    			} 
    		}
    		else if (location == null)
    		{
    			Log.d("AndroidFinder","go in to location is null");
    			// This sentinel text marks the absence of a usable fix. The tests below compare it
    			// by reference, which matches because every assignment uses the same literal.
    			strLatitude = "GPS CAN NOT REPORT Location NOW";
    			strLongitude = "GPS CAN NOT REPORT Location NOW";
    		}
			

    		Log.d("AndroidFinder","strLatitude: "+strLatitude);
			Log.d("AndroidFinder","strLongitude: "+strLongitude);

			String m_strLastKnownLatitude = "";
			String m_strLastKnownLongitude = "";
			
			if(strLatitude == "GPS CAN NOT REPORT Location NOW" && strLongitude =="GPS CAN NOT REPORT Location NOW")
			{
				// Without a fix, the coordinates stored by an earlier run are used instead.
				m_strLastKnownLatitude = DeviceFinderUtils.GetLastKnownLatitude(this);
				m_strLastKnownLongitude = DeviceFinderUtils.GetLastKnownLongitude(this);
				DeviceFinderUtils.GetLastKnownLocateTime(this);
				
				if(m_strLastKnownLatitude ==""||m_strLastKnownLongitude=="")
				{
					m_strLastKnownLatitude = "NO LAST KNOWN LOCATE";
					m_strLastKnownLongitude = "NO LAST KNOWN LOCATE";
				}
			}
			else 
			{
			    // A real fix becomes the new last known location, stamped with the current system
			    // time.
			    String strLastKnownSysTime = String.valueOf(System.currentTimeMillis());
			    DeviceFinderUtils.SetLastKnownLatitude(this,strLatitude);
			    DeviceFinderUtils.SetLastKnownLongitude(this,strLongitude);
			    DeviceFinderUtils.SetLastKnownLocateTime(this,strLastKnownSysTime);
			}
			
			// Both message forms start from the lock-cause text and add the IMSI. Between IMSI and
			// latitude, part4 is used for a last known location and part2 for a current one; part3
			// sits between latitude and longitude.
			if(strLatitude == "GPS CAN NOT REPORT Location NOW" && strLongitude =="GPS CAN NOT REPORT Location NOW")
			{
				strMessage = strMessage+getString(R.string.str_lock_msg_part1)+strIMSI+getString(R.string.str_lock_msg_part4)+m_strLastKnownLatitude+getString(R.string.str_lock_msg_part3)+m_strLastKnownLongitude;
			}
			else
			{
	  		    strMessage = strMessage+getString(R.string.str_lock_msg_part1)+strIMSI+getString(R.string.str_lock_msg_part2)+strLatitude+getString(R.string.str_lock_msg_part3)+strLongitude;
			}
			
			// The finished message is stored here, and the SMS and mail steps read it back from
			// storage.
			DeviceFinderUtils.setUnlockFailLockMessage(this,strMessage);
	  		
		
	  	   	strNeedSendSMSToOtherNumber = String.valueOf(objStoredFile.getBoolean("pref_other_number_setting",false));
			if(strNeedSendSMSToOtherNumber.equals("true"))
			{
				// The pending-SMS flag is set before sending and cleared only after
				// sendMultipartTextMessage returns without an exception. A failed send is
				// swallowed and leaves the flag set to true.
				DeviceFinderUtils.setNeedSendInfoForUnlockFailLock_SMS(this,"true");
				strMessage = DeviceFinderUtils.getUnlockFailLockMessage(this);
				
				strNeedSendSMSToOtherNumber = String.valueOf(objStoredFile.getBoolean("pref_other_number_setting",false));
				
				if(strNeedSendSMSToOtherNumber.equals("true"))
				{
					String strOtherNumber = DeviceFinderUtils.getOtherNumberSetting(this);
					try{						
                        SmsManager sms = SmsManager.getDefault();
                        // divideMessage splits long text into SMS-sized parts, so the whole
                        // message goes out as one multipart SMS.
                        ArrayList<String> parts = sms.divideMessage(strMessage);
                        sms.sendMultipartTextMessage(strOtherNumber, null, parts, null, null);
                        
                        DeviceFinderUtils.setNeedSendInfoForUnlockFailLock_SMS(this,"false");
					}
					catch(Exception e){}
				}
			}
			
			strNeedSendMail = String.valueOf(objStoredFile.getBoolean("pref_email_setting",false));
			if(strNeedSendMail.equals("true"))
			{
				// The pending-mail flag is set here and is not cleared in this method.
				DeviceFinderUtils.setNeedSendInfoForUnlockFailLock_Email(this,"true");
				strMessage = DeviceFinderUtils.getUnlockFailLockMessage(this);
				
				Log.d("AndroidFinder","strMessage1: "+strMessage);
				
				strNeedSendMail = String.valueOf(objStoredFile.getBoolean("pref_email_setting",false));
				
				if(strNeedSendMail.equals("true"))
				{
					strMail = DeviceFinderUtils.getEmailSetting(this);
					// A separate thread waits 1000 ms, then starts SendMailService with the
					// recipient, the message and cause "UnlockFail" as extras. It reads strMail
					// and strMessage from the fields at the moment it runs.
					new Thread(new Runnable() { 
			            public void run() { 
			               try { 
			            	   Thread.sleep(1000); 
			            	    Intent intentCallService = new Intent(DeviceFinderUnlockFailExamService.this,SendMailService.class);
								Bundle myBundle = new Bundle();
								myBundle.putString("to", strMail);
								myBundle.putString("message", strMessage);
								myBundle.putString("cause","UnlockFail");
								intentCallService.putExtras(myBundle); 
								startService(intentCallService);
			               }catch(Exception e){} 
			               
			            } 
			        }).start(); 
				}
			}
			
			strNeedBackup = String.valueOf(objStoredFile.getBoolean("pref_backup_setting",false));
			if(strNeedBackup.equals("true"))
			{
				// The backup flag is stored and BackupService is started with cause
				// "DeviceFinderService"; any exception from starting it is ignored.
				DeviceFinderUtils.setNeedBackup(this,"true");
				try{
				    Intent i = new Intent(this,BackupService.class);
				    Bundle myBundle = new Bundle();
				    myBundle.putString("cause", "DeviceFinderService");
				    i.putExtras(myBundle);   
				    startService(i);
				}
		        catch(Exception e){}
			}
			
			// Server reporting runs only with a connected network, and on a new thread because
			// Android does not allow network calls on the main thread.
			if(haveInternet()) {
				new Thread(new Runnable() {
					public void run() {
						try {
							processForServiceThread(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}                    
					}

					// Builds the device identity, logs in, follows redirects and sends the report,
					// reading strLatitude and strLongitude from the fields set above.
					private void processForServiceThread(final Intent intent) {
						m_objDeviceInfo = DeviceInfo.GetInstance(context);
						TelephonyManager objManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
						String strIMEI = objManager.getDeviceId();
						String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");
						
						// The report identity joins IMEI and serial number with a dot. For
						// example, IMEI 351234 and serial AB12 give "351234.AB12", and a missing
						// IMEI gives ".AB12".
						if (strIMEI == null || strIMEI.equals("")) {
							strIMEI = "." + m_strSerialNumber;
						} else {
							strIMEI = strIMEI + "." + m_strSerialNumber;
						}
						
						// Unlike the earlier empty string, a missing IMSI or phone number is sent
						// as "Not Found". These fields are overwritten after the lock message has
						// already been built.
						strIMSI = "";
						strPhoneNumber = "";
						TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						if(tm.getSubscriberId() == null)
						{
							strIMSI="Not Found";
						}
						else
						{
						    strIMSI = tm.getSubscriberId();
						}
						
						//support get ph number
						if(tm.getLine1Number() == null)
						{
							strPhoneNumber="Not Found";
						}
						else
						{
							strPhoneNumber = tm.getLine1Number();
						}
						

                        try
                        {
	            	   		// The order matters: the cookie is cleared, the account logs in at the
	            	   		// entry server, and its session cookie goes to the ServerPush client.
	            	   		// Redirection may then log in again and replace that cookie.
	            	   		m_serviceLogin.SetCookieContainer("");
		        		    m_serviceLogin.SetAccount("Listener1","LISTENER_PASSWORD_PLACEHOLDER");
		        		    m_serviceDeviceFinder.SetCookieContainer(m_serviceLogin.GetCookieContainer());
		        		    // A failed redirected login ends the thread without sending a report.
		        		    if(!RedirectServiceForListener1())
		        		    	return;
		        		    strCause = "UnlockFail";
					    // Sent to whichever ServerPush URL redirection chose, or to the entry URL
					    // if none was returned.
					    m_serviceDeviceFinder.ReportTriggerlock(strLatitude,strLongitude,strIMEI,strIMSI,strPhoneNumber,strBuildModel,strCause);

                        } 
		        	    catch (Exception e)
		        	    {
		        	    	e.printStackTrace();
		        	    }
						    
					}
					// false when the login at a redirected server fails
					private boolean RedirectServiceForListener1()
					{	
						 String strDeviceID = null;
						 // Device-describing headers are sent with GetServiceURL. A returned
						 // "_Redirect_" entry moves login to the new server and repeats the lookup
						 // there recursively; "Login" and "ServerPush" entries are pinged and the
						 // fastest is kept.
						 m_serviceLogin.AddHeader("GetServiceURL_InternalModel", m_objDeviceInfo.GetInternalModel());
						 m_serviceLogin.AddHeader("GetServiceURL_ImageID",m_objDeviceInfo.GetImageID());
						 m_serviceLogin.AddHeader("GetServiceURL_Version",m_objDeviceInfo.GetVersionWithoutCDA());
						 m_serviceLogin.AddHeader("GetServiceURL_SubVersion",m_objDeviceInfo.GetSubVersion());
			             m_serviceLogin.AddHeader("GetServiceURL_CDAVersion",m_objDeviceInfo.GetCDAVersion());
			             m_serviceLogin.AddHeader("GetServiceURL_MCC",m_objDeviceInfo.GetSimMCC());
			             m_serviceLogin.AddHeader("GetServiceURL_MNC",m_objDeviceInfo.GetSimMNC());
			        
    		        	 strDeviceID = m_objDeviceInfo.GetDeviceID();
			             // The serial number replaces the device ID when none is available, and
			             // the header is left out when both are empty.
			             if(strDeviceID == null || strDeviceID.equals("") ){
						        strDeviceID = m_objDeviceInfo.GetSerialNumber();  
			              }
			
			              if(strDeviceID != null && !strDeviceID.equals("") ){
			         	    m_serviceLogin.AddHeader("GetServiceURL_DeviceID", strDeviceID);
			              }
		
			              Log.d("AndroidFinder","Project: "+m_objDeviceInfo.GetInternalModel());
			              Log.d("AndroidFinder","Model: "+m_objDeviceInfo.GetImageID());
			              Log.d("AndroidFinder","Version: "+m_objDeviceInfo.GetVersionWithoutCDA());		    
		
			              DictionaryEntry<String, String>[] aryURL = m_serviceLogin.GetServiceURL();
			              // Headers are cleared after the lookup, so later calls on this client,
			              // including the recursive lookup, start without them.
			              m_serviceLogin.ClearHeader();
			              if(aryURL != null){		    	 
				             // Best ping times start at Long.MAX_VALUE, so the first candidate of
				             // each kind is always taken.
				             long lLoginResponse = Long.MAX_VALUE;
				             long lserviceIMEIResponse = Long.MAX_VALUE; 

				             for ( int i = 0; i < aryURL.length; ++i ){
					            String strKey = aryURL[i].GetKey();
					            String strURL = aryURL[i].GetValue();
		
					            if (strKey.compareTo("_Redirect_") == 0) {							    						    
						            // The token "_Redirect_" in the returned URL is replaced with
						            // "Login" to form the login address, and the login uses the
						            // cookie from any earlier redirect.
						            m_serviceLogin.SetURL(strURL.replace("_Redirect_", "Login"));
						            Log.d("AndroidFinder","[RemoteFileControl] m_serviceLogin.GetURL() (Redirect) "+m_serviceLogin.GetURL());
						            m_serviceLogin.SetCookieContainer(m_strCookieContainer);
							
						            SetAccountResult = m_serviceLogin.SetAccount("Listener1","LISTENER_PASSWORD_PLACEHOLDER");			
							
						            if(SetAccountResult != null && SetAccountResult.equals("Success")){
			                                ;
			              
						            }
						            else {
						         	     return false; 
						            }
						 
							        // share the login cookie with the other services
						            m_strCookieContainer = m_serviceLogin.GetCookieContainer();
						            m_serviceDeviceFinder.SetCookieContainer(m_strCookieContainer);
						            m_servicePing.SetCookieContainer(m_strCookieContainer);
						            // This return happens inside the loop, so entries after a
						            // redirect are ignored and the new server's own list decides
						            // the URLs.
						            return RedirectServiceForListener1();
					            }
					            if (strKey.compareTo("Login") == 0) {
						            m_servicePing.SetURL(strURL);
						            long lNew = m_servicePing.Ping();
						            // Using <= lets a later candidate with an equal time replace
						            // an earlier one. For example, pings of 120, 80 and 80 end on
						            // the third URL.
						            if (lNew<=lLoginResponse) {
							            m_serviceLogin.SetURL(strURL);
							            lLoginResponse = lNew;
						            }
					            } else if (strKey.compareTo("ServerPush") == 0) {
						            m_servicePing.SetURL(strURL);
						            long lNew = m_servicePing.Ping();
						            if(lNew<=lserviceIMEIResponse) {
							            m_serviceDeviceFinder.SetURL(strURL);
						                lserviceIMEIResponse = lNew;
						            }
					            }  				
				            }
			              }
			              return true;
					}
					
				}).start();
			 }
		}
		
    }
	
	public void onDestroy() {
  		// Every provider was registered with this one listener, so a single removeUpdates stops
  		// all updates requested in onStart.
  		lm.removeUpdates(mll);
  	    super.onDestroy();
	}
	
	/**
	 * True only when an active network exists and reports itself both connected and available.
	 */
	private boolean haveInternet()
    {
          boolean result = false;
          ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);  
          NetworkInfo info = connManager.getActiveNetworkInfo(); 
          
          if(info == null || !info.isConnected()) {
                result = false;                         
          }
         else {
                if(!info.isAvailable()) {                                                        
                       result = false;                          
            } 
            else {
                result = true;
            }                        
         }
         
        return result;
    }
}
