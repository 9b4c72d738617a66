/*
 * Base screen for activity groups that turns framework services into overridable hooks: it fixes
 * portrait orientation with no title bar, fills the options menu from a MenuVO list, and starts
 * the barcode scanner, the camera or GPS collection. Scanner and camera answers come back through
 * onActivityResult, keyed by request code, and are passed to onScanned or onPhotoed. GPS goes
 * through startGPS, a possible detour to the system location settings, and a LocationReceiver that
 * forwards each non-zero fix to onLocationChanged. Subclasses override the empty hooks and
 * getDisabledMenuItem rather than the lifecycle methods.
 */
package com.dradatro.framework.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dradatro.framework.location.LocationService;
import com.dradatro.framework.location.LocationUtils;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.menu.bo.MenuBO;
import com.dradatro.framework.menu.vo.MenuVO;
import com.dradatro.framework.outsystem.bo.OutSystemBO;
import com.dradatro.framework.system.CameraActivity;

import java.util.List;

public class BaseActivityGroup extends ActivityGroup {

    /**
     * Intent extra keys under which onActivityResult reads the photo path and file name returned
     * for the photo request.
     */
    public static final String PHOTO_ABSOLUTEPATH = "absolutePath";

    public static final String PHOTO_FILENAME = "fileName";

    /**
     * Entries shown in the options menu; an item's id is its index in this list, so the list has
     * to stay the same between showing the menu and handling a selection.
     */
    private List<MenuVO> menuList;

    /**
     * 条形码扫描结果请求
     */
    private int REQUEST_SCAN = 1111;

    /**
     * GPS请求
     */
    private int REQUEST_GPS = 2222;

    /**
     * Photo请求
     */
    private int REQUEST_PHOTO = 3333;

