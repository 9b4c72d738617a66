/*
 * A service that, each time it is started, sends the user to the home screen and puts itself in
 * the foreground with an ongoing notification showing the app icon and name. Tapping the
 * notification opens Index. The NotificationManager obtained in onCreate is passed into showIcon
 * and showNotification. isExitStop and isLogoutStop cancel all of this manager's notifications and
 * return true.
 */
package com.dradatro.framework.system;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dradatro.framework.Index;
import com.dradatro.framework.base.BaseService;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.log.Logger;

public class NotificationService extends BaseService {
	private NotificationManager notifyMg;
	/**
	 * Built once and reused; the category and flags are applied again on every call.
	 */
	private Intent home;
	/**
	 * Built once with the first icon, text and time; later calls only update its event info and
	 * flags.
	 */
	private Notification notification;
	private Activity index_instance;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		notifyMg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		showIcon(this,notifyMg);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		Logger.debug("系统资源不足!");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean isExitStop() {
		notifyMg.cancelAll();
		index_instance = null;
		return true;
	}

	public boolean isLogoutStop() {
		notifyMg.cancelAll();
		index_instance = null;
		return true;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
	 * which has no task of its own.
	 */
	public void showIcon(Context context,NotificationManager notifyMg) {
		if (home == null) {
			home = new Intent(Intent.ACTION_MAIN);
		}
		home.addCategory(Intent.CATEGORY_HOME);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(home);
		
		showNotification(context,notifyMg,GlobalInfo.getResourceId("sys_icon","drawable"),"",GlobalInfo.getString("app_name"),"");
	}
	

	public void showNotification(Context context,NotificationManager notifyMg,int popIcon,String popText,String contentTitle,String content) {
		Intent intent = new Intent(context, Index.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, 0);

		// 定义Notification 在状态条中的显示
		if (notification == null) {
			notification = new Notification(popIcon, popText, System.currentTimeMillis());
		}

		// 通知在通知栏内
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		// 显示的标题及内容
		notification.setLatestEventInfo(context, contentTitle, content,pendIntent);

		// Using the same id on every start updates the one foreground notification instead of
		// adding another.
		startForeground(123, notification);
	}
}
