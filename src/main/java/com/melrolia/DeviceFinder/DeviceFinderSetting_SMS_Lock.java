/*
 * Shows the address of the service center as a link text, taken from the live login service when
 * one exists and otherwise from the redirect URL stored by DeviceFinderUtils. The screen reads no
 * preferences and changes nothing. Back, Check and the back key all return to the
 * DeviceFinderSetting screen, and the back key also goes to the default key handling.
 */
package com.melrolia.DeviceFinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DeviceFinderSetting_SMS_Lock extends Activity
{
	Context context;	
	
	private Button btn_BackToSetting;
	private Button btn_Check;
	private TextView textview_SMS_Lock_Link;
	private String strSMS_Lock_Link;
	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_for_devicefinder_setting_sms_lock_link);

	    // Reference to the layout elements:
		findviews();	
	}
	
	private void findviews()
	{
		btn_BackToSetting=(Button)findViewById(R.id.btn_BackToSetting);
		btn_Check=(Button)findViewById(R.id.btn_Check);
		textview_SMS_Lock_Link=(TextView)findViewById(R.id.textview_SMS_Lock_Link);
		
	    // Set listeners of the elements:
	    btn_BackToSetting.setOnClickListener(BackToSetting);
	    btn_Check.setOnClickListener(Check);
	    
	    // A live login service is preferred, because its URL reflects the address currently in
	    // use.
	    if(DeviceFinderService.m_serviceLogin != null)
		 {
			// Lowercasing first lets "login.asmx" match any casing. The whole address is
			// lowercased too, and a URL ending in Login.asmx keeps only the part before that
			// segment.
			textview_SMS_Lock_Link.setText(DeviceFinderService.m_serviceLogin.GetURL().toString().toLowerCase().replace("login.asmx", ""));
		 }
		 else
		 {    
			// The fallback applies the same lowercasing and removal of "login.asmx" to the stored
			// redirect URL.
			String strServiceCenterURL = DeviceFinderUtils.GetRedirectURL(this).toString().toLowerCase().replace("login.asmx", "");
					
			textview_SMS_Lock_Link.setText(strServiceCenterURL);
		 }
	    
	}	

	private View.OnClickListener BackToSetting = new View.OnClickListener() {
		public void onClick(View arg0) {
			
			Intent i = new Intent(DeviceFinderSetting_SMS_Lock.this, DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			startActivity(i);
			    	
		}
	};
	/**
	 * Check makes the same move as Back, so both only leave the screen.
	 */
	private View.OnClickListener Check = new View.OnClickListener() {
		public void onClick(View arg0) {
			
			Intent i = new Intent(DeviceFinderSetting_SMS_Lock.this, DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			startActivity(i);
			    	
		}
	};
	
	public boolean onKeyDown(int keyCode,final KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		 {
			Intent i = new Intent(DeviceFinderSetting_SMS_Lock.this, DeviceFinderSetting.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			startActivity(i);
		 }

		// After the settings screen is started, the key also reaches the default handling.
		return super.onKeyDown(keyCode, event);			
	}
}
