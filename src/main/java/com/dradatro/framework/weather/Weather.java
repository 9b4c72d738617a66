/*
 * Looks up a city's code in a local SQLite city database, then fetches that city's weather page
 * and hands it to WebAccessTools, all inside the constructor. If the database file is missing,
 * Citys creates it, and the database is closed again before the constructor returns. The getters
 * read shared-preference strings whose keys are the city code followed by a fixed suffix, and
 * return an empty string when a key is absent. Any failure is logged and swallowed, so callers may
 * get an object whose getters just return empty strings.
 */
package com.dradatro.framework.weather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.util.FileUtils;
import com.dradatro.framework.weather.util.WebAccessTools;

import java.io.File;

public class Weather {

	/**
	 * The base address can be overridden through the sys_weather_uri shared preference; the
	 * built-in default is used otherwise.
	 */
	private String baseUrl = GlobalInfo.getStringSharedPre("sys_weather_uri", "http://m.weather.com.cn/data/");
	private Context context;
	String dirPath = FileUtils.getFilePath("db");
	private String dbName = "db_weather";
	private String cityCode;
	SQLiteDatabase database = null;

	public Weather(Context context, String cityName) {
		this.context = context;
		Citys citys = new Citys();
		try {
			/* 　判断系统中是否存在数据库文件，没有则创建数据库及表　　*/
			File dbFile = new File(dirPath + File.separator + dbName + ".db");
			// Citys builds the city database only when its file is missing, so an existing file is
			// reused without checks.
			if (!dbFile.exists()) {
				citys.initDatabase(context, dirPath, dbName);
			}
			if (database == null) {
				database = SQLiteDatabase.openOrCreateDatabase(dirPath + File.separator + dbName + ".db", null);
			}

			/* 根据城市名称获取城市代码 */
			cityCode = citys.getCityCode(database, cityName);
			// The network fetch is skipped when no code is found. If the code is null, the getters
			// build keys such as "nulltemp_today" through string concatenation.
			if (!TextUtils.isEmpty(cityCode)) {

				/* 连接网络，获取远程天气信息 */
				String urlStr = baseUrl + cityCode + ".html";
				WebAccessTools webAccessTools = new WebAccessTools(context);
				String resultWebContent = webAccessTools.getWebContent(urlStr);

				/* 获取天气信息明细 */
				webAccessTools.setWeatherSituation(resultWebContent, cityCode);
			}
		} catch (Exception e) {
			// Database, lookup and network errors all end here, so construction never throws them
			// to the caller.
			Logger.error("error", e, e.getLocalizedMessage());
		} finally {
			// Closing in finally releases the database whether the lookup succeeded or failed;
			// each new Weather opens it again.
			if (database != null) {
				if (database.isOpen()) {
					database.close();
				}
			}
		}
	}

	/**
	 * 获取当天农历日期
	 */
	public String getTodayDataLunar() {
		// For city code C this reads the key "Cdate_old"; every getter below follows the same
		// pattern with its own suffix.
		return GlobalInfo.getStringSharedPre(cityCode + "date_old", "");
	}

	/**
	 * 获取当天日期
	 */
	public String getTodayData() {
		return GlobalInfo.getStringSharedPre(cityCode + "date_y", "");
	}

	/**
	 * 获取当天温度
	 */
	public String getTodayTemp() {
		return GlobalInfo.getStringSharedPre(cityCode + "temp_today", "");
	}

	/***
	 * 获取当天的天气状况
	 */
	public String getTodayWeather() {
		return GlobalInfo.getStringSharedPre(cityCode + "weather_today", "");
	}

	/**
	 *  获取当天的风力,风向
	 */
	public String getTodayWindInfo() {
		return GlobalInfo.getStringSharedPre(cityCode + "wind_today", "");
	}

	/**
	 * 获取当天天气的预警建议
	 */
	public String getTodayWarnAdvise() {
		return GlobalInfo.getStringSharedPre(cityCode + "advise", "");
	}

	/**
	 * 获取明天天气状况
	 */
	public String getTomorrowWeather() {
		return GlobalInfo.getStringSharedPre(cityCode + "weather_tomorrow", "");
	}

	/**
	 * 获取明天温度
	 */
	public String getTomorrowTemp() {
		return GlobalInfo.getStringSharedPre(cityCode + "temp_tomorrow", "");
	}

	/**
	 * 获取明天风力,风向
	 */
	public String getTomorrowWind() {
		return GlobalInfo.getStringSharedPre(cityCode + "wind_tomorrow", "");
	}

	/**
	 * 获取后天的天气状况
	 */
	public String getAfterTomWeather() {
		return GlobalInfo.getStringSharedPre(cityCode + "weather_aftertom", "");
	}

	/**
	 * 获取后天温度
	 */
	public String getAfterTomTemp() {
		return GlobalInfo.getStringSharedPre(cityCode + "temp_aftertom", "");
	}

	/**
	 * 获取后天风力,风向
	 */
	public String getAfterTomWind() {
		return GlobalInfo.getStringSharedPre(cityCode + "wind_aftertom", "");
	}

}
