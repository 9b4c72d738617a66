/*
 * Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which no Maven registry serves.
 * Written for this project from location/BGpsManager: reverse geocoding with Android's Geocoder on
 * a worker thread; the answer goes to the MKSearchListener on the main thread.
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MKSearch {

    /** onGetAddrResult error: the device has no geocoding backend. */
    public static final int ERROR_NO_GEOCODER = 1;

    /** onGetAddrResult error: the geocoding backend could not be reached. */
    public static final int ERROR_NETWORK = 2;

    /** onGetAddrResult error: no address for the point. */
    public static final int ERROR_RESULT_NOT_FOUND = 3;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "MKSearch-geocoder");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BMapManager manager;

    private MKSearchListener listener;

    /** Used on the worker thread only. */
    private Geocoder geocoder;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        if (manager == null || listener == null) {
            return false;
        }
        this.manager = manager;
        this.listener = listener;
        geocoder = new Geocoder(manager.getContext(), Locale.getDefault());
        return true;
    }

    /**
     * Starts looking up the address of a point. Returns 0 when the lookup started, -1 when this
     * search is not initialised or the point is null; the answer arrives in onGetAddrResult.
     */
    @SuppressWarnings("deprecation") // the blocking getFromLocation is meant for worker threads
    public int reverseGeocode(GeoPoint point) {
        if (manager == null || listener == null || point == null) {
            return -1;
        }
        Geocoder coder = geocoder;
        MKSearchListener target = listener;
        double latitude = point.getLatitudeE6() / 1E6;
        double longitude = point.getLongitudeE6() / 1E6;
        WORKER.execute(() -> {
            MKAddrInfo info = null;
            int error;
            try {
                if (!Geocoder.isPresent()) {
                    error = ERROR_NO_GEOCODER;
                } else {
                    List<Address> found = coder.getFromLocation(latitude, longitude, 1);
                    String text = found == null || found.isEmpty() ? "" : describe(found.get(0));
                    if (text.isEmpty()) {
                        error = ERROR_RESULT_NOT_FOUND;
                    } else {
                        info = new MKAddrInfo();
                        info.strAddr = text;
                        error = 0;
                    }
                }
            } catch (IOException e) {
                error = ERROR_NETWORK;
            } catch (IllegalArgumentException e) {
                error = ERROR_RESULT_NOT_FOUND;
            }
            MKAddrInfo result = info;
            int code = error;
            mainHandler.post(() -> target.onGetAddrResult(result, code));
        });
        return 0;
    }

    /** The address lines joined, or when there are none the parts from province down to number. */
    private static String describe(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line != null && !line.trim().isEmpty()) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(line.trim());
            }
        }
        if (text.length() > 0) {
            return text.toString();
        }
        String previous = null;
        for (String part : new String[] {address.getAdminArea(), address.getSubAdminArea(),
                address.getLocality(), address.getSubLocality(), address.getThoroughfare(),
                address.getSubThoroughfare()}) {
            // A city that is its own province (e.g. Beijing) is named once.
            if (part != null && !part.isEmpty() && !part.equals(previous)) {
                text.append(part);
                previous = part;
            }
        }
        return text.toString();
    }
}
