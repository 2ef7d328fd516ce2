/*
 * Shows a full-screen lock that stays up until the stored lock password is typed. onCreate
 * restricts the status bar through reflection on StatusBarManager and broadcasts requests to turn
 * MTP/PTP and the call log off. It also loads the account, password and message from
 * DeviceFinderUtils, disables the keyguard and publishes itself in static fields. A correct
 * password undoes these steps, clears the saved lock data, disables this component and goes to the
 * home screen. The emergency button opens the emergency dialer or returns to an active call. A
 * receiver tracks phone state and the forgot-password reply. Status-bar flags are reapplied in
 * onPause and onResume and cleared in onDestroy.
 */
package com.melrolia.DeviceFinder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ScreenLockActivity extends Activity{
    private Button btn_ShowMessage;
    private Button btn_EC;
    public EditText inputPassword;
    static TextView emergency_Call_Text;
    static TextView ForgetPassWord_Text;
    public static TextView result;
    public static String strAccount = "";
    /**
     * Loaded in onCreate and compared against the typed text in OpenLock. It is also sent to
     * ForgetPasswordService.
     */
    public static String strPassword = "";
    /**
     * True from onCreate until a correct password is entered; public and static so other classes
     * can read it.
     */
    public static boolean blIsLocked = false;
    static TextView field_ShowMessage;
    public String strMessageForPause = "";
    public KeyguardManager.KeyguardLock kl;
    /**
     * Set in onCreate. OpenLock calls startNextMatchingActivity through it, so it must refer to
     * the live instance.
     */
    public static ScreenLockActivity objInstance = null;
    /**
     * Created in onCreate, shown by onForgetPWTextClick and dismissed by mReceiver when the
     * forgot-password reply arrives.
     */
    public static ProgressDialog progressDialog;
    public static boolean blIsCommand = false;
    public static boolean blIsFirst = true;
    /**
     * Kept from onCreate so onPause, onResume and the emergency handlers can reapply flags on the
     * same service object.
     */
    Object objStatusbar;
    Object objMtpService;
    private CheckBox myBox;
    /**
     * Stays null until initIntentFilter runs. The null checks in onCreate and onResume keep it
     * registered only once, and onDestroy unregisters it only when set.
     */
    private mReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("AndroidFinder", "onCreate: ScreenLockActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_for_show_message3);
        // Views must be found before setBoxListeners runs, because that method uses myBox and
        // inputPassword.
        findShowMessageViews();
        setBoxListeners();
        // Disable statusbar
        try {
            objStatusbar = getSystemService("statusbar");
            Class<?> c = Class.forName("android.app.StatusBarManager");
            Method md = c.getMethod("disable", int.class);
            // Applies the lock's status-bar disable flags. Any reflection failure is only logged,
            // and the lock goes on without those restrictions.
            md.invoke(objStatusbar, 56688641);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Disable MTP and PTP
        Intent intentDisableMTPandPTP = new Intent("com.melrolia.DeviceFinder.SetMTPService");
        // true asks for MTP and PTP to be turned off; OpenLock sends false on the same action to
        // turn them back on.
        intentDisableMTPandPTP.putExtra("SetMTPService", true);
        sendBroadcast(intentDisableMTPandPTP);
        // Disable SetPhoneCallLog
        Intent intentSetPhoneCallLog = new Intent("com.melrolia.DeviceFinder.SetPhoneCallLog");
        // false while locked; OpenLock sends true on unlock.
        intentSetPhoneCallLog.putExtra("SetPhoneCallLog", false);
        sendBroadcast(intentSetPhoneCallLog);

        if(mReceiver == null){
            initIntentFilter();
        }
        strAccount = DeviceFinderUtils.GetAccount(this);
        Log.d("AndroidFinder","on screenlockactivity strAccount: "+strAccount);
        strPassword = DeviceFinderUtils.GetLockPassword(this);
        strMessageForPause = DeviceFinderUtils.GetMessage(this);
        // A stored two-character backslash-n sequence becomes a real line break, so a saved
        // message can span several lines on screen.
        strMessageForPause = strMessageForPause.replace("\\n", "\n");
        Log.d("AndroidFinder","on screenlockactivity strMessage: "+strMessageForPause);

        final KeyguardManager km =
                (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("keyguard");
        // The system keyguard is turned off while this lock shows. OpenLock, the idle-call restart
        // in mReceiver and the ended-call path in onStop each call reenableKeyguard on this same
        // kl.
        kl.disableKeyguard();
        blIsLocked = true;
        objInstance = this;
        field_ShowMessage.setText(strMessageForPause);

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    /**
     * Public so a holder of this instance can swap the shown message. It uses the same backslash-n
     * conversion as onCreate and needs field_ShowMessage to be found first.
     */
    public void mReplaceMessage(String strMessage) {
        strMessage = strMessage.replace("\\n", "\n");
        field_ShowMessage.setText(strMessage);
    }

    /**
     * Does the same as the EC listener: it reapplies a status-bar flag value and then either
     * returns to an active call or opens the emergency dialer.
     */
    public void onECTextClick(View view)
    {
        try {
            Class<?> c = Class.forName("android.app.StatusBarManager");
            Method md = c.getMethod("disable", int.class);
            md.invoke(objStatusbar, 52494337);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager tManager = (TelephonyManager) view.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
            // While a call is off-hook, the in-call screen is brought back instead of starting a
            // new dialer.
            if(tManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) { // CALL_STATE_OFFHOOK = 2
                resumeCall();
            } else {
                Intent screenLockIntent = new Intent();
                // set component to "EmergencyDialer"
                screenLockIntent.setClassName("com.android.phone",
                                            "com.android.phone.EmergencyDialer");
                // NEW_TASK with CLEAR_TASK starts the emergency dialer in a fresh task above the
                // lock.
                screenLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(screenLockIntent);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void onForgetPWTextClick(View view)
    {
        Log.d("AndroidFinder", "[DeviceFinder] - ScreenLockActivity: On onForgetPWTextClick");
        // The text stays unclickable until mReceiver gets main_close_forget_pw_dialog, which
        // blocks repeated requests while one is pending.
        view.setClickable(false);
        progressDialog.setTitle(getString(R.string.lb_send_password));
        progressDialog.setMessage(getString(R.string.lb_send_to_related_email));
        progressDialog.show();
        new Thread(new Runnable(){
               public void run(){
                 try {
                     // The one-second wait runs on a background thread, so the progress dialog can
                     // show before the service is started.
                     Thread.sleep(1000);
                     startForgetPWService();
                 } catch (Exception e) { e.printStackTrace(); }
              }
        }).start();
    }

    private void startForgetPWService()
    {
        Log.d("AndroidFinder", "[DeviceFinder] - ScreenLockActivity: On startForgetPWService");
        // Account and stored password go to ForgetPasswordService as extras.
        Intent intentCallService = new Intent(this, ForgetPasswordService.class);
        Bundle myBundle = new Bundle();
        myBundle.putString("Account", strAccount);
        myBundle.putString("Password", strPassword);
        intentCallService.putExtras(myBundle);
        startService(intentCallService);
    }

    public View.OnClickListener OpenLock = new View.OnClickListener() {
        public void onClick(View view) {
            Log.d("AndroidFinder", "OpenLock");
            // The comparison is exact and case-sensitive. If the stored password is empty, empty
            // input matches here and never reaches the empty-input dialog.
            if (inputPassword.getText().toString().equals(strPassword)) {
                Log.d("AndroidFinder", "equal");
                Log.d("AndroidFinder", "getComponentName(): "+getComponentName());
                // Disables this activity component without killing the app, so it cannot be
                // launched again until it is re-enabled.
                getPackageManager().setComponentEnabledSetting(
                        getComponentName(),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);

                // Hands the intent that launched this activity to the next activity that matches
                // it.
                objInstance.startNextMatchingActivity(getIntent());

                // Enable statusbar
                try {
                    Object objStatusbar = getSystemService("statusbar");
                    Class<?> c = Class.forName("android.app.StatusBarManager");
                    Method md = c.getMethod("disable", int.class);
                    // Flag value 0 lifts every status-bar restriction set earlier.
                    md.invoke(objStatusbar, 0x00000000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                kl.reenableKeyguard();
                blIsLocked = false;

                // Enable MTP and PTP
                Intent intentDisableMTPandPTP = new Intent("com.melrolia.DeviceFinder.SetMTPService");
                intentDisableMTPandPTP.putExtra("SetMTPService", false);
                sendBroadcast(intentDisableMTPandPTP);
                // Enable SetPhoneCallLog
                Intent intentSetPhoneCallLog = new Intent("com.melrolia.DeviceFinder.SetPhoneCallLog");
                intentSetPhoneCallLog.putExtra("SetPhoneCallLog", true);
                sendBroadcast(intentSetPhoneCallLog);
                //Change status to "False" when unlock
                DeviceFinderUtils.SetLockStatus(ScreenLockActivity.this,
                                                "False");
                DeviceFinderUtils. SetLockPassword(ScreenLockActivity.this,
                                                   "");
                DeviceFinderUtils.SetMessage(ScreenLockActivity.this,
                                             "");
                DeviceFinderUtils.setLockCause(ScreenLockActivity.this,
                                               "");

                // HOME_MAIN button Action
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                // Close the lock screen
                ScreenLockActivity.this.finish();
            } else if (inputPassword.getText().toString().equals("")) {
                Log.d("AndroidFinder", "input empty");
                // Dialog id 1 is the empty-password alert and id 0 is the wrong-password alert;
                // see onCreateDialog.
                showDialog(1);
            } else {
                Log.d("AndroidFinder", "not equal");
                showDialog(0);
            }
        }
    };

    public View.OnClickListener EC = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                Class<?> c = Class.forName("android.app.StatusBarManager");
                Method md = c.getMethod("disable", int.class);
                md.invoke(objStatusbar, 52494337);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TelephonyManager tManager = (TelephonyManager) view.getContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
                if(tManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) { // CALL_STATE_OFFHOOK = 2
                    resumeCall();
                } else {
                    Intent screenLockIntent = new Intent();
                    // set component to "EmergencyDialer"
                    screenLockIntent.setClassName("com.android.phone",
                                                "com.android.phone.EmergencyDialer");
                    screenLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(screenLockIntent);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    };

    /**
     * The hidden getITelephony method is reached through reflection and used only as a check. When
     * it returns non-null, TelecomManager shows the in-call screen, with false meaning no dial
     * pad. Failures at any step are caught and logged, including the case where the method lookup
     * failed and getITelephonyMethod is still null.
     */
    private void resumeCall() {
        try {
            TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            Class<TelephonyManager> c = TelephonyManager.class;
            Method getITelephonyMethod = null;
            try {
                getITelephonyMethod = c.getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true);
            } catch (SecurityException e) { // 如果我们无权访问到TELEPHONY_SERVICE不做处理
                e.printStackTrace();
            } catch (NoSuchMethodException e) { // 如果我们在系统中找不到getITelephony方法不做处理
                e.printStackTrace();
            }

            try {
                ITelephony iTelephony = null;
                iTelephony = (ITelephony) getITelephonyMethod.invoke(tManager);
                if (iTelephony!=null){
                    try {
                        ((android.telecom.TelecomManager) getSystemService(Context.TELECOM_SERVICE)).showInCallScreen(false);
                    } catch (SecurityException e) {
                        Log.e("AndroidFinder", "Error calling ITelephony service: " + e);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (Exception x) { x.printStackTrace(); }
    }

    private Button btn_Clear;

    private View.OnClickListener clearInput = new View.OnClickListener() {
        public void onClick(View view) {
            // Empties the password field; the stored password is unchanged.
            inputPassword.setText("");
        }
    };

    /**
     * Handles the two actions registered in initIntentFilter. PHONE_STATE uses the state extra to
     * switch the emergency label and, on idle, may restart the lock. main_close_forget_pw_dialog
     * closes the progress dialog and makes the forgot-password text clickable again.
     */
    public class mReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent.getStringExtra("state") != null){
                if(intent.getStringExtra("state").equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)){
                    Log.d("AndroidFinder","DeviceFinder - ScreenLockActivity: on mReceiver for EXTRA_STATE_RINGING");
                    // While the phone is ringing, the emergency label switches to the restore-call
                    // text. The idle branch below switches it back.
                    emergency_Call_Text.setText(getString(R.string.lb_restore_call));
                }
                if(intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)){
                    Log.d("AndroidFinder","DeviceFinder - ScreenLockActivity: on mReceiver for EXTRA_STATE_OFFHOOK Before");
                    emergency_Call_Text.setText(getString(R.string.lb_emergency_call));
                    // Check have ACTION_DEVICEFINDER_SETPHONELOG or not.
                    boolean blHave_VKY8306_Solution;
                    // Loads PhoneGlobals from the phone app's package context and looks for a
                    // field named ACTION_DEVICEFINDER_SETPHONELOG. Any failure, such as a missing
                    // package or class, counts as not found.
                    try{
                        blHave_VKY8306_Solution = false;
                        Context phoneContext = ScreenLockActivity.this.createPackageContext("com.android.phone", Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                        ClassLoader cLoader = phoneContext.getClassLoader();
                        Class<?> classPhoneGlobals = Class.forName("com.android.phone.PhoneGlobals", true, cLoader);
                        Field fields[] = classPhoneGlobals.getDeclaredFields();
                        for(int i=0; i<fields.length; i++) {
                            Log.d("AndroidFinder", "DeviceFinder - com.android.phone fields.getName():" + fields[i].getName());
                            if(fields[i].getName().equals("ACTION_DEVICEFINDER_SETPHONELOG")){
                                blHave_VKY8306_Solution = true;
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Log.d("AndroidFinder","DeviceFinder - ScreenLockActivity: Without VKY8306 dialer solution.");
                        blHave_VKY8306_Solution = false;
                    }
                    // When that field is absent, the lock restarts itself after the call ends: the
                    // keyguard is re-enabled, this instance finishes, and a new instance is
                    // started on top.
                    if(blHave_VKY8306_Solution == false){
                        kl.reenableKeyguard();
                        ScreenLockActivity.this.finish();
                        Intent intentCallService = new Intent(context, ScreenLockActivity.class);
                        intentCallService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        ScreenLockActivity.this.startActivity(intentCallService);
                    }
                    Log.d("AndroidFinder","DeviceFinder - ScreenLockActivity: on mReceiver for EXTRA_STATE_OFFHOOK After");
                }
            }
            // Broadcasts reaching this receiver always carry one of the two filter actions,
            // because the IntentFilter only matches intents whose action is listed.
            if(intent.getAction().equals("com.melrolia.DeviceFinder.main_close_forget_pw_dialog")){
                Log.d("AndroidFinder","[DeviceFinder] - ScreenLockActivity - on mReceiver for progressDialog.dismiss");
                progressDialog.dismiss();
                // The field is static and stays null until findShowMessageViews runs, hence the
                // check.
                if(ForgetPassWord_Text != null)
                    ForgetPassWord_Text.setClickable(true);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        // alertbox "Password error."
        case 0:
            dialog = new AlertDialog.Builder(ScreenLockActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle(R.string.lb_pw_error_hint)
            .setMessage(R.string.lb_pw_error)
            .setNegativeButton(android.R.string.ok, null)
            .create();
            break;
        // alertbox "Password can't be empty."
        case 1:
            dialog = new AlertDialog.Builder(ScreenLockActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle(R.string.lb_pw_error_hint)
            .setMessage(R.string.lb_pw_error_empty)
            .setNegativeButton(android.R.string.ok, null)
            .create();
            break;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Log.d("AndroidFinder","back button pressed");
            // Back is never passed to super, so the default back handling that would finish the
            // activity does not start.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
        public void onPause() {
        super.onPause();
        Log.d("AndroidFinder","DeviceFinder ScreenLockActivity - onPause");
        // Disable statusbar
        try {
            Class<?> c = Class.forName("android.app.StatusBarManager");
            Method md = c.getMethod("disable", int.class);
            // Leaving the screen reapplies a status-bar flag value, so the restriction holds while
            // another window is on top.
            md.invoke(objStatusbar, 52494337);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("AndroidFinder","DeviceFinder ScreenLockActivity - onStop");
        ActivityManager am = (ActivityManager) getSystemService(
                                 Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the one on top. If the phone's ended-call screen is in front,
        // the lock re-enables the keyguard, finishes and relaunches itself over it.
        List<ActivityManager.RunningTaskInfo> Runningtasks = am.getRunningTasks(1);
        for (int i = 0; i < Runningtasks.size(); i++) {
            ComponentName comName = Runningtasks.get(i).topActivity;
            String Packname = comName.getPackageName();
            String Classname = comName.getClassName();
            Log.d("AndroidFinder","ActivityManager catch PackName: "+Packname);
            Log.d("AndroidFinder","ActivityManager catch Classname: "+Classname);
            if(Classname.equals("com.android.phone.EndedCallScreen")){
                Log.d("AndroidFinder","onStop and have EndedCallScreen");
                kl.reenableKeyguard();
                ScreenLockActivity.this.finish();
                Intent intentCallService = new Intent(getBaseContext(), ScreenLockActivity.class);
                intentCallService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ScreenLockActivity.this.startActivity(intentCallService);
            }
        }
    }

    @Override
        public void onResume() {
        super.onResume();
        Log.d("AndroidFinder","DeviceFinder ScreenLockActivity - onResume");
        try {
            Class<?> c = Class.forName("android.app.StatusBarManager");
            Method md = c.getMethod("disable", int.class);
            // Resuming reapplies the same flag value that onCreate sets.
            md.invoke(objStatusbar, 56688641);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mReceiver == null){
            initIntentFilter();
        }
    }

    @Override
        public void onDestroy() {
        Log.d("AndroidFinder","on Screen lock activity Destroy");
        // Enable statusbar
        try {
            Object objStatusbar = getSystemService("statusbar");
            Class<?> c = Class.forName("android.app.StatusBarManager");
            Method md = c.getMethod("disable", int.class);
            // Flag value 0 clears the restrictions even if the activity is closed without the
            // correct password.
            md.invoke(objStatusbar, 0x00000000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mReceiver != null){
            // Pairs with the registerReceiver in initIntentFilter; it is skipped if registration
            // never happened.
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void findShowMessageViews()
    {
        btn_ShowMessage = (Button) findViewById(R.id.btnOpenLock);
        btn_EC = (Button) findViewById(R.id.btnEC);
        field_ShowMessage = (TextView) findViewById(R.id.showmessage);
        emergency_Call_Text = (TextView) findViewById(R.id.textViewEmergencyCallText);
        ForgetPassWord_Text = (TextView) findViewById(R.id.textViewForgetPassWord);
        btn_Clear = (Button) findViewById(R.id.btnClear_forDeactive_changed);
        myBox = (CheckBox) findViewById(R.id.checkBox1);
        inputPassword = (EditText) findViewById(R.id.ScreenLockPassword);
        btn_ShowMessage.setOnClickListener(OpenLock);
        btn_EC.setOnClickListener(EC);
        btn_Clear.setOnClickListener(clearInput);
    }

    private void setBoxListeners() {
        myBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (myBox.isChecked()) {
                    // show password
                    inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // hide password
                    inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Monospace is reapplied after each input-type change, so the shown and hidden
                // modes use the same font.
                inputPassword.setTypeface(Typeface.MONOSPACE);
            }
        });
    }

    private void initIntentFilter(){
        mReceiver = new mReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("com.melrolia.DeviceFinder.main_close_forget_pw_dialog");
        // Passing READ_PHONE_STATE as the broadcast permission means only senders that hold it can
        // reach this receiver. That rule also applies to the forgot-password close broadcast.
        registerReceiver(mReceiver, filter,
                android.Manifest.permission.READ_PHONE_STATE, null);
    }

}
