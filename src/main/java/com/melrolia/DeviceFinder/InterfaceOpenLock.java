/*
 * Full-screen password entry overlay that adds itself to the activity's WindowManager as a
 * keyguard dialog window. ShowOpenLockInterface and UnShowOpenLockInterface add and remove it,
 * showErrorMessage re-adds it with an updated failure count, and the open button uses the
 * activity's OpenLock listener.
 */
package com.melrolia.DeviceFinder;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterfaceOpenLock extends LinearLayout {

	private ScreenLockActivity m_objActivity;
	private WindowManager.LayoutParams mLayoutParams;
	private WindowManager mWindowManager;

	private Button btn_OpenLock;
	private Button btn_Cancel;
	public EditText inputPassword;
	
	public TextView passwordErrorTimes;
	/**
	 * Static, so the count is shared by all instances; it grows by one on each showErrorMessage
	 * call and nothing here resets it.
	 */
	public static int intPasswordErrorTimes = 0;

	public InterfaceOpenLock(ScreenLockActivity objActivity) {
		super(objActivity);
		
		m_objActivity = objActivity;
		
		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.width = LayoutParams.FILL_PARENT;
		mLayoutParams.height = LayoutParams.FILL_PARENT;
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
		
		mWindowManager = objActivity.getWindowManager();
		
		// Must run before findShowMessageViews, because the views it looks up exist only after
		// inflation.
		inflate(m_objActivity, R.layout.main_for_interface_open_lock, this);
		
		findShowMessageViews();
	}

	public void ShowOpenLockInterface() {
		// Expects the view not to be attached already, since WindowManager rejects adding a view
		// twice.
		mWindowManager.addView(this, mLayoutParams);
	}
	
	public void UnShowOpenLockInterface() {
		mWindowManager.removeView(this);
	}
	
	public void showErrorMessage(){
		// The view is removed and re-added around the text change; after the third failure the
		// label shows "Password Error Times: 3".
		mWindowManager.removeView(this);
		intPasswordErrorTimes++;
		passwordErrorTimes.setText("Password Error\nPassword Error Times: " + intPasswordErrorTimes);
		mWindowManager.addView(this, mLayoutParams);
	}
	
	private void findShowMessageViews(){
		btn_OpenLock = (Button)findViewById(R.id.btnOpenLock);
		btn_Cancel = (Button)findViewById(R.id.btnCancel);
		inputPassword = (EditText)findViewById(R.id.ScreenLockPassword);
		
		passwordErrorTimes = (TextView)findViewById(R.id.PasswordErrorTimes);
		
		btn_OpenLock.setOnClickListener(m_objActivity.OpenLock);
	}
	
	
	public void onWindowFocusChanged (boolean hasWindowFocus)
	{
		Log.d("AndroidFinder", "InterfaceOpenLock onWindowFocusChanged hasWindowFocus: " + hasWindowFocus);
	
		super.onWindowFocusChanged(hasWindowFocus);
		// Losing focus takes the overlay off the screen, and a later ShowOpenLockInterface adds it
		// again.
		if (!hasWindowFocus)
			mWindowManager.removeView(this);
	}
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// Returning true consumes every key, so no key event gets default handling while the
		// overlay is shown.
		return true;
	}
}
