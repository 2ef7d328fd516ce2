/*
 * Screen for switching a separate backup tool on or off and for opening it to run a backup. Enable
 * asks the tool's settings activity for a result, and onActivityResult stores "true" or "false"
 * through DeviceFinderUtils and swaps the buttons. Disable stores "false" there and also clears
 * the "pref_backup_setting" preference. findviews sets the status label from that preference, sets
 * the buttons from the DeviceFinderUtils value, then binds to the tool's service. Once the service
 * connects, a logging callback is registered once per connection. The back button, the back key
 * and a transparent image all return to DeviceFinderSetting.
 */
package com.melrolia.DeviceFinder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.backuptool.background.IBackupCallBack;
import com.melrolia.backuptool.background.IBackupService;


public class DeviceFinderSetting_Backup extends Activity {
	public boolean mIsBound = false;
	/**
	 * Guards setRegisterCallBack so the callback is registered once per connection;
	 * onServiceDisconnected resets it.
	 */
	public boolean isResgister = false;
	boolean haslogin = false;
	/**
	 * Binder proxy set in onServiceConnected; it is null before the first connection and after a
	 * disconnect.
	 */
	public IBackupService icloudService = null;
	Context context;
	private ImageView backToSetting;
	private TextView textview_BackupSettingStatus;
	private TextView textview_LastBackupTime;
	private Button btn_BackToSetting;
	private Button btn_Enable;
	private Button btn_Disable;
	private Button btn_Trigger;
	private String strBackupSettingStatus;
	/**
	 * Value from DeviceFinderUtils that drives the button state. It is kept apart from the
	 * preference that drives the status label, and the two can differ.
	 */
	private String strBackupBindStatus;

	/**
	 * Created in findviews just before bindService; onDestroy unbinds only when it is non-null.
	 */
	protected ServiceConnection mConnection;
	/**
	 * NEW_TASK|CLEAR_TOP brings an existing DeviceFinderSetting forward and finishes the
	 * activities above it, including this one.
	 */
	private View.OnClickListener BackToSetting = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent i = new Intent(DeviceFinderSetting_Backup.this,
					DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	};
	/**
	 * Same target as the button, attached to an image that findviews makes fully transparent, so
	 * it acts as an invisible tap area.
	 */
	private View.OnClickListener BackToSettingByImageView = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent i = new Intent(DeviceFinderSetting_Backup.this,
					DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	};
	/**
	 * Starts the tool's settings screen by its action with request code 1, and onActivityResult
	 * handles the reply. If no activity answers the action, the thrown exception is caught and
	 * nothing changes.
	 */
	private View.OnClickListener Enable = new View.OnClickListener() {
		public void onClick(View arg0) {
			try{
				Intent intent=new Intent();
				intent.setAction("com.melrolia.backuptool.BackupSettingActivity");
	            startActivityForResult(intent,1);
			}catch(Exception e){
				
			}

		}
	};
	/**
	 * Writes "false" to both stores and hides the last-backup line; the label text changes here
	 * but not in onActivityResult.
	 */
	private View.OnClickListener Disable = new View.OnClickListener() {
		public void onClick(View arg0) {
			DeviceFinderUtils.SetBackupSetting(DeviceFinderSetting_Backup.this,
					"false");
			btn_Trigger.setVisibility(View.GONE);
			btn_Enable.setVisibility(View.VISIBLE);
			btn_Disable.setVisibility(View.GONE);
			textview_LastBackupTime.setVisibility(View.GONE);
			SharedPreferences objStoredFile = PreferenceManager
					.getDefaultSharedPreferences(DeviceFinderSetting_Backup.this);
			objStoredFile.edit().putBoolean("pref_backup_setting", false)
					.commit();
			textview_BackupSettingStatus.setText(getString(R.string.lb_status_closed));
		}

	};

	/**
	 * Opens the launcher entry of the backup package so a backup can be run by hand. Without that
	 * package or its launcher entry the click does nothing.
	 */
	private View.OnClickListener Trigger = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent mIntent = getPackageManager().getLaunchIntentForPackage("com.melrolia.backuptool");
			if (mIntent != null) {
	        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        startActivity(mIntent);
			}
				
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before findviews looks up its views by id.
		setContentView(R.layout.main_for_devicefinder_setting_backup);

