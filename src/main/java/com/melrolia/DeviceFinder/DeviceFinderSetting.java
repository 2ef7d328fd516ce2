/*
 * Shows the device-finder settings screen built from a preference XML and reacts to clicks and
 * value changes on its rows. Three switches (email, other number and backup) can only be turned on
 * once their stored setting exists. When that setting is missing, the screen shows a dialog that
 * leads to the matching setup screen. The SIM-change switch stores the current subscriber ID when
 * it is turned on, and the unlock-fail switch requests device-admin rights by reflection. The
 * feedback and rate rows send action intents to another package, and onClick folds or unfolds the
 * lock rows by swapping a spacer row in and out.
 */
package com.melrolia.DeviceFinder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

/**
 * The activity is itself the click and change listener for every row it looks up in onCreate, so
 * both callbacks dispatch on the preference key.
 */
@SuppressWarnings("deprecation")
public class DeviceFinderSetting extends PreferenceActivity implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener {

	/**
	 * Set to this activity in onCreate and used wherever a Context is passed, such as ringtone
	 * titles and the device-admin component name.
	 */
	Context context;
	SwitchPreference mEmailSetting;
	SwitchPreference mOtherNumberSetting;
	SwitchPreference mBackupSetting;
	SwitchPreference mSIMLockSetting;
	SwitchPreference mUnlockFailSetting;
	Preference mSMSLockSetting;
	Preference mFeedbackSetting;
	Preference mRateAppSetting;
	/**
	 * Removed from the screen in onCreate. onClick adds and removes it so that the top-level row
	 * count shows whether the lock group is folded.
	 */
	Preference mSpaceSetting;
	ImageView image_Fold_Arrow_UP;

	RingtonePreference mRingtone;
	/**
	 * Holds the subscriber ID captured when the SIM-change lock is switched on, or the empty
	 * string when the device reports none.
	 */
	String strIMSI;
	private Thread thread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AndroidFinder", "DeviceFinderSetting onCreate");
		super.onCreate(savedInstanceState);

		context = this;

		addPreferencesFromResource(R.xml.device_finder_setting);
        
		mRingtone = (RingtonePreference) findPreference("pref_alarm_ringtone");

		// The preference XML stores its values in the default preferences file for package
		// com.melrolia.DeviceFinder, so the chosen alarm ringtone is read back from this file by
		// name.
		SharedPreferences prefs = context.getSharedPreferences("com.melrolia.DeviceFinder_preferences", Context.MODE_PRIVATE);
        String strRingtonePreference = prefs.getString("pref_alarm_ringtone", "");

        // The stored value is a ringtone URI string, and its title becomes the row's summary
        // instead of the raw URI. onPreferenceChange repeats the same lookup when a new tone is
        // picked.
        Uri ringtoneUri = Uri.parse(strRingtonePreference);
        Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        CharSequence name = ringtone.getTitle(context);
        mRingtone.setSummary(name);     
		mRingtone.setOnPreferenceClickListener(this);
		mRingtone.setOnPreferenceChangeListener(this);
		
		mEmailSetting = (SwitchPreference) findPreference("pref_email_setting");
		// The summary shows the stored email itself and falls back to the not-set text only when
		// the stored value is empty.
		String strEmailSetting = DeviceFinderUtils.getEmailSetting(this);
		mEmailSetting.setSummary(strEmailSetting);
		if(strEmailSetting.equals(""))
			mEmailSetting.setSummary(getString(R.string.not_set));
		mEmailSetting.setOnPreferenceClickListener(this);
		mEmailSetting.setOnPreferenceChangeListener(this);
		
		mOtherNumberSetting = (SwitchPreference) findPreference("pref_other_number_setting");
		String strOtherNumberSetting = DeviceFinderUtils.getOtherNumberSetting(this);
		mOtherNumberSetting.setSummary(strOtherNumberSetting);		
		if(strOtherNumberSetting.equals(""))
			mOtherNumberSetting.setSummary(getString(R.string.not_set));
		mOtherNumberSetting.setOnPreferenceClickListener(this);
		mOtherNumberSetting.setOnPreferenceChangeListener(this);
		
		mBackupSetting = (SwitchPreference) findPreference("pref_backup_setting");		
		// The backup value first becomes the summary as is, then is replaced by text for three
		// cases. An empty string shows not-set, "true" shows connected and "false" shows
		// disconnected. Any other string stays as the raw summary.
		String strBackupSetting = DeviceFinderUtils.getBackupSetting(this);
		mBackupSetting.setSummary(strBackupSetting);
		if(strBackupSetting.equals(""))
			mBackupSetting.setSummary(getString(R.string.not_set));
		else if(strBackupSetting.equals("true"))
			mBackupSetting.setSummary(getString(R.string.connect_with_backup_tool));
		else if(strBackupSetting.equals("false"))		
			mBackupSetting.setSummary(getString(R.string.disconnect_with_backup_tool));			
		mBackupSetting.setOnPreferenceClickListener(this);
		mBackupSetting.setOnPreferenceChangeListener(this);
		
