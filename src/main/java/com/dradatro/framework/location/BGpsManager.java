/*
 * Wraps Baidu map location updates and reverse geocoding in one shared instance. create(Context)
 * must be called before start, stop or restart, because load() builds the map manager, search,
 * listener and handler. Those three methods only post messages 0, 1 and 2 to the handler, which
 * switches updates on or off and tracks the state in isCanceled. Each new fix is stored, reverse
 * geocoded into address, written as formatted latitude and longitude into the Session, and
 * announced with a LOCATION_ACTION broadcast.
 */
package com.dradatro.framework.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.dradatro.framework.system.Session;

import java.text.DecimalFormat;

public class BGpsManager {

	/**
	 * Created on the first getInstance() call and reused afterwards.
	 */
	private static BGpsManager instance = null;
	private BMapManager mMapManager;
	private MKSearch mSearch;
	private MyLocationListener locationListener;
	private Context mContext;
	private static final String KEY = "YOUR_BAIDU_MAP_KEY";
	private static String TAG = "Baidu_GPS";
	/**
	 * True means updates are off; load() sets it true so the first start goes ahead.
	 */
	private boolean isCanceled;
	private Handler handler;
	/**
	 * Keeps at most six decimal places, e.g. 39.9087654321 becomes "39.908765".
	 */
	public static DecimalFormat df = new DecimalFormat("#.######");
	private String address;
	private Intent locationIntent;

	private Location currentLocation;

	// 禁止实例化
	private BGpsManager() {
	};

	public static BGpsManager getInstance() {
		if (instance == null) {
			instance = new BGpsManager();
		}
		return instance;
	}

	/**
	 * 加载地图的key和其他辅助设置
	 */
	private void load() {
		mMapManager = new BMapManager(mContext);
		mMapManager.init(KEY, null);
		mMapManager.start();
		mSearch = new MKSearch();
		mSearch.init(mMapManager, new MyMKSearchListener());
		locationListener = new MyLocationListener();
		// The handler binds to the looper of the thread that calls create(), which is where the
		// start, stop and restart messages run.
		handler = new LocationHandler();
		isCanceled = true;
	}

	/**
	 * 创建GPS对象
	 * 
	 * @param mContext
	 */
	public void create(Context mContext) {
		// Later calls are ignored and keep the first context.
		if (null != this.mContext) {
			return;
		}
		this.mContext = mContext;
		// 加载百度地图的key和其他辅助设置
		load();
	}

	/**
	 * 开始定位
	 */
	public void start() {
		// handler exists only after create(), so calling this earlier fails.
		handler.sendEmptyMessage(0);
	}

	/**
	 * 停止定位
	 */
	public void stop() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * 重新开启定位功能
	 */
	public void restart() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * 发送消息，处理线程
	 */
	private class LocationHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A start while updates are already running does nothing.
				if (!isCanceled) {
					return;
				}
				mMapManager.getLocationManager().requestLocationUpdates(locationListener);
				mMapManager.start();
				isCanceled = false;
				Log.i(TAG, "开始定位");
				break;
			case 1:
				// A stop while updates are already off does nothing.
				if (isCanceled) {
					return;
				}
				mMapManager.getLocationManager().removeUpdates(locationListener);
				mMapManager.stop();
				isCanceled = true;
				Log.i(TAG, "停止定位");
				break;
			case 2:
				// Restart stops first only if running, then always re-registers, so it works from
				// either state.
				if (!isCanceled) {
					mMapManager.getLocationManager().removeUpdates(locationListener);
					mMapManager.stop();
				}
				mMapManager.getLocationManager().requestLocationUpdates(locationListener);
				mMapManager.start();
				isCanceled = false;
				Log.i(TAG, "重启定位");
				break;
			}

		}
	}

	/**
	 * 获取地址描述信息
	 * 
	 * @return
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * 获取当前位置信息
	 * 
	 * @return
	 */
	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * 百度地图定位监听类
	 */
	private class MyLocationListener implements LocationListener {
		// 定位请求回调函数
		@Override
		public void onLocationChanged(Location location) {
			// A fix with the same coordinates as the last one is dropped, with no geocode and no
			// broadcast.
			if (currentLocation != null
					&& currentLocation.getLatitude() == location.getLatitude()
					&& currentLocation.getLongitude() == location.getLongitude()) {
				return;
			}
			// The reverse geocode below uses microdegrees truncated to int, e.g. 39.9087654 × 1E6
			// gives 39908765.
			currentLocation = location;
			Log.i(TAG, "获取到了位置！");
			// 反地理编码
			mSearch.reverseGeocode(new GeoPoint(
					(int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6)));

			// The broadcast does not carry the address; address is set only in onGetAddrResult.
			locationIntent = new Intent(LocationUtils.LOCATION_ACTION);
			String latitude = df.format(location.getLatitude());
			String longitude = df.format(location.getLongitude());
			Session.getSession().setAttribute("latitude", latitude);
			Session.getSession().setAttribute("longitude", longitude);
			Session.getSession().sendBroadcast(locationIntent);
		}
	}

	/**
	 * 百度地图反地理编码回调方法
	 */
	private class MyMKSearchListener implements MKSearchListener {

		// 反geoding后数据回调函数
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// 错误号可参考MKEvent中的定义
			address = null;
			// address is cleared first, so a failed lookup leaves null rather than the previous
			// address.
			if (error != 0) {
				return;
			}
			// 获取地址
			address = res.strAddr;
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}
	}
}
