/*
 * Shared constants for push scheduling: the alarm broadcast action, the boot action, a service
 * name, and the 7 and 23 o'clock bounds of the daily push window.
 */
package com.dradatro.framework.pushnotification.bo;

public final class Contant {

    // 时间计划
    public static final String AWARK_SERVICE = "com.dradatro.action.push.awarkService";

    // 开机完成
    public static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    // 推送响应服务名
    public static final String PUSH_SERVICENAME = "PushNotificationService";

    // 启动时刻
    public static final int START_TIME = 7;

    // 后台停止时刻
    public static final int STOP_TIME = 23;

}
