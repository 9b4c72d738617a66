/*
 * Login screen that collects a login name and password and hands them to Launcher, which performs
 * the login. onCreate loads the stored users, fills the fields from the first one and wires the
 * buttons. The drop-down button lists stored users in a PopupWindow, and picking one fills both
 * fields. Submitting checks the fields, saves the online and auto-login choices to preferences and
 * starts Launcher with the credentials as extras.
 */
package com.dradatro.framework;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.system.SysPreference;
import com.dradatro.framework.user.bo.UserBO;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.util.DialogUtil;
import com.dradatro.framework.util.StringUtils;

import java.util.List;

/**
 * <p>
 * 登录Activity。提供登录界面实现。
 * </p>
 */
public class Login extends BaseActivity implements View.OnClickListener {

    private ImageButton _btn_login = null;
    /**
     * Inflated once in onCreate and reused as the content of every drop-down popup.
     */
    private View _selectUserView = null;
    private ImageButton _selectBtn = null;
    private EditText _et_loginName = null, _et_password = null;
    /**
     * Created by each popupWin call and set back to null when a user is picked from the list.
     */
    private PopupWindow _pWin_selectLoginName = null;
    private UserBO _userBO = new UserBO( null );
    /**
     * Read in onCreate to fill the fields and read again on every drop-down click, so accounts
     * stored since then appear in the list.
     */
    private List<UserVO> userList = null;
    private ImageButton _sysSettingBtn, _netSettingBtn, _exitBtn;
    private CheckBox _isOnline;
    private CheckBox _isAutoLogin;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        _selectUserView = getLayoutInflater().inflate(
                        GlobalInfo.getResourceId( "sys_login_popup_win", "layout" ), null );
        // A null or empty list leaves both fields blank.
        userList = _userBO.getAll();
        this.setContentView( GlobalInfo.getResourceId( "sys_login", "layout" ) );
        getUIComponent();
        setListener();

