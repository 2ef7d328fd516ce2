/*
 * Robolectric tests driving DeviceFinderActivity as a user would. They cover the introduction
 * pages, activation with a proxy account, with an account added in the proxy or with a typed new
 * account, release of protection, a changed account, a mailed forgotten password, retries for the
 * network and the server URL, the secret code, and a CallOut from outside that is refused. Each
 * test sets up server accounts, bindings and the C2DM proxy, launches the activity and works its
 * views through helpers that wait after each step. It then checks server bindings,
 * DeviceFinderUtils values and the REGISTER broadcasts counted by registrations.
 */
package com.melrolia.DeviceFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrolia.DeviceFinder.WebService.ServerProperty;
import com.melrolia.stubs.AndroidHost;
import com.melrolia.stubs.SoapServerStandIn;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job of DeviceFinderActivity, driven from the launcher as a user would. Every test waits
 * for the screen its own start-up picks, so no start-up runs on into the next test.
 */
public class ActivationTest extends AppTestBase
{
    static final String ME = "me@example.com";

    @Test
    public void introductionPagesLeadToTheAccountScreen()
    {
        // The first-time flag is left unset, so the introduction pages come first.
        AndroidHost.installC2DMProxy(app, ME, "pw", true);
        Activity activity = launch();
        click(activity, R.id.btn_next_1to2);
        click(activity, R.id.btn_back_2to1);
        click(activity, R.id.btn_next_1to2);
        click(activity, R.id.btn_next_2to3);
        click(activity, R.id.btn_back_3to2);
        // A negative dx flings right to left, moving forward a page.
        swipe(activity, R.id.id_main_for_introduce_02, -200);    // on to page 3
        click(activity, R.id.btn_next_3to4);
        swipe(activity, R.id.id_main_for_introduce_04, 200);     // back to page 3
        swipe(activity, R.id.id_main_for_introduce_03, -200);
        click(activity, R.id.btn_back_4to3);
        click(activity, R.id.btn_next_3to4);
        click(activity, R.id.btn_next_4to_start);
        // After the last page the proxy activation screen shows, and the first-time flag is saved
        // as "false".
        waitForView(activity, R.id.btnSwitchONProtect_C2DMproxy);
        assertEquals("false", DeviceFinderUtils.getIsFirstTimeSetting(app));
    }

    @Test
    public void proxyAccountActivatesProtection()
    {
        server.addAccount(ME, "pw");
        AndroidHost.installC2DMProxy(app, ME, "pw", true);
        // Skips the introduction pages.
        DeviceFinderUtils.setIsFirstTimeSetting(app, "false");
        Activity activity = launch();
        click(activity, R.id.btnSwitchONProtect_C2DMproxy);
        // registered once on activation and once more by the protected screen
        waitFor(() -> registrations(ME) == 2);
        assertTrue(activity.findViewById(R.id.btnReleaseProtect).isShown());
        assertEquals(ME, server.boundAccount(device()));
        assertEquals("true", DeviceFinderUtils.GetBindStatus(app));
        // Activation also keeps the password locally.
        assertEquals("pw", DeviceFinderUtils.GetAccountPassword(app));
    }

    @Test
    public void accountAddedInTheProxyActivatesProtection()
    {
        server.addAccount(ME, "pw");
        // The proxy is a provider but holds no account. The account is typed into its add-account
        // screen ahead of time.
        AndroidHost.installC2DMProxy(app, null, "", true);
        AndroidHost.typeIntoProxyAddAccountScreen(ME, "pw");
        DeviceFinderUtils.setIsFirstTimeSetting(app, "false");
        Activity activity = launch();
        click(activity, R.id.btnSwitchONProtect_C2DMproxy);
        waitForView(activity, R.id.btnReleaseProtect);
        assertEquals(ME, server.boundAccount(device()));
        assertEquals("pw", DeviceFinderUtils.GetAccountPassword(app));
    }

