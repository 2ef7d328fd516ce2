/*
 * Builds and stores the server base URL in the private "ServerProperty" preferences under key URL,
 * falling back to a default from CDAHandler. Also supplies the SOAP namespace and login values.
 */
package com.melrolia.DeviceFinder.WebService;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrolia.DeviceFinder.CDAHandler;

public class ServerProperty
{
    public static String GetNamespace()
    {
        return "http://devicefinder.example/";
    }
    public static String GetDefaultEnrtyServerURL(Context context)
    {
    	return CDAHandler.GetServerURL(context, "http://192.168.1.1/");
    }
    public static void SetEnrtyServerURL(Context context,String strEnrtyServerURL)
    {
        SharedPreferences objStoredFile = context.getSharedPreferences("ServerProperty", Context.MODE_PRIVATE);
        String strUrl = strEnrtyServerURL.trim();
        if (!(strUrl.toLowerCase().startsWith("http://")) && !(strUrl.toLowerCase().startsWith("https://")))
            strUrl = "http://" + strUrl;
        if (!(strUrl.endsWith("/")))
            strUrl = strUrl + "/";

        // Removing the key when the value equals the default lets later reads follow the default
        // rather than a stored copy.
        if (strUrl.compareTo(ServerProperty.GetDefaultEnrtyServerURL(context)) == 0)
            objStoredFile.edit().remove("URL").commit();
        else
            objStoredFile.edit().putString("URL",strUrl).commit();
    }
    public static String GetEnrtyServerURL(Context context, boolean blSiteOnly)
    {
        String strEnrtyServerURL = context.getSharedPreferences("ServerProperty", Context.MODE_PRIVATE).getString("URL","");
        if (strEnrtyServerURL == "")
            strEnrtyServerURL = GetDefaultEnrtyServerURL(context);
        if (!blSiteOnly)
            strEnrtyServerURL += "Login.asmx";
        return strEnrtyServerURL;

    }
    public static String GetUserID()
    {
        return "USER_ID_PLACEHOLDER";
    }
    public static String GetPassword()
    {
        return "PASSWORD_PLACEHOLDER";
    }
}