		findviews();
	}

	@Override
	protected void onDestroy() {
		// Releases the binding made in findviews, so the service connection does not outlive the
		// activity.
		if (mConnection != null)
			unbindService(mConnection);
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {     
 	    super.onActivityResult(requestCode, resultCode, data);  
 	    // A null intent, such as when the user backs out without a reply, leaves the stored
 	    // setting and the buttons as they were. The request code is not checked.
 	    if(data!=null){
	 	    Bundle extras = data.getExtras();
	 	    // A missing key reads as false and is handled like a refusal.
	 	    boolean result=extras.getBoolean("backup_setting_result"); 
	 	    Log.d("AndroidFinder","DeviceFinderSetting_Backup - onActivityResult - result: "+String.valueOf(result));
	 	    if(result){
	 	    	DeviceFinderUtils.SetBackupSetting(DeviceFinderSetting_Backup.this, "true");
	 	    	btn_Trigger.setVisibility(View.VISIBLE);
				btn_Enable.setVisibility(View.GONE);
				btn_Disable.setVisibility(View.VISIBLE);
				// Clears the stored time, so the next findviews shows an empty last-backup line.
				DeviceFinderUtils.setLastBackupTime(this, "");
	 	    }else{
	 	    	DeviceFinderUtils.SetBackupSetting(DeviceFinderSetting_Backup.this, "false");
	 	    	btn_Trigger.setVisibility(View.GONE);
				 btn_Enable.setVisibility(View.VISIBLE);
				 btn_Disable.setVisibility(View.GONE);
	 	    }
 	    }
	}

	private void findviews() {
		btn_BackToSetting = (Button) findViewById(R.id.btn_BackToSetting);
		btn_Enable = (Button) findViewById(R.id.btn_Enable);
		btn_Disable = (Button) findViewById(R.id.btn_Disable);
		btn_Trigger = (Button) findViewById(R.id.btn_Trigger);
		
		textview_BackupSettingStatus = (TextView) findViewById(R.id.textview_Backup_SettingStatus);
		textview_LastBackupTime = (TextView) findViewById(R.id.textview_Backup_LastBackupTime);
		backToSetting = (ImageView) findViewById(R.id.imageView2);
		backToSetting.setAlpha(0);
		btn_BackToSetting.setOnClickListener(BackToSetting);
		btn_Enable.setOnClickListener(Enable);
		btn_Disable.setOnClickListener(Disable);
		btn_Trigger.setOnClickListener(Trigger);
		backToSetting.setOnClickListener(BackToSettingByImageView);



		SharedPreferences objStoredFile = PreferenceManager
				.getDefaultSharedPreferences(this);

		// String.valueOf turns the stored boolean into "true" or "false".
		strBackupSettingStatus = String.valueOf(objStoredFile.getBoolean(
				"pref_backup_setting", false));
		if (strBackupSettingStatus != "true") {
			textview_BackupSettingStatus.setText(getString(R.string.lb_status_closed));
		} else {
			textview_BackupSettingStatus.setText(getString(R.string.lb_status_opend));
		}
		String strLastBackupTime = DeviceFinderUtils.getLastBackupTime(this);
		// With a stored time such as "10:00", the line reads the label text followed by "10:00";
		// an empty time gives an empty line.
		if (!strLastBackupTime.equals("")) {
			textview_LastBackupTime.setText(getString(R.string.lb_last_backup_time) + strLastBackupTime);
		} else {
			textview_LastBackupTime.setText("");
		}


		strBackupBindStatus =DeviceFinderUtils.getBackupSetting(this);
		// Only the exact string "true" shows Trigger and Disable; any other value shows Enable.
		if (!strBackupBindStatus.equals("true")) {
			btn_Trigger.setVisibility(View.GONE);
			btn_Enable.setVisibility(View.VISIBLE);
			btn_Disable.setVisibility(View.GONE);
			textview_LastBackupTime.setVisibility(View.GONE);
		} else {
			btn_Trigger.setVisibility(View.VISIBLE);
			btn_Enable.setVisibility(View.GONE);
			btn_Disable.setVisibility(View.VISIBLE);
			textview_LastBackupTime.setVisibility(View.VISIBLE);
		}
		// The bind uses an implicit action, and the connection arrives later in
		// onServiceConnected. An exception thrown by bindService is caught, and the screen then
		// runs without the service.
		try{
			Intent intent=new Intent();
			intent.setAction("com.melrolia.backuptool.background.IBackupService");
			mConnection = new RequestServiceConnection();
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}catch(Exception e){
			
		}
		
		try{
			if (icloudService != null) {					
				haslogin = icloudService.hasLoginAccount();					
				Log.i("IBackupCallBack", "haslogin:  " +haslogin);
				
			}
		}catch(Exception e){
			
		}
		
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key opens the settings screen and still passes the event to super, which
		// finishes this activity by default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(DeviceFinderSetting_Backup.this,
					DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registers with an empty key. If registerCallback throws RemoteException, the flag stays
	 * false and the next connection tries again.
	 */
	protected void setRegisterCallBack() throws RemoteException {
		if (icloudService != null && !isResgister) {
			icloudService.registerCallback("", mCallback);
			isResgister = true;
		}
	}

	class RequestServiceConnection implements ServiceConnection {

		/**
		 * Drops every reference to the dead service so the next onServiceConnected rebuilds the
		 * proxy and re-registers. The binding stays until onDestroy releases it.
		 */
		public void onServiceDisconnected(ComponentName name) {
			mIsBound = false;
			icloudService = null;
			isResgister=false;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {

			// Reuses an existing proxy. After a disconnect the field is null, so the new binder is
			// wrapped again.
			if (icloudService == null) {
				icloudService = IBackupService.Stub.asInterface(service);
			}
			if (icloudService != null) {
				try {
					setRegisterCallBack();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	}


	/**
	 * AIDL stub passed to the service. Its methods are called from binder threads, and every one
	 * of them only writes a log line and does not touch the views.
	 */
	public IBackupCallBack mCallback = new IBackupCallBack.Stub() {

		@Override
		public void onStartService(boolean isSuccess) throws RemoteException {
			 Log.i("IBackupCallBack", "onStartService" + isSuccess);
		}

		@Override
		public void onOneStartBackup(int type, int curnum, int total)
				throws RemoteException {
			Log
					.i("IBackupCallBack", "onOneStartBackup:  type:" + type
							+ "---curnum:" + curnum + "---total:" + total);
		}

		@Override
		public void onOneEndBackup(int type, int result)
				throws RemoteException {
			Log.i("IBackupCallBack", "onOneEndBackup:  type:" + type
					+ "---result:" + result);			
		}

		@Override
		public void onBackupError(int type) throws RemoteException {
			Log.i("IBackupCallBack", "onBackupError:  type:" + type);
			
		}

		@Override
		public void onUpload(int type, int state) throws RemoteException {
			Log.i("IBackupCallBack", "onUpload:  type:" + type + "---state:"
					+ state);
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
		}
		@Override
		public void resHasEnoughSpace(boolean isEnough) throws RemoteException {
			Log.i("IBackupCallBack", "resHasEnoughSpace:  isEnough:" + isEnough);
		}

	};

}
