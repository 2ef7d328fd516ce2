/*
 * Shows a full-screen lock for a device-finder account error and keeps it until the stored account
 * password is typed. It starts on a hint layout, and a button switches it to a password layout.
 * While locked it narrows the status bar through reflection, disables the keyguard, swallows the
 * back key, and broadcasts that MTP should be set and the call log turned off. A correct password
 * undoes each of these. It then disables this component and, on a background thread, logs in to
 * the web service and calls DeactiveProtect. Static fields expose the account, password, lock flag
 * and current instance to other classes, and a receiver follows phone state so the lock can be
 * rebuilt after a call.
 */
package com.melrolia.DeviceFinder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.melrolia.DeviceFinder.Services.DeviceFinderWebService;
import com.melrolia.DeviceFinder.Services.DictionaryEntry;
import com.melrolia.DeviceFinder.Services.LoginWebService;
import com.melrolia.DeviceFinder.Services.PingWebService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AccountErrorScreenLockActivity extends Activity {

	/**
	 * Registered in onCreate and onResume only while null, and unregistered in onDestroy; set back
	 * to null when the lock is handed to ScreenLockActivity, so the next onResume registers a
	 * fresh one.
	 */
	private mReceiver mReceiver;
	private Context context;

	/**
	 * Created in onCreate, which disables the system keyguard with it; re-enabled on release, when
	 * an ended-call screen is on top in onStop, and on an idle phone state.
	 */
	public KeyguardManager.KeyguardLock kl;
	/**
	 * Filled from DeviceFinderUtils in onCreate and read by OpenLock, the release thread and
	 * startForgetPWService; static, so they outlive this instance.
	 */
	public static String strAccount = "";
	public static String strPassword = "";
	/**
	 * True from onCreate until a correct password is entered in OpenLock.
	 */
	public static boolean blIsLocked = false;
	/**
	 * Set once the user leaves the hint layout for the password layout.
	 */
	public static boolean isGoToOpenLockInterface = false;
	/**
	 * These static views stay null until findAccountErrorViews runs, which is why the receiver
	 * checks them before use.
	 */
	static TextView field_ShowMessage;
	static TextView emergency_Call_Text;
	static TextView ForgetPassWord_Text;
	private CheckBox myBox;
	/**
	 * Built at the end of onCreate, shown by onForgetPWTextClick and dismissed by the receiver on
	 * the close-dialog action.
	 */
	public static ProgressDialog progressDialog;
	public static TextView result;
	/**
	 * Set in onCreate; OpenLock calls startNextMatchingActivity through it.
	 */
	public static AccountErrorScreenLockActivity objInstance = null;

	DeviceInfo m_objDeviceInfo;
	LoginWebService m_serviceLogin = null;
	DeviceFinderWebService m_serviceIMEI = null;
	PingWebService m_servicePing = new PingWebService();
	/**
	 * Starts empty; the redirect login in RedirectService replaces it with the login service's
	 * cookies and passes them to the IMEI and ping services.
	 */
	String m_strCookieContainer = "";
	String SetAccountResult = "";

	private Button btn_ShowMessage;
	private Button btn_OpenLock;
	private Button btn_Clear;
	private Button btn_EC;
	public EditText inputPassword;

	/**
	 * Fetched once in onCreate and reused by EC, onECTextClick, onPause and onResume; OpenLock and
	 * onDestroy fetch their own handle.
	 */
	Object objStatusbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AndroidFinder", "onCreate: AccountErrorScreenLockActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_for_account_error_hint);
		findAccountErrorHintViews();

		// StatusBarManager is reached by name and reflection; any failure is only logged, and the
		// lock carries on without the status bar restriction.
		try {
			objStatusbar = this.getSystemService("statusbar");

			Class<?> classStatusBarManager = Class
					.forName("android.app.StatusBarManager");
			Method md = classStatusBarManager.getMethod("disable", int.class);

			// restrict the status bar and navigation keys while locked
			md.invoke(objStatusbar, 56688641);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These two broadcasts are sent with the opposite values from OpenLock when the lock is
		// released.
		Intent intentDisableMTPandPTP = new Intent(
				"com.melrolia.DeviceFinder.SetMTPService");
		intentDisableMTPandPTP.putExtra("SetMTPService", true);
		sendBroadcast(intentDisableMTPandPTP);

		Intent intentSetPhoneCallLog = new Intent(
				"com.melrolia.DeviceFinder.SetPhoneCallLog");
		intentSetPhoneCallLog.putExtra("SetPhoneCallLog", false);
		sendBroadcast(intentSetPhoneCallLog);

		if (mReceiver == null)
			initIntentFilter();

		context = this;
		m_objDeviceInfo = DeviceInfo.GetInstance(context);

		// Both clients start on the entry server; RedirectService may move them to other URLs
		// before use.
		m_serviceLogin = new LoginWebService(
				ServerProperty.GetEnrtyServerURL(this, true) + "login.asmx");

		m_serviceIMEI = new DeviceFinderWebService(
				ServerProperty.GetEnrtyServerURL(this, true)
						+ "ServerPush.asmx");

		strPassword = DeviceFinderUtils.GetAccountPassword(this);
		strAccount = DeviceFinderUtils.GetAccount(this);
		DeviceFinderUtils.SetNeedExamOnNetworkChange(context, "False");

		// The system keyguard stays disabled until one of the reenableKeyguard calls.
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("keyguard");
		kl.disableKeyguard();
		blIsLocked = true;
		objInstance = this;

		// If a ScreenLockActivity instance exists, this one drops its own receiver and brings that
		// activity forward instead.
		if (ScreenLockActivity.objInstance != null) {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			Intent intentCallService = new Intent(this,
					ScreenLockActivity.class);
			intentCallService.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intentCallService);
		}

		progressDialog = new ProgressDialog(AccountErrorScreenLockActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	}

	/**
	 * The hint layout has only the release button, so only it is bound here.
	 */
	private void findAccountErrorHintViews() {
		btn_ShowMessage = (Button) findViewById(R.id.btnReleaseProtect);
		btn_ShowMessage.setOnClickListener(confirmToDeactive);
	}

	/**
	 * Must run after setContentView switches to the password layout, because findViewById searches
	 * only the current content view.
	 */
	private void findAccountErrorViews() {

		btn_OpenLock = (Button) findViewById(R.id.btnSend_forDeactive_changed);
		btn_Clear = (Button) findViewById(R.id.btnClear_forDeactive_changed);
		btn_EC = (Button) findViewById(R.id.btnEC);

		field_ShowMessage = (TextView) findViewById(R.id.textview_Account_forDeactive);
		emergency_Call_Text = (TextView) findViewById(R.id.textViewEmergencyCallText);
		ForgetPassWord_Text = (TextView) findViewById(R.id.textViewForgetPassWord);
		myBox = (CheckBox) findViewById(R.id.checkBox1);

		inputPassword = (EditText) findViewById(R.id.editTextPassword_forDeactive_changed);

		btn_OpenLock.setOnClickListener(OpenLock);
		btn_Clear.setOnClickListener(clearInput);
		btn_EC.setOnClickListener(EC);
		// wired here, not in the layout, which DeviceFinderAccountErrorActivity shares without these methods
		emergency_Call_Text.setOnClickListener(this::onECTextClick);
		ForgetPassWord_Text.setOnClickListener(this::onForgetPWTextClick);
	}

	/**
	 * Order matters: the layout is swapped first, then views are bound, then field_ShowMessage is
	 * filled and the checkbox is wired.
	 */
	public View.OnClickListener confirmToDeactive = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("AndroidFinder", "ShowMessageCheck");
			isGoToOpenLockInterface = true;
			setContentView(R.layout.main_for_deactive_protect_account_error);
			findAccountErrorViews();
			field_ShowMessage.setText(strAccount);
			setBoxListeners();
		}
	};

	private View.OnClickListener clearInput = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			inputPassword.setText("");
		}
	};

	/**
	 * Checked adds the visible-password variation so the typed text shows; unchecked removes it.
	 * Monospace is set in both branches so the font does not change when toggling.
	 */
	private void setBoxListeners() {
		myBox.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (myBox.isChecked()) { // show
					inputPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					inputPassword.setTypeface(Typeface.MONOSPACE);
				} else { // hidden
					inputPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					inputPassword.setTypeface(Typeface.MONOSPACE);
				}
			}
		});
	}

	/**
	 * Legacy managed dialogs: id 0 reports a wrong password and id 1 an empty one; any other id
	 * returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle(R.string.lb_pw_error_hint)
					.setMessage(R.string.lb_pw_error)
					.setNegativeButton(android.R.string.ok, null).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle(R.string.lb_pw_error_hint)
					.setMessage(R.string.lb_pw_error_empty)
					.setNegativeButton(android.R.string.ok, null).create();
			break;
		}
		return dialog;
	}

	public View.OnClickListener OpenLock = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("AndroidFinder", "OpenLock");
			Log.d("AndroidFinder",
					"OpenLock m_objLockScreen.inputPassword entered");
			Log.d("AndroidFinder", "OpenLock strPassword loaded");
			// The typed text is compared with the password loaded in onCreate; a mismatch only
			// shows dialog 0 and the lock stays.
			if (inputPassword.getText().toString().equals(strPassword)) {
				Log.d("AndroidFinder", "equal");
				Log.d("AndroidFinder",
						"getComponentName(): " + getComponentName());

				// DONT_KILL_APP keeps the process alive while the component is disabled, so the
				// rest of this handler still runs.
				PackageManager pm = getPackageManager();
				pm.setComponentEnabledSetting(getComponentName(),
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);

				// Hands the launching intent to the next activity that matches it, skipping this
				// one.
				AccountErrorScreenLockActivity.objInstance
						.startNextMatchingActivity(getIntent());

				try {
					Object objStatusbar = AccountErrorScreenLockActivity.this
							.getSystemService("statusbar");
					Class<?> classStatusBarManager = Class
							.forName("android.app.StatusBarManager");
					Method md = classStatusBarManager.getMethod("disable",
							int.class);

					// Flag value 0 lifts the restriction applied in onCreate.
					md.invoke(objStatusbar, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				DeviceFinderUtils.SetAccountErrorState(
						AccountErrorScreenLockActivity.this,
						"AccountErrorReleased");

				kl.reenableKeyguard();
				blIsLocked = false;

				Intent intentDisableMTPandPTP = new Intent(
						"com.melrolia.DeviceFinder.SetMTPService");
				intentDisableMTPandPTP.putExtra("SetMTPService", false);
				sendBroadcast(intentDisableMTPandPTP);

				Intent intentSetPhoneCallLog = new Intent(
						"com.melrolia.DeviceFinder.SetPhoneCallLog");
				intentSetPhoneCallLog.putExtra("SetPhoneCallLog", true);
				sendBroadcast(intentSetPhoneCallLog);

				// Network calls run on a worker thread; any exception is printed and ends only
				// that thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							processReleaseProtect_AccountChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Builds the id as IMEI, a dot, then serial number: device id "123" with
					// serial "AB" gives "123.AB", and a null or empty id gives ".AB". It logs in
					// with fixed "Listener1" values, copies the cookies to the IMEI client, lets
					// RedirectService pick endpoints, then deactivates protection and broadcasts
					// TEMP_LOGOUT.
					private void processReleaseProtect_AccountChanged() {
						TelephonyManager objManager = ((TelephonyManager) AccountErrorScreenLockActivity.this
								.getSystemService(Context.TELEPHONY_SERVICE));
						String strIMEI = objManager.getDeviceId();
						String m_strSerialNumber = CDAHandler
								.GetSystemProperty("ro.serialno");

						if ((strIMEI == null) || (strIMEI.equals(""))) {
							strIMEI = "." + m_strSerialNumber;
						} else {
							strIMEI = strIMEI + "." + m_strSerialNumber;
						}

						m_serviceLogin.SetCookieContainer(m_strCookieContainer);
						SetAccountResult = m_serviceLogin.SetAccount(
								"Listener1", "Listener1");

						m_serviceIMEI.SetCookieContainer(m_serviceLogin
								.GetCookieContainer());
						RedirectService();

						m_serviceIMEI.DeactiveProtect(strIMEI,
								strAccount);
						Intent i = new Intent(
								"com.melrolia.C2DMProxy.intent.TEMP_LOGOUT");
						sendBroadcast(i);
					}

					// Sends device details as headers, asks the login server for a list of service
					// URLs, then clears the headers so later calls do not carry them.
					private void RedirectService() {
						m_serviceLogin.AddHeader("GetServiceURL_InternalModel",
								m_objDeviceInfo.GetInternalModel());
						m_serviceLogin.AddHeader("GetServiceURL_ImageID",
								m_objDeviceInfo.GetImageID());
						m_serviceLogin.AddHeader("GetServiceURL_Version",
								m_objDeviceInfo.GetVersionWithoutCDA());
						m_serviceLogin.AddHeader("GetServiceURL_SubVersion",
								m_objDeviceInfo.GetSubVersion());
						m_serviceLogin.AddHeader("GetServiceURL_CDAVersion",
								m_objDeviceInfo.GetCDAVersion());

						m_serviceLogin.AddHeader("GetServiceURL_MCC",
								m_objDeviceInfo.GetSimMCC());
						m_serviceLogin.AddHeader("GetServiceURL_MNC",
								m_objDeviceInfo.GetSimMNC());
						String strDeviceID = m_objDeviceInfo.GetDeviceID();
						// Falls back to the serial number when there is no device id; if both are
						// empty, the header is left out.
						if (strDeviceID == null || strDeviceID.equals(""))
							strDeviceID = m_objDeviceInfo.GetSerialNumber();
						if (strDeviceID != null && !strDeviceID.equals(""))
							m_serviceLogin.AddHeader("GetServiceURL_DeviceID",
									strDeviceID);

						Log.d("AndroidFinder",
								"Project: "
										+ m_objDeviceInfo.GetInternalModel());
						Log.d("AndroidFinder", "Model: "
								+ m_objDeviceInfo.GetImageID());
						Log.d("AndroidFinder",
								"Version: "
										+ m_objDeviceInfo
												.GetVersionWithoutCDA());

						DictionaryEntry<String, String>[] aryURL = m_serviceLogin
								.GetServiceURL();
						m_serviceLogin.ClearHeader();

						if (aryURL != null) {
							String strKey;
							String strURL;
							// Starting at Long.MAX_VALUE means the first Login and the first
							// ServerPush entry are always taken, because any ping result is less
							// than or equal to it.
							long lLoginResponse = Long.MAX_VALUE;
							long lserviceIMEIResponse = Long.MAX_VALUE;
							long lNew;

							for (int i = 0; i < aryURL.length; i++) {
								strKey = aryURL[i].GetKey();
								strURL = aryURL[i].GetValue();

								// A "_Redirect_" entry ends the loop: login moves to that URL with
								// "_Redirect_" replaced by "Login", logs in with the account and
								// typed password, shares the new cookies, and RedirectService runs
								// again against the new server.
								if (strKey.compareTo("_Redirect_") == 0) {
									m_serviceLogin.SetURL(strURL.replace(
											"_Redirect_", "Login"));
									Log.d("AndroidFinder",
											"[RemoteFileControl] m_serviceLogin.GetURL() (Redirect) "
													+ m_serviceLogin.GetURL());
									m_serviceLogin
											.SetCookieContainer(m_strCookieContainer);
									SetAccountResult = m_serviceLogin
											.SetAccount(
													strAccount,
													inputPassword.getText()
															.toString());

									// A null login result stops the redirect with the old cookies
									// kept; any non-null result, "Success" or not, goes on.
									if (SetAccountResult != null) {
										if (SetAccountResult
												.equals("Success")) {

										}
									} else if (SetAccountResult == null) {
										return;
									}
									m_strCookieContainer = m_serviceLogin
											.GetCookieContainer();
									m_serviceIMEI
											.SetCookieContainer(m_strCookieContainer);
									m_servicePing
											.SetCookieContainer(m_strCookieContainer);
									RedirectService();
									return;
								}

								// Keeps the URL with the lowest ping, and a tie goes to the later
								// entry because of <=. For example, Login pings of 120, 80 and 80
								// end on the third URL.
								if (strKey.compareTo("Login") == 0) {
									m_servicePing.SetURL(strURL);
									lNew = m_servicePing.Ping();
									if (lNew <= lLoginResponse) {
										m_serviceLogin.SetURL(strURL);
										lLoginResponse = lNew;
									}
								} else if (strKey.compareTo("ServerPush") == 0) {
									m_servicePing.SetURL(strURL);
									lNew = m_servicePing.Ping();
									if (lNew <= lserviceIMEIResponse) {
										m_serviceIMEI.SetURL(strURL);
										lserviceIMEIResponse = lNew;
									}
								}
							}
						}
					}

				}).start();

				// Brings the home screen up in a new task before this activity finishes.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);

				AccountErrorScreenLockActivity.this.finish();

			} else {
				Log.d("AndroidFinder",
						"AccountErrorScreenLockActivity - not equal");
				showDialog(0);
			}
		}
	};

	/**
	 * Applies a different status bar flag value than onResume before leaving the lock. During an
	 * active call it returns to the in-call screen; otherwise it opens the phone app's
	 * EmergencyDialer by explicit class name.
	 */
	public View.OnClickListener EC = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Class<?> classStatusBarManager = Class
						.forName("android.app.StatusBarManager");
				Method md = classStatusBarManager.getMethod("disable", int.class);

				md.invoke(objStatusbar, 52494337);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				TelephonyManager tManager = (TelephonyManager) v
						.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				if (tManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
					resumeCall();
				} else {
					Intent intent = new Intent();
					intent.setClassName("com.android.phone",
							"com.android.phone.EmergencyDialer");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Same steps as the EC listener, bound to the emergency-call text in findAccountErrorViews.
	 */
	public void onECTextClick(View view) {
		try {
			Class<?> classStatusBarManager = Class
					.forName("android.app.StatusBarManager");
			Method md = classStatusBarManager.getMethod("disable", int.class);

			md.invoke(objStatusbar, 52494337);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			final TelephonyManager tManager = (TelephonyManager) view
					.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (tManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
				resumeCall();
			} else {
				Intent intent = new Intent();
				intent.setClassName("com.android.phone",
						"com.android.phone.EmergencyDialer");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onForgetPWTextClick(final View view) {
		Log.d("AndroidFinder",
				"[DeviceFinder] - ScreenLockActivity: On onForgetPWTextClick");

		// The text stays unclickable until the receiver gets the close-dialog action, so a request
		// cannot be sent twice while one is pending.
		view.setClickable(false);
		progressDialog.setTitle(getString(R.string.lb_send_password));
		progressDialog.setMessage(getString(R.string.lb_send_to_related_email));
		progressDialog.show();

		// Waits one second off the UI thread, then starts the service; the progress dialog is
		// already showing.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
					startForgetPWService();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Hands the account and the stored password to ForgetPasswordService as bundle extras.
	 */
	private void startForgetPWService() {
		Log.d("AndroidFinder",
				"[DeviceFinder] - ScreenLockActivity: On startForgetPWService");

		Intent intentCallService = new Intent(this, ForgetPasswordService.class);
		Bundle myBundle = new Bundle();
		myBundle.putString("Account", strAccount);
		myBundle.putString("Password", strPassword);
		intentCallService.putExtras(myBundle);
		startService(intentCallService);

	}

	/**
	 * Looks up the hidden getITelephony by reflection and opens the in-call screen only if it
	 * returns a non-null binder; false asks for no dialpad. If the lookup fails, the null method
	 * throws and the outer catch logs it.
	 */
	private void resumeCall() {
		try {
			final TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			Class<TelephonyManager> c = TelephonyManager.class;
			Method getITelephonyMethod = null;
			try {
				getITelephonyMethod = c.getDeclaredMethod("getITelephony");
				getITelephonyMethod.setAccessible(true);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			ITelephony phone = null;
			try {
				phone = (ITelephony) getITelephonyMethod.invoke(tManager);
				if (phone != null) {
					try {
						((android.telecom.TelecomManager) getSystemService(Context.TELECOM_SERVICE)).showInCallScreen(false);
					} catch (SecurityException e) {
						Log.e("AndroidFinder",
								"Error calling ITelephony service: " + e);
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back is swallowed: returning false without calling super skips the default finish, while
	 * other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("AndroidFinder", "back button pressed");
			bRet = false;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	/**
	 * Reapplies the emergency-call flag value each time the activity loses focus, for example when
	 * the dialer opens.
	 */
	@Override
	public void onPause() {
		super.onPause();

		Log.d("AndroidFinder", "DeviceFinder ScreenLockActivity - onPause");

		try {
			Class<?> classStatusBarManager = Class
					.forName("android.app.StatusBarManager");
			Method md = classStatusBarManager.getMethod("disable", int.class);

			md.invoke(objStatusbar, 52494337);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getRunningTasks(1) returns at most the top task. If the phone app's ended-call screen is on
	 * top, this instance finishes and a fresh one is started with CLEAR_TASK, so the lock comes
	 * back after a call.
	 */
	@Override
	public void onStop() {
		super.onStop();

		Log.d("AndroidFinder",
				"DeviceFinder AccountErrorScreenLockActivity - onStop");

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> Runningtasks = am.getRunningTasks(1);

		for (int i = 0; i < Runningtasks.size(); i++) {
			ComponentName comName = Runningtasks.get(i).topActivity;
			String Packname = comName.getPackageName();
			String Classname = comName.getClassName();

			Log.d("AndroidFinder", "ActivityManager catch PackName:" + Packname);
			Log.d("AndroidFinder", "ActivityManager catch Classname:"
					+ Classname);

			if (Classname.equals("com.android.phone.EndedCallScreen")) {
				Log.d("AndroidFinder",
						"onStop and have EndedCallScreen");

				kl.reenableKeyguard();
				finish();
				
				Intent intentCallService = new Intent(getBaseContext(),
						AccountErrorScreenLockActivity.class);
				intentCallService
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intentCallService);
			}
		}
	}

	/**
	 * Restores the onCreate status bar value and re-registers the receiver if it was dropped.
	 */
	public void onResume() {
		super.onResume();

		Log.d("AndroidFinder",
				"DeviceFinder ScreenLockActivity - onResume");

		try {
			Class<?> classStatusBarManager = Class
					.forName("android.app.StatusBarManager");
			Method md = classStatusBarManager.getMethod("disable", int.class);

			md.invoke(objStatusbar, 56688641);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mReceiver == null)
			initIntentFilter();

	}

	/**
	 * Lifts the status bar restriction with its own handle before unregistering the receiver.
	 */
	public void onDestroy() {
		Log.d("AndroidFinder", "onDestroy");
		try {

			Object objStatusbar = this
					.getSystemService("statusbar");
			Class<?> classStatusBarManager = Class
					.forName("android.app.StatusBarManager");
			Method md = classStatusBarManager.getMethod("disable", int.class);

			md.invoke(objStatusbar, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		super.onDestroy();

	}

	/**
	 * One receiver covers both phone state changes and the close-dialog action sent when the
	 * forget-password request ends.
	 */
	private void initIntentFilter() {
		mReceiver = new mReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("com.melrolia.DeviceFinder.main_close_forget_pw_dialog");
		registerReceiver(mReceiver, filter);

	}

	/**
	 * Intents without EXTRA_STATE skip the phone handling and reach only the action check at the
	 * end.
	 */
	public class mReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE) != null) {
				if (intent
						.getStringExtra(TelephonyManager.EXTRA_STATE)
						.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
					Log.d("AndroidFinder",
							"DeviceFinder - ScreenLockActivity: on mReceiver for EXTRA_STATE_RINGING");
					if (emergency_Call_Text != null) {
						emergency_Call_Text.setText(getString(R.string.lb_restore_call));
					}
				}

				if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(
						TelephonyManager.EXTRA_STATE_IDLE)) {
					Log.d("AndroidFinder",
							"DeviceFinder - ScreenLockActivity: on mReceiver for EXTRA_STATE");
					if (emergency_Call_Text != null) { // call this happened
														// onResume, need check
														// null to avoid crush
														// issue
						emergency_Call_Text.setText(getString(R.string.lb_emergency_call));
					}

					// Looks in the phone app's PhoneGlobals class for a field named
					// ACTION_DEVICEFINDER_SETPHONELOG. If it is missing, or the package context or
					// class cannot be loaded, the lock is rebuilt when the call ends.
					boolean blHave_VKY8306_Solution;
					{
						Context objConTexTemp;
						Class<?> PhoneGlobals;
						Field fields[];
						try {
							blHave_VKY8306_Solution = false;
							objConTexTemp = createPackageContext(
									"com.android.phone",
									Context.CONTEXT_INCLUDE_CODE
											| Context.CONTEXT_IGNORE_SECURITY);
							ClassLoader cl = objConTexTemp.getClassLoader();
							PhoneGlobals = Class
									.forName(
											"com.android.phone.PhoneGlobals",
											true, cl);
							fields = PhoneGlobals.getDeclaredFields();
							for (int i = 0; i < fields.length; i++) {
								Log.d("AndroidFinder",
										"DeviceFinder - com.android.phone fields.getName():"
												+ fields[i].getName());
								if (fields[i].getName().equals(
										"ACTION_DEVICEFINDER_SETPHONELOG"))
									blHave_VKY8306_Solution = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("AndroidFinder",
									"DeviceFinder - ScreenLockActivity: Without VKY8306 dialer solution.");
							blHave_VKY8306_Solution = false;
						}
					}

					// Re-enables the keyguard, finishes, and starts a new instance of this
					// activity on top.
					if (!blHave_VKY8306_Solution) {
						kl.reenableKeyguard();
						finish();
						Intent intentCallService = new Intent(context,
								AccountErrorScreenLockActivity.class);
						intentCallService
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(intentCallService);
					}

					Log.d("AndroidFinder",
							"DeviceFinder - ScreenLockActivity: on mReceiver for EXTRA_STATE_OFFHOOK After");
				}
			}

			// PHONE_STATE intents also reach this check but do not match the action.
			if (intent.getAction().equals(
					"com.melrolia.DeviceFinder.main_close_forget_pw_dialog")) {
				Log.d("AndroidFinder",
						"[DeviceFinder] - ScreenLockActivity - on mReceiver for progressDialog.dismiss");
				progressDialog.dismiss();
				if (ForgetPassWord_Text != null) {
					ForgetPassWord_Text.setClickable(true);
				}
			}
		}
	}

}
