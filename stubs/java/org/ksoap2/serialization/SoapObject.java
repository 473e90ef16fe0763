/*
 * Stand-in for ksoap2's SoapObject: an element with a namespace, a name and ordered properties.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds properties in insertion order; addProperty(name, value) leaves the type null here, whereas
 * ksoap2 sets it from the value's class.
 */
public class SoapObject {

    protected final String namespace;
    protected final String name;
    protected final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo p = new PropertyInfo();
        p.setName(name);
        p.setValue(value);
        return addProperty(p);
    }

    public String getNamespace() { return namespace; }

    public String getName() { return name; }

    public int getPropertyCount() { return properties.size(); }

    public PropertyInfo getPropertyInfo(int index) { return properties.get(index); }

    public Object getProperty(int index) { return properties.get(index).getValue(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) sb.append(p.getName()).append('=').append(p.getValue()).append("; ");
        return sb.append('}').toString();
    }
}