        if ( userList != null && !userList.isEmpty() ) {
            _et_loginName.setText( userList.get( 0 ).loginName );
            _et_password.setText( userList.get( 0 ).password );
        }
    }

    /**
     * 监听实体机按键
     *
     */
    @Override
    public void onBackPressed() {
        // 显示内部退出框
        DialogUtil.displayExist( this, null );
    }

    /**
     * 登录页面不执行登录拦截
     * 
     * @return boolean 是否拦截
     */
    @Override
    public boolean isLoginFilte() {
        return false;
    }

    private void getUIComponent() {
        _btn_login = ( ImageButton ) this
                        .findViewById( GlobalInfo.getResourceId( "login$btn_submit", "id" ) );
        _selectBtn = ( ImageButton ) this.findViewById( GlobalInfo.getResourceId( "login$imgbtn_selectUser", "id" ) );
        _et_loginName = ( EditText ) this.findViewById( GlobalInfo.getResourceId( "login$et_loginName", "id" ) );
        _et_password = ( EditText ) this.findViewById( GlobalInfo.getResourceId( "login$et_passWord", "id" ) );
        _sysSettingBtn = ( ImageButton ) this.findViewById( GlobalInfo.getResourceId( "login$btn_sys_setting", "id" ) );
        _netSettingBtn = ( ImageButton ) this.findViewById( GlobalInfo.getResourceId( "login$btn_net_setting", "id" ) );
        _exitBtn = ( ImageButton ) this.findViewById( GlobalInfo.getResourceId( "login$btn_sys_exit", "id" ) );
        _isOnline = ( CheckBox ) this.findViewById( GlobalInfo.getResourceId( "isOffline", "id" ) );
        _isAutoLogin = ( CheckBox ) this.findViewById( GlobalInfo.getResourceId( "isAutoLogin", "id" ) );
        // In online-only mode the online checkbox is hidden and keeps its layout default.
        // Otherwise it shows the stored choice, which defaults to true.
        if ( GlobalInfo.onlyOnlineMode() ) {
            _isOnline.setVisibility( View.GONE );
        } else {
            _isOnline.setChecked( GlobalInfo.getBooleanSharedPre( GlobalInfo.SYS_ONLINE_OR_OFFLINE, true ) );
        }
        // The auto-login box appears only when auto-login is enabled globally, and it starts from
        // the stored preference, which defaults to false.
        if ( !GlobalInfo.isAutoLogin() ) {
            _isAutoLogin.setVisibility( View.GONE );
        } else {
            _isAutoLogin.setChecked( GlobalInfo.getBooleanSharedPre( "sys_autoLogin", false ) );
        }
    }

    private void setListener() {
        _btn_login.setOnClickListener( this );
        _sysSettingBtn.setOnClickListener( this );
        _netSettingBtn.setOnClickListener( this );
        _exitBtn.setOnClickListener( this );
        _selectBtn.setOnClickListener( new SelUserClickListener() );
    }

    private boolean validate() {
        // Both fields are trimmed, so whitespace-only input such as "  " becomes empty and is
        // rejected with a toast.
        String loginName = StringUtils.trimToEmpty( this._et_loginName.getText().toString() );
        String password = StringUtils.trimToEmpty( this._et_password.getText().toString() );

        if ( !TextUtils.isEmpty( loginName ) && !TextUtils.isEmpty( password ) ) {
            return true;
        } else {
            Toast.makeText( this, GlobalInfo.getString( "sys_login_denial" ), Toast.LENGTH_LONG ).show();
            return false;
        }

    }

    private class SelUserClickListener implements View.OnClickListener {

        private void buildListView() {
            ListView listView = ( ListView ) _selectUserView.findViewById( GlobalInfo.getResourceId(
                            "login$userSel$lv_userList", "id" ) );
            // A new adapter is set each time the list is opened, so it reflects the user list just
            // reloaded in onClick.
            LoginNameSelectAdapter lnsAdapter = new LoginNameSelectAdapter( Login.this );
            listView.setAdapter( lnsAdapter );
            listView.setItemsCanFocus( false );
            listView.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
            listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                    // Picking a row copies that user's name and password into the fields and
                    // closes the popup.
                    UserVO vo = ( UserVO ) parent.getItemAtPosition( position );
                    _et_loginName.setText( vo.loginName );
                    _et_password.setText( vo.password );

                    if ( _pWin_selectLoginName != null ) {
                        _pWin_selectLoginName.dismiss();
                        _pWin_selectLoginName = null;
                    }
                }
            } );
        }

        private void popupWin() {
            // The height is the row height times the user count: one user gives 60 px, and three
            // users give 3 × 50 = 150 px.
            int itemHeight = 60;

            if ( userList.size() > 1 ) {
                itemHeight = 50;
            }

            int winHeight = itemHeight * userList.size();

            View loginNameView = findViewById( GlobalInfo.getResourceId( "login$et_loginName", "id" ) );
            // The popup is 10 px wider than the name field and, with the -10 x offset below,
            // reaches 10 px past its left edge.
            _pWin_selectLoginName = new PopupWindow( _selectUserView, loginNameView.getWidth() + 10, winHeight );

            // Focusable and given a background drawable, so it takes key input and closes on a
            // touch outside it.
            _pWin_selectLoginName.setFocusable( true );
            _pWin_selectLoginName.setBackgroundDrawable( getResources().getDrawable(
                            GlobalInfo.getResourceId( "sys_login_combo_bg", "drawable" ) ) );
            _pWin_selectLoginName.showAsDropDown( loginNameView, -10, 0 );
        }

        @Override
        public void onClick( View v ) {
            // With no stored users the click does nothing.
            userList = _userBO.getAll();
            if ( userList == null || userList.isEmpty() ) {

            } else {
                buildListView();
                popupWin();
            }
        }
    }

    /**
     * Null until the first drop-down opens, and null again after a row is picked.
     */
    public PopupWindow getSelUserPopupWin() {
        return _pWin_selectLoginName;
    }

    @Override
    public void onClick( View v ) {
        if ( v.getId() == GlobalInfo.getResourceId( "login$btn_submit", "id" ) ) {
            if ( validate() ) {
                Intent intent = new Intent( Login.this, Launcher.class );
                // Validation checked the trimmed text, but the untrimmed field text is what is
                // sent to Launcher.
                intent.putExtra( "loginName", _et_loginName.getText().toString() );
                intent.putExtra( "password", _et_password.getText().toString() );

                // Both choices are saved before Launcher starts, so its auto-login checks already
                // see the new values.
                GlobalInfo.setBooleanSharedPre( GlobalInfo.SYS_ONLINE_OR_OFFLINE, _isOnline.isChecked() );
                GlobalInfo.setBooleanSharedPre( "sys_autoLogin", _isAutoLogin.isChecked() );
                startActivity( intent );
            }
        } else if ( v.getId() == GlobalInfo.getResourceId( "login$btn_sys_setting", "id" ) ) {
            // Opens the app's own preference screen, while the network button opens the system
            // wireless settings.
            Intent intentSetting = new Intent( this, SysPreference.class );

            startActivity( intentSetting );
        } else if ( v.getId() == GlobalInfo.getResourceId( "login$btn_net_setting", "id" ) ) {
            // 网络设置
            Intent intentNetSetting = new Intent( Settings.ACTION_WIRELESS_SETTINGS );
            startActivity( intentNetSetting );
        } else if ( v.getId() == GlobalInfo.getResourceId( "login$btn_sys_exit", "id" ) ) {
            DialogUtil.displayExist( this, null );
        }
    }
}
