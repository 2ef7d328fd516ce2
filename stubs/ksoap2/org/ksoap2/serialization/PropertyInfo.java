// Stand-in for the ksoap2 library, written for this project. It holds only the members the app
// calls; it is not the real ksoap2 code.
package org.ksoap2.serialization;

/** Name, namespace and value of one SoapObject property. */
public class PropertyInfo
{
    public String name;
    public String namespace;
    public Object value;

    public Object getValue()
    {
        return value;
    }

    public String toString()
    {
        return name + "=" + value;
    }
}
