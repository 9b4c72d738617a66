package com.dradatro.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public abstract class DateUtils {

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDateTimeStr() {
		// Each call makes a new SimpleDateFormat, since instances are not thread-safe and must not
		// be shared.
		return new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date());
	}

	/**
	 * 日期 yyyy-MM-dd
	 */
	public static String getDateString(Date date) {
		return new SimpleDateFormat(DATE_PATTERN).format(date);
	}

	/**
	 * 日历 yyyy-MM-dd
	 */
	public static String calendar2String(Calendar calendar) {
		return getDateString(calendar.getTime());
	}

	/**
	 * 距本周第一天的天数
	 */
	public static int getDayInWeek(String dateStr) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(transString2Date(dateStr));
		// Adding 7 before the modulo keeps the result in 0..6. For example, Monday with a Sunday
		// first day gives (2 - 1 + 7) % 7 = 1. The first day depends on the default locale.
		return (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
	}

	/**
	 * 把不补零的 "y-M-d H:m:s" 按 pattern 格式化
	 */
	public static String formatDateString(String dateStr, String pattern) {
		try {
			// Single-letter fields accept both padded and unpadded numbers.
			Date date = new SimpleDateFormat("y-M-d H:m:s").parse(dateStr);
			return new SimpleDateFormat(pattern).format(date);
		} catch (ParseException e) {
			// Unparseable input is returned unchanged instead of failing.
			return dateStr;
		}
	}

	/**
	 * 解析日期字符串，依次尝试 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm、yyyy-MM-dd，都不符时为当前时间
	 */
	public static Date transString2Date(String dateStr) {
		String[] patterns = { DATE_TIME_PATTERN, "yyyy-MM-dd HH:mm", DATE_PATTERN };
		for (String pattern : patterns) {
			try {
				// The longest pattern must come first: parse ignores trailing text, so the
				// date-only pattern would accept a full timestamp and drop the time. A null
				// dateStr throws NullPointerException from trim.
				return new SimpleDateFormat(pattern).parse(dateStr.trim());
			} catch (ParseException e) {
				// 尝试下一个格式
			}
		}
		// Input that fits no pattern becomes the current time, so callers cannot tell it from a
		// valid "now".
		return new Date();
	}
}
