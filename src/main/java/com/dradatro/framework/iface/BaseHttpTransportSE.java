package com.dradatro.framework.iface;

import org.ksoap2.transport.HttpTransportSE;

/**
 * 带超时的WebService传输
 */
public class BaseHttpTransportSE extends HttpTransportSE {

    /**
     * The timeout goes straight to the ksoap2 transport; nothing else is added here.
     */
    public BaseHttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }
}
