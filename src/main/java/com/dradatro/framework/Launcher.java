/*
 * Startup activity that logs the user in, checks for an upgrade and routes to the next screen.
 * onCreate reads device identifiers and intent extras. It then either shows the upgrade dialog for
 * a version already carried in the extras, sends the user to Login when no credentials are
 * available, or runs LoginAsyTask. A successful login passes the server version to systemUpdate.
 * That either opens softwareUpdate or calls gotoIndex, after first-run loading through DataManager
 * and DataUpdateHandler or after starting DataUpdateService. gotoIndex opens the requested
 * activity or the home screen and adds a launcher shortcut once.
 */
package com.dradatro.framework;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.BaseTaskHandler;
import com.dradatro.framework.base.DataManager;
import com.dradatro.framework.base.DataUpdateService;
import com.dradatro.framework.base.ExitSystemManager;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.LoginSystemCallBack;
import com.dradatro.framework.base.SoftwareManager;
import com.dradatro.framework.base.Version;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.pushnotification.bo.PushNotificationService;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.user.bo.UserBO;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.util.DialogUtil;
import com.dradatro.framework.util.FileUtils;

import java.util.List;

/**
 * <p>
 * 系统启动Activity。加载登录、初始化环境、数据等。
 * </p>
 * 
 */
public class Launcher extends BaseActivity {

    /**
     * Filled from the "loginName"/"password" extras or, on auto-login, from the first stored user.
     * LoginAsyTask may replace the password with the locally stored one.
     */
    private String loginName;
    private String password;
    private LinearLayout loadingAnimate;
    private TextView tipView;
    private String imsiId, imeiId, phoneNum;
    /**
     * Class name from the "dradatro.activityName" extra. When it is set, gotoIndex opens that
     * class instead of the home screen.
     */
    private String activityName;

    /**
     * Receives progress text and the final result of DataManager.initData. A null or empty result
     * goes straight on to gotoIndex; any other string is shown as a warning first, and gotoIndex
     * runs when the warning is dismissed.
     */
    private class DataUpdateHandler extends BaseTaskHandler<String, String> {

        @Override
        public void doProgressUpdate( String... args ) {
            tipView.setText( args[0] );
        }

