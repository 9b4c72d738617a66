/*
 * Stand-in for the ksoap2-android library (org.ksoap2.serialization), which no Maven registry
 * serves. Written for this project from WsCaller: writes bodyOut (a SoapObject) as the request
 * Body and hands back the reply's result text.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The reply's result: its text (toString() is the reply string), or null. */
    public Object getResponse() {
        return bodyIn;
    }

    @Override
    protected void writeBody(StringBuilder out) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            throw new IOException("cannot serialize bodyOut of type " + bodyOut.getClass().getName());
        }
        SoapObject operation = (SoapObject) bodyOut;
        boolean qualified = operation.namespace != null && !operation.namespace.isEmpty();
        String tag = qualified ? "n0:" + operation.name : operation.name;
        out.append('<').append(tag);
        if (qualified) {
            out.append(" xmlns:n0=\"").append(escape(operation.namespace, true)).append('"');
        }
        out.append('>');
        for (int i = 0; i < operation.propertyNames.size(); i++) {
            String name = operation.propertyNames.get(i);
            String text = escape(operation.propertyValues.get(i).toString(), false);
            out.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
        }
        out.append("</").append(tag).append('>');
    }
}
