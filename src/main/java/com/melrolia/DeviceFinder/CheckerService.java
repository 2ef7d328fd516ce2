/*
 * Answers other components' question of whether an account may be removed, through an
 * IRemovalChecker binder. If the stored bind status is not exactly "true", removal is allowed at
 * once. Otherwise the service logs in with listener credentials and sends device headers to get
 * service URLs. It picks the Login and ServerPush URLs with the lowest ping, or follows a redirect
 * and starts over. It then asks the server whether the device's IMEI, serial number and Android ID
 * belong to an account. "NoAccount" sets the status to "false" and allows removal; any other
 * answer, including none, sets it to "true" and refuses. A refusal posts a toast, a broadcast and
 * stopSelf to the main thread.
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
import android.widget.Toast;

import com.melrolia.C2DMProxy.c2dm.IRemovalChecker;
import com.melrolia.DeviceFinder.Services.DeviceFinderWebService;
import com.melrolia.DeviceFinder.Services.DictionaryEntry;
import com.melrolia.DeviceFinder.Services.LoginWebService;
import com.melrolia.DeviceFinder.Services.PingWebService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

public class CheckerService extends Service {
   private Context context;
   /**
    * Created when the service is constructed, so posted work runs on the main thread rather than
    * the binder thread.
    */
   private final Handler m_objHandler = new Handler();
   DeviceInfo m_objDeviceInfo ;
   LoginWebService m_serviceLogin = null;
   DeviceFinderWebService m_serviceIMEI = null;
   PingWebService m_servicePing = new PingWebService();
   /**
    * Session cookies that pass from the login client to the IMEI and ping clients; they start
    * empty.
    */
   String m_strCookieContainer = "";
   String SetAccountResult = "";
   /**
    * Calls from other processes run on a binder thread, so the network requests below do not run
    * on the main thread.
    */
   private final IRemovalChecker.Stub m_objBinder = new IRemovalChecker.Stub() {
      @Override
      public boolean CanRemoveAccount() {
         return CanRemoveAccountInternal();
      }

      private boolean CanRemoveAccountInternal() {
         boolean blCanRemove = true;
         String strBindStatus = null;
         strBindStatus = DeviceFinderUtils.GetBindStatus(CheckerService.this);
         // A missing status counts as "false", which allows removal.
         if(strBindStatus == null)
         {
         	Log.d("AndroidFinder", "strBindStatus: null");
         	strBindStatus = "false";
         }
         // Any value other than exactly "true" allows removal without contacting the server.
         if(!strBindStatus.equals("true"))         	
         	blCanRemove=true;
         else
         {
        	 Log.d("AndroidFinder", "strBindStatus: "+strBindStatus);
        	 blCanRemove = false;
        	 m_objDeviceInfo = DeviceInfo.GetInstance(CheckerService.this);
        	 
        	// Both clients start from the same entry server base URL and differ only in the
        	// endpoint.
        	m_serviceLogin= new LoginWebService(ServerProperty.GetEnrtyServerURL(CheckerService.this,true) +"login.asmx");
        	
        	m_serviceIMEI = new DeviceFinderWebService(ServerProperty.GetEnrtyServerURL(CheckerService.this,true) +"ServerPush.asmx");
        	m_serviceLogin.SetCookieContainer(m_strCookieContainer);
        	SetAccountResult  = m_serviceLogin.SetAccount("LISTENER_ACCOUNT","LISTENER_PASSWORD");
        	// Logs in first, then lets RedirectService replace the URLs or follow a redirect
        	// before the IMEI client takes the cookies.
        	RedirectService();
        	
        	
        	// The cookies are read after RedirectService, so they include any login made while
        	// following a redirect.
        	m_serviceIMEI.SetCookieContainer(m_serviceLogin.GetCookieContainer());
        	
        	
            TelephonyManager objManager = (TelephonyManager) CheckerService.this.getSystemService(Context.TELEPHONY_SERVICE);
            String strIMEI = objManager.getDeviceId();
            String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");

            // The IMEI and serial number are joined with a dot: IMEI 123 and serial ABC give
            // "123.ABC", and a missing IMEI gives ".ABC".
            if (strIMEI == null || strIMEI.equals(""))
               strIMEI = "." + m_strSerialNumber;
            else
               strIMEI = strIMEI + "." + m_strSerialNumber;

            String strAndroidID = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // A null Android ID becomes an empty string; otherwise it is sent in upper case.
            if (strAndroidID == null)
               strAndroidID = "";
            else
               strAndroidID = strAndroidID.toUpperCase();
            
        	String response = m_serviceIMEI.QueryIMEIAccount(strIMEI,strAndroidID);
            
            if (response != null){
                   // Only the exact answer "NoAccount" unbinds; any other text keeps the device
                   // bound.
                   if (response.toString().equals("NoAccount")) {
                	   DeviceFinderUtils.SetBindStatus(CheckerService.this, "false");
                       strBindStatus = "false";
                       blCanRemove=true;
                    }
                    else
                    if (!response.toString().equals("NoAccount")) {
                 	   DeviceFinderUtils.SetBindStatus(CheckerService.this, "true");
                    	
                    	strBindStatus = "true";
                        blCanRemove=false;
                     }
               }
           else {
        	   // No answer at all also keeps the device bound and refuses removal.
        	   DeviceFinderUtils.SetBindStatus(CheckerService.this, "true");
        	   strBindStatus = "true";
               blCanRemove=false;
            }
        	 
            }
         if(strBindStatus.equals("false"))         	
          	{
         	 Log.d("AndroidFinder","strBindStatus: "+strBindStatus);
         	 blCanRemove=true;
          	}
         if (!blCanRemove) {
            // The toast must be shown on a thread with a looper, so it is posted to the main
            // thread. The method returns false right away without waiting for it.
            m_objHandler.post(new Runnable() {
               @Override
               public void run() {
                  try {
                     Toast.makeText(CheckerService.this, getString(R.string.CheckerService_CanNotRomoveAccount),
                           Toast.LENGTH_LONG).show();
                     Intent i = new Intent("com.melrolia.DeviceFinder.main_for_remove_account_from_setting");
                     sendBroadcast(i);
                     // The service stops itself after refusing.
                     stopSelf();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            });
            Log.d("AndroidFinder", "blCanRemove: false");
            return false;
         }         
         else
         Log.d("AndroidFinder", "blCanRemove: true");
         return true;
      }
      
      // Sends device details as headers, fetches a list of service URL entries, and then clears
      // the headers so that later calls do not carry them.
      private void RedirectService() {
          m_serviceLogin.AddHeader("GetServiceURL_InternalModel", m_objDeviceInfo.GetInternalModel());
          m_serviceLogin.AddHeader("GetServiceURL_ImageID", m_objDeviceInfo.GetImageID());
          m_serviceLogin.AddHeader("GetServiceURL_Version", m_objDeviceInfo.GetVersionWithoutCDA());
          m_serviceLogin.AddHeader("GetServiceURL_SubVersion", m_objDeviceInfo.GetSubVersion());
          m_serviceLogin.AddHeader("GetServiceURL_CDAVersion", m_objDeviceInfo.GetCDAVersion());
          m_serviceLogin.AddHeader("GetServiceURL_MCC", m_objDeviceInfo.GetSimMCC());
          m_serviceLogin.AddHeader("GetServiceURL_MNC", m_objDeviceInfo.GetSimMNC());

          String strDeviceID = m_objDeviceInfo.GetDeviceID();
          // Falls back to the serial number when there is no device ID; if both are empty, the
          // header is left out.
          if (strDeviceID == null || strDeviceID.equals("")) {
             strDeviceID = m_objDeviceInfo.GetSerialNumber();
          }
          if (strDeviceID != null && !strDeviceID.equals("")) {
             m_serviceLogin.AddHeader("GetServiceURL_DeviceID", strDeviceID);
          }

          Log.d("AndroidFinder", "Project: " + m_objDeviceInfo.GetInternalModel());
          Log.d("AndroidFinder", "Model: " + m_objDeviceInfo.GetImageID());
          Log.d("AndroidFinder", "Version: " + m_objDeviceInfo.GetVersionWithoutCDA());

          DictionaryEntry<String, String> aryURL[] = m_serviceLogin.GetServiceURL();
          m_serviceLogin.ClearHeader();

          if (aryURL != null) {
             // Both best values start at Long.MAX_VALUE, so the first ping of each kind always
             // wins. Because the test is <=, ties go to the later entry: Login pings of 80 then 80
             // pick the second URL.
             long lLoginResponse = Long.MAX_VALUE;
             long lserviceIMEIResponse = Long.MAX_VALUE;
             long lNew = 0;

             // pick the fastest responding Login and ServerPush URLs, or follow a redirect
             for (int i = 0; i < aryURL.length; i++) {
                String strKey = aryURL[i].GetKey();
                String strURL = aryURL[i].GetValue();

                // A redirect entry takes priority over all later entries. Its URL, with
                // "_Redirect_" replaced by "Login", becomes the new login URL, and the login is
                // redone there.
                if (strKey.compareTo("_Redirect_") == 0) {
                	m_serviceLogin.SetURL(strURL.replace("_Redirect_", "Login"));
                   Log.d("AndroidFinder", "[RemoteFileControl] m_serviceLogin.GetURL() (Redirect) " + m_serviceLogin.GetURL());
                   m_serviceLogin.SetCookieContainer(m_strCookieContainer);
                   SetAccountResult = m_serviceLogin.SetAccount("LISTENER_ACCOUNT","LISTENER_PASSWORD");
                   // A result other than "Success" is only logged and the redirect goes on; a null
                   // result ends the method and keeps the current URLs.
                   if (SetAccountResult != null) {
                    if(!SetAccountResult.equals("Success"))
                    {
                      Log.d("AndroidFinder", "SetAccountResult is not success");
                    }
                } else if (SetAccountResult == null) {
                    Log.d("AndroidFinder", "SetAccountResult is null");
                    return;
                }
                   // The new session cookies go to the IMEI and ping clients before
                   // RedirectService calls itself against the redirected server.
                   m_strCookieContainer = m_serviceLogin.GetCookieContainer();
                   m_serviceIMEI.SetCookieContainer(m_strCookieContainer);
                   m_servicePing.SetCookieContainer(m_strCookieContainer);
                   RedirectService();
                   return;
                }
                else if (strKey.compareTo("Login") == 0) {
                   m_servicePing.SetURL(strURL);
                   // The shared ping client is pointed at each candidate URL in turn, and a lower
                   // returned value counts as faster.
                   lNew = m_servicePing.Ping();
                   if (lNew <= lLoginResponse) {
                	   m_serviceLogin.SetURL(strURL);
                      lLoginResponse = lNew;
                   }
                }
                else if (strKey.compareTo("ServerPush") == 0) {
                   m_servicePing.SetURL(strURL);
                   lNew = m_servicePing.Ping();
                   if (lNew <= lserviceIMEIResponse) {
                	   // The IMEI client keeps the ServerPush URL with the lowest ping value seen
                	   // so far.
                	   m_serviceIMEI.SetURL(strURL);
                      lserviceIMEIResponse = lNew;
                   }
                }
             }
          } else
        	  Log.d("AndroidFinder", "aryURL is null");
       }
      
   };

   @Override
   public IBinder onBind(Intent intent) {
      return m_objBinder;
   }
}
