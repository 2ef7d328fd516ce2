/*
 * Lets the user release this device's protection after its account was removed in system settings,
 * by entering that account's password. onCreate reads the first account of the app's type, builds
 * the login and server-push web-service clients, and briefly binds to IAccountProvider on a
 * background thread. The screen first shows a hint with one button; that button swaps in a
 * password form whose Send button runs processReleaseProtect_AccountChanged on a worker thread.
 * That method logs in, calls RedirectService to pick server URLs, asks the server which account
 * tracks this device, and deactivates protection when it matches or reports "NoAccount". Results
 * come back as message codes to mHandler, which shows toasts on the UI thread. The
 * m_strCookieContainer session string is shared by the login, server-push and ping clients.
 */
package com.melrolia.DeviceFinder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class DeviceFinderRemoveAccountFromSetting extends Activity {
	/**
	 * Static, so it is shared by every instance; created in onCreate, shown by Send, dismissed by
	 * mHandler's failure codes and in onDestroy.
	 */
	static public ProgressDialog  progressDialog = null; 
	public EditText      inputPassword;
	private Context      context;
	private Button       btn_Clear;
	private Button       btn_Deactive;
	private mReceiver                 mReceiver = null;
	Button               btn_confirmDeactive;
	DeviceFinderWebService m_serviceIMEI = null;     
	LoginWebService      m_serviceLogin = null;
	PingWebService       m_servicePing = new PingWebService( );
	DeviceInfo           m_objDeviceInfo;
	/**
	 * Session cookie passed between the three web-service clients; starts empty and is replaced by
	 * RedirectService after each login.
	 */
	String               m_strCookieContainer = "";
	/**
	 * Last login reply: "Success" and "CheckAccountFail" are the replies tested, and null means no
	 * reply.
	 */
	String               SetAccountResult = "";
	/**
	 * Stays empty when the device has no account of the app's type, and the password form then
	 * shows an empty account name.
	 */
	String               strAccount = "";
	private IAccountProvider service = null;
	/**
	 * Serves as both the connection callback and the monitor the binding thread in onCreate waits
	 * on.
	 */
	private ServiceConnection svcConn = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			Log.d("AndroidFinder", "IAccountProvider onServiceConnected()");
			// notify() may only be called while holding svcConn's monitor, otherwise it throws
			// IllegalMonitorStateException.
			synchronized (svcConn)
			{
				service = IAccountProvider.Stub.asInterface(binder);
    			svcConn.notify();
			}
		}
	 
		public void onServiceDisconnected(ComponentName className)
		{
			Log.d("AndroidFinder", "onServiceDisconnected");
			service = null;
		}
	};

		   
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        m_objDeviceInfo = DeviceInfo.GetInstance(context);
        m_serviceLogin = new LoginWebService(ServerProperty.GetEnrtyServerURL(this,true) + "login.asmx");
        m_serviceIMEI = new DeviceFinderWebService(ServerProperty.GetEnrtyServerURL(this,true) + "ServerPush.asmx");
        progressDialog = new ProgressDialog(DeviceFinderRemoveAccountFromSetting.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialogForgetPWTextClick = new ProgressDialog(DeviceFinderRemoveAccountFromSetting.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

		// set strAccount from the first device account
		{
			// Only the first account returned is used, even when several exist.
			Account[] aryAccounts = AccountManager.get(this).getAccountsByType("com.melrolia.account");
		    if (aryAccounts.length != 0)
		    	strAccount = aryAccounts[0].name;
		}
		// Binding runs on its own thread because onServiceConnected is delivered on the main
		// thread, so waiting there would block the callback being waited for.
		new Thread(new Runnable()
		{
			public void run(){
				try
				{
					synchronized(svcConn)
					{
						service =null;
						bindService(new Intent("com.melrolia.C2DMProxy.c2dm.intent.IAccountProvider"), svcConn, BIND_AUTO_CREATE);
						try
						{
							// wait releases the monitor so onServiceConnected can enter its
							// synchronized block; it returns on notify or after 2000 ms, and
							// service is null in the timeout case.
							svcConn.wait(2000);
							Log.e("AndroidFinder", "after svcConn.wait()");			
							if (service == null)
							{
								Log.e("AndroidFinder", "no service is bound");			
								unbindService(svcConn);
							}
							else
							{
								unbindService(svcConn);
								Log.e("AndroidFinder", "unbindService");			
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		).start();
		
        setContentView(R.layout.main_for_account_error_hint);
        findViewsForAccountError();        

        // Guarded so the receiver is registered once even though onResume repeats the check;
        // onDestroy unregisters it.
        if(mReceiver == null)
			initIntentFilter();
    }
    
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
    public void onResume() {
        super.onResume();
        Log.d("AndroidFinder", "DeviceFinder DeviceFinderRemoveAccountFromSetting - onResume");
        // Only the exact strings "False" and "false" trigger the restart; any other value keeps
        // this screen.
        String strBindStatus = DeviceFinderUtils.GetCallFromRemoveAccount(this);
        if(strBindStatus.equals("False")||strBindStatus.equals("false"))
        {
        	Log.d("AndroidFinder", "DeviceFinder DeviceFinderRemoveAccountFromSetting - onResume - CallFromRemoveAccount is false, restart DeviceFinder");
        	Intent i = new Intent(Intent.ACTION_MAIN);
        	i.setClass(context, DeviceFinderActivity.class);
        	// These flags start DeviceFinderActivity as the root of a fresh task.
        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	context.startActivity(i);
        }
        
        if(mReceiver == null)
			initIntentFilter();
    }
    
    private void finishActivity()
    {
		finish();
    }
    /**
     * Both dialogs are dismissed here because an activity destroyed with a dialog still showing
     * leaks its window.
     */
    public void onDestroy(){
    	Log.d("AndroidFinder", "on DeviceFinderRemoveAccountFromSetting Destroy");
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if(progressDialogForgetPWTextClick != null && progressDialogForgetPWTextClick.isShowing()){
			progressDialogForgetPWTextClick.dismiss();
		}
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
    	super.onDestroy();
    }

    private void findViewsForAccountError()
    {
    	btn_confirmDeactive = (Button)findViewById(R.id.btnReleaseProtect);
    	btn_confirmDeactive.setOnClickListener(btnReleaseProtect);

    }

    /**
     * Replaces the whole content view, so the hint layout's views are gone and the password form's
     * views must be looked up again.
     */
    private View.OnClickListener btnReleaseProtect = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setContentView(R.layout.main_for_deactive_remove_account_from_setting);
			findViewsdeactive_protect_account_error();
			setBoxListeners();
		}

		private void setBoxListeners() {
			
			// toggles between visible and hidden password input
			myBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The checkbox state decides whether the password shows as plain text or as
					// masked dots.
					if ( myBox.isChecked() == true )
					{
						inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
					else
					{
						inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					// Set in both branches so the field keeps one font whichever input type was
					// just applied.
					inputPassword.setTypeface(Typeface.MONOSPACE);
				}
			});
			
		}

		// Must run after the deactive layout is set, or findViewById returns null for these ids.
		private void findViewsdeactive_protect_account_error(){
	    	btn_Deactive = (Button)findViewById(R.id.btnSend_forDeactive_changed);
	    	btn_Clear = (Button)findViewById(R.id.btnClear_forDeactive_changed);
	    	field_Account = (TextView)findViewById(R.id.textview_Account_forDeactive);
	    	myBox = (CheckBox)findViewById(R.id.checkBox1);
	    	ForgetPassWord_Text = (TextView)findViewById(R.id.textViewForgetPassWord);
	    	inputPassword = (EditText)findViewById(R.id.editTextPassword_forDeactive_changed);
	    	
	    	field_Account.setText(strAccount);
	    	btn_Deactive.setOnClickListener(deactive);
	    	btn_Clear.setOnClickListener(clearInput);
		}
		private View.OnClickListener deactive = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show progress dialog while the password is being checked
				if(!inputPassword.getText().toString().equals(""))
				{
					progressDialog.setMessage(getString(R.string.progress_dialog));
					progressDialog.show();
				}
				// Network calls run off the UI thread; any exception they throw is turned into
				// switch_off_fail.
				new Thread(new Runnable(){
					public void run(){
						try
						{
							processReleaseProtect_AccountChanged();	
						}
						catch(Exception e)
						{
							e.printStackTrace();
							mHandler.sendEmptyMessage(DeviceFinderUtils.switch_off_fail);
						}
					}
				}).start();
			}
		};
		private View.OnClickListener clearInput = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputPassword.setText("");
			}
		};
		
    };
	/**
	 * Runs on the worker thread. It builds the device key, logs in, redirects, queries the
	 * tracking account and posts one result code to mHandler, or none for an unrecognised login
	 * reply.
	 */
	private void processReleaseProtect_AccountChanged()
	{
		TelephonyManager objManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	String strIMEI = objManager.getDeviceId();
    	String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");

    	// Key is IMEI plus "." plus serial: IMEI "123" with serial "ABC" gives "123.ABC", and a
    	// missing IMEI gives ".ABC".
    	if (strIMEI == null || strIMEI.equals("")){
    		strIMEI = "." + m_strSerialNumber;
    	}
    	else{
    		strIMEI = strIMEI + "." + m_strSerialNumber;
    	}
    	// A null Android ID becomes "", and any other value is upper-cased before it is sent to
    	// the server.
    	String strAndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    	if(strAndroidID == null)
    		strAndroidID = "";
    	else
    		strAndroidID = strAndroidID.toUpperCase();
		
		if(!inputPassword.getText().toString().equals("")){
			String strAccount_forDeactive = strAccount;
			String strPassword_forDeactive = inputPassword.getText().toString();
			
			// Saved in the field because RedirectService ends by logging in again with strAccount
			// and strPassword.
			strPassword = inputPassword.getText().toString();
			
			// Order matters: a login with the fixed "Listener1" pair supplies the cookie for
			// GetServiceURL, RedirectService then picks servers, and the user's credentials are
			// checked last against the chosen login URL.
			m_serviceLogin.SetCookieContainer(m_strCookieContainer);
			SetAccountResult = m_serviceLogin.SetAccount("Listener1", "Listener1");
			m_serviceIMEI.SetCookieContainer(m_serviceLogin.GetCookieContainer());
					
			Log.d("AndroidFinder", "RedirectService 006");
			RedirectService();
			
			SetAccountResult = m_serviceLogin.SetAccount(strAccount_forDeactive, strPassword_forDeactive);
			
			// Connectivity is checked only after the login calls, so an offline device still
			// attempts them before without_internet is reported.
			if (haveInternet()) 
			{
				if (SetAccountResult != null)
				{	
					if(SetAccountResult.equals("Success"))
					{
						// Check server's tracking account is same with current account
						String strReply_Tracking_Account = m_serviceIMEI.QueryIMEIAccount(strIMEI, strAndroidID);
						// A reply equal to the account deactivates protection with the success
						// message, "NoAccount" also deactivates with its own message, and any
						// other reply fails.
						if(strReply_Tracking_Account != null)
						{
							if( strReply_Tracking_Account.equals(strAccount_forDeactive) )
							{
								m_serviceIMEI.DeactiveProtect(strIMEI, strAccount_forDeactive);
								mHandler.sendEmptyMessage(DeviceFinderUtils.account_disable_protect_success_account_changed);
								DeviceFinderUtils.SetBindStatus(DeviceFinderRemoveAccountFromSetting.this, "false");
								NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								nm.cancel(1109009);
								DeviceFinderUtils.SetCallFromRemoveAccount(context, "false");
								// Both success paths clear the bind status and the remove-account
								// flag, cancel notification 1109009 and finish; their handler
								// codes leave the progress dialog to onDestroy.
								finish();
							}

							else if( strReply_Tracking_Account.equals("NoAccount"))
							{
								m_serviceIMEI.DeactiveProtect(strIMEI, strAccount_forDeactive);
								mHandler.sendEmptyMessage(DeviceFinderUtils.protect_has_been_remove_by_server);
								DeviceFinderUtils.SetBindStatus(DeviceFinderRemoveAccountFromSetting.this, "false");
								NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								nm.cancel(1109009);
								DeviceFinderUtils.SetCallFromRemoveAccount(context, "false");
								finish();
							}
							else
							{
								mHandler.sendEmptyMessage(DeviceFinderUtils.switch_off_fail);
							}
						
						}
						else
						{ 
							mHandler.sendEmptyMessage(DeviceFinderUtils.switch_off_fail);
						
						}
					}
					else if(SetAccountResult.equals("CheckAccountFail"))
					{
						mHandler.sendEmptyMessage(DeviceFinderUtils.account_disable_protect_fail);
					}
				}
				else
				{
					mHandler.sendEmptyMessage(DeviceFinderUtils.switch_off_fail);
				}
			}
			else
			{
				// network is offline
				mHandler.sendEmptyMessage(DeviceFinderUtils.without_internet);
			}
		}
		else{
			mHandler.sendEmptyMessage(DeviceFinderUtils.account_pw_empty);
		}
		
	}
	// Handler for empty password, fail, success and offline results
	Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            if (msg.what == DeviceFinderUtils.account_pw_empty) { 
            	progressDialog.dismiss();
                Toast.makeText(
                		DeviceFinderRemoveAccountFromSetting.this, 
                		getString(R.string.account_pw_empty), 
                		Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == DeviceFinderUtils.switch_off_fail) {
            	progressDialog.dismiss();
                Toast.makeText(DeviceFinderRemoveAccountFromSetting.this,
                		getString(R.string.account_disable_protect_fail), 
                		Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == DeviceFinderUtils.account_disable_protect_fail) {
            	progressDialog.dismiss();
                Toast.makeText(DeviceFinderRemoveAccountFromSetting.this,
                		getString(R.string.account_disable_protect_fail), 
                		Toast.LENGTH_SHORT).show();
            }	
            else if (msg.what == DeviceFinderUtils.account_disable_protect_success_account_changed) {
                Toast.makeText(DeviceFinderRemoveAccountFromSetting.this,
                		getString(R.string.account_disable_protect_success), 
                		Toast.LENGTH_SHORT).show();
                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(1109009);
            }
            else if (msg.what == DeviceFinderUtils.without_internet) {
            	progressDialog.dismiss();
                Toast.makeText(DeviceFinderRemoveAccountFromSetting.this,
                		getString(R.string.lb_waiting_for_network), 
                		Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == DeviceFinderUtils.protect_has_been_remove_by_server) {
                Toast.makeText(DeviceFinderRemoveAccountFromSetting.this,
                		getString(R.string.account_disable_protect_success), 
                		Toast.LENGTH_SHORT).show();
                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(1109009);
            }

        }
    };
    
	/**
	 * True only when there is an active network that is both connected and available.
	 */
	private boolean haveInternet() {  
		boolean result = false;  
		ConnectivityManager connManager =                
			(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {  
			if (info.isAvailable()) {  
				result = true;  
			}  
			else{result = false;}  
		}
		else{result = false;}  
		return result;  
	}	
	
	// Resolves the login and server push URLs from the remote config server
	private void RedirectService()
	{
		m_serviceLogin.AddHeader("GetServiceURL_InternalModel",m_objDeviceInfo.GetInternalModel());
		m_serviceLogin.AddHeader("GetServiceURL_ImageID",m_objDeviceInfo.GetImageID());
		m_serviceLogin.AddHeader("GetServiceURL_Version",m_objDeviceInfo.GetVersionWithoutCDA());
		m_serviceLogin.AddHeader("GetServiceURL_SubVersion",m_objDeviceInfo.GetSubVersion());
		m_serviceLogin.AddHeader("GetServiceURL_CDAVersion",m_objDeviceInfo.GetCDAVersion());
		m_serviceLogin.AddHeader("GetServiceURL_MCC",m_objDeviceInfo.GetSimMCC());
		m_serviceLogin.AddHeader("GetServiceURL_MNC",m_objDeviceInfo.GetSimMNC());
		
        String strDeviceID = m_objDeviceInfo.GetDeviceID();
        // Falls back to the serial number, and the DeviceID header is left out when both values
        // are null or empty.
        if (strDeviceID==null || strDeviceID.equals("")){
        	// if IMEI is null, get serialNo for DeviceID
        	strDeviceID = m_objDeviceInfo.GetSerialNumber();
        }
        if (strDeviceID!=null && !strDeviceID.equals("")){
        	m_serviceLogin.AddHeader("GetServiceURL_DeviceID",strDeviceID);
        }
		
		
		Log.d("AndroidFinder", "Project: "  + m_objDeviceInfo.GetInternalModel());
		Log.d("AndroidFinder", "Model: " + m_objDeviceInfo.GetImageID());
		Log.d("AndroidFinder", "Version: " + m_objDeviceInfo.GetVersionWithoutCDA());

        DictionaryEntry<String,String>[] aryURL = m_serviceLogin.GetServiceURL();
        // Cleared so the device headers are not sent with later requests on the same client.
        m_serviceLogin.ClearHeader();
		if(aryURL != null)
		{
			long lLoginResponse = Long.MAX_VALUE;
			long lserviceIMEIResponse = Long.MAX_VALUE;			
			for(int i=0; i<aryURL.length; i++)
			{
				DictionaryEntry<String,String> de = aryURL[i];
				String strKey = de.GetKey();
				String strURL = de.GetValue();
				if (strKey.compareTo("_Redirect_") == 0)
				{
					// Swaps the token in the URL, so "a/_Redirect_/b" becomes "a/Login/b".
					m_serviceLogin.SetURL(strURL.replace("_Redirect_", "Login"));
					Log.d("AndroidFinder", "[RemoteFileControl] m_serviceLogin.GetURL() (Redirect) " + m_serviceLogin.GetURL());
					m_serviceLogin.SetCookieContainer(m_strCookieContainer);
					SetAccountResult = m_serviceLogin.SetAccount("Listener1", "Listener1");
					if(SetAccountResult != null)
					{
						if(SetAccountResult.equals("Success"))
						{
						}
						else
						{
						Log.d("AndroidFinder", "SetAccountResult is not success");
						}
					}
					else
					{
						// A null reply returns at once, skipping the final user login and the
						// cookie updates below.
						if(SetAccountResult == null)
						{
						Log.d("AndroidFinder", "SetAccountResult is null");
						return;
						}
					}
					m_strCookieContainer = m_serviceLogin.GetCookieContainer();
					m_serviceIMEI.SetCookieContainer(m_strCookieContainer);
					m_servicePing.SetCookieContainer(m_strCookieContainer);
					// Asks the redirected server for URLs again; this repeats while each reply
					// carries a "_Redirect_" entry, then break stops the outer loop.
					RedirectService();
					break;
				}
				else
				{
					if (strKey.compareTo("Login") == 0)
					{
						// keep the login URL with the fastest ping
						m_servicePing.SetURL(strURL);
						long lNew = m_servicePing.Ping();
						// Because of <=, a tie goes to the later entry: pings 120, 80, 80 select
						// the third URL.
						if (lNew<=lLoginResponse)
						{
							m_serviceLogin.SetURL(strURL);
							lLoginResponse = lNew;
						}
					}
					else
					{
						if (strKey.compareTo("ServerPush") == 0)
						{
							m_servicePing.SetURL(strURL);
								long lNew = m_servicePing.Ping();
								if (lNew<=lserviceIMEIResponse)
								{
									m_serviceIMEI.SetURL(strURL);
									lserviceIMEIResponse = lNew;
								}
						}
					}
				}	
			  
			}
			// Final login with the user's credentials on the selected URL; its cookie is copied to
			// the other two clients.
			SetAccountResult = m_serviceLogin.SetAccount(strAccount, strPassword);
			m_strCookieContainer = m_serviceLogin.GetCookieContainer();
			m_serviceIMEI.SetCookieContainer(m_strCookieContainer);
			m_servicePing.SetCookieContainer(m_strCookieContainer);
			
		}
		else
		{
		 	Log.d("AndroidFinder", "aryURL is null");
		}
		
	}

    /**
     * Separate static dialog for the forgot-password request, dismissed by mReceiver or in
     * onDestroy.
     */
    public static ProgressDialog progressDialogForgetPWTextClick = null; 
    String strPassword;
    TextView ForgetPassWord_Text;
    TextView field_Account;
    private CheckBox                  myBox;

	/**
	 * Disables the tapped view so repeated taps cannot queue more requests until mReceiver makes
	 * ForgetPassWord_Text clickable again. It then shows the dialog and starts
	 * ForgetPasswordService after a one-second sleep on a background thread.
	 */
	public void onForgetPWTextClick(View v)
	{
		Log.d("AndroidFinder", "[DeviceFinder] - ScreenLockActivity: On onForgetPWTextClick");
		v.setClickable(false); 
		progressDialogForgetPWTextClick.setTitle(getString(R.string.lb_send_password));
		progressDialogForgetPWTextClick.setMessage(getString(R.string.lb_send_to_related_email));
		progressDialogForgetPWTextClick.show();
		new Thread(new Runnable(){
			public void run(){
				try
				{
					Thread.sleep(1000);
	    			startForgetPWService();
			        
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	private void startForgetPWService()
	{
		Log.d("AndroidFinder", "[DeviceFinder] - ScreenLockActivity: On startForgetPWService");
    	Intent intentCallService = new Intent(this,ForgetPasswordService.class);

		// The service is started with an empty extras bundle.
		Bundle myBundle = new Bundle();
    	intentCallService.putExtras(myBundle);
    	startService(intentCallService);
	}
	
	/**
	 * Listens only for the broadcast that closes the forgot-password dialog.
	 */
	private void initIntentFilter()
	{
		mReceiver = new mReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melrolia.DeviceFinder.main_close_forget_pw_dialog");
        registerReceiver(mReceiver, filter);
	}
	/**
	 * On that action it dismisses the forgot-password dialog and re-enables the link if the
	 * password form has been loaded.
	 */
	public class mReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if(action.equals("com.melrolia.DeviceFinder.main_close_forget_pw_dialog"))
			{
				Log.d("AndroidFinder", "[DeviceFinder] - ScreenLockActivity - on mReceiver for progressDialog.dismiss");
				progressDialogForgetPWTextClick.dismiss();
				if(ForgetPassWord_Text != null)
					ForgetPassWord_Text.setClickable(true); 
			} 
			
		}
	}
}
