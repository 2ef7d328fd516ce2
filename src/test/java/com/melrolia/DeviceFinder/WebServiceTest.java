/*
 * Calls the app's login, server-push and ping web-service classes against the test server at the
 * stored entry URL. Each test checks the result strings each call returns and what the server
 * recorded.
 */
package com.melrolia.DeviceFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrolia.DeviceFinder.Services.DeviceFinderWebService;
import com.melrolia.DeviceFinder.Services.DictionaryEntry;
import com.melrolia.DeviceFinder.Services.LoginWebService;
import com.melrolia.DeviceFinder.Services.PingWebService;
import com.melrolia.DeviceFinder.WebService.ServerProperty;

import java.net.ServerSocket;

import org.junit.Test;

/** Each web-service class through the app's WebService code and the SOAP client to the server stand-in. */
public class WebServiceTest extends AppTestBase
{
    private String url(String strService)
    {
        // The URL is the entry server URL from ServerProperty with the service file name appended.
        return ServerProperty.GetEnrtyServerURL(app, true) + strService;
    }

    @Test
    public void loginServiceRegistersSignsInAndListsServiceURLs()
    {
        LoginWebService login = new LoginWebService(url("login.asmx"));
        assertEquals("Success", login.AccountRegister("me@example.com", "pw", null));
        // Registering an existing account with another password returns AccountExist and leaves
        // the stored password unchanged.
        assertEquals("AccountExist", login.AccountRegister("me@example.com", "other", null));
        assertEquals("pw", server.passwordOf("me@example.com"));

        assertEquals("CheckAccountFail", login.SetAccount("me@example.com", "wrong"));
        assertEquals("Success", login.SetAccount("me@example.com", "pw"));
        assertTrue(login.GetCookieContainer().startsWith("ASP.NET_SessionId="));
        // the session cookie goes back with the next call: the mail goes to the signed-in account
        assertEquals("Success", login.SendMailToSelf("Subject", "Body"));
        assertEquals("me@example.com", server.mails().get(0).to);

        DictionaryEntry<String, String>[] aryURL = login.GetServiceURL();
        // The entries are keyed by service name, and each value is the server URL plus the service
        // file name.
        assertEquals("Login", aryURL[0].GetKey());
        assertEquals(server.getUrl() + "Login.asmx", aryURL[0].GetValue());
        assertEquals("ServerPush", aryURL[1].GetKey());
    }

    @Test
    public void deviceFinderServiceBindsQueriesAndReports() throws Exception
    {
        DeviceFinderWebService push = new DeviceFinderWebService(url("ServerPush.asmx"));
        // An unbound IMEI gives "NoAccount". After AddIMEIAccount the same query returns the bound
        // account.
        assertEquals("NoAccount", push.QueryIMEIAccount("123.456", ""));
        assertEquals("Success", push.AddIMEIAccount("123.456", "me@example.com", "Model", "ID"));
        assertEquals("me@example.com", push.QueryIMEIAccount("123.456", ""));

        push.showLocation("25.0", "121.5", "guid-1", "123.456");
        // The report is awaited on the server for up to 5000 ms. Its props are keyed by the SOAP
        // parameter names.
        java.util.Map<String, String> report = server.waitForReport("showLocation", 5000).props;
        assertEquals("guid-1", report.get("strGUID"));
        assertEquals("121.5", report.get("strlongitude"));
    }

    @Test
    public void pingMeasuresAReachableServerOnly() throws Exception
    {
        assertTrue(new PingWebService(url("Login.asmx")).Ping() < Long.MAX_VALUE);
        int iPort;
        try (ServerSocket socket = new ServerSocket(0)) { iPort = socket.getLocalPort(); }
        // An unreachable server gives Long.MAX_VALUE from Ping, and a query to it returns null
        // instead of throwing.
        assertEquals(Long.MAX_VALUE, new PingWebService("http://127.0.0.1:" + iPort + "/Login.asmx").Ping());
        assertNull(new DeviceFinderWebService("http://127.0.0.1:" + iPort + "/ServerPush.asmx").QueryIMEIAccount("1", ""));
    }
}
