/*
 * Runs the device finder's background work, with one new worker thread for each start. There are
 * two kinds of start. A start-up asks the server which account is bound to this device, then
 * broadcasts which screen DeviceFinderActivity should show. A remote command (locate, message,
 * call out, lock, unlock, status, factory reset) runs on the phone and is then reported back with
 * its GUID. Before talking to the server, both paths log in with a listener account. The server's
 * service-URL list can redirect that login, or pick the login and push URLs with the smallest
 * ping. m_serviceLogin, m_serviceDeviceFinder and m_servicePing share one cookie string. With no
 * network, a start-up registers a connectivity receiver that runs it again.
 */
package com.melrolia.DeviceFinder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melrolia.DeviceFinder.Services.DeviceFinderWebService;
import com.melrolia.DeviceFinder.Services.DictionaryEntry;
import com.melrolia.DeviceFinder.Services.LoginWebService;
import com.melrolia.DeviceFinder.Services.PingWebService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

public class DeviceFinderService extends Service
{
	// true when the C2DM proxy offers no account provider: the user then types an account in
	public static boolean blUsingNaiveNewAccountUI = false;
	// read by the activities for the service center address once the redirect has picked it
	public static LoginWebService m_serviceLogin = null;

	private Context context;
	DeviceFinderWebService m_serviceDeviceFinder = null;
	/**
	 * Created with the field. Its URL and cookie are only set while RedirectServiceForListener1
	 * pings candidate URLs or follows a redirect.
	 */
	PingWebService m_servicePing = new PingWebService();
	DeviceInfo m_objDeviceInfo;
	/**
	 * Session cookie carried across redirects. It starts empty, is replaced after each successful
	 * redirected login, and is handed to the push and ping services.
	 */
	String m_strCookieContainer = "";
	/**
	 * Result of the last redirected login. A null value stops the redirect chain.
	 */
	String SetAccountResult = "";
	/**
	 * Non-null only while a start-up is waiting for a network. onDestroy and the receiver itself
	 * unregister it.
	 */
	private mReceiver receiver;

	@Override
	public IBinder onBind(Intent intent)
	{
		// No binding is offered. The service is driven only by start intents.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = this;
		m_objDeviceInfo = DeviceInfo.GetInstance(context);
		// Starting URLs from the entry server. LoginForListener rebuilds both before each use, so
		// a later change of entry server is picked up.
		m_serviceLogin = new LoginWebService(ServerProperty.GetEnrtyServerURL(this, true) + "login.asmx");
		m_serviceDeviceFinder = new DeviceFinderWebService(ServerProperty.GetEnrtyServerURL(this, true) + "ServerPush.asmx");
	}

