/*
 * Home screen that shows the user's apps as a grid and can jump straight to a preset module. In
 * grid mode onCreate sets the layout, wires the logout and exit buttons, fills the grid and may
 * show a stored error report before handing off to LoginSystemCallBack. In the other mode it only
 * hands off to LoginSystemCallBack. In both modes gotoActivity then reads the INDEX_VIEW setting,
 * looks up that menu entry through MenuBO and starts the activity it links to, or shows an install
 * prompt or a toast if that start throws.
 */
package com.dradatro.framework;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dradatro.framework.base.BaseSquareActivity;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.LoginSystemCallBack;
import com.dradatro.framework.base.SoftwareManager;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.log.UEHandler;
import com.dradatro.framework.menu.bo.MenuBO;
import com.dradatro.framework.menu.vo.MenuVO;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.system.SettingHelper;
import com.dradatro.framework.util.DialogUtil;
import com.dradatro.framework.util.DisplayUtil;

/**
 * <p>
 * 应用系统列表Activity。使用 BaseSquareActivity 实现九宫格界面。
 * </p>
 * 
 */
public class Index extends BaseSquareActivity implements android.view.View.OnClickListener {
    private ImageButton _btn_logout = null;
    private ImageButton _btn_exit = null;
    private NotificationManager notifyMg;
    /**
     * Set at the end of every onCreate, so it refers to the last Index created, or is null before
     * any has been created.
     */
    public static Activity obj;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Outside grid mode no layout is set here, and the screen content is left to
        // LoginSystemCallBack.
        if ( !GlobalInfo.isGrid() ) {
            new LoginSystemCallBack( this ).callBack();

        } else {
            setContentView( GlobalInfo.getResourceId( "sys_index", "layout" ) );
            initUI();
            setModuleTitle( GlobalInfo.getResourceId( "title_sys_app", "string" ), true );
            displayGridView( null );
            // The report is shown only when the feature is on and the stored SYS_REPORT_ERROR flag
            // is true. The text passed is the stored SYS_LAST_ERROR value, which may be null.
            if ( GlobalInfo.isPopErrorRep() ) {
                // 判断是否有错误日志弹出框
                if ( GlobalInfo.getBooleanSharedPre( GlobalInfo.SYS_REPORT_ERROR, false ) ) {
                    UEHandler.getIntan().popErrorReportUi( GlobalInfo.getStringSharedPre( GlobalInfo.SYS_LAST_ERROR, null ) );
                }
            }
            new LoginSystemCallBack( this ).callBack();
        }
        // 自动跳转到指定模块
        gotoActivity();
        obj = this;

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 自动跳转到指定模块
     * 
     */
    private void gotoActivity() {
        // An empty or missing setting means there is no automatic jump, and a code with no
        // matching menu entry is also ignored.
        String code = SettingHelper.getSetting( SettingHelper.INDEX_VIEW );
        if ( !TextUtils.isEmpty( code ) ) {
            MenuBO menuBO = new MenuBO();
            final MenuVO menuVO = menuBO.findByCode( code );
            if ( menuVO != null ) {
                try {
                    String[] linkUriParts;
                    // For an external app, linkUri is split on "@" into a package and a class
                    // suffix, and the class name is the two joined: "com.example.app@.Main" gives
                    // component com.example.app / com.example.app.Main. The current user object,
                    // login name and password go along as extras.
                    if ( "1".equals( menuVO.linkOut ) ) {
                        linkUriParts = menuVO.linkUri.split( "@" );
                        Intent intentOut = new Intent();
                        intentOut.putExtra( "menuVO", menuVO );
                        intentOut.putExtra( "dradatro.userVO", Session.currUserVO );
                        intentOut.putExtra( "loginName", Session.currUserVO.loginName );
                        intentOut.putExtra( "password", Session.currUserVO.password );
                        intentOut.setComponent( new ComponentName( linkUriParts[0], linkUriParts[0] + linkUriParts[1] ) );
                        startActivity( intentOut );
                    } else if ( !"1".equals( menuVO.linkTarget ) ) {
                        // A linkUri with "@" follows the same package/suffix rule as above.
                        // Without "@", linkUri is taken as a class name inside this application.
                        if ( menuVO.linkUri.indexOf( "@" ) > -1 ) {
                            linkUriParts = menuVO.linkUri.split( "@" );
                            Intent intent = new Intent();
                            intent.putExtra( "menuVO", menuVO );
                            intent.setComponent( new ComponentName( linkUriParts[0], linkUriParts[0] + linkUriParts[1] ) );
                            startActivity( intent );
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra( "menuVO", menuVO );
                            intent.setComponent( new ComponentName( this, menuVO.linkUri ) );
                            startActivity( intent );
                        }
                    }
                } catch ( Exception e ) {
                    // An external link with "@" that failed to start is treated as an app that is
                    // not installed, and the user is asked whether to install it from the entry's
                    // parameter. Any other failure, including an external linkUri without "@", is
                    // logged and shown as a long toast.
                    if ( "1".equals( menuVO.linkOut ) && menuVO.linkUri.indexOf( "@" ) > -1 ) {
                        DialogUtil.displayQuestion( this, GlobalInfo.getString( "system_tip" ), String
                                        .format( GlobalInfo.getString( "sys_uninstall_tip" ), menuVO.menuName ),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick( View v ) {
                                                SoftwareManager softManager = new SoftwareManager( Index.this );
                                                softManager.installOtherApk( null, menuVO.parameter, menuVO.menuName );
                                            }
                                        }, null );
                    } else {
                        Logger.error("sys_error", e, String.format( GlobalInfo.getString( "start_fail" ), menuVO.menuName ));
                        Toast.makeText( this, String.format( GlobalInfo.getString( "start_fail" ), menuVO.menuName ),
                                        Toast.LENGTH_LONG ).show();
                    }
                }
            }
        }
    }

    // 组件初始化
    private void initUI() {
        // IDs are resolved by name at runtime, so the sys_index layout must contain views with
        // these names before the listeners below can be set.
        _btn_logout = ( ImageButton ) this.findViewById( GlobalInfo.getResourceId( "index$btn_logout", "id" ) );
        _btn_exit = ( ImageButton ) this.findViewById( GlobalInfo.getResourceId( "index$btn_exit", "id" ) );
        _btn_logout.setOnClickListener( this );
        _btn_exit.setOnClickListener( this );
    }

    /**
     * 监听实体机按键
     * 
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not finish this activity and only calls
        // DisplayUtil.showIcon.
        DisplayUtil.showIcon( this );
    }

    @Override
    public void onClick( View v ) {
        // Clicks are matched against the same runtime-resolved IDs used in initUI, and clicks on
        // any other view are ignored.
        if ( v.getId() == GlobalInfo.getResourceId( "index$btn_logout", "id" ) ) {
            DialogUtil.displayLogout( this, null );
        } else if ( v.getId() == GlobalInfo.getResourceId( "index$btn_exit", "id" ) ) {
            DialogUtil.displayExist( this, null );
        }
    }
}
