/*
 * Drives the settings screen under Robolectric, from opening it on the protected screen to each
 * setting screen it opens. Each test calls openSettings, taps preference rows with clickRow, and
 * then checks the default shared preferences, the values stored through DeviceFinderUtils, and the
 * activity started next. follow takes the next started intent from the application shadow and
 * builds that activity. Every click that starts a screen therefore has to be followed in turn, or
 * later follow calls get an older intent. openSettings sets protectedScreen, which reopenSettings
 * reuses, so openSettings must run first. The list and dialog helpers idle the main looper so
 * posted work has finished before anything is asserted.
 */
package com.melrolia.DeviceFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.backuptool.background.IBackupService;
import com.melrolia.stubs.AndroidHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen opened from the protected screen, and each setting screen opened from it. */
public class SettingsTest extends AppTestBase
{
    @Test
    public void settingsScreenPicksRingtoneFoldsLockCategoryAndOpensFeedback()
    {
        DeviceFinderSetting settings = openSettings();
        Uri alarm = Uri.parse("content://media/internal/audio/media/7");
        // The title is read from RingtoneManager for the same content URI the picker will return,
        // so the preference summary can be compared with the name the app should show.
        String title = RingtoneManager.getRingtone(app, alarm).getTitle(app);
        clickRow(settings, "pref_alarm_ringtone");
        // The ringtone row must start the system picker. No picker runs here: receiveResult
        // answers it with RESULT_OK and the chosen URI in the picked-URI extra.
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, alarm));
        // The pick is stored as the URI string under the preference's own key, and the summary
        // shows the ringtone title rather than the URI.
        assertEquals(alarm.toString(), prefs().getString("pref_alarm_ringtone", ""));
        assertEquals(title, settings.findPreference("pref_alarm_ringtone").getSummary());
        // Tapping the first row finishes the settings activity. The reopened instance must rebuild
        // the summary from the stored URI.
        tap(row(settings, 0));
        assertTrue(settings.isFinishing());
        settings = reopenSettings();
        assertEquals(title, settings.findPreference("pref_alarm_ringtone").getSummary());

        // Row 5 is the lock category header. Folding it removes two rows, pref_sms_lock among
        // them, and switches the arrow drawable. A second tap restores the same count and the
        // first arrow.
        int rows = settings.getListView().getAdapter().getCount();
        tap(row(settings, 5));
        assertEquals(null, settings.findPreference("pref_sms_lock"));
        assertEquals(rows - 2, settings.getListView().getAdapter().getCount());
        assertEquals(R.drawable.ic_devicefinder_list_arrow_01, arrow(settings));
        tap(row(settings, 5));
        assertNotNull(settings.findPreference("pref_sms_lock"));
        assertEquals(rows, settings.getListView().getAdapter().getCount());
        assertEquals(R.drawable.ic_devicefinder_list_arrow, arrow(settings));

        // The feedback row starts an activity with a feedback action and a "FeedbackSet" bundle
        // that carries the app package under PKG_NAME. The rate row passes the package as a plain
        // PKG_NAME extra.
        clickRow(settings, "pref_feedback");
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melrolia.customerfeedback.appFeedback", feedback.getAction());
        assertEquals("com.melrolia.DeviceFinder", feedback.getBundleExtra("FeedbackSet").getString("PKG_NAME"));
        clickRow(settings, "pref_rate_app");
        assertEquals("com.melrolia.DeviceFinder", shadowOf(app).getNextStartedActivity().getStringExtra("PKG_NAME"));
    }

    @Test
    public void lockSwitchesStoreTheSimAndMakeTheAppDeviceAdmin()
    {
        DeviceFinderSetting settings = openSettings();
        // Switching the SIM lock on stores the IMSI the host reports and sets the preference, and
        // the SIM lock screen it opens shows the opened status.
        clickRow(settings, "pref_sim_card_change_lock");
        assertEquals(AndroidHost.IMSI, DeviceFinderUtils.getSIMCardIMSI(app));
        assertTrue(prefs().getBoolean("pref_sim_card_change_lock", false));
        assertEquals(app.getString(R.string.lb_status_opend),
                text(follow(DeviceFinderSetting_SIMCard_Lock.class), R.id.textview_SIMCardLockSettingStatus));

        clickRow(settings, "pref_unlock_screen_fail_lock");
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The unlock-fail lock must make DeviceFinderUnlockFailBroadcastReceiver an active device
        // admin before its screen opens.
        assertTrue(dpm.isAdminActive(new ComponentName(app, DeviceFinderUnlockFailBroadcastReceiver.class)));
        Activity unlock = follow(DeviceFinderSetting_Unlock_Fail_Lock.class);
        assertEquals(app.getString(R.string.lb_status_opend), text(unlock, R.id.textview_Unlock_Fail_Lock_SettingStatus));
        // btn_Check leads back to a settings activity, which follow checks by class.
        unlock.findViewById(R.id.btn_Check).performClick();
        follow(DeviceFinderSetting.class);
    }

    @Test
    public void smsLockShowsServiceCentreAlsoBeforeLogin()
    {
        // The SMS lock link text is expected to be the server URL in lower case.
        String site = server.getUrl().toLowerCase();
        DeviceFinderSetting settings = openSettings();
        clickRow(settings, "pref_sms_lock");
        assertEquals(site, text(follow(DeviceFinderSetting_SMS_Lock.class), R.id.textview_SMS_Lock_Link));

        DeviceFinderService.m_serviceLogin = null; // as in a new process where the service has not logged in yet
        // The same link has to come out again without m_serviceLogin, and again after
        // strRedirectURL is removed from the "ServerProperty" preferences.
        clickRow(settings, "pref_sms_lock");
        assertEquals(site, text(follow(DeviceFinderSetting_SMS_Lock.class), R.id.textview_SMS_Lock_Link));
        app.getSharedPreferences("ServerProperty", Context.MODE_PRIVATE).edit().remove("strRedirectURL").commit();
        clickRow(settings, "pref_sms_lock");
        assertEquals(site, text(follow(DeviceFinderSetting_SMS_Lock.class), R.id.textview_SMS_Lock_Link));
    }

    @Test
    public void emailIsSetFromTheNotSetDialogAndAnInvalidOneRefused()
    {
        DeviceFinderSetting settings = openSettings();
        // With no address saved, the summary reads not_set. Clicking the row then leaves the
        // preference off and shows the not-set dialog that goToSet answers.
        assertEquals(app.getString(R.string.not_set), settings.findPreference("pref_email_setting").getSummary());
        clickRow(settings, "pref_email_setting");
        assertFalse(prefs().getBoolean("pref_email_setting", false));
        goToSet(R.string.content_not_set_email_setting);
        Activity email = follow(DeviceFinderSetting_Email.class);
        assertEquals(app.getString(R.string.lb_status_none), text(email, R.id.textview_EmailSettingStatus));

        // An address ending in "@" is refused with the email_invalid toast, and the stored address
        // stays "".
        type(email, R.id.edittext_EmailAddress, "not-an-address@");
        assertEquals(app.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", DeviceFinderUtils.getEmailSetting(app));
        email.findViewById(R.id.btn_BackToSetting).performClick();
        // leaving is refused with a toast that asks for Done, as nothing was saved
        assertEquals(app.getString(R.string.email_complete), ShadowToast.getTextOfLatestToast());
        // The refusal toast has to name the Complete button by its current label.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(text(email, R.id.btn_Complete)));

        // A valid address is saved on Complete. The status reads closed because the preference
        // itself is still off.
        type(email, R.id.edittext_EmailAddress, "me@example.com");
        assertEquals("me@example.com", DeviceFinderUtils.getEmailSetting(app));
        assertEquals(app.getString(R.string.lb_status_closed), text(email, R.id.textview_EmailSettingStatus));
        email.findViewById(R.id.btn_BackToSetting).performClick();

        // Going back starts a new settings activity whose summary is the saved address. Clicking
        // its row now turns the preference on.
        settings = (DeviceFinderSetting) follow(DeviceFinderSetting.class);
        assertEquals("me@example.com", settings.findPreference("pref_email_setting").getSummary());
        clickRow(settings, "pref_email_setting");
        assertTrue(prefs().getBoolean("pref_email_setting", false));
        assertEquals(app.getString(R.string.lb_status_opend), text(follow(DeviceFinderSetting_Email.class), R.id.textview_EmailSettingStatus));
    }

    @Test
    public void otherNumberIsSetFromTheNotSetDialog()
    {
        DeviceFinderSetting settings = openSettings();
        clickRow(settings, "pref_other_number_setting");
        goToSet(R.string.content_not_set_othernumber_setting);
        Activity number = follow(DeviceFinderSetting_Other_Number.class);
        // Edit followed by back with nothing completed is refused with a toast naming the Complete
        // button.
        number.findViewById(R.id.btn_Edit).performClick();
        number.findViewById(R.id.btn_BackToSetting).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(text(number, R.id.btn_Complete)));
        // The number is saved, but the status stays closed until the row is clicked again.
        type(number, R.id.edittext_OtherNumber, "0912000111");
        assertEquals("0912000111", DeviceFinderUtils.getOtherNumberSetting(app));
        assertEquals(app.getString(R.string.lb_status_closed), text(number, R.id.textview_Other_Number_SettingStatus));

        // The first settings instance is still usable. Clicking it now switches the preference on
        // because a number exists.
        clickRow(settings, "pref_other_number_setting");
        assertTrue(prefs().getBoolean("pref_other_number_setting", false));
        number = follow(DeviceFinderSetting_Other_Number.class);
        assertEquals(app.getString(R.string.lb_status_opend), text(number, R.id.textview_Other_Number_SettingStatus));
        // Completing an empty number switches the preference off again.
        type(number, R.id.edittext_OtherNumber, "");
        assertFalse(prefs().getBoolean("pref_other_number_setting", true));
    }

    @Test
    public void backupIsEnabledThroughTheBackupToolTriggeredAndDisabled() throws Exception
    {
        // installBackupTool gives the tool's binder, and asInterface wraps it so the test can
        // start a backup itself.
        IBackupService tool = IBackupService.Stub.asInterface(AndroidHost.installBackupTool(app, true));
        DeviceFinderSetting settings = openSettings();
        clickRow(settings, "pref_backup_setting");
        goToSet(R.string.content_not_set_backup_setting);
        DeviceFinderSetting_Backup backup = (DeviceFinderSetting_Backup) follow(DeviceFinderSetting_Backup.class);
        // startBackup is called only after the backup screen sets isResgister. Success is then
        // read from the IBackupCallBack log tag.
        waitFor(() -> backup.isResgister);
        tool.startBackup();
        assertTrue(ShadowLog.getLogsForTag("IBackupCallBack").stream().anyMatch(l -> l.msg.contains("onFinish:  isSuccess:true")));

        // Enable starts the tool's setting activity. It is answered with backup_setting_result
        // true, which stores the string "true" and hides Enable.
        backup.findViewById(R.id.btn_Enable).performClick();
        Intent setting = shadowOf(app).getNextStartedActivity();
        assertEquals("com.melrolia.backuptool.BackupSettingActivity", setting.getAction());
        shadowOf(backup).receiveResult(setting, Activity.RESULT_OK, new Intent().putExtra("backup_setting_result", true));
        assertEquals("true", DeviceFinderUtils.getBackupSetting(app));
        assertEquals(View.GONE, backup.findViewById(R.id.btn_Enable).getVisibility());
        // Trigger must start an activity in the tool's package.
        backup.findViewById(R.id.btn_Trigger).performClick();
        assertEquals("com.melrolia.backuptool", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        clickRow(settings, "pref_backup_setting");
        assertTrue(prefs().getBoolean("pref_backup_setting", false));
        // The last backup time is stored before follow builds the screen, so onCreate shows it
        // after the lb_last_backup_time label.
        DeviceFinderUtils.setLastBackupTime(app, "2024/01/02 03:04");
        Activity shown = follow(DeviceFinderSetting_Backup.class);
        assertEquals(app.getString(R.string.lb_status_opend), text(shown, R.id.textview_Backup_SettingStatus));
        assertEquals(app.getString(R.string.lb_last_backup_time) + "2024/01/02 03:04", text(shown, R.id.textview_Backup_LastBackupTime));
        // Disable stores "false", switches the preference off, shows Enable again and sets the
        // status to closed.
        shown.findViewById(R.id.btn_Disable).performClick();
        assertEquals("false", DeviceFinderUtils.getBackupSetting(app));
        assertFalse(prefs().getBoolean("pref_backup_setting", true));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.btn_Enable).getVisibility());
        assertEquals(app.getString(R.string.lb_status_closed), text(shown, R.id.textview_Backup_SettingStatus));
    }

    @Test
    public void backupTriggerDoesNothingWhenTheBackupToolIsGone()
    {
        // The setting is "true" but no tool is installed, so Trigger must start no activity.
        DeviceFinderUtils.SetBackupSetting(app, "true");   // set up while the backup tool was installed
        DeviceFinderSetting settings = openSettings();
        clickRow(settings, "pref_backup_setting");
        Activity backup = follow(DeviceFinderSetting_Backup.class);
        backup.findViewById(R.id.btn_Trigger).performClick();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Set by openSettings and reused by reopenSettings to reach the settings screen again.
     */
    private Activity protectedScreen;

    private DeviceFinderSetting openSettings()
    {
        // The proxy account and the server binding are the same account, so launch ends on the
        // protected screen that has btnSetting.
        AndroidHost.installC2DMProxy(app, "me@example.com", "pw", true);
        server.bind(device(), "me@example.com");
        protectedScreen = launch();
        waitForView(protectedScreen, R.id.btnSetting);
        return reopenSettings();
    }

    private DeviceFinderSetting reopenSettings()
    {
        // Clicks btnSetting on the stored protected screen and builds what it started, which must
        // be DeviceFinderSetting.
        protectedScreen.findViewById(R.id.btnSetting).performClick();
        return (DeviceFinderSetting) follow(DeviceFinderSetting.class);
    }

    private SharedPreferences prefs()
    {
        // The preference keys used by the settings list are read from the default shared
        // preferences.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Builds the activity that the app started last, as Android would. */
    private Activity follow(Class<? extends Activity> cls)
    {
        // An empty queue fails with "nothing started" and another class fails the name check.
        // setup() then runs the activity through create, start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Checks the latest dialog is the "not set" one with this message and presses its "Go to set" button. */
    private void goToSet(int message)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        // In this dialog the negative button is "Go to set". Idling afterwards queues the started
        // screen for follow.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Edit, type the text, Complete. */
    private void type(Activity activity, int field, String text)
    {
        // Tests read stored values right after this, so saving is expected to happen on Complete.
        activity.findViewById(R.id.btn_Edit).performClick();
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(R.id.btn_Complete).performClick();
    }

    private String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View row(PreferenceActivity activity, int position)
    {
        // Idles first so the adapter reflects the latest fold state. getView builds a new view for
        // the position, so a click reaches only listeners the adapter set on that view.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    /** The fold arrow of the lock category row. */
    private int arrow(PreferenceActivity activity)
    {
        ImageView image = row(activity, 5).findViewById(R.id.category_divider_up);
        // Returns the resource id the arrow drawable was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void tap(View view)
    {
        // A disabled row would ignore the click, so it fails here instead of later.
        assertTrue(view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list row of the preference with this key. */
    private void clickRow(PreferenceActivity activity, String key)
    {
        // Scans the adapter for a Preference with this key and skips other rows by instanceof.
        // performItemClick goes through the list's item click as a user tap would. A key hidden by
        // a folded category ends in fail.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++)
        {
            Object item = adapter.getItem(p);
            if (item instanceof Preference && key.equals(((Preference) item).getKey()))
            {
                assertTrue(adapter.isEnabled(p));
                list.performItemClick(adapter.getView(p, null, list), p, adapter.getItemId(p));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + key);
    }
}
