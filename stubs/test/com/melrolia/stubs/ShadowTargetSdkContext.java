// Part of the Android stand-in (not project code): Android lets an app that targets an SDK
// below 21 bind a service by its action alone, as this app does; Robolectric refuses that for
// every app unless told otherwise.
package com.melrolia.stubs;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class ShadowTargetSdkContext extends ShadowContextImpl
{
    @Override
    @Implementation
    protected void validateServiceIntent(Intent service)
    {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
            super.validateServiceIntent(service);
    }
}
