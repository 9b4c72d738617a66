/*
 * Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which no Maven registry serves.
 * Written for this project from location/BGpsManager: the result of a reverse geocode, handed to
 * MKSearchListener.onGetAddrResult.
 */
package com.baidu.mapapi;

public class MKAddrInfo {

    /** The address as one line of text. */
    public String strAddr;
}
