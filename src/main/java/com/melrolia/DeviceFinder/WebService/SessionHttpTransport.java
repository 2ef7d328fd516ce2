/*
 * Extends the ksoap2 Android transport so that each request goes through a new
 * SessionServiceConnection. That connection carries a session cookie, extra headers and a timeout,
 * which callers set before calling and getServiceConnection copies onto it. After a call, the
 * session and length getters read headers from that last connection. CallForResponse posts the
 * envelope itself and returns the raw body stream without parsing it.
 */
package com.melrolia.DeviceFinder.WebService;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public class SessionHttpTransport extends AndroidHttpTransport
{
    private static final String LOG_TAG = "SessionHttpTransport";

    /**
     * This is replaced on every getServiceConnection call, so the header getters describe only the
     * latest request.
     */
    private SessionServiceConnection m_objConnection;
    private String m_strSessionID = "";
    private List<BasicHeader> m_lsHeader = new ArrayList<BasicHeader>();
    private int m_iTimeout = 0;

    public SessionHttpTransport(String url)
    {
        super(url);
    }

    /**
     * The timeout, cookie and extra headers are applied in that order. Since setRequestProperty
     * replaces same-named headers, an extra header named Cookie would override the session value.
     */
    protected ServiceConnection getServiceConnection() throws IOException
    {
        m_objConnection = new SessionServiceConnection(this.url);
        m_objConnection.SetTimeout(m_iTimeout);
        if(m_strSessionID != "")
        {
            m_objConnection.setRequestProperty("Cookie", m_strSessionID);
        }
        else
        {
            m_objConnection.RemoveRequestProperty("Cookie");
        }
        for (int iLoop = 0; iLoop < m_lsHeader.size(); iLoop++)
        {
            m_objConnection.setRequestProperty(m_lsHeader.get(iLoop).getName(), m_lsHeader.get(iLoop).getValue());
        }
        return m_objConnection;
    }

    public String GetSessionID()
    {
        Header[] objHeader = null;
        if (m_objConnection != null)
        {
            // Only the first Set-Cookie header is used, with its whole value.
            objHeader = m_objConnection.GetResponseProperty("Set-Cookie");
            if (objHeader.length > 0)
            {
                return objHeader[0].getValue();
            }
        }
        return "";
    }

    public void SetSessionID(String strSessionID)
    {
        m_strSessionID = strSessionID;
    }

    public boolean AddHeader(String strKey, String strValue)
    {
        return m_lsHeader.add(new BasicHeader(strKey, strValue));
    }

    public void ClearHeader()
    {
        m_lsHeader.clear();
    }

    public void SetTimeout(int iTimeout)
    {
        m_iTimeout = iTimeout;
    }

    public long GetResponseLength()
    {
        Header[] objHeader = null;
        if (m_objConnection != null)
        {
            objHeader = m_objConnection.GetResponseProperty("Content-Length");
            if (objHeader.length > 0)
            {
                // The header text is trimmed and parsed, so a non-numeric value throws
                // NumberFormatException.
                return Long.parseLong(objHeader[0].getValue().trim());
            }
        }
        return 0;
    }

    public long GetTotalLength()
    {
        Header[] objHeader = null;
        if (m_objConnection != null)
        {
            objHeader = m_objConnection.GetResponseProperty("Total-Length");
            if (objHeader.length > 0)
            {
                return Long.parseLong(objHeader[0].getValue().trim());
            }
        }
        return 0;
    }

    public InputStream CallForResponse(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
    {
        // A missing action is sent as a pair of empty quotes.
        if (soapAction == null) soapAction = "\"\"";
        byte[] aryData = createRequestData(envelope);
        ServiceConnection connection = getServiceConnection();
        // connect and disconnect do nothing in SessionServiceConnection, so the disconnect in
        // finally leaves the returned stream readable. The request is actually sent in
        // openInputStream.
        connection.connect();
        InputStream streamInput = null;
        try
        {
            connection.setRequestProperty("User-Agent", "kSOAP/2.0");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestProperty("Connection", "close");
            // SessionServiceConnection removes this length again before sending and swaps the
            // Connection value for Keep-Alive.
            connection.setRequestProperty("Content-Length", ""+aryData.length);
            connection.setRequestMethod("POST");
            OutputStream streamOutput = connection.openOutputStream();
            streamOutput.write(aryData, 0, aryData.length);
            streamOutput.flush();
            streamOutput.close();
            try
            {
                // A non-200 answer does not throw here; the stream comes back null, and so does
                // this method.
                streamInput = connection.openInputStream();
            }
            catch (IOException e)
            {
                Log.e(LOG_TAG, "CallForResponse - Exception " + e.getMessage());
                streamInput = connection.getErrorStream();
                if (streamInput == null)
                {
                    connection.disconnect();
                    throw e;
                }
            }
        }
        finally
        {
            connection.disconnect();
        }
        return streamInput;
    }
}
