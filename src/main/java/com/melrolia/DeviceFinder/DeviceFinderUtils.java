/*
 * Keeps device-finder state as strings in one private SharedPreferences file named
 * "ServerProperty", with a static setter and getter for each key, plus integer result codes and a
 * few fixed string constants. Each method reaches that same file through the Context it is given,
 * so a value written by a setter is read back by any getter that uses the same key string. Setters
 * write with commit(), which saves the value before it returns, and many of them trim the value
 * first. Getters return the stored text, or a default when the key was never written. Nothing here
 * parses a value, so callers decide what each string means and how it is formatted.
 */
package com.melrolia.DeviceFinder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static and the class has no instance fields; the only state it touches is the
 * "ServerProperty" preferences file.
 */
public class DeviceFinderUtils {

	/**
	 * Ends in ".main", so it differs from the bare package name held by the next constant.
	 */
	final static String strDeviceFinderPackageName="com.melrolia.DeviceFinder.main";
	final static String strDeviceFinderFullPackageName="com.melrolia.DeviceFinder";
	/**
	 * Both account-error strings are plain constants; no method in this class compares them with
	 * what GetAccountErrorState returns.
	 */
	final static String strAccountError="AccountError";
	final static String strAccountErrorReleased="AccountErrorReleased";
	/**
	 * The int codes from here through without_internet use each value from 1 to 19 exactly once,
	 * so a new code needs a value outside that range, such as 20, to stay distinct in a switch or
	 * an equality check.
	 */
	final static int create_account_and_set_account_success_and_register_service_success=9;
	final static int change_layout_to_enable_protect=1;
	final static int account_success=10;
	final static int account_fail=11;
	final static int account_pw_empty=2;
	final static int account_exit=3;
	final static int account_create_fail=4;
	final static int account_has_been_register_this_service=6;
	final static int create_account_success_and_register_service_success=5;
	final static int account_register_service_fail=7;
	final static int main_for_wrong_server_url=8;
	
	/**
	 * These codes continue the same numbering; disable-protect success is 12 and its
	 * account-changed variant is 16, so a test for 12 alone does not match the account-changed
	 * case.
	 */
	final static int account_disable_protect_success=12;
	final static int account_disable_protect_success_account_changed=16;
	final static int account_disable_protect_fail=14;
	final static int protect_has_been_remove_by_server=19;
	final static int pw_empty=17;
	final static int switch_off_fail=13;
	final static int openConfirmDialog=15;
	
