/*
 * Shows whether the SIM card change lock is opened or closed, from the boolean preference
 * pref_sim_card_change_lock, which defaults to closed when it is absent. The screen only displays
 * this state: findviews reads it once per onCreate and nothing here writes it. Back, Check and the
 * back key all open the DeviceFinderSetting screen, and the back key also passes on to the default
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

public class DeviceFinderSetting_SIMCard_Lock extends Activity
{
	Context context;
	
	private Button btn_BackToSetting;
	private Button btn_Check;
	private TextView textview_SIMCardLockSettingStatus;
	private String strSIMCardLockSettingStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Set before findviews so that the lookups find this layout's views.
		setContentView(R.layout.main_for_devicefinder_setting_sim_card_lock);

	    // Reference to the layout elements:
		findviews();	
	}
	
	private void findviews()
	{
		btn_BackToSetting=(Button)findViewById(R.id.btn_BackToSetting);
		btn_Check=(Button)findViewById(R.id.btn_Check);
		textview_SIMCardLockSettingStatus=(TextView)findViewById(R.id.textview_SIMCardLockSettingStatus);
		
	    // Set listeners of the elements:
	    btn_BackToSetting.setOnClickListener(BackToSetting);
	    btn_Check.setOnClickListener(Check);
	    
	    // get the setting
	    strSIMCardLockSettingStatus=String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_sim_card_change_lock", false));
	    // Only a stored true shows opened; false or a missing key shows closed.
	    if (strSIMCardLockSettingStatus != "true") 
	       {
	    	textview_SIMCardLockSettingStatus.setText(getString(R.string.lb_status_closed));
	       }
		else
		   {
			textview_SIMCardLockSettingStatus.setText(getString(R.string.lb_status_opend));
		   }
	}	

	private View.OnClickListener BackToSetting = new View.OnClickListener() {
		public void onClick(View arg0) {
			
			Intent i = new Intent(DeviceFinderSetting_SIMCard_Lock.this, DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			startActivity(i);
			    	
		}
	};
	/**
	 * Check does exactly what Back does, opening the settings screen and changing nothing.
	 */
	private View.OnClickListener Check = new View.OnClickListener() {
		public void onClick(View arg0) {
			
			Intent i = new Intent(DeviceFinderSetting_SIMCard_Lock.this, DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			startActivity(i);
			    	
		}
	};
	
	public boolean onKeyDown(int keyCode,final KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		 {
			Intent i = new Intent(DeviceFinderSetting_SIMCard_Lock.this, DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			startActivity(i);
		 }

		// Unlike the Other_Number screen, the key is also handed to the default handling after the
		// settings screen is started.
		return super.onKeyDown(keyCode, event);			
	}
}
