// Stand-in for the ksoap2 library, written for this project. It holds only the members the app
// calls; it is not the real ksoap2 code.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Sends a SOAP 1.1 envelope by HTTP POST and parses the reply into envelope.bodyIn. Subclasses
 * may supply their own connection through getServiceConnection.
 */
public class AndroidHttpTransport
{
    protected String url;

    public AndroidHttpTransport(String url)
    {
        this.url = url;
    }

    /**
     * Posts envelope.bodyOut with the given SOAPAction and parses the reply into the envelope.
     * Throws an IOException when the request fails with no readable body, and for a SOAP Fault.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
    {
        if (soapAction == null)
            soapAction = "";
        if (!soapAction.startsWith("\""))
            soapAction = "\"" + soapAction + "\"";

        byte[] request = createRequestData(envelope);
        ServiceConnection connection = getServiceConnection();
        try
        {
            connection.setRequestProperty("User-Agent", "kSOAP/2.0");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("Content-Length", String.valueOf(request.length));
            connection.setRequestMethod("POST");
            connection.connect();

            OutputStream out = connection.openOutputStream();
            out.write(request, 0, request.length);
            out.flush();
            out.close();

            InputStream in;
            IOException failure = null;
            try
            {
                in = connection.openInputStream();
            }
            catch (IOException e)
            {
                in = null;
                failure = e;
            }
            if (in == null)
                in = connection.getErrorStream();
            if (in == null)
                throw failure != null ? failure : new IOException("HTTP request failed");

            try
            {
                XmlPullParser parser = newFactory().newPullParser();
                parser.setInput(in, null);
                envelope.parse(parser);
            }
            finally
            {
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    /** The envelope as UTF-8 XML (no XML declaration). */
    protected byte[] createRequestData(SoapEnvelope envelope) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XmlSerializer writer;
        try
        {
            writer = newFactory().newSerializer();
        }
        catch (XmlPullParserException e)
        {
            throw new IOException("No XML serializer: " + e.getMessage(), e);
        }
        writer.setOutput(bytes, "UTF-8");
        envelope.write(writer);
        writer.flush();
        return bytes.toByteArray();
    }

    protected ServiceConnection getServiceConnection() throws IOException
    {
        return new AndroidServiceConnection(url);
    }

    /** XmlPullParserFactory works both on Android/Robolectric and on a plain JVM. */
    private static XmlPullParserFactory newFactory() throws XmlPullParserException
    {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }
}
