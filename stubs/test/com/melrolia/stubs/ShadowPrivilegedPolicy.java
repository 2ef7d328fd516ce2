// Part of the Android stand-in (not project code): the hidden
// DevicePolicyManager.setActiveAdmin(ComponentName, boolean) that the app, installed as a
// privileged app, calls, and the keyguard's count of failed unlocks (AndroidHost.failUnlock);
// Robolectric leaves both undone.
package com.melrolia.stubs;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

@Implements(DevicePolicyManager.class)
public class ShadowPrivilegedPolicy extends ShadowDevicePolicyManager
{
    static int iFailedAttempts = 0;

    @Implementation
    protected void setActiveAdmin(ComponentName admin, boolean refreshing)
    {
        setActiveAdmin(admin);
    }

    @Implementation
    protected int getCurrentFailedPasswordAttempts()
    {
        return iFailedAttempts;
    }
}
