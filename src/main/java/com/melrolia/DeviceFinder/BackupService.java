/*
 * Runs one backup through a remote IBackupService when both the backup preference and the stored
 * backup setting are "true". onStart starts a thread that holds the connection lock, binds, and
 * waits up to five seconds. During that wait onServiceConnected stores the interface, wakes the
 * thread and registers the callback once. The thread then calls startBackup or stops the service.
 * A successful finish records that no backup is needed and saves the time. Any finish or backup
 * error stops the service, and onDestroy then unbinds.
 */
package com.melrolia.DeviceFinder;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melrolia.backuptool.background.IBackupCallBack;
import com.melrolia.backuptool.background.IBackupService;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Started service (onBind returns null). It binds to the backup service, starts one backup, and
 * stops itself when the callback reports finish or error, or when the backup cannot be started.
 */
public class BackupService extends Service {

	/**
	 * Set to the service itself in onCreate.
	 */
	private Context context;
	/**
	 * Keeps the previous value when an intent carries no cause.
	 */
	private String strCause;
	/**
	 * Holds the result of bindService; onDestroy unbinds only when it is true.
	 */
	public boolean mIsBound = false;
	/**
	 * Keeps setRegisterCallBack from registering twice on one connection; onServiceDisconnected
	 * clears it.
	 */
	public boolean isResgister = false;
	boolean haslogin = false;

	private String strBackupSettingStatus;
	private String strBackupBindStatus;

	DeviceInfo m_objDeviceInfo;

	/**
	 * Null until onServiceConnected and again after a disconnect; the waiting thread reads it
	 * after the wait.
	 */
	public IBackupService icloudService = null;

	/**
	 * Calls from the remote backup service arrive on binder threads. All methods only log, except
	 * onBackupError and onFinish, which stop this service.
	 */
	public IBackupCallBack mCallback = new IBackupCallBack.Stub() {

		@Override
		public void onStartService(boolean isSuccess) throws RemoteException {

			Log.i("IBackupCallBack", "onStartService: " + isSuccess);
		}

		@Override
		public void onOneStartBackup(int type, int curnum, int total) throws RemoteException {
			Log.i("IBackupCallBack", "onOneStartBackup:  type:" + type + "---curnum:" + curnum + "---total:" + total);

		}

		@Override
		public void onOneEndBackup(int type, int result) throws RemoteException {
			Log.i("IBackupCallBack", "onOneEndBackup:  type:" + type + "---result:" + result);

		}

		@Override
		public void onBackupError(int type) throws RemoteException {
			Log.i("IBackupCallBack", "onBackupError:  type:" + type);
			BackupService.this.stopSelf();

		}

		@Override
		public void onUpload(int type, int state) throws RemoteException {
			Log.i("IBackupCallBack", "onUpload:  type:" + type + "---state:" + state);

		}

		@Override
		public void onUploadProcess(int num) throws RemoteException {
			Log.i("IBackupCallBack", "onUploadProcess:  num:" + num);
			

		}

		@Override
		public void onUploadEnd(int state) throws RemoteException {
			Log.i("IBackupCallBack", "onUploadEnd:  state:" + state);

		}

		@Override
		public void onFinish(boolean isSuccess) throws RemoteException {
			Log.i("IBackupCallBack", "onFinish:  isSuccess:" + isSuccess);
			if(isSuccess){
			DeviceFinderUtils.setNeedBackup(BackupService.this, "false");
			// Saves the local time in the form year/month/day hour:minute, for example 2025/03/07
			// 14:05.
			SimpleDateFormat sDateFormat   =   new SimpleDateFormat("yyyy/MM/dd HH:mm");
			String   date = sDateFormat.format(new Date());
			DeviceFinderUtils.setLastBackupTime(BackupService.this, date);
			BackupService.this.stopSelf();
			}else{
				BackupService.this.stopSelf();
			}
		}

		@Override
		public void resHasEnoughSpace(boolean isEnough) throws RemoteException {

			Log.i("IBackupCallBack", "resHasEnoughSpace:  isEnough:" + isEnough);

		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.e("AndroidFinder", "Backup Service IAccountProvider onServiceConnected()");
			// Runs on the main thread and locks the same object the backup thread holds. It can
			// only get in once that thread's wait has released the lock, so the notify cannot fire
			// before the wait starts.
			synchronized (mConnection) {
				icloudService = IBackupService.Stub.asInterface(binder);
				// wake the thread waiting in onStart
				mConnection.notify();
				// Calls asInterface a second time only when the first call gave null.
				if (icloudService == null)
					icloudService = IBackupService.Stub.asInterface(binder);
				// The waiter cannot take the lock back until this block ends, so the callback is
				// registered before startBackup runs.
				if (icloudService != null) {
					try {
						setRegisterCallBack();
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
				}
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			Log.e("AndroidFinder", "Backup Service onServiceDisconnected");
			icloudService = null;
			isResgister = false;
			// State is cleared so that the callback is registered again on the next connection. The
			// binding stays, and Android connects it again when the backup service comes back.

		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("AndroidFinder", "[DeviceFinder] - SendMailService: On onCreate");
		context = this;
		m_objDeviceInfo = DeviceInfo.GetInstance(context);
	}

	@Override
	public void onDestroy() {

		// Unbinds whenever a bind was made, also after a disconnect or a connection that never came.
		if (mIsBound) {
			unbindService(mConnection);
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A null intent stops the service at once without binding.
		if (intent == null) {
			Log.d("AndroidFinder", "[DeviceFinder] - BackupService onStart() intent is null");
			stopSelf();
		} else {
			Log.d("AndroidFinder", "[DeviceFinder] - BackupService onStart()");

			if (intent.getExtras().getString("cause") != null)
				strCause = intent.getExtras().getString("cause");

			// Both values must be the string "true"; a missing preference counts as false, and
			// then the service stays started without backing up.
			strBackupSettingStatus = String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"pref_backup_setting", false));
			strBackupBindStatus = DeviceFinderUtils.getBackupSetting(BackupService.this);
			if (strBackupSettingStatus.equals("true") && strBackupBindStatus.equals("true")) {
				
					// The wait runs on its own thread because onServiceConnected is delivered on
					// the main thread. If the main thread did the waiting, the connection could
					// not arrive and the wait would always time out.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								synchronized (mConnection) {

									// A connection already bound is kept, as Android does not
									// deliver it again; a null after the wait means no connection
									// arrived in time.
									Intent i = new Intent();
									i.setAction("com.melrolia.backuptool.background.IBackupService");
									// BIND_AUTO_CREATE lets the binding create the backup service
									// if it is not yet running.
									mIsBound = bindService(i, mConnection, Context.BIND_AUTO_CREATE);

									try {
										// wait up to 5 seconds for onServiceConnected
										mConnection.wait(5000);
										Log.e("AndroidFinder", "after mConnection.wait()");
										// Still null here means no connection arrived within the
										// five seconds, so the service stops itself.
										if (icloudService == null) {
											Log.e("AndroidFinder", "no icloudService bound");
											stopSelf();
										} else {
											icloudService.startBackup();
										}

									} catch (Exception e) {
										e.printStackTrace();
										stopSelf();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	
	/**
	 * Registers the callback only when connected and not yet registered, passing an empty string
	 * as the first argument.
	 */
	protected void setRegisterCallBack() throws RemoteException{
		if( icloudService !=null)
		{
			if( !isResgister)
			{
				icloudService.registerCallback("",mCallback);
				isResgister = true;
			}
		}
	
	
	}
	

}
