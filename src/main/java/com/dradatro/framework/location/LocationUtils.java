package com.dradatro.framework.location;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.text.TextUtils;

import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 经纬度工具类
 * 
 */
public class LocationUtils {

	public static final String LOCATION_ACTION = "com.dradatro.location.location"; //中间过程
	public static final String SATELLITE_ACTION = "com.dradatro.location.satellite";
	public static final String UPLOAD_ACTION = "com.dradatro.location.upload"; //上传
	public static final String COLLECT_ACTION = "com.dradatro.location.collect"; //定位收集
	
	
	//上传接口名
	public static final String UPLOAD_INTERFACE = "interfaceCode";
	//接收经纬度的key值，默认是location，可能后台可以自定义!
	public static final String LOCATION_TAG = "locationTag"; 

	public static final double EFFECTIVE_ISTANCE = 0;
	public static final double EARTH_RADIUS = 6378137.0;// 赤道半径

	public static String providerType;
	//定时器
	public static AlarmManager alarmManager;
	//判断当前是否正在收集过程中
	public static boolean isCollecting(){
		return LocationService.isCollecting();
	}
	
	//获取当前正在收集的服务名称
	public static String getCollectingName(){
		return LocationService.getCollectingName();
	}
	

	
	/**
	 * 开始定时收集服务
	 * @param taskName 任务名称
	 * @param collectInterval 采集频率
	 * @param uploadInterval 上传频率
	 * @param parameter,接口编码
	 */
	public static boolean startAlarmTimer(String taskName,long collectInterval,long uploadInterval,HashMap<String, String> parameter){

		// The interface code is required because it becomes the first line of every location file,
		// and upload calls it as the interface name.
		if(null==parameter||TextUtils.isEmpty(parameter.get(UPLOAD_INTERFACE))){
			throw new RuntimeException("未在paramater参数中指定位置上报接口编码：key=interfaceCode");
		}
		// Only the GPS provider is checked here, even though getProviderType defaults to the
		// network provider.
		if(!isProviderEnabled()){
			return false;
		}
		
		startLocationService(COLLECT_ACTION,taskName);
		//启动写服务
		Session.getSession().startService(new Intent(Session.getSession(),WriteUploadService.class));
		
		//收集频率定时器
		if(alarmManager == null){
			alarmManager = (AlarmManager) Session.getSession().getSystemService(Context.ALARM_SERVICE);
		}
		Intent collectintent = new Intent(LocationUtils.COLLECT_ACTION);
		collectintent.putExtra("paramater", parameter);  //接口编码
		// One file name is fixed per start, so every collect alarm for this run appends to the
		// same file.
		collectintent.putExtra("fileName", UUID.randomUUID().toString()+".txt"); //生产记录经纬度文件名
		PendingIntent collectsender = PendingIntent.getService(Session.getSession(), 0, collectintent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The intervals are in seconds. For example, collectInterval 30 repeats every 30000 ms,
		// with the first run one second from now.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+1000L, collectInterval*1000L, collectsender);
		
		//上传频率定时器
		Intent uploadintent = new Intent(LocationUtils.UPLOAD_ACTION);
		PendingIntent uploadsender = PendingIntent.getService(Session.getSession(), 0, uploadintent, PendingIntent.FLAG_CANCEL_CURRENT);
		// The first upload happens one full upload interval after the start.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+uploadInterval*1000,  uploadInterval*1000, uploadsender);
		
		Logger.debug("采集频率： "+collectInterval+"秒"+"  上传频率: "+uploadInterval+"秒");
		Logger.debug("开始定时采集及上传服务： "+alarmManager.toString());
		return true;
	}
	
	
	/**
	 * 停止收集定位信息服务
	 * @param action COLLECT_ACTION或者UPLOAD_ACTION
	 * @param ctx 上下文
	 */
	public static void stopAlarmTimer(String action, Context ctx) {

		Intent intent = new Intent(action);
		// This must match the start intent's action, request code 0 and flags, or cancel will not
		// find the alarm. The extras are not part of that match.
		PendingIntent sender = PendingIntent.getService(Session.getSession(),
				0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (alarmManager == null) {
            alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        }

		//取消该定时发送过程
		alarmManager.cancel(sender);

		//停止收集服务
		if(LocationUtils.COLLECT_ACTION.equals(action)){
			Logger.debug("停止定位服务： stopLocationService!");
			stopLocationService();
		}
		//停止上传服务
		if(LocationUtils.UPLOAD_ACTION.equalsIgnoreCase(action)){
			Logger.debug("停止写入上传服务： stopLocationService@stopWriteUploadService!");
			stopWriteUploadService();
			stopLocationService();
		}
		
	}
	
	public static boolean isProviderEnabled(){
		LocationManager manager = (LocationManager) Session.getSession().getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	
	public static void startLocationService(String action,String taskName) {
		Intent serviceIntent = new Intent(Session.getSession(), LocationService.class);
		serviceIntent.setAction(action);
		serviceIntent.putExtra("taskName", taskName);
		Session.getSession().startService(serviceIntent);
	}
	
	public static void startLocationService(String action){
		startLocationService(action,null);
	}

	public static void stopLocationService() {
		Session.getSession().stopService(
				new Intent(Session.getSession(), LocationService.class));
	}

	public static void startWriteUploadService() {
		Session.getSession().startService(
				new Intent(Session.getSession(), WriteUploadService.class));
	}

	public static void stopWriteUploadService() {
		Session.getSession().stopService(
				new Intent(Session.getSession(), WriteUploadService.class));
	}
	/**
	 * 
	 * @param context
	 * @param serviceName	
	 * 						serviceName是否存在 ,服务的全路径名称
	 */
	public static boolean isServiceWork(Context context, String serviceName) {
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取指定长度的正在运行的服务列表
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager
				.getRunningServices(30);
		for (int i = 0; i < runningServiceInfos.size(); i++) {
			if (runningServiceInfos.get(i).service.getClassName()
					.equals(serviceName)) {
				isServiceRunning = true;
				break;
			}
		}
		return isServiceRunning;
	}
	


	public static String getProviderType() {

		// Null or empty falls back to the network provider, and that value is stored for later
		// calls.
		if (TextUtils.isEmpty(providerType)) {
			providerType = LocationManager.NETWORK_PROVIDER;
		}

		return providerType;
	}

	public static void setProviderType(String newProviderType) {
		providerType = newProviderType;
	}

	// 验算有效移动距离
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * Haversine great-circle distance in metres on a sphere of equatorial radius. For example,
	 * 0.001 degrees of latitude is about 111 m.
	 */
	public static double getDistance(double longitude1, double latitude1,
			double longitude2, double latitude2) {
		double lat1 = rad(latitude1); // 纬度
		double lat2 = rad(latitude2);
		double a = lat1 - lat2;// 两点纬度之差
		double b = rad(longitude1) - rad(longitude2); // 经度之差
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2)
				* Math.pow(Math.sin(b / 2), 2)));// 计算两点距离的公式
		s = s * EARTH_RADIUS;// 弧长乘赤道半径
		return s;// 单位米
	}

}
