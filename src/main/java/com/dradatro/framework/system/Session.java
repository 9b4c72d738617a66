package com.dradatro.framework.system;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dradatro.framework.log.UEHandler;
import com.dradatro.framework.user.vo.UserVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序对象：保存当前用户、版本号和会话属性
 */
public class Session extends Application {

	private static Session session;

	/**
	 * 当前登录用户
	 */
	public static UserVO currUserVO;

	/**
	 * 本程序的版本号(versionCode)
	 */
	public static int localVersion;

	/**
	 * 本程序的UID
	 */
	public static int UID;

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public static Session getSession() {
		return session;
	}

	@Override
	public void onCreate() {
		// Assigned before anything else so getSession works for code run during onCreate,
		// UEHandler init included.
		session = this;
		super.onCreate();
		try {
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 when the package cannot be found.
			localVersion = 0;
		}
		UID = getApplicationInfo().uid;
		// 安装异常处理并按配置启动日志收集
		UEHandler.getIntan().init(this);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * 清除会话属性和当前用户
	 */
	public void clear() {
		// localVersion and UID are left as they are.
		attributes.clear();
		currUserVO = null;
	}

	/**
	 * 本程序的进程是否在前台
	 */
	public boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (processes == null) return false;
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Matches only the process named exactly as the package, so processes with a suffixed
			// name do not count.
			if (process.processName.equals(packageName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