    @Test
    public void typedInNewAccountIsCreatedAndActivated()
    {
        // false: with no account provider, the start-up shows the typed-in account form.
        AndroidHost.installC2DMProxy(app, null, "", false);
        Activity activity = launch();
        EditText account = waitForView(activity, R.id.editTextAccount);
        EditText password = activity.findViewById(R.id.editTextPassword);
        account.setText("typo");
        password.setText("typo");
        click(activity, R.id.btnClear);
        assertEquals("", account.getText().toString() + password.getText());
        click(activity, R.id.checkBox1);
        // Only the variation bits are compared, since the input type also holds the class bits.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        // The address is given with spaces around it. The checks below expect the bare address on
        // the server.
        account.setText(" new@example.com ");
        password.setText("secret");
        click(activity, R.id.btnSend);

        press(confirmDialog(), DialogInterface.BUTTON_POSITIVE);    // create the account
        waitFor(() -> registrations("new@example.com") == 2);
        assertTrue(activity.findViewById(R.id.btnReleaseProtect).isShown());
        assertEquals("secret", server.passwordOf("new@example.com"));
        assertEquals("new@example.com", server.boundAccount(device()));
        assertEquals("true", DeviceFinderUtils.GetBindStatus(app));
    }

    @Test
    public void newAccountWithEmptyPasswordIsRefused()
    {
        AndroidHost.installC2DMProxy(app, null, "", false);
        Activity activity = launch();
        ((EditText) waitForView(activity, R.id.editTextAccount)).setText("new@example.com");
        click(activity, R.id.btnSend);
        waitFor(() -> app.getString(R.string.account_pw_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.passwordOf("new@example.com"));
        assertNull(server.boundAccount(device()));
    }

    @Test
    public void protectedScreenOpensSettingsAndReleasesProtection()
    {
        Activity activity = protectedScreen(true);
        click(activity, R.id.btnSetting);
        // The settings button opens DeviceFinderSetting.
        assertEquals(DeviceFinderSetting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.btnReleaseProtect);
        // The release form comes pre-filled with the bound account.
        assertEquals(ME, ((TextView) waitForView(activity, R.id.textview_Account_forDeactive)).getText().toString());
        ((EditText) activity.findViewById(R.id.editTextPassword_forDeactive_changed)).setText("pw");
        click(activity, R.id.btnSend_forDeactive_changed);
        waitForView(activity, R.id.btnSwitchONProtect_C2DMproxy);
        assertNull(server.boundAccount(device()));
        assertEquals("false", DeviceFinderUtils.GetBindStatus(app));
    }

    @Test
    public void accountChangedReleasesTheOldAccount()
    {
        // Bound to an old account while the proxy holds another, so the account-changed screen
        // shows. The old password releases the device.
        server.addAccount("old@example.com", "oldpw");
        server.bind(device(), "old@example.com");
        AndroidHost.installC2DMProxy(app, "new@example.com", "pw", true);
        Activity activity = launch();
        click(activity, R.id.btn_old_account_press_here_to_switch_off_protect);
        ((EditText) waitForView(activity, R.id.editTextPassword_forDeactive_changed)).setText("oldpw");
        click(activity, R.id.btnSend_forDeactive_changed);
        waitForView(activity, R.id.btnSwitchONProtect_C2DMproxy);
        assertNull(server.boundAccount(device()));
    }

    @Test
    public void releaseWithTypedAccountChecksThePassword()
    {
        // Without a provider, the release form asks for both account and password.
        Activity activity = protectedScreen(false);
        click(activity, R.id.btnReleaseProtect);
        ((EditText) waitForView(activity, R.id.editTextAccount_forDeactive)).setText(ME);
        EditText password = activity.findViewById(R.id.editTextPassword_forDeactive);
        // An empty password is refused first, with a toast.
        click(activity, R.id.btnSend_forDeactive);
        waitFor(() -> app.getString(R.string.account_pw_empty).equals(ShadowToast.getTextOfLatestToast()));

        password.setText("wrong");
        click(activity, R.id.btnSend_forDeactive);
        waitFor(() -> app.getString(R.string.account_disable_protect_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ME, server.boundAccount(device()));

        password.setText("pw");
        click(activity, R.id.btnSend_forDeactive);
        // A release without a provider ends on the typed-in account form.
        waitForView(activity, R.id.editTextAccount);
        assertNull(server.boundAccount(device()));
    }

    @Test
    public void forgotPasswordMailsItToTheAccount()
    {
        Activity activity = protectedScreen(true);
        click(activity, R.id.btnReleaseProtect);
        View forgot = waitForView(activity, R.id.textViewForgetPassWord);
        forgot.performClick();
        // A progress dialog covers the request and closes when it ends. The link is clickable
        // again afterwards.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        SoapServerStandIn.Mail mail = server.mails().get(0);
        assertEquals(ME, mail.to);
        // The mail body ends with a space and the password.
        assertTrue(mail.body, mail.body.endsWith(" pw"));
        assertTrue(forgot.isClickable());
    }

    @Test
    public void waitingForNetworkRetries()
    {
        AndroidHost.installC2DMProxy(app, ME, "pw", true);
        DeviceFinderUtils.setIsFirstTimeSetting(app, "false");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the waiting screen shows, and Retry keeps it there until the
        // network is back.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = launch();
        click(activity, R.id.btnRetry);
        waitForView(activity, R.id.btnRetry);
        shadowOf(cm).setActiveNetworkInfo(network);
        click(activity, R.id.btnRetry);
        waitForView(activity, R.id.btnSwitchONProtect_C2DMproxy);
    }

    @Test
    public void wrongServerUrlIsChangedInTheMenuAndRetried() throws Exception
    {
        int iPort;
        // Binding port 0 and closing the socket at once gives a local port where nothing listens,
        // so the start-up shows the wrong server URL screen.
        try (ServerSocket socket = new ServerSocket(0)) { iPort = socket.getLocalPort(); }
        ServerProperty.SetEnrtyServerURL(app, "127.0.0.1:" + iPort);
        server.addAccount(ME, "pw");
        server.bind(device(), ME);
        AndroidHost.installC2DMProxy(app, ME, "pw", true);
        Activity activity = launch();
        waitForView(activity, R.id.btnRetryForServer);
        // The secret code makes the server URL menu item available.
        secretCode();

        AlertDialog dialog = openServerUrlDialog(activity);
        EditText input = findEditText(dialog);
        assertEquals("http://127.0.0.1:" + iPort + "/", input.getText().toString());
        input.setText(server.getUrl().replace("http://", ""));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(server.getUrl(), ServerProperty.GetEnrtyServerURL(app, true));

        // Cleared so the registration count starts from zero on the new server.
        shadowOf(app).clearBroadcastIntents();
        click(activity, R.id.btnRetryForServer);
        // the protected screen reaches the new server with the activity's own services
        waitFor(() -> registrations(ME) == 1);
        assertTrue(activity.findViewById(R.id.btnReleaseProtect).isShown());
    }

    @Test
    public void secretCodeShowsTheHiddenLauncherAndMenu() throws Exception
    {
        // Hides the menu until the secret code is dialled.
        DeviceFinderActivity.HideMenu(true);
        AndroidHost.installC2DMProxy(app, ME, "pw", true);
        Activity activity = launch();
        waitForView(activity, R.id.btn_next_1to2);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(0));

        Intent started = secretCode();
        assertEquals(DeviceFinderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        // a new activity comes up over the one on screen, as the app reads its intent only in onCreate
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager().getActivityInfo(started.getComponent(), 0).launchMode);
        Activity shown = Robolectric.buildActivity(DeviceFinderActivity.class, started).setup().get();
        waitForView(shown, R.id.btn_next_1to2);
        AlertDialog dialog = openServerUrlDialog(shown);
        assertEquals(server.getUrl(), findEditText(dialog).getText().toString());
        // The neutral button puts back the default entry server URL.
        press(dialog, DialogInterface.BUTTON_NEUTRAL);      // reset
        assertEquals(ServerProperty.GetDefaultEnrtyServerURL(app), ServerProperty.GetEnrtyServerURL(app, true));
    }

    @Test
    public void callOutIntentFromOutsideTheAppPlacesNoCall()
    {
        AndroidHost.installC2DMProxy(app, ME, "pw", true);
        Intent callOut = new Intent(Intent.ACTION_MAIN).setClass(app, DeviceFinderActivity.class)
                .putExtra("start", "CallOut").putExtra("strTargetNumber", "0912000111");
        Activity activity = Robolectric.buildActivity(DeviceFinderActivity.class, callOut).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    // ---- helpers ----

    /** The protected screen of a device bound to ME, once it has registered with the C2DM proxy. */
    private Activity protectedScreen(boolean blAccountProvider)
    {
        server.addAccount(ME, "pw");
        server.bind(device(), ME);
        // The flag decides whether the proxy is an account provider holding ME, or holds no
        // account and is no provider.
        AndroidHost.installC2DMProxy(app, blAccountProvider ? ME : null, blAccountProvider ? "pw" : "", blAccountProvider);
        Activity activity = launch();
        waitForView(activity, R.id.btnReleaseProtect);
        waitFor(() -> registrations(ME) == 1);
        return activity;
    }

    private void click(Activity activity, int id)
    {
        assertTrue(waitForView(activity, id).performClick());
        waitFor(() -> true);
    }

    /** A horizontal fling across the page below its buttons (negative dx: right to left). */
    private void swipe(Activity activity, int id, float dx)
    {
        View page = waitForView(activity, id);
        long t = SystemClock.uptimeMillis();
        // Starts near the side the fling moves away from. For dx -200 the touches go down at 300,
        // move to 200 and lift at 100.
        float x = dx < 0 ? 300 : 20;
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, 300, 0));
        waitFor(() -> true);
    }

