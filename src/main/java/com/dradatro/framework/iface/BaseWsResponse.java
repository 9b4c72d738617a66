/*
 * Carries the result of one web service call: header values and fault information set by the
 * response parsers, or by WsCaller on a local failure, plus a map of body values keyed by element
 * name.
 */
package com.dradatro.framework.iface;

import java.util.HashMap;

/**
 * 接口响应基类
 */
public class BaseWsResponse {

    protected String time;// 服务器时间

    protected String faultCode;// 调用错误类型

    protected String faultDesc;// 调用错误描述

    protected String servCode;// 服务编码

    protected Throwable throwable;// 服务异常

    // 存放服务回传数据的HashMap
    protected HashMap<String, Object> hashMap = new HashMap<String, Object>();

    /**
     * Returns the live map, not a copy, and parsers and DictionaryBO put and read entries through
     * it.
     */
    public HashMap<String, Object> getHashMap() {
        return hashMap;
    }

    public String getFaultDesc() {
        return faultDesc;
    }

    public void setFaultDesc(String faultDesc) {
        this.faultDesc = faultDesc;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public String getTime() {
        return time;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
