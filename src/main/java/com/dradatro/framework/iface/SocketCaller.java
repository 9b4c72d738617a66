package com.dradatro.framework.iface;

/**
 * Socket接口调用类
 */
public class SocketCaller {
}