	@Override
	public void onDestroy()
	{
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onStart(final Intent intent, int startId)
	{
		Log.d("AndroidFinder", "DeviceFinderService onStart");
		super.onStart(intent, startId);
		// A start needs a "start" string extra. Without one (for example a null intent on a
		// restart), nothing runs.
		if (intent == null || intent.getExtras() == null || intent.getExtras().getString("start") == null)
		{
			Log.e("AndroidFinder", "[DeviceFinderService] onStart() no start command");
			return;
		}
		final String strStart = intent.getExtras().getString("start");
		// Network calls run on a new thread for each start, off the main thread. Several starts
		// can run at once over the same fields.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Only these three values mean a start-up. Any other value goes to
					// processForCommand. An unknown command there matches no branch, so it only
					// logs in and reports nothing.
					if (strStart.equals("notJustBoot") || strStart.equals("JustBoot") || strStart.equals("Retry"))
						processForStartUp(strStart);
					else
						processForCommand(strStart, intent.getExtras());
				}
				catch (Exception e)
				{
					// Failures are only printed. Nothing is retried here.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Picks the screen DeviceFinderActivity shows from the network, the server's answers, the
	 * account bound to this device and the C2DM proxy's account. After a boot or a push retry a
	 * bound device registers with the C2DM proxy again.
	 */
	private void processForStartUp(String strStart)
	{
		// True when no service answers the proxy's account-provider intent. The choice of screen
		// below depends on it.
		blUsingNaiveNewAccountUI = getPackageManager().queryIntentServices(
				new Intent("com.melrolia.C2DMProxy.c2dm.intent.IAccountProvider"), 0).isEmpty();
		if (!haveInternet())
		{
			Log.d("AndroidFinder", "DeviceFinderService on Wait Internet");
			sendBroadcast(new Intent("com.melrolia.DeviceFinder.main_for_waiting_network"));
			// "notJustBoot" comes from the activity, where the user presses Retry instead, so it
			// never waits for the network. The null check keeps at most one receiver, which keeps
			// the start value of the start that created it.
			if (!strStart.equals("notJustBoot") && receiver == null)
			{
				receiver = new mReceiver(strStart);
				registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
			return;
		}
		String strIMEI = GetIMEI();
		String strAndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing Android ID is sent as an empty string; otherwise it is sent in upper case.
		if (strAndroidID == null)
			strAndroidID = "";
		else
			strAndroidID = strAndroidID.toUpperCase();

		LoginForListener();
		// Null means the server gave no answer, shown as a wrong server URL. "NoAccount" means the
		// device is not bound. Any other value is the bound account.
		String strBoundAccount = m_serviceDeviceFinder.QueryIMEIAccount(strIMEI, strAndroidID);
		if (strBoundAccount == null)
		{
			sendBroadcast(new Intent("com.melrolia.DeviceFinder.main_for_wrong_server_url"));
			return;
		}
		// Saves the login URL that the redirect settled on, so the activities can reach the same
		// server.
		DeviceFinderUtils.SetRedirectURL(this, m_serviceLogin.GetURL());

		Account[] aryAccounts = AccountManager.get(this).getAccountsByType("com.melrolia.account");
		if (strBoundAccount.equals("NoAccount"))
		{
			DeviceFinderUtils.SetBindStatus(this, "false");
			// Unbound device, three screens: a typed-in account form without a provider; a prompt
			// to add an account when the provider has none; otherwise an offer to use the
			// provider's account.
			if (blUsingNaiveNewAccountUI)
				sendBroadcast(new Intent("com.melrolia.DeviceFinder.main_for_new_account"));
			else if (aryAccounts.length == 0)
				sendBroadcast(new Intent("com.melrolia.DeviceFinder.main_for_trigger_new_account"));
			else
				sendBroadcast(new Intent("com.melrolia.DeviceFinder.main_for_C2DMproxy_new_account"));
			return;
		}

		DeviceFinderUtils.SetBindStatus(this, "true");
		// Only boot and retry starts re-register the bound account with the C2DM proxy. A start
		// from the activity leaves that to the activity.
		if (!strStart.equals("notJustBoot"))
			RegisterService.Register(this, strIMEI, strBoundAccount, strAndroidID);
		if (blUsingNaiveNewAccountUI || (aryAccounts.length > 0 && aryAccounts[0].name.equalsIgnoreCase(strBoundAccount)))
			sendBroadcast(new Intent("com.melrolia.DeviceFinder.main_for_old_account"));
		else
		{
			Intent i = new Intent("com.melrolia.DeviceFinder.main_for_account_changed");
			// Passes the differing bound account so the screen can offer to release it.
			i.putExtra("strOldAccount", strBoundAccount);
			sendBroadcast(i);
		}
	}

	/**
	 * Carries out a remote command on the phone, then reports it with the command's GUID. A
	 * factory reset is reported before the wipe, which ends everything.
	 */
	private void processForCommand(String strStart, Bundle b)
	{
		// The GUID ties each report to the server's command.
		String strGUID = b.getString("sendGuid");
		String strIMEI = GetIMEI();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String strIMSI = tm.getSubscriberId() == null ? "Not Found" : tm.getSubscriberId();
		String strPhoneNumber = tm.getLine1Number() == null ? "Not Found" : tm.getLine1Number();
		// Placeholders that are sent as coordinates when no location fix is found.
		String strLatitude = "GPS CAN NOT REPORT Location NOW";
		String strLongitude = "GPS CAN NOT REPORT Location NOW";
		Location location = null;

		if (strStart.equals("ReportLocation") || strStart.equals("PinCMD"))
		{
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			String[] aryProviders = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
			// Tries GPS, then network, then passive, skipping providers the device lacks. It stops
			// at the first cached last-known fix; no new fix is requested.
			for (int i = 0; i < aryProviders.length && location == null; i++)
				if (lm.getAllProviders().contains(aryProviders[i]))
					location = lm.getLastKnownLocation(aryProviders[i]);
			if (location != null)
			{
				strLatitude = Double.toString(location.getLatitude());
				strLongitude = Double.toString(location.getLongitude());
				// Saves each fix with the current time, for later reports that find none.
				DeviceFinderUtils.SetLastKnownLatitude(this, strLatitude);
				DeviceFinderUtils.SetLastKnownLongitude(this, strLongitude);
				DeviceFinderUtils.SetLastKnownLocateTime(this, String.valueOf(System.currentTimeMillis()));
			}
		}
		else if (strStart.equals("ShowMessage") || strStart.equals("CallOut"))
		{
			// ShowMessage and CallOut need a screen, so they go to DeviceFinderActivity. NEW_TASK
			// is required to start an activity from a service. The activity's static strCallOutKey
			// travels with the intent.
			Intent i = new Intent(this, DeviceFinderActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("start", strStart);
			i.putExtra("strMessage", b.getString("strMessage"));
			i.putExtra("strTargetNumber", b.getString("strTargetNumber"));
			i.putExtra("strCallOutKey", DeviceFinderActivity.strCallOutKey);
			startActivity(i);
		}
		else if (strStart.equals("LockDevice"))
		{
			// Locking enables the lock screen component and saves the lock state, password,
			// message and first account before starting it. The lock screen is started in its own
			// task and kept out of recents.
			getPackageManager().setComponentEnabledSetting(new ComponentName(this, ScreenLockActivity.class),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			Account[] aryAccounts = AccountManager.get(this).getAccountsByType("com.melrolia.account");
			DeviceFinderUtils.SetLockStatus(this, "True");
			DeviceFinderUtils.SetLockPassword(this, b.getString("strPassword"));
			DeviceFinderUtils.SetMessage(this, b.getString("strMessage"));
			if (aryAccounts.length > 0)
				DeviceFinderUtils.SetAccount(this, aryAccounts[0].name);
			Intent i = new Intent(this, ScreenLockActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(i);
		}
		else if (strStart.equals("Unlock"))
		{
			// Undoes the lock in reverse: the component is disabled and the static flag and saved
			// values are cleared. A lock screen that is showing gets its keyguard re-enabled and
			// is finished.
			getPackageManager().setComponentEnabledSetting(new ComponentName(this, ScreenLockActivity.class),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			ScreenLockActivity.blIsLocked = false;
			DeviceFinderUtils.SetLockStatus(this, "False");
			DeviceFinderUtils.SetLockPassword(this, "");
			DeviceFinderUtils.SetMessage(this, "");
			if (ScreenLockActivity.objInstance != null)
			{
				ScreenLockActivity.objInstance.kl.reenableKeyguard();
				ScreenLockActivity.objInstance.finish();
			}
		}

		// The login and redirect run only after the phone-side action, right before the report.
		LoginForListener();
		if (strStart.equals("ReportLocation"))
		{
			// Without a current fix, the saved last-known coordinates are used if a latitude is
			// saved. Otherwise the placeholders go out.
			if (location == null && !DeviceFinderUtils.GetLastKnownLatitude(this).equals(""))
			{
				strLatitude = DeviceFinderUtils.GetLastKnownLatitude(this);
				strLongitude = DeviceFinderUtils.GetLastKnownLongitude(this);
			}
			m_serviceDeviceFinder.showLocation(strLatitude, strLongitude, strGUID, strIMEI);
		}
		else if (strStart.equals("PinCMD"))
		{
			// A current fix is sent as is. Without one, the placeholders are sent together with
			// the saved coordinates and time. Those are replaced by "NO LAST KNOWN LOCATE" when
			// either saved coordinate is empty.
			if (location != null)
				m_serviceDeviceFinder.PinCMD(strLatitude, strLongitude, strGUID, strIMEI, strIMSI, strPhoneNumber, android.os.Build.MODEL);
			else
			{
				String strLastKnownLatitude = DeviceFinderUtils.GetLastKnownLatitude(this);
				String strLastKnownLongitude = DeviceFinderUtils.GetLastKnownLongitude(this);
				if (strLastKnownLatitude.equals("") || strLastKnownLongitude.equals(""))
				{
					strLastKnownLatitude = "NO LAST KNOWN LOCATE";
					strLastKnownLongitude = "NO LAST KNOWN LOCATE";
				}
				m_serviceDeviceFinder.PinCMDwithLastKnownLocate(strLatitude, strLongitude, strGUID, strIMEI, strIMSI, strPhoneNumber,
						android.os.Build.MODEL, strLastKnownLatitude, strLastKnownLongitude, DeviceFinderUtils.GetLastKnownLocateTime(this));
			}
		}
		else if (strStart.equals("ShowMessage"))
			m_serviceDeviceFinder.ShowMessage2(strGUID, strIMEI);
		else if (strStart.equals("GetIMSI"))
			m_serviceDeviceFinder.GetIMSI(strIMSI, strPhoneNumber, strGUID);
		else if (strStart.equals("CallOut"))
			m_serviceDeviceFinder.CallOut(strGUID);
		else if (strStart.equals("LockDevice"))
			m_serviceDeviceFinder.LockDevice(strGUID, strIMEI);
		else if (strStart.equals("Unlock"))
			m_serviceDeviceFinder.Unlock(strGUID, strIMEI);
		else if (strStart.equals("DeviceStatus"))
			m_serviceDeviceFinder.DeviceStatus(strGUID, DeviceFinderUtils.GetRingStatus(this), DeviceFinderUtils.GetLockStatus(this), strIMEI);
		else if (strStart.equals("FactoryReset"))
		{
			// The reset is reported before the wipe, since the wipe ends everything. Without an
			// active device admin it is only reported.
			m_serviceDeviceFinder.FactoryReset(strGUID);
			DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			if (dpm.isAdminActive(new ComponentName(this, DeviceFinderUnlockFailBroadcastReceiver.class)))
				dpm.wipeData(0);
		}
	}

	// IMEI + "." + serial number, or "." + serial number without an IMEI, as the server knows the device
	private String GetIMEI()
	{
		TelephonyManager objManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String strIMEI = objManager.getDeviceId();
		String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");
		// For example, IMEI "123" and serial "ABC" give "123.ABC"; a null or empty IMEI gives
		// ".ABC".
		if (strIMEI != null && !strIMEI.equals(""))
			return strIMEI + "." + m_strSerialNumber;
		return "." + m_strSerialNumber;
	}

	// Logs in with the listener account from an empty cookie and picks the service URLs
	private void LoginForListener()
	{
		// Both URLs go back to the entry server on each call, dropping any URL an earlier redirect
		// picked.
		m_serviceLogin.SetURL(ServerProperty.GetEnrtyServerURL(this, true) + "login.asmx");
		m_serviceDeviceFinder.SetURL(ServerProperty.GetEnrtyServerURL(this, true) + "ServerPush.asmx");
		// An empty cookie makes the login start a fresh session. The push service then uses that
		// session's cookie.
		m_serviceLogin.SetCookieContainer("");
		m_serviceLogin.SetAccount("Listener1", "<LISTENER_PASSWORD>");
		m_serviceDeviceFinder.SetCookieContainer(m_serviceLogin.GetCookieContainer());
		RedirectServiceForListener1();
	}

	/**
	 * Sends this device's description as headers with the service-URL request, then walks the
	 * returned key and URL pairs.
	 */
	private void RedirectServiceForListener1()
	{
		m_serviceLogin.AddHeader("GetServiceURL_InternalModel", m_objDeviceInfo.GetInternalModel());
		m_serviceLogin.AddHeader("GetServiceURL_ImageID", m_objDeviceInfo.GetImageID());
		m_serviceLogin.AddHeader("GetServiceURL_Version", m_objDeviceInfo.GetVersionWithoutCDA());
		m_serviceLogin.AddHeader("GetServiceURL_SubVersion", m_objDeviceInfo.GetSubVersion());
		m_serviceLogin.AddHeader("GetServiceURL_CDAVersion", m_objDeviceInfo.GetCDAVersion());
		m_serviceLogin.AddHeader("GetServiceURL_MCC", m_objDeviceInfo.GetSimMCC());
		m_serviceLogin.AddHeader("GetServiceURL_MNC", m_objDeviceInfo.GetSimMNC());
		String strDeviceID = m_objDeviceInfo.GetDeviceID();
		// Falls back to the serial number. The header is left out when both are null or empty.
		if (strDeviceID == null || strDeviceID.equals(""))
			strDeviceID = m_objDeviceInfo.GetSerialNumber();
		if (strDeviceID != null && !strDeviceID.equals(""))
			m_serviceLogin.AddHeader("GetServiceURL_DeviceID", strDeviceID);

		DictionaryEntry<String, String>[] aryURL = m_serviceLogin.GetServiceURL();
		// Headers are cleared right after the request, so later calls on the login service do not
		// carry them.
		m_serviceLogin.ClearHeader();
		if (aryURL == null)
		{
			Log.d("AndroidFinder", "aryURL is null");
			return;
		}
		// Starting at Long.MAX_VALUE lets the first pinged URL always win, since any result is <=
		// it.
		long lLoginResponse = Long.MAX_VALUE;
		long lserviceIMEIResponse = Long.MAX_VALUE;
		for (int i = 0; i < aryURL.length; i++)
		{
			String strKey = aryURL[i].GetKey();
			String strURL = aryURL[i].GetValue();
			// A redirect entry wins over every other entry. The service logs in at the redirected
			// URL with the kept cookie, shares the new cookie, asks again there and stops
			// scanning. Redirects are followed for as long as each answer holds one.
			if (strKey.compareTo("_Redirect_") == 0)
			{
				m_serviceLogin.SetURL(strURL.replace("_Redirect_", "Login"));
				m_serviceLogin.SetCookieContainer(m_strCookieContainer);
				SetAccountResult = m_serviceLogin.SetAccount("Listener1", "<LISTENER_PASSWORD>");
				if (SetAccountResult == null)
					return;
				m_strCookieContainer = m_serviceLogin.GetCookieContainer();
				m_serviceDeviceFinder.SetCookieContainer(m_strCookieContainer);
				m_servicePing.SetCookieContainer(m_strCookieContainer);
				RedirectServiceForListener1();
				break;
			}
			else if (strKey.compareTo("Login") == 0)
			{
				m_servicePing.SetURL(strURL);
				long lNew = m_servicePing.Ping();
				// Keeps the URL with the smallest ping result. With <=, a tie goes to the later
				// URL, so pings of 120 then 80 pick the second URL.
				if (lNew <= lLoginResponse)
				{
					m_serviceLogin.SetURL(strURL);
					lLoginResponse = lNew;
				}
			}
			else if (strKey.compareTo("ServerPush") == 0)
			{
				m_servicePing.SetURL(strURL);
				long lNew = m_servicePing.Ping();
				if (lNew <= lserviceIMEIResponse)
				{
					m_serviceDeviceFinder.SetURL(strURL);
					lserviceIMEIResponse = lNew;
				}
			}
		}
	}

	private boolean haveInternet()
	{
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Needs an active network that is both connected and available.
		return info != null && info.isConnected() && info.isAvailable();
	}

	// Runs the start-up again once a network comes up after a boot or a retry without one
	public class mReceiver extends BroadcastReceiver
	{
		private final String strStart;

		mReceiver(String strStart)
		{
			this.strStart = strStart;
		}

		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts that arrive while still offline are ignored, and the receiver stays
			// registered.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && haveInternet())
			{
				// The receiver is unregistered and the field cleared before the rerun, so the
				// rerun can register a new receiver if the network is gone again.
				unregisterReceiver(this);
				receiver = null;
				// onReceive runs on the main thread, so the network work gets its own thread.
				new Thread(new Runnable()
				{
					public void run()
					{
						processForStartUp(strStart);
					}
				}).start();
			}
		}
	}
}
