/*
 * Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which no Maven registry serves.
 * Written for this project from location/BGpsManager: holds the context and the location manager;
 * start/stop turn listening on and off.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private final Context context;

    private MKLocationManager locationManager;

    public BMapManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Sets the manager up. The key and the general listener belong to Baidu's online service,
     * which this stand-in does not use (locations and addresses come from Android itself).
     */
    public boolean init(String key, Object generalListener) {
        if (locationManager == null) {
            locationManager = new MKLocationManager(context);
        }
        return true;
    }

    /** Lets registered location listeners receive fixes. */
    public boolean start() {
        if (locationManager == null) {
            return false;
        }
        locationManager.resume();
        return true;
    }

    /** Stops fixes; registered listeners stay registered and get fixes again after start(). */
    public boolean stop() {
        if (locationManager == null) {
            return false;
        }
        locationManager.pause();
        return true;
    }

    /** The location manager, or null before init. */
    public MKLocationManager getLocationManager() {
        return locationManager;
    }

    Context getContext() {
        return context;
    }
}
