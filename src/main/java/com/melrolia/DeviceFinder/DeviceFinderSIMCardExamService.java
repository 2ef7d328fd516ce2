package com.melrolia.DeviceFinder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.List;

public class DeviceFinderSIMCardExamService extends Service {

	private Context context;
	LoginWebService m_serviceLogin = null;
	DeviceFinderWebService m_serviceDeviceFinder = null;
	PingWebService m_servicePing = new PingWebService();
	String m_strCookieContainer = "";
	DeviceInfo m_objDeviceInfo;
	String SetAccountResult = "";
	
	private String strBuildModel = android.os.Build.MODEL;	
	private String strIMSI;
	private String strIMEI;
	private String strCause;
	private String strPhoneNumber;
	private String strLatitude;
	private String strLongitude;
	private LocationManager lm;
	private MyLocationListener mll;
	private mReceiver receiver;
	private String	strSIMCardLockSettingStatus;
	private String	strMemIMSI;
	private String	strMessage;
	private String	strMail;
	private String	strNeedSendMail;
	private String	strNeedSendSMSToOtherNumber;
	private String strNeedBackup;
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() {
		super.onCreate();
		context = this;
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mll = new MyLocationListener();

		
		m_objDeviceInfo = DeviceInfo.GetInstance(context);
		m_serviceLogin = new LoginWebService(ServerProperty.GetEnrtyServerURL(this, true)
									    + "login.asmx");		
		m_serviceDeviceFinder = new DeviceFinderWebService(ServerProperty.GetEnrtyServerURL(this, true)
										  + "ServerPush.asmx");	
	}
	
	public void onStart(Intent intent, int startId) {
		Log.d("AndroidFinder", "DeviceFinderSIMCardExamService onStart");
		super.onStart(intent, startId);
		
		SharedPreferences objStoredFile = PreferenceManager
				.getDefaultSharedPreferences(this);		
		
		strSIMCardLockSettingStatus = String.valueOf(objStoredFile.getBoolean("pref_sim_card_change_lock", false));
		
		if(strSIMCardLockSettingStatus.equals("true")) {	
			strIMSI = "";
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if(tm.getSubscriberId()!=null) {
				strIMSI = tm.getSubscriberId();
			}
			
			if(!strIMSI.equals("")) {
				strMemIMSI = DeviceFinderUtils.getSIMCardIMSI(this);
				if(!strMemIMSI.equals(strIMSI)) {
					// SIM card changed: enable and show the lock screen
					ComponentName mCN = new ComponentName(context, ScreenLockActivity.class);
					getPackageManager().setComponentEnabledSetting(
						mCN, 
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				        PackageManager.DONT_KILL_APP);
					Account[] accounts = AccountManager.get(this)
								.getAccountsByType("com.melrolia.account");
					String strAccount = accounts.length != 0 ? accounts[0].name : "";
					String strPassword = DeviceFinderUtils.GetAccountPassword(this);
					strMessage = getString(R.string.str_lock_casue_simcardchange);
					DeviceFinderUtils.SetLockStatus(this, "True");
					DeviceFinderUtils.SetLockPassword(this, strPassword);
					DeviceFinderUtils.SetMessage(this, strMessage);
					DeviceFinderUtils.SetAccount(this, strAccount);
					DeviceFinderUtils.setLockCause(this, "SIMCardChange");
					Intent intentCallService = new Intent(this, ScreenLockActivity.class);
					intentCallService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intentCallService);
					
					//Check GPS is ON, force to ON
					String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED); 
					Log.d("AndroidFinder", "LOCATION_PROVIDERS_ALLOWED: "+provider);
					
					if (!provider.contains("gps") && !provider.contains("network")) { 
						boolean LocationStatus = Settings.Secure.putString(getContentResolver(), 
								Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps"); 
						Log.d("AndroidFinder", "LocationStatus: "+LocationStatus);
					}
				
					if (!provider.contains("gps") && provider.contains("network")) { 
						boolean LocationStatus = Settings.Secure.putString(getContentResolver(), 
								Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network,gps"); 
						Log.d("AndroidFinder", "LocationStatus: "+LocationStatus);
			
					}
					
					boolean bl_needUpdateTimeRecord = false;
					String str_CurrentProvider = "";
					String str_BeforeProviderTime = "";
					String str_CurrentProviderTime = "";
					String str_CurrentSysTime = "";
					Location location = null;
					List<String> list_Providers = lm.getAllProviders(); 
					boolean haveGPSLocationProvider = false;
					boolean haveNetWorkLocationProvider = false;
					boolean havePassiveLocationProvider = false;
					for(int i= 0; i<list_Providers.size(); i++) {
						Log.d("AndroidFinder", "lm.providers: "+list_Providers.get(i).toString());
						
						if(list_Providers.get(i).toString().equals(LocationManager.GPS_PROVIDER)) {
							haveGPSLocationProvider = true;
						}
						if(list_Providers.get(i).toString().equals(LocationManager.NETWORK_PROVIDER)) {
							haveNetWorkLocationProvider = true;
						}
						if(list_Providers.get(i).toString().equals(LocationManager.PASSIVE_PROVIDER)) {
							havePassiveLocationProvider = true;
						}
					}

					Location location_gps = null;
					Location location_network = null;
					if(haveGPSLocationProvider) {
						Log.d("AndroidFinder", "haveGPSLocationProvider");
						lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1, mll);
						location_gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					} else if(havePassiveLocationProvider) {
						lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60000, 1, mll);
						location_gps = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
						Log.d("AndroidFinder", "no GPS location provider, location_gps using passive location");
						if(location_gps!= null) {
							if(location_gps.getProvider() == null) {
								Log.d("AndroidFinder", "location_gps.getProvider() is null");
							} else {
								Log.d("AndroidFinder", "location_gps.getProvider(): "+location_gps.getProvider());
							}
						}
						
					}
					
					if(haveNetWorkLocationProvider) {
						Log.d("AndroidFinder", "haveNetWorkLocationProvider");
						lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 1, mll);
						location_network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					} else if(havePassiveLocationProvider) {
						lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60000, 1, mll);
						location_network = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
						Log.d("AndroidFinder", "no network location provider, location_network using passive location");
						if(location_network!= null) {
							if(location_network.getProvider() == null) {
								Log.d("AndroidFinder", "location_network.getProvider() is null");
							} else {
								Log.d("AndroidFinder", "location_network.getProvider(): "+location_network.getProvider());
							}
						}
					}
					
