/*
 * Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which no Maven registry serves.
 * Written for this project from location/BGpsManager: the callbacks MKSearch answers on (on the
 * main thread); BGpsManager implements all five.
 */
package com.baidu.mapapi;

public interface MKSearchListener {

    /**
     * error is 0 on success (res then holds the address), otherwise one of MKSearch's ERROR_
     * codes and res is null.
     */
    void onGetAddrResult(MKAddrInfo res, int error);

    void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

    void onGetPoiResult(MKPoiResult res, int type, int error);

    void onGetTransitRouteResult(MKTransitRouteResult res, int error);

    void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);
}
