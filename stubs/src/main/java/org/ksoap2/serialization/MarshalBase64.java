/*
 * Stand-in for the ksoap2-android library (org.ksoap2.serialization), which no Maven registry
 * serves. Written for this project from WsCaller: registered on an envelope, it lets byte[]
 * property values be written as Base64 text.
 */
package org.ksoap2.serialization;

import java.util.Base64;

public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMarshal(this);
    }

    String write(byte[] value) {
        return Base64.getEncoder().encodeToString(value);
    }
}
