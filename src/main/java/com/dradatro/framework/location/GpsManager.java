package com.dradatro.framework.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Android自带定位（mapSP为google时使用），与BGpsManager相同：定位结果放入Session并广播。
 * Process-wide singleton; getInstance is not synchronized, so it must be first called from one
 * thread.
 */
public class GpsManager {

	private static GpsManager instance = null;
	private LocationManager locationManager;
	private MyLocationListener locationListener;
	private Context mContext;
	private static String TAG = "Google_GPS";
	private boolean isStarted;
	private Handler handler;
	/**
	 * Up to six decimals with a dot, trailing zeros dropped, for example 23.1200001 becomes 23.12.
	 */
	private static DecimalFormat df = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));

	private Location currentLocation;

	// 禁止实例化
	private GpsManager() {
	};

	public static GpsManager getInstance() {
		if (instance == null) {
			instance = new GpsManager();
		}
		return instance;
	}

	/**
	 * 创建GPS对象
	 * 
	 * @param mContext
	 */
	public void create(Context mContext) {
		// Only the first context is kept; later calls are ignored.
		if (null != this.mContext) {
			return;
		}
		this.mContext = mContext;
		// The application's manager, the same one LocationUtils.isProviderEnabled asks.
		locationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
		handler = new Handler();
	}

	/**
	 * 开始定位
	 */
	public void start() {
		// Posted to the thread that called create, so fixes arrive on that thread's looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// isStarted is read and set only on the handler's thread, so repeated start calls
				// register once. create must run before start, since the handler is made there.
				if (isStarted) {
					return;
				}
				// The provider type is read once; while isStarted stays true a later change of
				// type is not followed.
				String provider = LocationUtils.getProviderType();
				try {
					// Zero least time and distance, so every fix is passed on.
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
					// Set only after registration succeeds, so start can be called again to retry
					// after a failure.
					isStarted = true;
					Log.i(TAG, "开始定位：" + provider);
				} catch (Exception e) {
					Logger.error(Logger.LOG_SYSTEM_ERROR, e, "注册定位监听失败：" + provider);
				}
			}
		});
	}

	/**
	 * 定位监听类
	 */
	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Identical coordinates are ignored, so no broadcast repeats for a stationary fix.
			if (location == null || currentLocation != null
					&& currentLocation.getLatitude() == location.getLatitude()
					&& currentLocation.getLongitude() == location.getLongitude()) {
				return;
			}
			// Kept for the duplicate check above.
			currentLocation = location;
			Log.i(TAG, "获取到了位置！");
			// Formatted to at most six decimals, e.g. 113.2644001 becomes "113.2644".
			String latitude = df.format(location.getLatitude());
			String longitude = df.format(location.getLongitude());
			// Stored as Strings, not doubles, under "latitude" and "longitude".
			Session.getSession().setAttribute("latitude", latitude);
			Session.getSession().setAttribute("longitude", longitude);
			// Receivers read latitude and longitude from the session, set just before.
			Session.getSession().sendBroadcast(new Intent(LocationUtils.LOCATION_ACTION));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
