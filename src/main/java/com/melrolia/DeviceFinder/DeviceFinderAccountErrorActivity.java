/*
 * Lets the user release device protection after the phone's account has changed: a hint screen
 * leads to a form showing the account name and a password box. Sending the form runs the server
 * exchange on a worker thread. It logs in with a fixed listener account and lets RedirectService
 * pick server URLs and share the session cookie. It then logs in with the user's credentials and
 * deactivates only if the server maps this device to that account. Result codes go to mHandler,
 * which dismisses the progress dialog and shows a toast on the main thread.
 */
package com.melrolia.DeviceFinder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.C2DMProxy.c2dm.IAccountProvider;
import com.melrolia.DeviceFinder.Services.DeviceFinderWebService;
import com.melrolia.DeviceFinder.Services.DictionaryEntry;
import com.melrolia.DeviceFinder.Services.LoginWebService;
import com.melrolia.DeviceFinder.Services.PingWebService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

public class DeviceFinderAccountErrorActivity extends Activity {
	Button btn_confirmDeactive;
	private Context context;
	LoginWebService m_serviceLogin = null;
	DeviceFinderWebService m_serviceIMEI = null;
	PingWebService m_servicePing = new PingWebService();
	/**
	 * Session cookie shared by the login, device-query and ping services; RedirectService
	 * refreshes it after each login and hands it to all three.
	 */
	String m_strCookieContainer = "";
	DeviceInfo m_objDeviceInfo;
	/**
	 * Latest SetAccount reply; the form branches on "Success" and "CheckAccountFail".
	 */
	String SetAccountResult = "";
	public ProgressDialog progressDialog;
	private CheckBox myBox;
	public EditText inputPassword;
	private Button btn_Deactive;
	private Button btn_Clear;
	static TextView field_Account;
	/**
	 * strPassword must be set before RedirectService runs, because its closing login reads
	 * strAccount and strPassword.
	 */
	String strAccount,strPassword;
	private IAccountProvider service = null;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			context = this;
			m_objDeviceInfo = DeviceInfo.GetInstance(context);
			m_serviceLogin = new LoginWebService(ServerProperty.GetEnrtyServerURL(this, true)+"login.asmx");
			m_serviceIMEI = new DeviceFinderWebService(ServerProperty.GetEnrtyServerURL(this, true)+"ServerPush.asmx");
			progressDialog  = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			// Uses the first account of type com.melrolia.account as the account to deactivate; with
			// none, as after the account was removed, the form shows and sends "".
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.melrolia.account");
			strAccount = accounts.length != 0 ? accounts[0].name : "";
			new Thread(new Runnable() {
				
		        @Override
		        public void run() {
		                try { 
		                	// The worker holds the svcConn lock while it binds. wait releases the
		                	// lock so onServiceConnected, which runs on the main thread, can set
		                	// service and notify. The 2000 ms timeout bounds the wait if no
		                	// connection arrives.
		                	synchronized (svcConn) {
			                        service = null;
			                        Intent service_intent = new Intent("com.melrolia.C2DMProxy.c2dm.intent.IAccountProvider");
			                        DeviceFinderAccountErrorActivity.this.bindService(service_intent, svcConn, Context.BIND_AUTO_CREATE);
			                        try {
			                                svcConn.wait(2*1000);
			                                Log.e("AndroidFinder", "after svcConn.wait()");
			                                if(service==null) Log.e("AndroidFinder", "no service is bound");
			                                // a binder that arrived, a bind still pending and one refused are all released
			                                DeviceFinderAccountErrorActivity.this.unbindService(svcConn);
			                                Log.e("AndroidFinder", "unbindService");
			                        } catch (Exception e) {
			                        	e.printStackTrace();
			                        }
		                	}
		                } catch (Exception e) {
		                	e.printStackTrace();
		                }
		        }
			   }).start();		       
			setContentView(R.layout.main_for_account_error_hint);
			findViewsForAccountError();
		}
		
	  /**
	   * Callbacks for the IAccountProvider binding; a connection publishes the binder under the
	   * same lock the binding thread waits on.
	   */
	  private ServiceConnection svcConn = new ServiceConnection() 
	  {
		public void onServiceConnected(ComponentName className, IBinder binder) {
				Log.d("AndroidFinder", "IAccountProvider onServiceConnected()");
				synchronized (svcConn) {
					service = IAccountProvider.Stub.asInterface(binder);
					svcConn.notify();
				}
		}
		public void onServiceDisconnected(ComponentName className) {
				Log.d("AndroidFinder", "onServiceDisconnected");
				service = null;
		}
	  };
	
      /**
       * When the user leaves with Home or a similar action, the activity closes instead of keeping
       * the form in the background.
       */
      @Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		finishActivity();
	}

	private void finishActivity() {
		finish();
	}

	private void findViewsForAccountError() {
		btn_confirmDeactive = (Button) findViewById(R.id.btnReleaseProtect);
		btn_confirmDeactive.setOnClickListener(btnReleaseProtect);

	}

	private OnClickListener btnReleaseProtect = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// setContentView replaces the whole view tree, so the form's views are looked up and
			// their listeners attached only after the new layout is set.
			setContentView(R.layout.main_for_deactive_protect_account_error);
			findViewsdeactive_protect_account_error();
			setBoxListeners();
		}

		private OnClickListener deactive = new OnClickListener() {
			public void onClick(View v) {
				// The progress dialog appears only for a non-empty password, but the worker starts
				// either way. The empty case returns as account_pw_empty, and any exception from
				// the network calls becomes switch_off_fail.
				if (!inputPassword.getText().toString().equals("")){
				progressDialog.setMessage(getString(R.string.progress_dialog));
				progressDialog.show();}
				new Thread(new Runnable() {
					public void run() {						
						try{
						processReleaseProtect_AccountChanged();
						}catch(Exception e){
							e.printStackTrace();
							mHandler.sendEmptyMessage(DeviceFinderUtils.switch_off_fail);
						}
					}
				}).start();
			}
		};

		private OnClickListener clearInput = new OnClickListener() {
			public void onClick(View v) {
				inputPassword.setText("");
			}
		};

		private void findViewsdeactive_protect_account_error() {
			btn_Deactive = (Button) findViewById(R.id.btnSend_forDeactive_changed);
			btn_Clear = (Button) findViewById(R.id.btnClear_forDeactive_changed);
			field_Account = (TextView) findViewById(R.id.textview_Account_forDeactive);
			myBox = (CheckBox) findViewById(R.id.checkBox1);
			inputPassword = (EditText) findViewById(R.id.editTextPassword_forDeactive_changed);
			field_Account.setText(strAccount);
			
			btn_Deactive.setOnClickListener(deactive);
			btn_Clear.setOnClickListener(clearInput);
		}

		private void setBoxListeners() {
			myBox.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Checked shows the password as plain text. The monospace typeface is set
					// again after each input-type change so both modes keep the same font.
					if (myBox.isChecked()) {
						inputPassword.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						inputPassword.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					inputPassword.setTypeface(Typeface.MONOSPACE);
				}
			});
		}

		private void processReleaseProtect_AccountChanged() {
			TelephonyManager objManager = (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
			String strIMEI = objManager.getDeviceId();			
			String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");
			// The device key joins the IMEI and the ro.serialno property with a dot, e.g. IMEI
			// "123" and serial "AB" give "123.AB"; with no IMEI it becomes ".AB".
			if (strIMEI == null || strIMEI.equals("")){
				strIMEI = "." + m_strSerialNumber;
			}
			else{
				strIMEI = strIMEI + "." + m_strSerialNumber;
			}
			// A missing Android ID is sent as an empty string; otherwise it is upper-cased.
			String strAndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			if (strAndroidID == null) strAndroidID = "";
			else strAndroidID = strAndroidID.toUpperCase();
			if (!inputPassword.getText().toString().equals(""))
			{
				String strAccount_forDeactive = strAccount;
				String strPassword_forDeactive  = inputPassword.getText().toString();
				// Kept in the field so that the closing SetAccount inside RedirectService logs in
				// with these credentials.
				strPassword = inputPassword.getText().toString();
				
				m_serviceLogin.SetCookieContainer(m_strCookieContainer);
				// A login with the fixed listener account obtains a session cookie before the
				// device-query service and the URL lookup need one.
				SetAccountResult = m_serviceLogin.SetAccount("Listener1", "Listener1");
				// Don't care about the SetAccount result 
				m_serviceIMEI.SetCookieContainer(m_serviceLogin.GetCookieContainer());
				Log.d("AndroidFinder","RedirectService 006");
				RedirectService();
				// This login repeats against whatever Login URL RedirectService chose, and its
				// reply, not the ones inside RedirectService, drives the branches below.
				SetAccountResult = m_serviceLogin.SetAccount(strAccount_forDeactive, strPassword_forDeactive);
				// Connectivity is checked only after the calls; with no usable network the outcome
				// is reported as without_internet whatever the replies were.
				if(haveInternet()){
				if (SetAccountResult != null){
					if (SetAccountResult.equals("Success")){
						// Only deactivate when the account registered for this device matches the logged-in account
						String strTargetAccount = m_serviceIMEI.QueryIMEIAccount(strIMEI, strAndroidID);
						if (strTargetAccount != null){
							if (strTargetAccount.equals(strAccount_forDeactive))
							{
								// On a match the server deactivates protection, the local bind
								// status becomes "false", the status notification is cancelled and
								// the activity finishes. The success message is posted before
								// finish.
								m_serviceIMEI.DeactiveProtect(strIMEI, strAccount_forDeactive);
								mHandler.sendEmptyMessage(DeviceFinderUtils.account_disable_protect_success_account_changed);
								DeviceFinderUtils.SetBindStatus(DeviceFinderAccountErrorActivity.this, "false");
								NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								mNM.cancel(1109009);
								finish();
							}
							else{
								mHandler.sendEmptyMessage(DeviceFinderUtils.switch_off_fail);
							}
						}
						else{
							mHandler.sendEmptyMessage(DeviceFinderUtils.switch_off_fail);
						}
					}
					else if (SetAccountResult.equals("CheckAccountFail"))
					{
						mHandler.sendEmptyMessage(DeviceFinderUtils.account_disable_protect_fail);
					}
				}else{					
					mHandler.sendEmptyMessage(DeviceFinderUtils.switch_off_fail);					  
				 }} else
					{
						mHandler.sendEmptyMessage(DeviceFinderUtils.without_internet);
					}
			}
			else{
				mHandler.sendEmptyMessage(DeviceFinderUtils.account_pw_empty);
			}
			
		}

	};

	/**
	 * Created on the main thread, so codes posted from the worker are handled there, where
	 * dismissing the dialog and showing toasts is allowed. Each handled code dismisses the
	 * progress dialog first.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DeviceFinderUtils.account_pw_empty) {
				progressDialog.dismiss();
				Toast.makeText(DeviceFinderAccountErrorActivity.this, getString(R.string.account_pw_empty),Toast.LENGTH_SHORT).show();
			} else if (msg.what == DeviceFinderUtils.switch_off_fail) {
				progressDialog.dismiss();
				Toast.makeText(DeviceFinderAccountErrorActivity.this, getString(R.string.account_disable_protect_fail),Toast.LENGTH_SHORT).show();
			} else if (msg.what == DeviceFinderUtils.account_disable_protect_fail) {
				progressDialog.dismiss();
				Toast.makeText(DeviceFinderAccountErrorActivity.this, getString(R.string.account_disable_protect_fail),Toast.LENGTH_SHORT).show();
			}else if(msg.what == DeviceFinderUtils.account_disable_protect_success_account_changed){
				 progressDialog.dismiss();
				 Toast.makeText(DeviceFinderAccountErrorActivity.this, getString(R.string.account_disable_protect_success), Toast.LENGTH_SHORT).show();
				 NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				 mNM.cancel(1109009);
			}else if (msg.what == DeviceFinderUtils.without_internet) {
				progressDialog.dismiss();
				Toast.makeText(DeviceFinderAccountErrorActivity.this, getString(R.string.lb_waiting_for_network),Toast.LENGTH_SHORT).show();
			}
		}
	};
	/* checks whether a network connection is available */
	private boolean haveInternet() {

	        // True only when an active network exists and reports both connected and available; a
	        // null active network counts as offline.
	        boolean result = false;
	        ConnectivityManager connManager =( ConnectivityManager ) getSystemService ( Context.CONNECTIVITY_SERVICE );
	       NetworkInfo info = connManager.getActiveNetworkInfo();
	       if ( info == null || !info.isConnected ())
	       {
	     	    result = false;
	       } else {
	     	    if (!info.isAvailable())
	          {
	     	    	result = false;
	          } else {
	     	     result = true;
	          }
	       }

	       return result;
	 }
	
	/**
	 * Sends headers describing the device to GetServiceURL, then chooses service URLs from the
	 * returned key/value entries. It ends with a login as strAccount whose cookie goes to all
	 * three services.
	 */
	private void RedirectService()
	{
		m_serviceLogin.AddHeader("GetServiceURL_InternalModel", m_objDeviceInfo.GetInternalModel());
		m_serviceLogin.AddHeader("GetServiceURL_ImageID", m_objDeviceInfo.GetImageID());
		m_serviceLogin.AddHeader("GetServiceURL_Version", m_objDeviceInfo.GetVersionWithoutCDA());
		m_serviceLogin.AddHeader("GetServiceURL_SubVersion",m_objDeviceInfo.GetSubVersion());
		m_serviceLogin.AddHeader("GetServiceURL_CDAVersion", m_objDeviceInfo.GetCDAVersion());
		m_serviceLogin.AddHeader("GetServiceURL_MCC", m_objDeviceInfo.GetSimMCC());
		m_serviceLogin.AddHeader("GetServiceURL_MNC", m_objDeviceInfo.GetSimMNC());

		// The device ID header falls back to the serial number and is omitted when both are empty.
		String strDeviceID = m_objDeviceInfo.GetDeviceID();
		if (strDeviceID == null || strDeviceID.equals("")){
			strDeviceID = m_objDeviceInfo.GetSerialNumber();
		}

		if(strDeviceID != null && !strDeviceID.equals("")){
			m_serviceLogin.AddHeader("GetServiceURL_DeviceID", strDeviceID);
		}
		
		Log.d("AndroidFinder","Project: "+m_objDeviceInfo.GetInternalModel());
		Log.d("AndroidFinder","Model: "+m_objDeviceInfo.GetImageID());
		Log.d("AndroidFinder","Version: "+m_objDeviceInfo.GetVersionWithoutCDA());
		DictionaryEntry<String, String>[] aryURL = m_serviceLogin.GetServiceURL();
		// Headers are cleared right after the lookup so later calls on the login service no longer
		// send them.
		m_serviceLogin.ClearHeader();
		
		if (aryURL != null)
		{
			long lLoginResponse = Long.MAX_VALUE;
			long lserviceIMEIResponse = Long.MAX_VALUE;
			for (int i = 0; i < aryURL.length; i++)
			{
				long lNew;
				String strKey = aryURL[i].GetKey();
				String strURL = aryURL[i].GetValue();
				// A _Redirect_ entry means the lookup must be repeated on another server. Its URL,
				// with _Redirect_ replaced by Login, becomes the login URL, and a listener login
				// there refreshes the cookie before the recursion. The break drops the remaining
				// entries. A null reply returns at once and skips the closing login.
				if (strKey.compareTo("_Redirect_") == 0){
					m_serviceLogin.SetURL(strURL.replace("_Redirect_", "Login"));
					Log.d("AndroidFinder","[RemoteFileControl] m_serviceLogin.GetURL() (Redirect) " + m_serviceLogin.GetURL());
					m_serviceLogin.SetCookieContainer(m_strCookieContainer);
					SetAccountResult = m_serviceLogin.SetAccount("Listener1", "Listener1");
					if (SetAccountResult != null)
					{
						if (SetAccountResult.equals("Success")){
						}else{
							Log.d("AndroidFinder","SetAccountResult is not success");
						}
					}else if (SetAccountResult == null){
						Log.d("AndroidFinder","SetAccountResult is null");
						return;
					}
					m_strCookieContainer = m_serviceLogin.GetCookieContainer();
					m_serviceIMEI.SetCookieContainer(m_strCookieContainer);
					m_servicePing.SetCookieContainer(m_strCookieContainer);

					RedirectService();
					break;
				}
				else if (strKey.compareTo("Login") == 0){
					m_servicePing.SetURL(strURL);
					lNew = m_servicePing.Ping();
					// Among several Login entries the one with the smallest ping time wins. With
					// <=, a tie goes to the later entry: pings of 120, 80 and 80 choose the third.
					if (lNew <= lLoginResponse){
						m_serviceLogin.SetURL(strURL);
						lLoginResponse = lNew;
					}
				}
				else if (strKey.compareTo("ServerPush") == 0){
					m_servicePing.SetURL(strURL);
					lNew = m_servicePing.Ping();
					// ServerPush entries are ranked the same way to choose the device-query
					// service URL.
					if (lNew <= lserviceIMEIResponse){
						m_serviceIMEI.SetURL(strURL);
						lserviceIMEIResponse = lNew;
					}
				}
			}
			// Runs after the loop at every recursion level, including after a redirect returns, so
			// the final session and cookie belong to the user's account.
			SetAccountResult = m_serviceLogin.SetAccount(strAccount, strPassword);
			m_strCookieContainer = m_serviceLogin.GetCookieContainer();
			m_serviceIMEI.SetCookieContainer(m_strCookieContainer);
			m_servicePing.SetCookieContainer(m_strCookieContainer);
		}
		else{
			Log.d("AndroidFinder","aryURL is null");
		}
	}
		
}
