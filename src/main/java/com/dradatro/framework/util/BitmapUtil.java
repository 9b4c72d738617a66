package com.dradatro.framework.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;

/**
 * 图片工具类
 */
public abstract class BitmapUtil {

	/**
	 * 屏幕
	 */
	public static Display getDisplay(Activity activity) {
		// Uses the window manager's default display, so the activity must already be attached to a
		// window.
		return activity.getWindowManager().getDefaultDisplay();
	}

	/**
	 * 只读取图片尺寸的选项
	 */
	public static BitmapFactory.Options getOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded: decodeFile fills outWidth and outHeight and returns no
		// bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/**
	 * 按宽高缩小采样读取图片，结果不超过给定宽高
	 */
	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		// Doubles the sample size until both sides fit. For example, a 3000x2000 image in an
		// 800x600 box gives 4, which decodes to 750x500.
		while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
			sampleSize *= 2;
		}
		// Must be switched back, because options from getOptions still ask for bounds only and
		// would decode no pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
