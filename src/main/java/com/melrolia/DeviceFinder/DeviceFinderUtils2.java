/*
 * Keeps one shared helper for the update checker. It reads and writes user settings and update
 * state in two SharedPreferences files, schedules the next periodic check, and defines the action,
 * extra and status constants that activities, services and broadcasts exchange. User choices live
 * in the package preferences file. Timing, result, download and version state go to the "STATUS"
 * file through the synchronized writeSharedPref overloads, which commit synchronously and log the
 * outcome. The next check time is the stored last check time plus the chosen interval, handed
 * either to a framework broadcast or to a local AlarmManager alarm, so writeLastCheckingTime must
 * run before the interval-based write.
 */
package com.melrolia.DeviceFinder;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceFinderUtils2 {
	public static final String TAG = "AndroidFinder";
	/**
	 * Guards most debug logging, but the success and failure logs inside the writeSharedPref and
	 * writePkgSharedPref methods are written whatever this flag says.
	 */
	public static final boolean DBG = true;

	/**
	 * Creates the single instance on the first call and returns it on every call. Each call
	 * replaces the stored context with the caller's, so later logs, broadcasts and the alarm
	 * service use the most recent context. Both preference files stay the ones opened with the
	 * first context. The method is synchronized so two racing first calls cannot build two
	 * instances.
	 */
	public static synchronized DeviceFinderUtils2 GetInstance(Context context) {
		if (m_Instence == null) {
			m_Instence = new DeviceFinderUtils2(context);
		}
		m_Instence.m_context = context;
		return m_Instence;
	}

	private static DeviceFinderUtils2 m_Instence = null;

	/**
	 * Leaves both preference fields null; only the context constructor opens them.
	 */
	private DeviceFinderUtils2() {
	}

	private DeviceFinderUtils2(Context context) {
		this.m_context = context;
		// The package name plus "_preferences" is the file name Android uses for an app's default
		// preferences, so choices saved through the default preferences are read back here.
		pkgSharedPref = this.m_context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		statusSharedPref = this.m_context.getSharedPreferences(SHARED_PREF_STATUS, Context.MODE_PRIVATE);
	}

	// ----------------------------------------
	// Check List Preference
	static final String SHARED_PREF_STATUS = "STATUS";
	static final String LAST_CHECK = "LAST_CHECK";
	static final String NEXT_CHECK = "NEXT_CHECK";
	/**
	 * Stored as an int by writeCheckResultPref, which also announces the change.
	 */
	static final String LAST_RESULT = "LAST_RESULT_INT";
	static final String KEY_NEXT_CHECK = "next_check_key";
	static final String KEY_STATUS = "status";
	static final String KEY_CHECK_STATUS = "check_status_key";
	static final String KEY_CHECK_INTERVAL = "check_interval_key";
	static final String KEY_DOWNLOAD_SETTING = "download_setting_key";
	static final String KEY_MANUAL_DOWNLOAD_SETTING = "manual_download_setting_key";
	static final String KEY_ONLY_ENABLED = "only_enabled_key";
	static final String KEY_UPGRADE_FROM_VERSION = "KEY_UPGRADE_FROM_VERSION";
	static final String KEY_FROM_APK_VERSION = "KEY_FROM_APK_VERSION";
	static final String KEY_DOWNLOADED_FILE_VERSION = "KEY_DOWNLOADED_FILE_VERSION";
	static final String KEY_DOWNLOADED_COMPLETE = "KEY_DOWNLOADED_COMPLETE";
	static final String KEY_EXPECTED_FILE_SIZE = "KEY_EXPECTED_FILE_SIZE";
	static final String KEY_USING_STORAGE = "KEY_USING_STORAGE";
	static final String KEY_OTA_ACTIVITY_ALIVE = "KEY_OTA_ACTIVITY_ALIVE";
	static final String KEY_SKIP_CACHE_STORAGE = "KEY_SKIP_CACHE_STORAGE";

	private SharedPreferences pkgSharedPref;
	private SharedPreferences statusSharedPref;

	/**
	 * The && short-circuits, so a failed last-time commit skips the next-time write. The order
	 * matters because writeNextCheckingTime derives its value from LAST_CHECK.
	 */
	protected boolean writeCheckingTime() {
		return writeLastCheckingTime() && writeNextCheckingTime();
	}

	protected boolean writeLastCheckingTime() {
		Calendar objCalendar = Calendar.getInstance();
		objCalendar.setTimeInMillis(System.currentTimeMillis());
		// Truncates to the whole minute, e.g. 10:15:42.318 is stored as 10:15:00.000, so the next
		// check also lands on a minute boundary.
		objCalendar.set(Calendar.SECOND, 0);
		objCalendar.set(Calendar.MILLISECOND, 0);
		long mSeconds = objCalendar.getTimeInMillis();

		return writeSharedPref(LAST_CHECK, mSeconds);
	}

	protected boolean writeNextCheckingTime() {
		// The interval index is stored as a string. A missing key gives "0", which turns
		// scheduling off, and a non-numeric value throws NumberFormatException.
		int checkInterval = Integer.parseInt(pkgSharedPref.getString(KEY_CHECK_INTERVAL, "0"));
		return writeNextCheckingTime(checkInterval);
	}

	protected long getNextCheckingTime() {
		// Returns 0 when no next check has been stored.
		return statusSharedPref.getLong(NEXT_CHECK, 0);
	}

	protected String getDownloadSettingIdx() {
		// Returns "1" when the user has never chosen a download setting.
		return pkgSharedPref.getString(KEY_DOWNLOAD_SETTING, "1");
	}

	public boolean setDownloadSettingIdx(String strIndex) {
		return pkgSharedPref.edit().putString(KEY_DOWNLOAD_SETTING, strIndex).commit();
	}

	protected String getManualDownloadSettingIdx() {
		return pkgSharedPref.getString(KEY_MANUAL_DOWNLOAD_SETTING, "1");
	}

	protected int getCheckIntervalIdx() {
		// Parses the same string setting as writeNextCheckingTime, with the same "0" default and
		// the same exception on non-numeric text.
		return Integer.parseInt(pkgSharedPref.getString(KEY_CHECK_INTERVAL, "0"));
	}

	public boolean setCheckIntervalIdx(String strIndex) {
		return pkgSharedPref.edit().putString(KEY_CHECK_INTERVAL, strIndex).commit();
	}

	protected long getLastCheckTime() {
		return statusSharedPref.getLong(LAST_CHECK, 0);
	}

	protected int GetStatus() {
		// Returns STATUS_NONE when no status has been stored.
		return statusSharedPref.getInt(KEY_STATUS, STATUS_NONE);
	}

	protected boolean SetOnlyEnabled(boolean blOnlyEnabled) {
		return pkgSharedPref.edit().putBoolean(KEY_ONLY_ENABLED, blOnlyEnabled).commit();
	}

	protected boolean GetOnlyEnabled() {
		// Defaults to true when never set.
		return pkgSharedPref.getBoolean(KEY_ONLY_ENABLED, true);
	}

	/**
	 * Adds an offset chosen by interval index to the stored last check time: 1 is one day, 2 one
	 * week, 3 thirty days. Example: last check 1,000,000,000 ms with index 1 gives 1,000,000,000 +
	 * 86,400,000 = 1,086,400,000. Index 0 syncs 0 to clear the schedule, writes nothing and
	 * returns false. Otherwise the result tells whether NEXT_CHECK was committed.
	 */
	protected boolean writeNextCheckingTime(int checkInterval) {
		long lOriginalTime = statusSharedPref.getLong(LAST_CHECK, 0);
		long lTime = 0L;
		boolean blWritten = false;

		if (checkInterval != 0) {
			switch (checkInterval) {
			case 1:
				lTime = 24 * 60 * 60 * 1000L;
				break;
			case 2:
				// The L on the last factor makes the final multiply long. This matters for the
				// 30-day case, 2,592,000,000 ms, which is above Integer.MAX_VALUE.
				lTime = 7 * 24 * 60 * 60 * 1000L;
				break;
			case 3:
				lTime = 30 * 24 * 60 * 60 * 1000L;
				break;
			// Any other nonzero index only logs. lTime stays 0, so the next check is synced and
			// stored equal to the last check time.
			default:
				if (DBG)
					Log.e(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "unknown check interval: " + checkInterval);
				break;
			}

			// The schedule is synced before the preference commit, so it is set even if the commit
			// then fails.
			syncNextCheckingTimewithFramework(lOriginalTime + lTime);
			blWritten = writeSharedPref(NEXT_CHECK, lOriginalTime + lTime);
		} else {
			syncNextCheckingTimewithFramework(0);
		}

		return blWritten;
	}

	/**
	 * Hands an absolute wall-clock time in milliseconds, or 0 to clear, to whichever scheduler is
	 * present.
	 */
	protected void syncNextCheckingTimewithFramework(long time) {
		if (DBG)
			Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "syncNextCheckingTimewithFramework: " + time);

		try {
			// probe whether the framework knows ACTION_OTA_UPDATE; otherwise
			// fall back to a local alarm
			Intent.class.getField("ACTION_OTA_UPDATE");

			// Reaching this line means Intent declares the probed field, so the time is broadcast
			// for another component to act on, and no local alarm is set.
			Intent i = new Intent(ACTION_SYNC_OTA_NEXT_CHECK_TIME);
			i.putExtra(EXTRA_OTA_NEXT_CHECK_TIME, time);
			m_context.sendBroadcast(i);
		} catch (Exception e) {
			// getField throws NoSuchFieldException when Intent lacks the field. That, or any
			// failure while sending the broadcast, leads to the local alarm.
			SetAlarm(time);
		}
	}

	protected void SetAlarm(long time) {
		if (DBG)
			Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "SetAlarm: " + time);
		Intent i = new Intent("android.intent.action.OTA.UPDATE");
		// Request code 0 with an intent of this same action matches any PendingIntent made here
		// before. cancel therefore removes the earlier alarm, so at most one such alarm is
		// pending.
		PendingIntent contentIntent = PendingIntent.getBroadcast(m_context, 0, i, 0);

		AlarmManager am = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(contentIntent);
		// A time of 0 only cancels. RTC_WAKEUP fires at that wall-clock time and wakes the device
		// if it sleeps.
		if (time != 0) {
			am.set(AlarmManager.RTC_WAKEUP, time, contentIntent);
		}
	}

	protected boolean writeCheckResultPref(int value) {
		boolean blSuccess = false;

		// Listeners get ACTION_UPDATE_CHECKING_TIME only after the result is committed, so a
		// failed write sends nothing and returns false.
		if (writeSharedPref(LAST_RESULT, value)) {
			Intent i = new Intent(ACTION_UPDATE_CHECKING_TIME);
			m_context.sendBroadcast(i);

			blSuccess = true;
		}

		return blSuccess;
	}

	/**
	 * The status-file writers all follow one pattern. commit() writes synchronously and returns
	 * false on failure, and the failure log then shows the value currently stored, or the type's
	 * default if the key is absent. They are synchronized on the singleton, so concurrent writers
	 * run one at a time.
	 */
	protected synchronized boolean writeSharedPref(String field, int value) {
		boolean blSuccess = false;

		if (statusSharedPref.edit().putInt(field, value).commit()) {
			Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "Write " + field + ": " + value + ". success");
			blSuccess = true;
		} else {
			Log.e(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "Write " + field + ": " + value + "fail. Now: " + statusSharedPref.getInt(field, 0));
		}

		return blSuccess;
	}

	protected synchronized boolean writeSharedPref(String field, boolean value) {
		boolean blSuccess = false;

		if (statusSharedPref.edit().putBoolean(field, value).commit()) {
			Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "Write " + field + ": " + value + ". success");
			blSuccess = true;
		} else {
			Log.e(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "Write " + field + ": " + value + "fail. Now: " + statusSharedPref.getBoolean(field, false));
		}

		return blSuccess;
	}

	protected synchronized boolean writeSharedPref(String field, String value) {
		boolean blSuccess = false;

		if (statusSharedPref.edit().putString(field, value).commit()) {
			Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "Write " + field + ": " + value + ". success");
			blSuccess = true;
		} else {
			// The fallback here is null, so a failed write of an absent key logs "null".
			Log.e(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "Write " + field + ": " + value + "fail. Now: " + statusSharedPref.getString(field, null));
		}

		return blSuccess;
	}

	protected synchronized boolean writeSharedPref(String field, long value) {
		boolean blSuccess = false;

		if (statusSharedPref.edit().putLong(field, value).commit()) {
			Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "Write " + field + ": " + value + ". success");
			blSuccess = true;
		} else {
			Log.e(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "Write " + field + ": " + value + "fail. Now: " + statusSharedPref.getLong(field, 0));
		}

		return blSuccess;
	}

	/**
	 * Uses the same pattern as the status writers, but for the package preferences file where user
	 * settings are kept.
	 */
	protected synchronized boolean writePkgSharedPref(String field, String value) {
		boolean blSuccess = false;

		if (pkgSharedPref.edit().putString(field, value).commit()) {
			Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "Write " + field + ": " + value + ". success");
			blSuccess = true;
		} else {
			Log.e(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "Write " + field + ": " + value + "fail. Now: " + pkgSharedPref.getString(field, null));
		}

		return blSuccess;
	}

	// if blTotallyEqual is false, the versions are compared by prefix
	protected synchronized boolean isLatestVersion(String version) {
		return isLatestVersion(version, true, "");
	}

	/**
	 * Compares a requested version with the stored downloaded-file version, which is "" when none
	 * is stored. A null version throws NullPointerException in every branch.
	 */
	protected synchronized boolean isLatestVersion(String version, boolean blTotallyEqual, String strSubVersion) {
		String downloadedVer = statusSharedPref.getString(KEY_DOWNLOADED_FILE_VERSION, "");
		boolean blIsLatest = false;

		if (DBG) {
			Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] Requested version: " + version + ". Downloaded version: " + downloadedVer);
			Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "blTotallyEqual: " + blTotallyEqual + ". strSubVersion: " + strSubVersion);
		}

		if (blTotallyEqual) {
			blIsLatest = version.equals(downloadedVer);
		} else {
			if (strSubVersion.equals("") && downloadedVer.startsWith(version) && downloadedVer.length() - version.length() == 3) {
				blIsLatest = true;
			} else {
				blIsLatest = !downloadedVer.equals("") && version.startsWith(downloadedVer);
			}
		}

		return blIsLatest;
	}

	protected synchronized String GetUpgradeFromVersion() {
		String strFrom = statusSharedPref.getString(KEY_UPGRADE_FROM_VERSION, "");

		if (DBG)
			Log.d(DeviceFinderUtils2.TAG, "Upgrade from: " + strFrom);

		return strFrom;
	}

	/**
	 * Reads the same downloaded-file version that isLatestVersion compares against, with ""
	 * meaning none stored.
	 */
	protected synchronized String GetUpgradeToVersion() {
		String strTo = statusSharedPref.getString(KEY_DOWNLOADED_FILE_VERSION, "");

		if (DBG)
			Log.d(DeviceFinderUtils2.TAG, "Upgrade to: " + strTo);

		return strTo;
	}

	protected synchronized String GetFromAPKVersion() {
		String strVersion = statusSharedPref.getString(KEY_FROM_APK_VERSION, "");

		if (DBG)
			Log.d(DeviceFinderUtils2.TAG, "From APK version: " + strVersion);

		return strVersion;
	}

	protected synchronized boolean isDownloadComplete() {
		// Returns false when the flag has never been written.
		boolean status = statusSharedPref.getBoolean(KEY_DOWNLOADED_COMPLETE, false);
		if (DBG)
			Log.d(DeviceFinderUtils2.TAG, "The update file has downloaded: " + status);

		return status;
	}

	protected synchronized long GetExpectedFileSize() {
		// -1 means no expected size has been stored
		long expectedSize = statusSharedPref.getLong(KEY_EXPECTED_FILE_SIZE, -1);
		if (DBG)
			Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] " + "Expected size: " + expectedSize);

		return expectedSize;
	}

	/**
	 * The flag is kept as an int in the status file. Only the value 1 counts as alive, so an
	 * absent key, read as 0, means not alive.
	 */
	protected synchronized boolean isOTAActivityAlive(Context context) {
		boolean blAlive = true;

		if (statusSharedPref.getInt(KEY_OTA_ACTIVITY_ALIVE, 0) == 1) {
			if (DBG)
				Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] OTAActivity is alive");
		} else {
			if (DBG)
				Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] OTAActivity is NOT alive");
			blAlive = false;
		}

		return blAlive;
	}

	/**
	 * Looks through all running services, since Integer.MAX_VALUE sets no real limit. It returns
	 * true at the first started service whose process name or component short class name equals
	 * ".OTAService", and false if none matches. Services that are only bound, not started, never
	 * count.
	 */
	protected synchronized boolean isOTAServiceAlive(Context context) {
		boolean blAlive = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> lRunningServices = am.getRunningServices(Integer.MAX_VALUE);
		ActivityManager.RunningServiceInfo objCurrent;

		for (int i = 0; i < lRunningServices.size(); i++) {
			objCurrent = lRunningServices.get(i);

			if (objCurrent.started && objCurrent.process.compareTo(".OTAService") == 0) {
				if (DBG)
					Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] OTAService is alive");
				return blAlive;
			}

			if (objCurrent.started && objCurrent.service.getShortClassName().compareTo(".OTAService") == 0) {
				if (DBG)
					Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] OTAService is alive");
				return blAlive;
			}
		}

		if (DBG)
			Log.d(DeviceFinderUtils2.TAG, "[" + m_context.getClass().getSimpleName() + "] OTAService is NOT alive");
		blAlive = false;
		return blAlive;
	}

	/**
	 * Maps each of the fifteen STATUS_ constants to its own name for logging. Any other int gives
	 * "unknown status".
	 */
	protected String status2String(int status) {
		String strStatus;

		switch (status) {
		case STATUS_NONE:
			strStatus = "STATUS_NONE";
			break;
		case STATUS_CHECKING:
			strStatus = "STATUS_CHECKING";
			break;
		case STATUS_SYSTEM_UPDATE_AVAILABLE:
			strStatus = "STATUS_SYSTEM_UPDATE_AVAILABLE";
			break;
		case STATUS_DATA_FEE_WARNING:
			strStatus = "STATUS_DATA_FEE_WARNING";
			break;
		case STATUS_START_DOWNLOAD:
			strStatus = "STATUS_START_DOWNLOAD";
			break;
		case STATUS_DOWNLOADING_PROGRESS:
			strStatus = "STATUS_DOWNLOADING_PROGRESS";
			break;
		case STATUS_UPDATE_DOWNLOADING_PROGRESS:
			strStatus = "STATUS_UPDATE_DOWNLOADING_PROGRESS";
			break;
		case STATUS_PAUSE_DOWNLOAD:
			strStatus = "STATUS_PAUSE_DOWNLOAD";
			break;
		case STATUS_DOWNLOAD_COMEPLETE:
			strStatus = "STATUS_DOWNLOAD_COMEPLETE";
			break;
		case STATUS_VERIFYING_FILE:
			strStatus = "STATUS_VERIFYING_FILE";
			break;
		case STATUS_UNZIPPING_FILE:
			strStatus = "STATUS_UNZIPPING_FILE";
			break;
		case STATUS_READY_TO_INSTALL:
			strStatus = "STATUS_READY_TO_INSTALL";
			break;
		case STATUS_CANCEL_DOWNLOAD:
			strStatus = "STATUS_CANCEL_DOWNLOAD";
			break;
		case STATUS_NETWORK_PAUSE_DOWNLOAD:
			strStatus = "STATUS_NETWORK_PAUSE_DOWNLOAD";
			break;
		case STATUS_UPGRADE_COMPLETE:
			strStatus = "STATUS_UPGRADE_COMPLETE";
			break;
		default:
			strStatus = "unknown status";
		}

		return strStatus;
	}

	/**
	 * Filters with blEnable true, so the option is kept whenever the device reports that network
	 * type.
	 */
	protected void UpdateDownloadSetting(Context context, int iNetworkType, String strEntryValue) {
		UpdateDownloadSetting(context, iNetworkType, strEntryValue, true);
	}

	protected void UpdateDownloadSetting(Context context, int iNetworkType, String strEntryValue, boolean blEnable) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getNetworkInfo(iNetworkType);

		// If the device reports the given network type and blEnable is true, the list is left as
		// is. Otherwise the option whose value equals strEntryValue is removed. For example,
		// values {"1","2","3"} with strEntryValue "2" leave {"1","3"} along with their two labels.
		if (info != null && info.getType() == iNetworkType && blEnable) {
			return;
		} else {
			ArrayList<CharSequence> aryNewEntries = new ArrayList<CharSequence>();
			ArrayList<CharSequence> aryNewValues = new ArrayList<CharSequence>();

			// Labels and values are filtered by the same index so each label stays paired with its
			// value. This needs the labels array to be at least as long as the values array.
			for (int i = 0; i < m_aryDownloadSettingEntryValues.length; i++) {
				if (m_aryDownloadSettingEntryValues[i].toString().compareTo(strEntryValue) != 0) {
					aryNewEntries.add(m_aryDownloadSettingEntries[i]);
					aryNewValues.add(m_aryDownloadSettingEntryValues[i]);
				}
			}

			try {
				// Class.forName declares a checked exception, hence the try. On any failure both
				// fields keep their old arrays.
				CharSequence[] objNewEntries = (CharSequence[]) Array.newInstance(Class.forName("java.lang.CharSequence"), aryNewEntries.size());
				CharSequence[] objNewValues = (CharSequence[]) Array.newInstance(Class.forName("java.lang.CharSequence"), aryNewValues.size());

				// toArray fills these presized arrays, so each field receives exactly the kept
				// items in their original order.
				m_aryDownloadSettingEntries = aryNewEntries.toArray(objNewEntries);
				m_aryDownloadSettingEntryValues = aryNewValues.toArray(objNewValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drops the last option when the list holds three or four options, e.g. four values become
	 * three. Lists of any other size are copied unchanged.
	 */
	protected void UpdateDownloadSetting(Context context) {
		ArrayList<CharSequence> aryNewEntries = new ArrayList<CharSequence>();
		ArrayList<CharSequence> aryNewValues = new ArrayList<CharSequence>();

		for (int i = 0; i < m_aryDownloadSettingEntryValues.length; i++) {
			aryNewEntries.add(m_aryDownloadSettingEntries[i]);
			aryNewValues.add(m_aryDownloadSettingEntryValues[i]);
		}

		if (aryNewValues.size() == 3) {
			aryNewValues.remove(2);
			aryNewEntries.remove(2);
		} else if (aryNewValues.size() == 4) {
			aryNewValues.remove(3);
			aryNewEntries.remove(3);
		}

		try {
			CharSequence[] objNewEntries = (CharSequence[]) Array.newInstance(Class.forName("java.lang.CharSequence"), aryNewEntries.size());
			CharSequence[] objNewValues = (CharSequence[]) Array.newInstance(Class.forName("java.lang.CharSequence"), aryNewValues.size());

			m_aryDownloadSettingEntries = aryNewEntries.toArray(objNewEntries);
			m_aryDownloadSettingEntryValues = aryNewValues.toArray(objNewValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parallel arrays of option labels and stored values, where index i of one pairs with index i
	 * of the other. Both start empty and are changed only by replacement in the
	 * UpdateDownloadSetting methods.
	 */
	private CharSequence[] m_aryDownloadSettingEntries = new CharSequence[0];
	private CharSequence[] m_aryDownloadSettingEntryValues = new CharSequence[0];

	// ----------------------------------------
	// Status
	public static final int STATUS_NONE = 0;
	public static final int STATUS_CHECKING = 1;
	public static final int STATUS_SYSTEM_UPDATE_AVAILABLE = 2;
	public static final int STATUS_DATA_FEE_WARNING = 3;
	public static final int STATUS_START_DOWNLOAD = 4;
	public static final int STATUS_DOWNLOADING_PROGRESS = 5;
	public static final int STATUS_UPDATE_DOWNLOADING_PROGRESS = 6;
	public static final int STATUS_PAUSE_DOWNLOAD = 7;
	public static final int STATUS_DOWNLOAD_COMEPLETE = 8;
	public static final int STATUS_VERIFYING_FILE = 9;
	public static final int STATUS_UNZIPPING_FILE = 10;
	public static final int STATUS_READY_TO_INSTALL = 11;
	public static final int STATUS_CANCEL_DOWNLOAD = 12;
	public static final int STATUS_NETWORK_PAUSE_DOWNLOAD = 13;
	public static final int STATUS_UPGRADE_COMPLETE = 14;
	/**
	 * Static and not final, so any change is seen by all code in the process.
	 */
	public static long m_lProgressScale = 1024;

	public static final String FIRMWARE_FILE_NAME = "firmware.nb0";

	// ----------------------------------------
	// New / used extra field
	static final String EXTRA_ACTION = "EXTRA_ACTION";
	static final String EXTRA_PROGRESS = "EXTRA_PROGRESS";
	static final String EXTRA_INTERNET = "EXTRA_INTERNET";
	static final String EXTRA_NETWORK_TYPE = "EXTRA_NETWORK_TYPE";
	static final String EXTRA_START_DOWNLOAD = "EXTRA_START_DOWNLOAD";
	static final String EXTRA_SENDER = "EXTRA_SENDER";
	static final String SENDER_CHECK_NOW_MANUAL = "SENDER_CHECK_NOW_MANUAL";
	static final String SENDER_CHECK_BACKGROUND = "SENDER_CHECK_BACKGROUND";
	static final String SENDER_PROGRESS_DIALOG = "SENDER_PROGRESS_DIALOG";
	/**
	 * Extra on ACTION_SYNC_OTA_NEXT_CHECK_TIME holding the absolute next check time in
	 * milliseconds, or 0 when scheduling is off.
	 */
	static final String EXTRA_OTA_NEXT_CHECK_TIME = "EXTRA_OTA_NEXT_CHECK_TIME";
	static final String EXTRA_BATTERY_LEVEL = "EXTRA_BATTERY_LEVEL";
	static final String EXTRA_STATUS = "EXTRA_STATUS";

	// ----------------------------------------
	// Activity Intent action
	static final String ACTION_CHECKING_ACTIVITY = "ACTION_CHECKING_ACTIVITY";
	static final String ACTION_SYNC_STATUS_ACTIVITY = "ACTION_SYNC_STATUS_ACTIVITY";
	static final String ACTION_SYSTEM_UPDATE_AVAILABLE_ACTIVITY = "ACTION_SYSTEM_UPDATE_AVAILABLE_ACTIVITY";
	static final String ACTION_START_DOWNLOAD_ACTIVITY = "ACTION_START_DOWNLOAD_ACTIVITY";
	static final String ACTION_DOWNLOAD_FAIL_ACTIVITY = "ACTION_DOWNLOAD_FAIL_ACTIVITY";
	static final String ACTION_NO_SD_CARD_ACTIVITY = "ACTION_NO_SD_CARD_ACTIVITY";
	static final String ACTION_REMOVE_SD_CARD_ACTIVITY = "ACTION_REMOVE_SD_CARD_ACTIVITY";
	static final String ACTION_BATTERY_TOO_LOW_ACTIVITY = "ACTION_BATTERY_TOO_LOW_ACTIVITY";
	static final String ACTION_NO_ENOUGH_INSTALL_SIZE_ACTIVITY = "ACTION_NO_ENOUGH_INSTALL_SIZE_ACTIVITY";
	static final String ACTION_NO_ENOUGH_AVAILABLE_SIZE_ACTIVITY = "ACTION_NO_ENOUGH_AVAILABLE_SIZE_ACTIVITY";
	static final String ACTION_UPDATE_COMPLETE_ACTIVITY = "ACTION_UPDATE_COMPLETE_ACTIVITY";
	static final String ACTION_UNABLE_TO_CONNECT_ACTIVITY = "ACTION_UNABLE_TO_CONNECT_ACTIVITY";
	static final String ACTION_DATA_FEE_WARNING_ACTIVITY = "ACTION_DATA_FEE_WARNING_ACTIVITY";
	static final String ACTION_DOWNLOADING_PROGRESS_ACTIVITY = "ACTION_DOWNLOADING_PROGRESS_ACTIVITY";
	static final String ACTION_UPDATE_DOWNLOADING_PROGRESS_ACTIVITY = "ACTION_UPDATE_DOWNLOADING_PROGRESS_ACTIVITY";
	static final String ACTION_DOWNLOAD_COMPLETE_ACTIVITY = "ACTION_DOWNLOAD_COMPLETE_ACTIVITY";
	static final String ACTION_CANCEL_DOWNLOAD_ACTIVITY = "ACTION_CANCEL_DOWNLOAD_ACTIVITY";
	static final String ACTION_CANCEL_DOWNLOAD_UPDATE_ACTIVITY = "ACTION_CANCEL_DOWNLOAD_UPDATE_ACTIVITY";
	static final String ACTION_DISMISS_CHECKING_DIALOG_ACTIVITY = "ACTION_DISMISS_CHECKING_DIALOG_ACTIVITY";
	static final String ACTION_DISMISS_DOWNLOADING_DIALOG_ACTIVITY = "ACTION_DISMISS_DOWNLOADING_DIALOG_ACTIVITY";
	static final String ACTION_UNZIP_FILE_ACTIVITY = "ACTION_UNZIP_FILE_ACTIVITY";
	static final String ACTION_DISMISS_UNZIP_DIALOG_ACTIVITY = "ACTION_DISMISS_UNZIP_DIALOG_ACTIVITY";
	static final String ACTION_UNZIP_FAIL_ACTIVITY = "ACTION_UNZIP_FAIL_ACTIVITY";
	static final String ACTION_VERIFY_FILE_ACTIVITY = "ACTION_VERIFY_FILE_ACTIVITY";
	static final String ACTION_DISMISS_VERIFY_DIALOG_ACTIVITY = "ACTION_DISMISS_VERIFY_DIALOG_ACTIVITY";
	static final String ACTION_VERIFY_FAIL_ACTIVITY = "ACTION_VERIFY_FAIL_ACTIVITY";
	static final String ACTION_SHOW_DOWNLOAD_SETTING_ACTIVITY = "ACTION_SHOW_DOWNLOAD_SETTING_ACTIVITY";
	// ----------------------------------------
	// Service Intent action
	static final String ACTION_SYSTEM_UPDATE_AVAILABLE_SERVICE = "ACTION_SYSTEM_UPDATE_AVAILABLE_SERVICE";
	static final String ACTION_DOWNLOAD_SETTING_SERVICE = "ACTION_DOWNLOAD_SETTING_SERVICE";
	static final String ACTION_START_DOWNLOAD_SERVICE = "ACTION_START_DOWNLOAD_SERVICE";
	static final String ACTION_PAUSE_DOWNLOAD_SERVICE = "ACTION_PAUSE_DOWNLOAD_SERVICE";
	static final String ACTION_RESUME_DOWNLOAD_SERVICE = "ACTION_RESUME_DOWNLOAD_SERVICE";
	static final String ACTION_CANCEL_DOWNLOAD_SERVICE = "ACTION_CANCEL_DOWNLOAD_SERVICE";
	static final String ACTION_DELETE_UPDATE_SERVICE = "ACTION_DELETE_UPDATE_SERVICE";
	static final String ACTION_DOWNLOADING_PROGRESS_SERVICE = "ACTION_DOWNLOADING_PROGRESS_SERVICE";
	static final String ACTION_UPDATE_DOWNLOADING_PROGRESS_SERVICE = "ACTION_UPDATE_DOWNLOADING_PROGRESS_SERVICE";
	static final String ACTION_DOWNLOAD_FAIL_SERVICE = "ACTION_DOWNLOAD_FAIL_SERVICE";
	static final String ACTION_DOWNLOAD_COMPLETE_SERVICE = "ACTION_DOWNLOAD_COMPLETE_SERVICE";
	static final String ACTION_CHECK_AVAILABLE_SPACE_SERVICE = "ACTION_CHECK_AVAILABLE_SPACE_SERVICE";
	static final String ACTION_DATA_FEE_WARNING_SERVICE = "ACTION_DATA_FEE_WARNING_SERVICE";
	static final String ACTION_DETERMINE_STORAGE_SERVICE = "ACTION_DETERMINE_STORAGE_SERVICE";
	static final String ACTION_CHECKING_SERVICE = "ACTION_CHECKING_SERVICE";
	static final String ACTION_CHECKING_LOCAL_SERVICE = "ACTION_CHECKING_LOCAL_SERVICE";
	static final String ACTION_SDCARD_REMOVED_SERVICE = "ACTION_SDCARD_REMOVED_SERVICE";
	static final String ACTION_UPDATE_COMPLETE_SERVICE = "ACTION_UPDATE_COMPLETE_SERVICE";
	static final String ACTION_NETWORK_CONNECTED_SERVICE = "ACTION_NETWORK_CONNECTED_SERVICE";
	static final String ACTION_NETWORK_PAUSE_DOWNLOAD_SERVICE = "ACTION_NETWORK_PAUSE_DOWNLOAD_SERVICE";
	static final String ACTION_NETWORK_RESUME_DOWNLOAD_SERVICE = "ACTION_NETWORK_RESUME_DOWNLOAD_SERVICE";
	static final String ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE";
	static final String ACTION_VERIFY_FILE_SERVICE = "ACTION_VERIFY_FILE_SERVICE";
	static final String ACTION_VERIFY_FILE_PASS_SERVICE = "ACTION_VERIFY_FILE_PASS_SERVICE";
	static final String ACTION_POST_CHECKING_SERVICE = "ACTION_POST_CHECKING_SERVICE";
	static final String ACTION_UNZIP_FILE_SERVICE = "ACTION_UNZIP_FILE_SERVICE";

	// ----------------------------------------
	// Broadcast Intent action
	static final String ACTION_SYNC_OTA_NEXT_CHECK_TIME = "ACTION_SYNC_OTA_NEXT_CHECK_TIME";
	/**
	 * Broadcast by writeCheckResultPref once a check result has been committed.
	 */
	static final String ACTION_UPDATE_CHECKING_TIME = "ACTION_UPDATE_CHECKING_TIME";
	static final String WIMAX_STATE_CHANGED_ACTION = "android.net.wimax.STATE_CHANGED";
	static final String WIMAX_STATUS_CHANGED_ACTION = "android.net.wimax.WIMAX_STATUS_CHANGED";
	public static final String ACTION_AFTER_START_DOWNLOAD_SERVICE = "ACTION_AFTER_START_DOWNLOAD_SERVICE";
	static final int TYPE_WIMAX = 6;

	// ----------------------------------------
	// System setting
	static final String STORAGE_SERVICE = "storage";

	// ----------------------------------------
	// Notification
	static final int NOTIFICATION_ID = 1;
	static final int NOTIFICATION_ID_UPDATE_COMPLETE = 2;

	// ----------------------------------------
	static final boolean DBG_COMPLETE = false;

	// ----------------------------------------
	// Definition for download storage locaction
	static final int STORAGE_SDCARD = 1;
	static final int STORAGE_CACHE = 2;

	// ----------------------------------------
	// context
	private Context m_context = null;
}
