package com.dradatro.framework.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dradatro.framework.base.BaseService;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.util.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 定位服务：监听位置变化，记录当前经纬度并广播
 */
public class LocationService extends BaseService {

	private static final String TAG = "LocationService";

	/**
	 * 当前经度、纬度，未定位时为0
	 */
	public static volatile double longitude;
	/**
	 * Static and volatile so any thread can read the latest fix through the static getters without
	 * a service instance.
	 */
	public static volatile double latitude;

	/**
	 * 定位时间（毫秒），未定位时为0
	 */
	private static volatile long time;

	/**
	 * 是否正在收集，及收集任务名称
	 */
	private static volatile boolean collecting;
	private static volatile String collectingName;

	/**
	 * Up to six decimals with a dot, trailing zeros dropped: 0 gives "0", 23.1200001 gives "23.12".
	 */
	private static final DecimalFormat df = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));

	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * 当前监听的定位方式，未监听时为null
	 */
	private String provider;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The application's manager, the same one LocationUtils.isProviderEnabled asks.
		locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A plain "LOCATION" start leaves a running collection as it is.
		if (intent != null && LocationUtils.COLLECT_ACTION.equals(intent.getAction())) {
			// A COLLECT start replaces the task name; without a "taskName" extra the name is null
			// while collecting is true.
			collectingName = intent.getStringExtra("taskName");
			collecting = true;
			Log.i(TAG, "开始收集：" + collectingName);
		}
		// Every start checks the provider type again, so a changed setting switches the listener.
		requestUpdates();
	}

	@Override
	public void onDestroy() {
		if (provider != null) {
			locationManager.removeUpdates(locationListener);
			provider = null;
		}
		// Collection state lives only as long as the service.
		collecting = false;
		collectingName = null;
		Log.i(TAG, "停止定位");
		super.onDestroy();
	}

	/**
	 * 按当前定位方式注册监听，定位方式未变时不重复注册
	 */
	private void requestUpdates() {
		String type = LocationUtils.getProviderType();
		// type must not be null here. The same type does not register again.
		if (type.equals(provider)) {
			return;
		}
		if (provider != null) {
			// The old registration is dropped first; removeUpdates takes the listener off every
			// provider.
			locationManager.removeUpdates(locationListener);
			provider = null;
		}
		try {
			// No least time or distance, so every fix is passed on.
			locationManager.requestLocationUpdates(type, 0, 0, locationListener);
			// Set only after success, so a failed type is tried again on the next start.
			provider = type;
			Log.i(TAG, "开始定位：" + type);
		} catch (Exception e) {
			// An unknown provider or a missing permission leaves the service without fixes.
			Logger.error(Logger.LOG_SYSTEM_ERROR, e, "注册定位监听失败：" + type);
		}
	}

	/**
	 * 位置监听，记录经纬度并广播
	 */
	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			// A fix without a time counts from when it arrived.
			time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
			Log.i(TAG, "获取到了位置：" + getLongitude() + "," + getLatitude());
			// The broadcast carries no extras; receivers read the static fields set just above.
			sendBroadcast(new Intent(LocationUtils.LOCATION_ACTION));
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

	private static String format(double value) {
		return df.format(value);
	}

	/**
	 * 获取经度，未定位时为"0"
	 */
	public static String getLongitude() {
		return format(longitude);
	}

	/**
	 * 获取纬度，未定位时为"0"
	 */
	public static String getLatitude() {
		return format(latitude);
	}

	/**
	 * 获取定位时间 yyyy-MM-dd HH:mm:ss，未定位时为空串
	 */
	public static String getTime() {
		// Read once, so the zero check and the formatting use the same value.
		long t = time;
		if (t == 0) {
			return "";
		}
		// A new SimpleDateFormat per call, since the class is not thread-safe; the default time
		// zone applies.
		return new SimpleDateFormat(DateUtils.DATE_TIME_PATTERN).format(new Date(t));
	}

	/**
	 * 是否正在收集
	 */
	public static boolean isCollecting() {
		return collecting;
	}

	/**
	 * 获取正在收集的任务名称
	 */
	public static String getCollectingName() {
		// null when no collection has started or after the service is destroyed.
		return collectingName;
	}
}
