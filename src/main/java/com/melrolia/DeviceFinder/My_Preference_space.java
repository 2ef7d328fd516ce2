/*
 * Preference row drawn with the my_space_preference layout, whose view gets a white background
 * each time it is bound.
 */
package com.melrolia.DeviceFinder;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class My_Preference_space extends Preference {

public My_Preference_space(Context context, AttributeSet attrs) {
                super(context, attrs);
                setLayoutResource(R.layout.my_space_preference);
 }
        
        @Override
        protected void onBindView(View view) {
            super.onBindView(view);
            view.setBackgroundColor(Color.WHITE);
        }

}