					if(location_gps == null && location_network != null) {
						Log.d("AndroidFinder", "location use network since gps location is null");
						Log.d("AndroidFinder", "network location getTime:"+location_network.getTime());
						location = location_network;
						str_CurrentProvider = LocationManager.NETWORK_PROVIDER;
					}
					if(location_network == null && location_gps != null) {
						Log.d("AndroidFinder", "location use gps since network location is null");
						Log.d("AndroidFinder", "gps location getTime:"+location_gps.getTime());
						location = location_gps;
						str_CurrentProvider = LocationManager.GPS_PROVIDER;
					}
					
					String str_BeforeSysTime = DeviceFinderUtils.GetBeforeSysTime(this);
					if(location_gps != null && location_network != null) {
						str_BeforeProviderTime = DeviceFinderUtils.GetBeforeGpsProviderTime(this);
						location = location_gps;
						str_CurrentProvider = LocationManager.GPS_PROVIDER;

						// Fall back to network when the GPS fix is unchanged for more than 5 minutes
						if(!str_BeforeProviderTime.equals("")) {
							if(String.valueOf(location.getTime()).equals(str_BeforeProviderTime) && !str_BeforeSysTime.equals("")) {
								if(System.currentTimeMillis()-300000>Long.parseLong(str_BeforeSysTime)) {
									
									location = location_network;
									str_CurrentProvider = LocationManager.NETWORK_PROVIDER;
		
								}
							}
						}
					}

					if(str_CurrentProvider.equals(LocationManager.NETWORK_PROVIDER)) {
						str_BeforeProviderTime = DeviceFinderUtils.GetBeforeNetWorkProviderTime(this);
					} else if(str_CurrentProvider.equals(LocationManager.GPS_PROVIDER)) {
						str_BeforeProviderTime = DeviceFinderUtils.GetBeforeGpsProviderTime(this);
					}
					
