/*
 * Holds process-wide static settings and helpers. A static initializer reads the service address
 * parts and feature flags once, when the class is first used, from resources of the Session
 * context; the getters return these cached values. Preference access is routed by key: a fixed set
 * of system keys goes to the main package's file when integrated, and other keys go to the current
 * context's file. Service URLs join the stored or default address with a cached path. The
 * remaining methods wrap system services and resource lookup by name.
 */
package com.dradatro.framework.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dradatro.framework.system.Session;

import java.util.Iterator;
import java.util.List;

/**
 * 全局变量
 */
public class GlobalInfo {
	
    /**
     * 上下文
     */
    private static Context context =null;

    /**
     * webservice服务地址
     */
    private static String sys_ws_ip =null;

    /**
     * webservice项目路径
     */
    private static String wsdlUri;
    
    /**
     * 下载路径
     */
    private static String downloadUri;
    
    /**
     * 上传路径
     */
    private static String uploadUri;
    
    public final static String DATABASE_NAME ="DRADATRO_MOP";
    
    public final static String CLIENT_TYPE = "ANDROID";
    
    /**
     * Compared with the current package name to tell whether this is the main package, and used as
     * the package whose context integrated mode borrows.
     */
    public final static String MAIN_PAGENAME = "com.dradatro";
    
    public final static String METHOD_NAME = "invokeServer";
    
    public final static String PARAMETER_NAME = "xml";

    /**
     * 服务器地址
     */
    public final static String SYS_WS_IP = "sys_ws_ip";
    
    
    /**
     * 监控开关(保存到preferences)
     */
    public final static String SYS_LOG_SWITCH = "sys_log_switch";

    /**
     * 日志级别(保存到preferences)
     */
    public final static String SYS_LOG_LEVAL = "sys_log_leval";

    /**
     * 日志保留天数(保存到preferences)
     */
    public final static String SYS_LOG_DAY = "sys_log_day";

    /**
     * 有待报告的异常(保存到preferences)
     */
    public final static String SYS_REPORT_ERROR = "sys_report_error";

    /**
     * 最后一次异常的日志(保存到preferences)
     */
    public final static String SYS_LAST_ERROR = "sys_last_error";
    
    
    /**
     * 初始化开关(保存到preferences)
     */
    public final static String SYS_IS_INIT = "sys_is_init";

    /**
     * 在线离线模式(保存到preferences)
     */
    public final static String SYS_ONLINE_OR_OFFLINE = "sys_online_mode";

    /**
     * 自动登录开关
     */
    private static boolean autoLogin =false;
    
    
    /**
     *  推送开关(保存到preferences)
     */
    public final static String SYS_PUSH_SWITCH = "sys_push_switch";
    
    /**
     * 推送频率(保存到preferences)
     */
    public final static String SYS_PUSH_RATE = "sys_pushrate";
    
    /**
     * 是否弹出错误报告
     */
    private static boolean popErrorRep ;
    
    /**
     * 推送总开关
     */
    private static boolean isShowPush;

    /**
     * 是否仅在线模式
     */
    private static boolean onlyOnlineMode=true;
    
    /**
     * 是否显示宫格模式
     */
    private static boolean isGrid_main;
    
    /**
     * 是否压缩上传文件
     */
    private static boolean isCompress;
    
    /**
     * 授权码 
     */
    private static String author_key=null;
    
    /**
     * 地图shared_preference
     */
    private static String mapSP=null;
    
    
	static {
		// Session must already hold a context when this class loads; every lookup below and
		// getMainContext depend on it.
		context = Session.getSession();
		// Only the default service address comes from the main package's resources; the other
		// values come from the current package's.
		sys_ws_ip = getMainContext().getString(getResourceId(getMainContext(), SYS_WS_IP, "string"));
		wsdlUri = context.getString(getResourceId("wsdlUri", "string"));
		downloadUri = context.getString(getResourceId("downloadUri", "string"));
		uploadUri = context.getString(getResourceId("uploadUri", "string"));
		// Any non-zero onlyOnline value means online only; a resource missing here fails class
		// initialisation (see getResourceId).
		onlyOnlineMode = context.getResources().getInteger(getResourceId("onlyOnline", "integer")) != 0;
		author_key = context.getString(getResourceId("author_key", "string"));
        // Each flag is true only for the exact string Y; any other value, including lower-case y,
        // gives false.
        autoLogin =  "Y".equals(context.getString(getResourceId("autoLogin", "string")));
        
        popErrorRep ="Y".equals(context.getString(getResourceId("isPopErrorRep", "string")));
        
        isShowPush = "Y".equals(context.getResources().getString(getResourceId("isShowPush", "string")));
        
        isGrid_main = "Y".equals(context.getResources().getString(getResourceId("isGrid", "string")));
        
        // 是否压缩上传文件
        isCompress ="Y".equals(context.getResources().getString(getResourceId("isCompress", "string")));
        
        // 地图shared_preference
        mapSP =context.getResources().getString(getResourceId("mapSP", "string"));
	}

