/*
 * Starts a RequestUpdateAsyncTask when the device finishes booting or when the AWARK_SERVICE alarm
 * from PushNotificationService fires; any other action does nothing.
 */
package com.dradatro.framework.pushnotification.bo;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 消息推送处理入口
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    private ActivityManager am = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
		boolean needInvokeInterface = false;
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			needInvokeInterface = true;
		} else if (Contant.AWARK_SERVICE.equals(intent.getAction())) {
			needInvokeInterface = true;
		}
		if (needInvokeInterface) {
			// execute runs the task's background step off the main thread, then its result handler
			// back on the main thread.
			new RequestUpdateAsyncTask(context).execute();
		}
    }

}