		mSIMLockSetting = (SwitchPreference) findPreference("pref_sim_card_change_lock");
		mSIMLockSetting.setOnPreferenceClickListener(this);		
		mSIMLockSetting.setOnPreferenceChangeListener(this);

		strIMSI = "";
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// A null subscriber ID, as when no SIM is readable, greys out the SIM-change lock, since
		// there would be no ID to store when it is switched on.
		if(tm.getSubscriberId()==null){
		    mSIMLockSetting.setEnabled(false);
		}
		
		mUnlockFailSetting = (SwitchPreference) findPreference("pref_unlock_screen_fail_lock");
		mUnlockFailSetting.setOnPreferenceClickListener(this);
		mUnlockFailSetting.setOnPreferenceChangeListener(this);
		
		mSMSLockSetting = findPreference("pref_sms_lock");
		mSMSLockSetting.setOnPreferenceClickListener(this);		
		mSMSLockSetting.setOnPreferenceChangeListener(this);

		mFeedbackSetting = findPreference("pref_feedback");
		mFeedbackSetting.setOnPreferenceClickListener(this);		
		mFeedbackSetting.setOnPreferenceChangeListener(this);	
		
		mRateAppSetting = findPreference("pref_rate_app");
		mRateAppSetting.setOnPreferenceClickListener(this);		
		mRateAppSetting.setOnPreferenceChangeListener(this);
		
