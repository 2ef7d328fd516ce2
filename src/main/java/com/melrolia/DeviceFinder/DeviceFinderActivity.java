/*
 * Gates device-finder setup on a usable device id and an installed account-provider package. It
 * then shows a pushed message over the lock screen, places a requested call, or starts
 * DeviceFinderService and lets that service's broadcasts pick the screen. The inner receiver
 * mReceiver swaps layouts per broadcast, rebinds that layout's views, and runs login,
 * registration, lookup and deactivation on background threads that report to the main thread
 * through mHandler codes. Those threads share the web-service clients, cookie container and
 * account strings, and follow one order: set cookies, log in with SetAccount, copy cookies to
 * m_serviceIMEI, resolve server URLs, then register or query the device.
 */
package com.melrolia.DeviceFinder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.C2DMProxy.c2dm.IAccountProvider;
import com.melrolia.DeviceFinder.Services.DeviceFinderWebService;
import com.melrolia.DeviceFinder.Services.DictionaryEntry;
import com.melrolia.DeviceFinder.Services.LoginWebService;
import com.melrolia.DeviceFinder.Services.PingWebService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * Also acts as a click listener whose onClick does nothing; intro layouts register it so they
 * count as clickable and keep receiving the whole touch stream for swipe detection.
 */
public class DeviceFinderActivity extends Activity implements OnClickListener{
	private Context context;
	/**
	 * Shared busy indicator. Click listeners show it before background work, and mReceiver
	 * branches or mHandler messages dismiss it, nearly always behind an isShowing check so a
	 * second dismiss does nothing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Separate indicator for the forgot-password request. It stays up until the
	 * main_close_forget_pw_dialog broadcast reaches mReceiver, independent of progressDialog.
	 */
	private ProgressDialog progressDialogForgetPWTextClick;
	/**
	 * Login client. Its URL starts at the entry server plus "login.asmx" and is replaced by Retry
	 * and by the redirect methods, which also attach headers and cookies to it before each call.
	 */
	LoginWebService m_serviceLogin = null;
	/**
	 * Device-mapping client used for AddIMEIAccount, QueryIMEIAccount and DeactiveProtect. It
	 * never logs in itself; it only receives the cookie container copied from m_serviceLogin.
	 */
	DeviceFinderWebService m_serviceIMEI = null;
	/**
	 * Used only to time candidate URLs returned by GetServiceURL, so the quickest one of each kind
	 * can be kept.
	 */
	PingWebService m_servicePing = new PingWebService();
	/**
	 * Static so HideMenu can change it without an instance; onCreateOptionsMenu reads it when the
	 * menu is built.
	 */
	private static Boolean m_blHideMenu = true;
	/**
	 * Session cookies carried between logins. The redirect methods overwrite it after a redirected
	 * login, and processForCreateNewAccount resets it to empty.
	 */
	String m_strCookieContainer = "";
	/**
	 * Last string returned by SetAccount. The redirect methods overwrite it too, so a caller that
	 * checks it after RedirectService sees the result of the latest login, not necessarily its
	 * own.
	 */
	String SetAccountResult = "";
	DeviceInfo m_objDeviceInfo;
	/**
	 * Lock created in the ShowMessage path; ShowMessageCheck re-enables it, so it is set before
	 * the message button can be pressed.
	 */
	public static KeyguardManager.KeyguardLock kl;
	private Button btn_ShowMessage;
	/**
	 * Bound by findShowMessageViews2 and filled with the strMessage extra right after.
	 */
	private static TextView field_ShowMessage;
	private mReceiver mScreenChangeReceiver;
	/**
	 * True while the password-only deactivation screen for the stored account is shown. onKeyDown
	 * uses it to turn Back into a return to the protected-account screen.
	 */
	boolean blISin_deactive_protect_account_changed = false;
	TextView ForgetPassWord_Text;
	/**
	 * Set true just before the platform add-account flow is launched and set false when
	 * processForC2DMProxyNewAccount starts.
	 */
	boolean blIsBidingAccount = false;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	public static TextView result ;
	/**
	 * Intro page currently shown, 1 to 4, set by each findViewsForIntroduce_0N; onFling reads it
	 * to choose the next or previous page.
	 */
	int i_introduce_count;
	/**
	 * Swipe tuning for onFling. Horizontal travel in pixels must exceed SWIPE_MIN_DISTANCE,
	 * vertical drift must stay within SWIPE_MAX_OFF_PATH, and horizontal speed in pixels per
	 * second must exceed SWIPE_THRESHOLD_VELOCITY.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Generated once when the class loads, so it lasts for the process. A CallOut intent dials
	 * only if its strCallOutKey extra carries this same value.
	 */
	static final String strCallOutKey = UUID.randomUUID().toString();
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		Log.d("AndroidFinder", "DeviceFinderActivity onCreate");
        super.onCreate(savedInstanceState);
        context = this;
        // Device details from this instance supply the GetServiceURL headers added by
        // RedirectService and RedirectServiceForListener1.
        m_objDeviceInfo = DeviceInfo.GetInstance(context);
        // Both clients start at the configured entry server; later redirects and pings may move
        // them to other hosts.
        m_serviceLogin = new LoginWebService(ServerProperty.GetEnrtyServerURL(this, true) + "login.asmx");
        m_serviceIMEI = new DeviceFinderWebService(ServerProperty.GetEnrtyServerURL(this, true) + "ServerPush.asmx");

        // Both dialogs are built before any branch runs, so every later path can show or dismiss
        // them. The message set here is reset before some later uses.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage(getString(R.string.progress_dialog)); 
        
        progressDialogForgetPWTextClick = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // Placeholder layout without buttons, shown while DeviceFinderService decides which screen
        // to broadcast.
        setContentView(R.layout.main_for_begin_no_button);
        
        boolean blISDefaultIMEI = false;
        // Ids in this list are treated as default ones. A match closes the activity with a warning
        // instead of registering the device.
        String strArrayDefaultIMEI[] = {"004400152020002", "", "", "", ""};
        // The device id comes from telephony; when that is null or empty, the ro.serialno system
        // property is used instead.
        String strIMEI = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno"); 
        if (strIMEI == null || strIMEI.equals(""))
        	strIMEI = m_strSerialNumber;
        // With neither source available, the device is treated the same as one with a default id.
        if (strIMEI == null || strIMEI == "")
        {
        	blISDefaultIMEI = true;
        	Log.d("AndroidFinder", "DeviceFinderActivity - Device is using Default IMEI, DeviceFinder will close");
        }
        else
        {
	        // Every entry is checked and the loop does not stop at a match, which only repeats the
	        // log line.
	        for (int iDefaultIMEIIndex = 0; iDefaultIMEIIndex < strArrayDefaultIMEI.length; iDefaultIMEIIndex++)
	        	if (strIMEI.equals(strArrayDefaultIMEI[iDefaultIMEIIndex])){
	        		blISDefaultIMEI = true;
	        		Log.d("AndroidFinder", "DeviceFinderActivity - Device is using Default IMEI, DeviceFinder will close");
	        	}
        }
        
