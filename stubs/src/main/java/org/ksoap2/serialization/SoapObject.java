/*
 * Stand-in for the ksoap2-android library (org.ksoap2.serialization), which no Maven registry
 * serves. Written for this project from WsCaller: the operation element of a request, with its
 * namespace, name and ordered properties.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;

    final String name;

    final List<String> propertyNames = new ArrayList<>();

    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
