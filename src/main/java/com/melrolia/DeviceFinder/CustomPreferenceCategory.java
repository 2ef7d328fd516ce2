/*
 * Preference-screen category header that inflates its own layout, paints the row white with a
 * black 16sp title, and picks a fold-arrow image from how many preferences the category holds.
 * Both constructors set the custom layout before any binding, so onBindView can find the title and
 * arrow views in it.
 */
package com.melrolia.DeviceFinder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomPreferenceCategory extends PreferenceCategory {

	public CustomPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.custom_preference_category);
		
		String title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
		
		// A title given as a resource reference arrives as "@" followed by its numeric id;
		// parseInt throws NumberFormatException if anything but digits remains after the "@" is
		// stripped.
		if (title != null && title.startsWith("@")){
			int titleID = Integer.parseInt(title.replace("@", ""));
			title = context.getString(titleID);

		}
	}

	public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.custom_preference_category);

	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		view.setBackgroundColor(Color.WHITE);

		TextView titleView = (TextView) view.findViewById(R.id.title);

		ImageView image_Fold_Arrow_UP = (ImageView) view.findViewById(R.id.category_divider_up);

		if (titleView != null) {
			// getTitle returns the title the superclass read from the android:title attribute.
			titleView.setText(getTitle());
			titleView.setTextSize(16);
			titleView.setTextColor(Color.BLACK);
			
			// Exactly three child preferences select the plain arrow and zero select the _01
			// variant; any other count leaves the arrow view as the layout inflated it.
			if(getPreferenceCount() == 3)
			{
				image_Fold_Arrow_UP.setImageResource(R.drawable.ic_devicefinder_list_arrow);
				Resources resources = view.getResources();
				image_Fold_Arrow_UP.setImageDrawable(resources.getDrawable(R.drawable.ic_devicefinder_list_arrow));
			}
			else if(getPreferenceCount() == 0)
			{
				image_Fold_Arrow_UP.setImageResource(R.drawable.ic_devicefinder_list_arrow_01);
				Resources resources = view.getResources();
				image_Fold_Arrow_UP.setImageDrawable(resources.getDrawable(R.drawable.ic_devicefinder_list_arrow_01));
			}
			 
		}

	}

}
