/*
 * Screen for viewing and editing the email address kept by DeviceFinderUtils. Edit, or tapping the
 * field, enters edit mode and sets isComplete false. Complete validates the text, saves it and
 * leaves edit mode. While isComplete is false, the back button, the invisible image and the back
 * key show a toast instead of leaving. The status label follows the "pref_email_setting"
 * preference, but shows "none" when the address is empty.
 */
package com.melrolia.DeviceFinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class DeviceFinderSetting_Email extends Activity {	
	
	Context context;
	private ImageView backToSetting;
	private TextView textview_EmailSettingStatus;
	private EditText  text_EmailAddress;
	private String strEmail;
	private Button btn_BackToSetting;
	private Button btn_Edit;
	private Button btn_Complete;
	private String strEmailSettingStatus;
	/**
	 * True when there is no unsaved edit; leaving the screen is allowed only while it is true.
	 */
	private boolean isComplete;
	/**
	 * Blocks leaving with a toast during an edit. Otherwise it returns to the existing
	 * DeviceFinderSetting with clear-top.
	 */
	private View.OnClickListener BackToSetting = new View.OnClickListener() {
		public void onClick(View arg0) {
			if (!isComplete){
				Toast.makeText(DeviceFinderSetting_Email.this,R.string.email_complete, Toast.LENGTH_LONG).show();
			}else {
			    Intent i = new Intent(DeviceFinderSetting_Email.this,DeviceFinderSetting.class);
			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					   | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(i);
			}
		}
	};
	/**
	 * Same behaviour as the back button, on an image that findviews makes fully transparent.
	 */
	private View.OnClickListener BackToSettingByImageView = new View.OnClickListener() {
		public void onClick(View arg0) {
			if (!isComplete){
				Toast.makeText(DeviceFinderSetting_Email.this,R.string.email_complete, Toast.LENGTH_LONG).show();
			}else {
			   Intent i = new Intent(DeviceFinderSetting_Email.this,DeviceFinderSetting.class);
			   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   startActivity(i);
			}
		}
	};
	private View.OnClickListener Edit = new View.OnClickListener() {	
		public void onClick(View arg0) {
			 ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			 text_EmailAddress.requestFocus();
			 text_EmailAddress.setCursorVisible(true);
			 btn_Edit.setVisibility(View.GONE);
			 btn_Complete.setVisibility(View.VISIBLE);			
			 isComplete = false;
		}
	};
	
	/**
	 * On invalid input the address is not saved and the Edit button returns, but isComplete stays
	 * false. Leaving stays blocked until a valid Complete.
	 */
	private View.OnClickListener Complete = new View.OnClickListener() {
		public void onClick(View arg0) {
			if (isEmailValid(text_EmailAddress.getText().toString())) {
				DeviceFinderUtils.SetEmailSetting(DeviceFinderSetting_Email.this, text_EmailAddress.getText().toString());
				btn_Edit.setVisibility(View.VISIBLE);
				btn_Complete.setVisibility(View.GONE);
				text_EmailAddress.setCursorVisible(false);
				isComplete = true;
				
				// Only the empty string reaches this branch. For example, "  " fails both the
				// pattern and the empty-string test in isEmailValid, so it is rejected before this
				// point.
				if (text_EmailAddress.getText().toString().trim().equals("")){
					textview_EmailSettingStatus.setText(getString(R.string.lb_status_none));
					SharedPreferences objStoredFile = PreferenceManager.getDefaultSharedPreferences(DeviceFinderSetting_Email.this);
					objStoredFile.edit().putBoolean("pref_email_setting", false).commit();									
				} else {
				
					
					SharedPreferences objStoredFile = PreferenceManager.getDefaultSharedPreferences(DeviceFinderSetting_Email.this);
					// For a non-empty address the label follows the preference, which this screen
					// only ever sets to false.
					strEmailSettingStatus = String.valueOf(objStoredFile.getBoolean("pref_email_setting", false));
					if (strEmailSettingStatus != "true"){
						textview_EmailSettingStatus.setText(getString(R.string.lb_status_closed));
					}else {
						textview_EmailSettingStatus.setText(getString(R.string.lb_status_opend));
					} 
				}																								
			} else {	
				Toast.makeText(DeviceFinderSetting_Email.this,R.string.email_invalid, Toast.LENGTH_LONG).show();
				btn_Edit.setVisibility(View.VISIBLE);
				btn_Complete.setVisibility(View.GONE);
				text_EmailAddress.setCursorVisible(false);
			}
		}
	};
	/**
	 * Tapping the field enters edit mode the same way Edit does, but without toggling the
	 * keyboard.
	 */
	private View.OnClickListener EmailAddress = new View.OnClickListener() {
		public void onClick(View arg0) {
			btn_Edit.setVisibility(View.GONE);
			btn_Complete.setVisibility(View.VISIBLE);
			text_EmailAddress.setCursorVisible(true);			
			isComplete = false;
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_for_devicefinder_setting_email);

		findviews();
		
	}
	
	private void findviews() {

		btn_BackToSetting 		= (Button) findViewById(R.id.btn_BackToSetting);
		btn_Edit 						= (Button) findViewById(R.id.btn_Edit);
		btn_Complete 				= (Button) findViewById(R.id.btn_Complete);		
		text_EmailAddress = (EditText) findViewById(R.id.edittext_EmailAddress);
		textview_EmailSettingStatus = (TextView) findViewById(R.id.textview_EmailSettingStatus);
		backToSetting = (ImageView) findViewById(R.id.imageView2);
		backToSetting.setAlpha(0);
		btn_BackToSetting.setOnClickListener(BackToSetting);
		btn_Edit.setOnClickListener(Edit);
		btn_Complete.setOnClickListener(Complete);	
		text_EmailAddress.setOnClickListener(EmailAddress);
		backToSetting.setOnClickListener(BackToSettingByImageView);	
		
		    
		SharedPreferences objStoredFile = PreferenceManager.getDefaultSharedPreferences(DeviceFinderSetting_Email.this);
		strEmailSettingStatus = String.valueOf(objStoredFile.getBoolean("pref_email_setting", false));
		if (strEmailSettingStatus != "true"){
			textview_EmailSettingStatus.setText(getString(R.string.lb_status_closed));
		}else {
			textview_EmailSettingStatus.setText(getString(R.string.lb_status_opend));
		}

	    strEmail = DeviceFinderUtils.getEmailSetting(this);
	    // An empty stored address overrides the label chosen from the preference above.
	    if (strEmail.equals("")) {
	    	textview_EmailSettingStatus.setText(getString(R.string.lb_status_none));		
	    }
	    text_EmailAddress.setText(strEmail);	
	    btn_Edit.setVisibility(View.VISIBLE);
	    text_EmailAddress.setCursorVisible(false);
	    // The screen starts out not editing, so leaving is allowed at once.
	    isComplete = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if (!isComplete){
				Toast.makeText(DeviceFinderSetting_Email.this,R.string.email_complete, Toast.LENGTH_LONG).show();
			}else {
			    Intent i = new Intent(DeviceFinderSetting_Email.this,DeviceFinderSetting.class);
			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					   | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(i);
			}
			
		}
		// Returns false for every key without calling super, so the base Activity key handling is
		// skipped here.
		return false;
	}	
	
	public boolean isEmailValid(String email) {
		String regExpn = "^[a-zA-Z][\\w\\.+-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()||email.equals("")) {
			return true;
		} else {
			return false;			
		}
	}

}
