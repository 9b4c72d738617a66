/*
 * Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which no Maven registry serves.
 * Written for this project from location/BGpsManager: fixes from Android's own LocationManager
 * (GPS when enabled, else the network provider), passed on to the registered listeners on the main
 * thread while the BMapManager is started.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MKLocationManager {

    private static final String TAG = "MKLocationManager";

    /** Least time between two fixes, in milliseconds. */
    private static final long MIN_TIME_MS = 5000;

    /** Least move between two fixes, in metres. */
    private static final float MIN_DISTANCE_M = 5;

    private final Context context;

    private final List<LocationListener> listeners = new CopyOnWriteArrayList<>();

    /** True while the BMapManager is started. */
    private boolean resumed;

    /** The Android provider being listened to, null when not listening. */
    private volatile String provider;

    private final android.location.LocationListener androidListener =
            new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            dispatch(location);
        }
    };

    MKLocationManager(Context context) {
        this.context = context;
    }

    /** Registers a listener; it gets fixes while the BMapManager is started. */
    public synchronized boolean requestLocationUpdates(LocationListener listener) {
        if (listener == null) {
            return false;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        update();
        return true;
    }

    public synchronized boolean removeUpdates(LocationListener listener) {
        boolean removed = listeners.remove(listener);
        update();
        return removed;
    }

    synchronized void resume() {
        resumed = true;
        update();
    }

    synchronized void pause() {
        resumed = false;
        update();
    }

    /** Listens to Android exactly while started with at least one listener. */
    private void update() {
        boolean wanted = resumed && !listeners.isEmpty();
        if (wanted && provider == null) {
            listen();
        } else if (!wanted && provider != null) {
            unlisten();
        }
    }

    private void listen() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            Log.w(TAG, "no location service");
            return;
        }
        String name = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            manager.requestLocationUpdates(name, MIN_TIME_MS, MIN_DISTANCE_M, androidListener,
                    Looper.getMainLooper());
            provider = name;
            Log.i(TAG, "listening to " + name);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "cannot listen to " + name, e);
        }
    }

    private void unlisten() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(androidListener);
        }
        provider = null;
    }

    /** Runs on the main thread. */
    private void dispatch(Location location) {
        if (provider == null) {
            return;
        }
        for (LocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }
}
