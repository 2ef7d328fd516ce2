/*
 * Sends a notice mail from the device owner's account after the device has been auto-locked.
 * onCreate builds login and server-push web service clients on the entry server URL. onStart reads
 * the recipient, message and cause extras, builds the device identifiers and starts a worker
 * thread. The worker logs in with a fixed listener account, may follow a redirect to choose
 * service URLs, and looks up the account and lock password bound to the identifiers. It then logs
 * in as that account and sends the mail, and on success clears the pending-mail flag for the
 * cause.
 */
package com.melrolia.DeviceFinder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melrolia.DeviceFinder.Services.DeviceFinderWebService;
import com.melrolia.DeviceFinder.Services.DictionaryEntry;
import com.melrolia.DeviceFinder.Services.LoginWebService;
import com.melrolia.DeviceFinder.Services.PingWebService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

public class SendMailService extends Service {
	/**
	 * Static, so every instance of this service shares these clients with their cookie and URL
	 * state; the worker's class-level lock keeps two mails from interleaving their calls on them.
	 */
	static LoginWebService m_serviceLogin = null;
	static DeviceFinderWebService m_serviceDeviceFinder = null;
	PingWebService m_servicePing = new PingWebService();
	// Device information
	DeviceInfo m_objDeviceInfo;
	/**
	 * Cookie from the redirected listener login; it is handed to the other clients and reused for
	 * the next redirect login.
	 */
	String m_strCookieContainer = "";
	String SetAccountResult = "";
	String SendMailToResult = "";
	private Handler handler;
	
	String strIMEI = "";
	String strAndroidID = "";
	String strAccount = "";
	String strPassword = "";
	String strTo = "";
	String strMessage = "";
	String strCause = "";	
	
