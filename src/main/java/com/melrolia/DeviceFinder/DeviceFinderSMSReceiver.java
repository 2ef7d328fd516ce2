/*
 * Handles incoming SMS broadcasts that carry remote commands for this device. onReceive first
 * gathers device identifiers and the first account of type "com.melrolia.account". It then decodes
 * each PDU into an SmsMessage, splits the display body into three '#'-separated fields, and acts
 * only when the middle field equals that account name. The third field selects one of three
 * actions: locking (enable and start ScreenLockActivity with persisted lock state), ringing (start
 * DeviceFinderRingService) or a master-clear broadcast; after a lock command the broadcast is
 * aborted. Two private helpers check connectivity and resolve the login and push service URLs by
 * redirect and ping.
 */
package com.melrolia.DeviceFinder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melrolia.DeviceFinder.Services.DeviceFinderWebService;
import com.melrolia.DeviceFinder.Services.DictionaryEntry;
import com.melrolia.DeviceFinder.Services.LoginWebService;
import com.melrolia.DeviceFinder.Services.PingWebService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

// SMS receiver.
public class DeviceFinderSMSReceiver extends BroadcastReceiver {

	static final String TAG = "AndroidFinder";
	/**
	 * Action string compared with the incoming intent's action; any other action leaves onReceive
	 * after the identifier and account setup.
	 */
	static final String smsuri = "android.provider.Telephony.SMS_RECEIVED";
	private Context mContext;
	/**
	 * Set from DeviceInfo.GetInstance on every onReceive and read by RedirectServiceForListener1
	 * to build its request headers.
	 */
	DeviceInfo m_objDeviceInfo;
	/**
	 * Set only by a lockmyphone command and never reset here; once true, it makes abortBroadcast
	 * run at the end of onReceive.
	 */
	boolean blAbortSMSBroadcast = false;
	// Get DeviceInfo
	// DevID=[CDA].SerialNo
	String m_strSerialNumber = "";
	// DevID2=[TelephonyManager].IMEI
	String strIMEI = "";
	// DevID3=[Settings.Secure].ANDROID_ID
	String strAndroidID = "";
	// DevModel=[Build].MODEL
	String strBuildModel = "";
	String strPW = "";
	String strAccount = "";
	String strDeviceFinderRegisterIMEI = "";
	String strMessage = "";
	LoginWebService m_serviceLogin = null;
	DeviceFinderWebService m_serviceIMEI = null;
	/**
	 * Used only as a latency probe: its URL is switched to each candidate before Ping is called.
	 */
	PingWebService m_servicePing = new PingWebService();
	/**
	 * Session cookie obtained after a successful redirect login and handed to the push and ping
	 * services so that they share one session.
	 */
	String m_strCookieContainer = "";
	String SetAccountResult = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		// onReceive assigns the context and rebuilds both web service clients on every broadcast,
		// so the helper methods depend on it having run first.
		mContext = context;
		m_objDeviceInfo = DeviceInfo.GetInstance(mContext);