    /**
     * Dials the secret code. Robolectric registers manifest receivers without their data filters,
     * so the broadcast goes, as Android sends it, to each receiver the package manager resolves.
     */
    private Intent secretCode() throws Exception
    {
        Intent code = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://346337"));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(code, 0);
        // Exactly one manifest receiver must match the code. It is created by reflection and
        // called directly.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, code);
        return shadowOf(app).getNextStartedActivity();
    }

    private AlertDialog openServerUrlDialog(Activity activity)
    {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Item 0 is the server URL item, so opening the dialog fails when the menu is hidden.
        assertNotNull(menu.findItem(0));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(0)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private AlertDialog confirmDialog()
    {
        // ProgressDialog is an AlertDialog too, so progress dialogs are skipped while waiting for
        // a confirmation that is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int iButton)
    {
        assertTrue(dialog.getButton(iButton).performClick());
        waitFor(() -> !dialog.isShowing());
    }

    private static EditText findEditText(AlertDialog dialog)
    {
        return findEditText(dialog.getWindow().getDecorView());
    }

    private static EditText findEditText(View v)
    {
        // Depth-first search that returns the first EditText found, or null.
        if (v instanceof EditText e)
            return e;
        if (v instanceof android.view.ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++)
                if (findEditText(g.getChildAt(i)) != null)
                    return findEditText(g.getChildAt(i));
        return null;
    }

    /** REGISTER broadcasts to the C2DM proxy for this account so far. */
    private long registrations(String strAccount)
    {
        // Counts REGISTER broadcasts to the proxy whose PUSH_CONDITION bundle names this account.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.melrolia.C2DMProxy.intent.REGISTER".equals(i.getAction())
                        && strAccount.equals(i.getBundleExtra("PUSH_CONDITION").getString("Account")))
                .count();
    }
}
