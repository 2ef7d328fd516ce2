/*
 * Shows a stop-ringing screen and posts an ongoing notification that reopens this screen. Tapping
 * the stop button sends start="1" to DeviceFinderRingService, then cancels the notification and
 * closes the activity. A "closeRingActivity" broadcast, received while the activity exists,
 * cancels the notification and closes the activity without contacting the service. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it only acts while this screen is
 * alive.
 */
package com.melrolia.DeviceFinder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RingActivity extends Activity {
	public Button btnStopRing;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// This registration must be paired with the unregisterReceiver in onDestroy, or the
		// receiver leaks once the activity is gone.
		this.registerReceiver(this.RingActivityReceiver,
				new IntentFilter("closeRingActivity"));
		setContentView(R.layout.main_for_ring);
		findRingViews();
		createNotifyLabel();
	}

	@Override
	public void onDestroy(){
		this.unregisterReceiver(this.RingActivityReceiver);
		super.onDestroy();
	}

	private void createNotifyLabel(){
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Intent appIntent = new Intent(this, RingActivity.class);
		// NEW_TASK is set because the PendingIntent may start this activity from outside any
		// existing task.
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = 
				PendingIntent.getActivity(RingActivity.this, 0, appIntent, 0);
		Notification notification = new Notification();
		notification.icon = R.mipmap.devicefinder_84x84;
		notification.setLatestEventInfo(this,
				this.getString(R.string.app_name),
				this.getString(R.string.label_ring_working),
				pendingIntent);
		// FLAG_NO_CLEAR keeps the notification from being removed by clear-all. Only a cancel with
		// the same id takes it away.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// Id 911317 must match the cancel calls in stopRinging and RingActivityReceiver, or the
		// notification stays up after the screen closes.
		notificationManager.notify(911317, notification);
	}

	private void findRingViews()
    {
		btnStopRing = (Button) findViewById(R.id.btnRingClicktoStop);
        btnStopRing.setOnClickListener(StopRing);
    }
	
	private View.OnClickListener StopRing = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			stopRinging("1");
		}
	};

	
	public void stopRinging(String action) {
		// Failure to start the service is caught, so the notification is still cancelled and the
		// activity still finishes.
		try {
			Intent intent = new Intent();
			intent.putExtra("start", action);
			intent.setClass(RingActivity.this, DeviceFinderRingService.class);
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NotificationManager nofificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nofificationManager.cancel(911317);
		RingActivity.this.finish();
	}

	
	private final BroadcastReceiver RingActivityReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			NotificationManager nofificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nofificationManager.cancel(911317);
			RingActivity.this.finish();
		}
	};
}