					if(location != null) {
						if(String.valueOf(location.getTime()).equals(str_BeforeProviderTime) 
								&& !str_BeforeSysTime.equals("")) {
							if(System.currentTimeMillis()-300000<=Long.parseLong(str_BeforeSysTime)) {
								//location still use location;
							} else {
								//set location as null;
								location = null;
								str_CurrentProvider = "";
								bl_needUpdateTimeRecord = false;
							}
						} else {
							str_CurrentProviderTime = String.valueOf(location.getTime());
							str_CurrentSysTime = String.valueOf(System.currentTimeMillis());
							bl_needUpdateTimeRecord = true;
						}											
					}
					
			
					if(location != null) {
						Log.d("AndroidFinder", "strLatitude: " + Double.toString(location
								.getLatitude()));
						Log.d("AndroidFinder", "strLongitude: " + Double.toString(location
								.getLongitude()));
						strLatitude = Double.toString(location.getLatitude());
						strLongitude = Double.toString(location.getLongitude());
						
						if (strLatitude != null && strLongitude != null) {
							if(str_CurrentProvider.equals(LocationManager.NETWORK_PROVIDER)) {
								if(bl_needUpdateTimeRecord) {
									DeviceFinderUtils.SetBeforeNetWorkProviderTime(this, str_CurrentProviderTime);
									DeviceFinderUtils.SetBeforeSysTime(this, str_CurrentSysTime);
								}
							} else if(str_CurrentProvider.equals(LocationManager.GPS_PROVIDER)) {
								if(bl_needUpdateTimeRecord) {
									DeviceFinderUtils.SetBeforeGpsProviderTime(this, str_CurrentProviderTime);
									DeviceFinderUtils.SetBeforeSysTime(this, str_CurrentSysTime);
								}
							}

						} else {
							strLatitude = "GPS CAN NOT REPORT Location NOW";
							strLongitude = "GPS CAN NOT REPORT Location NOW";
						}
						
					} else {
						if(location == null) {
							Log.d("AndroidFinder", "go in to location is null");
							strLatitude = "GPS CAN NOT REPORT Location NOW";
							strLongitude = "GPS CAN NOT REPORT Location NOW";
						}

					}

					Log.d("AndroidFinder", "strLatitude: " + strLatitude);
					Log.d("AndroidFinder", "strLongitude: " + strLongitude);
					
					String m_strLastKnownLatitude = "";
					String m_strLastKnownLongitude = "";
					if (strLatitude == "GPS CAN NOT REPORT Location NOW" && strLongitude == "GPS CAN NOT REPORT Location NOW") { // GPS isn't ready, use the last known location
						m_strLastKnownLatitude = DeviceFinderUtils
						.GetLastKnownLatitude(this);
						m_strLastKnownLongitude = DeviceFinderUtils
						.GetLastKnownLongitude(this);
						DeviceFinderUtils
						.GetLastKnownLocateTime(this);
						if (m_strLastKnownLatitude == "" || m_strLastKnownLongitude == "") {
							m_strLastKnownLatitude = "NO LAST KNOWN LOCATE";
							m_strLastKnownLongitude = "NO LAST KNOWN LOCATE";
						}
					} else {
						String strLastKnownSysTime = String.valueOf(System.currentTimeMillis());
						DeviceFinderUtils.SetLastKnownLatitude(this, strLatitude);
						DeviceFinderUtils.SetLastKnownLongitude(this, strLongitude);
						DeviceFinderUtils.SetLastKnownLocateTime(this, strLastKnownSysTime);
					}
					