	private Context context;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
    public void onCreate() {
		super.onCreate();
		Log.d("AndroidFinder", "[DeviceFinder] - SendMailService: On onCreate");
		context = SendMailService.this;
		// Get Device Information
		m_objDeviceInfo      = DeviceInfo.GetInstance(context);
		
		// Create the web services on the entry server URL
        m_serviceLogin           = new LoginWebService(ServerProperty.GetEnrtyServerURL(SendMailService.this,true) + "login.asmx");
        // Both URLs are defaults that RedirectServiceForListener1 may replace with servers from
        // GetServiceURL.
        m_serviceDeviceFinder    = new DeviceFinderWebService(ServerProperty.GetEnrtyServerURL(SendMailService.this,true) + "ServerPush.asmx");
				
	}
	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("AndroidFinder", "[DeviceFinder] - SendMailService: On onStart");
		// A restarted service can be given a null intent; with no extras to send, it stops at
		// once.
		if(intent == null){
			Log.d("AndroidFinder", "[DeviceFinder] - SendMailService onCreate() intent is null");
			stopSelf(); 
			return;
		}
		// A missing key leaves the earlier field value in place; the worker reads the recipient
		// and message from the intent again rather than from these fields.
		if(intent.getExtras().getString("to") != null)
			strTo = intent.getExtras().getString("to");
		if(intent.getExtras().getString("message") != null){
			strMessage = intent.getExtras().getString("message");
			Log.d("AndroidFinder", "strMessage2: " + strMessage);
		}
		if(intent.getExtras().getString("cause") != null)
			strCause = intent.getExtras().getString("cause");	
		// Build the device identifiers (IMEI.serial and Android ID)
		TelephonyManager objManager = (TelephonyManager) SendMailService.this.getSystemService(Context.TELEPHONY_SERVICE);
		strIMEI = objManager.getDeviceId();
		String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");
		// The identifier is IMEI, a dot, then the serial number: IMEI "123" with serial "ABC"
		// gives "123.ABC", and no IMEI gives ".ABC".
		if(strIMEI == null || strIMEI.equals(""))
			strIMEI = "." + m_strSerialNumber;
		else
			strIMEI += "." + m_strSerialNumber;	
		// A null Android ID becomes an empty string; otherwise it is upper-cased before being sent
		// with the IMEI.
		strAndroidID= Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		if(strAndroidID == null)
			strAndroidID = "";
		else
			strAndroidID = strAndroidID.toUpperCase();
		new Thread(new Runnable(){
			@Override
			public void run()	{
				try	{
					// the web services are static: one mail at a time
					synchronized(SendMailService.class) {
						// The lock is held for the whole login, lookup and send, so a second start
						// waits until the first mail is done.
						processSendMailThread(intent);
					}
				}
				catch(Exception e)	{
					e.printStackTrace();
				}
				// Runs even when processing throws; with startId the service stops only if no
				// newer start request has arrived since.
				stopSelf(startId);
			}

			private void processSendMailThread(Intent intent) {
				Log.d("AndroidFinder", "[DeviceFinder] - SendMailService: On processSendMailThread");
				Log.d("AndroidFinder", "[DeviceFinder] - SendMailService- strAccount: " + strAccount);	
				try{
					String responseSetAccountListener1 = "";							
					String responseQueryIMEIAccount = "";
					String responseQueryLockPassword = "";
					// Clearing the cookie makes the listener login open a fresh session instead of
					// reusing one from an earlier mail.
					m_serviceLogin.SetCookieContainer("");
					responseSetAccountListener1 = m_serviceLogin.SetAccount("Listener1", "Listener1");
					// On a failed listener login the request only logs and nothing is sent.
					if(!"Success".equals(responseSetAccountListener1)){
						Log.d("AndroidFinder", "[DeviceFinder] - SendMailService: On responseSetAccountListener1 fail");
						Log.d("AndroidFinder", "[DeviceFinder] - SendMailService: responseSetAccountListener1: " + responseSetAccountListener1);
					}
					else{
						// Get service URL by Redirect; a failed login there ends the request
						if(!RedirectServiceForListener1())
							return;
						//Set account success
						m_serviceDeviceFinder.SetCookieContainer(m_serviceLogin.GetCookieContainer());			
						// The server-push client reuses the login session cookie, so the lookup
						// runs under the listener account.
						responseQueryIMEIAccount = m_serviceDeviceFinder.QueryIMEIAccount(strIMEI,strAndroidID);
						if(responseQueryIMEIAccount != null){
							// "NoAccount" means no account is bound to these identifiers, so no
							// mail is sent.
							if(responseQueryIMEIAccount.toString().equals("NoAccount")){
								Log.d("AndroidFinder", "[DeviceFinder] - SendMailService: On responseQueryIMEIAccount fail");
							}else{
								if(!responseQueryIMEIAccount.toString().equals("NoAccount")){						
									Log.d("AndroidFinder", "[DeviceFinder] - SendMailService: On responseQueryIMEIAccount success");
									strAccount = responseQueryIMEIAccount.toString();
								}									
								responseQueryLockPassword = m_serviceDeviceFinder.QueryLockPassword(strIMEI,strAndroidID);
								if(responseQueryLockPassword != null){
									Log.d("AndroidFinder", "[DeviceFinder] - SendMailService: On responseQueryLockPassword success");
									strPassword = responseQueryLockPassword.toString();			
									// Logs the login client in again as the device owner, using
									// the lock password as the credential; SendMailTo then runs
									// under this account.
									SetAccountResult = m_serviceLogin.SetAccount(strAccount,strPassword);
									if((SetAccountResult != null) && (SetAccountResult.equals("Success")))
									{
										// Log in with the device account and send the notice mail
										String strSubject = getString(R.string.lb_device_auto_lock_notice);
										// The subject comes from the app's resources; the body and
										// recipient are read straight from the intent extras.
										SendMailToResult = m_serviceLogin.SendMailTo(strSubject,intent.getExtras().getString("message"),intent.getExtras().getString("to"));
										Log.d("AndroidFinder", "[DeviceFinder] - SendMailService- SendMailToResult: " + SendMailToResult);							
										if(SendMailToResult != null && SendMailToResult.equals("Success")){
											// The cause picks which pending flag is cleared; any
											// other cause, or a failed send, leaves both flags
											// set.
											if("SIMCardChange".equals(intent.getExtras().getString("cause"))){
												DeviceFinderUtils.setNeedSendInfoForSIMCardChangeLock_Email(SendMailService.this, "false");
											}
											if("UnlockFail".equals(intent.getExtras().getString("cause"))){
												DeviceFinderUtils.setNeedSendInfoForUnlockFailLock_Email(SendMailService.this, "false");
											}
										}
									}
								}																
								else{
									Log.d("AndroidFinder", "[DeviceFinder] - SendMailService: On responseQueryLockPassword fail");
								}
							}
						}
						else{
							Log.d("AndroidFinder", "[DeviceFinder] - SendMailService: On responseQueryIMEIAccount null fail");
						}
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// false when the login at a redirected server fails
			private boolean RedirectServiceForListener1(){
				// Get Application Info for AP Redirect	        
		        m_serviceLogin.AddHeader( "GetServiceURL_InternalModel", 	m_objDeviceInfo.GetInternalModel());
		        m_serviceLogin.AddHeader( "GetServiceURL_ImageID", 			m_objDeviceInfo.GetImageID());		        
		        m_serviceLogin.AddHeader( "GetServiceURL_Version", 			m_objDeviceInfo.GetVersionWithoutCDA());
		        m_serviceLogin.AddHeader( "GetServiceURL_SubVersion", 		m_objDeviceInfo.GetSubVersion());
		        m_serviceLogin.AddHeader( "GetServiceURL_CDAVersion", 		m_objDeviceInfo.GetCDAVersion());
		        m_serviceLogin.AddHeader( "GetServiceURL_MCC", 				m_objDeviceInfo.GetSimMCC());
		        m_serviceLogin.AddHeader( "GetServiceURL_MNC", 				m_objDeviceInfo.GetSimMNC());
		        // Falls back to the serial number when there is no device ID, and omits the header
		        // if both are empty.
		        String strDeviceID = m_objDeviceInfo.GetDeviceID();
		        if(strDeviceID == null || strDeviceID.equals(""))
		        	strDeviceID = m_objDeviceInfo.GetSerialNumber();
		        if(strDeviceID != null && !strDeviceID.equals(""))
		        m_serviceLogin.AddHeader( "GetServiceURL_DeviceID",  strDeviceID);		        
		        
				// The headers above go with this request and are cleared right after it.
				DictionaryEntry<String, String>[] aryURL = m_serviceLogin.GetServiceURL();
				m_serviceLogin.ClearHeader();

				if(aryURL != null)
				{
					// Starting at Long.MAX_VALUE makes the first pinged URL of each kind always
					// win; with <= a tie goes to the later entry, so Login pings of 120, 80, 80
					// pick the third URL.
					long lLoginResponse = Long.MAX_VALUE;
					long lserviceIMEIResponse = Long.MAX_VALUE;

					for(int i=0; i<aryURL.length; i++)
					{
						String strKey = aryURL[i].GetKey();
						String strURL = aryURL[i].GetValue();

						// Set Login web service URL and call login service again
						if(strKey.compareTo("_Redirect_") == 0)
						{
							// A redirect entry points to another server: the placeholder is
							// swapped for "Login", the listener logs in there, its cookie is
							// shared, and the method recurses to fetch that server's URL list,
							// abandoning the rest of this one.
							m_serviceLogin.SetURL(strURL.replace("_Redirect_", "Login"));
							Log.d("AndroidFinder", "[SendMailTo] m_serviceLogin.GetURL() (Redirect) " + m_serviceLogin.GetURL());

							m_serviceLogin.SetCookieContainer(m_strCookieContainer);
							SetAccountResult = m_serviceLogin.SetAccount("Listener1","Listener1");
							// A null or non-"Success" answer from the redirected login returns
							// false, which ends the request without a mail.
							if(SetAccountResult != null){
								if(!SetAccountResult.equals("Success"))
									return false;
							}else if(SetAccountResult == null){
								return false;
							}
							// Get cookie first and set server URL then try again	
							m_strCookieContainer = m_serviceLogin.GetCookieContainer();
							m_serviceDeviceFinder.SetCookieContainer(m_strCookieContainer);
							m_servicePing.SetCookieContainer(m_strCookieContainer);							
							return RedirectServiceForListener1();
						} 
						else if(strKey.compareTo("Login") == 0)
						{
							// Each Login candidate is pinged, and the fastest so far becomes the
							// login URL.
							m_servicePing.SetURL(strURL);
							long lNew  = m_servicePing.Ping();

							if(lNew <= lLoginResponse)
							{
								m_serviceLogin.SetURL(strURL);
								lLoginResponse = lNew;
							}
						}else if(strKey.compareTo("ServerPush") == 0)
						{
							// ServerPush candidates are timed the same way, with a separate best
							// time, to pick the device finder URL.
							m_servicePing.SetURL(strURL);
							long lNew  = m_servicePing.Ping();
							if(lNew <= lserviceIMEIResponse)
							{
								m_serviceDeviceFinder.SetURL(strURL);
								lserviceIMEIResponse = lNew;
							}							
						}
					}// end for loop
				}// end if(aryURL)
				// Also returned when GetServiceURL gives no list, which leaves the entry-server
				// URLs in use.
				return true;
			}
		}).start();		
	}
}