        if (!blISDefaultIMEI)
        {
        	Log.d("AndroidFinder", "DeviceFinderActivity - Device current using the IMEI: " + strIMEI);
        	String strAction = "com.melrolia.C2DMProxy.intent.REGISTER";
        	String strPackageName = "com.melrolia.C2DMProxy";
        	boolean blHasC2DMProxy = false;
        	int i;
        	String strC2DMProxyLabelName = "C2DMProxy";
        	// The provider counts as installed only when some broadcast receiver for the REGISTER
        	// action belongs to a package whose name starts with strPackageName, not merely when
        	// such a package exists.
        	List<ResolveInfo> lsReceivers = context.getPackageManager().queryBroadcastReceivers(new Intent(strAction), 0);
    		if (lsReceivers != null && !lsReceivers.isEmpty())
    		{
    			for (i = 0; i < lsReceivers.size(); i++)
    			{
    				ActivityInfo objInfo = lsReceivers.get(i).activityInfo;
    				if (objInfo != null && objInfo.packageName != null && objInfo.packageName.startsWith(strPackageName))
    				{
    					blHasC2DMProxy = true;
    					Log.d("AndroidFinder", "DeviceFinderActivity - has been installed C2DMProxy");
    				}
    			}
    		}
    		// A separate pass over installed apps, done only to get a display label for the
    		// warning toast. The last matching package wins; with no match, the literal label
    		// assigned above is kept.
    		List<ApplicationInfo> pkgAppsList = context.getPackageManager().getInstalledApplications(0);
    		for (i = 0; i < pkgAppsList.size(); i++)
			{
    			ApplicationInfo objInfo = pkgAppsList.get(i);
				if (objInfo != null && objInfo.packageName != null && objInfo.packageName.startsWith(strPackageName))
				{
					strC2DMProxyLabelName = objInfo.loadLabel(getPackageManager()).toString();
				}
			}
    		if (!blHasC2DMProxy)
    		{
    			// The toast text is the two warning strings followed by the label. finish and
    			// return stop onCreate before any receiver or service start, so onDestroy finds no
    			// receiver to unregister.
    			Toast.makeText(context, getString(R.string.not_find_c2dmproxy) + getString(R.string.user_stop_c2dmproxy_service) + strC2DMProxyLabelName , Toast.LENGTH_LONG).show();
    			finish();
    			return;
    		}
	        
    		// Extras pick the path: start=ShowMessage shows a message and start=CallOut dials. Any
    		// other start value, no start key, no extras or no intent all register the receiver
    		// and start the service.
    		Intent i1 = getIntent();
    		if ( i1 != null )
    		{
    			Bundle b = i1.getExtras();
    			if ( b != null )
    			{
    				if ( b.getString("start") != null )
    				{
    					if (b.getString("start").equals("ShowMessage"))
    					{
    						// The keyguard is disabled only if it is restricting input right now.
    						// The window flags then let the message appear over the lock screen in
    						// full screen, and ShowMessageCheck re-enables the keyguard.
    						KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    						kl = km.newKeyguardLock("keyguard");
    						if (km.inKeyguardRestrictedInputMode())
    							kl.disableKeyguard();
    						getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    						getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    						setContentView(R.layout.main_for_show_message2);
    						// View lookup must follow setContentView, because findViewById
    						// searches only the layout currently set.
    						findShowMessageViews2();
    						field_ShowMessage.setText(b.getString("strMessage"));
    						if (progressDialog != null && progressDialog.isShowing())
    							progressDialog.dismiss();
    					}
    					else if (b.getString("start").equals("CallOut"))
    					{
    						try {
    							// The call-out layout is shown only briefly; the activity finishes
    							// right after the call attempt.
    							setContentView(R.layout.main_for_call_out);
    							String strTargetNumber = b.getString("strTargetNumber");
    							
    						    Intent callIntent = new Intent(Intent.ACTION_CALL);
    						    callIntent.setData(Uri.parse("tel:" + strTargetNumber));
    						    // only DeviceFinderService, in this process, knows the key; another app's call-out places no call
    						    if (strCallOutKey.equals(b.getString("strCallOutKey")))
    						    	startActivity(callIntent);
    						    
    						    if (progressDialog != null && progressDialog.isShowing())
        							progressDialog.dismiss();
    							}
    						    catch (ActivityNotFoundException activityException) {
    						    	Log.d("AndroidFinder", "Call Failed, activityException: " + activityException);
    						    }
    						// Runs whether the call started, was skipped for a wrong key, or
    						// failed to resolve an activity.
    						finish();
    					}
    				}
    				else
    				{
    					// The receiver is registered before the service starts, so no screen
    					// broadcast is missed. The service starts on a worker thread after a
    					// one-second sleep, and an interrupt or start failure is only printed.
    					initIntentFilter();
	    				new Thread(new Runnable() 
	    				{
	    		            public void run() 
	    		            {
	    		    			try 
	    		    			{
	    		    				Thread.sleep(1000);
	    		    				startMyService();
	    		    			} 
	    		    			catch (Exception e)
	    		    			{
	    		    				e.printStackTrace();
	    		    			}
	    		            }
	    				}).start();
    				}
    			}
    			else
    			{
    				// Same registration and delayed service start when the intent has no extras.
    				initIntentFilter();
    				new Thread(new Runnable() 
    				{
    		            public void run() 
    		            {
    		    			try 
    		    			{
    		    				Thread.sleep(1000);
    		    				startMyService();  
    		    			} 
    		    			catch (Exception e)
    		    			{
    		    				e.printStackTrace();
    		    			}
    		            }
    				}).start();
    			}
    		}
    		else
    		{
    			// Same again when there is no launch intent at all.
    			initIntentFilter();
    			new Thread(new Runnable() 
    			{
		            public void run() 
		            {
		    			try 
		    			{
		    				Thread.sleep(1000);
		    				startMyService();
		    			} 
		    			catch (Exception e)
		    			{
		    				e.printStackTrace();
		    			}
		            }
    			}).start();
    		}
    		
            // Built only on the normal path. The touch listener forwards events to it and is
            // attached to each intro page's root by the findViewsForIntroduce_0N methods.
            gestureDetector = new GestureDetector(this, new MyGestureDetector());
            /*for introduce*/
            gestureListener = new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                            return gestureDetector.onTouchEvent(event);
                    }
            };
        }
        else
        {
        	// Default-id devices get a warning, and the activity closes without registering a
        	// receiver.
        	Toast.makeText(context, getString(R.string.default_imei_warring), Toast.LENGTH_LONG).show();
        	finish();
        }
    }
	
	/**
	 * 監聽手勢事件
	 */
	class MyGestureDetector extends SimpleOnGestureListener {
			
			/**
			 * Ignores flings whose vertical drift exceeds 250 px. A right-to-left fling moves one
			 * intro page forward and a left-to-right fling moves one back. For example, e1.x=400,
			 * e2.x=250 and velocityX=-800 give 150 > 120 and 800 > 200, so page 2 goes to page 3.
			 * Forward from page 4 opens the confirm screen; back from page 1 does nothing. It
			 * always returns false, and any exception, such as a null first event, is swallowed.
			 */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					try {
						if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
							return false;
						// right to left swipe
						if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							if ( i_introduce_count ==1)
							{
								setContentView(R.layout.main_for_introduce_02 );
								// The gesture listener is attached only by these receiver methods,
								// so mScreenChangeReceiver already exists whenever a fling reaches
								// here.
								mScreenChangeReceiver.findViewsForIntroduce_02();
							}
							else if ( i_introduce_count ==2)
							{
								setContentView(R.layout.main_for_introduce_03 );
								mScreenChangeReceiver.findViewsForIntroduce_03();
							}
							else if ( i_introduce_count ==3)
							{
								setContentView(R.layout.main_for_introduce_04 );
								mScreenChangeReceiver.findViewsForIntroduce_04();
							}
							else if ( i_introduce_count ==4)
							{
								setContentView(R.layout.main_for_confirm_c2dmproxy_account );
								mScreenChangeReceiver.findViewsForTriggerNewAccountWaitConfirm();
							}
							
						}  
						// left to right swipe
						else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			
							if ( i_introduce_count ==2)
							{
								setContentView(R.layout.main_for_introduce_01 );
								mScreenChangeReceiver.findViewsForIntroduce_01();
							}
							else if ( i_introduce_count ==3)
							{
								setContentView(R.layout.main_for_introduce_02 );
								mScreenChangeReceiver.findViewsForIntroduce_02();
							}
							else if ( i_introduce_count ==4)
							{
								setContentView(R.layout.main_for_introduce_03 );
								mScreenChangeReceiver.findViewsForIntroduce_03();
							}
						}
					} catch (Exception e) {
							// nothing
					}
					return false;
			}
}
	/**
	 * The lifecycle overrides from here to onAttachedToWindow only log and call through to the
	 * base class.
	 */
	@Override
	protected void onUserLeaveHint()
	{
		Log.d("AndroidFinder", "onUserLeaveHint");
		super.onUserLeaveHint();
	}
	
	private void finishActivity()
	{
		finish();
	}
	
	@Override
	public void onResume()
	{
		Log.d("AndroidFinder", "onResume");
		super.onResume();
	}
	
    @Override
    public void onPause()
    {
        Log.d("AndroidFinder", "onPause");
        super.onPause();
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.d("AndroidFinder", "onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			Log.d("AndroidFinder", "onWindowFocusChanged: hasFocus");
		}
	}
	
	@Override
    public void onAttachedToWindow()
    {
    	Log.d("AndroidFinder", "onAttachedToWindow");
    	super.onAttachedToWindow();
    }
	/**
	 * While the stored-account deactivation screen is up, Back clears the flag and broadcasts
	 * main_for_old_account, so mReceiver shows the protected-account screen; the key is then
	 * reported as not handled. Any other key, and Back at other times, gets default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean aResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && blISin_deactive_protect_account_changed)
		{
			Log.d("AndroidFinder", "back button pressed");
			blISin_deactive_protect_account_changed = false;
			Intent i = new Intent("com.melrolia.DeviceFinder.main_for_old_account");
			sendBroadcast(i);
		}
		else
		{
			aResult = super.onKeyDown(keyCode, event);
		}
		return aResult;
	}
	
    /**
     * A long press of the power key is reported as handled, so the base long-press handling is
     * skipped for it.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_POWER)
		{
			return true;
		}
        return super.onKeyLongPress(keyCode, event);
    }
    
	/**
	 * Writes the static flag; it takes effect the next time onCreateOptionsMenu runs.
	 */
	public static void HideMenu(boolean blHideMenu)
	{
		m_blHideMenu = blHideMenu;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Log.d("AndroidFinder", "onCreateOptionsMenu");
        // Item 0 is always added and then removed when hidden, so onOptionsItemSelected sees it
        // only if the flag was false when the menu was built.
        menu.addSubMenu(0, 0, 0, getString(R.string.title_change_server_url)); 
        if (m_blHideMenu)
        {
        	menu.removeItem(0);
        }
        
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	String strItemTitle = item.getTitle().toString();
        // The item is matched by its title text rather than by its id.
        if (strItemTitle.compareTo(getString(R.string.title_change_server_url)) == 0)
        {
        	// Removing the cached dialog forces onCreateDialog to rebuild it, so the field shows
        	// the current server URL each time.
        	removeDialog(0);
        	showDialog(0);
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Only id 0 is handled; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog = null;
        switch (id) {
            case 0:
            	final EditText input = new EditText(this);
            	input.setSingleLine();
            	if (ServerProperty.GetEnrtyServerURL(this, true).compareTo(ServerProperty.GetDefaultEnrtyServerURL(this)) == 0)
            		input.setText("http://");
            	else
            		input.setText(ServerProperty.GetEnrtyServerURL(this, true));
            	input.setSelection(input.getText().length());
                dialog = new AlertDialog.Builder(this)
                    .setView(input)
                    .setTitle(getString(R.string.title_change_server_url))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                        	String value = input.getText().toString().trim();
                        	if (value.length() > "http://".length())
                        		ServerProperty.SetEnrtyServerURL(DeviceFinderActivity.this, value);
                        	else
                        	{
                        		input.setText("http://");
                        		input.setSelection(input.getText().length());
                        		ServerProperty.SetEnrtyServerURL(DeviceFinderActivity.this,ServerProperty.GetDefaultEnrtyServerURL(DeviceFinderActivity.this));
                        	}
                        }
                    })
                    .setNeutralButton(getString(R.string.btn_reset), new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                        	// Reset restores the default entry server no matter what was typed.
                        	input.setText("http://");
                        	input.setSelection(input.getText().length());
                        	ServerProperty.SetEnrtyServerURL(DeviceFinderActivity.this, ServerProperty.GetDefaultEnrtyServerURL(DeviceFinderActivity.this));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
                break;
        }
        return dialog;
    }
    
	/**
	 * Binds the views of main_for_show_message2, so it must run after that layout is set.
	 */
	private void findShowMessageViews2()
	{

		btn_ShowMessage = (Button)this.findViewById(R.id.button1);
		field_ShowMessage = (TextView)this.findViewById(R.id.showmessage);
		btn_ShowMessage.setOnClickListener(ShowMessageCheck);
	}

	/**
	 * Re-enables the keyguard taken in the ShowMessage path before closing.
	 */
	private OnClickListener ShowMessageCheck = new OnClickListener()
	{
		public void onClick(View v)
		{
			kl.reenableKeyguard();
	    	finish();
		}
	};
	/**
	 * The receiver is unregistered only if initIntentFilter created it, which the default-id,
	 * missing-provider, ShowMessage and CallOut paths never do.
	 */
	@Override
	public void onDestroy()
	{
		Log.d("AndroidFinder", "onDestroy");
		if ( progressDialog!= null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (mScreenChangeReceiver != null)
			unregisterReceiver(mScreenChangeReceiver);
	    super.onDestroy();

	}
	
	/**
	 * Disables the tapped view so repeated taps cannot queue more requests. mReceiver makes
	 * ForgetPassWord_Text clickable again when main_close_forget_pw_dialog arrives. The service
	 * starts on a worker after a one-second pause.
	 */
	public void onForgetPWTextClick (View v) {
		Log.d("AndroidFinder", "[DeviceFinder] - DeviceFinderActivity: On onForgetPWTextClick" );
		v.setClickable(false);
		progressDialogForgetPWTextClick.setTitle(getString(R.string.lb_send_password));
		progressDialogForgetPWTextClick.setMessage( getString(R.string.lb_send_to_related_email));
		progressDialogForgetPWTextClick.show();
		new Thread(new Runnable() {
            public void run() 
            {
    			try 
    			{
    				Thread.sleep(1000);
    				startForgetPWService();
    			} 
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
            }
        }).start();
	}
	
	/**
	 * Starts ForgetPasswordService with an empty extras bundle.
	 */
	private void startForgetPWService() {
		Log.d("AndroidFinder", "[DeviceFinder] - DeviceFinderActivity: On startForgetPWService" );
		Intent intentCallService = new Intent(this, ForgetPasswordService.class);
		
  		Bundle myBundle = new Bundle();
	  	
		intentCallService.putExtras(myBundle);
		this.startService(intentCallService);
		
	}
	
	/**
	 * Starts DeviceFinderService with start=notJustBoot in its extras.
	 */
	private void startMyService()
	{
  		Intent intentCallService = new Intent(this, DeviceFinderService.class);
  		Bundle myBundle = new Bundle();
  		myBundle.putString("start", "notJustBoot");
  		intentCallService.putExtras(myBundle);
  		this.startService(intentCallService);
        
	}
	/**
	 * Registers one receiver for the eight screen actions handled in mReceiver.onReceive;
	 * onDestroy unregisters it.
	 */
	private void initIntentFilter()
    {
        mScreenChangeReceiver = new mReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melrolia.DeviceFinder.main_for_new_account");
        filter.addAction("com.melrolia.DeviceFinder.main_for_old_account");
        filter.addAction("com.melrolia.DeviceFinder.main_for_wrong_server_url");
        filter.addAction("com.melrolia.DeviceFinder.main_for_waiting_network");
        filter.addAction("com.melrolia.DeviceFinder.main_for_trigger_new_account");
        filter.addAction("com.melrolia.DeviceFinder.main_for_C2DMproxy_new_account");
        filter.addAction("com.melrolia.DeviceFinder.main_for_account_changed");
        filter.addAction("com.melrolia.DeviceFinder.main_close_forget_pw_dialog");
        registerReceiver(mScreenChangeReceiver, filter);
    }
	
	/**
	 * Receives screen-change broadcasts and owns the views, listeners and worker logic of every
	 * layout. Each layout switch rebinds the fields, so a view field is valid only while its
	 * layout is the content view.
	 */
	public class mReceiver extends BroadcastReceiver 
    {
		private Button btn_Send;
		private Button btn_Clear;
		private Button btnSetting;
		Button btnTryAgain;
		Button btnRetryForServer;
		private EditText field_Account;
		private EditText field_Password;
		private EditText field_Account_forDeactive;
		private EditText field_Password_forDeactive;
		EditText field_Password_forDeactive_AccountChanged;
		private Button btn_Send_forDeactive;
		private Button btn_Clear_forDeactive;
		private Button btn_Cancel_forDeactive;
		private Button btn_ReleaseProtect;
		TextView tb_ServiceCenterHyperLink;
		Button btn_Send_forDeactive_AccountChanged;
		Button btn_Clear_forDeactive_AccountChanged;
		Button btn_Cancel_forDeactive_AccountChanged;
		TextView text_Account_forDeactive_AccountChanged;
		private CheckBox myBox;
		Button btn_SwitchOFFProtectionAccountChanged;
		Button btnConfirm;
		Button btn_next_1to2;
		Button btn_next_2to3;
		Button btn_next_3to4;
		Button btn_next_4to_start;
		Button btn_back_2to1;
		Button btn_back_3to2;
		Button btn_back_4to3;
		Button btnConfirmNewC2DMProxyAccount;
		Button btnConfirmTriggerNewC2DMProxyAccount;
		/**
		 * Name of the first com.melrolia.account account when a confirm button or the add-account
		 * callback last ran.
		 */
		String strAccountFromC2DMproxy;
		/**
		 * Password read from the bound account provider; it is also stored through
		 * DeviceFinderUtils.SetAccountPassword.
		 */
		String strPasswordFromC2DMproxy;
		/**
		 * Account shown on the password-only deactivation screen and used to log in there. It is
		 * set from the account_changed broadcast or from the first stored account.
		 */
		String strOldAccount;
		/**
		 * Both flags are reset to true before each provider check. bl_IsUserActivated is asked
		 * from the provider only when bl_IsOLDC2DMProxy turns false.
		 */
		boolean bl_IsUserActivated;
		boolean bl_IsOLDC2DMProxy;
		/**
		 * Runs on the main thread, so each branch can set a layout, bind its views, and then
		 * dismiss progressDialog if a background task left it showing.
		 */
		@Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            if (action.equals("com.melrolia.DeviceFinder.main_for_new_account"))
            {
            	setContentView(R.layout.main_for_new_account);
        		findViewsForNewAccount();
        		setListensers();
        		if ( progressDialog!= null && progressDialog.isShowing())
    				progressDialog.dismiss();
            }
            else if (action.equals("com.melrolia.DeviceFinder.main_for_old_account"))
            {
            	setContentView(R.layout.main_for_old_account_2013);
            	findViewsForOldAccount();
        		if ( progressDialog!= null && progressDialog.isShowing())
    				progressDialog.dismiss();
            }
            else if (action.equals("com.melrolia.DeviceFinder.main_for_wrong_server_url"))
            {
            	setContentView(R.layout.main_for_wrong_server_url);
        		findViewsForWrongServer();
        		if ( progressDialog!= null && progressDialog.isShowing())
    				progressDialog.dismiss();
            }
            else if (action.equals("com.melrolia.DeviceFinder.main_for_waiting_network"))
            {
            	setContentView(R.layout.main_for_begin);
        		findViewsForNetwork();
        		if ( progressDialog!= null && progressDialog.isShowing())
    				progressDialog.dismiss();
            }
            else if (action.equals("com.melrolia.DeviceFinder.main_for_trigger_new_account"))
            {
            	// Any stored value other than "false" counts as first use and shows intro page 1;
            	// otherwise the confirm screen is shown directly.
            	boolean blIsFirstTimeuse = (DeviceFinderUtils.getIsFirstTimeSetting(DeviceFinderActivity.this).equals("false") == false);
            	if ( blIsFirstTimeuse == true )
            	{
            		setContentView(R.layout.main_for_introduce_01);
            		findViewsForIntroduce_01();
	            }
	            else
	            {
            		setContentView(R.layout.main_for_confirm_c2dmproxy_account);
            		findViewsForTriggerNewAccountWaitConfirm();
	            }
        		if ( progressDialog!= null && progressDialog.isShowing())
    				progressDialog.dismiss();
            }
            else if (action.equals("com.melrolia.DeviceFinder.main_for_C2DMproxy_new_account"))
            {
            	// Same choice as the trigger branch, but here the confirm button runs
            	// ConfirmNewC2DMProxyAccount, which shows progress before checking for an account.
            	boolean blIsFirstTimeuse = (DeviceFinderUtils.getIsFirstTimeSetting(DeviceFinderActivity.this).equals("false") == false);
            	if ( blIsFirstTimeuse == true )
            	{
            		setContentView(R.layout.main_for_introduce_01);
            		findViewsForIntroduce_01();
	            }
	            else
	            {
            		setContentView(R.layout.main_for_confirm_c2dmproxy_account);
            		findViewsForNewAccountWaitConfirm();
	            }
        		if ( progressDialog!= null && progressDialog.isShowing())
    				progressDialog.dismiss();
            }
            else if (action.equals("com.melrolia.DeviceFinder.main_for_account_changed"))
            {
            	// This action must carry an strOldAccount extra, which is kept for the
            	// password-only deactivation screen.
            	strOldAccount = intent.getExtras().getString("strOldAccount");
            	setContentView(R.layout.main_for_account_changed);
            	findViewsForAccountChanged();
        		if ( progressDialog!= null && progressDialog.isShowing())
    				progressDialog.dismiss();
            }
            else if (action.equals("com.melrolia.DeviceFinder.main_close_forget_pw_dialog"))
            {
            	Log.d("AndroidFinder", "[DeviceFinder] - DeviceFinderActivity - on mReceiver for progressDialog.dismiss" );
            	// Dismissed without an isShowing check. The forgot-password text is made clickable
            	// again if its screen was bound.
            	progressDialogForgetPWTextClick.dismiss();
            	if (ForgetPassWord_Text != null )
            	{
            		ForgetPassWord_Text.setClickable(true);
            	}
            }
        }
		
        /**
         * Retry button listener used by both the wrong-server and the network-wait screens.
         */
        private OnClickListener TryAgain = new OnClickListener()
    	{
            public void onClick(View arg0)
    		{
            	Retry();
    		}
            
            // Points both clients back at the current entry server, shows the no-button layout and
            // replays the launch intent. start=ShowMessage shows the message again. No start key,
            // no extras or no intent restarts the service after a second. Any other start value
            // leaves only the no-button layout.
            private void Retry()
            {
            	Log.d("AndroidFinder", "on Retry");
            	// the server URL may have been changed from the menu since onCreate
            	m_serviceLogin.SetURL(ServerProperty.GetEnrtyServerURL(DeviceFinderActivity.this, true) + "login.asmx");
            	m_serviceIMEI.SetURL(ServerProperty.GetEnrtyServerURL(DeviceFinderActivity.this, true) + "ServerPush.asmx");
            	setContentView(R.layout.main_for_begin_no_button);
            	Intent i = getIntent();
            	if ( i != null )
            	{
            		Bundle b = i.getExtras();
            		if ( b != null && b.getString("start") != null )
            		{
            			if (b.getString("start").equals("ShowMessage"))
            			{
            				KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            				kl = km.newKeyguardLock("keyguard");
            				if (km.inKeyguardRestrictedInputMode())
            					kl.disableKeyguard();
            				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            				setContentView(R.layout.main_for_show_message2);
            				findShowMessageViews2();
            				field_ShowMessage.setText(b.getString("strMessage"));
            				if (progressDialog != null && progressDialog.isShowing())
            					progressDialog.dismiss();
            			}
            		}
            		else
            		{
            			new Thread(new Runnable() 
            			{
            				public void run() 
            				{
            					try 
            					{
            						Thread.sleep(1000);
            						startMyService();
            					} 
            					catch (Exception e)
            					{
            						e.printStackTrace();
            					}
            				}
            			}).start();
            		}
            	}
            	else
            	{
            		new Thread(new Runnable() 
            		{
            			public void run() 
            			{
            				try 
            				{
            					Thread.sleep(1000);
            					startMyService();
            				} 
            				catch (Exception e)
            				{
            					e.printStackTrace();
            				}
            			}
            		}).start();
            	}
            }
    	};
    	
    	/**
    	 * Each intro button sets a page and rebinds it, which also updates i_introduce_count for
    	 * later swipes.
    	 */
    	private OnClickListener introduce_to1 = new OnClickListener()
    	{
            public void onClick(View arg0)
    		{
            	setContentView ( R.layout.main_for_introduce_01 );
            	findViewsForIntroduce_01();
    		}
    	};
    	
    	private OnClickListener introduce_to2 = new OnClickListener()
    	{
            public void onClick(View arg0)
    		{
            	setContentView ( R.layout.main_for_introduce_02 );
            	findViewsForIntroduce_02();
    		}
    	};
    	
    	private OnClickListener introduce_to3 = new OnClickListener()
    	{
    		    public void onClick(View arg0)
    			{
    		    	setContentView ( R.layout.main_for_introduce_03 );
            		findViewsForIntroduce_03();
    			}
    	};
    	
    	private OnClickListener introduce_to4 = new OnClickListener()
    	{
    		    public void onClick(View arg0)
    			{
    		    	setContentView ( R.layout.main_for_introduce_04 );
            		findViewsForIntroduce_04();
    			}
    	};
    	
    	/**
    	 * Leaving the intro opens the confirm screen; binding that screen marks the first-time
    	 * setting as done.
    	 */
    	private OnClickListener introduce_to_start = new OnClickListener()
    	{
    		    public void onClick(View arg0)
    			{
    		    	setContentView(R.layout.main_for_confirm_c2dmproxy_account);
    		    	findViewsForTriggerNewAccountWaitConfirm();
    			}
    	};
    	
    	/**
    	 * With no com.melrolia.account account, the platform add-account flow is launched and
    	 * m_fnCallback carries on. Otherwise the first account is used, and a worker fetches its
    	 * password from the provider, checks activation and registers the device.
    	 */
    	private OnClickListener ConfirmTriggerNewC2DMProxyAccount = new OnClickListener()
    	{
    		    public void onClick(View arg0)
    			{
    		    	Account[] objAccounts = AccountManager.get(DeviceFinderActivity.this).getAccountsByType("com.melrolia.account");
    		    	if ( objAccounts.length == 0 )
    		    	{
    		    		blIsBidingAccount = true;
    		    		Log.d("AndroidFinder", "blIsBidingAccount setting to true");
    		    		AccountManager.get(DeviceFinderActivity.this)
		    	    	.addAccount("com.melrolia.account", null, null, null, DeviceFinderActivity.this,
		    	    			m_fnCallback, null);
    		    	}
    		    	else
    		    	{
    		    		progressDialog.show();
    		    		strAccountFromC2DMproxy = objAccounts[0].name;
    		    		strOldAccount = strAccountFromC2DMproxy;
    		    		new Thread(new Runnable()
    		            {
    		                public void run()
    		                {
    		                    try 
    		                    {
    		                    	// The worker holds svcConn's monitor, clears service, binds,
    		                    	// then waits. wait releases the monitor so onServiceConnected
    		                    	// can set service and notify. If no connection comes within
    		                    	// two seconds, service is still null and the binding is
    		                    	// dropped.
    		                    	synchronized(svcConn) 
    		                	    {
    		                    		service = null;
	    		                	    bindService(new Intent("com.melrolia.C2DMProxy.c2dm.intent.IAccountProvider"), svcConn, Context.BIND_AUTO_CREATE);
	    		
	    		                	        try 
	    		                	        {
	    		                	        	// wait up to two seconds for the account provider to connect
	    		                	        	svcConn.wait(2000);
	    		                	        	Log.e("AndroidFinder", "after svcConn.wait()");
	    		                	        	if (service != null)
	    	            	  					{
	    		                	        		strPasswordFromC2DMproxy = service.GetUserPassword();
			    		                	        DeviceFinderUtils.SetAccountPassword(DeviceFinderActivity.this, strPasswordFromC2DMproxy);
			    		                	        Log.e("AndroidFinder", "strPasswordFromC2DMproxy received");
			    		                	        
			    		                	        // The provider package is taken from the last
			    		                	        // receiver found for the REGISTER action; its code
			    		                	        // is needed for the reflective check below.
			    		                	        String strAction = "com.melrolia.C2DMProxy.intent.REGISTER";
			    		                        	List<ResolveInfo> lsReceivers = context.getPackageManager()
			    		                                    .queryBroadcastReceivers(new Intent(strAction), 0);
			    		                        	String strC2DMProxyPackageName = "";
			    		            		        for (int i = 0; i < lsReceivers.size(); i++)
			    		            		        {
			    		            		        	Log.d("AndroidFinder", "i: " + i);
			    		            		        	ActivityInfo objInfo = lsReceivers.get(i).activityInfo;
			    		            		            strC2DMProxyPackageName = objInfo.packageName;
			    		            		        }
			    		            		        Log.d("AndroidFinder", "strC2DMProxyPackageName: " + strC2DMProxyPackageName);
			    		            		        // Defaults used if the check cannot run: the
			    		            		        // provider is treated as an old one and the user as
			    		            		        // activated, so registration goes ahead.
			    		            		        bl_IsUserActivated = true;
			    		            		        bl_IsOLDC2DMProxy = true;
			    		            		        try 
			    		            		        {
			    		            		        	// newer C2DMProxy builds declare IsUserActivatedInternal
			    		            		        	Class aClass = Class.forName("com.melrolia.C2DMProxy.c2dm.ProviderService", true, 
			    		            		        			DeviceFinderActivity.this.createPackageContext(strC2DMProxyPackageName, Context.CONTEXT_INCLUDE_CODE).getClassLoader());
			    				            			// The class is loaded with the provider package's
			    				            			// own code through createPackageContext, and its
			    				            			// declared methods are scanned by name; a match
			    				            			// makes the activation question go over the binder.
			    				            			Method [] methods = aClass.getDeclaredMethods();
			    				            			for (int zz = 0; zz < methods.length; zz++) {
			    				            				if (methods[zz].getName().equals("IsUserActivatedInternal"))
			    				            					bl_IsOLDC2DMProxy = false;
			    				            				}
			    				            			if (!bl_IsOLDC2DMProxy)
			    				            			{
			    				            				bl_IsUserActivated = service.IsUserActivated();
					    		            		        Log.d("AndroidFinder", "bl_IsUserActivated: " + bl_IsUserActivated);
					    		            		        if ( !bl_IsUserActivated )
					    		            		        {
					    		            		        	Log.d("AndroidFinder", "bl_IsUserActivated is false");
					    		            		        	// For an inactive user, the provider's cookie
					    		            		        	// container is requested; its value is not kept
					    		            		        	// here.
					    		            		        	service.GetUserCookieContainer();
					    		            		        }
			    				            			}
	            		        					}
	            		        					catch (Exception e)
	            		        					{
	            		        						// Any failure in the check, such as a missing
	            		        						// package or class or a remote error, switches to
	            		        						// the network-wait screen. The flags keep the values
	            		        						// they had, so the flow below can still register.
	            		        						Intent i = new Intent("com.melrolia.DeviceFinder.main_for_waiting_network");
	            		        						sendBroadcast(i);
	    	    		                	        	e.printStackTrace();
	            		        					}
			    		                	        // Unbinds once the remote calls are done, still
			    		                	        // inside the monitor.
			    		                	        unbindService(svcConn);
			    		                	        Log.e("AndroidFinder", "unbindService");
	            		        				}
	    		                	        	else
	    		                	        	{
	    		                	        		Log.e("AndroidFinder", "no service is bound");
	    		                	        		unbindService(svcConn);
	    		                	        	}
	    		                	        }
	    		                	        catch (Exception e)
	    		                	        {
	    		                	        	e.printStackTrace();
	    		                	        }
    		                	        	}
    								
    								// After the binding is released, an activated user is
    								// registered through processForC2DMProxyNewAccount; otherwise
    								// progress is dismissed and the activity closes.
    								if ( bl_IsUserActivated )
    								{
    									Log.d("AndroidFinder", "bl_IsUserActivated is true");
    									processForC2DMProxyNewAccount();
    									if ( progressDialog!= null && progressDialog.isShowing())
    					        			progressDialog.dismiss();
    								}
    								else
    								{
    									Log.d("AndroidFinder", "bl_IsUserActivated is false");
	    							    if ( progressDialog!= null && progressDialog.isShowing())
	    						    	    progressDialog.dismiss();
    									finish();
    								}
    		                      
    		                    } 
    		                    catch (Exception e)
    		                    {
    		                    	e.printStackTrace();
    		                    }
    		                }
    		            }).start();
    		    	}
    			}
    	};
    	
    	/**
    	 * Runs processForNewAccount on a worker so web calls stay off the main thread; results
    	 * come back through mHandler.
    	 */
    	private OnClickListener RegisterNewAccount = new OnClickListener() 
    	{
    		public void onClick(View v)
    		{
    			progressDialog.setMessage(getString(R.string.progress_dialog)); 
    			progressDialog.show();
    			new Thread(new Runnable() 
    			{
    	            public void run() 
    	            {
    	    			try 
    	    			{
    	    				processForNewAccount();
    	    			} 
    	    			catch (Exception e)
    	    			{
    	    				e.printStackTrace();
    	    			}
    	            }
    			}).start();
    		}
    	};
    	
    	/**
    	 * Clears both new-account fields.
    	 */
    	private OnClickListener ClearInput = new OnClickListener() 
    	{
    		public void onClick(View arg0) 
    		{
    			field_Account.setText("");
    			field_Password.setText("");
    		}
    	}; 
    	
    	/**
    	 * Same flow as ConfirmTriggerNewC2DMProxyAccount with the branches in the other order.
    	 * Progress is shown before the account check, so it is already up when the add-account
    	 * flow starts.
    	 */
    	private OnClickListener ConfirmNewC2DMProxyAccount = new OnClickListener()
    	{
    		    public void onClick(View arg0)
    			{
    		    	progressDialog.show();
    		    	Account[] objAccounts = AccountManager.get(DeviceFinderActivity.this).getAccountsByType("com.melrolia.account");
    		    	if ( objAccounts.length > 0 )
    		    	{
    		    		strAccountFromC2DMproxy = objAccounts[0].name;
    		    		strOldAccount = strAccountFromC2DMproxy;
    		    		new Thread(new Runnable()
    		            {
    		                public void run()
    		                {
    		                    try 
    		                    {
    		                    	synchronized(svcConn) 
    		                	    {
    		                    		service = null;
	    		                	    bindService(new Intent("com.melrolia.C2DMProxy.c2dm.intent.IAccountProvider"), svcConn, Context.BIND_AUTO_CREATE);
	    		
	    		                	        try 
	    		                	        {
	    		                	        	// wait up to two seconds for the account provider to connect
	    		                	        	svcConn.wait(2000);
	    		                	        	Log.e("AndroidFinder", "after svcConn.wait()");
	    		                	        	if (service != null)
		            	  					    {
	    		                	        		strPasswordFromC2DMproxy = service.GetUserPassword();
			    		                	        DeviceFinderUtils.SetAccountPassword(DeviceFinderActivity.this, strPasswordFromC2DMproxy);
			    		                	        Log.e("AndroidFinder", "strPasswordFromC2DMproxy received");
			    		                	        
			    		                	        String strAction = "com.melrolia.C2DMProxy.intent.REGISTER";
			    		                        	List<ResolveInfo> lsReceivers = context.getPackageManager()
			    		                                    .queryBroadcastReceivers(new Intent(strAction), 0);
			    		                        	String strC2DMProxyPackageName = "";
			    		            		        for (int i = 0; i < lsReceivers.size(); i++)
			    		            		        {
			    		            		        	Log.d("AndroidFinder", "i: " + i);
			    		            		        	ActivityInfo objInfo = lsReceivers.get(i).activityInfo;
			    		            		            strC2DMProxyPackageName = objInfo.packageName;
			    		            		        }
			    		            		        Log.d("AndroidFinder", "strC2DMProxyPackageName: " + strC2DMProxyPackageName);
			    		            		        bl_IsUserActivated = true;
			    		            		        bl_IsOLDC2DMProxy = true;
			    		            		        try 
			    		            		        {
			    		            		        	// newer C2DMProxy builds declare IsUserActivatedInternal
			    		            		        	Class aClass = Class.forName("com.melrolia.C2DMProxy.c2dm.ProviderService", true, 
			    		            		        			DeviceFinderActivity.this.createPackageContext(strC2DMProxyPackageName, Context.CONTEXT_INCLUDE_CODE).getClassLoader());
			    				            			Method [] methods = aClass.getDeclaredMethods();
			    				            			for (int zz = 0; zz < methods.length; zz++) {
			    				            				if (methods[zz].getName().equals("IsUserActivatedInternal"))
			    				            					bl_IsOLDC2DMProxy = false;
			    				            				}
			    				            			if (!bl_IsOLDC2DMProxy)
			    				            			{
			    				            				bl_IsUserActivated = service.IsUserActivated();
					    		            		        Log.d("AndroidFinder", "bl_IsUserActivated: " + bl_IsUserActivated);
					    		            		        if ( !bl_IsUserActivated )
					    		            		        {
					    		            		        	Log.d("AndroidFinder", "bl_IsUserActivated is false");
					    		            		        	service.GetUserCookieContainer();
					    		            		        }
			    				            			}
	            		        					}
	            		        					catch (Exception e)
	            		        					{
	            		        						Intent i = new Intent("com.melrolia.DeviceFinder.main_for_waiting_network");
	            		        						sendBroadcast(i);
	    	    		                	        	e.printStackTrace();
	            		        					}
			    		                	        unbindService(svcConn);
			    		                	        Log.e("AndroidFinder", "unbindService");
	            		        				}
	    		                	        	else
	    		                	        	{
	    		                	        		Log.e("AndroidFinder", "no service is bound");
	    		                	        		unbindService(svcConn);
	    		                	        	}
	    		                	        }
	    		                	        catch (Exception e)
	    		                	        {
	    		                	        	e.printStackTrace();
	    		                	        }
    		                	        	}
    								
    								if ( bl_IsUserActivated )
    								{
    									Log.d("AndroidFinder", "bl_IsUserActivated is true");
    									processForC2DMProxyNewAccount();
    									if ( progressDialog!= null && progressDialog.isShowing())
    					        			progressDialog.dismiss();
    								}
    								else
    								{
    									Log.d("AndroidFinder", "bl_IsUserActivated is false");
	    								if ( progressDialog!= null && progressDialog.isShowing())
	    				        			progressDialog.dismiss();
    									finish();
    								}
    		                      
    		                    } 
    		                    catch (Exception e)
    		                    {
    		                    	e.printStackTrace();
    		                    }
    		                }
    		            }).start();
    		    	}
    		    	else
    		    	{
	    		    	blIsBidingAccount = true;
	    		    	Log.d("AndroidFinder", "blIsBidingAccount setting to true");
				    	AccountManager.get(DeviceFinderActivity.this)
			    	    .addAccount("com.melrolia.account", null, null, null, DeviceFinderActivity.this,
			    			m_fnCallback, null);
    		    	}
    			}
    	};
    	
    	/**
    	 * Confirm screen shown after a deactivation. With no account, it broadcasts
    	 * trigger_new_account so the receiver shows the intro or the confirm screen. With an
    	 * account, it fetches the password and registers without the activation check.
    	 */
    	private OnClickListener btnConfirmC2DMproxyAccount = new OnClickListener()
    	{
    		    public void onClick(View v)
    			{
    		    	Log.d("AndroidFinder", "btnConfirmC2DMproxyAccount is click");
    		    	Account[] objAccounts = AccountManager.get(DeviceFinderActivity.this).getAccountsByType("com.melrolia.account");
	    		    if ( objAccounts.length <= 0 )
	    		    {
	    		    	Intent i = new Intent("com.melrolia.DeviceFinder.main_for_trigger_new_account");
		      	        sendBroadcast(i);
	    		    }
	    		    else
	    		    {
	    		    	progressDialog.show();
	    		    	strAccountFromC2DMproxy = objAccounts[0].name;
			    		strOldAccount = strAccountFromC2DMproxy;
			    		new Thread(new Runnable()
			            {
			                public void run()
			                {
			                    try 
			                    {
			                    	synchronized(svcConn) 
			                	    {
			                    		service = null;
				                	    bindService(new Intent("com.melrolia.C2DMProxy.c2dm.intent.IAccountProvider"), svcConn, Context.BIND_AUTO_CREATE);
				
				                	        try 
				                	        {
				                	        	// wait up to two seconds for the account provider to connect
				                	        	svcConn.wait(2000);
				                	        	Log.e("AndroidFinder", "after svcConn.wait()");
				                	        	if (service != null)
			            	  					{
				                	        		strPasswordFromC2DMproxy = service.GetUserPassword();
						                	        DeviceFinderUtils.SetAccountPassword(DeviceFinderActivity.this, strPasswordFromC2DMproxy);
						                	        Log.e("AndroidFinder", "strPasswordFromC2DMproxy received");
						                	        // The binding is released as soon as the password is
						                	        // read.
						                	        unbindService(svcConn);
						                	        Log.e("AndroidFinder", "unbindService");
			            		        		}
			            		        		else
			            		        		{
			            		        			Log.e("AndroidFinder", "no service is bound");
			            		        			unbindService(svcConn);
			            		        		}
				                	        }
				                	        catch (Exception e)
				                	        {
				                	        	e.printStackTrace();
				                	        }
			                	        	}
									
			                        // Runs whether or not the provider connected. When
			                        // strPasswordFromC2DMproxy is still null or empty,
			                        // processForC2DMProxyNewAccount does no login.
			                        processForC2DMProxyNewAccount();
									if ( progressDialog!= null && progressDialog.isShowing())
					        			progressDialog.dismiss();
			                      
			                    } 
			                    catch (Exception e)
			                    {
			                    	e.printStackTrace();
			                    }
			                }
			            }).start();
	    			
	    		    }
    			}
    	};
    	
    	/**
    	 * DeviceFinderService.blUsingNaiveNewAccountUI picks the screen. True gives the
    	 * account-and-password form; false gives the password-only form for the stored account and
    	 * sets the Back flag.
    	 */
    	private OnClickListener btnReleaseProtect = new OnClickListener()
    	{
    		    public void onClick(View arg0)
    			{
    		    	if (DeviceFinderService.blUsingNaiveNewAccountUI)
    		    	{
		    			setContentView(R.layout.main_for_deactive_protect);
		    			findViewsForDeactiveAccount();
		    			setListensersForDeactive();
    		    	}
    		    	if (!DeviceFinderService.blUsingNaiveNewAccountUI)
    		    	{
    		    		setContentView(R.layout.main_for_deactive_protect_account_changed);
                    	// The flag is set before binding, so Back works on this screen right away.
                    	blISin_deactive_protect_account_changed = true;
                    	findViewsForDeactiveAccountChanged();
    		    		setListensersForC2DMProxyAccountDeactive();
    		    	}
    			}
    			
    			private void findViewsForDeactiveAccountChanged()
    		   	{
    		    	btn_Send_forDeactive_AccountChanged = (Button)DeviceFinderActivity.this.findViewById(R.id.btnSend_forDeactive_changed);
    		    	btn_Clear_forDeactive_AccountChanged = (Button)DeviceFinderActivity.this.findViewById(R.id.btnClear_forDeactive_changed);
    		    	btn_Cancel_forDeactive_AccountChanged = (Button)DeviceFinderActivity.this.findViewById(R.id.btnCancle_forDeactive_changed);
    					
    					// The first stored account is used if one exists; with none, strOldAccount
    					// takes whatever strAccountFromC2DMproxy last held.
    					Account[] objAccounts = AccountManager.get(DeviceFinderActivity.this).getAccountsByType("com.melrolia.account");
    					if (objAccounts.length != 0)
    						strAccountFromC2DMproxy = objAccounts[0].name;
    		    		strOldAccount = strAccountFromC2DMproxy;
    					
    					text_Account_forDeactive_AccountChanged = (TextView)DeviceFinderActivity.this.findViewById(R.id.textview_Account_forDeactive);
    					text_Account_forDeactive_AccountChanged.setText(strOldAccount);
    					
    		    	field_Password_forDeactive_AccountChanged = (EditText)DeviceFinderActivity.this.findViewById(R.id.editTextPassword_forDeactive_changed);
    		    	myBox = (CheckBox)DeviceFinderActivity.this.findViewById(R.id.checkBox1);
    		    	ForgetPassWord_Text = (TextView)DeviceFinderActivity.this.findViewById(R.id.textViewForgetPassWord);
    		  		btn_Send_forDeactive_AccountChanged.setOnClickListener(Deactive_Protect_AccountChanged);
    		    	btn_Clear_forDeactive_AccountChanged.setOnClickListener(ClearInput_forDeactive_AccountChanged);
    		    	btn_Cancel_forDeactive_AccountChanged.setOnClickListener(Cancle_forDeactive_AccountChanged);
    		    }
    			
    		   	private void findViewsForDeactiveAccount()
    		   	{
    		    	btn_Send_forDeactive = (Button)DeviceFinderActivity.this.findViewById(R.id.btnSend_forDeactive);
    		    	btn_Clear_forDeactive = (Button)DeviceFinderActivity.this.findViewById(R.id.btnClear_forDeactive);
    		    	btn_Cancel_forDeactive = (Button)DeviceFinderActivity.this.findViewById(R.id.btnCancle_forDeactive);
    		    	field_Account_forDeactive = (EditText)DeviceFinderActivity.this.findViewById(R.id.editTextAccount_forDeactive);
    		    	field_Password_forDeactive = (EditText)DeviceFinderActivity.this.findViewById(R.id.editTextPassword_forDeactive);
    		    	myBox = (CheckBox)DeviceFinderActivity.this.findViewById(R.id.checkBox1);
    		  		btn_Send_forDeactive.setOnClickListener(Deactive_Protect);
    		    	btn_Clear_forDeactive.setOnClickListener(ClearInput_forDeactive);
    		    	btn_Cancel_forDeactive.setOnClickListener(Cancle_forDeactive);
    		    }
    			
    			// The checkbox switches the password between visible and hidden input. The
    			// typeface is set after each change so both modes use the same monospace font.
    			private void setListensersForDeactive()
    		    {
    				myBox.setOnClickListener(new OnClickListener() {

    					@Override
    					public void onClick(View v){
    						if(myBox.isChecked())
    							field_Password_forDeactive.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    						else
    							field_Password_forDeactive.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    						field_Password_forDeactive.setTypeface(Typeface.MONOSPACE);
    					}
    				});
    		    }
    			
    			private void setListensersForC2DMProxyAccountDeactive()
    		    {
    				myBox.setOnClickListener(new OnClickListener() {

    					@Override
    					public void onClick(View v){
    						if(myBox.isChecked())
    							field_Password_forDeactive_AccountChanged.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    						else
    							field_Password_forDeactive_AccountChanged.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    						field_Password_forDeactive_AccountChanged.setTypeface(Typeface.MONOSPACE);
    					}
    				});
    		    }
    	};
    	
    	/**
    	 * Credentials of the latest deactivation attempt, filled by the two release methods on
    	 * their worker threads.
    	 */
    	String strAccount_forDeactive = "";
    	String strPassword_forDeactive = "";
    	/**
    	 * Progress appears only when a password was typed. The worker still runs with an empty
    	 * password and posts account_pw_empty, whose handler dismisses any progress.
    	 */
    	private OnClickListener Deactive_Protect = new OnClickListener() 
    	{
    		public void onClick(View v) 
    		{
    			if (field_Password_forDeactive.getText().toString().equals("") == false)
    			{
    				progressDialog.setMessage(getString(R.string.progress_dialog)); 
    				progressDialog.show();
    			}
    			new Thread(new Runnable() 
    			{
    	            public void run() 
    	            {
    	    			try 
    	    			{
    	    				processReleaseProtece();
    	    			} 
    	    			catch (Exception e)
    	    			{
    	    				e.printStackTrace();
    	    			}
    	            }
    			}).start();
    		}
    	}; 
    	
    	private OnClickListener ClearInput_forDeactive = new OnClickListener() 
    	{
    		public void onClick(View arg0) 
    		{
    			field_Account_forDeactive.setText("");
    			field_Password_forDeactive.setText("");
    		}
    	};
    	
    	/**
    	 * Returns to the protected-account screen; binding it starts another background account
    	 * lookup.
    	 */
    	private OnClickListener Cancle_forDeactive = new OnClickListener() 
    	{
    		public void onClick(View arg0) 
    		{
    			setContentView(R.layout.main_for_old_account_2013);
        		findViewsForOldAccount();
    		}
    	};
    	
    	/**
    	 * Opens the settings screen. CLEAR_TOP closes activities above an existing settings
    	 * instance instead of stacking a new one.
    	 */
    	private OnClickListener btnDeviceFinderSetting = new OnClickListener() 
    	{
    		public void onClick(View arg0) 
    		{
    			Intent i = new Intent(DeviceFinderActivity.this, DeviceFinderSetting.class);
    			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
    		}
    	};
    	
    	/**
    	 * Same progress guard as Deactive_Protect, but the worker logs in as strOldAccount with
    	 * only the typed password.
    	 */
    	private OnClickListener Deactive_Protect_AccountChanged = new OnClickListener() 
    	{
    		public void onClick(View v) 
    		{
    			if (field_Password_forDeactive_AccountChanged.getText().toString().equals("") == false)
    			{
    				progressDialog.setMessage(getString(R.string.progress_dialog)); 
    				progressDialog.show();
    			}
    			new Thread(new Runnable() 
    			{
    	            public void run() 
    	            {
    	    			try 
    	    			{
    	    				processReleaseProtect_AccountChanged();
    	    			} 
    	    			catch (Exception e)
    	    			{
    	    				e.printStackTrace();
    	    			}
    	            }
    			}).start();
    			
    		}
    	}; 
    	
    	private OnClickListener ClearInput_forDeactive_AccountChanged = new OnClickListener() 
    	{
    		public void onClick(View arg0) 
    		{
    			field_Password_forDeactive_AccountChanged.setText("");
    		}
    	};
    	
    	/**
    	 * Clears the Back flag before leaving the password-only screen, so Back gets default
    	 * handling again.
    	 */
    	private OnClickListener Cancle_forDeactive_AccountChanged = new OnClickListener() 
    	{
    		public void onClick(View arg0) 
    		{
    			blISin_deactive_protect_account_changed = false;
    			setContentView(R.layout.main_for_old_account_2013);
        		findViewsForOldAccount();
    		}
    	};
    	/**
    	 * Set true when account creation starts and false on cancel; it is only logged.
    	 */
    	boolean IsCreateNewAccount = false;
    	/**
    	 * Credentials of the current login. processForOldAccount also overwrites strAccount with
    	 * the account the server reports for this device.
    	 */
    	String strAccount = "";
    	String strPassword = "";
    	/**
    	 * Built with the no-argument constructor while initIntentFilter creates the receiver on
    	 * the main thread, so handleMessage runs there and may touch views. Workers post
    	 * DeviceFinderUtils codes to it.
    	 */
    	Handler mHandler = new Handler() 
    	{
    		public void handleMessage(Message msg)
    		{
    			// Switching to the protected-account screen also starts another background lookup
    			// through findViewsForOldAccount.
    			if (msg.what == DeviceFinderUtils.change_layout_to_enable_protect)
        		{
    				setContentView(R.layout.main_for_old_account_2013);
    				findViewsForOldAccount();
                	if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
        		}
    			else if (msg.what == DeviceFinderUtils.account_pw_empty)
    			{
    				// Failure codes only dismiss progress and show a toast; the current layout
    				// stays.
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_pw_empty), Toast.LENGTH_SHORT).show();
    			}
    			else if (msg.what == DeviceFinderUtils.account_exit)
    			{
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_exit), Toast.LENGTH_SHORT).show();
    			}
    			else if (msg.what == DeviceFinderUtils.account_create_fail)
    			{
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_create_fail), Toast.LENGTH_SHORT).show();
    			}
    			else if (msg.what == DeviceFinderUtils.create_account_success_and_register_service_success)
    			{
    				// Success codes also store bind status "true", the same value the worker saved
    				// before posting.
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_success), Toast.LENGTH_SHORT).show();
    				DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "true");
    			}
    			else if (msg.what == DeviceFinderUtils.account_has_been_register_this_service)
    			{
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_success), Toast.LENGTH_SHORT).show();
    				DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "true");
    			}
    			else if (msg.what == DeviceFinderUtils.account_register_service_fail)
    			{
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_fail), Toast.LENGTH_SHORT).show();
    			}
    			else if (msg.what == DeviceFinderUtils.main_for_wrong_server_url)
        		{
    				if ( progressDialog != null && progressDialog.isShowing() )
    					progressDialog.dismiss();
        			setContentView(R.layout.main_for_wrong_server_url);
            		findViewsForWrongServer();
        		}
    			else if (msg.what == DeviceFinderUtils.create_account_and_set_account_success_and_register_service_success)
    			{
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_success), Toast.LENGTH_SHORT).show();
    				DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "true");
    			}
    			else if (msg.what == DeviceFinderUtils.account_success)
    			{
    				// Besides the toast, this posts notification 1109009, which reopens this
    				// activity; the disable branches below cancel the same id.
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_success), Toast.LENGTH_SHORT).show();
    				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    				Intent notifyIntent = new Intent(DeviceFinderActivity.this, DeviceFinderActivity.class);
    				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				PendingIntent appIntent = PendingIntent.getActivity(DeviceFinderActivity.this, 0, notifyIntent, 0);
    				Notification notification = new Notification();
    				notification.icon = R.drawable.devicefinder_24x24;
    				notification.tickerText = getString(R.string.str_protect_enabled);
    				notification.setLatestEventInfo(DeviceFinderActivity.this, getString(R.string.app_name), getString(R.string.str_protect_enabled), appIntent);
    				notificationManager.notify(1109009, notification);
    				DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "true");
    			}
    			else if (msg.what == DeviceFinderUtils.account_fail)
    			{
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_fail), Toast.LENGTH_SHORT).show();
    			}
    			else if (msg.what == DeviceFinderUtils.account_disable_protect_success)
    			{
    				// After deactivation, the new-account form is shown again and the protection
    				// notification is removed.
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_disable_protect_success), Toast.LENGTH_SHORT).show();
    				setContentView(R.layout.main_for_new_account);
    				findViewsForNewAccount();
    				setListensers();
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    		        nm.cancel(1109009);
    			}
    			else if (msg.what == DeviceFinderUtils.switch_off_fail)
    			{
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_disable_protect_fail), Toast.LENGTH_SHORT).show();
    			}
    			else if (msg.what == DeviceFinderUtils.account_disable_protect_fail)
    			{
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_disable_protect_fail), Toast.LENGTH_SHORT).show();
    			}
    			else if (msg.what == DeviceFinderUtils.openConfirmDialog)
    			{
    				// The dialog is opened here because processForNewAccount runs on a worker
    				// thread.
    				Log.d("AndroidFinder", "openConfirmDialog 002");
    				openConfirmDialog();
    			}
    			else if (msg.what == DeviceFinderUtils.account_disable_protect_success_account_changed)
    			{
    				// After the stored account is deactivated, the screen follows the same service
    				// flag as btnReleaseProtect: the new-account form, or the confirm screen whose
    				// button leads back to registration.
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_disable_protect_success), Toast.LENGTH_SHORT).show();
    				
    	        	if (DeviceFinderService.blUsingNaiveNewAccountUI)
    	        	{
    	        		setContentView(R.layout.main_for_new_account);
	    		        findViewsForNewAccount();
	    		        setListensers();
	    		        if ( progressDialog!= null && progressDialog.isShowing())
	    				        progressDialog.dismiss();
    	        	}
    	        	if (!DeviceFinderService.blUsingNaiveNewAccountUI)
    	        	{
    	        		setContentView(R.layout.main_for_confirm_c2dmproxy_account);
	    		        findViewsForConFirmC2DMproxyAccount();
	    		        if ( progressDialog!= null && progressDialog.isShowing())
	    		        	progressDialog.dismiss();
    	        	}
    		        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    		        nm.cancel(1109009);
    			}
    			else if (msg.what == DeviceFinderUtils.pw_empty)
    			{
    				if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.pw_empty), Toast.LENGTH_SHORT).show();
    			}
    			else if (msg.what == DeviceFinderUtils.protect_has_been_remove_by_server)
    			{
    				// The server reports no bound account; this is handled like a successful
    				// deactivation.
    				Toast.makeText(DeviceFinderActivity.this, getString(R.string.account_disable_protect_success), Toast.LENGTH_SHORT).show();
    				
    	        	if (DeviceFinderService.blUsingNaiveNewAccountUI)
    	        	{
    	        		setContentView(R.layout.main_for_new_account);
	    		        findViewsForNewAccount();
	    		        setListensers();
	    		        if ( progressDialog!= null && progressDialog.isShowing())
	    				        progressDialog.dismiss();
    	        	}
    	        	if (!DeviceFinderService.blUsingNaiveNewAccountUI)
    	        	{
    	        		setContentView(R.layout.main_for_confirm_c2dmproxy_account);
	    		        findViewsForConFirmC2DMproxyAccount();
	    		        if ( progressDialog!= null && progressDialog.isShowing())
	    		        	progressDialog.dismiss();
    	        	}
    		        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    		        nm.cancel(1109009);
    			}
    		};
    	};
		
    	/**
    	 * Opens the password-only deactivation screen for strOldAccount as received in the
    	 * account_changed broadcast, without reading stored accounts, and sets the Back flag.
    	 */
    	private OnClickListener btnSwitchOFFProtectionAccountChanged = new OnClickListener() 
    	{
    		public void onClick(View arg0) 
    		{
    			setContentView(R.layout.main_for_deactive_protect_account_changed);
    			blISin_deactive_protect_account_changed = true;
    			findViewsForDeactiveAccountChanged();
    			setListensersForDeactive();
    		}
    		
    		private void findViewsForDeactiveAccountChanged()
    	   	{
    	    	btn_Send_forDeactive_AccountChanged = (Button)DeviceFinderActivity.this.findViewById(R.id.btnSend_forDeactive_changed);
    	    	btn_Clear_forDeactive_AccountChanged = (Button)DeviceFinderActivity.this.findViewById(R.id.btnClear_forDeactive_changed);
    	    	btn_Cancel_forDeactive_AccountChanged = (Button)DeviceFinderActivity.this.findViewById(R.id.btnCancle_forDeactive_changed);
    	    	
    	    	text_Account_forDeactive_AccountChanged = (TextView)DeviceFinderActivity.this.findViewById(R.id.textview_Account_forDeactive);
    	    	text_Account_forDeactive_AccountChanged.setText(strOldAccount);
    	    	
    	    	field_Password_forDeactive_AccountChanged = (EditText)DeviceFinderActivity.this.findViewById(R.id.editTextPassword_forDeactive_changed);
    	    	myBox = (CheckBox)DeviceFinderActivity.this.findViewById(R.id.checkBox1);
    	    	ForgetPassWord_Text = (TextView)DeviceFinderActivity.this.findViewById(R.id.textViewForgetPassWord);
    	  		btn_Send_forDeactive_AccountChanged.setOnClickListener(Deactive_Protect_AccountChanged);
    	    	btn_Clear_forDeactive_AccountChanged.setOnClickListener(ClearInput_forDeactive_AccountChanged);
    	    	btn_Cancel_forDeactive_AccountChanged.setOnClickListener(Cancle_forDeactive_AccountChanged);
    	    }
    		
    		private void setListensersForDeactive()
    	    {
    			myBox.setOnClickListener(new OnClickListener() {

    				@Override
    				public void onClick(View v){
    					if(myBox.isChecked())
    						field_Password_forDeactive_AccountChanged.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    					else
    						field_Password_forDeactive_AccountChanged.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    					field_Password_forDeactive_AccountChanged.setTypeface(Typeface.MONOSPACE);
    				}
    			});
    	    }
    	};
    	
    	/**
    	 * Receives the add-account result. getResult throws when the flow is canceled or fails,
    	 * which takes the canceled path, where nothing else happens.
    	 */
    	private AccountManagerCallback<Bundle> m_fnCallback = new AccountManagerCallback<Bundle>() 
    	{
    	    public void run(AccountManagerFuture<Bundle> future) 
    	    {
    	        try 
    	        {
    	            future.getResult();
    	            Log.d("C2DM", "RESULT_OK");
    	            setResult("Result_OK");
    	        } 
    	        catch (Exception e) 
    	        {
    	            Log.d("C2DM", "RESULT_CANCELED");
    	            setResult("RESULT_CANCELED");
    	        }
    	    }
    	    
    	    // On success, shows the trigger layout, takes the first stored account (the flow just
    	    // added one) and repeats the binding, password fetch and activation check on a worker.
    	    // Unlike the confirm buttons it shows no progress, and an inactive user of a newer
    	    // provider closes the activity from inside the check.
    	    private void setResult(String Result)
    	    {
    	    	if(Result.equals("Result_OK"))
    	    	{
    	    		setContentView(R.layout.main_for_trigger_new_account);
    	    		Account[] objAccounts = AccountManager.get(DeviceFinderActivity.this).getAccountsByType("com.melrolia.account");
    	    		strAccountFromC2DMproxy = objAccounts[0].name;
    	    		strOldAccount = strAccountFromC2DMproxy;
    	    		new Thread(new Runnable()
    	            {
    	                public void run()
    	                {
    	                    try 
    	                    {
    	                    	synchronized(svcConn) 
    	                	    {
    	                    		service = null;
    	                	    	bindService(new Intent("com.melrolia.C2DMProxy.c2dm.intent.IAccountProvider"), svcConn, Context.BIND_AUTO_CREATE);
    	
    	                	        try 
    	                	        {
    	                	        	// wait up to two seconds for the account provider to connect
    	                	        	svcConn.wait(2000);
    	                	        	Log.e("AndroidFinder", "after svcConn.wait()");
    	                	        	if (service != null)
                	  					{
    	                	        		strPasswordFromC2DMproxy = service.GetUserPassword();
    			    		                DeviceFinderUtils.SetAccountPassword(DeviceFinderActivity.this, strPasswordFromC2DMproxy);
    			    		                Log.e("AndroidFinder", "2 strPasswordFromC2DMproxy received");
    			    		                
    			    		                String strAction = "com.melrolia.C2DMProxy.intent.REGISTER";
    			    		            	List<ResolveInfo> lsReceivers = context.getPackageManager()
    			    		                        .queryBroadcastReceivers(new Intent(strAction), 0);
    			    		            	String strC2DMProxyPackageName = "";
    			    		            	for (int i = 0; i < lsReceivers.size(); i++)
    			    		            	{
    			    		            		ActivityInfo objInfo = lsReceivers.get(i).activityInfo;
    			    		                	strC2DMProxyPackageName = objInfo.packageName;
    			    		            	}
    			    		                Log.d("AndroidFinder", "strC2DMProxyPackageName: " + strC2DMProxyPackageName);
    			    		                bl_IsUserActivated = true;
    			    		                bl_IsOLDC2DMProxy = true;
    			    		                try 
    			    		                {
    			    		                	// newer C2DMProxy builds declare IsUserActivatedInternal
    			    		                	Class aClass = Class.forName("com.melrolia.C2DMProxy.c2dm.ProviderService", true, 
    			    		    	                DeviceFinderActivity.this.createPackageContext(strC2DMProxyPackageName, Context.CONTEXT_INCLUDE_CODE).getClassLoader());
    			    		        			Method [] methods = aClass.getDeclaredMethods();
    			    		        			for (int zz = 0; zz < methods.length; zz++) {
    			    		        				if (methods[zz].getName().equals("IsUserActivatedInternal"))
    			    		        					bl_IsOLDC2DMProxy = false;
    			    		        				}
    			    		        			if (!bl_IsOLDC2DMProxy)
    			    		        			{
    				    		                	bl_IsUserActivated = service.IsUserActivated();
    					    		                Log.d("AndroidFinder", "bl_IsUserActivated: " + bl_IsUserActivated);
    					    		                if ( !bl_IsUserActivated )
    					    		                {
    					    		                	Log.d("AndroidFinder", "bl_IsUserActivated is false");
    					    		                	DeviceFinderActivity.this.finish();
    					    		                }
    			    		        			}
            		        				}
            		        				catch (Exception e)
            		        				{
            		        					e.printStackTrace();
            		        				}
    			    		                unbindService(svcConn);
    			    		                Log.e("AndroidFinder", "2 unbindService");
            		        			}
    	                	        	else
    	                	        	{
    	                	        		Log.e("AndroidFinder", "no service is bound");
    	                	        		unbindService(svcConn);
    	                	        	}
    	                	        }
    	                	        catch (Exception e)
    	                	        {
    	                	        	e.printStackTrace();
    	                	        }
                    	        }
    						
    	                        if ( bl_IsUserActivated )
    							{
    	                        	Log.d("AndroidFinder", "bl_IsUserActivated is true");
    	                        	processForC2DMProxyNewAccount();
    							}
    							else
    							{
    								Log.d("AndroidFinder", "bl_IsUserActivated is false");
    								finish();
    							}
    	                      
    	                    } 
    	                    catch (Exception e)
    	                    {
    	                    	e.printStackTrace();
    	                    }
    	                }
    	            }).start();
    	    	}
    	    	
    	    }
    	};
    	
    	/**
    	 * Binder proxy to the account provider. It is null except between onServiceConnected and
    	 * onServiceDisconnected, and it is reset to null before each bind.
    	 */
    	private IAccountProvider service = null;
    	
    	/**
    	 * onServiceConnected sets service and notifies under the same monitor the workers wait on,
    	 * waking a worker blocked in svcConn.wait.
    	 */
    	private ServiceConnection svcConn = new ServiceConnection() 
    	{
    		public void onServiceConnected(ComponentName className,	IBinder binder) 
    		{
    			Log.d("AndroidFinder", "IAccountProvider onServiceConnected()");
    			synchronized (svcConn) 
    			{
    				service = IAccountProvider.Stub.asInterface(binder);
    				svcConn.notify();
    			}
    		};

    		public void onServiceDisconnected(ComponentName className) 
    		{
    			Log.d("AndroidFinder", "onServiceDisconnected");
    			service = null;
    		};
    	};
    	
    	/**
    	 * Both error screens enable their retry button explicitly and wire it to TryAgain.
    	 */
    	private void findViewsForWrongServer()
	   	{
			btnRetryForServer = (Button)DeviceFinderActivity.this.findViewById(R.id.btnRetryForServer);
			btnRetryForServer.setEnabled(true);
			btnRetryForServer.setOnClickListener(TryAgain);
	    }
    	
    	private void findViewsForNetwork()
	   	{
			btnTryAgain = (Button)DeviceFinderActivity.this.findViewById(R.id.btnRetry);
			btnTryAgain.setEnabled(true);
			btnTryAgain.setOnClickListener(TryAgain);
	    }
    	//for introduce
    	 private void findViewsForIntroduce_01()
 	    {
 		 	// The page number is set before wiring so a swipe sees the right page. The root gets
 		 	// the activity's no-op click listener, which makes it clickable, so it keeps the rest
 		 	// of a touch after the gesture detector declines the down event; the touch listener
 		 	// feeds the detector.
 		 	i_introduce_count=1;
 			btn_next_1to2 = (Button)DeviceFinderActivity.this.findViewById(R.id.btn_next_1to2);
 			btn_next_1to2.setOnClickListener(introduce_to2);
    		LinearLayout swipe_layout = (LinearLayout)DeviceFinderActivity.this.findViewById(R.id.id_main_for_introduce_01);
            swipe_layout.setOnClickListener(DeviceFinderActivity.this);
            swipe_layout.setOnTouchListener(gestureListener);
 	    }
    	 
   		private void findViewsForIntroduce_02()
   	    {
   		 	i_introduce_count=2;
			btn_next_2to3 = (Button)DeviceFinderActivity.this.findViewById(R.id.btn_next_2to3);
			btn_next_2to3.setOnClickListener(introduce_to3);
			btn_back_2to1 = (Button)DeviceFinderActivity.this.findViewById(R.id.btn_back_2to1);
			btn_back_2to1.setOnClickListener(introduce_to1);
    		LinearLayout swipe_layout = (LinearLayout)DeviceFinderActivity.this.findViewById(R.id.id_main_for_introduce_02);
            swipe_layout.setOnClickListener(DeviceFinderActivity.this);
            swipe_layout.setOnTouchListener(gestureListener);
   	    }
   		
   		private void findViewsForIntroduce_03()
   	    {
   		 	i_introduce_count=3;
			btn_next_3to4 = (Button)DeviceFinderActivity.this.findViewById(R.id.btn_next_3to4);
			btn_next_3to4.setOnClickListener(introduce_to4);
			btn_back_3to2 = (Button)DeviceFinderActivity.this.findViewById(R.id.btn_back_3to2);
			btn_back_3to2.setOnClickListener(introduce_to2);
    		LinearLayout swipe_layout = (LinearLayout)DeviceFinderActivity.this.findViewById(R.id.id_main_for_introduce_03);
            swipe_layout.setOnClickListener(DeviceFinderActivity.this);
            swipe_layout.setOnTouchListener(gestureListener);
   	    }
   		
   		private void findViewsForIntroduce_04()
   	    {
   		 	i_introduce_count=4;
			btn_next_4to_start = (Button)DeviceFinderActivity.this.findViewById(R.id.btn_next_4to_start);
			btn_next_4to_start.setOnClickListener(introduce_to_start);
			btn_back_4to3 = (Button)DeviceFinderActivity.this.findViewById(R.id.btn_back_4to3);
			btn_back_4to3.setOnClickListener(introduce_to3);
    		LinearLayout swipe_layout = (LinearLayout)DeviceFinderActivity.this.findViewById(R.id.id_main_for_introduce_04);
            swipe_layout.setOnClickListener(DeviceFinderActivity.this);
            swipe_layout.setOnTouchListener(gestureListener);
   	    }
    	/**
    	 * Stores the first-time setting as "false", so later trigger broadcasts skip the intro.
    	 */
    	private void findViewsForTriggerNewAccountWaitConfirm()
	   	{
    		DeviceFinderUtils.setIsFirstTimeSetting(DeviceFinderActivity.this, "false");
			btnConfirmTriggerNewC2DMProxyAccount = (Button)DeviceFinderActivity.this.findViewById(R.id.btnSwitchONProtect_C2DMproxy);
			btnConfirmTriggerNewC2DMProxyAccount.setOnClickListener(ConfirmTriggerNewC2DMProxyAccount);
	    }
    	
    	/**
    	 * Same confirm button id, but here it runs ConfirmNewC2DMProxyAccount.
    	 */
    	private void findViewsForNewAccountWaitConfirm()
	   	{
			btnConfirmNewC2DMProxyAccount = (Button)DeviceFinderActivity.this.findViewById(R.id.btnSwitchONProtect_C2DMproxy);
			btnConfirmNewC2DMProxyAccount.setOnClickListener(ConfirmNewC2DMProxyAccount);
	    }
    	
    	/**
    	 * The account-changed screen binds only its switch-off button.
    	 */
    	private void findViewsForAccountChanged()
	   	{
    		btn_SwitchOFFProtectionAccountChanged = (Button)DeviceFinderActivity.this.findViewById(R.id.btn_old_account_press_here_to_switch_off_protect);
			btn_SwitchOFFProtectionAccountChanged.setOnClickListener(btnSwitchOFFProtectionAccountChanged);
	    }
    	
    	/**
    	 * Does nothing unless both the account name and the fetched password are non-empty. It
    	 * logs in with the listener credentials to resolve server URLs, logs in again as the user
    	 * on the resolved server, then registers the service and maps the device key to the
    	 * account.
    	 */
    	private void processForC2DMProxyNewAccount()
    	{
    		blIsBidingAccount = false;
    		Log.d("AndroidFinder", "blIsBidingAccount setting to false");
    		String strBuildModel = android.os.Build.MODEL;
    		Log.d("AndroidFinder", "strBuildModel: " + strBuildModel);
    		TelephonyManager objManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        	String strIMEI = objManager.getDeviceId();
        	String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno"); 
        	// The device key is the telephony id, a dot and the serial: id "123" and serial "ABC"
        	// give "123.ABC", and a missing id gives ".ABC". Every worker that calls m_serviceIMEI
        	// builds the key the same way.
        	if (strIMEI == null || strIMEI.equals(""))
        		strIMEI = "." + m_strSerialNumber;
        	else
        		strIMEI = strIMEI + "." + m_strSerialNumber;
        	// The Android ID is upper-cased, or empty when absent, before it is sent with the key.
        	String strAndroidID = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        	if (strAndroidID == null)
        		strAndroidID = "";
        	else
        		strAndroidID = strAndroidID.toUpperCase();
    		if ( strAccountFromC2DMproxy.equals("") == false && strPasswordFromC2DMproxy != null && strPasswordFromC2DMproxy.equals("") == false )
    		{
    			strAccount = strAccountFromC2DMproxy;
				strPassword = strPasswordFromC2DMproxy;
				//for account
				DeviceFinderActivity.this.m_serviceLogin.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
				// The listener login only provides a session and the server list; its result is
				// overwritten by the user login below.
				SetAccountResult = DeviceFinderActivity.this.m_serviceLogin.SetAccount("<listener-account>", "<listener-password>");
				DeviceFinderActivity.this.m_serviceIMEI.SetCookieContainer(DeviceFinderActivity.this.m_serviceLogin.GetCookieContainer());
				Log.d("AndroidFinder", "RedirectService 001");
				RedirectServiceForListener1();
				SetAccountResult = DeviceFinderActivity.this.m_serviceLogin.SetAccount(strAccount, strPassword);
				Log.d("AndroidFinder", "m_serviceLogin.GetURL(): " + m_serviceLogin.GetURL());
				Log.d("AndroidFinder", "SetAccountResult: " + SetAccountResult);
				DeviceFinderActivity.this.m_serviceIMEI.SetCookieContainer(DeviceFinderActivity.this.m_serviceLogin.GetCookieContainer());
				// "CheckAccountFail" or a null result shows the wrong-server screen, and "Success"
				// goes on to service registration. Any other string posts nothing.
				if (SetAccountResult != null)
				{
					if (SetAccountResult.equals("CheckAccountFail"))
					{
						Log.d("AndroidFinder", "openConfirmDialog 001");
	    				mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
					}
					else if(SetAccountResult.equals("Success"))
					{
						// "Success" and "ServiceAlreadyRegistered" both map the device, switch to
						// the protected screen and reset per-account settings; only the toast
						// differs. Any other answer posts account_fail.
						String ServiceRegisterResult = m_serviceLogin.ServiceRegister("DeviceFinder");
						if(ServiceRegisterResult != null)
						{
							if(ServiceRegisterResult.equals("Success"))
							{
			    				m_serviceIMEI.AddIMEIAccount(strIMEI, strAccount, strBuildModel, strAndroidID);
			    				// The layout message is posted first, so the toast appears over
			    				// the protected screen.
			    				mHandler.sendEmptyMessage(DeviceFinderUtils.change_layout_to_enable_protect);
			    				mHandler.sendEmptyMessage(DeviceFinderUtils.create_account_and_set_account_success_and_register_service_success);
			    				//save bindStatus
			    				DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "true");
				   				CleanSetting();
			    			}
							else if (ServiceRegisterResult.equals("ServiceAlreadyRegistered"))
							{
			    				m_serviceIMEI.AddIMEIAccount(strIMEI, strAccount, strBuildModel, strAndroidID);
			    				mHandler.sendEmptyMessage(DeviceFinderUtils.change_layout_to_enable_protect);
			    				mHandler.sendEmptyMessage(DeviceFinderUtils.account_success);
			    				//save bindStatus
			    				DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "true");
				    			CleanSetting();
							}
							else
							{
			    				mHandler.sendEmptyMessage(DeviceFinderUtils.account_fail);
			    			}
							
							// Runs for any non-null registration answer, failures included.
							RegisterService.Register(DeviceFinderActivity.this, strIMEI, strAccount, strAndroidID);
				  		}
				  		else
							mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
					}
				}
				else
				{
		    		mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
				}
    		}
    	}
    	
    	/**
    	 * Turns every per-account protection feature off and clears its stored values, so a newly
    	 * bound account starts from defaults.
    	 */
    	private void CleanSetting()
		{
		    	DeviceFinderUtils.setNeedSendInfoForSIMCardChangeLock_Email(DeviceFinderActivity.this, "false");
		    	DeviceFinderUtils.setNeedSendInfoForSIMCardChangeLock_SMS(DeviceFinderActivity.this, "false");
		    	DeviceFinderUtils.setNeedBackup(DeviceFinderActivity.this, "false");
		    	
		    	DeviceFinderUtils.SetEmailSetting(DeviceFinderActivity.this, "");
		    	DeviceFinderUtils.SetOtherNumberSetting(DeviceFinderActivity.this, "");
		    	DeviceFinderUtils.SetBackupSetting(DeviceFinderActivity.this, "false");
		    	DeviceFinderUtils.setSIMCardIMSI(DeviceFinderActivity.this, "");
		    	SharedPreferences objStoredFile = PreferenceManager.getDefaultSharedPreferences(DeviceFinderActivity.this);
		    	objStoredFile.edit().putBoolean("pref_email_setting", false).commit();
		    	objStoredFile.edit().putBoolean("pref_other_number_setting", false).commit();
		    	objStoredFile.edit().putBoolean("pref_backup_setting", false).commit();
		    	TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		    	if (tm.getSubscriberId() != null)
		    		tm.getSubscriberId();
		    	objStoredFile.edit().putBoolean("pref_sim_card_change_lock", false).commit();
		    	objStoredFile.edit().putBoolean("pref_unlock_screen_fail_lock", false).commit();
		    	
		    	// activate the unlock-fail receiver as device admin through reflection
		    	try {
		    		// Any failure in the reflective call, such as a missing method or permission,
		    		// is caught and only printed.
		    		Object objPolicy = getSystemService(Context.DEVICE_POLICY_SERVICE);
		    		Class<?> classDevicePolicyManager = Class.forName("android.app.admin.DevicePolicyManager");
		    		Method md = classDevicePolicyManager.getMethod("setActiveAdmin", ComponentName.class , boolean.class);
		    		ComponentName mCN = new ComponentName(context, DeviceFinderUnlockFailBroadcastReceiver.class);
		    		Log.d("AndroidFinder", "mCN" + mCN.toString());
		    		md.invoke(objPolicy , mCN, true);
		    		Log.d("AndroidFinder", "Try to set DEVICE_POLICY_SERVICE");
		      	} catch (Exception e) {
		      		e.printStackTrace();
		    	}
		}
    	
    	/**
    	 * Sends device-description headers, asks the login server for key and URL entries, then
    	 * clears the headers. A "_Redirect_" entry moves the login client to that host, with the
    	 * token replaced by "Login". It then logs in again as strAccount, shares the new cookies
    	 * with all three clients, asks the new host again, and ends this loop. "Login" and
    	 * "ServerPush" entries are pinged, and the quickest of each kind is kept.
    	 */
    	private void RedirectService()
    	{
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_InternalModel", DeviceFinderActivity.this.m_objDeviceInfo.GetInternalModel());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_ImageID", DeviceFinderActivity.this.m_objDeviceInfo.GetImageID());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_Version", DeviceFinderActivity.this.m_objDeviceInfo.GetVersionWithoutCDA());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_SubVersion", DeviceFinderActivity.this.m_objDeviceInfo.GetSubVersion());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_CDAVersion", DeviceFinderActivity.this.m_objDeviceInfo.GetCDAVersion());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_MCC", DeviceFinderActivity.this.m_objDeviceInfo.GetSimMCC());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_MNC", DeviceFinderActivity.this.m_objDeviceInfo.GetSimMNC());
    		String strDeviceID = DeviceFinderActivity.this.m_objDeviceInfo.GetDeviceID();
    		// The device id falls back to the serial; when both are empty, the header is left out.
    		if (strDeviceID == null || strDeviceID.equals(""))
    			strDeviceID = DeviceFinderActivity.this.m_objDeviceInfo.GetSerialNumber();
    		if (strDeviceID != null && !strDeviceID.equals(""))
    			DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_DeviceID", strDeviceID);
    		
    		Log.d("AndroidFinder", "Project: " + DeviceFinderActivity.this.m_objDeviceInfo.GetInternalModel());
    		Log.d("AndroidFinder", "Model: " + DeviceFinderActivity.this.m_objDeviceInfo.GetImageID());
    		Log.d("AndroidFinder", "Version: " + DeviceFinderActivity.this.m_objDeviceInfo.GetVersionWithoutCDA());
    		
    		// The headers added above go with this request; clearing them right after keeps them
    		// off later calls on the same client.
    		DictionaryEntry<String, String>[] aryURL = DeviceFinderActivity.this.m_serviceLogin.GetServiceURL();
    		DeviceFinderActivity.this.m_serviceLogin.ClearHeader();
    		if (aryURL != null){
    			// Starting at Long.MAX_VALUE makes the first ping of each kind always win. "<="
    			// lets a later entry with an equal time replace an earlier one: times 80 then 80
    			// keep the second URL, 80 then 50 keep the second, and 50 then 80 keep the first.
    			long lLoginResponse = Long.MAX_VALUE;
        		long lserviceIMEIResponse = Long.MAX_VALUE;
    			for (int i = 0; i < aryURL.length; i++)
                {
    				String strKey = aryURL[i].GetKey();
                    String strURL = aryURL[i].GetValue();
                    if (strKey.compareTo("_Redirect_") == 0)
                    {
                        DeviceFinderActivity.this.m_serviceLogin.SetURL(strURL.replace("_Redirect_", "Login"));
                        Log.d("AndroidFinder", "[RemoteFileControl] m_serviceLogin.GetURL() (Redirect) " + DeviceFinderActivity.this.m_serviceLogin.GetURL());
                        DeviceFinderActivity.this.m_serviceLogin.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
                        SetAccountResult = DeviceFinderActivity.this.m_serviceLogin.SetAccount(strAccount, strPassword);
                        if (SetAccountResult != null)
        				{
        					if(SetAccountResult.equals("Success"))
        					{
        						
        					}
        					else
        					{
        						Log.d("AndroidFinder", "SetAccountResult is not success");
        					}
        				}
        				else if(SetAccountResult == null)
        				{
        					Log.d("AndroidFinder", "SetAccountResult is null");
        					// A null login on the redirected host returns at once, leaving the
        					// login URL moved but the shared cookies unchanged.
        					return;
        				}
        				
        				// Only after a redirected login are the cookies copied to m_serviceIMEI
        				// and m_servicePing, so later device calls use the new session.
        				DeviceFinderActivity.this.m_strCookieContainer = DeviceFinderActivity.this.m_serviceLogin.GetCookieContainer();
        				DeviceFinderActivity.this.m_serviceIMEI.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
        				DeviceFinderActivity.this.m_servicePing.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
        				RedirectService();
                    	break;
                    }
    				else if(strKey.compareTo("Login") == 0)
                    {
        				DeviceFinderActivity.this.m_servicePing.SetURL(strURL);
        				long lNew = DeviceFinderActivity.this.m_servicePing.Ping();
                        if (lNew <= lLoginResponse)
                        {
                        	DeviceFinderActivity.this.m_serviceLogin.SetURL(strURL);
                            lLoginResponse = lNew;
                        }
                    }
                    else if(strKey.compareTo("ServerPush") == 0)
                    {
            			DeviceFinderActivity.this.m_servicePing.SetURL(strURL);
            			long lNew = DeviceFinderActivity.this.m_servicePing.Ping();
                        if (lNew <= lserviceIMEIResponse)
                        {
                        	DeviceFinderActivity.this.m_serviceIMEI.SetURL(strURL);
                            lserviceIMEIResponse = lNew;
                        }
                    }
                }
    		}
    		else
    		{
    			Log.d("AndroidFinder", "aryURL is null");
    		}
    	}
    	
    	/**
    	 * Binds the new-account form; setListensers must follow to wire the checkbox to
    	 * field_Password.
    	 */
    	private void findViewsForNewAccount()
    	{
    		btn_Send = (Button)DeviceFinderActivity.this.findViewById(R.id.btnSend);
    		btn_Clear = (Button)DeviceFinderActivity.this.findViewById(R.id.btnClear);
    		field_Account = (EditText)DeviceFinderActivity.this.findViewById(R.id.editTextAccount);
    		field_Password = (EditText)DeviceFinderActivity.this.findViewById(R.id.editTextPassword);
    		myBox = (CheckBox)DeviceFinderActivity.this.findViewById(R.id.checkBox1);
    		btn_Send.setOnClickListener(RegisterNewAccount);
    		btn_Clear.setOnClickListener(ClearInput);
    	}
    	
    	private void setListensers()
    	{
    		myBox.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v){
    				if(myBox.isChecked())
    					field_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    				else
    					field_Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    				field_Password.setTypeface(Typeface.MONOSPACE);
    			}
    		});
    	}
    	
    	/**
    	 * Reads the typed account (trimmed) and password; an empty field posts account_pw_empty.
    	 * Otherwise it logs in and resolves servers with RedirectService. SetAccountResult, which
    	 * a redirected login may have replaced, then decides between offering account creation,
    	 * registering, and the wrong-server screen.
    	 */
    	private void processForNewAccount()
    	{
    		String strBuildModel = android.os.Build.MODEL;
    		Log.d("AndroidFinder", "strBuildModel: " + strBuildModel);
    		TelephonyManager objManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        	String strIMEI = objManager.getDeviceId();
        	String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno"); 
        	if (strIMEI == null || strIMEI.equals(""))
        		strIMEI = "." + m_strSerialNumber;
        	else
        		strIMEI = strIMEI + "." + m_strSerialNumber;
        	
        	String strAndroidID = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        	if (strAndroidID == null)
        		strAndroidID = "";
        	else
        		strAndroidID = strAndroidID.toUpperCase();
        	
    		if ( field_Account.getText().toString().equals("") || 
    				field_Password.getText().toString().equals("") )
    		{
    			mHandler.sendEmptyMessage(DeviceFinderUtils.account_pw_empty);
    		}
    		else
    		{
    			strAccount = field_Account.getText().toString().trim();
				strPassword = field_Password.getText().toString();
				//for account
				DeviceFinderActivity.this.m_serviceLogin.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
				SetAccountResult = DeviceFinderActivity.this.m_serviceLogin.SetAccount(strAccount, strPassword);
				DeviceFinderActivity.this.m_serviceIMEI.SetCookieContainer(DeviceFinderActivity.this.m_serviceLogin.GetCookieContainer());
				Log.d("AndroidFinder", "RedirectService 002");
				RedirectService();
				if (SetAccountResult != null)
				{
					// An unknown account opens the create-account confirmation on the main thread
					// through mHandler.
					if (SetAccountResult.equals("CheckAccountFail"))
					{
						Log.d("AndroidFinder", "openConfirmDialog 003");
						mHandler.sendEmptyMessage(DeviceFinderUtils.openConfirmDialog);
					}
					else if(SetAccountResult.equals("Success"))
					{
						String ServiceRegisterResult = m_serviceLogin.ServiceRegister("DeviceFinder");
						if(ServiceRegisterResult != null)
						{
							if(ServiceRegisterResult.equals("Success"))
							{
			    				m_serviceIMEI.AddIMEIAccount(strIMEI, strAccount, strBuildModel, strAndroidID);
			    				mHandler.sendEmptyMessage(DeviceFinderUtils.change_layout_to_enable_protect);
			    				mHandler.sendEmptyMessage(DeviceFinderUtils.create_account_and_set_account_success_and_register_service_success);
			    				//save bindStatus
			    				DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "true");
			    			}
							else if (ServiceRegisterResult.equals("ServiceAlreadyRegistered"))
							{
			    				m_serviceIMEI.AddIMEIAccount(strIMEI, strAccount, strBuildModel, strAndroidID);
			    				mHandler.sendEmptyMessage(DeviceFinderUtils.change_layout_to_enable_protect);
			    				mHandler.sendEmptyMessage(DeviceFinderUtils.account_success);
			    				//save bindStatus
			    				DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "true");
							}
							else
							{
			    				mHandler.sendEmptyMessage(DeviceFinderUtils.account_fail);
			    			}
							
							RegisterService.Register(DeviceFinderActivity.this, strIMEI, strAccount, strAndroidID);
				  		}
				  		else
							mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
					}
				}
				else
				{
		    		mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
				}
    		}
    	}
    	
    	/**
    	 * Asks whether to create the account. OK runs processForCreateNewAccount on a worker;
    	 * cancel only dismisses progress.
    	 */
    	private void openConfirmDialog()
    	{
    		AlertDialog.Builder dialog = new AlertDialog.Builder(DeviceFinderActivity.this);
            dialog.setTitle(getString(R.string.confirm_create_new_account));
            dialog.setMessage(getString(R.string.confirm_create_new_account_or_not));
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
        		public void onClick(DialogInterface dialoginterface, int i)
        		{
        			progressDialog.setMessage(getString(R.string.progress_dialog)); 
        			progressDialog.show();
        			new Thread(new Runnable() 
        			{
        	            public void run() 
        	            {
        	    			try 
        	    			{
        	    				processForCreateNewAccount();
        	    			} 
        	    			catch (Exception e)
        	    			{
        	    				e.printStackTrace();
        	    			}
        	            }
        	            
        	            // Logs in and resolves servers as processForNewAccount does, then calls
        	            // AccountRegister. On "Success" it drops the cookies, logs in fresh as the
        	            // new account and registers the service; "AccountExist" and "Fail" only
        	            // post toasts. A null register answer shows the wrong-server screen.
        	            private void processForCreateNewAccount()
        	        	{
        	            	IsCreateNewAccount = true;
        	        		String strBuildModel = android.os.Build.MODEL;
        	        		Log.d("AndroidFinder", "strBuildModel: " + strBuildModel);
        	        		TelephonyManager objManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        	            	String strIMEI = objManager.getDeviceId();
        	            	String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno"); 
        	            	if (strIMEI == null || strIMEI.equals(""))
        	            		strIMEI = "." + m_strSerialNumber;
        	            	else
        	            		strIMEI = strIMEI + "." + m_strSerialNumber;
        	            	
        	            	String strAndroidID = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        	            	if (strAndroidID == null)
        	            		strAndroidID = "";
        	            	else
        	            		strAndroidID = strAndroidID.toUpperCase();
        	            	
        	            	strAccount = field_Account.getText().toString().trim();
        					strPassword = field_Password.getText().toString();
        					//for account
        					DeviceFinderActivity.this.m_serviceLogin.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
        					// The result of this login is not checked; AccountRegister decides the
        					// outcome.
        					DeviceFinderActivity.this.m_serviceLogin.SetAccount(strAccount, strPassword);
        					DeviceFinderActivity.this.m_serviceIMEI.SetCookieContainer(DeviceFinderActivity.this.m_serviceLogin.GetCookieContainer());
        					Log.d("AndroidFinder", "RedirectService 003");
        					RedirectService();
        					
        					Log.d("AndroidFinder", "IsCreateNewAccount:" + IsCreateNewAccount);
        					String AccountRegisterResult = m_serviceLogin.AccountRegister(strAccount, strPassword, null);
        					if(AccountRegisterResult != null)
        					{
	        					if (AccountRegisterResult.equals("AccountExist"))
	        					{
	        						/* Account Exist */
	        						mHandler.sendEmptyMessage(DeviceFinderUtils.account_exit);
	        					}
	        					else if (AccountRegisterResult.equals("Fail"))
	        					{
	        						/* Create Account Fail */
	        						mHandler.sendEmptyMessage(DeviceFinderUtils.account_create_fail);
	        					}
	        					else if (AccountRegisterResult.equals("Success"))
	        					{
	        						/* Success */
	        						DeviceFinderActivity.this.m_strCookieContainer = "";
	        						// The cookies from the login made before the account existed
	        						// were cleared above, so this login starts a new session.
	        						DeviceFinderActivity.this.m_serviceLogin.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
	        						DeviceFinderActivity.this.m_serviceLogin.SetAccount(strAccount, strPassword);
	        						DeviceFinderActivity.this.m_serviceIMEI.SetCookieContainer(DeviceFinderActivity.this.m_serviceLogin.GetCookieContainer());
	        						
	        						String ServiceRegisterResult = m_serviceLogin.ServiceRegister("DeviceFinder");
	        						
	        						if(ServiceRegisterResult == null)
	        						{
	        							mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
	        							return;
	        						}
	        						if(ServiceRegisterResult.equals("Success"))
	        						{
	        							m_serviceIMEI.AddIMEIAccount(strIMEI, strAccount, strBuildModel, strAndroidID);
	        							mHandler.sendEmptyMessage(DeviceFinderUtils.change_layout_to_enable_protect);
	        							mHandler.sendEmptyMessage(DeviceFinderUtils.create_account_success_and_register_service_success);
	        							DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "true");
	        						}
	        						else if (ServiceRegisterResult.equals("ServiceAlreadyRegistered"))
	        						{
	        							m_serviceIMEI.AddIMEIAccount(strIMEI, strAccount, strBuildModel, strAndroidID);
	        							mHandler.sendEmptyMessage(DeviceFinderUtils.change_layout_to_enable_protect);
	        							mHandler.sendEmptyMessage(DeviceFinderUtils.account_has_been_register_this_service);
	        							DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "true");
	        						}
	        						else
	        							mHandler.sendEmptyMessage(DeviceFinderUtils.account_register_service_fail);
	        					}
								
								// Runs for every non-null AccountRegister answer, except when
								// ServiceRegister returned null and the method returned above.
								RegisterService.Register(DeviceFinderActivity.this, strIMEI, strAccount, strAndroidID);
								if ( progressDialog!= null && progressDialog.isShowing())
									progressDialog.dismiss();
        					}
        					else
        						mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
        	        	}
        			}).start();
        		}
        	});
		   
            dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialoginterface, int i) 
                {
                	IsCreateNewAccount = false;
                	if ( progressDialog!= null && progressDialog.isShowing())
            			progressDialog.dismiss();
                }
            });
            dialog.show();
    	}
    	
    	/**
    	 * Binds the protected-account screen, starts a background lookup of the account bound to
    	 * this device, and turns the service-center text into a link.
    	 */
    	private void findViewsForOldAccount()
    	{
    		tb_ServiceCenterHyperLink = (TextView)DeviceFinderActivity.this.findViewById(R.id.tb_ServiceCenterHyperLink);
    		btnSetting = (Button)DeviceFinderActivity.this.findViewById(R.id.btnSetting);
    		btnSetting.setOnClickListener(btnDeviceFinderSetting);
    		
    		btn_ReleaseProtect = (Button)DeviceFinderActivity.this.findViewById(R.id.btnReleaseProtect);
    		btn_ReleaseProtect.setOnClickListener(btnReleaseProtect);
    		
    		new Thread(new Runnable() 
    		{
                public void run() 
                {
        			try 
        			{
        				processForOldAccount();
        			} 
        			catch (Exception e)
        			{
        				e.printStackTrace();
        			}
                }
                
                // Logs in with the listener credentials, resolves servers, and asks which account
                // owns this device key. The answer replaces strAccount and goes to
                // RegisterService.Register; a null answer shows the wrong-server screen.
                private void processForOldAccount()
            	{
            		TelephonyManager objManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                	String strIMEI = objManager.getDeviceId();
                	String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno"); 
                	if (strIMEI == null || strIMEI.equals(""))
                		strIMEI = "." + m_strSerialNumber;
                	else
                		strIMEI = strIMEI + "." + m_strSerialNumber;
                	
                	String strAndroidID = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
                	if (strAndroidID == null)
                		strAndroidID = "";
                	else
                		strAndroidID = strAndroidID.toUpperCase();
            		// set up the listener account and password to retrieve the current user account
            		DeviceFinderActivity.this.m_serviceLogin.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
            		SetAccountResult = DeviceFinderActivity.this.m_serviceLogin.SetAccount("<listener-account>", "<listener-password>");
            		DeviceFinderActivity.this.m_serviceIMEI.SetCookieContainer(DeviceFinderActivity.this.m_serviceLogin.GetCookieContainer());
            		Log.d("AndroidFinder", "RedirectService 004");
            		RedirectServiceForListener1();
            		Log.d("AndroidFinder", "strIMEI: " + strIMEI);
            		String strTargetAccount = m_serviceIMEI.QueryIMEIAccount(strIMEI, strAndroidID);
            		
            		strAccount = strTargetAccount;
					if (strAccount != null)
					{
						RegisterService.Register(DeviceFinderActivity.this, strIMEI, strAccount, strAndroidID);
					}
					else
					{
						mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
					}
            	}
            }).start();
    		
    		try
			{
    			SpannableString sp = new SpannableString(DeviceFinderService.m_serviceLogin.GetURL().toString().toLowerCase().replace("login.asmx", ""));
    			String strServiceCenterURL = DeviceFinderService.m_serviceLogin.GetURL().toString().toLowerCase().replace("login.asmx", "");
    			Log.d("AndroidFinder", "strServiceCenterURL: " + strServiceCenterURL);
    			sp.setSpan(new URLSpan(strServiceCenterURL), 0, strServiceCenterURL.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			tb_ServiceCenterHyperLink.setText(sp);
    			tb_ServiceCenterHyperLink.setVisibility(android.view.View.VISIBLE);
    			tb_ServiceCenterHyperLink.setMovementMethod(LinkMovementMethod.getInstance());
			}
			catch (Exception e)
			{
			}
    	}
    	
    	/**
    	 * Same as RedirectService, except that a redirected login uses the listener credentials
    	 * and each entry is logged.
    	 */
    	private void RedirectServiceForListener1()
    	{
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_InternalModel", DeviceFinderActivity.this.m_objDeviceInfo.GetInternalModel());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_ImageID", DeviceFinderActivity.this.m_objDeviceInfo.GetImageID());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_Version", DeviceFinderActivity.this.m_objDeviceInfo.GetVersionWithoutCDA());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_SubVersion", DeviceFinderActivity.this.m_objDeviceInfo.GetSubVersion());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_CDAVersion", DeviceFinderActivity.this.m_objDeviceInfo.GetCDAVersion());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_MCC", DeviceFinderActivity.this.m_objDeviceInfo.GetSimMCC());
    		DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_MNC", DeviceFinderActivity.this.m_objDeviceInfo.GetSimMNC());
    		String strDeviceID = DeviceFinderActivity.this.m_objDeviceInfo.GetDeviceID();
    		if (strDeviceID == null || strDeviceID.equals(""))
    			strDeviceID = DeviceFinderActivity.this.m_objDeviceInfo.GetSerialNumber();
    		if (strDeviceID != null && !strDeviceID.equals(""))
    			DeviceFinderActivity.this.m_serviceLogin.AddHeader("GetServiceURL_DeviceID", strDeviceID);
    		
    		Log.d("AndroidFinder", "Project: " + DeviceFinderActivity.this.m_objDeviceInfo.GetInternalModel());
    		Log.d("AndroidFinder", "Model: " + DeviceFinderActivity.this.m_objDeviceInfo.GetImageID());
    		Log.d("AndroidFinder", "Version: " + DeviceFinderActivity.this.m_objDeviceInfo.GetVersionWithoutCDA());
    		
    		DictionaryEntry<String, String>[] aryURL = DeviceFinderActivity.this.m_serviceLogin.GetServiceURL();
    		DeviceFinderActivity.this.m_serviceLogin.ClearHeader();
    		if (aryURL != null){
    			long lLoginResponse = Long.MAX_VALUE;
        		long lserviceIMEIResponse = Long.MAX_VALUE;
    			for (int i = 0; i < aryURL.length; i++)
                {
    				String strKey = aryURL[i].GetKey();
                    String strURL = aryURL[i].GetValue();
                    Log.d("AndroidFinder", "strKey: " + strKey);
    				Log.d("AndroidFinder", "strURL: " + strURL);
    				Log.d("AndroidFinder", "aryURL.length: " + aryURL.length);
                    if (strKey.compareTo("_Redirect_") == 0)
                    {
                        DeviceFinderActivity.this.m_serviceLogin.SetURL(strURL.replace("_Redirect_", "Login"));
                        Log.d("AndroidFinder", "m_serviceLogin.GetURL() (Redirect) " + DeviceFinderActivity.this.m_serviceLogin.GetURL());
                        DeviceFinderActivity.this.m_serviceLogin.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
                        SetAccountResult = DeviceFinderActivity.this.m_serviceLogin.SetAccount("<listener-account>", "<listener-password>");
                        if (SetAccountResult != null)
        				{
        					if(SetAccountResult.equals("Success"))
        					{
        						
        					}
        					else
        					{
        						Log.d("AndroidFinder", "SetAccountResult is not success");
        					}
        				}
        				else if(SetAccountResult == null)
        				{
        					Log.d("AndroidFinder", "SetAccountResult is null");
        					return;
        				}
        				
        				DeviceFinderActivity.this.m_strCookieContainer = DeviceFinderActivity.this.m_serviceLogin.GetCookieContainer();
        				DeviceFinderActivity.this.m_serviceIMEI.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
        				DeviceFinderActivity.this.m_servicePing.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
        				Log.d("AndroidFinder", "RedirectServiceForListener1 010");
        				RedirectServiceForListener1();
                    	break;
                    }
    				else if(strKey.compareTo("Login") == 0)
                    {
        				DeviceFinderActivity.this.m_servicePing.SetURL(strURL);
        				long lNew = DeviceFinderActivity.this.m_servicePing.Ping();
                        if (lNew <= lLoginResponse)
                        {
                        	DeviceFinderActivity.this.m_serviceLogin.SetURL(strURL);
                            lLoginResponse = lNew;
                        }
                        Log.d("AndroidFinder", "m_serviceLogin.GetURL()  strKey.compareTo=Login" + DeviceFinderActivity.this.m_serviceLogin.GetURL());
                    }
                    else if(strKey.compareTo("ServerPush") == 0)
                    {
            			DeviceFinderActivity.this.m_servicePing.SetURL(strURL);
            			long lNew = DeviceFinderActivity.this.m_servicePing.Ping();
                        if (lNew <= lserviceIMEIResponse)
                        {
                        	DeviceFinderActivity.this.m_serviceIMEI.SetURL(strURL);
                            lserviceIMEIResponse = lNew;
                        }
                        Log.d("AndroidFinder", "m_serviceLogin.GetURL()  strKey.compareTo=Login" + DeviceFinderActivity.this.m_serviceLogin.GetURL());

                    }
                }
    		}
    		else
    		{
    			Log.d("AndroidFinder", "aryURL is null");
    		}
    	}
    	
    	/**
    	 * Empty account or password posts account_pw_empty. It logs in with an empty local cookie
    	 * container, which hides the field of the same name so no earlier session is reused, then
    	 * resolves servers and looks up the device's account. Only when that equals the typed
    	 * account is protection removed and bind status set to "false"; a different account posts
    	 * switch_off_fail.
    	 */
    	private void processReleaseProtece()
    	{
    		TelephonyManager objManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        	String strIMEI = objManager.getDeviceId();
        	String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno"); 
        	if (strIMEI == null || strIMEI.equals(""))
        		strIMEI = "." + m_strSerialNumber;
        	else
        		strIMEI = strIMEI + "." + m_strSerialNumber;
        	
        	String strAndroidID = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        	if (strAndroidID == null)
        		strAndroidID = "";
        	else
        		strAndroidID = strAndroidID.toUpperCase();
        	
    		if ( field_Account_forDeactive.getText().toString().equals("") || 
    				field_Password_forDeactive.getText().toString().equals("") )
    		{
    			mHandler.sendEmptyMessage(DeviceFinderUtils.account_pw_empty);
    		}
    		else
    		{
    			
    			// Used exactly as typed; the comparison below needs the same string the server
    			// returns.
    			strAccount_forDeactive = field_Account_forDeactive.getText().toString();
				strPassword_forDeactive = field_Password_forDeactive.getText().toString();
				//for account
				String m_strCookieContainer = "";
				DeviceFinderActivity.this.m_serviceLogin.SetCookieContainer(m_strCookieContainer);
				SetAccountResult = DeviceFinderActivity.this.m_serviceLogin.SetAccount(strAccount_forDeactive, strPassword_forDeactive);
				DeviceFinderActivity.this.m_serviceIMEI.SetCookieContainer(DeviceFinderActivity.this.m_serviceLogin.GetCookieContainer());
				Log.d("AndroidFinder", "RedirectService 005");
				RedirectService();
				if (SetAccountResult != null)
				{
					if (SetAccountResult.equals("Success"))
					{
						String strTargetAccount = m_serviceIMEI.QueryIMEIAccount(strIMEI, strAndroidID);
						if (strTargetAccount != null)
						{
							if (strTargetAccount.equals(strAccount_forDeactive))
							{
								m_serviceIMEI.DeactiveProtect(strIMEI, strAccount_forDeactive);
								mHandler.sendEmptyMessage(DeviceFinderUtils.account_disable_protect_success);
								//save bindStatus
								DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "false");
								
							}
							else
							{
								mHandler.sendEmptyMessage(DeviceFinderUtils.switch_off_fail);
							}
						}
						else
								mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
					}
					else if (SetAccountResult.equals("CheckAccountFail"))
					{
						// A non-null result other than "Success" or "CheckAccountFail" posts
						// nothing.
						mHandler.sendEmptyMessage(DeviceFinderUtils.account_disable_protect_fail);
					}
				}
				else
				{
		    		mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
				}
    		}
    	}
    	
    	/**
    	 * Deactivation for the stored account: only the password is typed, and strOldAccount is
    	 * the login name. It reuses the shared cookie container and treats a "NoAccount" answer as
    	 * protection already removed by the server. It clears the Back flag on success, on a null
    	 * lookup and on a null login.
    	 */
    	private void processReleaseProtect_AccountChanged()
    	{
    		TelephonyManager objManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        	String strIMEI = objManager.getDeviceId();
        	String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno"); 
        	if (strIMEI == null || strIMEI.equals(""))
        		strIMEI = "." + m_strSerialNumber;
        	else
        		strIMEI = strIMEI + "." + m_strSerialNumber;
        	
        	String strAndroidID = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        	if (strAndroidID == null)
        		strAndroidID = "";
        	else
        		strAndroidID = strAndroidID.toUpperCase();
        	
    		if ( field_Password_forDeactive_AccountChanged.getText().toString().equals("") )
    		{
    			mHandler.sendEmptyMessage(DeviceFinderUtils.account_pw_empty);
    		}
    		else
    		{
    			strAccount_forDeactive = strOldAccount;
				strPassword_forDeactive = field_Password_forDeactive_AccountChanged.getText().toString();
				//for account
				DeviceFinderActivity.this.m_serviceLogin.SetCookieContainer(DeviceFinderActivity.this.m_strCookieContainer);
				SetAccountResult = DeviceFinderActivity.this.m_serviceLogin.SetAccount(strAccount_forDeactive, strPassword_forDeactive);
				DeviceFinderActivity.this.m_serviceIMEI.SetCookieContainer(DeviceFinderActivity.this.m_serviceLogin.GetCookieContainer());
				Log.d("AndroidFinder", "RedirectService 006");
				RedirectService();
				if (SetAccountResult != null)
				{
					if (SetAccountResult.equals("Success"))
					{
						String strTargetAccount = m_serviceIMEI.QueryIMEIAccount(strIMEI, strAndroidID);
						if (strTargetAccount != null)
						{
							if (strTargetAccount.equals(strAccount_forDeactive))
							{
								m_serviceIMEI.DeactiveProtect(strIMEI, strAccount_forDeactive);
								mHandler.sendEmptyMessage(DeviceFinderUtils.account_disable_protect_success_account_changed);
								blISin_deactive_protect_account_changed = false;
								//save bindStatus
								DeviceFinderUtils.SetBindStatus(DeviceFinderActivity.this , "false");
								//disable SIM card change lock and unlock-fail lock
								SharedPreferences objStoredFile = PreferenceManager.getDefaultSharedPreferences(DeviceFinderActivity.this);
						    	objStoredFile.edit().putBoolean("pref_sim_card_change_lock", false).commit();
						    	objStoredFile.edit().putBoolean("pref_unlock_screen_fail_lock", false).commit();
							}
							else if(strTargetAccount.equals("NoAccount"))
							{
								mHandler.sendEmptyMessage(DeviceFinderUtils.protect_has_been_remove_by_server);
							}
							else
							{
								mHandler.sendEmptyMessage(DeviceFinderUtils.switch_off_fail);
							}
						}
						else
						{
							mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
							blISin_deactive_protect_account_changed = false;
						}
					}
					else if (SetAccountResult.equals("CheckAccountFail"))
					{
						mHandler.sendEmptyMessage(DeviceFinderUtils.account_disable_protect_fail);
					}
				}
				else
				{
		    		mHandler.sendEmptyMessage(DeviceFinderUtils.main_for_wrong_server_url);
		    		blISin_deactive_protect_account_changed = false;
				}
    		}
    	}
    	
    	/**
    	 * Wires the confirm screen's button to btnConfirmC2DMproxyAccount.
    	 */
    	private void findViewsForConFirmC2DMproxyAccount()
    	{
    		btnConfirm = (Button)DeviceFinderActivity.this.findViewById(R.id.btnSwitchONProtect_C2DMproxy);
    		btnConfirm.setOnClickListener(btnConfirmC2DMproxyAccount);
    	}
    }

	/**
	 * Does nothing; it is registered on intro page roots only so they count as clickable.
	 */
	@Override
	public void onClick(View v) {
	}
}