					if (strLatitude == "GPS CAN NOT REPORT Location NOW" && strLongitude == "GPS CAN NOT REPORT Location NOW") { // GPS isn't ready, store the last known location in the lock message
						strMessage = strMessage + getString(R.string.str_lock_msg_part1) + strIMSI + getString(R.string.str_lock_msg_part4) + m_strLastKnownLatitude + getString(R.string.str_lock_msg_part3) + m_strLastKnownLongitude;
					} else {
						strMessage = strMessage + getString(R.string.str_lock_msg_part1) + strIMSI + getString(R.string.str_lock_msg_part2) + strLatitude + getString(R.string.str_lock_msg_part3) + strLongitude;
					}
					DeviceFinderUtils.setSIMCardLockMessage(this, strMessage);	
					strNeedSendSMSToOtherNumber = String.valueOf(objStoredFile.getBoolean("pref_other_number_setting", false));
					if(strNeedSendSMSToOtherNumber.equals("true")) {
						DeviceFinderUtils.setNeedSendInfoForSIMCardChangeLock_SMS(this, "true");
						try {
							SmsManager sms = SmsManager.getDefault();
							sms.sendMultipartTextMessage(DeviceFinderUtils.getOtherNumberSetting(this), null, sms.divideMessage(strMessage), null, null);
							DeviceFinderUtils.setNeedSendInfoForSIMCardChangeLock_SMS(this, "false");
						} catch (Exception e) {
						}
					}
				

