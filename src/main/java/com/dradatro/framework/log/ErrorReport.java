/*
 * Shows a small dialog-styled screen that asks whether to send an error report. The caller passes
 * one log record under the "errorLog" extra. Pressing report splits that record into its
 * ※-separated fields, puts them into TemplateData and calls the "reportError" web service, while
 * cancel just closes. Both buttons end in finish(), which either clears the crash state kept in
 * shared preferences or, when no such state is pending, sends the user on to the home or login
 * screen.
 */
package com.dradatro.framework.log;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dradatro.framework.Index;
import com.dradatro.framework.Login;
import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.LoginSystemCallBack;
import com.dradatro.framework.base.TemplateData;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.BaseWsResponseParser;
import com.dradatro.framework.iface.WsCaller;
import com.dradatro.framework.system.Session;

import java.io.File;

public class ErrorReport extends Activity{
    
    private Button btnReport,btnCancel;
  
    private BtnListener btnListener;
    String path = "dradatro"+File.separator+"log";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(GlobalInfo.getResourceId("sys_log_report", "layout"));
        
        // 设置界面样式，根据屏幕的大小来确定
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay(); 
        android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // The window is sized from the display, so on a 1080×1920 portrait screen the height is
        // 576 and the width 972, and the activity floats over what is behind it.
        params.height = (int)(display.getHeight() * 0.3);  
        params.width = (int) (display.getWidth() * 0.9);   
        this.getWindow().setAttributes(params);
        
       
        TextView  errorMessage;
        TextView  errorTitle;

        errorMessage=(TextView) findViewById(GlobalInfo.getResourceId("ErrorContent", "id"));
        errorTitle=(TextView) findViewById(GlobalInfo.getResourceId("ErrorTitle", "id"));
        // setText receives resource ids here, so both texts come from string resources resolved
        // through GlobalInfo.
        errorMessage.setText(GlobalInfo.getResourceId("sys_error_reportConfrim","string"));
        errorTitle.setText(GlobalInfo.getResourceId("sys_error_title", "string"));
        
        btnListener = new BtnListener();

        btnReport = (Button) findViewById(GlobalInfo.getResourceId("btnREPORT", "id"));
        btnCancel = (Button) findViewById(GlobalInfo.getResourceId("btnCANCEL", "id"));
        
        btnReport.setOnClickListener(btnListener);
        btnCancel.setOnClickListener(btnListener);
    }
    
    class BtnListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if( v == btnReport ){
                try{
                    // Without extras no report is sent, and the activity still finishes below.
                    Bundle bundle = ErrorReport.this.getIntent().getExtras();
                    
                    if (bundle != null) {
                    String errorLog = bundle.getString("errorLog");
                    
                    TemplateData templateData = new TemplateData();
    
                    // Indices 0 to 9 follow the order in which Logger.getLogInfo writes the
                    // fields, and the last field keeps the record's trailing newline. A record
                    // with fewer than ten fields throws ArrayIndexOutOfBoundsException, which the
                    // catch logs before the activity finishes.
                    String[] logFields = Logger.getLogInfo(errorLog);
                    templateData.putString("threadId", logFields[0]);
                    templateData.putString("logTime", logFields[1]);
                    templateData.putString("logType", logFields[2]);
                    templateData.putString("isException", logFields[3]);
                    templateData.putString("logMsg", logFields[4]);
                    templateData.putString("exception", logFields[5]);
                    templateData.putString("phoneModle", logFields[6]);
                    templateData.putString("sysVersion", logFields[7]);
                    templateData.putString("loginName", logFields[8]);
                    templateData.putString("userName", logFields[9]);
                    templateData.putString("clientType", GlobalInfo.CLIENT_TYPE);
                    
                    // The caller identity is the logged-in user's login name, or "System" when
                    // nobody is logged in, which matches what Logger writes for the user fields.
                    new WsCaller<BaseWsResponse>(templateData, (Session.currUserVO==null?"System":Session.currUserVO.loginName), new BaseWsResponseParser(new BaseWsResponse())).invoke("reportError");                        
                    btnReport.setEnabled(false);
                    }
                }catch (Exception e) {
                    Logger.error(Logger.LOG_SYSTEM_ERROR, e,"提交异常报告出错!");
                }
                 ErrorReport.this.finish();
            }else if( v == btnCancel){
                ErrorReport.this.finish();
            }
        }
    }
    
    
    /**
     * Both buttons reach this method. UEHandler sets SYS_REPORT_ERROR together with SYS_LAST_ERROR
     * before exiting after a main-thread crash. When that flag is set, both values are reset and
     * no navigation happens; otherwise the user is routed to another screen before this activity
     * closes.
     */
    @Override
    public void finish() {
        // 完成提交报告后恢复为不提交状态
        if(GlobalInfo.getBooleanSharedPre(GlobalInfo.SYS_REPORT_ERROR, false)){
            GlobalInfo.setBooleanSharedPre(GlobalInfo.SYS_REPORT_ERROR, false);
            GlobalInfo.setStringSharedPre(GlobalInfo.SYS_LAST_ERROR, "");
        }else{
            gotoOtherActivity();
        }
        
        super.finish();
    }
    
    /**
     * Picks the next screen from the session. A logged-in user on a non-grid layout goes through
     * LoginSystemCallBack, and a logged-in user on a grid layout goes to Index. With no user,
     * BaseActivity.clear(false) runs before Login opens. FLAG_ACTIVITY_CLEAR_TOP drops any
     * activities above an existing instance of the target.
     */
    private void gotoOtherActivity(){
        if (Session.currUserVO != null) {// 说明还在登陆状态
            if (!GlobalInfo.isGrid()) {//非彩屏直接进入首页
                new LoginSystemCallBack(this).callBack();
            }else{
                Intent intent = new Intent(this, Index.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {// 没有登陆为登陆页
            BaseActivity.clear(false);
            Intent intent = new Intent(this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        
    }
}
