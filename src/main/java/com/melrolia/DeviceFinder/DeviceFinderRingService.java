/*
 * Rings the device on command and reports ring events to a server, driven by the "start" extra of
 * each start intent. "Ring" opens RingActivity and plays the alarm sound on a loop. "1" stops
 * playback and closes that activity. "RingStatus" reports whether the device is ringing. When a
 * network is connected, a background thread also logs in as Listener1 and resolves the server URLs
 * through RedirectServiceForListener1. It then sends Ring, RingOff or RingStatus with the sender's
 * GUID and a device identifier. That thread runs alongside the playback code on the main thread.
 * The static player and strRingStatus carry state from one start to the next.
 */
package com.melrolia.DeviceFinder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melrolia.DeviceFinder.Services.DeviceFinderWebService;
import com.melrolia.DeviceFinder.Services.DictionaryEntry;
import com.melrolia.DeviceFinder.Services.LoginWebService;
import com.melrolia.DeviceFinder.Services.PingWebService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

import java.io.IOException;

public class DeviceFinderRingService extends Service 
{
	private Context context;
	/**
	 * Static, so it outlives a single service instance; onCreate releases any leftover player, and
	 * the stop command releases it and sets it to null.
	 */
	public static MediaPlayer mMediaPlayer = null;
	public static AudioManager mAudioManager = null;
	DeviceInfo m_objDeviceInfo;
	/**
	 * "true" once playback starts and "false" after a stop; the RingStatus report sends this
	 * value, and it decides whether a RingStatus start stops the service.
	 */
	public static String strRingStatus = "false";
	/**
	 * Set from the "sendGuid" extra on each report; the value "FromSMS" suppresses the server
	 * report for a Ring command.
	 */
	String strGUID = "";
	
	// Web Service
	LoginWebService m_serviceLogin = null;
	DeviceFinderWebService m_serviceDeviceFinder = null;
	/**
	 * Used only to time candidate URLs during the URL lookup; it also receives the cookie from a
	 * redirected login.
	 */
	PingWebService m_servicePing = new PingWebService();
	
	String m_strCookieContainer = "";
	String SetAccountResult = "";
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		context = this;
		
		m_objDeviceInfo = DeviceInfo.GetInstance(context);
		// These entry-server URLs are only the starting point; RedirectServiceForListener1 may
		// replace both before each report.
		m_serviceLogin = new LoginWebService(ServerProperty.GetEnrtyServerURL(this, true) + "login" + ".asmx");
		m_serviceDeviceFinder = new DeviceFinderWebService(ServerProperty.GetEnrtyServerURL(this, true) + "ServerPush" + ".asmx");
		
		// A player left in the static field by an earlier instance is reset and released before
		// the new one replaces it.
		if (mMediaPlayer != null)
        {
        	mMediaPlayer.reset();
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        }
		mMediaPlayer = new MediaPlayer();
		
		System.out.println("service onCreate");
		mAudioManager = (AudioManager)getSystemService(android.content.Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 100, 0);
		Log.d("AndroidFinder", "getStreamMaxVolume: " + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy(); 
		// The stop command may already have released the player and set it to null, hence the
		// check.
		if (mMediaPlayer != null)
		{
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        }
	}
	
