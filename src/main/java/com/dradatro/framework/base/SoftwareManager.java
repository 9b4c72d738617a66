/*
 * Downloads an APK over HTTP and starts the system installer for it, either for another app
 * (installOtherApk) or to upgrade this one (upgrade). Before downloading, the upgrade path runs
 * the registered pre-upgrade callbacks one at a time. Each one runs through CallbackAsyTask and
 * its result comes back to doNextUpgradeCallback. DownloadAsyTask starts only when that list is
 * used up. The fields carry state between these asynchronous steps, so one manager serves one
 * download. isUpgrade decides whether a cancelled or failed download moves on through gotoIndex or
 * only shows a toast.
 */
package com.dradatro.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dradatro.framework.Index;
import com.dradatro.framework.callback.bo.CallbackBO;
import com.dradatro.framework.iface.HttpCaller;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.util.DialogUtil;
import com.dradatro.framework.util.FileUtils;
import com.dradatro.framework.view.ProgressBarDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.UUID;

/**
 * 软件升级、下载应用管理器
 * 
 */
public class SoftwareManager
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Position in classList of the callback being handled. It starts at -1, so the first
     * doNextUpgradeCallback(true) moves it to 0.
     */
    private int callbackIndex = -1;
    
    private boolean isUpgrade;
    
    /**
     * Callback class names, filled only by upgrade and only when a user is logged in; null
     * otherwise.
     */
    private String[] classList;
    
    private Activity context;
    
    /**
     * Instance of the callback in progress, read by the dialog handlers and by the failure prompt
     * in doNextUpgradeCallback.
     */
    private IUpgradeCallback callback;
    
    private Version version;
    
    /**
     * Bundle given to upgrade; its "dradatro.activityName" entry names the activity gotoIndex
     * opens afterwards.
     */
    private Bundle intentBundle;
    
    private File downloadAPKFile;
    
    private String downloadUrl;
    
    private String downloadParameter;
    
    private UserVO userVO;
    
    private String systemName;
    
    public SoftwareManager(Activity context)
    {
        this.context = context;
    }
    
    /**
     * 下载安装其他APK
     * 
     * @param downloadUrl - 服务地址
     * @param downloadParameter - 下载参数
     * @param systemName - 系统名称
     */
    public void installOtherApk(String downloadUrl, String downloadParameter, String systemName)
    {
        this.systemName = systemName;
        this.downloadUrl = downloadUrl;
        this.downloadParameter = downloadParameter;
        
        new DownloadAsyTask().execute();
    }
    
    /**
     * 升级本应用：先执行升级前回调，再下载最新版本
     * 
     * @param data
     * @param version 
     */
    public void upgrade(Bundle data, Version version)
    {
        this.isUpgrade = true;
        this.intentBundle = data;
        this.version = version;
        
        this.systemName = GlobalInfo.getString("title_sys_app");
        this.userVO = Session.currUserVO;
        // Asks the download service for the Android package whose code is this app's own package
        // name.
        this.downloadParameter = "tag=software&clientType=ANDROID&code=" + context.getPackageName();
        
        // Callbacks are looked up only for a logged-in user, because each handle call receives the
        // current UserVO. Without a user the download starts at once.
        if (userVO != null)
        {
            classList = new CallbackBO().find("upgrade", "02");
        }
        
        if (classList != null && classList.length > 0)
        { // 跳入升级前回调处理
            doNextUpgradeCallback(true);
        }
        else
        {
            new DownloadAsyTask().execute();
        }
    }
    
    /**
     * 执行升级前相关回调业务
     */
    private class CallbackAsyTask extends AsyncTask<IUpgradeCallback, Void, Boolean>
    {
        /**
         * Runs the callback's handle on a background thread. Any exception is logged with the
         * action name and returned as false instead of being thrown.
         */
        @Override
        protected Boolean doInBackground(IUpgradeCallback... params)
        {
            boolean success = true;
            
            try
            {
                params[0].handle(userVO);
            }
            catch (Exception e)
            {
                Logger.error("update_callback", e, "升级前回调[" + params[0].getActionName() + "]出现异常！");
                success = false;
            }
            
            return success;
        }
        
        @Override
        protected void onPostExecute(Boolean result)
        {
            // Back on the UI thread, true moves to the next callback and false asks the user
            // whether to go on.
            doNextUpgradeCallback(result);
        }
    }
    
    /**
     * 下载任务
     */
    private class DownloadAsyTask extends AsyncTask<Void, Integer, Boolean>
    {
        private ProgressBarDialog progressDialog;
        
        private String errorMessage;
        
        // 停止下载标识
        private boolean stop;
        
        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean success = true;
            try
            {
                HttpCaller httpCaller = new HttpCaller(downloadUrl);
                HttpURLConnection httpConnection = httpCaller.download(downloadParameter);
                
                // getContentLength gives -1 when the server sends no length. That case goes to the
                // failure branch below, since the percentage steps need a known total.
                int contentLength = httpConnection.getContentLength();
                
                if (contentLength > 0)
                {
                    progressDialog.setMax(contentLength);
                }
                
                InputStream is = httpConnection.getInputStream();
                if (is != null && contentLength > 0)
                {
                    int reportedPercent = 0;
                    int downloadedSize = 0;
                    // Each download gets a new file named by a random UUID, so earlier downloads
                    // are not overwritten.
                    downloadAPKFile = FileUtils.createFileByState("software", UUID.randomUUID() + ".apk");
                    FileOutputStream fileOutputStream = new FileOutputStream(downloadAPKFile);
                    
                    byte[] buf = new byte[1024];
                    int readsize = -1;
                    // isCancelled turns true as soon as cancel is called, and onCancelled also
                    // sets stop, so a cancelled download ends after the current 1024-byte read.
                    while (!stop && !isCancelled())
                    {
                        readsize = is.read(buf);
                        if (readsize != -1)
                        {
                            fileOutputStream.write(buf, 0, readsize);
                            // The long cast keeps downloadedSize * 100 from overflowing int on
                            // large files. The first chunk always publishes and sets
                            // reportedPercent to 10. After that the percentage must exceed
                            // reportedPercent by more than 10. For example, with 10000 bytes the
                            // next publish comes once 2100 bytes (21%) are in, which moves
                            // reportedPercent to 20.
                            downloadedSize += readsize;
                            
                            // 每增加10%刷新一次进度
                            if (reportedPercent == 0 || (long) downloadedSize * 100 / contentLength - 10 > reportedPercent)
                            {
                                reportedPercent += 10;
                                this.publishProgress(downloadedSize);
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    
                    progressDialog.cancel();
                    
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                else
                { // 读取下载内容失败
                    success = false;
                    errorMessage = GlobalInfo.getString("sevice_returnNull");
                }
                httpConnection.disconnect();
            }
            catch (Exception e)
            {
                // Any exception, such as a failed connection, becomes a false result that carries
                // the exception message for onPostExecute to show.
                Logger.error("download", e, "下载[" + systemName + "]出现异常！");
                errorMessage = e.getMessage();
                success = false;
            }
            
            return success;
        }
        
        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressBarDialog(context);
            progressDialog.setTitle(GlobalInfo.getString("sys_install_tip"));
            progressDialog.setMessage(GlobalInfo.getString("sys_install_downloading"));
            progressDialog.setCancelable(false);
            
            // cancel(false) lets the current read finish. AsyncTask then calls onCancelled instead
            // of onPostExecute, so nothing is installed. For an upgrade, the user moves on through
            // gotoIndex at once.
            progressDialog.setCancelListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DownloadAsyTask.this.cancel(false);
                    if (isUpgrade)
                    {
                        gotoIndex();
                    }
                }
            });
            
            progressDialog.show();
        }
        
        @Override
        protected void onCancelled()
        {
            this.stop = true;
            super.onCancelled();
        }
        
        @Override
        protected void onProgressUpdate(Integer... params)
        {
            progressDialog.setProgress(params[0]);
        }
        
        @Override
        protected void onPostExecute(Boolean result)
        {
            progressDialog.dismiss();
            
            if (result)
            {
                // 安装APK
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK starts the package installer in its own task. The intent
                // carries the file URI and the APK MIME type.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(downloadAPKFile), "application/vnd.android.package-archive");
                context.startActivity(intent);
                
                // After a self-upgrade, the app closes once the installer has started, unless it
                // runs in integrated mode.
                if (isUpgrade && !GlobalInfo.isIntegrated())
                {
                    BaseActivity.exit();// 退出当前应用程序
                }
            }
            else
            {
                if (isUpgrade)
                {
                    // For an upgrade, the error dialog's button continues through gotoIndex. For
                    // another app's download, only a toast with the system name and message is
                    // shown.
                    DialogUtil.displayError(context, errorMessage, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            gotoIndex();
                        }
                    });
                }
                else
                {
                    Toast.makeText(context, GlobalInfo.getString("download_fail") + "[" + systemName + "]" + errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    /**
     * 跳转到系统首页
     */
    private void gotoIndex()
    {
        // Only the upgrade path calls this, and that path has set version. If compatibleVersion is
        // above Session.localVersion the app closes: 5 against a local 4 exits, while 4 against 4
        // goes on.
        if (version.compatibleVersion > Session.localVersion)
        {
            BaseActivity.exit();
        }
        else
        {
            // The bundle's named activity opens with the bundle as extras. If no activity is named
            // or its class is not found, the code runs the login callbacks in non-grid mode or
            // opens Index in grid mode.
            if (intentBundle == null || TextUtils.isEmpty(intentBundle.getString("dradatro.activityName")))
            {
                if (!GlobalInfo.isGrid())
                {
                    new LoginSystemCallBack(context).callBack();
                }
                else
                {
                    Intent intent = new Intent(context, Index.class);
                    context.startActivity(intent);
                }
            }
            else
            {
                try
                {
                    Intent intent = new Intent(context, Class.forName(intentBundle.getString("dradatro.activityName")));
                    intent.putExtras(intentBundle);
                    context.startActivity(intent);
                }
                catch (ClassNotFoundException e)
                {
                    if (!GlobalInfo.isGrid())
                    {
                        new LoginSystemCallBack(context).callBack();
                    }
                    else
                    {
                        Intent intent = new Intent(context, Index.class);
                        context.startActivity(intent);
                    }
                }
            }
            
            // Every branch that does not exit finishes the current activity after starting the
            // next step.
            context.finish();
        }
    }
    
    /**
     * 进行下一个升级前回调
     * 
     * @param success true——本次回调执行成功 false——执行失败
     */
    private void doNextUpgradeCallback(boolean success)
    {
        // Callbacks are created by reflection in list order. A class whose run() is false is
        // skipped by recursing with true. One whose request() is true waits for the user's answer
        // in a question dialog before it runs.
        if (success)
        {
            callbackIndex++;
            
            // Once callbackIndex passes the last entry, the tip text is cleared and the download
            // starts.
            if (callbackIndex < classList.length)
            {
                try
                {
                    callback = (IUpgradeCallback) Class.forName(classList[callbackIndex]).newInstance();
                    
                    // 不需执行则跳到下一个，需询问则先弹出业务处理说明
                    if(!callback.run()){
                    	doNextUpgradeCallback(true);
                    }else if (callback.request())
                    {
                        // Confirming shows "doing" plus the action name in the activity's view
                        // with resource id "tip", then runs the callback; declining skips to the
                        // next one. The activity given to the constructor must therefore contain
                        // that view.
                        DialogUtil.displayQuestion(context, GlobalInfo.getString("system_tip"), callback.getUpgradeRequest(), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((TextView) context.findViewById(GlobalInfo.getResourceId("tip", "id"))).setText(GlobalInfo.getString("doing") + callback.getActionName());
                                
                                new CallbackAsyTask().execute(callback);
                            }
                        }, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                doNextUpgradeCallback(true);
                            }
                        });
                    }
                    else
                    { // 跳过业务处理说明直接执行
                        new CallbackAsyTask().execute(callback);
                    }
                }
                catch (Exception e)
                {
                    // A class that cannot be loaded or cast, or whose run or request throws, is
                    // logged and skipped without stopping the upgrade.
                    Logger.error("update_callback", e, "升级前回调出现异常！");
                    doNextUpgradeCallback(true);
                }
            }
            else
            {
                ((TextView) context.findViewById(GlobalInfo.getResourceId("tip", "id"))).setText("");
                
                // 全部回调执行结束，下载最新版本
                new DownloadAsyTask().execute();
            }
        }
        else
        {
            // After a failed callback the user chooses to continue with the next callback or leave
            // the upgrade through gotoIndex.
            DialogUtil.displayQuestion(context, GlobalInfo.getString("system_tip"), callback.getActionName() + GlobalInfo.getString("sys_upgrade_callbackFail_request"), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    doNextUpgradeCallback(true);
                }
            }, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    gotoIndex();
                }
            });
        }
    }
    
}
