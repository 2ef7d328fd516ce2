/*
 * Drives the automatic locks end to end against the SOAP server. Each test starts from a phone
 * bound to ACCOUNT, with notification mail, a second phone number and their preference switches
 * turned on. It then triggers a lock by SIM change, by failed unlocks or by SMS command, and
 * checks the lock screen start, the stored lock state, the mail, the ReportTriggerlock report and
 * the outgoing text. The lock-screen tests reach ScreenLockActivity through lockBySms and press
 * its buttons. receiveSms builds GSM deliver PDUs, so the app's own SMS parsing is exercised.
 */
package com.melrolia.DeviceFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.melrolia.backuptool.background.BackupToolService;
import com.melrolia.stubs.AndroidHost;
import com.melrolia.stubs.SoapServerStandIn;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The automatic locks (SIM change, failed unlocks, SMS command) and the lock screen they show. */
public class AutoLockTest extends AppTestBase
{
    static final String ACCOUNT = "me@example.com", PASSWORD = "secret", OTHER_NUMBER = "+886900000001";

    @Before
    public void protectedPhone()
    {
        // The proxy and the server hold the same account and password, and the server binds this
        // phone's key to that account, so the app's account checks and reports resolve to ACCOUNT.
        AndroidHost.installC2DMProxy(app, ACCOUNT, PASSWORD, true);
        server.addAccount(ACCOUNT, PASSWORD);
        server.bind(device(), ACCOUNT);
        // The lock password asserted after each lock is expected to equal this stored account
        // password.
        DeviceFinderUtils.SetAccountPassword(app, PASSWORD);   // as activation stores it
        DeviceFinderUtils.SetEmailSetting(app, "notify@example.com");
        DeviceFinderUtils.SetOtherNumberSetting(app, OTHER_NUMBER);
        prefs("pref_email_setting", "pref_other_number_setting");
    }

    @Test
    public void simChangeLocksReportsMailsTextsAndBacksUp() throws Exception
    {
        prefs("pref_sim_card_change_lock", "pref_backup_setting");
        DeviceFinderUtils.SetBackupSetting(app, "true");
        AndroidHost.installBackupTool(app, true);
        // Storing the SIM's own IMSI as the known card makes the first LOADED broadcast a
        // no-change case.
        DeviceFinderUtils.setSIMCardIMSI(app, AndroidHost.IMSI);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        // The condition is never true, so this only lets background work run for 300 ms before
        // checking that nothing was started.
        AndroidHost.waitFor(app, () -> false, 300);
        assertNull("same SIM: no lock", shadowOf(app).getNextStartedActivity());

        // With a different IMSI stored, the phone's SIM (AndroidHost.IMSI) looks like a new card
        // on the next LOADED broadcast.
        DeviceFinderUtils.setSIMCardIMSI(app, "466920000000000");
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        // Mail and the backup tool's start happen asynchronously, so both are awaited before any
        // assertion.
        waitFor(() -> !server.mails().isEmpty() && BackupToolService.iBackupsStarted == 1);
        assertLocked("SIMCardChange");
        SoapServerStandIn.Mail mail = server.mails().get(0);
        assertEquals("notify@example.com", mail.to);
        assertTrue(mail.body, mail.body.startsWith(app.getString(R.string.str_lock_casue_simcardchange)));
        // The body carries the current SIM's IMSI, AndroidHost.IMSI, not the one stored before.
        assertTrue(mail.body, mail.body.contains(" IMSI: " + AndroidHost.IMSI + " L"));
        SoapServerStandIn.Report report = server.waitForReport("ReportTriggerlock", 5000);
        assertEquals("SIMCardChange", report.props.get("strCause"));
        assertEquals(android.os.Build.MODEL, report.props.get("strBuildModel"));
        assertEquals(OTHER_NUMBER, sms().getDestinationAddress());
        // The test ends only once the need-backup flag reads "false" after the lock's backup.
        waitFor(() -> DeviceFinderUtils.getNeedBackup(app).equals("false"));
    }

    @Test
    public void fifthFailedUnlockLocksAndTexts() throws Exception
    {
        prefs("pref_unlock_screen_fail_lock");
        // Failed unlocks are delivered to this receiver as the device admin, so it is made the
        // active admin first.
        ComponentName admin = new ComponentName(app, DeviceFinderUnlockFailBroadcastReceiver.class);
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        // Four failures must not lock the phone; the fifth, sent separately below, must.
        for (int i = 0; i < 4; i++)
            AndroidHost.failUnlock(app);
        AndroidHost.waitFor(app, () -> false, 300);
        assertNull("4 failures: no lock", shadowOf(app).getNextStartedActivity());

        AndroidHost.failUnlock(app);
        waitFor(() -> !server.mails().isEmpty());
        assertLocked("UnlockFail");
        SoapServerStandIn.Report report = server.waitForReport("ReportTriggerlock", 5000);
        assertEquals("UnlockFail", report.props.get("strCause"));
        assertEquals(android.os.Build.MODEL, report.props.get("strBuildModel"));
        assertEquals(OTHER_NUMBER, sms().getDestinationAddress());
        // Robolectric also hands the admin's explicit broadcast to DeviceFinderBroadcastReceiver (its
        // filter names the action), so the exam ran twice: let the second mail go before the next test
        waitFor(() -> server.mails().size() == 2);
    }

