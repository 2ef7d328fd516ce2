/*
 * Shows a full-screen account-error hint as a keyguard-dialog window with one button, whose clicks
 * go to the activity's confirmToDeactive listener. Lock adds the view through the activity's
 * window manager, and Unlock removes it, logging the error if it was not attached.
 * ReadyShowOpenLockInterface sets the static isGoToOpenLockInterface flag on the activity class
 * and then removes the view. Like the password screen, it consumes key-downs and removes itself
 * when it loses focus.
 */
package com.melrolia.DeviceFinder;

import android.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class AccountErrorLockScreenHint extends LinearLayout {
   private WindowManager mWindowManager;
   /**
    * Full screen and keyguard-dialog type, set once and reused by Lock.
    */
   private WindowManager.LayoutParams mLockViewLayoutParams;
   private Button btn_ShowMessage;
   private AccountErrorScreenLockActivity m_objActivity = null;
   
   public AccountErrorLockScreenHint(AccountErrorScreenLockActivity objActivity) {
      super(objActivity);
      m_objActivity = objActivity;
      mLockViewLayoutParams = new WindowManager.LayoutParams();
      mLockViewLayoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
      mLockViewLayoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
      mLockViewLayoutParams.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
      
      mWindowManager = objActivity.getWindowManager();
      // Must come before findShowErrorHintViews, which looks up the button among the inflated
      // children.
      inflate(objActivity, R.layout.main_for_account_error_hint, this);
      
      findShowErrorHintViews();
   }
   
   public void Lock() {
      mWindowManager.addView(this, mLockViewLayoutParams);
   }
   
   public void Unlock() {
      Log.d("AndroidFinder", "Unlock");
	  // Errors from removing a view that is not attached are caught and only logged.
	  try {
	         mWindowManager.removeView(this);
	  } catch (Exception e) {
	         Log.d("AndroidFinder", e.toString());
	      }
	   }
   
   public void ReadyShowOpenLockInterface() {
	   Log.d("AndroidFinder", "showOpenLockInterface");
	   // The flag is set before the removal, so it is already true by the time the window is gone.
	   AccountErrorScreenLockActivity.isGoToOpenLockInterface = true;
	   // Not guarded, unlike Unlock, so the view must be attached when this is called.
	   mWindowManager.removeView(this);
   }
   
   private void findShowErrorHintViews() {
	   btn_ShowMessage = (Button) findViewById(R.id.btnReleaseProtect);
	   // The hint screen has no click logic of its own; the activity's listener decides what the
	   // button does.
	   btn_ShowMessage.setOnClickListener(m_objActivity.confirmToDeactive);
	
   }

   @Override
   public void onWindowFocusChanged(boolean hasWindowFocus) {
      Log.d("AndroidFinder", "LockScreen onWindowFocusChanged hasWindowFocus: " + hasWindowFocus);
      super.onWindowFocusChanged(hasWindowFocus);
      // Removes the view on any focus loss; only a later Lock call shows it again.
      if (!hasWindowFocus) {
         mWindowManager.removeView(this);
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      Log.d("AndroidFinder", "LockScreen onKeyDown");
      // Every key-down delivered here is reported as handled, so keys are not passed on.
      return true;
   }

   public void showDialog() {
      // This dialog is cancelable and its OK button is null, so closing it only dismisses it and
      // does not add the hint view back.
      new AlertDialog.Builder(m_objActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.lb_pw_error_hint).setMessage(R.string.lb_pw_error)
            .setNegativeButton(android.R.string.ok, null).create().show();
   }
}
