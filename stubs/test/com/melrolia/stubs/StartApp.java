// The start (host side, not project code): launches DeviceFinderActivity under Robolectric through
// its launcher intent, with the C2DM proxy stand-in installed and the server URL setting pointed at
// the stand-in server (or at -Dserver.url), and prints the text of each visible view of the screen
// the app comes up with. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.melrolia.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrolia.DeviceFinder.DeviceFinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTargetSdkContext.class, ShadowPrivilegedPolicy.class, ShadowSmsOnDefaultSim.class})
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        SoapServerStandIn server = null;
        String strURL = System.getProperty("server.url");
        if (strURL == null)
        {
            server = new SoapServerStandIn(0).start();
            strURL = server.getUrl();
        }
        AndroidHost.setUpPhone(app, strURL);
        AndroidHost.installC2DMProxy(app, System.getProperty("account"), System.getProperty("password", ""), true);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(DeviceFinderActivity.class, launcher).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View first = content.getChildAt(0);
        AndroidHost.waitFor(app, () -> content.getChildAt(0) != first, 20000);
        System.out.println("Server: " + strURL);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(content);
        if (server != null)
            server.stop();
    }

    private static void print(View view)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            String strId = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println("  " + strId + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
