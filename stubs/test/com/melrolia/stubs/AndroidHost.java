// Stand-in for the parts of Android that Robolectric leaves to the caller (not project code):
// it installs the other apps this app talks to, gives the phone an identity, starts the
// services that the app's code asks for and plays the keyguard's failed unlocks, as Android would.
package com.melrolia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.melrolia.C2DMProxy.c2dm.ProviderService;
import com.melrolia.backuptool.background.BackupToolService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class AndroidHost
{
    public static final String IMEI = "356938035643809";
    public static final String IMSI = "466920123456789";
    public static final String PHONE_NUMBER = "+886912345678";
    public static final String C2DM_PACKAGE = "com.melrolia.C2DMProxy";
    public static final String ACCOUNT_PROVIDER_ACTION = "com.melrolia.C2DMProxy.c2dm.intent.IAccountProvider";

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId = 0;

    /** A phone with an IMEI and a SIM, the permissions a user grants, and the server URL setting. */
    public static void setUpPhone(Application app, String strServerURL)
    {
        services.clear();
        ShadowPrivilegedPolicy.iFailedAttempts = 0;
        ShadowProxyAuthenticator.strTypedAccount = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE",
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.GET_ACCOUNTS);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(IMEI);
        shadowOf(tm).setSubscriberId(IMSI);
        shadowOf(tm).setLine1Number(PHONE_NUMBER);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        ServerProperty.SetEnrtyServerURL(app, strServerURL);
        // Robolectric plays no media unless told what a file holds
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Installs the C2DM proxy app: its REGISTER receiver, and (when withAccountProvider) its
     * account provider service answering for the given account, which is also added to the
     * system's accounts when not null.
     */
    public static void installC2DMProxy(Application app, String strAccount, String strPassword, boolean withAccountProvider)
    {
        PackageManager pm = app.getPackageManager();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = C2DM_PACKAGE;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = C2DM_PACKAGE;
        pkg.applicationInfo.nonLocalizedLabel = "C2DMProxy";
        shadowOf(pm).installPackage(pkg);

        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = C2DM_PACKAGE;
        receiver.name = C2DM_PACKAGE + ".c2dm.RegisterReceiver";
        receiver.applicationInfo = pkg.applicationInfo;
        shadowOf(pm).addOrUpdateReceiver(receiver);
        shadowOf(pm).addIntentFilterForReceiver(new ComponentName(C2DM_PACKAGE, receiver.name),
                new IntentFilter(C2DM_PACKAGE + ".intent.REGISTER"));

        shadowOf(AccountManager.get(app)).addAuthenticator("com.melrolia.account");
        if (strAccount != null)
            shadowOf(AccountManager.get(app)).addAccount(new Account(strAccount, "com.melrolia.account"));
        ProviderService.strPassword = strPassword;
        ProviderService.blActivated = true;
        if (withAccountProvider)
        {
            ServiceInfo service = new ServiceInfo();
            service.packageName = C2DM_PACKAGE;
            service.name = ProviderService.class.getName();
            service.applicationInfo = pkg.applicationInfo;
            ComponentName component = new ComponentName(C2DM_PACKAGE, service.name);
            shadowOf(pm).addOrUpdateService(service);
            shadowOf(pm).addIntentFilterForService(component, new IntentFilter(ACCOUNT_PROVIDER_ACTION));
            IBinder binder = Robolectric.buildService(ProviderService.class).create().get().onBind(null);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACCOUNT_PROVIDER_ACTION), component, binder);
        }
    }

    /** What the user types into the C2DM proxy's add-account screen when an app asks it to add an account. */
    public static void typeIntoProxyAddAccountScreen(String strAccount, String strPassword)
    {
        ShadowProxyAuthenticator.strTypedAccount = strAccount;
        ShadowProxyAuthenticator.strTypedPassword = strPassword;
    }

    /** One failed unlock, as the keyguard plays it: the count goes up and each device admin is told. */
    public static void failUnlock(Application app)
    {
        ShadowPrivilegedPolicy.iFailedAttempts++;
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm.getActiveAdmins() != null)
            for (ComponentName admin : dpm.getActiveAdmins())
                app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_PASSWORD_FAILED).setComponent(admin));
    }

    /**
     * Installs the backup tool app: a launcher entry and its background service answering
     * IBackupService (the binder is returned so a test can reach the stand-in).
     */
    public static IBinder installBackupTool(Application app, boolean blLoggedIn)
    {
        String strPackage = "com.melrolia.backuptool";
        PackageManager pm = app.getPackageManager();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = strPackage;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = strPackage;
        shadowOf(pm).installPackage(pkg);
        ComponentName launcher = new ComponentName(strPackage, strPackage + ".MainActivity");
        shadowOf(pm).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(launcher, main);

        BackupToolService.blLoggedIn = blLoggedIn;
        BackupToolService.iBackupsStarted = 0;
        BackupToolService.blBackupEnds = true;
        String strAction = "com.melrolia.backuptool.background.IBackupService";
        ComponentName component = new ComponentName(strPackage, BackupToolService.class.getName());
        IBinder binder = Robolectric.buildService(BackupToolService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(strAction), component, binder);
        return binder;
    }

    /**
     * The process of a bound service dies: Android tells the connections bound to it and keeps the
     * bindings. Robolectric records no service per connection, so each bound connection is told.
     */
    public static void boundServiceDies(Application app, ComponentName component)
    {
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections())
            connection.onServiceDisconnected(component);
    }

    /**
     * Starts, as Android would, each service of this app that was asked for since the last call;
     * a service that stopped itself is destroyed, and created anew when asked for again.
     */
    public static void runStartedServices(Application app)
    {
        services.values().removeIf(AndroidHost::destroyIfStopped);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName()))
                continue;
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null)
            {
                try
                {
                    controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                }
                catch (ClassNotFoundException e)
                {
                    throw new IllegalStateException(e);
                }
                services.put(component.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            services.values().removeIf(AndroidHost::destroyIfStopped);
        }
    }

    private static boolean destroyIfStopped(ServiceController<? extends Service> controller)
    {
        if (!shadowOf(controller.get()).isStoppedBySelf())
            return false;
        controller.destroy();
        return true;
    }

    /** Runs the main looper and the started services until the condition holds or timeoutMs pass. */
    public static boolean waitFor(Application app, BooleanSupplier condition, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices(app);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > end)
                return false;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
    }
}
