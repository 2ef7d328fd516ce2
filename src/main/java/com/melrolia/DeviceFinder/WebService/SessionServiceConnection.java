/*
 * Replaces the ksoap2 URL connection with an Apache HttpClient POST. Request headers collect on an
 * HttpPost, openOutputStream buffers the body, and openInputStream sends both and keeps the
 * response for header lookups. Each send builds its own client and shuts it down, so connect and
 * disconnect are empty. SetTimeout must come before openInputStream because the client reads the
 * shared params there.
 */
package com.melrolia.DeviceFinder.WebService;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.ksoap2.transport.AndroidServiceConnection;

public class SessionServiceConnection extends AndroidServiceConnection
{
    private static final String LOG_TAG = "SessionServiceConnection";

    private HttpPost m_postMethod;
    private HttpResponse m_httpResponse;
    private ByteArrayOutputStream m_bufferStream;
    private HttpParams m_httpParams = null;
    private SchemeRegistry m_objRegistry = null;

    public SessionServiceConnection(String url) throws IOException
    {
        super(url);
        m_postMethod = new HttpPost(url);
        // These lifetimes are process-wide, so every later name lookup in the app bypasses the DNS
        // cache, not only this connection's.
        System.setProperty("networkaddress.cache.ttl", "0");
        System.setProperty("networkaddress.cache.negative.ttl", "0");

        m_objRegistry = new SchemeRegistry();
        // Only http on port 80 and https on port 443 are registered; requests to other schemes
        // cannot be executed.
        m_objRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        m_objRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        m_httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(m_httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(m_httpParams, "UTF-8");
    }

    public void connect() throws IOException
    {
    }

    public void disconnect()
    {
    }

    public Header[] GetResponseProperty(String name)
    {
        // Valid only after openInputStream has stored a response.
        return m_httpResponse.getHeaders(name);
    }

    public void setRequestProperty(String name, String value)
    {
        m_postMethod.setHeader(name, value);
    }

    public void RemoveRequestProperty(String name)
    {
        m_postMethod.removeHeaders(name);
    }

    public OutputStream openOutputStream() throws IOException
    {
        m_bufferStream = new ByteArrayOutputStream();
        return m_bufferStream;
    }

    public InputStream openInputStream() throws IOException
    {
        // openOutputStream must run first, since the body comes from its buffer.
        ByteArrayEntity entity = new ByteArrayEntity(m_bufferStream.toByteArray());
        m_postMethod.setEntity(entity);
        // The entity supplies its own length, so the copied Content-Length header is dropped to
        // avoid sending it twice.
        m_postMethod.removeHeaders("Content-Length");
        m_postMethod.removeHeaders("Connection");
        m_postMethod.addHeader("Connection", "Keep-Alive");

        HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(m_httpParams,m_objRegistry),m_httpParams);
        try
        {
            m_httpResponse = httpClient.execute(m_postMethod);
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "openInputStream - Retry " + e.getMessage());
            // A failure of any kind gets one retry after a one-second pause. If the retry throws,
            // that exception leaves this method after the finally block.
            try {Thread.sleep(1000);} catch (InterruptedException ex) {}
            m_httpResponse = httpClient.execute(m_postMethod);
        }
        finally
        {
            // The body is read into memory first: shutting the manager down closes the socket.
            if (m_httpResponse != null && m_httpResponse.getEntity() != null)
                m_httpResponse.setEntity(new BufferedHttpEntity(m_httpResponse.getEntity()));
            httpClient.getConnectionManager().shutdown();
        }

        InputStream stream = null;
        int iHttpStatus = m_httpResponse.getStatusLine().getStatusCode();
        // Any status other than 200, including other 2xx codes, yields null without throwing, and
        // the response is still kept for header lookups.
        if (iHttpStatus != HttpStatus.SC_OK)
        {
            Log.e(LOG_TAG, "openInputStream - StatusCode: " + String.valueOf(iHttpStatus));
        }
        else
        {
            stream = m_httpResponse.getEntity().getContent();
        }
        return stream;
    }

    public void SetTimeout(int iTimeout)
    {
        HttpConnectionParams.setConnectionTimeout(m_httpParams, iTimeout);
        HttpConnectionParams.setSoTimeout(m_httpParams, iTimeout);
    }
}