        @Override
        public void doPostExecute( String resp ) {
            if ( TextUtils.isEmpty( resp ) ) {
                gotoIndex();
            } else {
                DialogUtil.displayWarn( Launcher.this, resp, new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        gotoIndex();
                    }
                } );
            }

        }
    }

    private class LoginAsyTask extends AsyncTask<String, String, BaseWsResponse> {
        @Override
        protected BaseWsResponse doInBackground( String... params ) {
            // doInBackground runs off the UI thread, and publishProgress hands the text to
            // onProgressUpdate on the UI thread.
            publishProgress( getString( GlobalInfo.getResourceId( "sys_logining", "string" ) ) );
            // 在页面离线登录：只在用户选择了自动登录时使用保存的密码
            if ( !TextUtils.isEmpty( activityName ) && TextUtils.isEmpty( password ) && GlobalInfo.isAutoLogin()
                            && GlobalInfo.getBooleanSharedPre( "sys_autoLogin", false ) ) {
                // This path is taken only when a target activity was passed without a password and
                // auto-login is enabled both globally and in the user's preference. If loginName
                // has no local account, the response carries only a fault description, which
                // onPostExecute reports as a failure.
                UserVO userVO = userbo.findByLoginName( loginName );
                if ( userVO == null ) {
                    BaseWsResponse bwr = new BaseWsResponse();
                    bwr.setFaultDesc( getString( GlobalInfo.getResourceId( "sys_login_noLocalAccount", "string" ) ) );
                    return bwr;
                }
                password = userVO.password;
            }
            return userbo.login( loginName, password, imsiId, imeiId, phoneNum );
        }

        @Override
        protected void onProgressUpdate( String... values ) {
            tipView.setText( values[0] );
        }

        @Override
        protected void onPostExecute( BaseWsResponse resp ) {
            tipView.setText( "" );
            if ( resp != null ) {
                // Success is judged only by a "userVO" entry in the response map. Its version for
                // this package then decides whether an upgrade is offered.
                UserVO userVO = ( UserVO ) resp.getHashMap().get( "userVO" );
                if ( userVO != null ) {
                    systemUpdate( userVO.getVersion( getPackageName() ) );
                } else {
                    loginFail( GlobalInfo.getString( "sys_login_fail" ) + resp.getFaultDesc() );
                }
            } else {
                loginFail( GlobalInfo.getString( "sys_login_fail" ) + GlobalInfo.getString( "sys_unknown_error" ) );
            }
        }
    }

    /**
     * The same instance serves onCreate and LoginAsyTask.
     */
    private UserBO userbo = new UserBO( null );
    /**
     * The whole incoming extras bundle. It is kept so gotoIndex can forward it to the target
     * activity and the upgrade dialog can pass it to SoftwareManager.
     */
    private Bundle intentBundle;

    @Override
    protected void onCreate( Bundle instanceState ) {
        super.onCreate( instanceState );
        this.setContentView( GlobalInfo.getResourceId( "sys_launcher", "layout" ) );
        this.tipView = ( TextView ) this.findViewById( GlobalInfo.getResourceId( "tip", "id" ) );
        // 获取手机imsi,imei,phonenum相关信息
        imsiId = GlobalInfo.getIMSINumber( this );
        imeiId = GlobalInfo.getIMEINumber( this );
        phoneNum = GlobalInfo.getTelephoneNumber( this );
        UserVO userVO = null;
        Bundle bundle = getBundle();
        if ( bundle != null ) {
            intentBundle = bundle;
            loginName = bundle.getString( "loginName" );
            password = bundle.getString( "password" );
            activityName = bundle.getString( "dradatro.activityName" );
            userVO = ( UserVO ) bundle.getSerializable( "dradatro.userVO" );
        }
        getUIComponent( GlobalInfo.isGrid() );
        // If the extras already hold a user object with a version for this package, login is
        // skipped and the upgrade dialog opens at once, with no comparison against the local
        // version.
        if ( userVO != null && userVO.getVersion( getPackageName() ) != null ) {
            softwareUpdate( userVO.getVersion( getPackageName() ) );
        } else {
            // Auto-login applies only when no login name was passed. With the preference on, the
            // first stored user's credentials are used. With it off, or with no stored users,
            // Login opens and onCreate returns before any login task or push setup runs.
            if ( GlobalInfo.isAutoLogin() && TextUtils.isEmpty( loginName ) ) {
                if ( GlobalInfo.getBooleanSharedPre( "sys_autoLogin", false ) ) {
                    List<UserVO> userList = userbo.getAll();
                    if ( userList != null && userList.size() > 0 ) {
                        loginName = userList.get( 0 ).loginName;
                        password = userList.get( 0 ).password;
                    } else {
                        Intent intentLogin = new Intent( this, Login.class );
                        this.startActivity( intentLogin );
                        return;
                    }
                } else {
                    Intent intentLogin = new Intent( this, Login.class );
                    this.startActivity( intentLogin );
                    return;
                }
            }
            // applyPushSwitch runs right after the task is started, not after the login completes.
            new LoginAsyTask().execute();
            applyPushSwitch();
        }
    }

    private void applyPushSwitch() {
        PushNotificationService pushService = new PushNotificationService( Session.getSession() );
        // The stored push flag defaults to false, so pushes stay switched off until the preference
        // is set.
        Boolean pushEnabled = GlobalInfo.getBooleanSharedPre( GlobalInfo.SYS_PUSH_SWITCH, false );
        pushService.alarmSwitch( pushEnabled );
    }

    private void addShortCut() {
        // isAddShortCut is true in integrated mode or once the "dradatro.shortCut" flag is stored.
        // The broadcast is therefore sent only while that flag is unset, and the flag is stored
        // right after sending.
        if ( !isAddShortCut() ) {
            int resId = GlobalInfo.getResourceId( "sys_icon", "drawable" );
            // The shortcut relaunches this same class as a launcher entry in a new task.
            Intent shortcutIntent = new Intent( Intent.ACTION_MAIN );
            shortcutIntent.setClassName( this, this.getClass().getName() );
            shortcutIntent.addCategory( Intent.CATEGORY_LAUNCHER );
            shortcutIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            shortcutIntent.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );

            Intent addIntent = new Intent();
            addIntent.putExtra( Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent );
            Parcelable iconRes = Intent.ShortcutIconResource.fromContext( this, resId );

            addIntent.putExtra( Intent.EXTRA_SHORTCUT_NAME, GlobalInfo.getString( "app_name" ) );
            addIntent.putExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes );
            addIntent.setAction( "com.android.launcher.action.INSTALL_SHORTCUT" );
            sendBroadcast( addIntent );
            GlobalInfo.setBooleanSharedPre( "dradatro.shortCut", true );
        }
    }

    private boolean isAddShortCut() {
        if ( GlobalInfo.isIntegrated() ) {
            return true;
        }

        boolean hasShortcut = GlobalInfo.getBooleanSharedPre( "dradatro.shortCut", false );
        if ( hasShortcut ) {
            return true;
        }
        return false;
    }

    /**
     * 监听实体机按键
     * 
     */
    @Override
    public void onBackPressed() {
        // 显示内部退出框
        new ExitSystemManager( this, GlobalInfo.getString( "sys_exit_title" ) ).exitCallBack();
    }

    /**
     * 页面不执行登录拦截
     *
     * @return boolean 是否拦截
     */
    @Override
    public boolean isLoginFilte() {
        return false;
    }

    /**
     * 组件初始化
     * 
     * @param isShow
     *            是否需要显示logo
     */
    private void getUIComponent( Boolean isShow ) {
        // Callers pass GlobalInfo.isGrid(), so the loading animation runs only in grid mode.
        if ( isShow ) {
            loadingAnimate = ( LinearLayout ) this.findViewById( GlobalInfo.getResourceId( "logo", "id" ) );
            // 设置导入动画
            loadingAnimate.setBackgroundResource( GlobalInfo.getResourceId( "sys_ani_loading", "anim" ) );
            // 开始动画
            Handler handler = new Handler();
            // start is posted 50 ms ahead, so it is called after onCreate has returned rather than
            // during it.
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable animation = ( AnimationDrawable ) loadingAnimate.getBackground();
                    animation.start();
                }
            }, 50 );
        }
    }

    private void loginFail( String tipMessage ) {
        // This activity stays open behind the dialog, and confirming only starts Login on top of
        // it.
        DialogUtil.displayError( this, tipMessage, new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // 跳转到登陆页面
                Intent intent = new Intent( Launcher.this, Login.class );
                Launcher.this.startActivity( intent );
            }
        } );
    }

    /**
     * 根据activityName跳转
     * 
     */
    private void gotoIndex() {
        if ( !TextUtils.isEmpty( activityName ) ) {
            Intent intent;
            try {
                // The target class is loaded by name. If it is not found, Index opens instead and
                // the saved extras are not forwarded.
                intent = new Intent( this, Class.forName( activityName ) );
                if ( intentBundle != null ) {
                    intent.putExtras( intentBundle );
                }
                this.startActivity( intent );
                Logger.debug( "Launcher类，activityName不为空, 跳转到 activityName类");
            } catch ( ClassNotFoundException e ) {
                intent = new Intent( this, Index.class );
                this.startActivity( intent );
            }
        } else {
            // With no target, grid mode opens Index, while the other mode hands off to
            // LoginSystemCallBack.
            if ( !GlobalInfo.isGrid() ) {
                Logger.debug( "Launcher类，选择列表布局, 跳转到列表布局");
                new LoginSystemCallBack( Launcher.this ).callBack();
            } else {
                Intent intent = new Intent( this, Index.class );
                this.startActivity( intent );
            }

        }
        addShortCut();
        // Only grid mode finishes the launcher; in the other mode it stays in the back stack.
        if ( GlobalInfo.isGrid() ) {
            finish();
        }
    }

    /**
     * 判断是否需要出现软件升级提示框
     * 
     * @param version
     */
    private void systemUpdate( Version version ) {
        // 判断是否有软件更新需要升级
        if ( version == null || Session.localVersion >= version.version ) {
            // Reached when the version is null or the local version is at least as high: local 6
            // against server 6 lands here, while local 5 against server 6 goes to softwareUpdate.
            // When offline, data loading is skipped and the user goes straight on.
            if ( !GlobalInfo.getNetWorkStatus() ) {
                gotoIndex();
            } else {
                // 清理软件升级文件夹
                FileUtils.deleteDirByState( "software" );
                // 判断系统是否为第一次启动,只有在在线的环境下才调用
                if ( "0".equals( GlobalInfo.getStringSharedPre( GlobalInfo.SYS_IS_INIT, "1" ) ) ) {
                    // 获取初始化数据
                    DataManager dataManager = new DataManager( new DataUpdateHandler() );
                    // The first-run branch runs only when SYS_IS_INIT is stored as "0", since a
                    // missing value reads as "1". The flag is set back to "1" right after initData
                    // is called. In this branch gotoIndex is reached through DataUpdateHandler
                    // rather than from here.
                    dataManager.initData();
                    GlobalInfo.setStringSharedPre( GlobalInfo.SYS_IS_INIT, "1" );
                } else {
                    // 启动数据更新服务进行更新数据
                    Intent dataUpdateService = new Intent( this, DataUpdateService.class );
                    // On later online starts the background update service is started and the user
                    // moves on without waiting for it.
                    this.startService( dataUpdateService );
                    // 跳转到首页
                    gotoIndex();
                }
            }
        } else {
            softwareUpdate( version );
        }
    }



    /**
     * 软件升级
     * 
     * @param version
     */
    private void softwareUpdate( final Version version ) {
        // An empty description falls back to the generic upgrade text.
        String msg = version.versionDesc;
        // 版本升级主信息
        if ( TextUtils.isEmpty( msg ) ) {
            msg = GlobalInfo.getString( "sys_upgrade_immediately" );
        }
        // 弹出版本升级提示框
        DialogUtil.displayResizeableQuestion( this, GlobalInfo.getString( "sys_discover_newVersion" ), msg, 200,
                        GlobalInfo.getString( "upgrade" ), new View.OnClickListener() {
                            @Override
                            public void onClick( View v ) {
                                SoftwareManager softwareManager = new SoftwareManager( Launcher.this );
                                softwareManager.upgrade( intentBundle, version );
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick( View v ) {
                                // Declining is allowed only when the local version meets the
                                // compatible version. With compatible 4 and local 3 the app exits;
                                // with local 4 or higher it goes to gotoIndex and closes the
                                // launcher.
                                if ( version.compatibleVersion > Session.localVersion ) {
                                    exit();
                                } else {
                                    gotoIndex();
                                    finish();
                                }
                            }
                        } );
    }
}
