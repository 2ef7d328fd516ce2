// Stand-in for the ksoap2 library, written for this project. It holds only the members the app
// calls; it is not the real ksoap2 code.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** One HTTP request/response exchange, as used by AndroidHttpTransport.call. */
public interface ServiceConnection
{
    void connect() throws IOException;

    void disconnect();

    void setRequestProperty(String name, String value);

    void setRequestMethod(String method) throws IOException;

    OutputStream openOutputStream() throws IOException;

    InputStream openInputStream() throws IOException;

    /** The error body of a failed request, or null when there is none. */
    InputStream getErrorStream();
}
