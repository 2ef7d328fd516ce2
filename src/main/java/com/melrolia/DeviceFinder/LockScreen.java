/*
 * Full-screen lock overlay that shows a message and takes a password, attached to the activity's
 * WindowManager as a keyguard dialog window. blIsAdd tracks whether the view is attached, so Lock
 * adds it only once and setMessageForPause swaps it in with new text. The message comes from
 * DeviceFinderUtils.GetMessage through mHandler, with literal backslash-n sequences turned into
 * line breaks.
 */
package com.melrolia.DeviceFinder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class LockScreen extends LinearLayout {

    private ScreenLockActivity m_objActivity ;
    private WindowManager.LayoutParams mLockViewLayoutParams;
    private WindowManager mWindowManager;

    private Button btn_ShowMessage;
    /**
     * Points at the most recently constructed instance; showDialog re-adds this one rather than
     * the instance it is called on.
     */
    static LockScreen objLockScreen = null;
    static TextView field_ShowMessage;
    private Button btn_Clear;
    private CheckBox myBox;
    public EditText inputPassword;
	/**
	 * True while the view is attached to the window manager; Lock, setMessageForPause and
	 * onWindowFocusChanged depend on it.
	 */
	boolean blIsAdd = false;

    /**
     * Only message 0 is handled, and it reloads the shown text from DeviceFinderUtils.GetMessage
     * on this handler's thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) 
        {
            if (msg.what == 0)
            {
                String strMessage = DeviceFinderUtils.GetMessage(m_objActivity);
    
                // Turns the two characters backslash and n into a real newline, so a stored
                // "Line1\nLine2" shows as two lines.
                strMessage = strMessage.replace("\\n","\n");
    
                field_ShowMessage.setText(strMessage);
            }
        }
    };

    public LockScreen(ScreenLockActivity objActivity) {
            super(objActivity);

        objLockScreen = this;
        m_objActivity = objActivity;

        mLockViewLayoutParams = new WindowManager.LayoutParams();
        mLockViewLayoutParams.width = LayoutParams.FILL_PARENT;
        mLockViewLayoutParams.height = LayoutParams.FILL_PARENT;
        mLockViewLayoutParams.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;

        mWindowManager = objActivity.getWindowManager();
        inflate(objActivity, R.layout.main_for_show_message3, this);
        findShowMessageViews();
        setBoxListeners();

        // strMessageForPause appears first, then the queued message replaces it with the
        // GetMessage text once handled.
        field_ShowMessage.setText(m_objActivity.strMessageForPause);
        mHandler.sendEmptyMessage(0);
    }

    private void setBoxListeners() {
        myBox.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(myBox.isChecked()){
                    // Checked shows the password as plain text, unchecked masks it again.
                    inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else{
                    inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Monospace is set after each switch so masked and visible text use the same font.
                inputPassword.setTypeface(Typeface.MONOSPACE); 
            }
            
        });
        
    }

    public void setMessageForPause(String strMessage)
	{
        Log.d("AndroidFinder", "on setMessageForPause: " + strMessage);
		// If the view is attached it is removed first, so this works from either state and always
		// ends attached with the new text.
		if (blIsAdd)
		{
			mWindowManager.removeViewImmediate(this);
		}
		
		strMessage = strMessage.replace("\\n","\n");
		field_ShowMessage.setText(strMessage);
		
		mWindowManager.addView(this, mLockViewLayoutParams);
		blIsAdd = true;
	}

    public void Lock()
    {
	    Log.d("AndroidFinder", "blIsAdd: " + String.valueOf(blIsAdd));
	    // When the view is already attached, Lock does nothing, not even a message refresh.
	    if (!blIsAdd)
	    {
		    mHandler.sendEmptyMessage(0);
	
		    mWindowManager.addView(this, mLockViewLayoutParams);
		    blIsAdd = true;
	    }	    
    }

    public void Unlock()
    {
            Log.d("AndroidFinder", "Unlock");
            // Any error from removeView, for example when the view is not attached, is only
            // logged, and blIsAdd keeps its value.
            try
            {
                    mWindowManager.removeView(this);
                    blIsAdd = false;
            }
            catch (Exception ex)
            {
                    Log.d("AndroidFinder", ex.toString());
            }
    }

    private void findShowMessageViews()
    {
        btn_ShowMessage = (Button)findViewById(R.id.btnOpenLock);
        field_ShowMessage = (TextView)findViewById(R.id.showmessage);
        btn_Clear = (Button)findViewById(R.id.btnClear_forDeactive_changed);
        myBox = (CheckBox)findViewById(R.id.checkBox1);
        inputPassword = (EditText)findViewById(R.id.ScreenLockPassword);

        btn_ShowMessage.setOnClickListener(m_objActivity.OpenLock);
        btn_Clear.setOnClickListener(clearInput);
    }

    private View.OnClickListener clearInput = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inputPassword.setText("");
        }
    };

    public void onWindowFocusChanged (boolean hasWindowFocus)
    {
            Log.d("AndroidFinder", "LockScreen onWindowFocusChanged hasWindowFocus: " + hasWindowFocus);

        super.onWindowFocusChanged(hasWindowFocus);
        // Clearing blIsAdd here lets the next Lock call attach the overlay again.
        if (!hasWindowFocus)
        {
            mWindowManager.removeView(this);
            blIsAdd = false;
        }
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
            Log.d("AndroidFinder", "LockScreen onKeyDown");

        // Consumes every key, so none reaches default handling while the overlay is up.
        return true;
    }
    
    /**
     * The dialog cannot be cancelled, and only its OK button re-adds objLockScreen, so it should
     * be detached when OK is pressed.
     */
    public void showDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(m_objActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialogBuilder.setTitle(R.string.lb_pw_error_hint)
            .setMessage(R.string.lb_pw_error)
            .setCancelable(false)
            .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mWindowManager.addView(objLockScreen, mLockViewLayoutParams);    
                        objLockScreen.blIsAdd = true;
                    }
                }).create().show();

    }
    
    public void showPWErrorToast(Context context) {        
        // The view is removed and re-added around the toast; it must be attached when this is
        // called.
        mWindowManager.removeView(this);
        Toast.makeText(context,  m_objActivity.getString(R.string.lb_pw_error), 
                Toast.LENGTH_SHORT).show();
        mWindowManager.addView(this, mLockViewLayoutParams);
        blIsAdd = true;
    }
}
