// Part of the Android stand-in (not project code): a phone sends SMS from its default SIM;
// Robolectric has no SMS service to ask for it, so SmsManager would refuse every message.
package com.melrolia.stubs;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class ShadowSmsOnDefaultSim extends ShadowSmsManager
{
    @Implementation
    protected int getSubscriptionId()
    {
        return 1;
    }
}
