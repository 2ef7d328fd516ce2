/*
 * Shows a full-screen password screen as a keyguard-dialog window that is added to the window
 * manager directly rather than set as an activity layout. The owning activity creates it and adds
 * it with Lock or ShowOpenLockInterface; Unlock removes it, and setMessageForPause removes it,
 * swaps the text and adds it back. The send button's clicks go to the activity's OpenLock
 * listener, and the account text comes from the activity's static strAccount. The view removes
 * itself whenever it loses window focus, and the OK button of the dialog from showDialog is what
 * adds it back.
 */
package com.melrolia.DeviceFinder;

import android.app.AlertDialog;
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

/**
 * Full-screen view added straight to the window manager as a keyguard-dialog window.
 */
public class AccountErrorLockScreen extends LinearLayout {
   /**
    * Taken from the owning activity in the constructor; every add and remove of this view goes
    * through it.
    */
   private WindowManager mWindowManager;
   /**
    * One params object, built once in the constructor, is reused for every addView call.
    */
   private WindowManager.LayoutParams mLockViewLayoutParams;
   private Button btn_ShowMessage;
   private Button btn_Clear;
   private CheckBox myBox;
   /**
    * The check box listener switches its input type between hidden and visible password.
    */
   public EditText inputPassword;
   TextView field_ShowMessage;
   private AccountErrorScreenLockActivity m_objActivity = null;
   
   public AccountErrorLockScreen(AccountErrorScreenLockActivity objActivity) {
      super(objActivity);
      m_objActivity = objActivity;
      mLockViewLayoutParams = new WindowManager.LayoutParams();
      mLockViewLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
      mLockViewLayoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
      // FILL_PARENT for both width and height makes the window cover the whole screen.
      mLockViewLayoutParams.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
      

      mWindowManager = objActivity.getWindowManager();
      // Must run before findShowMessageViews, since findViewById only finds children already
      // inflated into this layout.
      inflate(objActivity, R.layout.main_for_deactive_protect_account_error, this);

      findShowMessageViews();
      // Needs myBox, which findShowMessageViews has just set, so these two calls cannot swap
      // places.
      setBoxListeners();
      
   // display message after activate(pause) protection
      field_ShowMessage.setText(AccountErrorScreenLockActivity.strAccount);
      // Sets the same text again when the message is handled. A strAccount value assigned
      // after the constructor returns, but before the handler runs, is therefore still shown.
      mHandler.sendEmptyMessage(0);
   }

   /**
    * The no-argument Handler binds to the looper of the thread that builds this view, so
    * handleMessage runs later on that same thread.
    */
   Handler mHandler = new Handler() {
	   
		@Override
		public void handleMessage(Message msg) {
			// Only message code 0 is acted on; any other code is ignored.
			if (msg.what == 0) {
				field_ShowMessage.setText(AccountErrorScreenLockActivity.strAccount);
			}
		}
	
	};
   
   private void setBoxListeners() {
       myBox.setOnClickListener(new View.OnClickListener()
       {

		@Override
		public void onClick(View v)
		{
			// Checked adds the visible-password variation so the typed text can be read; unchecked
			// goes back to hidden password input.
			if(myBox.isChecked())
			{
                inputPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD |InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			else
			{
				inputPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			
			// Set after every input type change so both states use the same monospace font.
			inputPassword.setTypeface(Typeface.MONOSPACE);
		}
	 });
      }
   
   /**
    * removeView is not wrapped in a try here as it is in Unlock, so the view must already be
    * attached when this is called.
    */
   public void setMessageForPause(String strMessage){
	   Log.d("AndroidFinder", "on setMessageForPause: "+strMessage);
       mWindowManager.removeView(this);
       field_ShowMessage.setText(strMessage);
       mWindowManager.addView(this, mLockViewLayoutParams);       
   }
   
   /**
    * The same view cannot be added to the window manager twice, so this only works while the view
    * is not attached.
    */
   public void Lock() {
      mWindowManager.addView(this, mLockViewLayoutParams);
   }

   public void Unlock() {
      Log.d("AndroidFinder", "Unlock");
      // The catch lets Unlock run on a view that is not attached; that case is only logged.
      try {
         mWindowManager.removeView(this);
      } catch (Exception e) {
         Log.d("AndroidFinder", e.toString());
      }
   }

   public void ShowOpenLockInterface() {
      mWindowManager.addView(this, mLockViewLayoutParams);
   }
   
   private void findShowMessageViews() {
	   btn_ShowMessage = (Button) findViewById(R.id.btnSend_forDeactive_changed);
	   btn_Clear = (Button) findViewById(R.id.btnClear_forDeactive_changed);	
	   field_ShowMessage = (TextView) findViewById(R.id.textview_Account_forDeactive);
	   myBox = (CheckBox)findViewById(R.id.checkBox1);
	   inputPassword = (EditText) findViewById(R.id.editTextPassword_forDeactive_changed);
	   // The send button's handling belongs to the activity; only the clear button's listener is
	   // defined in this class.
	   btn_ShowMessage.setOnClickListener(m_objActivity.OpenLock);
	   btn_Clear.setOnClickListener(clearInput);
   }

   @Override
   public void onWindowFocusChanged(boolean hasWindowFocus) {
      Log.d("AndroidFinder", "LockScreen onWindowFocusChanged hasWindowFocus: " + hasWindowFocus);
      super.onWindowFocusChanged(hasWindowFocus);
      // After any loss of focus the view leaves the screen until Lock, ShowOpenLockInterface,
      // setMessageForPause or the dialog's OK button adds it again.
      if (!hasWindowFocus) {
         mWindowManager.removeView(this);
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      Log.d("AndroidFinder", "LockScreen onKeyDown");
      // Returning true marks every key-down delivered to this view as consumed, so none of them
      // reaches the default handling.
      return true;
   }

   public void showDialog() {
      // Not cancelable, so only the OK button closes the dialog, and that button adds the lock
      // view back.
      new AlertDialog.Builder(m_objActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.lb_pw_error_hint).setMessage(R.string.lb_pw_error)
            .setCancelable(false).setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
            	   mWindowManager.addView(AccountErrorLockScreen.this, mLockViewLayoutParams);
               }
            }).create().show();
   }
   
   private OnClickListener clearInput = new OnClickListener() {

      @Override
      public void onClick(View v) {
    	  // Empties only the password field; the message text stays as it is.
    	  inputPassword.setText("");
      }
   };
}