	@Override
	public void onStart(final Intent intent, int startId) 
	{
		Log.d("AndroidFinder","on DeviceFinderRingService start");
        super.onStart(intent, startId);
        
        // An intent with no extras carries no command, so the service stops at once.
        if (intent == null) 
        {
            Log.e("AndroidFinder", "[DeviceFinderService] onCreate() intent is null");
            stopSelf();
        } 
        else 
        {
			// The report thread starts only when a network is connected; the local ring or stop
			// code below runs either way and does not wait for the thread.
			if (haveInternet())
			{
				new Thread(new Runnable()
				{
					@Override
					public void run() 
					{
						try 
						{
							// one request at a time on the shared login and push clients
							synchronized (DeviceFinderRingService.this)
							{
								processForServiceThread(intent);
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
					
					private void processForServiceThread(Intent intent) {
						// Each start intent must carry a "start" string; the three recognised
						// values are "Ring", "1" and "RingStatus".
						if (intent.getExtras().getString("start").equals("Ring"))
						{
							m_objDeviceInfo = DeviceInfo.GetInstance(context);
							
							strGUID = intent.getExtras().getString("sendGuid");
							
							// get IMEI number
							TelephonyManager objManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
							String strIMEI = objManager.getDeviceId();
							// fall back to the serial number alone when IMEI is empty
							String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");
							// Example: IMEI "123" with serial "ABC" gives "123.ABC"; a null or
							// empty IMEI gives ".ABC".
							if( strIMEI != null && !strIMEI.equals("") )
							{
								strIMEI = strIMEI + "." + m_strSerialNumber;
							}
							else
							{
								strIMEI = "." + m_strSerialNumber;
							}
							
							// A Ring that came by SMS is still played locally below; only the
							// server report is skipped.
							if (!strGUID.equals("FromSMS"))
							{
								try
								{
									// Each report clears the cookie, logs in at the current login
									// URL and passes that session to the push client before the
									// URL lookup.
									m_serviceLogin.SetCookieContainer("");
									m_serviceLogin.SetAccount("Listener1", "<LISTENER_PASSWORD>");
									m_serviceDeviceFinder.SetCookieContainer(m_serviceLogin.GetCookieContainer());
									// The command is sent only when the lookup returns true, so a
									// failed redirect login drops the report.
									if (RedirectServiceForListener1())
										m_serviceDeviceFinder.Ring(strGUID, strIMEI);
								}
								catch (Exception e) 
								{
									e.printStackTrace();
								}
							}
						}
						else if (intent.getExtras().getString("start").equals("1"))
						{
							// Same identifier and login sequence as Ring, but with no "FromSMS"
							// check.
							strGUID = intent.getExtras().getString("sendGuid");
																			
							TelephonyManager objManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
							String strIMEI = objManager.getDeviceId();
							// fall back to the serial number alone when IMEI is empty
							String m_strSerialNumber = CDAHandler.GetSystemProperty("ro.serialno");
							if( strIMEI != null && !strIMEI.equals("") )
							{
								strIMEI = strIMEI + "." + m_strSerialNumber;
							}
							else
							{
								strIMEI = "." + m_strSerialNumber;
							}
							
							try
							{
								m_serviceLogin.SetCookieContainer("");
								m_serviceLogin.SetAccount("Listener1", "<LISTENER_PASSWORD>");
								m_serviceDeviceFinder.SetCookieContainer(m_serviceLogin.GetCookieContainer());
								if (RedirectServiceForListener1())
									m_serviceDeviceFinder.RingOff(strGUID, strIMEI);
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
						else if (intent.getExtras().getString("start").equals("RingStatus"))
						{
							strGUID = intent.getExtras().getString("sendGuid");
							
							try
							{
								m_serviceLogin.SetCookieContainer("");
								m_serviceLogin.SetAccount("Listener1", "<LISTENER_PASSWORD>");
								m_serviceDeviceFinder.SetCookieContainer(m_serviceLogin.GetCookieContainer());
								// Sends the static strRingStatus as it stands when the thread gets
								// here; the main thread may already have changed it.
								if (RedirectServiceForListener1())
									m_serviceDeviceFinder.RingStatus(strGUID, strRingStatus);
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					}

					// Fetches the service URL list using device headers, then points login and
					// ServerPush at the fastest reachable servers. The headers are cleared right
					// after the fetch so a recursive call starts with a fresh set. False when the
					// login at a redirected server fails.
					private boolean RedirectServiceForListener1()
					{
						// These headers describe the device to the server, which uses them to
						// choose the URL list it returns.
						m_serviceLogin.AddHeader("GetServiceURL_InternalModel", m_objDeviceInfo.GetInternalModel());
						m_serviceLogin.AddHeader("GetServiceURL_ImageID", m_objDeviceInfo.GetImageID());
						m_serviceLogin.AddHeader("GetServiceURL_Version", m_objDeviceInfo.GetVersionWithoutCDA());
						m_serviceLogin.AddHeader("GetServiceURL_SubVersion", m_objDeviceInfo.GetSubVersion());
						m_serviceLogin.AddHeader("GetServiceURL_CDAVersion", m_objDeviceInfo.GetCDAVersion());
						m_serviceLogin.AddHeader("GetServiceURL_MCC", m_objDeviceInfo.GetSimMCC());
						m_serviceLogin.AddHeader("GetServiceURL_MNC", m_objDeviceInfo.GetSimMNC());
						// The device ID falls back to the serial number, and the header is left
						// out when both are empty.
						String strDeviceID = m_objDeviceInfo.GetDeviceID();
						if (strDeviceID == null || strDeviceID.equals(""))
						{
							strDeviceID = m_objDeviceInfo.GetSerialNumber();
						}
						
						if (strDeviceID != null && !strDeviceID.equals(""))
						{
							m_serviceLogin.AddHeader("GetServiceURL_DeviceID", strDeviceID);
	                    }
						Log.d("AndroidFinder", "Project: " + m_objDeviceInfo.GetInternalModel());
	                    Log.d("AndroidFinder", "Model: " + m_objDeviceInfo.GetImageID());
	                    Log.d("AndroidFinder", "Version: " + m_objDeviceInfo.GetVersionWithoutCDA());
	                    
	                    // Key and URL pairs. A null result keeps the current URLs and still
	                    // returns true.
	                    DictionaryEntry<String, String>[] aryURL = m_serviceLogin.GetServiceURL();
	                    
	                    m_serviceLogin.ClearHeader();
	                    
	 	                if (aryURL != null)
	 	                {
	 		                // Starting at Long.MAX_VALUE makes the first candidate of each kind
	 		                // win. Because the test is <=, ties go to the later entry: pings of
	 		                // 80, 50, 50 select the third URL.
	 		                long lLoginResponse = Long.MAX_VALUE;
	 		                long lserviceIMEIResponse = Long.MAX_VALUE;
	 		                for (int i=0; i < aryURL.length; i++)
	 		                {
	 		                	String strKey = aryURL[i].GetKey();
	 		                	String strURL = aryURL[i].GetValue();
	 		                	
	 		                	// A "_Redirect_" entry moves login to the new host (the token
	 		                	// replaced by "Login"), logs in again, shares the new cookie with
	 		                	// ServerPush and ping, and repeats the lookup there. The return
	 		                	// skips the remaining entries, since the nested call has already
	 		                	// chosen the URLs.
	 		                	if (strKey.compareTo("_Redirect_") == 0)
	 		                	{
	 		                		m_serviceLogin.SetURL(strURL.replace("_Redirect_", "Login"));
	 		                		
	 		                    	Log.d("AndroidFinder", "[RemoteFileControl] m_serviceLogin.GetURL() (Redirect) " + m_serviceLogin.GetURL());
	 		                    	
	 		                    	// The m_strCookieContainer field starts empty and holds the last
	 		                    	// redirect login's cookie.
	 		                    	m_serviceLogin.SetCookieContainer(m_strCookieContainer);
	 		    					SetAccountResult = m_serviceLogin.SetAccount("Listener1", "<LISTENER_PASSWORD>");
	 		    					
	 		    					// The login must return exactly "Success"; any other value or
	 		    					// null returns false and the command is not sent.
	 		    					if (SetAccountResult != null)
	 		    					{
	 		    						if (!SetAccountResult.equals("Success"))
	 		    						{
	 		    							return false;
	 		    						}
	 		    					}
	 		    					else if (SetAccountResult == null)
	 		    					{
	 		    						return false;
	 		    					}
	 		    					
	 		    					m_strCookieContainer = m_serviceLogin.GetCookieContainer();
	 		    					m_serviceDeviceFinder.SetCookieContainer(m_strCookieContainer);
	 		    					m_servicePing.SetCookieContainer(m_strCookieContainer);

	 		    					// Each redirect adds one nested call. This continues until the
	 		    					// server returns a list with no "_Redirect_" entry or a login
	 		    					// fails.
	 		    					return RedirectServiceForListener1();
	 		                	}
	 		                	else if (strKey.compareTo("Login") == 0)
	 		                	{
	 		                		// The ping client is pointed at each candidate in turn. The
	 		                		// smallest Ping result seen so far decides which login URL is
	 		                		// kept.
	 		                		m_servicePing.SetURL(strURL);
	 		                		long lNew = m_servicePing.Ping();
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
	 	                return true;
					}
				}).start();
			}
            
			// This runs on the main thread at the same time as the report thread, so local ringing
			// does not depend on the network.
			if (intent.getExtras().getString("start").equals("Ring"))
			{
				// Ring the device
				
				Intent i = new Intent(this, RingActivity.class);

				Bundle bundle = new Bundle();
                bundle.putString("start", "com.melrolia.DeviceFinder.main_for_ring");
			    sendBroadcast(i);
			    
				// An activity started from a service needs FLAG_ACTIVITY_NEW_TASK; the other flags
				// keep it out of recents and allow more than one task.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(i);
			    
			    
				// use the ringtone chosen in preferences, else the default alarm sound
				String strRingtonePreference = context.getSharedPreferences("com.melrolia.DeviceFinder_preferences", Context.MODE_PRIVATE).getString("pref_alarm_ringtone", "");
				
				Log.d("AndroidFinder", "strRingtonePreference: " + strRingtonePreference);
				
				// An empty preference falls back to the default alarm sound.
				Uri alert = Uri.parse(strRingtonePreference.toString());
				
				if(strRingtonePreference.equals(""))
				{
					alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				}
				
				// Failures here are only printed, and the code goes on to prepare and start the
				// player.
				try {
					mMediaPlayer.setDataSource(context, alert);
				} catch (IllegalArgumentException e2) {
					e2.printStackTrace();
				} catch (SecurityException e2) {
					e2.printStackTrace();
				} catch (IllegalStateException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}    		
	    		
				AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
	    		
				// Playback starts only when the alarm stream volume is above zero; otherwise
				// nothing plays and strRingStatus keeps its earlier value.
				if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
				{
					// The stream type has to be set before prepare. Looping keeps the sound going
					// until a stop command.
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		    		mMediaPlayer.setLooping(true);
		    		try {
						mMediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    		// The status is stored in memory and through DeviceFinderUtils before playback
		    		// begins, so a status report sent later sees "true".
		    		strRingStatus = "true";
		    		DeviceFinderUtils.SetRingStatus(this, strRingStatus);
		    		mMediaPlayer.start();
				}	    		
	    		
			}
			else if (intent.getExtras().getString("start").equals("1"))
			{
				// Stopping marks the status "false" and stores it before the player is released
				// and the field is set to null.
				strRingStatus = "false";
				DeviceFinderUtils.SetRingStatus(this, strRingStatus);
				if (mMediaPlayer != null)
		        {
		        	mMediaPlayer.stop();
		        	mMediaPlayer.release();	
		        	mMediaPlayer = null;
		        }
				
				// close the ringing activity
				sendBroadcast(new Intent("closeRingActivity"));
				
				stopSelf();
			}
			else if (intent.getExtras().getString("start").equals("RingStatus") && strRingStatus.equals("false"))
			{
				// nothing rings, so nothing keeps the service: the report thread still sends the status
				stopSelf(startId);
			}
        }
	}
	
	/**
	 * True only when an active network exists and is both connected and available.
	 */
	private boolean haveInternet() 
	{
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) 
		{
			return false;
		}
		if (!info.isAvailable()) 
		{
			return false;
		}
		return true;
	}
}
