/*
 * Recovers the lock password for this device and has the server mail it to the owning account,
 * with all network work on a new thread for each start request. onCreate builds the login and
 * device-finder web clients from the entry server URL. onStart builds a device key, and the thread
 * then logs in as Listener1 and lets the server pick or redirect service addresses. It then looks
 * up the account and lock password for that key, logs in as that account and calls SendMailToSelf.
 * The login session cookie is passed between the clients through SetCookieContainer, and results
 * go out as main-thread toasts plus a close-dialog broadcast.
 */
package com.melrolia.DeviceFinder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.melrolia.DeviceFinder.Services.DeviceFinderWebService;
import com.melrolia.DeviceFinder.Services.DictionaryEntry;
import com.melrolia.DeviceFinder.Services.LoginWebService;
import com.melrolia.DeviceFinder.Services.PingWebService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

public class ForgetPasswordService extends Service {

	private Context context;
	private Handler handler;
	
	/**
	 * Supplies the device details that RedirectServiceForListener1 sends as GetServiceURL headers.
	 */
	DeviceInfo m_objDeviceInfo;
	
	/**
	 * Used only to rank candidate addresses: its URL is switched to each Login or ServerPush entry
	 * before calling Ping.
	 */
	PingWebService m_servicePing = new PingWebService();
	/**
	 * Cookie handed to the login client before a login at a redirected address; it starts empty
	 * and is replaced after each successful redirected login.
	 */
	String m_strCookieContainer = "";
	
	/**
	 * Static, so each onCreate replaces the clients for every instance of this service.
	 */
	static LoginWebService m_serviceLogin = null;
	static DeviceFinderWebService m_serviceDeviceFinder = null;

	/**
	 * Holds the last SetAccount reply; both the redirected Listener1 login and the account login
	 * write it.
	 */
	String SetAccountResult = "";
	String SendMailToSelfResult = "";
	
	/**
	 * Device key sent to QueryIMEIAccount and QueryLockPassword, built in onStart from the device
	 * id and serial number.
	 */
	String strIMEI = "";
	String strAndroidID = "";
	String strAccount = "";
	String strPassword = "";
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
	
