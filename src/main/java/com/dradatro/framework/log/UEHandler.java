/*
 * Handles uncaught exceptions for the whole process once init has installed it as the default
 * handler. Each exception is written through Logger.error, and the record is kept in errorLog. A
 * crash on a thread other than id 1 opens ErrorReport with that record. On thread id 1 the handler
 * instead shows a toast, stores the record and a report flag in shared preferences, stops the log
 * service and exits the app.
 */
package com.dradatro.framework.log;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.system.Session;

public class UEHandler implements Thread.UncaughtExceptionHandler {
    
    private Session session;   
    private static UEHandler INSTANCE;    
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String errorLog = null;
    
    public static UEHandler getIntan() {    
        if (INSTANCE == null)    
            INSTANCE = new UEHandler();    
        return INSTANCE;    
    }    
    
    public void init(Session app) {    
        // The previous default handler is saved before being replaced, so an exception this
        // handler declines can still reach it.
        session = app;    
        //获取系统默认的UncaughtException处理器    
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();    
        //设置本处理器为程序的默认处理器    
        Thread.setDefaultUncaughtExceptionHandler(this); 
        
        //判断日志配置并启动日志收集服务
        LogUtil.ifStartLogService();
    }    
    
    @Override    
    public void uncaughtException(Thread thread, Throwable ex) {
        //处理了异常,或者交给系统去结束程序    
        if (!handleException(thread, ex) && mDefaultHandler != null) {    
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            long threadId = thread.getId();
            if (threadId != 1) {
                popErrorReportUi(this.errorLog);
            }else{
                // The toast gets its own thread with a prepared Looper, because the crashed main
                // thread can no longer process messages. The one-second sleep gives the toast time
                // to appear before the exit.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Toast.makeText(session, session.getResources().getString(GlobalInfo.getResourceId("sys_error_title", "string")),Toast.LENGTH_LONG).show();
                        Looper.loop();
                    }                 
                }.start();                  
                
                // 休眠一秒钟 
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                // 退出程序前保存异常信息
                GlobalInfo.setStringSharedPre(GlobalInfo.SYS_LAST_ERROR, errorLog);
                // Both values are stored in shared preferences before the exit, and
                // ErrorReport.finish resets them.
                GlobalInfo.setBooleanSharedPre(GlobalInfo.SYS_REPORT_ERROR, true);
                
                //关闭日志收集服务
                LogUtil.stopLogService();
                
                // 调用退出处理的方法 
                BaseActivity.exit();
            }
        }
    }    
     
    public boolean handleException(Thread thread, Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 记录系统异常
        this.errorLog = Logger.error(Logger.LOG_SYSTEM_ERROR, ex,"");
        return true;
    }    
    
    public void popErrorReportUi(String errorLog) {             
        if (TextUtils.isEmpty(errorLog))
            return;

        Intent intent = new Intent(session, ErrorReport.class);             
        intent.putExtra("errorLog", errorLog);             
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);             
        session.startActivity(intent);
    }    

}
