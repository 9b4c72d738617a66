/*
 * Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which no Maven registry serves.
 * Written for this project from location/BGpsManager: what MKLocationManager calls with each new
 * fix (on the main thread).
 */
package com.baidu.mapapi;

public interface LocationListener {

    void onLocationChanged(android.location.Location location);
}
