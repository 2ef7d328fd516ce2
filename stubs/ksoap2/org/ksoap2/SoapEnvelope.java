// Stand-in for the ksoap2 library, written for this project. It holds only the members the app
// calls (plus the few the other stand-in classes need); it is not the real ksoap2 code.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope: writes Envelope/Header/Body around bodyOut and, when reading a reply,
 * finds the Body and hands its content to parseBody, which fills bodyIn.
 */
public abstract class SoapEnvelope
{
    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public int version;
    public String env = ENV;
    public String enc = ENC;
    public String xsi = XSI;
    public String xsd = XSD;

    /** The outgoing body content (the request object). */
    public Object bodyOut;
    /** The parsed first element of the reply Body, or null before a call. */
    public Object bodyIn;

    public SoapEnvelope(int version)
    {
        if (version != VER11)
            throw new IllegalArgumentException("Only SoapEnvelope.VER11 is supported: " + version);
        this.version = version;
    }

    /** Writes the whole envelope. Prefixes follow the usual ksoap style: v, i, d, c. */
    public void write(XmlSerializer writer) throws IOException
    {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Header");
        writer.endTag(env, "Header");
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    /**
     * Reads a reply: skips everything up to the Body start tag, then calls parseBody with the
     * parser positioned on it. A reply without a Body is an IOException.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        bodyIn = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName()) && env.equals(parser.getNamespace()))
            {
                parseBody(parser);
                return;
            }
        }
        throw new IOException("No SOAP Body in the response");
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    /** Called with the parser on the Body start tag. */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