		m_serviceLogin = new LoginWebService(
				ServerProperty.GetEnrtyServerURL(mContext, true) + "login.asmx");
		m_serviceIMEI = new DeviceFinderWebService(
				ServerProperty.GetEnrtyServerURL(mContext, true) + "ServerPush.asmx");
		// DevID3=[Settings.Secure].ANDROID_ID
		strAndroidID = Settings.Secure.getString(
				mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null; it then becomes "" so that later string use cannot fail,
		// otherwise it is upper-cased.
		if (strAndroidID == null) {
			strAndroidID = "";
		} else {
			strAndroidID = strAndroidID.toUpperCase();
		}
		// DevModel=[Build].MODEL
		strBuildModel = android.os.Build.MODEL;

		// Get IMEI
		TelephonyManager objManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		strIMEI = objManager.getDeviceId();
		m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");
		// Devices without a telephony ID fall back to the "ro.serialno" system property.
		if ((strIMEI == null) || (strIMEI.equals(""))) {
			strIMEI = m_strSerialNumber;
		}

		// Get Account
		Account[] accounts = AccountManager.get(mContext)
				.getAccountsByType("com.melrolia.account");
		// Only the first account of this type is used; with none, strAccount stays empty and every
		// command is skipped by the check below.
		if (accounts.length != 0) {
			strAccount = accounts[0].name;
		}

		if (intent.getAction().equals(smsuri)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The "pdus" extra holds one raw byte array per SMS segment; each is decoded into
				// its own SmsMessage.
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage[] smg;

				smg = new SmsMessage[pdus.length];

				for (int i = 0; i < pdus.length; i++) {
					smg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}

				for (SmsMessage cursmg : smg) {
					String strGetDisplayMessageBody = cursmg
							.getDisplayMessageBody();
					String strGetDisplayOriginatingAddress = cursmg
							.getDisplayOriginatingAddress();
					String strGetMessageBody = cursmg.getMessageBody();
					String strGetOriginatingAddress = cursmg
							.getOriginatingAddress();

					// Messages without a display body are ignored entirely, including the logging.
					if (strGetDisplayMessageBody != null) {

						Log.d(TAG, "1:" + strGetDisplayMessageBody);
						Log.d(TAG, "2:" + strGetDisplayOriginatingAddress);
						Log.d(TAG, "3: " + strGetMessageBody);
						Log.d(TAG, "4: " + strGetOriginatingAddress);

						// Command format: <any>#<account>#<command>
						String[] strArrayGetDisplayMessageBody = strGetDisplayMessageBody
								.split("#");
						// split drops trailing empty strings, so "x#alice#lockmyphone" gives three
						// fields and is handled. By contrast, "x#alice#" gives two and "a#b#c#d"
						// gives four, and both are skipped. The first field is never read.
						if (strArrayGetDisplayMessageBody.length != 3) {
							continue;
						}
						// The account field is trimmed before comparison, but the comparison is
						// case-sensitive, so " alice " matches account "alice" and "Alice" does
						// not.
						if (strAccount.equals("")
								|| !strArrayGetDisplayMessageBody[1].trim().equals(
								strAccount)) {
							continue;
						}
						if (strArrayGetDisplayMessageBody[2].trim().equals(
								"lockmyphone")) {

							// Marks this broadcast to be aborted after all segments are processed,
							// so lower-priority receivers of the ordered SMS broadcast do not get
							// the lock message.
							blAbortSMSBroadcast = true;

							// set lock flag status screen is locked
							ComponentName mCN = new ComponentName(mContext,
									ScreenLockActivity.class);
							// The lock activity must be enabled before the startActivity below,
							// since a disabled component cannot be launched; the reset services
							// disable it again on release.
							mContext.getPackageManager()
									.setComponentEnabledSetting(mCN,
											PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
											PackageManager.DONT_KILL_APP);

							// The lock screen password is the stored account password; lock
							// status, password, message and account are persisted before the
							// activity starts.
							String strPassword = DeviceFinderUtils
									.GetAccountPassword(mContext);
							strMessage = mContext
									.getString(R.string.str_lock_casue_SMSlockcommand);
							DeviceFinderUtils.SetLockStatus(mContext, "True");
							DeviceFinderUtils.SetLockPassword(mContext,
									strPassword);
							DeviceFinderUtils
									.SetMessage(mContext, strMessage);
							DeviceFinderUtils.SetAccount(mContext, strAccount);

							Intent intentCallService = new Intent(mContext,
									ScreenLockActivity.class);
							// NEW_TASK is required when starting an activity from a receiver
							// context; the other flags keep the lock screen in its own task and
							// out of recents.
							intentCallService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							mContext.startActivity(intentCallService);
						} else if (strArrayGetDisplayMessageBody[2].trim()
								.equals("ringmyphone")) {
							try {
								// The fixed GUID "FromSMS" is passed to the ring service together
								// with the "Ring" start command.
								String strGUID = "FromSMS";
								Intent intentCallService = new Intent(mContext,
										DeviceFinderRingService.class);
								Bundle cmdBundle = new Bundle();
								cmdBundle.putString("start", "Ring");
								cmdBundle.putString("sendGuid", strGUID);
								intentCallService.putExtras(cmdBundle);
								mContext.startService(intentCallService);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (strArrayGetDisplayMessageBody[2].trim()
								.equals("resetmyphone")) {
							try {

								// The storage state only feeds the three log lines below; the
								// master-clear broadcast is sent regardless of it.
								String state = Environment
										.getExternalStorageState();
								boolean mExternalStorageAvailable = false;
								boolean mExternalStorageWriteable = false;
								if (Environment.MEDIA_MOUNTED.equals(state)) {
									mExternalStorageAvailable = mExternalStorageWriteable = true;
								} else if (Environment.MEDIA_MOUNTED_READ_ONLY
										.equals(state)) {
									mExternalStorageAvailable = true;
									mExternalStorageWriteable = false;
								} else {
									mExternalStorageAvailable = mExternalStorageWriteable = false;
								}
								boolean mEraseSdCard = mExternalStorageAvailable
										&& mExternalStorageWriteable;

								Log.d("AndroidFinder",
										"mExternalStorageAvailable: "
												+ String.valueOf(mExternalStorageAvailable));
								Log.d("AndroidFinder",
										"mExternalStorageWriteable: "
												+ String.valueOf(mExternalStorageWriteable));
								Log.d("AndroidFinder", "mEraseSdCard: "
										+ String.valueOf(mEraseSdCard));

								// Sent as a plain broadcast without extras, so mEraseSdCard has no
								// effect on what the receiver of MASTER_CLEAR does.
								mContext.sendBroadcast(new Intent(
										"android.intent.action.MASTER_CLEAR"));
								Log.d("AndroidFinder",
										"MASTER_CLEAR intent has been broadcast");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Runs once after the loop, so a single lock command in any segment aborts the
				// whole broadcast.
				if (blAbortSMSBroadcast) {
					abortBroadcast();
				}
			}
		}
	}

	/**
	 * Returns true only when an active network exists, reports connected and reports available; a
	 * missing NetworkInfo counts as offline.
	 */
	private boolean haveInternet(Context c) {

		// Appointment of services

		ConnectivityManager connManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Obtain network information

		NetworkInfo info = connManager.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {

			return false;

		}

		if (!info.isAvailable()) {

			return false;

		}

		return true;

	}

	/**
	 * Sync service URLs for Listener1.
	 */
	private void RedirectServiceForListener1() {

		// Device description headers are attached for one GetServiceURL call and cleared right
		// after it, so they are not sent with later login requests.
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
		// The device ID falls back to the serial number; the header is omitted only when both are
		// null or empty.
		String strDeviceID = m_objDeviceInfo.GetDeviceID();
		if (strDeviceID == null || strDeviceID.equals(""))
			strDeviceID = m_objDeviceInfo.GetSerialNumber();
		if (strDeviceID != null && !strDeviceID.equals(""))
			m_serviceLogin.AddHeader("GetServiceURL_DeviceID", strDeviceID);

		Log.d("AndroidFinder", "Project: "
				+ m_objDeviceInfo.GetInternalModel());
		Log.d("AndroidFinder", "Model: " + m_objDeviceInfo.GetImageID());
		Log.d("AndroidFinder", "Version: "
				+ m_objDeviceInfo.GetVersionWithoutCDA());

		DictionaryEntry<String, String>[] aryURL = m_serviceLogin.GetServiceURL();
		m_serviceLogin.ClearHeader();

		if (aryURL != null) {

			// Best ping times per service start at Long.MAX_VALUE, so the first candidate for each
			// key is always accepted. The comparison uses <=, so on a tie the later URL wins; for
			// example, pings of 40, 25 and 25 end on the third URL.
			long lLoginResponse = Long.MAX_VALUE;
			long lserviceIMEIResponse = Long.MAX_VALUE;

			for (int i = 0; i < aryURL.length; i++) {
				String strKey = aryURL[i].GetKey();
				String strURL = aryURL[i].GetValue();

				Log.d("AndroidFinder", "strKey: " + strKey);
				Log.d("AndroidFinder", "strURL: " + strURL);
				Log.d("AndroidFinder", "aryURL.length: " + aryURL.length);

				// A "_Redirect_" entry ends the scan: its URL is rewritten to the Login form, the
				// device logs in as Listener1, and the method recurses to fetch URLs from the
				// redirected server.
				if (strKey.compareTo("_Redirect_") == 0)
				{
					m_serviceLogin.SetURL(strURL.replace("_Redirect_", "Login"));
					Log.d("AndroidFinder",
							"m_serviceLogin.GetURL() (Redirect) "
									+ m_serviceLogin.GetURL());
					m_serviceLogin.SetCookieContainer(m_strCookieContainer);
					SetAccountResult = m_serviceLogin.SetAccount("Listener1",
							"Listener1");
					// A null or non-"Success" result returns here, leaving the service URLs as
					// already set and the cookies not propagated.
					if (SetAccountResult != null) {
						if (!SetAccountResult.equals("Success")) {
							Log.d("AndroidFinder", "SetAccountResult is not success");
							return;
						}
					} else if (SetAccountResult == null) {
						Log.d("AndroidFinder", "SetAccountResult is null");
						return;
					}
					// The cookie is copied before recursing so that the follow-up GetServiceURL
					// and the push and ping services use the authenticated session.
					m_strCookieContainer = m_serviceLogin.GetCookieContainer();
					m_serviceIMEI.SetCookieContainer(m_strCookieContainer);
					m_servicePing.SetCookieContainer(m_strCookieContainer);
					Log.d("AndroidFinder", "RedirectServiceForListener1 010");
					RedirectServiceForListener1();
					break;
				} else if (strKey.compareTo("Login") == 0) {
					// Each Login candidate is pinged and the fastest becomes the login URL;
					// "ServerPush" candidates below are handled the same way for the push service,
					// and other keys are ignored.
					m_servicePing.SetURL(strURL);
					long lNew = m_servicePing.Ping();
					if (lNew <= lLoginResponse) {
						m_serviceLogin.SetURL(strURL);
						lLoginResponse = lNew;
					}
					Log.d("AndroidFinder",
							"m_serviceLogin.GetURL()  strKey.compareTo=Login"
									+ m_serviceLogin.GetURL());
				} else if (strKey.compareTo("ServerPush") == 0) {
					m_servicePing.SetURL(strURL);
					long lNew = m_servicePing.Ping();
					if (lNew <= lserviceIMEIResponse) {
						m_serviceIMEI.SetURL(strURL);
						lserviceIMEIResponse = lNew;
					}

					Log.d("AndroidFinder",
							"m_serviceLogin.GetURL()  strKey.compareTo=Login"
									+ m_serviceLogin.GetURL());

				}
			}
		} else {
			Log.d("AndroidFinder", "aryURL is null");
		}
	}

}
