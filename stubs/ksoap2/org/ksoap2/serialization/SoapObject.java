// Stand-in for the ksoap2 library, written for this project. It holds only the members the app
// calls; it is not the real ksoap2 code.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A named element with an ordered list of named properties. Used both for requests (operation
 * name + arguments) and for complex elements of a reply. A property value may be null.
 */
public class SoapObject
{
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name)
    {
        this.namespace = namespace == null ? "" : namespace;
        this.name = name;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String getName()
    {
        return name;
    }

    /** Appends a property (names may repeat); returns this for chaining. */
    public SoapObject addProperty(String name, Object value)
    {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.namespace = namespace;
        info.value = value;
        properties.add(info);
        return this;
    }

    public int getPropertyCount()
    {
        return properties.size();
    }

    public Object getProperty(int index)
    {
        return properties.get(index).value;
    }

    /** Value of the first property with this name, or null when there is none. */
    public Object getProperty(String name)
    {
        for (PropertyInfo info : properties)
        {
            if (info.name.equals(name))
                return info.value;
        }
        return null;
    }

    /** Copies name, namespace and value of property index into info. */
    public void getPropertyInfo(int index, PropertyInfo info)
    {
        PropertyInfo source = properties.get(index);
        info.name = source.name;
        info.namespace = source.namespace;
        info.value = source.value;
    }

    public String toString()
    {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties)
            text.append(info.name).append('=').append(info.value).append("; ");
        return text.append('}').toString();
    }
}