        mSpaceSetting = findPreference("pref_space");
        // With the spacer off the screen, the top-level count starts at the value onClick treats
        // as unfolded.
        getPreferenceScreen().removePreference(mSpaceSetting);
	}

	/**
	 * Routes each row click by key. For email, other number and backup, the stored setting is
	 * checked first. If it is missing, the method shows the matching dialog and returns false
	 * without opening the setup screen. All other paths return true after starting an activity,
	 * and keys with no branch fall straight through to that return.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.d("AndroidFinder", "DeviceFinderSetting onPreferenceClick - preference.getKey: " + preference.getKey().toString());

        if (preference.getKey().toString().equals("pref_email_setting")) {
        	boolean bl_setted_email = true;
        	String strEmailSetting = DeviceFinderUtils.getEmailSetting(this);
        	if(strEmailSetting.equals("")){        		
        		bl_setted_email = false;
        	}

        	if(!bl_setted_email) {
        		showDialog(0);
        		return false;
        	}

    		Intent i = new Intent(this,DeviceFinderSetting_Email.class);
    		// With CLEAR_TOP, an instance of the setup screen already in the task is brought
    		// forward and the activities above it are cleared, so repeated clicks do not stack
    		// copies.
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (preference.getKey().toString().equals("pref_other_number_setting")) {
        	boolean bl_setted_othernumber = true;
        	String strOtherNumberSetting = DeviceFinderUtils.getOtherNumberSetting(this);
        	if(strOtherNumberSetting.equals("")){
        		bl_setted_othernumber = false;
        	}

        	if(!bl_setted_othernumber) {
        		showDialog(1);
        		return false;
        	}    		
          		
    		Intent i = new Intent(this,DeviceFinderSetting_Other_Number.class);
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (preference.getKey().toString().equals("pref_backup_setting")) {
        	boolean bl_setted_backup = true;
        	String strBackupSetting = DeviceFinderUtils.getBackupSetting(this);
        	// Only the exact string "true" counts as set here, so both "" and "false" lead to the
        	// dialog.
        	if(!"true".equals(strBackupSetting)){
        		bl_setted_backup = false;
        	}

        	if(!bl_setted_backup) {
        		showDialog(2);
        		return false;
        	}
    		
    		Intent i = new Intent(this,DeviceFinderSetting_Backup.class);
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (preference.getKey().toString().equals("pref_sim_card_change_lock")) {
    		Intent i = new Intent(this,DeviceFinderSetting_SIMCard_Lock.class);
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);	
        } else if (preference.getKey().toString().equals("pref_unlock_screen_fail_lock")) {
    		Intent i = new Intent(this,DeviceFinderSetting_Unlock_Fail_Lock.class);
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);	
        } else if(preference.getKey().toString().equals("pref_sms_lock")) {
    		Intent i = new Intent(this,DeviceFinderSetting_SMS_Lock.class);
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);   
        } else if (preference.getKey().toString().equals("pref_feedback")) {
    		Intent in = new Intent();    
    	    in.setAction("com.melrolia.customerfeedback.appFeedback");    
    	    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
    	    // The feedback action receives its data wrapped in a Bundle under "FeedbackSet".
    	    // CATEGORY_ARRAY carries the resource id of this app's issue-type array, not the
    	    // strings themselves.
    	    Bundle bundle=new Bundle();	    
    	    bundle.putString("PKG_NAME", "com.melrolia.DeviceFinder");
    	    bundle.putInt("CATEGORY_ARRAY", R.array.issueTypes);
    	    in.putExtra("FeedbackSet", bundle);
    	    // If no installed app handles the action, startActivity throws
    	    // ActivityNotFoundException. It is only logged, and the click still returns true.
    	    try {
    	    startActivity(in);
    	    } catch (ActivityNotFoundException  e) {
    	         Log.e( "Infocus Support" , "InfocusSupportMainScreen => " + e);
    	    }
        } else if (preference.getKey().toString().equals("pref_rate_app")) {
    		Intent in = new Intent();
    	    in.setAction("com.melrolia.customerfeedback.appComment");    
    	    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);    
    	    // Unlike feedback, the rate action gets the package name as a direct extra rather than
    	    // inside a Bundle.
    	    in.putExtra("PKG_NAME", "com.melrolia.DeviceFinder");
    	    try {
    	        startActivity(in);
    	    } catch (ActivityNotFoundException  e) {
    	        Log.e( "Infocus Support" , "InfocusSupportMainScreen => " + e);
    	    }
        }

		return true;
	}

	/**
	 * showDialog ids 0, 1 and 2 arrive here for email, other number and backup. The Activity keeps
	 * each dialog once built, so a later showDialog with the same id reuses it. Any other id
	 * yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 0:
			return new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setTitle(R.string.lb_not_set_relevant_setting)
			.setMessage(R.string.content_not_set_email_setting)
			.setPositiveButton(android.R.string.cancel,null)
			.setNegativeButton(R.string.btn_go_to_set, new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(DialogInterface dialog, int whichButton) {
		    		Intent i = new Intent(DeviceFinderSetting.this,DeviceFinderSetting_Email.class);
		    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(i);					
				}
			}).create();
		case 1:
			return new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setTitle(R.string.lb_not_set_relevant_setting)
			.setMessage(R.string.content_not_set_othernumber_setting)
			.setPositiveButton(android.R.string.cancel,null)
			.setNegativeButton(R.string.btn_go_to_set, new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(DialogInterface dialog, int whichButton) {
					
		    		Intent i = new Intent(DeviceFinderSetting.this,DeviceFinderSetting_Other_Number.class);
		    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(i);					
				}
			}).create();		
		case 2:
			return new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setTitle(R.string.lb_not_set_relevant_setting)
			.setMessage(R.string.content_not_set_backup_setting)
			.setPositiveButton(android.R.string.cancel,null)
			.setNegativeButton(R.string.btn_go_to_set, new DialogInterface.OnClickListener()
			{
				@SuppressWarnings("deprecation")
				public void onClick(DialogInterface dialog, int whichButton)
				{

		    		Intent i = new Intent(DeviceFinderSetting.this,DeviceFinderSetting_Backup.class);
		    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(i);					
				}
			}).create();
		default:
			return null;
		}		
	}
	
	/**
	 * Only logs the click. Returning true reports every tree click as handled, so the framework
	 * takes no further default action for the row.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		Log.d("AndroidFinder", "DeviceFinderSetting onPreferenceTreeClick - preference.getKey: " + preference.getKey().toString());

		return true;
	}
	
    /**
     * Decides whether a new row value is accepted. Returning false leaves the stored value and the
     * switch as they were. Turning a guarded switch on is refused with a dialog when its setting
     * is missing. All other changes are accepted, some with side effects first.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference.getKey().toString().equals("pref_alarm_ringtone")) {           
            // newValue is the picked tone's URI string. The summary is refreshed from it here
            // because the new value has not been saved yet when this listener runs.
            Uri ringtoneUri = Uri.parse(newValue.toString());
            Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
            CharSequence name = ringtone.getTitle(context);
            mRingtone.setSummary(name);
        } else if (preference.getKey().toString().equals("pref_email_setting")) {
        	// Only switching on is checked, so switching off always reaches the final return true.
        	if(newValue.toString().equals("true")){        		
        		boolean bl_setted_email = true;
            	String strEmailSetting = DeviceFinderUtils.getEmailSetting(this);
            	if(strEmailSetting.equals("")){        		
            		bl_setted_email = false;
            	}

            	if(!bl_setted_email) {
            		showDialog(0);
            		// Returning false rejects the toggle, so the switch stays off until an email
            		// setting is stored.
            		return false;
            	}        			
        	}        	
        } else if (preference.getKey().toString().equals("pref_other_number_setting")) { 
        	if(newValue.toString().equals("true")) {
            	boolean bl_setted_othernumber = true;
            	String strOtherNumberSetting = DeviceFinderUtils.getOtherNumberSetting(this);
            	if(strOtherNumberSetting.equals("")){
            		bl_setted_othernumber = false;
            	}

            	if(!bl_setted_othernumber) {
            		showDialog(1);
            		return false;
            	}      		
        	}            
        } else if (preference.getKey().toString().equals("pref_backup_setting")){ 
        	if(newValue.toString().equals("true")) { 
            	boolean bl_setted_backup = true;
            	String strBackupSetting = DeviceFinderUtils.getBackupSetting(this);
            	// As in onPreferenceClick, a stored "false" blocks turning backup on just like an
            	// empty value does.
            	if(!"true".equals(strBackupSetting)){
            		bl_setted_backup = false;
            	}

            	if(!bl_setted_backup) {
            		showDialog(2);
            		return false;
            	}        		
        	}
        } else if (preference.getKey().toString().equals("pref_sim_card_change_lock")){
        	if(newValue.toString().equals("true")) {       		
        		strIMSI = "";
        		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        		// The IMSI is read at the moment the lock is enabled. If none is available, the
        		// empty string is stored instead.
        		if(tm.getSubscriberId()!=null){
        			strIMSI = tm.getSubscriberId();
        		}
        		
        		DeviceFinderUtils.setSIMCardIMSI(this, strIMSI);       		
            }
		} else if (preference.getKey().toString().equals("pref_unlock_screen_fail_lock")){
        	if(newValue.toString().equals("true")) {       		
                try{
                	// DevicePolicyManager.setActiveAdmin(ComponentName, boolean) is looked up and
                	// called by reflection, naming the unlock-fail receiver as the admin
                	// component.
                	Object objPolicy = getSystemService(Context.DEVICE_POLICY_SERVICE);
                	Class<?> classDevicePolicyManager = Class.forName("android.app.admin.DevicePolicyManager");
                	Method md = classDevicePolicyManager.getMethod("setActiveAdmin",ComponentName.class,boolean.class);
                	ComponentName mCN = new ComponentName(context, DeviceFinderUnlockFailBroadcastReceiver.class);
                	Log.d("AndroidFinder", "mCN" + mCN.toString());
                	md.invoke(objPolicy,mCN,true);
                	Log.d("AndroidFinder", "Try to set DEVICE_POLICY_SERVICE");
                	
                } catch (Exception e) {
                   // Any failure in the lookup or the call is printed here, and the switch change
                   // is still accepted below.
                   e.printStackTrace();
                }
            }
		}
        
        return true;
    }

	// Collapses or expands the lock settings category, using the spacer preference as a placeholder
	public void onClick(View v) {
		image_Fold_Arrow_UP = (ImageView) findViewById(R.id.category_divider_up);
		// The sixth top-level entry is cast to a category and treated as the group holding the
		// three lock rows.
		PreferenceCategory mPC=(PreferenceCategory)getPreferenceScreen().getPreference(5);

		// Eight top-level entries means the spacer is absent and the group is unfolded. Folding
		// empties the category and adds the spacer, making nine. Nine means folded, so unfolding
		// puts the three saved rows back and removes the spacer, returning to eight.
		if(getPreferenceScreen().getPreferenceCount() == 8){	
			// Folding is skipped unless the category holds exactly three rows.
			if(mPC.getPreferenceCount() == 3){
		        // findPreference only finds rows still attached to the screen, so the references
		        // are refreshed before removeAll detaches them. Unfolding later relies on these
		        // saved references.
		        mSIMLockSetting = (SwitchPreference) findPreference("pref_sim_card_change_lock");
		        mUnlockFailSetting = (SwitchPreference) findPreference("pref_unlock_screen_fail_lock");
		        mSMSLockSetting = findPreference("pref_sms_lock");
				mPC.removeAll();				
				getPreferenceScreen().addPreference(mSpaceSetting);
			}			
		}else if(getPreferenceScreen().getPreferenceCount() == 9){
			mPC.addPreference(mSIMLockSetting);
			mPC.addPreference(mUnlockFailSetting);
			mPC.addPreference(mSMSLockSetting);
			getPreferenceScreen().removePreference(mSpaceSetting);
		}
	}
	
	/**
	 * Ends this activity and returns to whatever screen started it.
	 */
	public void BackClick(View v) {
		finish(); 
	}
}
