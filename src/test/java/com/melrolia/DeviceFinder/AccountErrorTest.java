/*
 * Robolectric tests for releasing the protection of a phone whose account is bound on the test
 * server. The account-error broadcast opens a release screen. The removal checker refuses to let
 * the account go until protection is released. The account-error lock screen checks the password.
 * protectedPhone sets up every test: it installs the C2DM proxy with the account, binds the device
 * on the server and saves the bind status, password and account locally. The tests then type
 * passwords through release and check the server binding and local state.
 */
package com.melrolia.DeviceFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melrolia.C2DMProxy.c2dm.IRemovalChecker;
import com.melrolia.stubs.AndroidHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Releasing the protection when the proxy reports an account error or the account is removed. */
public class AccountErrorTest extends AppTestBase
{
    static final String ACCOUNT = "me@example.com", PASSWORD = "secret";

    @Before
    public void protectedPhone()
    {
        // The last argument is true, which ActivationTest's protectedScreen also passes when the
        // proxy has the account.
        AndroidHost.installC2DMProxy(app, ACCOUNT, PASSWORD, true);
        server.addAccount(ACCOUNT, PASSWORD);
        server.bind(device(), ACCOUNT);
        DeviceFinderUtils.SetBindStatus(app, "true");
        DeviceFinderUtils.SetAccountPassword(app, PASSWORD);
        DeviceFinderUtils.SetAccount(app, ACCOUNT);
    }

    @Test
    public void accountErrorBroadcastOpensReleaseScreen()
    {
        app.sendBroadcast(new Intent("com.melrolia.DeviceFinder.main_for_account_error"));
        // Idling the main looper lets the receiver run and start its activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceFinderAccountErrorActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(DeviceFinderAccountErrorActivity.class, started).setup().get();

        // A wrong password shows the failure toast and leaves the binding in place.
        release(screen, "wrong");
        waitFor(() -> app.getString(R.string.account_disable_protect_fail).equals(ShadowToast.getTextOfLatestToast()));
        // the form's layout is shared with the lock screen, whose text links this screen has not
        screen.findViewById(R.id.textViewEmergencyCallText).performClick();
        screen.findViewById(R.id.textViewForgetPassWord).performClick();
        assertEquals(ACCOUNT, server.boundAccount(device()));

        // The right password finishes the screen, unbinds the device on the server and sets the
        // bind status to "false".
        release(screen, PASSWORD);
        waitFor(screen::isFinishing);
        assertEquals(null, server.boundAccount(device()));
        assertEquals("false", DeviceFinderUtils.GetBindStatus(app));
    }

    @Test
    public void accountErrorScreenOpensWhenTheAccountIsGone()
    {
        // With the account gone from AccountManager, the screen shows an empty account and even
        // the right password fails.
        AccountManager.get(app).removeAccountExplicitly(new Account(ACCOUNT, "com.melrolia.account"));
        app.sendBroadcast(new Intent("com.melrolia.DeviceFinder.main_for_account_error"));
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = Robolectric.buildActivity(DeviceFinderAccountErrorActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        release(screen, PASSWORD);
        assertEquals("", ((TextView) screen.findViewById(R.id.textview_Account_forDeactive)).getText().toString());
        waitFor(() -> app.getString(R.string.account_disable_protect_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountRemovedInSettingsIsRefusedUntilProtectionIsReleased() throws Exception
    {
        // Binds CheckerService with the checker intent and wraps the binder as the proxy would.
        IRemovalChecker checker = IRemovalChecker.Stub.asInterface(Robolectric.buildService(CheckerService.class).create().get()
                .onBind(new Intent("com.melrolia.C2DMProxy.c2dm.intent.IRemovalChecker")));
        // The refusal also shows a toast, opens the removal release screen and marks the call as
        // coming from account removal.
        assertFalse(checker.CanRemoveAccount());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.CheckerService_CanNotRomoveAccount), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceFinderRemoveAccountFromSetting.class.getName(), started.getComponent().getClassName());
        assertEquals("true", DeviceFinderUtils.GetCallFromRemoveAccount(app));

        Activity screen = Robolectric.buildActivity(DeviceFinderRemoveAccountFromSetting.class, started).setup().get();
        release(screen, PASSWORD);
        waitFor(screen::isFinishing);
        assertEquals(null, server.boundAccount(device()));
        // Releasing clears the removal mark, and only then does the checker allow removal.
        assertEquals("false", DeviceFinderUtils.GetCallFromRemoveAccount(app));
        assertTrue(checker.CanRemoveAccount());
    }

    /**
     * Nothing in the app enables this home screen; shown as Android would once it is, over a phone
     * that the lock screen has locked before.
     */
    @Test
    public void accountErrorLockScreenRefusesWrongPasswordAndReleases()
    {
        Robolectric.buildActivity(ScreenLockActivity.class).setup();
        // A home intent, as Android would send once this activity is enabled as a home screen.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setClass(app, AccountErrorScreenLockActivity.class);
        ActivityController<AccountErrorScreenLockActivity> controller =
                Robolectric.buildActivity(AccountErrorScreenLockActivity.class, home).setup();
        AccountErrorScreenLockActivity lock = controller.get();
        lock.findViewById(R.id.btnReleaseProtect).performClick();
        assertEquals(ACCOUNT, ((TextView) lock.findViewById(R.id.textview_Account_forDeactive)).getText().toString());
        // Cleared so that the next started activity is the emergency dialer.
        shadowOf(app).clearNextStartedActivities();
        lock.findViewById(R.id.textViewEmergencyCallText).performClick();
        assertEquals("com.android.phone.EmergencyDialer", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ((EditText) lock.findViewById(R.id.editTextPassword_forDeactive_changed)).setText("wrong");
        lock.findViewById(R.id.btnSend_forDeactive_changed).performClick();
        // On this screen a wrong password shows an alert dialog rather than a toast.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.lb_pw_error), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        ((EditText) lock.findViewById(R.id.editTextPassword_forDeactive_changed)).setText(PASSWORD);
        lock.findViewById(R.id.btnSend_forDeactive_changed).performClick();
        assertTrue(lock.isFinishing());
        // The unbinding is awaited through the activity's destruction.
        controller.pause().stop().destroy();
        waitFor(() -> server.boundAccount(device()) == null);
        assertEquals("AccountErrorReleased", DeviceFinderUtils.GetAccountErrorState(app));
    }

    /** Opens the password form of a release screen, types the password and sends it. */
    private void release(Activity screen, String strPassword)
    {
        // Some screens show the password form at once. The release button is only clicked when
        // present.
        if (screen.findViewById(R.id.btnReleaseProtect) != null)
            screen.findViewById(R.id.btnReleaseProtect).performClick();
        ((EditText) screen.findViewById(R.id.editTextPassword_forDeactive_changed)).setText(strPassword);
        screen.findViewById(R.id.btnSend_forDeactive_changed).performClick();
    }
}
