/*
 * Sends the service tool's reset broadcasts to the app's manifest receiver on a locked phone and
 * checks that only a matching password releases it. It also checks that the backup service starts
 * a new backup after the backup tool's bound service dies mid-backup. lock() builds the locked
 * state directly from stored settings and the enabled lock component, and assertReleased checks
 * everything a reset must undo.
 */
package com.melrolia.DeviceFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.melrolia.backuptool.background.BackupToolService;
import com.melrolia.stubs.AndroidHost;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The service tool's resets, sent to the manifest receiver as the tool sends them, and the backup service. */
public class ServicesTest extends AppTestBase
{
    @Test
    public void serviceToolResetsReleaseALockedPhone() throws Exception
    {
        lock("1234");
        reset(new Intent("com.melrolia.DeviceFinder.ServiceToolReset").putExtra("strAccount", "me@example.com").putExtra("strPassword", "4321"));
        // The account reset compares the given password with the stored lock password; a mismatch
        // leaves the phone locked.
        assertEquals("wrong password: still locked", "True", DeviceFinderUtils.GetLockStatus(app));
        reset(new Intent("com.melrolia.DeviceFinder.ServiceToolReset").putExtra("strAccount", "me@example.com").putExtra("strPassword", "1234"));
        assertReleased();
        // The toast text names the account only.
        assertTrue("the account is shown, the password is not", ShadowToast.showedToast("strAccount:me@example.com"));

        lock("1234");
        // The no-account password is the MD5 of serial number, "_" and IMEI, written as 32
        // lower-case hex digits.
        String strKey = CDAHandler.GetSystemProperty("ro.serialno") + "_" + AndroidHost.IMEI;
        // %032x pads with the leading zeros that BigInteger drops, so a digest starting with a
        // zero byte still gives 32 digits.
        String strMD5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(strKey.getBytes())));
        reset(new Intent("com.melrolia.DeviceFinder.ServiceToolReset_NoAccount").putExtra("strPassword", strMD5));
        assertReleased();
    }

    @Test
    public void backupRunsAgainAfterTheBackupToolDiedMidBackup()
    {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_backup_setting", true).commit();
        DeviceFinderUtils.SetBackupSetting(app, "true");
        AndroidHost.installBackupTool(app, true);
        // With blBackupEnds false, the first backup is still unfinished when its service dies.
        BackupToolService.blBackupEnds = false;
        app.startService(new Intent(app, BackupService.class).putExtra("cause", "DeviceFinderService"));
        waitFor(() -> BackupToolService.iBackupsStarted == 1);
        // After the bound service dies, the next BackupService start must begin a second backup
        // instead of waiting on the lost one.
        AndroidHost.boundServiceDies(app, new ComponentName("com.melrolia.backuptool", BackupToolService.class.getName()));
        app.startService(new Intent(app, BackupService.class).putExtra("cause", "DeviceFinderService"));
        waitFor(() -> BackupToolService.iBackupsStarted == 2);
    }

    private void lock(String strPassword)
    {
        DeviceFinderUtils.SetLockStatus(app, "True");
        DeviceFinderUtils.SetLockPassword(app, strPassword);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_sim_card_change_lock", true).commit();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, ScreenLockActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private void reset(Intent intent)
    {
        app.sendBroadcast(intent);
        // The receiver gives no signal to wait on, so the test lets it run for 200 ms.
        AndroidHost.waitFor(app, () -> false, 200);
    }

    private void assertReleased()
    {
        assertEquals("False", DeviceFinderUtils.GetLockStatus(app));
        assertEquals("AccountErrorReleased", DeviceFinderUtils.GetAccountErrorState(app));
        // Reading with a default of true makes the check fail if the switch was removed rather
        // than set to false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_sim_card_change_lock", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ScreenLockActivity.class)));
    }
}
