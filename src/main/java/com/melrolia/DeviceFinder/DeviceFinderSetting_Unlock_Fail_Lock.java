/*
 * Shows whether the lock on failed screen unlock is opened or closed, from the boolean preference
 * pref_unlock_screen_fail_lock, which reads as closed when absent. The state is read once in
 * findviews during onCreate and is never written here. Both buttons and the back key go back to
 * the DeviceFinderSetting screen with CLEAR_TOP, and the back key also passes on to the default
 * key handling.
 */
package com.melrolia.DeviceFinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DeviceFinderSetting_Unlock_Fail_Lock extends Activity
{
	Context context;
	
	private Button btn_BackToSetting;
	private Button btn_Check;
	private TextView textview_Unlock_Fail_Lock_SettingStatus;
	private String strUnlockFailLockSettingStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// This layout must be set before findviews looks up its views.
		setContentView(R.layout.main_for_devicefinder_setting_unlock_fail_lock);

	    // Reference to the layout elements:
		findviews();	
	}
	
	private void findviews()
	{
		btn_BackToSetting=(Button)findViewById(R.id.btn_BackToSetting);
		btn_Check=(Button)findViewById(R.id.btn_Check);
		textview_Unlock_Fail_Lock_SettingStatus=(TextView)findViewById(R.id.textview_Unlock_Fail_Lock_SettingStatus);
		
	    // Set listeners of the elements:
	    btn_BackToSetting.setOnClickListener(BackToSetting);
	    btn_Check.setOnClickListener(Check);
	    
	    // get the setting
	    strUnlockFailLockSettingStatus=String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_unlock_screen_fail_lock", false));
	    // Only a stored true gives the opened label; false or a missing key gives closed.
	    if (strUnlockFailLockSettingStatus != "true") 
	       {
	    	textview_Unlock_Fail_Lock_SettingStatus.setText(getString(R.string.lb_status_closed));
	       }
		else
		   {
			textview_Unlock_Fail_Lock_SettingStatus.setText(getString(R.string.lb_status_opend));
		   }
	}	

	private View.OnClickListener BackToSetting = new View.OnClickListener() {
		public void onClick(View arg0) {
			
			Intent i = new Intent(DeviceFinderSetting_Unlock_Fail_Lock.this, DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			startActivity(i);
			    	
		}
	};
	/**
	 * Check only navigates, the same as Back, and saves nothing.
	 */
	private View.OnClickListener Check = new View.OnClickListener() {
		public void onClick(View arg0) {
			
			Intent i = new Intent(DeviceFinderSetting_Unlock_Fail_Lock.this, DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			startActivity(i);
			    	
		}
	};
	
	public boolean onKeyDown(int keyCode,final KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		 {
			Intent i = new Intent(DeviceFinderSetting_Unlock_Fail_Lock.this, DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			startActivity(i);
		 }

		// The key still reaches the default handling after the settings screen is started.
		return super.onKeyDown(keyCode, event);			
	}
}
