/*
 * Builds one-line log records and writes them to Android's log under a single tag. Each record is
 * ten fields joined by ※ and ended by a newline, and getLogInfo(String) splits a record back into
 * fields for ErrorReport. verbose, debug, info and warn are gated by a level read from shared
 * preferences on every call. error writes without that check and returns the record, so UEHandler
 * can keep it.
 */
package com.dradatro.framework.log;

import android.util.Log;

import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.util.DateUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Logger {
    
    public static final String TAG = "dradatro.mop";

    // 以下为日志类型
    public static final String LOG_DATAUPDATE = "data_update";

    public static final String LOG_DOWNLOAD = "download";

    public static final String LOG_UPLOAD = "upload";
    
    public static final String LOG_UPDATE_CALLBACK = "update_callback";
    
    public static final String LOG_CLEAR_ACCOUNT = "clear_account";
    
    public static final String LOG_EXIT_CALLBACK = "exitsystem_callback";
    
    // 系统异常
    public static final String LOG_SYSTEM_ERROR = "sys_error";
    
    // 登录日志
    public static final String LOG_LOGIN = "login";
    
    public static final String LOG_LOGOUT = "logout";
    
    // 退出APP时日志
    public static final String LOG_EXIT = "exit";
    
    // 修改密码日志
    public static final String LOG_CHGPSW = "chgpsw";

    /**
     * ErrorReport reads fields 0 to 9 in exactly this order. isException is written as 0 or 1, and
     * both user fields fall back to "System" when no user is logged in.
     */
    private static String getLogInfo(String logType, String message, String exception, int isException){
        StringBuilder log = new StringBuilder();
        //id  ※ 调试时间 ※ 日志类型※ 是否异常※日志信息※异常堆栈信息※手机型号※操作系统（版本号）※用户名※姓名
        log.append(Thread.currentThread().getId()).append("※");
        log.append(DateUtils.getCurrentDateTimeStr()).append("※");
        log.append(logType).append("※");
        log.append(isException).append("※");
        log.append(message).append("※");
        log.append(exception).append("※");
        log.append(LogUtil.MOBILE_NAME).append("※");//手机型号
        log.append(LogUtil.OS_VERSION).append("※");//操作系统（版本号）
        log.append(Session.currUserVO==null?"System":Session.currUserVO.loginName).append("※");
        log.append(Session.currUserVO==null?"System":Session.currUserVO.userName).append("\n");
        return log.toString();
    }
    
    /**
     * For a record built above this returns ten elements, and the last element still carries the
     * trailing newline.
     */
    public static String [] getLogInfo(String logInfo){
        return logInfo.split("※");
    }

    public static void verbose(String logType, String message) {
        if (filter(Log.VERBOSE))
            Log.v(TAG, getLogInfo(logType, message, "", 0));
    }

    public static void debug(String message) {
        if (filter(Log.DEBUG))
            Log.d(TAG, getLogInfo("DEBUG", message, "", 0));
    }

    public static void info(String logType, String message) {
        if (filter(Log.INFO))
            Log.i(TAG, getLogInfo(logType, message, "",0));
    }

    public static void warn(String logType, String message) {
        if (filter(Log.WARN))
            Log.w(TAG, getLogInfo(logType, message, "",0));
    }

    public static String error(String logType, Throwable e, String message) {
        // The class [\n-\r] covers the characters from line feed through carriage return. Every
        // line break in the stack trace therefore becomes √, which keeps the trace inside one
        // field and one line.
        Pattern p = Pattern.compile("[\n-\r]");
        Matcher m = p.matcher(Log.getStackTraceString(e));
        String logInfo = getLogInfo(logType, message, m.replaceAll("√"),1);
        Log.e(TAG, logInfo);
        return logInfo;
    }

    /**
     * Maps the SYS_LOG_LEVAL setting to an Android priority and passes any level at or above it.
     * An unset or unknown value keeps VERBOSE. For example, with "W" the threshold is WARN (5), so
     * warn passes and info (4) is dropped.
     */
    private static boolean filter(int level) {
        int logLevel = Log.VERBOSE;
        String logLevelSetting = GlobalInfo.getStringSharedPre(GlobalInfo.SYS_LOG_LEVAL, "V");
        if ("V".equals(logLevelSetting))
            logLevel = Log.VERBOSE;
        else if ("D".equals(logLevelSetting))
            logLevel = Log.DEBUG;
        else if ("I".equals(logLevelSetting))
            logLevel = Log.INFO;
        else if ("W".equals(logLevelSetting))
            logLevel = Log.WARN;
        else if ("E".equals(logLevelSetting))
            logLevel = Log.ERROR;
        if (level >= logLevel)
            return true;
        else
            return false;
    }

}
