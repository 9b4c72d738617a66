/*
 * Lets the user draw a signature on a SignView placed in the signMain container, with any
 * signature already saved for the current user loaded into it, and saves the drawing as a PNG on
 * submit. The file name comes from the session user id, so each user has one signature file that
 * every save overwrites. Submit captures the view's drawing cache through takeScreenShot, then
 * rebuilds the view from the written file. If the caller set the "returnImagePath" extra, the full
 * path is returned as "signImagePath" with RESULT_OK and the activity finishes.
 */
package com.dradatro.framework.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.util.FileUtils;

import java.io.File;

public class SignActivity extends BaseActivity implements
		View.OnClickListener {
	LinearLayout signMain;
	SignView signView;
	Button submitBtn;
	
	/**
	 * Stays false unless the starting intent sets "returnImagePath"; when false, a successful save
	 * keeps the activity open.
	 */
	boolean isReturnImagePath = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GlobalInfo.getResourceId("sys_sign","layout"));
		initUI();
		setModuleTitle(GlobalInfo.getResourceId("sys_sign_title","string"), false);
		
		isReturnImagePath = getIntent().getBooleanExtra("returnImagePath", false);
	}

	/**
	 * 初始化组件
	 */
	private void initUI() {
		// getSign returns null when this user has no saved file, so the view starts blank;
		// otherwise it starts with the stored image.
		signView = new SignView(this,SignUtil.getSign(getSignFullPath()));
		signMain = (LinearLayout) findViewById(GlobalInfo.getResourceId("signMain","id"));
		signMain.addView(signView);

		submitBtn = (Button) findViewById(GlobalInfo.getResourceId("sign$btn_submit","id"));
		submitBtn.setOnClickListener(this);
		
		Toast.makeText(this, GlobalInfo.getResourceId("sys_sign_clear","string"), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {

		if (v == submitBtn) {
			try {
				// With nothing drawn, only a warning toast is shown and no file is written.
				if (signView.isDrawed) {
					takeScreenShot(signView);
					Toast.makeText(this, GlobalInfo.getResourceId("sys_sign_save_successed","string"),
							Toast.LENGTH_SHORT).show();
					if(this.isReturnImagePath){
						Intent intent = new Intent();
						intent.putExtra("signImagePath", getSignFullPath());
						setResult(RESULT_OK, intent);
						this.finish();
					}
				} else {
					Toast.makeText(this, GlobalInfo.getResourceId("sys_sign_no_signed","string"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				// Errors from takeScreenShot, including a failed save, are only logged, so the
				// activity stays open and the caller gets no result.
				e.printStackTrace();
			}
		}

	}

	/**
	 * 截屏
	 * 
	 * @param view
	 * @throws Exception
	 */
	public void takeScreenShot(View view) throws Exception {
		// 设置是否可以进行绘图缓存
		view.setDrawingCacheEnabled(true);
		// 强制构建绘图缓存
		view.buildDrawingCache();
		// 返回这个缓存视图
		Bitmap bitmap = view.getDrawingCache();

		// A failed save throws, so onClick shows no success and returns no path.
		if (!SignUtil.saveSign(bitmap, getSignName(), getSignSavePath())) {
			throw new Exception("saving the signature failed");
		}
		
		invalidateLayout();
	}
	
	/**
	 * Drops the old view and its drawing cache, then builds a new SignView from the file just
	 * written, so the screen shows exactly what was stored.
	 */
	private void invalidateLayout(){
		if(signView != null){
			signView = null;
			signMain.removeAllViews();
			
			signView = new SignView(this,SignUtil.getSign(getSignFullPath()));
			signMain.addView(signView);
			signMain.invalidate();
		}
	}

	//获取签名图片名
	public String getSignName() {
		// Session.currUserVO must be set before this runs; for example, userId "42" gives
		// "sign_42.png".
		return "sign_" + Session.currUserVO.userId + ".png";
	}
	
	//获取签名图片保存路径
	public String getSignSavePath() {
		return SignUtil.SCREEN_SHOTS_LOCATION;
	}
	
	//获取签名图片保存全路径名称
	public String getSignFullPath() {
		File dir = FileUtils.createDirByState(getSignSavePath());
		return dir.getAbsolutePath() + File.separator + getSignName();
	}
}
