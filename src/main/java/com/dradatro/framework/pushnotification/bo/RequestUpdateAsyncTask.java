/*
 * Produces a response in the background and, back on the main thread, posts a notification that
 * opens Launcher when the response carries status 200 OK. The background step builds a fixed
 * response with Test set to 200 OK instead of calling a service.
 */
package com.dradatro.framework.pushnotification.bo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dradatro.framework.Launcher;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.view.LoadingDialog;

import java.util.HashMap;

public class RequestUpdateAsyncTask extends AsyncTask<String, Void, BaseWsResponse> {

	HashMap<String, Object> ParamMap;
	LoadingDialog proDialog = null;
	// 启动服务需要显示提示窗口的Context
	Context context;

	public RequestUpdateAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected BaseWsResponse doInBackground(String... params) {
		// 测试流程
		BaseWsResponse response = new BaseWsResponse();
		response.getHashMap().put("Test", "200 OK");
		return response;
	}

	@Override
	protected void onPostExecute(BaseWsResponse result) {
		super.onPostExecute(result);
		// 异常的话
		if (result.getFaultCode() != null && !"".equals(result.getFaultCode())) {
			return;
		}
		HashMap<String, Object> resultMap = result.getHashMap();
		// 返回200 OK时显示通知
		String status = (String) resultMap.get("Test");
		// A missing Test entry reads as null, which equalsIgnoreCase treats as no match, so
		// nothing is shown.
		if ("200 OK".equalsIgnoreCase(status)) {
			this.showNotification(this.context, GlobalInfo.getResourceId("sys_message", "drawable"),
					"综调系统提醒", "标题title", "2012-6-21号");
		}
	}

	// 事件通知
	private void showNotification(Context context, int popIcon, String popText, String contentTitle, String content) {
		// Fixed id 0, also used by MesReceiver, so each new notification from the app replaces the
		// one already showing.
		int notification_id = 0;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 构造Notification
		Notification notification = new Notification(popIcon, popText, System.currentTimeMillis());

		// AUTO_CANCEL dismisses the notification when tapped; DEFAULT_ALL adds the default sound,
		// vibration and lights.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;

		// 定义PendingIntent,点击消息后有反应
		Intent intent = new Intent(context, Launcher.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// 设置通知对象的内容，参数包括上下文、图标、描述内容与点击该条通知时的intent
		notification.setLatestEventInfo(context, contentTitle, content, pendIntent);
		// 将通知发送到通知中心
		nm.notify(notification_id, notification);
	}

}