					strNeedSendMail = String.valueOf(objStoredFile.getBoolean("pref_email_setting", false));
					if(strNeedSendMail.equals("true")) {	
						DeviceFinderUtils.setNeedSendInfoForSIMCardChangeLock_Email(this, "true");
						strMessage = DeviceFinderUtils.getSIMCardLockMessage(this);
						strNeedSendMail = String.valueOf(objStoredFile.getBoolean("pref_email_setting", false));
						if(strNeedSendMail.equals("true")) {
							strMail = DeviceFinderUtils.getEmailSetting(this);

							new Thread(new Runnable(){

								public void run() {
									try {
										Thread.sleep(1000);	
										Intent intentCallService = new Intent(DeviceFinderSIMCardExamService.this, SendMailService.class);
										Bundle myBundle = new Bundle();

										myBundle.putString("to", strMail);
										myBundle.putString("message", strMessage);
										myBundle.putString("cause", "SIMCardChange");
										intentCallService.putExtras(myBundle);
										startService(intentCallService);										
									}catch (Exception e) {			
								    }
								}}).start();
						}			
					}	
					strNeedBackup = String.valueOf(objStoredFile.getBoolean("pref_backup_setting", false));
					if(strNeedBackup.equals("true")) {
						DeviceFinderUtils.setNeedBackup(this, "true");
						try {
							Intent i = new Intent(this, BackupService.class);				
							Bundle myBundle = new Bundle();	
							myBundle.putString("cause", "DeviceFinderService");
							i.putExtras(myBundle);
							startService(i);	
						}catch (Exception e) {			
					    }			
					}	
					if(haveInternet()) {
						new Thread(new Runnable(){

							public void run() {
								try {
									processForServiceThread(intent);	
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							private void processForServiceThread(final Intent intent) {
								m_objDeviceInfo = DeviceInfo.GetInstance(context);	

								TelephonyManager objManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
								String strIMEI = objManager.getDeviceId();
								// Report the device ID as IMEI + "." + serial number
								String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");				
								if (strIMEI != null && !strIMEI.equals("")) {
									strIMEI = strIMEI + "." + m_strSerialNumber;
								} else {
									strIMEI = "." + m_strSerialNumber;
								}
							
								strIMSI = "";
								strPhoneNumber = "";
								TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
								if(tm.getSubscriberId()==null) {
									strIMSI = "Not Found";
								} else {
									strIMSI = tm.getSubscriberId();
								}
								
								if(tm.getLine1Number()==null) {
									strPhoneNumber = "Not Found";
								} else {
									strPhoneNumber = tm.getLine1Number();
								}
				
								try {
									m_serviceLogin.SetCookieContainer("");
									m_serviceLogin.SetAccount("Listener1",
												"LISTENER_PASSWORD");

									m_serviceDeviceFinder.SetCookieContainer(m_serviceLogin.GetCookieContainer());
									if(!RedirectServiceForListener1())
										return;
									strCause = "SIMCardChange";
									m_serviceDeviceFinder.ReportTriggerlock(strLatitude, strLongitude,
											strIMEI, strIMSI, strPhoneNumber, strBuildModel, strCause);									
									
								} catch (Exception e) {

									e.printStackTrace();

								}					
							}
							
							// false when the login at a redirected server fails
							private boolean RedirectServiceForListener1() {
								long lLoginResponse = Long.MAX_VALUE;
								long lserviceIMEIResponse = Long.MAX_VALUE;	
								m_serviceLogin.AddHeader("GetServiceURL_InternalModel",	m_objDeviceInfo.GetInternalModel());
							
								m_serviceLogin.AddHeader("GetServiceURL_ImageID", m_objDeviceInfo.GetImageID());
								m_serviceLogin.AddHeader("GetServiceURL_Version", m_objDeviceInfo.GetVersionWithoutCDA());
								m_serviceLogin.AddHeader("GetServiceURL_SubVersion", m_objDeviceInfo.GetSubVersion());
								m_serviceLogin.AddHeader("GetServiceURL_CDAVersion", m_objDeviceInfo.GetCDAVersion());
								m_serviceLogin.AddHeader("GetServiceURL_MCC", m_objDeviceInfo.GetSimMCC());
								m_serviceLogin.AddHeader("GetServiceURL_MNC", m_objDeviceInfo.GetSimMNC());
								
								String strDeviceID = m_objDeviceInfo.GetDeviceID();
								// Fall back to the serial number when there is no device ID
								if(strDeviceID == null || strDeviceID.equals("")) {
									strDeviceID = m_objDeviceInfo.GetSerialNumber();
								}
								if(strDeviceID != null && !strDeviceID.equals("")) {
									m_serviceLogin.AddHeader("GetServiceURL_DeviceID", strDeviceID);
								}
								
								Log.d("AndroidFinder", "Project: " +		m_objDeviceInfo.GetInternalModel());
								Log.d("AndroidFinder", "Model: " +		m_objDeviceInfo.GetImageID());
								Log.d("AndroidFinder", "Version: " +	m_objDeviceInfo.GetVersionWithoutCDA());
													
								DictionaryEntry<String, String>[] aryURL = m_serviceLogin.GetServiceURL();
								m_serviceLogin.ClearHeader();
								if (aryURL != null) {
									for (int i = 0; i < aryURL.length; i++) {
										String strKey = aryURL[i].GetKey();
										String strURL = aryURL[i].GetValue();
										if (strKey.compareTo("_Redirect_") == 0) {
											// Log in again at the redirected server and resolve its service URLs
											m_serviceLogin.SetURL(strURL.replace(
													"_Redirect_", "Login"));
											Log.d("AndroidFinder",
													"[RemoteFileControl] m_serviceLogin.GetURL() (Redirect) "
															+ m_serviceLogin.GetURL());
											m_serviceLogin
													.SetCookieContainer(m_strCookieContainer);
											SetAccountResult = m_serviceLogin
													.SetAccount("Listener1",
															"LISTENER_PASSWORD");
											if(SetAccountResult != null) {
												if(!SetAccountResult.equals("Success")) {
													return false;
												}
											} else if(SetAccountResult == null) {

												return false;
											}
											m_strCookieContainer = m_serviceLogin
													.GetCookieContainer();
											m_serviceDeviceFinder
													.SetCookieContainer(m_strCookieContainer);
											m_servicePing
													.SetCookieContainer(m_strCookieContainer);
											return RedirectServiceForListener1();

										} else if (strKey.compareTo("Login") == 0) {
											m_servicePing.SetURL(strURL);
											long lNew = m_servicePing.Ping();
											if (lNew <= lLoginResponse) {
												lLoginResponse = lNew;
												m_serviceLogin.SetURL(strURL);
											}
										} else if (strKey
												.compareTo("ServerPush") == 0) {
											m_servicePing.SetURL(strURL);
											long lNew = m_servicePing.Ping();
											if (lNew <= lserviceIMEIResponse) {
												lserviceIMEIResponse = lNew;
												m_serviceDeviceFinder
														.SetURL(strURL);
											}

										}
									}

								}	
								return true;
							}
							
						}).start();	
					} else {
						if(!haveInternet() && receiver == null) {
							Log.d("AndroidFinder", "SIM Card excam Service on Wait Internet");
							receiver=new mReceiver();
							IntentFilter filter = new IntentFilter();
							filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
							registerReceiver(receiver, filter);										
						}
					}
				}
			}		
		}		
	}
	
	public void onDestroy() {
		lm.removeUpdates(mll);
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();		
	}	

	private boolean haveInternet() {
		// check "Any network is connected"  and "Is network connection available"

		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();		 
		if (info == null || !info.isConnected()) {
		    result = false; // not connected to internet
		} else {
		    if (!info.isAvailable()) {
		        result = false; // not connect
		    } else {
		        result = true; // connect
		    }
		}
		
		return result;
	}	
	
	private void serviceMain(){ 
		m_objDeviceInfo = DeviceInfo.GetInstance(context);	

		TelephonyManager objManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String strIMEI = objManager.getDeviceId();
		// Report the device ID as IMEI + "." + serial number
		String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");				
		if (strIMEI != null && !strIMEI.equals("")) {
			strIMEI = strIMEI + "." + m_strSerialNumber;
		} else {
			strIMEI = "." + m_strSerialNumber;
		}
	
		strIMSI = "";
		strPhoneNumber = "";
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(tm.getSubscriberId()==null) {
			strIMSI = "Not Found";
		} else {
			strIMSI = tm.getSubscriberId();
		}
		
		if(tm.getLine1Number()==null) {
			strPhoneNumber = "Not Found";
		} else {
			strPhoneNumber = tm.getLine1Number();
		}

		try {
			m_serviceLogin.SetCookieContainer("");
			m_serviceLogin.SetAccount("Listener1",
						"LISTENER_PASSWORD");

			m_serviceDeviceFinder.SetCookieContainer(m_serviceLogin.GetCookieContainer());
			if(!RedirectServiceForListener1())
				return;
			strCause = "SIMCardChange";
			m_serviceDeviceFinder.ReportTriggerlock(strLatitude, strLongitude,
					strIMEI, strIMSI, strPhoneNumber, strBuildModel, strCause);									
			
		} catch (Exception e) {

			e.printStackTrace();

		}				
	}	
	
	// false when the login at a redirected server fails
	private boolean RedirectServiceForListener1() {
		long lLoginResponse = Long.MAX_VALUE;
		long lserviceIMEIResponse = Long.MAX_VALUE;	
		m_serviceLogin.AddHeader("GetServiceURL_InternalModel",	m_objDeviceInfo.GetInternalModel());
	
		m_serviceLogin.AddHeader("GetServiceURL_ImageID", m_objDeviceInfo.GetImageID());
		m_serviceLogin.AddHeader("GetServiceURL_Version", m_objDeviceInfo.GetVersionWithoutCDA());
		m_serviceLogin.AddHeader("GetServiceURL_SubVersion", m_objDeviceInfo.GetSubVersion());
		m_serviceLogin.AddHeader("GetServiceURL_CDAVersion", m_objDeviceInfo.GetCDAVersion());
		m_serviceLogin.AddHeader("GetServiceURL_MCC", m_objDeviceInfo.GetSimMCC());
		m_serviceLogin.AddHeader("GetServiceURL_MNC", m_objDeviceInfo.GetSimMNC());
		
		String strDeviceID = m_objDeviceInfo.GetDeviceID();
		// Fall back to the serial number when there is no device ID
		if(strDeviceID == null || strDeviceID.equals("")) {
			strDeviceID = m_objDeviceInfo.GetSerialNumber();
		}
		if(strDeviceID != null && !strDeviceID.equals("")) {
			m_serviceLogin.AddHeader("GetServiceURL_DeviceID", strDeviceID);
		}
		
		Log.d("AndroidFinder", "Project: " +		m_objDeviceInfo.GetInternalModel());
		Log.d("AndroidFinder", "Model: " +		m_objDeviceInfo.GetImageID());
		Log.d("AndroidFinder", "Version: " +	m_objDeviceInfo.GetVersionWithoutCDA());
							
		DictionaryEntry<String, String>[] aryURL = m_serviceLogin.GetServiceURL();
		m_serviceLogin.ClearHeader();
		if (aryURL != null) {
			for (int i = 0; i < aryURL.length; i++) {
				String strKey = aryURL[i].GetKey();
				String strURL = aryURL[i].GetValue();
				if (strKey.compareTo("_Redirect_") == 0) {
					// Log in again at the redirected server and resolve its service URLs
					m_serviceLogin.SetURL(strURL.replace(
							"_Redirect_", "Login"));
					Log.d("AndroidFinder",
							"[RemoteFileControl] m_serviceLogin.GetURL() (Redirect) "
									+ m_serviceLogin.GetURL());
					m_serviceLogin
							.SetCookieContainer(m_strCookieContainer);
					SetAccountResult = m_serviceLogin
							.SetAccount("Listener1",
									"LISTENER_PASSWORD");
					if(SetAccountResult != null) {
						if(!SetAccountResult.equals("Success")) {
							return false;
						}
					} else if(SetAccountResult == null) {

						return false;
					}
					m_strCookieContainer = m_serviceLogin
							.GetCookieContainer();
					m_serviceDeviceFinder
							.SetCookieContainer(m_strCookieContainer);
					m_servicePing
							.SetCookieContainer(m_strCookieContainer);
					return RedirectServiceForListener1();

				} else if (strKey.compareTo("Login") == 0) {
					m_servicePing.SetURL(strURL);
					long lNew = m_servicePing.Ping();
					if (lNew <= lLoginResponse) {
						lLoginResponse = lNew;
						m_serviceLogin.SetURL(strURL);
					}
				} else if (strKey
						.compareTo("ServerPush") == 0) {
					m_servicePing.SetURL(strURL);
					long lNew = m_servicePing.Ping();
					if (lNew <= lserviceIMEIResponse) {
						lserviceIMEIResponse = lNew;
						m_serviceDeviceFinder
								.SetURL(strURL);
					}

				}
			}

		}	
		return true;
	}
	
	public class mReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				String str_NeedExamOnNetworkChange = DeviceFinderUtils.GetNeedExamOnNetworkChange(context);
				if(haveInternet() && !str_NeedExamOnNetworkChange.equals("False")) { 
					unregisterReceiver(this);
					receiver = null;
					try {
						new Thread(new Runnable(){
							public void run() {
								try {
									serviceMain();
								}catch (Exception e) {
								    }
							}}).start();	
					}catch (Exception e) {
						e.printStackTrace();
						Log.d("AndroidFinder", "e: " + e.toString());
				    }
				}
		    }
		}
	}
	
	private class MyLocationListener implements LocationListener {
		private String strLatitude;
		private String strLongitude;

		public void onLocationChanged(Location location) {		
			Log.d("AndroidFinder", "onLocationChanged");
			
			try {
				strLatitude = Double.toString(location
						.getLatitude());
				strLongitude = Double.toString(location
						.getLongitude());
				Log.d("AndroidFinder", "onLocationChanged strLatitude: " + strLatitude);
				Log.d("AndroidFinder", "onLocationChanged strLongitude: " + strLongitude);
			} catch(Exception e) {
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

		public void onStatusChanged(String provider,
				int status, Bundle extras) {
			Log.d("AndroidFinder", "onStatusChanged");
			
			if(provider.equals(LocationManager.GPS_PROVIDER) 
					&& status == LocationProvider.AVAILABLE) {
				Log.d("AndroidFinder", "onStatusChanged gps status: AVAILABLE");
			}
			if(provider.equals(LocationManager.GPS_PROVIDER) 
					&& status == LocationProvider.OUT_OF_SERVICE) {
				Log.d("AndroidFinder", "onStatusChanged gps status: OUT_OF_SERVICE");
			}
			if(provider.equals(LocationManager.GPS_PROVIDER) 
					&& status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				Log.d("AndroidFinder", "onStatusChanged gps status: TEMPORARILY_UNAVAILABLE");
			}
		
		}
	}	
}
