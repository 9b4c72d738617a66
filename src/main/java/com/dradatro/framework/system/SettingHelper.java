/*
 * Reads and writes single values in "setting.properties" through FileUtils, loading the whole file
 * on every call. A save loads the file, sets one key and writes the full set back.
 */
package com.dradatro.framework.system;

import com.dradatro.framework.util.FileUtils;

import java.util.Properties;

/**
 * 参数设置助手类
 * 
 */
public class SettingHelper {
	// 首页视图
	public static String INDEX_VIEW = "sys_indexView";

	/**
	 * 根据参数名返回参数值
	 * 
	 * @param key
	 * @return
	 */
	public static String getSetting(String key) {
		Properties prop = FileUtils.loadProperties("setting.properties");
		// Returns null when the key is absent.
		return prop.getProperty(key);
	}

	/**
	 * 保存参数值
	 * 
	 * @param key
	 * @param value
	 */
	public static void saveSetting(String key, String value) {
		Properties prop = FileUtils.loadProperties("setting.properties");

		// Replaces any existing value for the key; a null key or value makes Properties throw
		// NullPointerException.
		prop.put(key, value);

		FileUtils.writeProperties(prop, "setting.properties");
	}
}
