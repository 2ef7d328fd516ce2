/*
 * Sends each remote command as the C2DM proxy does: a Command broadcast carrying the command name,
 * a GUID and string extras. command() then waits until the server holds a report with the expected
 * operation and checks that the report echoes the GUID. The tests cover location and SIM reports,
 * message and call-out screens, lock, status and unlock, factory reset, ringing, boot registration
 * and a service start with no command. Screens the app starts are built with Robolectric from the
 * started intent so their buttons can be pressed.
 */
package com.melrolia.DeviceFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.melrolia.stubs.AndroidHost;
import com.melrolia.stubs.SoapServerStandIn.Report;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Remote commands pushed through the C2DM proxy as its Command broadcast, carried out and reported with their GUID. */
public class RemoteCommandTest extends AppTestBase
{
    @Test
    public void locationAndSimCommandsReportThePhone()
    {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.5);
        fix.setLongitude(121.25);
        // PinCMD reports this last known GPS fix as its latitude and longitude.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Report pin = command("PinCMD", "PinCMD");
        assertEquals("25.5", pin.props.get("strLatitude"));
        assertEquals("121.25", pin.props.get("strLongitude"));
        assertEquals(AndroidHost.IMSI, pin.props.get("strIMSI"));
        assertEquals(AndroidHost.PHONE_NUMBER, pin.props.get("strPhoneNumber"));
        assertEquals(android.os.Build.MODEL, pin.props.get("strBuildModel"));

        // without a fix both report the location the phone kept from the last one
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // The showLocation report spells its longitude key strlongitude, in lower case, unlike
        // PinCMD.
        Report shown = command("ReportNow", "showLocation");
        assertEquals("25.5", shown.props.get("strLatitude"));
        assertEquals("121.25", shown.props.get("strlongitude"));
        // Here the phone is identified by the device key: IMEI, ".", then the serial number.
        assertEquals(device(), shown.props.get("strIMEI"));
        Report lastPin = command("PinCMD", "PinCMDwithLastKnownLocation");
        assertEquals("25.5", lastPin.props.get("strLastKnownLatitude"));
        assertEquals("121.25", lastPin.props.get("strLastKnownLongitude"));

