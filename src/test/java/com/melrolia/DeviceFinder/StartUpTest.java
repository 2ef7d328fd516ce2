/*
 * Launches the app under different host setups and checks which screen comes up by waiting for a
 * view id found on that screen. The setups are a missing push proxy, no network, an unreachable
 * entry server, different proxy account states and a server-side binding. The boot and retry tests
 * instead send broadcasts and search the application's sent broadcasts for the proxy REGISTER
 * intent through registration().
 */
package com.melrolia.DeviceFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import com.melrolia.DeviceFinder.WebService.ServerProperty;
import com.melrolia.stubs.AndroidHost;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The screen DeviceFinderService picks when the launcher starts the app, and its boot/retry runs. */
public class StartUpTest extends AppTestBase
{
    @Test
    public void missingProxyIsNamedInAToastAndTheAppCloses()
    {
        Activity activity = launch();
        // Without installC2DMProxy the launch finishes at once, with a toast naming the missing
        // proxy.
        assertTrue(activity.isFinishing());
        assertEquals("The push service app is missing or stopped. Please install or start: C2DMProxy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsWaitingScreen()
    {
        AndroidHost.installC2DMProxy(app, "me@example.com", "pw", true);
        // A null active network info means no connection, so the waiting screen with btnRetry
        // appears.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        waitForView(launch(), R.id.btnRetry);
    }

    @Test
    public void unreachableServerShowsWrongServerScreen() throws Exception
    {
        int iPort;
        // The port is taken from a socket that is closed at once, so nothing listens there when
        // the entry server URL points to it.
        try (ServerSocket socket = new ServerSocket(0)) { iPort = socket.getLocalPort(); }
        ServerProperty.SetEnrtyServerURL(app, "127.0.0.1:" + iPort);
        AndroidHost.installC2DMProxy(app, "me@example.com", "pw", true);
        waitForView(launch(), R.id.btnRetryForServer);
    }

    @Test
    public void proxyWithoutAccountProviderAsksForAnAccount()
    {
        // The proxy has no account, and its last argument is false here but true in the next test.
        // That flag decides between account entry and the introduction, and the bind status stays
        // "false".
        AndroidHost.installC2DMProxy(app, null, "", false);
        waitForView(launch(), R.id.editTextAccount);
        assertEquals("false", DeviceFinderUtils.GetBindStatus(app));
    }

    @Test
    public void proxyWithoutAccountStartsIntroduction()
    {
        AndroidHost.installC2DMProxy(app, null, "", true);
        waitForView(launch(), R.id.btn_next_1to2);
    }

    @Test
    public void proxyAccountOffersActivation()
    {
        AndroidHost.installC2DMProxy(app, "me@example.com", "pw", true);
        // Marking the first-time setting "false" skips the introduction, so the activation button
        // is offered.
        DeviceFinderUtils.setIsFirstTimeSetting(app, "false");
        waitForView(launch(), R.id.btnSwitchONProtect_C2DMproxy);
    }

    @Test
    public void deviceBoundToProxyAccountShowsProtectedScreen()
    {
        AndroidHost.installC2DMProxy(app, "me@example.com", "pw", true);
        server.bind(device(), "me@example.com");
        waitForView(launch(), R.id.btnReleaseProtect);
        assertEquals("true", DeviceFinderUtils.GetBindStatus(app));
    }

    @Test
    public void deviceBoundToAnotherAccountShowsAccountChanged()
    {
        AndroidHost.installC2DMProxy(app, "new@example.com", "pw", true);
        server.bind(device(), "old@example.com");
        Activity activity = launch();
        // The device is bound to a different account than the proxy's, and switching off
        // protection shows the account it is bound to.
        waitForView(activity, R.id.btn_old_account_press_here_to_switch_off_protect).performClick();
        TextView account = waitForView(activity, R.id.textview_Account_forDeactive);
        assertEquals("old@example.com", account.getText().toString());
    }

    @Test
    public void bootAndRetryRegisterABoundDeviceWithTheProxy()
    {
        AndroidHost.installC2DMProxy(app, "me@example.com", "pw", true);
        server.bind(device(), "me@example.com");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> registration() != null);
        // The REGISTER broadcast carries a PUSH_CONDITION bundle with the proxy account and
        // device() as IMEI.
        Bundle condition = registration().getBundleExtra("PUSH_CONDITION");
        assertEquals("me@example.com", condition.getString("Account"));
        assertEquals(device(), condition.getString("IMEI"));

        // Clearing the history ensures the second wait only sees a REGISTER sent after the RETRY
        // broadcast.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent("com.melrolia.C2DMProxy.intent.RETRY"));
        waitFor(() -> registration() != null);
    }

    @Test
    public void bootWithoutNetworkWaitsForOne()
    {
        AndroidHost.installC2DMProxy(app, "me@example.com", "pw", true);
        server.bind(device(), "me@example.com");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Without a network, boot sends the waiting-network broadcast, sends no REGISTER and
        // registers a connectivity receiver. Restoring the network and broadcasting
        // CONNECTIVITY_ACTION then leads to registration.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.melrolia.DeviceFinder.main_for_waiting_network".equals(i.getAction())));
        assertEquals(null, registration());
        waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));

        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> registration() != null);
    }

    private Intent registration()
    {
        // Returns the first REGISTER broadcast sent so far, or null if there is none.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("com.melrolia.C2DMProxy.intent.REGISTER".equals(i.getAction()))
                return i;
        return null;
    }
}
