/*
 * Ringtone picker preference that reuses the my_switch_preference layout and restyles each bound
 * row with black 16 and 14 size title and summary text on a white background.
 */
package com.melrolia.DeviceFinder;

import android.content.Context;
import android.graphics.Color;
import android.preference.RingtonePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class My_RingtonePreference extends RingtonePreference {

	public My_RingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.my_switch_preference);
	}
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView title = (TextView)view.findViewById(android.R.id.title);
		// Each text view is styled only if the layout has it; setTextSize(float) takes scaled
		// pixel units.
		if(title != null){
			title.setTextSize(16);
			title.setTextColor(Color.BLACK);
		}
		
		TextView summary = (TextView)view.findViewById(android.R.id.summary);
		if (summary != null) {
			summary.setTextSize(14);
			summary.setTextColor(Color.BLACK);
		}
		
		view.setBackgroundColor(Color.WHITE);
	}
}
