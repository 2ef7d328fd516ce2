/*
 * Lets the user view and change a stored alternate phone number, and shows whether the matching
 * feature is opened, closed or has no number. The screen has two modes, tracked by isComplete. In
 * view mode Edit is shown and the cursor is hidden. Edit mode is entered through Edit or a tap on
 * the field, and it shows Complete. Complete saves the text through DeviceFinderUtils and returns
 * to view mode. In edit mode the back button, the back image and the back key all refuse to leave
 * and show a reminder toast; in view mode they open the settings screen.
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

public class DeviceFinderSetting_Other_Number extends Activity
{
	Context context;
	private EditText text_OtherNumber;
	private ImageView backToSetting;
	private Button btn_BackToSetting;
	private Button btn_Edit;
	private Button btn_Complete;
	private TextView textview_OtherNumberSettingStatus;
	/**
	 * Holds the number loaded at start-up; the saved value is later read from the field, not from
	 * here.
	 */
	private String strOtherNumber;
	/**
	 * Text form of the pref_other_number_setting flag, reread whenever the label is refreshed.
	 */
	private String strOtherNumberSettingStatus;
	/**
	 * True in view mode and false in edit mode; every exit path checks it before leaving the
	 * screen.
	 */
	private boolean isComplete;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must come before findviews, because findViewById only finds views in the layout that is
		// currently set.
		setContentView(R.layout.main_for_devicefinder_setting_other_number);

	    // Reference to the layout elements:
		findviews();	
	}
	
	/**
	 * Does more than look up views: it also wires the listeners, loads both stored values and
	 * fills the label and field. It runs once per onCreate.
	 */
	private void findviews()
	{
		btn_BackToSetting=(Button)findViewById(R.id.btn_BackToSetting);
		btn_Edit=(Button)findViewById(R.id.btn_Edit);
		btn_Complete=(Button)findViewById(R.id.btn_Complete);
		text_OtherNumber=(EditText)findViewById(R.id.edittext_OtherNumber);
		textview_OtherNumberSettingStatus=(TextView)findViewById(R.id.textview_Other_Number_SettingStatus);
		
		backToSetting = (ImageView) findViewById(R.id.imageView2);
		// Makes the image fully transparent, but it still takes clicks through the listener set
		// below.
		backToSetting.setAlpha(0);
	    // Set listeners of the elements:
	    btn_BackToSetting.setOnClickListener(BackToSetting);
	    btn_Edit.setOnClickListener(Edit);
	    btn_Complete.setOnClickListener(Complete);
	    // A tap on the field also enters edit mode, but without the keyboard toggle that Edit
	    // performs.
	    text_OtherNumber.setOnClickListener(OtherNumber);
	    backToSetting.setOnClickListener(BackToSettingByImageView);

	    // get the setting
	    strOtherNumberSettingStatus=String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_other_number_setting", false));
	    // The label shows opened only when the flag reads true; a missing key defaults to false
	    // and shows closed.
	    if (strOtherNumberSettingStatus != "true") 
	       {
	    	textview_OtherNumberSettingStatus.setText(getString(R.string.lb_status_closed));
	       }
		else
		   {
			textview_OtherNumberSettingStatus.setText(getString(R.string.lb_status_opend));
		   }	
	    //get the other number
	    strOtherNumber=DeviceFinderUtils.getOtherNumberSetting(this);
	    
	    // At load the stored value is checked trimmed, as the save path checks it.
	    if (strOtherNumber.trim().equals(""))
	    {
	    	// A blank number overrides the opened or closed label set just above, whatever the
	    	// flag holds.
	    	textview_OtherNumberSettingStatus.setText(getString(R.string.lb_status_none));
	    }
	    
	    //put other number into the EditText
	    text_OtherNumber.setText(strOtherNumber);
	   
	    //show the edit button
	    btn_Edit.setVisibility(View.VISIBLE);
	    
	    //hide cursor of edit text 
	    text_OtherNumber.setCursorVisible(false);
	    // The screen starts in view mode, so leaving is allowed until Edit or a tap on the field
	    // clears this.
	    isComplete=true;
	}	

	/**
	 * Leaves only in view mode. CLEAR_TOP brings an existing settings screen forward and finishes
	 * the activities above it in that task.
	 */
	private View.OnClickListener BackToSetting = new View.OnClickListener() {
		public void onClick(View arg0) {
			
			if(isComplete==false)
			{
				Toast.makeText(DeviceFinderSetting_Other_Number.this, R.string.other_number_complete, Toast.LENGTH_LONG).show();
			}
			else
			{	
			   Intent i = new Intent(DeviceFinderSetting_Other_Number.this, DeviceFinderSetting.class);
			   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			   startActivity(i);	    	
			}
		}
	};
	
	/**
	 * Same guard and navigation as BackToSetting, for the transparent image.
	 */
	private View.OnClickListener BackToSettingByImageView = new View.OnClickListener() {
		public void onClick(View arg0) {
			
			if(isComplete==false)
			{
				Toast.makeText(DeviceFinderSetting_Other_Number.this, R.string.other_number_complete, Toast.LENGTH_LONG).show();
			}
			else
			{	
			   Intent i = new Intent(DeviceFinderSetting_Other_Number.this, DeviceFinderSetting.class);
			   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			   startActivity(i);	    	
			}
		}
	};
	
	private View.OnClickListener Edit = new View.OnClickListener() {
		public void onClick(View arg0) {
			// show the soft keyboard and get input from keyboard
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the soft keyboard so it appears if hidden; requesting focus next sends the
			// typed keys into the number field.
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			text_OtherNumber.requestFocus();
			text_OtherNumber.setCursorVisible(true);
			
			// hide the Edit button
			btn_Edit.setVisibility(View.GONE);
			// show the Complete button
			btn_Complete.setVisibility(View.VISIBLE);
			
			// From here, every way out is blocked until Complete is pressed.
			isComplete=false;
		}
	};
	private View.OnClickListener Complete = new View.OnClickListener() {
		// Saves the untrimmed text first, then picks the label from the trimmed text. For example,
		// "  " is stored as typed, yet it shows none and turns the flag off.
		public void onClick(View arg0) {
			// Set the preference data
			
			DeviceFinderUtils.SetOtherNumberSetting(DeviceFinderSetting_Other_Number.this,text_OtherNumber.getText().toString());
			
			// show the Edit button
			btn_Edit.setVisibility(View.VISIBLE);
			// hide the Complete button
			btn_Complete.setVisibility(View.GONE);
			
			//hide cursor of edit text 
		    text_OtherNumber.setCursorVisible(false);
		    
		    isComplete=true;
		    
		    if(text_OtherNumber.getText().toString().trim().equals(""))
		    {
		    	textview_OtherNumberSettingStatus.setText(getString(R.string.lb_status_none));
		    	
		    	SharedPreferences objStoredFile = PreferenceManager.getDefaultSharedPreferences(DeviceFinderSetting_Other_Number.this);
		    	// A blocking commit writes false so that the flag matches the empty number, and
		    	// the next load shows closed or none.
		    	objStoredFile.edit().putBoolean("pref_other_number_setting",false).commit();
		    }
		    else
		    {
			    // get the setting
			    strOtherNumberSettingStatus = String.valueOf(PreferenceManager.getDefaultSharedPreferences(DeviceFinderSetting_Other_Number.this).getBoolean("pref_other_number_setting", false));

			    // When a number is present the label follows the stored flag, which this screen
			    // never sets to true.
			    if (strOtherNumberSettingStatus != "true")
			    {
									
				    textview_OtherNumberSettingStatus.setText(getString(R.string.lb_status_closed));
			    }
			    else
			    {
				  
				    textview_OtherNumberSettingStatus.setText(getString(R.string.lb_status_opend));
			    }
		    }
		}
	};
	
	private View.OnClickListener OtherNumber = new View.OnClickListener() {
		public void onClick(View arg0) {
				// hide the Edit button
			btn_Edit.setVisibility(View.GONE);	
			// show the Complete button
			btn_Complete.setVisibility(View.VISIBLE);				
			
			//open the cursor of edit text
			text_OtherNumber.setCursorVisible(true);
			
			// Same mode change as Edit, so the exit paths now show the reminder instead of
			// leaving.
			isComplete=false;
		}
	};

	/**
	 * Guarded like the back buttons, but it returns false instead of calling super, unlike the
	 * other settings screens shown here.
	 */
	public boolean onKeyDown(int keyCode,final KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		 {
			if (isComplete==false)
			   {
			    Toast.makeText(DeviceFinderSetting_Other_Number.this, R.string.other_number_complete, Toast.LENGTH_LONG).show();
			   }
			else
			   {
			    Intent i = new Intent(DeviceFinderSetting_Other_Number.this, DeviceFinderSetting.class);
			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);							
			    startActivity(i);	    	
			   }
		 }

		return false;			
	}
}
