/*
 * Base screen that fixes portrait mode with no title bar, tracks every live activity in one shared
 * static list, and settles the current user on creation. Subclasses get hooks for location
 * updates, barcode scans, photos and option-menu picks. The start methods launch GPS settings, the
 * scanner or the camera for a result, and onActivityResult routes the returned data to the
 * matching hook or retries GPS. When the last tracked activity is destroyed, exit saves traffic
 * data, clears the session, stops services flagged for exit, finishes activities and ends the
 * process.
 */
package com.dradatro.framework.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dradatro.framework.Launcher;
import com.dradatro.framework.location.BGpsManager;
import com.dradatro.framework.location.GpsManager;
import com.dradatro.framework.location.LocationService;
import com.dradatro.framework.location.LocationUtils;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.menu.bo.MenuBO;
import com.dradatro.framework.menu.vo.MenuVO;
import com.dradatro.framework.outsystem.bo.OutSystemBO;
import com.dradatro.framework.system.CameraActivity;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.traffic.activity.TrafficUtils;
import com.dradatro.framework.user.bo.UserBO;
import com.dradatro.framework.user.vo.UserVO;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity基类
 * 
 */
public class BaseActivity extends Activity {
	/**
	 * Static, so shared across all activities; join and remove let activities not derived from
	 * this class be tracked too.
	 */
	private static List<Activity> allActivity = new LinkedList<Activity>();
	private LocationReceiver locationReceiver;

	/**
	 * Request codes tell results apart in onActivityResult; each start method uses its own.
	 */
	private int REQUEST_SCAN = 1111;
	private int REQUEST_GPS = 2222;
	private int REQUEST_PHOTO = 3333;

