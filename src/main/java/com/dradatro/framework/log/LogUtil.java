/*
 * Starts or stops LogService from the SYS_LOG_SWITCH preference, and holds the device model and OS
 * release strings that Logger writes into every record.
 */
package com.dradatro.framework.log;

import android.content.Intent;
import android.os.Build;

import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.system.Session;

public class LogUtil {
    /**
     * These values are computed once when the class loads. A null release becomes "NULL", and a
     * null or empty model gets placeholder text.
     */
    public static String OS_VERSION = Build.VERSION.RELEASE == null ? "NULL" : Build.VERSION.RELEASE;
    public static String MOBILE_NAME = (Build.MODEL == null || "".equals(Build.MODEL)) ? "手机型号为空" : Build.MODEL;
    
    /**
     * 如果当前配置允许则启动日志服务，否则停止
     */
    public static void ifStartLogService(){
        // The service starts by default when the preference has never been set.
        if(GlobalInfo.getBooleanSharedPre(GlobalInfo.SYS_LOG_SWITCH, true)){
            startLogService();
        }else{
            stopLogService();
        }
    }
    
    /**
     * 启动日志服务（不判断配置直接启动）
     */
    public static void startLogService(){
        Intent start = new Intent(Session.getSession(), LogService.class);
        Session.getSession().startService(start);
    }
    
    /**
     * 停止日志服务
     */
    public static void stopLogService(){
        Intent stop = new Intent(Session.getSession(), LogService.class);  
        Session.getSession().stopService(stop); 
    }
}
