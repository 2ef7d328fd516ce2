/*
 * Category header variant that only swaps in the back-bar row layout and copies the category title
 * into its title view; unlike the other custom category it sets no colors, text size or arrow
 * image.
 */
package com.melrolia.DeviceFinder;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CustomPreferenceCategoryBackBar extends PreferenceCategory {

	public CustomPreferenceCategoryBackBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.custom_preference_category_backbar);
		
		String title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
		
		if (title != null && title.startsWith("@")){
			int titleID = Integer.parseInt(title.replace("@", ""));
			title = context.getString(titleID);

		}
	}

	public CustomPreferenceCategoryBackBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.custom_preference_category_backbar);

	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView titleView = (TextView) view.findViewById(R.id.title);

		// The null check lets the row bind without error if the back-bar layout has no view with
		// id title.
		if (titleView != null) {
			titleView.setText(getTitle());			
		}

	}

}
