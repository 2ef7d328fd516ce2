// Stand-in for the ksoap2 library, written for this project. It holds only the members the app
// calls; it is not the real ksoap2 code.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a SoapObject request as document/literal XML and reads the reply into SoapObjects.
 *
 * Reply mapping: an element with child elements becomes a SoapObject whose properties are the
 * children in document order; an element with xsi:nil="true" becomes a null value; any other
 * element is a leaf holding its text ("" when empty). A leaf typed xsi:type="xsd:string" (as .NET
 * writes object-typed fields such as DictionaryEntry's Key and Value) is read as a String; an
 * untyped leaf (such as Status) is a SoapPrimitive.
 */
public class SoapSerializationEnvelope extends SoapEnvelope
{
    /** .NET style: argument elements are written in the operation's namespace. */
    public boolean dotNet;

    private final Map<Class<?>, Marshal> marshals = new HashMap<Class<?>, Marshal>();
    private String faultString;

    public SoapSerializationEnvelope(int version)
    {
        super(version);
    }

    /**
     * Values of class clazz are written by marshal.writeInstance. The XML type name and namespace
     * are accepted for compatibility but not used, since no xsi:type attributes are written.
     */
    public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal)
    {
        marshals.put(clazz, marshal);
    }

    public void setOutputSoapObject(Object soapObject)
    {
        bodyOut = soapObject;
    }

    /**
     * The first property of bodyIn (the XxxResult element of a XxxResponse), bodyIn itself when it
     * is not a SoapObject, or null when there is nothing. Throws for a SOAP Fault reply.
     */
    public Object getResponse() throws IOException
    {
        if (faultString != null)
            throw new IOException("SOAP Fault: " + faultString);
        if (bodyIn instanceof SoapObject)
        {
            SoapObject body = (SoapObject) bodyIn;
            return body.getPropertyCount() == 0 ? null : body.getProperty(0);
        }
        return bodyIn;
    }

    // ---- writing ----

    protected void writeBody(XmlSerializer writer) throws IOException
    {
        if (bodyOut == null)
            return;
        if (!(bodyOut instanceof SoapObject))
            throw new IOException("Cannot write body of type " + bodyOut.getClass().getName());
        SoapObject request = (SoapObject) bodyOut;
        String namespace = request.getNamespace();
        if (dotNet)
            writer.setPrefix("", namespace);   // <Op xmlns="ns"> with unprefixed children
        else if (namespace.length() > 0)
            writer.setPrefix("n0", namespace); // <n0:Op xmlns:n0="ns"> with unqualified children
        writer.startTag(namespace, request.getName());
        writeProperties(writer, request);
        writer.endTag(namespace, request.getName());
    }

    private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException
    {
        String namespace = dotNet ? object.getNamespace() : "";
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < object.getPropertyCount(); i++)
        {
            object.getPropertyInfo(i, info);
            writer.startTag(namespace, info.name);
            Object value = info.value;
            Marshal marshal = value == null ? null : marshals.get(value.getClass());
            if (value == null)
                writer.attribute(xsi, "nil", "true");
            else if (marshal != null)
                marshal.writeInstance(writer, value);
            else if (value instanceof SoapObject)
                writeProperties(writer, (SoapObject) value);
            else
                writer.text(value.toString());
            writer.endTag(namespace, info.name);
        }
    }

    // ---- reading ----

    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        faultString = null;
        if (parser.nextTag() == XmlPullParser.END_TAG)
            return; // empty Body
        boolean fault = "Fault".equals(parser.getName()) && env.equals(parser.getNamespace());
        bodyIn = readElement(parser);
        if (fault)
        {
            Object text = bodyIn instanceof SoapObject ? ((SoapObject) bodyIn).getProperty("faultstring") : null;
            faultString = text == null ? "(no faultstring)" : text.toString();
            throw new IOException("SOAP Fault: " + faultString);
        }
    }

    /** Reads the element the parser is on (through its end tag) into a value; see class comment. */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        String nil = parser.getAttributeValue(xsi, "nil");
        boolean isNil = "true".equals(nil) || "1".equals(nil);
        String type = parser.getAttributeValue(xsi, "type");
        boolean isString = type != null && type.endsWith(":string")
                && xsd.equals(parser.getNamespace(type.substring(0, type.indexOf(':'))));

        SoapObject object = new SoapObject(namespace, name);
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next())
        {
            if (event == XmlPullParser.START_TAG)
            {
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            }
            else if (event == XmlPullParser.TEXT)
                text.append(parser.getText());
            else if (event == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("Unexpected end of document in <" + name + ">");
        }

        if (isNil)
            return null;
        if (object.getPropertyCount() > 0)
            return object;
        return isString ? text.toString() : new SoapPrimitive(namespace, name, text.toString());
    }
}