	public void onCreate() {
		super.onCreate();
		
		Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService: On onCreate");
		
		context = this;
		m_objDeviceInfo = DeviceInfo.GetInstance(context);
   
		// Both clients start from the same entry URL; RedirectServiceForListener1 may later point
		// them at other addresses.
		m_serviceLogin = new LoginWebService(ServerProperty.GetEnrtyServerURL(this, true) + "login.asmx");
		m_serviceDeviceFinder = new DeviceFinderWebService(ServerProperty.GetEnrtyServerURL(this, true) + "ServerPush.asmx");
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService: On onStart");
		
		// Without an intent there is nothing to process, so the service stops at once and no
		// thread is started.
		if(null == intent) {
			Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService onCreate() intent is null");
			stopSelf();
		} else {
			//Get strIMEI
	        TelephonyManager objManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	        strIMEI = objManager.getDeviceId();
	        
	        String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");
	        // Example: device id "123" and serial "ABC" give "123.ABC"; with no device id the key
	        // is ".ABC".
	        if (strIMEI == null || strIMEI.equals(""))
	            strIMEI = "." + m_strSerialNumber;
	        else
	            strIMEI = strIMEI + "." + m_strSerialNumber;
			
			//Get ANDROID_ID
			strAndroidID = Settings.Secure.getString(
	        		getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	        // A missing ANDROID_ID becomes an empty string; otherwise it is uppercased, so "9f3a"
	        // is sent as "9F3A".
	        if (strAndroidID == null)
	        {
	        	strAndroidID = "";
	        }       
	        else
	        {
	        	strAndroidID = strAndroidID.toUpperCase();
	        }
			
			new Thread(new Runnable() {
				public void run() {
					try {
						processForgetPasswordThread(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// stopSelf(startId) stops the service only if no later start request has
					// arrived, so an overlapping request keeps it running.
					stopSelf(startId);
				}
				private void processForgetPasswordThread(Intent intent) {
					
					Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService: On processForgetPasswordThread");
					
					Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService- strAccount: " + strAccount);
					
					try {
						
						
								
			            // Clearing the cookie makes the Listener1 login start a new session.
			            m_serviceLogin.SetCookieContainer("");
			            // Because || short-circuits, RedirectServiceForListener1 runs only after
			            // this login returns "Success".
			            String responseSetAccountListener1 = m_serviceLogin.SetAccount("Listener1", "Listener1");
			            
			            // a failed login at a redirected server fails the same way
			            if (!"Success".equals(responseSetAccountListener1) || !RedirectServiceForListener1())
						{
							Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService: On responseSetAccountListener1 fail");
							Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService: responseSetAccountListener1: " + responseSetAccountListener1);
							
							ToastSendMailToSelfResultFail();
							Intent i = new Intent("com.melrolia.DeviceFinder.main_close_forget_pw_dialog");
							sendBroadcast(i);
						}
						else
						{
							
							//////////////////////////////////////////////QueryIMEIAccount
							m_serviceDeviceFinder.SetCookieContainer(m_serviceLogin.GetCookieContainer());
							// Runs in the Listener1 session copied from the login client. A
							// "NoAccount" reply means no account is tied to this device key, and a
							// null reply is handled as a failure below.
							String responseQueryIMEIAccount = m_serviceDeviceFinder.QueryIMEIAccount(strIMEI, strAndroidID);
							if (responseQueryIMEIAccount != null)
							{
								if(responseQueryIMEIAccount.toString().equals("NoAccount"))
								{
									Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService: On responseQueryIMEIAccount fail");
									
									ToastSendMailToSelfResultFail();
									
									Intent i = new Intent("com.melrolia.DeviceFinder.main_close_forget_pw_dialog");
									sendBroadcast(i);
								}
								else
								{
									//////////////////////////////////////////////QueryIMEIAccount_Success
									if(responseQueryIMEIAccount.toString().equals("NoAccount") == false)
									{
										Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService: On responseQueryIMEIAccount success");
										// Any reply other than "NoAccount" is taken as the account
										// name.
										strAccount = responseQueryIMEIAccount.toString();
									}

									//////////////////////////////////////////////QueryLockPassword
									String responseQueryLockPassword = m_serviceDeviceFinder.QueryLockPassword(strIMEI, strAndroidID);
									if (responseQueryLockPassword != null)
									{
										Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService: On responseQueryLockPassword success");
										strPassword = responseQueryLockPassword.toString();
										
										//////////////////////////////////////////////Set Account
										SetAccountResult = m_serviceLogin.SetAccount(strAccount, strPassword);
										// Logging in as the device's account makes SendMailToSelf
										// run in that account's session. A null or non-"Success"
										// reply only shows the failure toast, and the dialog is
										// still closed below.
										if(SetAccountResult == null)
										{
											ToastSendMailToSelfResultFail();
										}
										else
										{
											if(SetAccountResult.equals("Success") == false)
											{
												ToastSendMailToSelfResultFail();
											}
											else
											{
												//////////////////////////////////////////////SendMailToSelf
												//Send E-Mail
												String strSubject = getString(R.string.lb_forget_password_subject);
												Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService- strSubject: " + strSubject);
												
												// Example: with the resource text "Password:" and
												// password "1234", the body is "Password: 1234".
												String strBody = getString(R.string.lb_forget_password_strBody) + " " + strPassword;
												
												SendMailToSelfResult = m_serviceLogin.SendMailToSelf(strSubject, strBody);
												Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService- SendMailToSelfResult: " + SendMailToSelfResult);
												
												if(SendMailToSelfResult == null)
												{
													ToastSendMailToSelfResultFail();
												}
												else
												{
													if(SendMailToSelfResult.equals("Success") == false)
													{
														ToastSendMailToSelfResultFail();
													}
													else
													{
														ToastSendMailToSelfResultSuccess();
													}
												}
											}
										}
										
										// Reached after every SetAccount and SendMailToSelf
										// outcome, so the dialog closes whether or not mail was
										// sent.
										Intent i = new Intent("com.melrolia.DeviceFinder.main_close_forget_pw_dialog");
										sendBroadcast(i);
									}//if (responseQueryLockPassword != null)
									else
									{
										Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService: On responseQueryLockPassword fail");
										
										ToastSendMailToSelfResultFail();
										
										Intent i = new Intent("com.melrolia.DeviceFinder.main_close_forget_pw_dialog");
										sendBroadcast(i);								
									}	
								}						
							}
							else
							{
								Log.d("AndroidFinder", "[DeviceFinder] - ForgetPasswordService: On responseQueryIMEIAccount null fail");
								
								ToastSendMailToSelfResultFail();
								
								Intent i = new Intent("com.melrolia.DeviceFinder.main_close_forget_pw_dialog");
								sendBroadcast(i);
							}	
							
							
						}

						
					} catch(Exception ex) {
						// Exceptions from any web call land here and are reported like any other
						// failure, so the catch in run sees only what escapes this handler.
						ex.printStackTrace();
						
						ToastSendMailToSelfResultFail();
						
						Intent i = new Intent("com.melrolia.DeviceFinder.main_close_forget_pw_dialog");
						sendBroadcast(i);
					} 

				}
				private void ToastSendMailToSelfResultSuccess() {
					// Toasts must be shown on the UI thread, so a Handler on the main looper posts
					// the toast from the worker thread; the shared handler field is replaced on
					// each call.
					handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable(){
                        public void run(){
                            Toast.makeText(getApplicationContext(), getString(R.string.lb_forget_password_sucess), Toast.LENGTH_LONG).show();
                        }
					});
				}
				private void ToastSendMailToSelfResultFail() {
					handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable(){
                        public void run(){
                            Toast.makeText(getApplicationContext(), getString(R.string.lb_forget_password_fail), Toast.LENGTH_LONG).show();
                        }
					});
				}
				// false when the login at a redirected server fails
				private boolean RedirectServiceForListener1()
				{
					// These device details go out as headers so GetServiceURL can choose addresses
					// for this device.
					m_serviceLogin.AddHeader("GetServiceURL_InternalModel", m_objDeviceInfo.GetInternalModel());
				    m_serviceLogin.AddHeader("GetServiceURL_ImageID", m_objDeviceInfo.GetImageID());
				    m_serviceLogin.AddHeader("GetServiceURL_Version", m_objDeviceInfo.GetVersionWithoutCDA());
				    m_serviceLogin.AddHeader("GetServiceURL_SubVersion", m_objDeviceInfo.GetSubVersion());
				    m_serviceLogin.AddHeader("GetServiceURL_CDAVersion", m_objDeviceInfo.GetCDAVersion());
				    m_serviceLogin.AddHeader("GetServiceURL_MCC", m_objDeviceInfo.GetSimMCC());
					m_serviceLogin.AddHeader("GetServiceURL_MNC", m_objDeviceInfo.GetSimMNC());
					
					// Falls back to the serial number when the device id is missing or empty; if
					// both are empty the header is left out.
					String strDeviceID = m_objDeviceInfo.GetDeviceID();
					if ( (strDeviceID == null) || strDeviceID.equals("") )
						strDeviceID = m_objDeviceInfo.GetSerialNumber();
					if ( (strDeviceID != null) && !strDeviceID.equals("") )
						m_serviceLogin.AddHeader("GetServiceURL_DeviceID", strDeviceID);
					
					DictionaryEntry<String, String>[]aryURL = m_serviceLogin.GetServiceURL();
					// Clearing right after GetServiceURL keeps these headers off later requests.
					m_serviceLogin.ClearHeader();

					// A null reply leaves both client URLs unchanged and still returns true.
					if( aryURL != null )
					{
						// Starting at Long.MAX_VALUE makes the first entry of each kind always
						// accepted, and <= lets a tie go to the later entry. Example: Ping values
						// 120, 80 and 80 select the third address.
						long lLoginResponse = Long.MAX_VALUE;
						long lserviceIMEIResponse = Long.MAX_VALUE;
						
						for( int i = 0 ; i < aryURL.length ; i++ )        
						{
							String strKey = aryURL[i].GetKey();
							String strURL = aryURL[i].GetValue();
							
							// A _Redirect_ entry becomes the only login address; log in there and resolve the services again.
							if( strKey.compareTo("_Redirect_") == 0 )
							{
								// Every "_Redirect_" in the value is replaced by "Login", giving
								// the address the login client uses from now on.
								m_serviceLogin.SetURL( strURL.replace("_Redirect_", "Login") );
								Log.d("AndroidFinder", "[ForgetPassword] m_serviceLogin.GetURL() (Redirect) " + m_serviceLogin.GetURL());

								// On the first redirect this cookie is still empty, so the
								// redirected login starts a new session.
								m_serviceLogin.SetCookieContainer(m_strCookieContainer);
								SetAccountResult = m_serviceLogin.SetAccount("Listener1","Listener1");
    	                        
								if(SetAccountResult == null)
								{
									// False makes processForgetPasswordThread treat the whole
									// Listener1 login as failed.
									return false;
								}
								else
								{
									if(SetAccountResult.equals("Success") == false)
									{
										return false;
									}
									else
									{
										
									}
								}
								
								//////////////////////////////////////////////Get Account Cookie
								m_strCookieContainer = m_serviceLogin.GetCookieContainer();
								// The new session cookie is shared with the device-finder and ping
								// clients, so every later call uses the redirected session.
								m_serviceDeviceFinder.SetCookieContainer(m_strCookieContainer);
		                        m_servicePing.SetCookieContainer(m_strCookieContainer);
		                        
								// Asks the redirected server for its addresses again, and entries
								// after this one in the current array are never examined. The
								// recursion ends when a reply has no _Redirect_ entry or a login
								// fails.
								return RedirectServiceForListener1();
							}
							else if( strKey.compareTo("Login") == 0 )
							{
								m_servicePing.SetURL(strURL);
								// Among Login entries, the address with the smallest Ping value
								// becomes the login URL.
								long lNew = m_servicePing.Ping();
								if( lNew <= lLoginResponse )
								{
									m_serviceLogin.SetURL(strURL);
									lLoginResponse = lNew;
								}
							}
							else if( strKey.compareTo("ServerPush") == 0 )
							{
								m_servicePing.SetURL(strURL);
								long lNew = m_servicePing.Ping();								
								if( lNew <= lserviceIMEIResponse )
								{									
									// ServerPush entries are ranked the same way to set the
									// device-finder client's URL.
									m_serviceDeviceFinder.SetURL(strURL);
									lserviceIMEIResponse = lNew;
								}
							}
						}
					}
					// Also returned when no Login or ServerPush entry matched, in which case the
					// clients keep their previous URLs.
					return true;
				}
			}).start();
		}
	}
	


}
