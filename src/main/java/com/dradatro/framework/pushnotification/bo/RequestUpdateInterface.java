/*
 * request takes a parameter map and returns null for any input, including a null map.
 */
package com.dradatro.framework.pushnotification.bo;

import com.dradatro.framework.iface.BaseWsResponse;

import java.util.HashMap;

public class RequestUpdateInterface {
    public BaseWsResponse request(HashMap<String, Object> requestParameter) {
        return null;
    }

}
