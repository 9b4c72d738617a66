/*
 * Stand-in for the ksoap2-android library (org.ksoap2.serialization), which no Maven registry
 * serves. Written for this project from WsCaller, which registers it on its envelope; WsCaller's
 * only property is a String (ZLibUtils.compress gives a String), so there is nothing to marshal.
 */
package org.ksoap2.serialization;

public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
    }
}
