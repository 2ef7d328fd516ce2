// Stand-in for the ksoap2 library, written for this project. It holds only the members the app
// calls; it is not the real ksoap2 code.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Custom (de)serializer for one Java type, registered with SoapSerializationEnvelope.addMapping.
 * This stand-in only calls writeInstance (while writing a request property of the mapped class).
 */
public interface Marshal
{
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException;

    /** Writes the content of the property element (the element itself is already open). */
    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