	@Override
	protected void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置为竖屏
		// requestWindowFeature must run before content is set, so subclasses call setContentView
		// after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		allActivity.add(this);
		// Kept for getBundle and loginFilter; null when the activity is started without extras.
		this.intentBundle = this.getIntent().getExtras();
		// The filter runs only when the session has no user and the subclass has not made
		// isLoginFilte return false.
		if(Session.currUserVO == null && isLoginFilte()) {
			loginFilter();
		}

	}
	
	private Bundle intentBundle;
	
	public Bundle getBundle(){
		return this.intentBundle;
	}
	
	/**
	 * 登录过滤
	 */
	private void loginFilter() {
		if(intentBundle != null) {
			//已有用户信息
			UserVO userVO = (UserVO)intentBundle.getSerializable("dradatro.userVO");
			if(userVO != null) {
				Session.currUserVO = userVO;
				
				//服务端版本高于本地版本时跳转到首页
				Version version = Session.currUserVO.getVersion(this.getPackageName());
				// Example: a server version of 3 against a local version of 2 opens Launcher with
				// the extras plus this class name under dradatro.activityName, and this screen
				// closes.
				if(version != null && version.version > Session.localVersion) {
					Intent intent = new Intent(this,Launcher.class);
					intentBundle.putString("dradatro.activityName", this.getClass().getName());
					intent.putExtras(intentBundle);
					startActivity(intent);
					finish();
				}
				
			}else {
				
				// Given only a login name, the screen likewise hands the extras and its class name
				// to Launcher and closes.
				String loginName = intentBundle.getString("loginName");
				if(!TextUtils.isEmpty(loginName)){
					
					Intent intent = new Intent(this,Launcher.class);
					intentBundle.putString("dradatro.activityName", this.getClass().getName());
					intent.putExtras(intentBundle);
					startActivity(intent);
					finish();
				}else {
					Toast.makeText(this,GlobalInfo.getResourceId("sys_login_userMessage","string"),Toast.LENGTH_LONG).show();
					Logger.error("error",new Throwable("没有用户信息，取最后一次登陆数据"),"没有用户信息，取最后一次登陆数据");
					
					// Fallback after a warning and log entry: the first user record getAll returns
					// becomes current; if there is none, the session keeps no user.
					List<UserVO> list = new UserBO(null).getAll(); 
					if(list != null && list.size() > 0) {
						Session.currUserVO = list.get(0);
					}
				}
			}
		}else {
			// The same fallback applies when no extras were passed at all.
			Toast.makeText(this,GlobalInfo.getResourceId("sys_login_userMessage","string"),Toast.LENGTH_LONG).show();
			Logger.error("error",new Throwable("没有用户信息，取最后一次登陆数据"),"没有用户信息，取最后一次登陆数据");
			
			List<UserVO> list = new UserBO(null).getAll(); 
			if(list != null && list.size() > 0) {
				Session.currUserVO = list.get(0);
			}
		}
		

	}
	
	/**
	 * 是否需要登陆过滤
	 * @return
	 */
	public boolean isLoginFilte() {
		// Returns true here; override it to return false to skip the login check for a screen.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("进入BaseActivity销毁");
		/*
		 * onDestroy函数在需要释放资源的时候运行。
		 * 
		 */
		if (locationReceiver != null) {
			// 这样写不合理，如果其他Activity调用了经纬度服务该怎么处理？
			if (!LocationUtils.isCollecting()) {
				Logger.debug("BaseActivity销毁,销毁经纬度服务，采集服务，上传服务");
				LocationUtils.stopLocationService();
			}
			// Only a receiver registered by startGPS is unregistered; unregistering one never
			// registered throws IllegalArgumentException.
			unregisterReceiver(locationReceiver);
		}

		allActivity.remove(this);
		// Closing the last tracked activity shuts down the whole application.
		if (allActivity.size() == 0) {
			exit();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The GPS branch ignores resultCode and checks the provider directly: if it is still off,
		// only a message is shown; otherwise startGPS runs again.
		if (requestCode == REQUEST_GPS) {
			if (!LocationUtils.isProviderEnabled()) {
				Toast.makeText(this, GlobalInfo.getResourceId("sys_location_providerEnabled","string"), Toast.LENGTH_LONG).show();
				return;
			}
			startGPS();
		}
		// Scan and photo results reach their hooks only on RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == this.REQUEST_SCAN) {
				String barCode = data.getStringExtra("SCAN_RESULT");
				onScanned(barCode);
			} else if (requestCode == this.REQUEST_PHOTO) {
				// The keys are the public constants below, shared with the screen that returns the
				// photo.
				String absolutePath = data.getStringExtra(PHOTO_ABSOLUTEPATH);
				String fileName = data.getStringExtra(PHOTO_FILENAME);
				onPhotoed(absolutePath, fileName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 程序退出，清理数据
	 */
	public static final void exit(){
		clear(true);
		// Ends the process after cleanup, so nothing runs after this call.
		System.exit(0);
	}

	/**
	 * 退出时进行后续处理
	 * @param exit 是否是退出操作
	 */
	public static final void clear(boolean exit){
		TrafficUtils.saveTraffic();
		Session.getSession().clear();
		// Exit and logout differ only in which services stop: exit stops those whose isExitStop is
		// true, logout those whose isLogoutStop is true.
		for(BaseService service : BaseService.allService){
			if(exit && service.isExitStop()){
				service.stopSelf();
			}else if(!exit && service.isLogoutStop()){
				service.stopSelf();
			}
		}
		// Finishing only schedules destruction; each activity's onDestroy later removes itself
		// from the list.
		for(Activity activity:allActivity){
			if (activity != null) {
				activity.finish();
			}
		}
	}
	
	/**
	 * 新增Activity
	 * @param activity
	 */
	public static final void join(Activity activity) {
		allActivity.add(activity);
	}
	
	/**
	 * 删除Activity
	 * @param activity
	 */
	public static final void remove(Activity activity) {
		allActivity.remove(activity);
	}

	/**
	 * 设置标题
	 * 
	 * @param titleStr
	 */
	public void setModuleTitle(String titleStr, boolean hideReturnButton) {
		// When the layout has no title view, nothing is set, including the return button.
		TextView tv_title = (TextView) this.findViewById(GlobalInfo.getResourceId("sys$tv_title","id"));
		if(tv_title != null){
			tv_title.setText(titleStr);
			initButton(hideReturnButton);
		}
	}

	/**
	 * 根据标题ID设置标题
	 * 
	 * @param titleId
	 */
	public void setModuleTitle(int titleId, boolean hideReturnButton) {
		TextView tv_title = (TextView) this.findViewById(GlobalInfo.getResourceId("sys$tv_title","id"));
		if (null != tv_title) {
			tv_title.setText(titleId);
			initButton(hideReturnButton);
		}
	}

	/**
	 * 初始化标题栏按钮
	 */
	public void initButton(boolean hideReturnButton) { // 标题栏设置返回按钮

		Button button = (Button)this.findViewById(GlobalInfo.getResourceId("sys$btn_return","id"));
		if (button == null) {
			return;
		}
		// The return button either closes this screen or is hidden with GONE, so it also takes up
		// no space.
		if (!hideReturnButton) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					BaseActivity.this.finish();
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}
	}

	public void onBackPressed() {
			finish();
	}

	private List<MenuVO> menuList;

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens. Each item id equals its index in menuList, and
		// skipped codes keep their index: with three items and the second disabled, the ids are 0
		// and 2, which onOptionsItemSelected uses to find the MenuVO.
		menu.clear();
		List<String> disabledList = getDisabledMenuItem();
		if (menuList != null && menuList.size() > 0) {
			for (int i = 0; i < menuList.size(); i++) {
				MenuVO menuVO = menuList.get(i);
				if (disabledList != null && disabledList.contains(menuVO.menuCode)) {
					continue;
				}
				int resId = 0;
				try {
					resId = menuVO.getIconId();
				} catch (Exception e) {
					// A MenuVO whose icon cannot be resolved falls back to a platform icon instead
					// of breaking the menu.
					resId = android.R.drawable.ic_menu_send;
				}
				menu.add(Menu.NONE, i, i, menuVO.menuName).setIcon(resId);
			}
			return true;
		}

		// Returning false shows no menu when there are no items.
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Items exist only when menuList is non-empty, so the id maps straight back to the MenuVO
		// at that index.
		onOptionsItemSelected(menuList.get(item.getItemId()));
		return false;
	}

	public void onOptionsItemSelected(MenuVO menuVO) {
	}

	/**
	 * 获取不生效的Menu项
	 * 
	 * @return
	 */
	public List<String> getDisabledMenuItem() {
		return null;
	}

	/**
	 * 设置Activity的功能菜单
	 * 
	 * @param menuCode 当前页面的菜单编码
	 */
	public void setMenuCode(String menuCode) {
		// Replaces any earlier list with the children of the given menu code.
		menuList = new MenuBO().findChildren(menuCode);
	}

	/**
	 * 设置Activity的功能菜单
	 * 
	 * @param menuList
	 */
	public void setMenuList(List<MenuVO> menuList) {
		this.menuList = menuList;
	}

	private class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// With the baidu or google map provider, coordinates are read from session attributes;
			// otherwise they come from LocationService. A coordinate of "0" is treated as no
			// position, and the hook is not called.
			if (LocationUtils.LOCATION_ACTION.equals(intent.getAction())) {
				String mapSP = GlobalInfo.getMapSP();
				if(mapSP != null && "baidu".equals(mapSP)) {
					String latitude = (String) Session.getSession().getAttribute("latitude");
					String longitude = (String) Session.getSession().getAttribute("longitude");
					if ("0".equals(longitude) || "0".equals(latitude)) {
						return;
					}
						onLocationChanged(latitude, longitude);
					
				}else if(mapSP != null && "google".equals(mapSP)) {
					String latitude = (String) Session.getSession().getAttribute("latitude");
					String longitude = (String) Session.getSession().getAttribute("longitude");
					if ("0".equals(longitude) || "0".equals(latitude)) {
						return;
					}
						onLocationChanged(latitude, longitude);
					
				}else {
					
					String longitude = LocationService.getLongitude();
					String latitude = LocationService.getLatitude();
					Logger.info("debug",	"BaseActivity类---"+"longitude(经度): " + longitude + "  latitude(纬度): " + latitude);
					if ("0".equals(longitude) || "0".equals(latitude)) {
						return;
					}
					onLocationChanged(latitude, longitude);
				}
				

			}
		}

	}

	/**
	 * 启动gps
	 */
	public void startGPS() {
		// With the provider off, location settings open for a result; onActivityResult then calls
		// startGPS again.
		if (!LocationUtils.isProviderEnabled()) {
			Toast.makeText(this, GlobalInfo.getResourceId("sys_location_providerEnabled","string"), Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			this.startActivityForResult(intent, REQUEST_GPS);
		} else {
			String mapSP = GlobalInfo.getMapSP();
			if(mapSP != null && "baidu".equals(mapSP)) {
					BGpsManager.getInstance().create(mContext);
					BGpsManager.getInstance().start();
			}else if(mapSP != null && "google".equals(mapSP)) {
					GpsManager.getInstance().create(mContext);
					GpsManager.getInstance().start();
			}
			LocationUtils.startLocationService("LOCATION");
			// An earlier receiver is replaced, so repeated calls never leave two registered.
			if (locationReceiver != null) unregisterReceiver(locationReceiver);
			locationReceiver = new LocationReceiver();
			IntentFilter intentFilter = new IntentFilter(LocationUtils.LOCATION_ACTION);
			registerReceiver(locationReceiver, intentFilter);
		}
	}

	public void startScanner() {
		OutSystemBO outSystemBO = new OutSystemBO();
		// The result returns under REQUEST_SCAN, and onScanned receives its SCAN_RESULT extra.
		outSystemBO.startApk(this, "zxing", null, REQUEST_SCAN);
	}

	public static final String PHOTO_ABSOLUTEPATH = "absolutePath";
	public static final String PHOTO_FILENAME = "fileName";
	/**
	 * This activity itself, passed to the GPS managers when they are created.
	 */
	private Context mContext = this;

	/**
	 * The extras go to CameraActivity; the result returns under REQUEST_PHOTO, carrying the path
	 * and file name keys.
	 */
	public void startCamera(String photoName,boolean preView,String businessDataId,String systemTag,String photoType) {
		Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra("businessDataId", businessDataId);
		intent.putExtra("photoName", photoName);
		intent.putExtra("preView", preView);
		intent.putExtra("systemTag", systemTag);
		intent.putExtra("photoType", photoType);
		this.startActivityForResult(intent, REQUEST_PHOTO);
	}

	/**
	 * Empty hooks for subclasses to override; each runs only from the receiver or result handling
	 * above.
	 */
	public void onLocationChanged(String latitude, String longitude) {

	}

	public void onScanned(String barCode) {

	}

	public void onPhotoed(String absolutePath, String fileName) {

	}
}