    /* 接收GPS数据.. */
    private LocationReceiver locationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature only takes effect before a content view is set, so it runs here
        // ahead of any setContentView in a subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        BaseActivity.join(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-null receiver means GPS collection was started from this group; the location
        // service is left running when LocationUtils reports that collection is in progress.
        if (locationReceiver != null) {
            if (!LocationUtils.isCollecting()) {
                LocationUtils.stopLocationService();
            }
            this.unregisterReceiver(locationReceiver);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached when the user comes back from the location settings screen opened by startGPS;
        // resultCode is not consulted, and the provider state is read again instead.
        if (requestCode == REQUEST_GPS) {
            boolean isEnable = LocationUtils.isProviderEnabled();
            if (!isEnable) {
                Toast.makeText(this, GlobalInfo.getResourceId("sys_location_providerEnabled", "string"), Toast.LENGTH_LONG).show();
                // Returning here skips super.onActivityResult while the provider is still off.
                return;
            } else {
                LocationUtils.startLocationService("LOCATION");
                // Any earlier receiver is unregistered first, so only one is registered at a time
                // and onDestroy has a single one to remove.
                if (locationReceiver != null) this.unregisterReceiver(locationReceiver);
                locationReceiver = new LocationReceiver();
                IntentFilter intentFilter = new IntentFilter(LocationUtils.LOCATION_ACTION);
                this.registerReceiver(locationReceiver, intentFilter);
            }
        }
        // Only successful results reach the scan and photo hooks; a cancelled scan or photo calls
        // neither.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SCAN) {
                // The scanner reports its text in the SCAN_RESULT extra.
                String barCode = data.getStringExtra("SCAN_RESULT");
                onScanned(barCode);
            } else if (requestCode == REQUEST_PHOTO) {
                String absolutePath = data.getStringExtra(PHOTO_ABSOLUTEPATH);
                String fileName = data.getStringExtra(PHOTO_FILENAME);
                onPhotoed(absolutePath, fileName);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置模块的标题
     * 
     * @param title
     * @param hideReturnButton true隐藏“返回”按钮
     */
    public void setModuleTitle(String title, boolean hideReturnButton) {
        // Views are found by resource name through GlobalInfo; if the layout has no title view,
        // neither the title nor the return button is touched.
        TextView tvTitle = (TextView) this.findViewById(GlobalInfo.getResourceId("sys$tv_title", "id"));
        if (null != tvTitle) {
            tvTitle.setText(title);
            initButton(hideReturnButton);
        }
    }

    public void setModuleTitle(int titleId, boolean hideReturnButton) {
        TextView tvTitle = (TextView) this.findViewById(GlobalInfo.getResourceId("sys$tv_title", "id"));
        if (null != tvTitle) {
            tvTitle.setText(titleId);
            initButton(hideReturnButton);
        }
    }

    /**
     * 初始化按钮事件
     * 
     * @param hideReturnButton true隐藏“返回”按钮
     */
    public void initButton(boolean hideReturnButton) {
        // When shown, the return button finishes this whole group; when hidden it is GONE and
        // takes no layout space.
        Button btnReturn = (Button) this.findViewById(GlobalInfo.getResourceId("sys$btn_return", "id"));
        if (null != btnReturn) {
            if (!hideReturnButton) {
                btnReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivityGroup.this.finish();
                    }
                });
            } else {
                btnReturn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes the group instead of letting a child activity handle it.
        this.finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every opening, so changes to menuList or to the disabled codes
        // show the next time it opens.
        menu.clear();
        int iconid = 0;
        // 禁用的菜单
        List<String> disabledMenuLst = this.getDisabledMenuItem();
        if (menuList != null && menuList.size() > 0) {
            for (int i = 0; i < menuList.size(); i++) {
                MenuVO menuVO = menuList.get(i);
                // 不显示禁用的菜单
                if (disabledMenuLst != null && disabledMenuLst.contains(menuVO.menuCode)) {
                    continue;
                }
                try {
                    // An entry whose icon lookup throws falls back to the stock send icon rather
                    // than being dropped.
                    iconid = menuVO.getIconId();
                } catch (Exception ex) {
                    iconid = android.R.drawable.ic_menu_send;
                }
                // The item id is the list index i, not a running count, so skipped entries leave
                // gaps: with [A, B, C] and B disabled the ids are 0 and 2, and picking C gives
                // menuList.get(2).
                menu.add(Menu.NONE, i, i, menuVO.menuName).setIcon(iconid);
            }
            return true;
        }
        else {
            // With no entries false is returned, which keeps the menu from being shown.
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps the clicked item back to its MenuVO by id and passes it to the overridable hook;
        // returning false lets normal menu handling continue.
        onOptionsItemSelected(menuList.get(item.getItemId()));
        return false;
    }

    public void setMenuCode(String menuCode) {
        // Replaces the menu list with the children of menuCode as found by MenuBO.
        MenuBO menuBO = new MenuBO();
        menuList = menuBO.findChildren(menuCode);
    }

    public void setMenuList(List<MenuVO> menuList) {
        this.menuList = menuList;
    }

    /**
     * 返回列表中的菜单将不显示， 子类覆写
     * 
     * @return
     */
    public List<String> getDisabledMenuItem() {
        // The default null disables nothing.
        return null;
    }

    /**
     * 菜单事件，子類覆寫
     * 
     * @param menuVO
     */
    public void onOptionsItemSelected(MenuVO menuVO) {
    }

    /**
     * GPS信息返回
     * 
     * @param latitude 纬度
     * @param longitude 经度
     */
    public void onLocationChanged(String latitude, String longitude) {
    }

    /**
     * 条形码扫描返回信息
     * 
     * @param barCode 条形码信息
     */
    public void onScanned(String barCode) {
    }

    /**
     * 照片返回信息
     * 
     * @param absolutePath 照片的绝对路径
     * @param fileName 照片的名字
     */
    public void onPhotoed(String absolutePath, String fileName) {
    }

    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationUtils.LOCATION_ACTION.equals(intent.getAction())) {
                String longitude = LocationService.getLongitude();
                String latitude = LocationService.getLatitude();
                Logger.debug("longitude: " + longitude + "  latitude: " + latitude);
                // A coordinate equal to the string "0" is treated as no fix yet and is not
                // forwarded.
                if ("0".equals(longitude) || "0".equals(latitude)) {
                    return;
                }
                // Arguments go out as latitude then longitude, the reverse of the order they were
                // read above.
                onLocationChanged(latitude, longitude);
            }
        }
    }

    /**
     * 启动GPS采集服务
     */
    public void startGPS() {
        boolean isEnable = LocationUtils.isProviderEnabled();
        // With the provider off, the user is sent to the system location settings;
        // onActivityResult checks again under the GPS request code and starts collection if it is
        // now on.
        if (!isEnable) {
            Toast.makeText(this, GlobalInfo.getResourceId("sys_location_providerEnabled", "string"), Toast.LENGTH_LONG).show();
            Intent setting = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(setting, REQUEST_GPS);
        } else {
            // Same start-and-register steps as the GPS branch of onActivityResult.
            LocationUtils.startLocationService("LOCATION");
            if (locationReceiver != null) this.unregisterReceiver(locationReceiver);
            locationReceiver = new LocationReceiver();
            IntentFilter intentFilter = new IntentFilter(LocationUtils.LOCATION_ACTION);
            this.registerReceiver(locationReceiver, intentFilter);
        }
    }

    /**
     * 启动扫描某条目信息服务
     */
    public void startScanner() {
        // The scan result comes back to onActivityResult under the scan request code.
        new OutSystemBO().startApk(this, "zxing", null, REQUEST_SCAN);
    }

    /**
     * Opens CameraActivity with the given extras; onActivityResult reads the answer under the
     * photo request code and passes it to onPhotoed.
     */
    public void startCamera(String photoName, boolean preView, String businessDataId, String systemTag, String photoType) {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("businessDataId", businessDataId);
        intent.putExtra("photoName", photoName);
        intent.putExtra("preView", preView);
        intent.putExtra("systemTag", systemTag);
        intent.putExtra("photoType", photoType);
        startActivityForResult(intent, REQUEST_PHOTO);
    }

}
