/*
 * Abstract SMS receiver: on the SMS-received broadcast it decodes each message part, asks the
 * subclass through recevieMes whether that sender and body deserve an alert, and if so posts a
 * notification and aborts the broadcast. The setters fill the title, text and target activity the
 * notification uses, and are read only when a match occurs. A tap opens the named activity when a
 * user session exists, otherwise Launcher. Any exception inside the handling is logged and
 * swallowed.
 */
package com.dradatro.framework.recevier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.dradatro.framework.Launcher;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;

/**
 * 短信接受服务
 */
public abstract class MesReceiver extends BroadcastReceiver {
    static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private String title = "";
    private String content = "";
    private String className = "";
    private String contentTitle = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 过滤特定的短信息
        if (intent.getAction().equals(ACTION)) {
            try {
                // Get Bundle object contained in the SMS intent passed in
                Bundle bundle = intent.getExtras();
                SmsMessage[] smsMessages = null;

                if (bundle != null) {
                    // Get the SMS message.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    smsMessages = new SmsMessage[pdus.length];

                    // Construct the SMS message
                    for (int i = 0; i < pdus.length; i++) {
                        smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        //电话号码
                        String number = smsMessages[i].getDisplayOriginatingAddress();
                        //短信内容
                        String body = smsMessages[i].getDisplayMessageBody();
                        // Each part is tested on its own, so a message split in three can match up
                        // to three times; all use notification id 0, so the last replaces the
                        // others.
                        if (recevieMes(number, body)) {
                            // Defaults are written into the fields, so they stay in place for
                            // later matches on this instance.
                            if (TextUtils.isEmpty(contentTitle)) {
                                contentTitle = "标题";
                            }
                            if (TextUtils.isEmpty(title)) {
                                title = "综调系统提醒";
                            }
                            showNotification(context, GlobalInfo.getResourceId("sys_message", "drawable"), title,
                                    contentTitle, content);
                            // Stops lower-priority receivers from getting the SMS when the
                            // broadcast is ordered; the loop still goes on with the remaining
                            // parts.
                            abortBroadcast();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("MesReceiver", e, e.getLocalizedMessage());
            }
        }
    }

    /**
     * 判断是否需要短信提示， 返回true即短信提示，否则不提示
     * 
     * @param number
     * @param content
     * @return
     */
    public abstract boolean recevieMes(String number, String content);

    /**
     * 显示的通知提示标题
     * 
     * @param title
     */
    public void setNotifyTitle(String title) {
        this.title = title;
    }

    /**
     * 显示的提示内容
     * 
     * @param content
     */
    public void setNotifyContent(String content) {
        this.content = content;
    }

    /**
     * 显示的提示内容标题
     * 
     * @param contentTitle
     */
    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    /**
     * 跳转到的activity的完整路径名称
     * 
     * @param className
     */
    public void setClassName(String className) {
        // Must be a fully qualified name that Class.forName can load, or the tap falls back to
        // Launcher.
        this.className = className;
    }

    // 事件通知
    private void showNotification(Context context, int popIcon, String popText, String contentTitle, String content) {
        int notification_id = 0;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 构造Notification
        Notification notification = new Notification(popIcon, popText, System.currentTimeMillis());

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;

        // 定义PendingIntent,点击消息后有反应
        Intent intent = null;

        // With no logged-in user or no class name, Launcher opens and receives the class name,
        // possibly empty, in the extra dradatro.activityName.
        if (Session.currUserVO == null || TextUtils.isEmpty(className)) {
            intent = new Intent(context, Launcher.class);
            intent.putExtra("dradatro.activityName", className);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            try {
                // When loading fails, the tap opens Launcher instead.
                intent = new Intent(context, Class.forName(className));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                intent = new Intent(context, Launcher.class);
            }
        }
        // PendingIntent matching ignores extras, so with request code 0 and flags 0 an existing
        // Launcher PendingIntent is reused with its earlier extra.
        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // 设置通知对象的内容，参数包括上下文、图标、描述内容与点击该条通知时的intent
        notification.setLatestEventInfo(context, contentTitle, content, pendIntent);
        // 将通知发送到通知中心
        nm.notify(notification_id, notification);
    }

}
