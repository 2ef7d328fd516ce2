// Stand-in for the ksoap2 library, written for this project. It holds only the members the app
// calls; it is not the real ksoap2 code.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * ServiceConnection over java.net.HttpURLConnection. The constructor only prepares the
 * connection; nothing goes over the network before connect/openOutputStream.
 */
public class AndroidServiceConnection implements ServiceConnection
{
    private final HttpURLConnection connection;

    public AndroidServiceConnection(String url) throws IOException
    {
        URLConnection opened = new URL(url).openConnection();
        if (!(opened instanceof HttpURLConnection))
            throw new IOException("Not an HTTP URL: " + url);
        connection = (HttpURLConnection) opened;
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
    }

    public void connect() throws IOException
    {
        connection.connect();
    }

    public void disconnect()
    {
        connection.disconnect();
    }

    public void setRequestProperty(String name, String value)
    {
        connection.setRequestProperty(name, value);
    }

    public void setRequestMethod(String method) throws IOException
    {
        connection.setRequestMethod(method);
    }

    public OutputStream openOutputStream() throws IOException
    {
        return connection.getOutputStream();
    }

    /** Throws an IOException for an HTTP error status; the body is then in getErrorStream. */
    public InputStream openInputStream() throws IOException
    {
        return connection.getInputStream();
    }

    public InputStream getErrorStream()
    {
        return connection.getErrorStream();
    }
}
