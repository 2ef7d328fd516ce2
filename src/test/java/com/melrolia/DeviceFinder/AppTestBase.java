/*
 * Gives every test class a Robolectric application with the listed shadows, plus a SOAP server
 * that is started fresh before each test and stopped after it. AndroidHost then sets up the phone
 * so its URL setting points at that server. Subclasses use device() for the key the server binds
 * accounts to, launch() to start the main activity as the launcher would, and waitFor or
 * waitForView to poll until background work has landed.
 */
package com.melrolia.DeviceFinder;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.melrolia.stubs.AndroidHost;
import com.melrolia.stubs.ShadowPrivilegedPolicy;
import com.melrolia.stubs.ShadowProxyAuthenticator;
import com.melrolia.stubs.ShadowSmsOnDefaultSim;
import com.melrolia.stubs.ShadowTargetSdkContext;
import com.melrolia.stubs.SoapServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A phone with the stand-in server running and its URL setting pointing at it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTargetSdkContext.class, ShadowPrivilegedPolicy.class, ShadowSmsOnDefaultSim.class, ShadowProxyAuthenticator.class})
public abstract class AppTestBase
{
    static final String DEVICE = AndroidHost.IMEI + ".";
    Application app;
    SoapServerStandIn server;

    @Before
    public void setUpPhone() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // Port 0 is passed, and the URL actually served is read back with getUrl rather than built
        // from that number.
        server = new SoapServerStandIn(0).start();
        AndroidHost.setUpPhone(app, server.getUrl());
    }

    @After
    public void stopServer()
    {
        // Needed because setUpPhone starts a new server for every test.
        server.stop();
    }

    /** The IMEI key the app gives the server: IMEI + "." + serial number. */
    String device()
    {
        return DEVICE + CDAHandler.GetSystemProperty("ro.serialno");
    }

    Activity launch()
    {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(DeviceFinderActivity.class, launcher).setup().get();
    }

    void waitFor(java.util.function.BooleanSupplier condition)
    {
        // A false result from AndroidHost.waitFor within its 20000 ms limit fails the test as
        // "timed out".
        assertTrue("timed out", AndroidHost.waitFor(app, condition, 20000));
    }

    /** Waits until the activity shows a visible view with this id, and returns it. */
    <T extends View> T waitForView(Activity activity, int id)
    {
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }
}