	/**
	 * 安全的获取SharedPreferences
	 * @param key
	 * @return SharedPreferences
	 */
	public static SharedPreferences getSharedPreferences(String key) {
		// When integrated, these seven system keys resolve to the main package's preference file.
		// Any other key, and these keys when not integrated, use the current context's file of the
		// same name.
		if (key.equals(GlobalInfo.SYS_WS_IP) || key.equals(GlobalInfo.SYS_LOG_SWITCH) || key.equals(GlobalInfo.SYS_LOG_LEVAL) || key.equals(GlobalInfo.SYS_LOG_DAY) 
				|| key.equals(GlobalInfo.SYS_REPORT_ERROR) || key.equals(GlobalInfo.SYS_LAST_ERROR) || key.equals(GlobalInfo.SYS_PUSH_SWITCH)) {
			return getMainContext().getSharedPreferences("com.dradatro_preferences", Context.MODE_PRIVATE);
		}

		return context.getSharedPreferences("com.dradatro_preferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * 安全的获取Context对象
	 * @return context对象
	 */
	public static Context getMainContext() {
		try {
			// isIntegrated is evaluated on every call. Any failure, including a missing main
			// package or a missing integrated resource, falls back to the current context.
			if (isIntegrated()) return context.createPackageContext(MAIN_PAGENAME, Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			//ignore Exception
		}
		return context;
	}

	/**
	 * 取字符串值
	 * @param key
	 * @param defValue
	 * @return String
	 */
	public static String getStringSharedPre(String key, String defValue) {
		return getSharedPreferences(key).getString(key, defValue);
	}

	/**
	 * 存字符串值
	 * @param key
	 * @param value 
	 * @return void
	 */
	public static void setStringSharedPre(String key, String value) {
		// commit writes synchronously and blocks the caller until the value is stored.
		getSharedPreferences(key).edit().putString(key, value).commit();
	}
	
	/**
	 * 存int值
	 * @param key
	 * @param value
	 * @return void
	 */
	public static void setIntSharedPre(String key, int value){
		getSharedPreferences(key).edit().putInt(key, value).commit();
	}
	
	/**
	 * 存long值
	 * @param key
	 * @param value
	 * @return void
	 */
	public static void setLongSharedPre(String key, Long value){
        // The Long is unboxed, so a null value throws NullPointerException.
        getSharedPreferences(key).edit().putLong(key, value).commit();
	}
	
	/**
	 * 取int值
	 * @param key
	 * @param defValue
	 * @return int
	 */
	public static int getIntSharedPre(String key, int defValue){
		return getSharedPreferences(key).getInt(key, defValue);
	}
	
	/**
     * 取long值
     * @param key
     * @param defValue
     * @return long
     */
    public static long getLongSharedPre(String key, long defValue){
        return getSharedPreferences(key).getLong(key, defValue);
    }
	
	/**
	 * 取boolean值
	 * @param key
	 * @param defValue
	 * @return boolean
	 */
	public static boolean getBooleanSharedPre(String key, boolean defValue){
		return getSharedPreferences(key).getBoolean(key, defValue);
	}
	
	/**
	 * 存boolean值
	 * @param key
	 * @param value
	 */
	public static void setBooleanSharedPre(String key, boolean value){
		getSharedPreferences(key).edit().putBoolean(key, value).commit();
	}

	/**
	 * 从sharedPreferences获取服务地址，未设置时取资源中的默认地址
	 * @return 服务地址
	 */
	public static String getServiceURL() {
		// A value saved by setServiceURL wins; until one is saved, the resource default read at
		// class load is returned.
		return getStringSharedPre(SYS_WS_IP, sys_ws_ip);
	}

    /**
     * 在sharedPreferences里设置服务地址
     * @param sys_ip 地址
     */
    public static void setServiceURL(String sys_ip) {
        setStringSharedPre(SYS_WS_IP, sys_ip);
    }
    
    /**
     *  获得wsdl的webservice地址
     */
    public static String getWsUrl() {
        // The address and path are joined with no separator added or removed, so any slash between
        // them must come from one of the two values.
        return getServiceURL() + wsdlUri;
    }
    
    /**
     *  获得下载地址
     */
    public static String getDownloadUrl() {
        return getServiceURL() + downloadUri;
    }
    
    /**
     *  获得上传地址
     */
    public static String getUploadUrl() {
        return getServiceURL() + uploadUri;
    }
    
    /**
     * 判读是否进行自动登陆
     * @return
     */
    public static boolean isAutoLogin() {
        return autoLogin;
    }
    
    /**
     * 是否开启推送
     * @return
     */
	public static boolean isShowPush() {
		return isShowPush;
	}
	
    /**
     * 是否开启错误报告
     * @return
     */
	public static boolean isPopErrorRep() {
		return popErrorRep;
	}
    
    /**
     * 是否仅在线模式
     * @return boolean
     */
    public static boolean onlyOnlineMode() {
        return onlyOnlineMode;
    }
    
    /**
     * 是否是向下发送数据的在线离线模式
     * @return
     */
    public static boolean OnlineOrOffline() {
    	// The stored preference is consulted only when onlyOnlineMode is off, and an unset
    	// preference also yields true.
    	if(onlyOnlineMode) {
    		// 仅在线模式，返回true
    		return true;
    	} else {
    		// 在线离线模式，取得存在sharedPreferences里的值
    		return getBooleanSharedPre(GlobalInfo.SYS_ONLINE_OR_OFFLINE, true);
    	}
    }
    
    /**
     * 宫格模式开关
     * @return
     */
    public static boolean isGrid() {
    	return isGrid_main;
    }
    
    /**
     * 是否压缩文件
     */
    public static boolean isCompress() {
    	return isCompress;
    }
    
    /**
     * 获得授权码
     * @return
     */
    public static String getAuthorKey() {
    	return author_key;
    }
    
    /**
     * 是否是集成模式
     * @return
     */
    public static boolean isIntegrated() {
        return "Y".equals(getString("integrated"));
    }
    
    /**
     * 获得网络状态
     * @return
     */
	public static boolean getNetWorkStatus(){
    	 ConnectivityManager connManager = (ConnectivityManager) Session.getSession()
    			 .getSystemService(Context.CONNECTIVITY_SERVICE);
    	  // getActiveNetworkInfo returns null when no network is active, which is reported as
    	  // false.
    	  NetworkInfo networkInfo = connManager.getActiveNetworkInfo();     
    	  if (networkInfo != null) {
    	   return networkInfo.isAvailable();     
    	  }
    	  return false;
    }
	
	/**
	 * GPS定位是否开启
	 * @return
	 */
	public static boolean getGpsStatus() {
		LocationManager locationManager = (LocationManager) Session.getSession()
    			 .getSystemService(Context.LOCATION_SERVICE);
    	// Reports only whether the GPS provider is enabled in settings, not whether a position fix
    	// is available.
    	return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    /**
     * 获取地图shared_preference
     * @return
     */
    public static String getMapSP() {
    	return mapSP;
    }

	public static int getResourceId(String name,String type){
        return getResourceId(context, name, type);
	}
	
	public static int getResourceId(Context context,String name,String type){
		// getIdentifier returns 0 when no resource matches, and looking up id 0 then throws
		// Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	public static String getString(String name){
		int id = getResourceId(name, "string");
		return context.getString(id);
	}
	/**
	 * 判断服务是否在运行中
	 * @param serviceName
	 * @return
	 */
	 public static boolean isRunningService(Context context , String serviceName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 50 running services are examined, so a service beyond that count is reported as
		// not running.
		List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(50);

		boolean isRunning = false;
		Iterator<ActivityManager.RunningServiceInfo> iterator = runningServices.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningServiceInfo service = iterator.next();
			// Substring match on the short class name, so any service whose name contains
			// serviceName counts, e.g. Update matches .DataUpdateService.
			if (service.service.getShortClassName().indexOf(serviceName) > -1) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}
	 
	 
	 /**
	  * 获得手机的IMSI号
	  * @param context
	  * @return String
	  */
	public static String getIMSINumber(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// These TelephonyManager getters need the phone-state permission and can return null, for
		// example when no SIM is present.
		return telephonyManager.getSubscriberId();
		
	} 
	
	/**
	  * 获得手机的IMEI号
	  * @param context
	  * @return String
	  */
	public static String getIMEINumber(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
		
	} 
	
	/**
	 * 获得手机的电话号码
	 * @param context
	 * @return String
	 */
	public static String getTelephoneNumber(Context context)  {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    return telephonyManager.getLine1Number();
	 }
	
}