	final static int without_internet=18;
	/**
	 * This is a String, not part of the int code space above, so it is compared with
	 * String.equals.
	 */
	static final String RingMessage_PAUSE="1";
	/**
	 * Trims before storing, so " true " is saved as "true"; a null argument throws
	 * NullPointerException at trim() before anything is written.
	 */
	public static void SetBindStatus(Context context,String BindStatus)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String s=BindStatus.trim();
		// commit() writes synchronously on the calling thread, so the value is saved when the
		// method returns; its boolean result is not used here.
		objStoredFile.edit().putString("BindStatus", s).commit();
	}
	
	public static String GetBindStatus(Context context)
	{
		// getSharedPreferences returns the same cached instance for a given name within a process,
		// so fetching it again in every method does not create separate copies.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		// "" means the key was never written, or that it was written with an all-whitespace value
		// that trim() reduced to "".
		String strSetBindStatus = objStoredFile.getString("BindStatus", "");
		
		return strSetBindStatus;
	}
	
	/**
	 * Same trim-then-commit pattern as SetBindStatus; input that is only whitespace is stored as
	 * "".
	 */
	public static void SetRingStatus(Context context,String RingStatus)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String s=RingStatus.trim();
		objStoredFile.edit().putString("RingStatus", s).commit();
	}
	
	public static String GetRingStatus(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		// The default here is lowercase "false", while GetLockStatus below defaults to "False";
		// String.equals treats the two spellings as different.
		String strSetRingStatus = objStoredFile.getString("RingStatus", "false");
		
		return strSetRingStatus;
	}
	
	public static void SetLockStatus(Context context,String LockStatus)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String s=LockStatus.trim();
		objStoredFile.edit().putString("LockStatus", s).commit();
	}
	
	public static String GetLockStatus(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		// An unset lock status reads as "False" with a capital F, so callers must match that exact
		// spelling or compare without regard to case.
		String strSetLockStatus = objStoredFile.getString("LockStatus", "False");
		
		return strSetLockStatus;
	}
	
	/**
	 * Unlike the status setters, this stores the password exactly as given, with no trim, so
	 * leading or trailing spaces become part of it; per SharedPreferences.Editor.putString, a null
	 * value removes the key, and GetLockPassword then returns "".
	 */
	public static void SetLockPassword(Context context,String LockPassword)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("LockPassword", LockPassword).commit();
	}
	
	/**
	 * Returns "" when no password was stored, so an empty result cannot be told apart from a
	 * stored empty password.
	 */
	public static String GetLockPassword(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strLockPassword = objStoredFile.getString("LockPassword", "");
		
		return strLockPassword;
	}
	
	/**
	 * Stored untrimmed, so GetMessage returns the text unchanged, spaces and line breaks included.
	 */
	public static void SetMessage(Context context,String strMessage)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strMessage", strMessage).commit();
	}
	
	public static String GetMessage(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strMessage = objStoredFile.getString("strMessage", "");
		
		return strMessage;
	}
	
	/**
	 * There is no validation: any string is stored as given, including one that matches neither
	 * account-error constant.
	 */
	public static void SetAccountErrorState(Context context,String strAccountErrorState)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strAccountErrorState", strAccountErrorState).commit();
	}
	
	public static String GetAccountErrorState(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strAccountErrorState = objStoredFile.getString("strAccountErrorState", "");
		
		return strAccountErrorState;
	}
	
	/**
	 * The account and its password live under separate keys and are written by separate commits,
	 * so a read between the two calls can see a new account paired with the old password.
	 */
	public static void SetAccount(Context context,String strAccount)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strAccount", strAccount).commit();
	}
	
	public static String GetAccount(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strAccount = objStoredFile.getString("strAccount", "");
		
		return strAccount;
	}
	
	/**
	 * Stored untrimmed, so the text read back later is exactly the argument.
	 */
	public static void SetAccountPassword(Context context,String strAccountPassword)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strAccountPassword", strAccountPassword).commit();
	}
	
	public static String GetAccountPassword(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strAccountPassword = objStoredFile.getString("strAccountPassword", "");
		
		return strAccountPassword;
	}
	
	public static void SetRedirectURL(Context context,String strRedirectURL)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strRedirectURL", strRedirectURL).commit();
	}
	
	/**
	 * Unlike most getters in this class, the fallback value is computed rather than a fixed
	 * literal.
	 */
	public static String GetRedirectURL(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		// Java evaluates arguments before getString runs, so GetEnrtyServerURL(context, true) is
		// called on every read, even when strRedirectURL is already stored, and any cost or side
		// effect of that call happens each time.
		String strRedirectURL = objStoredFile.getString("strRedirectURL", com.melrolia.DeviceFinder.WebService.ServerProperty.GetEnrtyServerURL(context, true));
		
		return strRedirectURL;
	}
	
	/**
	 * Stored untrimmed; the getter returns "" until this has been called once.
	 */
	public static void SetValidDestroy(Context context,String strValidDestroy)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strValidDestroy", strValidDestroy).commit();
	}
	
	public static String GetValidDestroy(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strValidDestroy = objStoredFile.getString("strValidDestroy", "");
		
		return strValidDestroy;
	}
	
	/**
	 * The server URL is a separate key from strRedirectURL, and its getter falls back to "" rather
	 * than to the entry URL, so the two getters can return different values before either key is
	 * set.
	 */
	public static void SetServerURL(Context context,String strServerURL)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strServerURL", strServerURL).commit();
	}
	
	public static String GetServerURL(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strServerURL = objStoredFile.getString("strServerURL", "");
		
		return strServerURL;
	}
	
	/**
	 * Stored untrimmed; "" from GetAndroidID means no ID has been saved yet.
	 */
	public static void SetAndroidID(Context context,String strAndroidID)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strAndroidID", strAndroidID).commit();
	}
	
	public static String GetAndroidID(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strAndroidID = objStoredFile.getString("strAndroidID", "");
		
		return strAndroidID;
	}
	
	/**
	 * The three "Before...Time" values are stored as strings and never parsed here, so callers
	 * that treat them as numbers must first handle the "" default, because Long.parseLong("")
	 * throws NumberFormatException.
	 */
	public static void SetBeforeGpsProviderTime(Context context,String strBeforeGpsProviderTime)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strBeforeGpsProviderTime", strBeforeGpsProviderTime).commit();
	}
	
	public static String GetBeforeGpsProviderTime(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strBeforeGpsProviderTime= objStoredFile.getString("strBeforeGpsProviderTime", "");
		
		return strBeforeGpsProviderTime;
	}
	
	/**
	 * Written independently of the GPS time, so the two stored values can come from different
	 * moments.
	 */
	public static void SetBeforeNetWorkProviderTime(Context context,String strBeforeNetWorkProviderTime)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strBeforeNetWorkProviderTime", strBeforeNetWorkProviderTime).commit();
	}
	
	public static String GetBeforeNetWorkProviderTime(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strBeforeNetWorkProviderTime= objStoredFile.getString("strBeforeNetWorkProviderTime", "");
		
		return strBeforeNetWorkProviderTime;
	}
	
	/**
	 * Same untrimmed string storage as the two provider times above.
	 */
	public static void SetBeforeSysTime(Context context,String strBeforeSysTime)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strBeforeSysTime", strBeforeSysTime).commit();
	}
	
	public static String GetBeforeSysTime(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strBeforeSysTime= objStoredFile.getString("strBeforeSysTime", "");
		
		return strBeforeSysTime;
	}
	
	/**
	 * The flag is kept as text and its getter returns "" when unset, so an unset flag equals
	 * neither "true" nor "false".
	 */
	public static void SetNeedExamOnNetworkChange(Context context,String strNeedExamOnNetworkChange)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		objStoredFile.edit().putString("strNeedExamOnNetworkChange", strNeedExamOnNetworkChange).commit();
	}
	
	public static String GetNeedExamOnNetworkChange(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strNeedExamOnNetworkChange= objStoredFile.getString("strNeedExamOnNetworkChange", "");
		
		return strNeedExamOnNetworkChange;
	}
	
	/**
	 * Trims before storing; a null argument throws at trim().
	 */
	public static void SetCallFromRemoveAccount(Context context,String CallFromRemoveAccount)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String s=CallFromRemoveAccount.trim();
		objStoredFile.edit().putString("CallFromRemoveAccount", s).commit();
	}
	
	public static String GetCallFromRemoveAccount(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strCallFromRemoveAccount= objStoredFile.getString("CallFromRemoveAccount", "");
		
		return strCallFromRemoveAccount;
	}
	
	/**
	 * Trimming removes padding, so " 25.03 " is stored as "25.03"; latitude and longitude are
	 * separate commits, so a read can briefly see a new latitude with the old longitude.
	 */
	public static void SetLastKnownLatitude(Context context,String strLastKnownLatitude)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String s=strLastKnownLatitude.trim();
		objStoredFile.edit().putString("LastKnownLatitude", s).commit();
	}
	
	public static String GetLastKnownLatitude(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strLastKnownLatitude= objStoredFile.getString("LastKnownLatitude", "");
		
		return strLastKnownLatitude;
	}
	
	public static void SetLastKnownLongitude(Context context,String strLastKnownLongitude)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String s=strLastKnownLongitude.trim();
		objStoredFile.edit().putString("LastKnownLongitude", s).commit();
	}
	
	public static String GetLastKnownLongitude(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strLastKnownLongitude= objStoredFile.getString("LastKnownLongitude", "");
		
		return strLastKnownLongitude;
	}
	
	/**
	 * The locate time is committed separately from the coordinates; "" from any of the three
	 * getters means that value was never recorded.
	 */
	public static void SetLastKnownLocateTime(Context context,String strLastKnownLocateTime)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String s=strLastKnownLocateTime.trim();
		objStoredFile.edit().putString("LastKnownLocateTime", s).commit();
	}
	
	public static String GetLastKnownLocateTime(Context context)
	{
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strLastKnownLocateTime= objStoredFile.getString("LastKnownLocateTime", "");
		
		return strLastKnownLocateTime;
	}
	
	////////////////////settings
	public static void SetFirstTimeSetting(Context context, String strFirstTimeSetting) {
		// Writes key "isFirstTimeSetting" with a lowercase i; SharedPreferences keys are
		// case-sensitive, so this entry is separate from "IsFirstTimeSetting", and a value set
		// through one pair of methods is not seen by the other.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String s=strFirstTimeSetting.trim();
		objStoredFile.edit().putString("isFirstTimeSetting", (s)).commit();
	}
	
	public static String getFirstTimeSetting(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strFirstTimeSetting= objStoredFile.getString("isFirstTimeSetting","");
		
		return strFirstTimeSetting;
	}
	
	public static void SetEmailSetting(Context context, String strEmailSetting) {
		// Trimmed before storing, so spaces around an entered address are dropped.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String s=strEmailSetting.trim();
		objStoredFile.edit().putString("EmailSetting", (s)).commit();
	}
	
	public static String getEmailSetting(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strEmailSetting= objStoredFile.getString("EmailSetting","");
		
		return strEmailSetting;
	}
	
	public static void SetOtherNumberSetting(Context context, String strOtherNumber) {
		// Trimmed, so a number entered as " 0912 " is stored as "0912"; inner characters are kept
		// as typed.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String s=strOtherNumber.trim();
		objStoredFile.edit().putString("OtherNumberSetting", (s)).commit();
	}
	
	public static String getOtherNumberSetting(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strOtherNumber= objStoredFile.getString("OtherNumberSetting","");
		
		return strOtherNumber;
	}
	
	public static void SetBackupSetting(Context context, String strBackup) {
		// Trimmed before storing; getBackupSetting returns "" until this is first called.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String s=strBackup.trim();
		objStoredFile.edit().putString("BackupSetting", (s)).commit();
	}
	
	public static String getBackupSetting(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty",Activity.MODE_PRIVATE);
		String strBackup= objStoredFile.getString("BackupSetting","");
		
		return strBackup;
	}
	
	//////IMSI
	public static void setSIMCardIMSI(Context context, String strIMSI) {
		// Trims the IMSI before storing; the getter returns "" until a value is saved, so
		// comparing a current IMSI with the stored one finds a difference before the first save.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strIMSI.trim();
		objStoredFile.edit().putString("IMSI", (s)).commit();
	}

	public static String getSIMCardIMSI(Context context) {
		SharedPreferences objStoredFile = context
				.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strIMSI = objStoredFile.getString("IMSI", "");

		return strIMSI;
	}
	
	///////Lock By SIMCardChange
	public static void setLockBySIMCardChange(Context context, String strIsLockBySIMCardChange) {
		// The flag is stored as trimmed text, and getLockBySIMCardChange returns "" when it was
		// never set.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strIsLockBySIMCardChange.trim();
		objStoredFile.edit().putString("IsLockBySIMCardChange", (s)).commit();
	}
	
	public static String getLockBySIMCardChange(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strIsLockBySIMCardChange= objStoredFile.getString("IsLockBySIMCardChange", "");
		
		return strIsLockBySIMCardChange;
	}
	////////NeedSendInfoForSIMCardChangeLock
	public static void setNeedSendInfoForSIMCardChangeLock_Email(Context context, String strNeedSendInfoForSIMCardChangeLock_Email) {
		// The Email and SMS notification flags for SIM-change and unlock-fail locks are four
		// independent keys, each committed on its own, so setting one leaves the others unchanged.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strNeedSendInfoForSIMCardChangeLock_Email.trim();
		objStoredFile.edit().putString("NeedSendInfoForSIMCardChangeLock_Email", (s)).commit();
	}
	public static String getNeedSendInfoForSIMCardChangeLock_Email(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strNeedSendInfoForSIMCardChangeLock_Email= objStoredFile.getString("NeedSendInfoForSIMCardChangeLock_Email","");
		
		return strNeedSendInfoForSIMCardChangeLock_Email;
	}
	
	public static void setNeedSendInfoForSIMCardChangeLock_SMS(Context context, String strNeedSendInfoForSIMCardChangeLock_SMS) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strNeedSendInfoForSIMCardChangeLock_SMS.trim();
		objStoredFile.edit().putString("NeedSendInfoForSIMCardChangeLock_SMS", (s)).commit();
	}
	
	public static String getNeedSendInfoForSIMCardChangeLock_SMS(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strNeedSendInfoForSIMCardChangeLock_SMS= objStoredFile.getString("NeedSendInfoForSIMCardChangeLock_SMS","");
		
		return strNeedSendInfoForSIMCardChangeLock_SMS;
	}
	
	////////SIMCardLockMessage
	public static void setSIMCardLockMessage(Context context, String strSIMCardLockMessage) {
		// Trimming drops leading and trailing spaces and blank lines from the message but keeps
		// the whitespace inside it.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strSIMCardLockMessage.trim();
		objStoredFile.edit().putString("SIMCardLockMessage", (s)).commit();
	}
	
	public static String getSIMCardLockMessage(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strSIMCardLockMessage= objStoredFile.getString("SIMCardLockMessage","");
		
		return strSIMCardLockMessage;
	}
	
	///////NeedSendInfoForUnlockFailLock
	public static void setNeedSendInfoForUnlockFailLock_Email(Context context, String strNeedSendInfoForUnlockFailLock_Email) {
		// Same trimmed flag storage as the SIM-change pair, but under its own key, so the two lock
		// causes are tracked independently.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strNeedSendInfoForUnlockFailLock_Email.trim();
		objStoredFile.edit().putString("NeedSendInfoForUnlockFailLock_Email", (s)).commit();
	}
	public static String getNeedSendInfoForUnlockFailLock_Email(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strNeedSendInfoForUnlockFailLock_Email= objStoredFile.getString("NeedSendInfoForUnlockFailLock_Email","");
		
		return strNeedSendInfoForUnlockFailLock_Email;
	}
	
	public static void setNeedSendInfoForUnlockFailLock_SMS(Context context, String strNeedSendInfoForUnlockFailLock_SMS) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strNeedSendInfoForUnlockFailLock_SMS.trim();
		objStoredFile.edit().putString("NeedSendInfoForUnlockFailLock_SMS", (s)).commit();
	}
	
	public static String getNeedSendInfoForUnlockFailLock_SMS(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strNeedSendInfoForUnlockFailLock_SMS= objStoredFile.getString("NeedSendInfoForUnlockFailLock_SMS","");
		
		return strNeedSendInfoForUnlockFailLock_SMS;
	}
	
	////////UnlockFailLockMessage
	public static void setUnlockFailLockMessage(Context context, String strUnlockFailLockMessage) {
		// Trimmed in the same way as the SIM-card lock message; "" when never set.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strUnlockFailLockMessage.trim();
		objStoredFile.edit().putString("UnlockFailLockMessage", (s)).commit();
	}
	
	public static String getUnlockFailLockMessage(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strUnlockFailLockMessage= objStoredFile.getString("UnlockFailLockMessage","");
		
		return strUnlockFailLockMessage;
	}
	
	///////NeedBackup
	public static void setNeedBackup(Context context, String strNeedBackup) {
		// The flag is stored as trimmed text, with "" as the unset value returned by
		// getNeedBackup.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strNeedBackup.trim();
		objStoredFile.edit().putString("NeedBackup", (s)).commit();
	}
	public static String getNeedBackup(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strNeedBackup= objStoredFile.getString("NeedBackup","");
		
		return strNeedBackup;
	}
	
	///////LockCause
	public static void setLockCause(Context context, String strLockCause) {
		// The lock cause is free text; nothing in this class limits it to a fixed set of values.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strLockCause.trim();
		objStoredFile.edit().putString("LockCause", (s)).commit();
	}
	public static String getLockCause(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strLockCause= objStoredFile.getString("LockCause","");
		
		return strLockCause;
	}
	
	///////LastBackupTime
	public static void setLastBackupTime(Context context, String strLastBackupTime) {
		// The time is kept as text; check for the "" default before parsing what getLastBackupTime
		// returns.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strLastBackupTime.trim();
		objStoredFile.edit().putString("LastBackupTime", (s)).commit();
	}
	public static String getLastBackupTime(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strLastBackupTime= objStoredFile.getString("LastBackupTime","");
		
		return strLastBackupTime;
	}
	///////IsFirstTimeSetting
	public static void setIsFirstTimeSetting(Context context, String strIsFirstTimeSetting) {
		// Uses key "IsFirstTimeSetting" with a capital I, which is a separate entry from the
		// "isFirstTimeSetting" key that SetFirstTimeSetting writes.
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String s=strIsFirstTimeSetting.trim();
		objStoredFile.edit().putString("IsFirstTimeSetting", (s)).commit();
	}
	
	
	/**
	 * Returns "" until setIsFirstTimeSetting runs, whatever value was stored through
	 * SetFirstTimeSetting.
	 */
	public static String getIsFirstTimeSetting(Context context) {
		SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Activity.MODE_PRIVATE);
		String strIsFirstTimeSetting= objStoredFile.getString("IsFirstTimeSetting","");
		
		return strIsFirstTimeSetting;
	}
	
	
}
