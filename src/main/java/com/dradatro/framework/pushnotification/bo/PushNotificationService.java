/*
 * Arms or cancels a repeating wake-up alarm that broadcasts AWARK_SERVICE, which
 * PushNotificationReceiver turns into an update task. alarmSwitch is the entry point: true arms
 * the alarm only inside the daily push window, false cancels it. The interval is reread from
 * shared preferences on every switch.
 */
package com.dradatro.framework.pushnotification.bo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradatro.framework.base.GlobalInfo;

import java.util.Calendar;

/*
 * 推送消息通知主服务类
 */
public class PushNotificationService {

    private long pushRate;
    Context context;

    public PushNotificationService(Context context) {
        this.context = context;
    }

    private void init() {
        // Default is 1800000 ms, thirty minutes; a stored value that is not a whole number makes
        // parseLong throw.
        String pushRateValue = GlobalInfo.getStringSharedPre(GlobalInfo.SYS_PUSH_RATE, "1800000");
        pushRate = Long.parseLong(pushRateValue);
    }

    private Boolean isInPushHours() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        boolean needalarm = false;
        if (hour >= Contant.START_TIME && hour < Contant.STOP_TIME) {
        	needalarm = true;
            // The window closes two minutes early: 22:58 gives false, 12:00 true, 6:59 false.
            if (hour == 22 && minute >= 58) {
                needalarm = false;
            }
            return needalarm;
        }
        return false;
    }

    private void updateAlarm(Boolean needalarm) {
        init();
        Intent awakeIntent = new Intent(Contant.AWARK_SERVICE);
        // The same action and request code 0 give an equal PendingIntent each time, so cancel
        // finds the alarm set earlier and setRepeating replaces it rather than adding another.
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, awakeIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (needalarm) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ pushRate, pushRate, pendIntent);
		} else {
			alarmManager.cancel(pendIntent);
		}
    }

    /*
     * 用 Alarm 实现 if true start Alarm else cancel Alarm
     */
    public void alarmSwitch(Boolean switcher) {
        if (switcher) { // start or stop Alarm service
            updateAlarm(isInPushHours());
        } else {
            updateAlarm(false);
        }
    }

}
