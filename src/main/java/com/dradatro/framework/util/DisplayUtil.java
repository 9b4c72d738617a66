package com.dradatro.framework.util;

import android.app.Activity;
import android.content.Intent;

import com.dradatro.framework.system.NotificationService;

/**
 * 显示工具类
 */
public abstract class DisplayUtil {

	/**
	 * 程序转入后台：回到桌面并在通知栏显示图标，点击图标回到首页
	 */
	public static void showIcon(Activity activity) {
		// Each call delivers another start to NotificationService; a running service does not get
		// a second instance.
		activity.startService(new Intent(activity, NotificationService.class));
	}
}