        Report sim = command("GetIMSI", "GetIMSI");
        assertEquals(AndroidHost.IMSI, sim.props.get("strIMSI"));
        assertEquals(AndroidHost.PHONE_NUMBER, sim.props.get("strPhoneNumber"));
    }

    @Test
    public void showMessageOpensTheMessageScreen()
    {
        AndroidHost.installC2DMProxy(app, "me@example.com", "pw", true);
        // Extras follow as name-value pairs, here with an empty strPassword.
        command("ShowMessage", "ShowMessage2", "strMessage", "Please call 0911", "strPassword", "");
        Activity activity = Robolectric.buildActivity(DeviceFinderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Please call 0911", ((TextView) activity.findViewById(R.id.showmessage)).getText().toString());
        activity.findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callOutPlacesTheCall()
    {
        AndroidHost.installC2DMProxy(app, "me@example.com", "pw", true);
        command("CallOut", "CallOut", "strTargetNumber", "0912000111");
        Activity activity = Robolectric.buildActivity(DeviceFinderActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The activity places the call itself with ACTION_CALL to the target number and then
        // finishes.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:0912000111"), call.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockStatusAndUnlock()
    {
        command("LockDevice", "LockDevice", "strPassword", "1234", "strMessage", "Found? Call me");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(started.getComponent()));
        assertEquals("1234", DeviceFinderUtils.GetLockPassword(app));
        assertEquals("Found? Call me", DeviceFinderUtils.GetMessage(app));
        Activity lock = Robolectric.buildActivity(ScreenLockActivity.class, started).setup().get();
        assertTrue(homeIsTheLockScreen());

        Report status = command("DeviceStatus", "ReportDeviceStatus");
        assertEquals("True", status.props.get("strLockStatus"));
        // Ring status is reported as lower-case "false", while lock status uses "True" and
        // "False".
        assertEquals("false", status.props.get("strRingStatus"));

        command("Unlock", "ReportUnlock");
        assertEquals("False", DeviceFinderUtils.GetLockStatus(app));
        // Unlocking finishes the open lock screen and clears the static locked flag.
        assertTrue(lock.isFinishing());
        assertFalse(ScreenLockActivity.blIsLocked);
        assertFalse(homeIsTheLockScreen());
    }

    private boolean homeIsTheLockScreen()
    {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // queryIntentActivities lists only enabled components by default, so this shows whether
        // the lock screen is currently a home target.
        return app.getPackageManager().queryIntentActivities(home, 0).stream()
                .anyMatch(r -> r.activityInfo.name.equals(ScreenLockActivity.class.getName()));
    }

    @Test
    public void factoryResetWipesOnlyAsDeviceAdmin()
    {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // This first reset runs without an active admin; its report arrives, but it must not wipe.
        command("FactoryReset", "FactoryReset");
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceFinderUnlockFailBroadcastReceiver.class));
        // Clearing reports makes command() wait for the second reset's own report instead of
        // finding the first one.
        server.clearReports();
        command("FactoryReset", "FactoryReset");
        waitFor(() -> shadowOf(dpm).getWipeCalledTimes() > 0);
        // Exactly one wipe shows that the reset sent without admin rights did not wipe.
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void ringStatusAndOffRing()
    {
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The ring service must play the URI stored in the alarm-ringtone preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_alarm_ringtone", tone.toString()).commit();
        command("Ring", "Ring");
        Activity ring = Robolectric.buildActivity(RingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MediaPlayer player = DeviceFinderRingService.mMediaPlayer;
        assertTrue(player.isPlaying());
        assertEquals(tone, shadowOf(player).getSourceUri());

        assertEquals("true", command("RingStatus", "ReportRingStatus").props.get("strRingStatus"));

        command("OffRing", "RingOff");
        // RingOff releases the player (state END), finishes the ring screen and stores ring status
        // "false".
        assertEquals(State.END, shadowOf(player).getState());
        assertTrue(ring.isFinishing());
        assertEquals("false", DeviceFinderUtils.GetRingStatus(app));

        // With old reports cleared, the second Ring must produce a fresh report, showing ringing
        // can start again after OffRing.
        server.clearReports();
        command("Ring", "Ring");
        assertTrue(DeviceFinderRingService.mMediaPlayer.isPlaying());
    }

    @Test
    public void stopButtonEndsTheRinging()
    {
        command("Ring", "Ring");
        Activity ring = Robolectric.buildActivity(RingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MediaPlayer player = DeviceFinderRingService.mMediaPlayer;
        assertTrue(player.isPlaying());
        ring.findViewById(R.id.btnRingClicktoStop).performClick();
        assertTrue(ring.isFinishing());
        // The stop button sends the RingOff report by itself, so that report is awaited instead of
        // being sent as a command.
        waitFor(() -> server.reports().stream().anyMatch(r -> r.operation.equals("RingOff")));
        assertEquals(State.END, shadowOf(player).getState());
        assertEquals("false", DeviceFinderUtils.GetRingStatus(app));
    }

    @Test
    public void bootRegistersWithTheProxyAppAlone()
    {
        AndroidHost.installC2DMProxy(app, "me@example.com", "pw", true);
        // With the proxy installed and the phone bound on the server, boot completion must lead to
        // a REGISTER broadcast.
        server.bind(device(), "me@example.com");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.melrolia.C2DMProxy.intent.REGISTER".equals(i.getAction())));
        Intent register = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.melrolia.C2DMProxy.intent.REGISTER".equals(i.getAction())).findFirst().get();
        // A package set on the intent limits delivery to that package alone.
        assertEquals("the IMEI, account and Android ID go to the C2DM proxy only", AndroidHost.C2DM_PACKAGE, register.getPackage());
    }

    @Test
    public void startWithoutACommandDoesNothing()
    {
        // This start carries no command extra; the real command after it must produce exactly one
        // report and start no screen.
        app.startService(new Intent(app, DeviceFinderService.class));
        command("DeviceStatus", "ReportDeviceStatus");
        assertEquals(1, server.reports().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Sends the command as the C2DM proxy does and returns its report, checked to carry the command's GUID. */
    private Report command(String strCmd, String strOperation, String... extras)
    {
        Intent intent = new Intent("com.melrolia.C2DMProxy.intent.DeviceFinder.Command");
        intent.putExtra("DeviceFinderCMD", strCmd);
        intent.putExtra("GUID", "guid-" + strCmd);
        // Extras are read as name, value pairs, for example "strPassword", "1234".
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(intent);
        // Reports arrive asynchronously, so this polls the server until one with the expected
        // operation exists.
        waitFor(() -> server.reports().stream().anyMatch(r -> r.operation.equals(strOperation)));
        // reduce keeps the last matching report, so a repeated command is checked against its
        // newest report.
        Report report = server.reports().stream().filter(r -> r.operation.equals(strOperation)).reduce((a, b) -> b).get();
        // "guid-" plus the command name ties each report to the command that caused it.
        assertEquals("guid-" + strCmd, report.props.get("strGUID"));
        return report;
    }
}
