/*
 * Stand-in for the ksoap2-android library (org.ksoap2), which no Maven registry serves.
 * Written for this project: the exception a SOAP Fault reply turns into (WsCaller catches it as
 * an Exception and shows its message).
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring != null && !faultstring.isEmpty() ? faultstring : faultcode);
    }
}
