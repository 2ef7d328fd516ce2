/*
 * Serializes an object array for ksoap2 by writing each element as a string element with an empty
 * namespace. WebService registers it for String[] itself, so only writing is used and reading
 * yields null.
 */
package com.melrolia.DeviceFinder.WebService;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalArray implements Marshal
{
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException
	{
		//Implement if needed.
		return null;
	}

	public void register(SoapSerializationEnvelope cm)
	{
	    //Implement if needed.
	}

	public void writeInstance(XmlSerializer writer, Object instance) throws IOException
	{
	    // The cast throws ClassCastException for anything that is not an object array.
	    Object[] aryCurrent = (Object[]) instance;

	    for (int iLoop = 0 ; iLoop < aryCurrent.length;iLoop++)
	    {
	        // A null element throws NullPointerException here. A non-String element stops with the
	        // exception below after earlier elements are already written.
	        if(aryCurrent[iLoop].getClass() == String.class)
	        {
	            // Write properties into XML
	            String strTag = "string";
	            writer.startTag("", strTag);
	            writer.text(aryCurrent[iLoop].toString());
	            writer.endTag("", strTag);
	        }
	        else
	        {
	            throw new RuntimeException("Cannot serialize: " + aryCurrent[iLoop].getClass().getName());
	        }
	    }
	}
}