    @Test
    public void smsCommandsForThisAccount() throws Exception
    {
        // Commands use the form prefix#account#command; a command naming another account must not
        // start the lock screen.
        receiveSms("x#other@example.com#lockmyphone");
        assertNull("another account's command is ignored", shadowOf(app).getNextStartedActivity());

        receiveSms("x#" + ACCOUNT + "#lockmyphone");
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), lock.getComponent().getClassName());
        // An SMS lock reuses the stored account password as the lock password, and the SMS-command
        // cause text as the message.
        assertEquals(PASSWORD, DeviceFinderUtils.GetLockPassword(app));
        assertEquals(app.getString(R.string.str_lock_casue_SMSlockcommand), DeviceFinderUtils.GetMessage(app));

        receiveSms("x#" + ACCOUNT + "#ringmyphone");
        // Ringing starts DeviceFinderRingService with start=Ring rather than an activity; peek
        // leaves the intent queued.
        Intent ring = shadowOf(app).peekNextStartedService();
        assertEquals(DeviceFinderRingService.class.getName(), ring.getComponent().getClassName());
        assertEquals("Ring", ring.getStringExtra("start"));

        receiveSms("x#" + ACCOUNT + "#resetmyphone");
        // A reset shows up as a MASTER_CLEAR broadcast, searched among every broadcast sent so
        // far.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.MASTER_CLEAR".equals(i.getAction())));
    }

    @Test
    public void lockScreenRefusesWrongPasswordsAndUnlocksWithTheRightOne()
    {
        ScreenLockActivity lock = lockBySms().get();
        EditText password = lock.findViewById(R.id.ScreenLockPassword);
        // Empty and wrong passwords each raise their own alert dialog, and the lock screen stays
        // open.
        password.setText("");
        lock.findViewById(R.id.btnOpenLock).performClick();
        assertDialog(R.string.lb_pw_error_empty);
        password.setText("wrong");
        lock.findViewById(R.id.btnOpenLock).performClick();
        assertDialog(R.string.lb_pw_error);
        assertFalse(lock.isFinishing());

        // The right password finishes the screen, stores lock status "False", disables the lock
        // component and sends the user home.
        password.setText(PASSWORD);
        lock.findViewById(R.id.btnOpenLock).performClick();
        assertTrue(lock.isFinishing());
        assertEquals("False", DeviceFinderUtils.GetLockStatus(app));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ScreenLockActivity.class)));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void lockScreenEmergencyRestoreCallAndForgottenPassword()
    {
        ScreenLockActivity lock = lockBySms().get();
        TextView call = lock.findViewById(R.id.textViewEmergencyCallText);
        call.performClick();
        // The emergency link opens the phone app's emergency dialer.
        assertEquals("com.android.phone.EmergencyDialer", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A ringing call switches the link text to the restore-call label.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        AndroidHost.waitFor(app, () -> false, 100);
        assertEquals(app.getString(R.string.lb_restore_call), call.getText().toString());
        // With a call off-hook, the click resumes that call, so no new activity is started.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        call.performClick();
        assertNull("a call in progress is resumed, not dialled", shadowOf(app).getNextStartedActivity());

        // The forgotten-password link shows a progress dialog until the password mail has gone
        // out; the mail must be addressed to ACCOUNT.
        lock.findViewById(R.id.textViewForgetPassWord).performClick();
        assertTrue(ScreenLockActivity.progressDialog.isShowing());
        waitFor(() -> !ScreenLockActivity.progressDialog.isShowing());
        assertEquals(ACCOUNT, server.mails().get(0).to);
    }

    private ActivityController<ScreenLockActivity> lockBySms()
    {
        receiveSms("x#" + ACCOUNT + "#lockmyphone");
        // The started intent is built into a live activity so that its views and buttons can be
        // used.
        return Robolectric.buildActivity(ScreenLockActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private void assertLocked(String strCause)
    {
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), lock.getComponent().getClassName());
        // The lock component must be enabled at this point, and the unlock test checks it is
        // disabled afterwards.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(lock.getComponent()));
        assertEquals("True", DeviceFinderUtils.GetLockStatus(app));
        assertEquals(PASSWORD, DeviceFinderUtils.GetLockPassword(app));
        assertEquals(strCause, DeviceFinderUtils.getLockCause(app));
    }

    private ShadowSmsManager.TextMultipartParams sms()
    {
        // The app is checked through its multipart sends, so the last multipart message is read.
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    private void assertDialog(int message)
    {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        // Dismissing clears the dialog before the next click raises another.
        dialog.dismiss();
    }

    private void prefs(String... keys)
    {
        // commit writes synchronously, so each switch is on as soon as the method returns.
        for (String key : keys)
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
    }

    /** Delivers an SMS as the phone does: an ordered SMS_RECEIVED broadcast with GSM deliver PDUs. */
    private void receiveSms(String body)
    {
        try
        {
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0x00);                                   // no SMSC
            pdu.write(0x04);                                   // SMS-DELIVER
            // For "+886900000001" this is 13 characters minus the '+', giving 12 digits.
            pdu.write(OTHER_NUMBER.length() - 1);              // sender digits
            pdu.write(PhoneNumberUtils.numberToCalledPartyBCD(OTHER_NUMBER, PhoneNumberUtils.BCD_EXTENDED_TYPE_EF_ADN));
            pdu.write(new byte[] { 0, 0, 0x21, 0x10, 0x11, 0x21, 0x43, 0x65, 0 });  // PID, DCS, time stamp
            // stringToGsm7BitPacked puts the septet count first and then the packed text, which
            // gives the user-data length and the data.
            pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
            // The "format" extra "3gpp" marks the PDUs as GSM messages for the receiver.
            app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"), null);
        }
        catch (Exception e)
        {
            // Failures while building the PDU become test failures instead of checked exceptions.
            throw new AssertionError(e);
        }
        // Idling the main looper runs the receivers before returning, so callers can check started
        // activities straight away.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
