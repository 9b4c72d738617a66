package com.dradatro.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.framework.base.GlobalInfo;

/**
 * 加载中对话框：动画和提示文字
 */
public class LoadingDialog extends Dialog {

	private String loadingName;

	private TextView loadingText;

	public LoadingDialog(Context context) {
		// Resources are looked up by name at run time, so a renamed style, string, layout or id is
		// not caught at build time.
		super(context, GlobalInfo.getResourceId("confirm_dialog", "style"));
		// The default text is read here so that a setLoadingName call made before the first show
		// is kept and applied in onCreate.
		loadingName = context.getString(GlobalInfo.getResourceId("sys_loading", "string"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GlobalInfo.getResourceId("sys_loading", "layout"));
		ImageView loadingImage = (ImageView) findViewById(GlobalInfo.getResourceId("loading_image", "id"));
		// The background must be set before it is cast and started. The cast requires
		// sys_ani_loading to be an animation-list drawable.
		loadingImage.setBackgroundResource(GlobalInfo.getResourceId("sys_ani_loading", "anim"));
		((AnimationDrawable) loadingImage.getBackground()).start();
		loadingText = (TextView) findViewById(GlobalInfo.getResourceId("loading_name", "id"));
		loadingText.setText(loadingName);
	}

	/**
	 * 设置提示文字，显示前后都可调用
	 */
	public void setLoadingName(String loadingName) {
		this.loadingName = loadingName;
		// loadingText stays null until onCreate runs on the first show. Until then only the field
		// is updated.
		if (loadingText != null) {
			loadingText.setText(loadingName);
		}
	}
}
