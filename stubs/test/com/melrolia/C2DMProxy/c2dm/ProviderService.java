// Stand-in for the C2DM proxy app's account provider (another program, not part of this project):
// it answers IAccountProvider with the account state a test or the start gives it.
package com.melrolia.C2DMProxy.c2dm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ProviderService extends Service
{
    public static String strPassword = "";
    public static String strCookie = "";
    public static boolean blActivated = true;

    final IAccountProvider.Stub m_objBinder = new IAccountProvider.Stub()
    {
        public String GetUserPassword()
        {
            return strPassword;
        }

        public boolean IsUserActivated()
        {
            return IsUserActivatedInternal();
        }

        public String GetUserCookieContainer()
        {
            return strCookie;
        }
    };

    // The app looks for this method to tell a proxy that knows activation from an older one
    boolean IsUserActivatedInternal()
    {
        return blActivated;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return m_objBinder;
    }
}
