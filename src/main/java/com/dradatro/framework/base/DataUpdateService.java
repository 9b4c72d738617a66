/*
 * Short-lived service that on creation starts the system-item data upgrade with a default task
 * handler, deletes last month's traffic records and stops itself, while the upgrade task goes on
 * asynchronously.
 */
package com.dradatro.framework.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dradatro.framework.traffic.activity.TrafficUtils;

/**
 *   数据更新服务
 */
public class DataUpdateService extends Service{

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// 数据升级～
		DataManager dataManager =new DataManager(new BaseTaskHandler<String,String>());
		dataManager.initData();
		
		// 删除上个月的流量信息
		TrafficUtils.deleteLastMonthTraffic();
		
		stopSelf();
	}

}
