package com.dradatro.framework.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

/**
 * 字符串工具类
 */
public abstract class StringUtils {

	/**
	 * 去掉首尾空白，null返回空字符串
	 */
	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 转义XML特殊字符
	 */
	public static String XMLCharTransfer(String str) {
		// null is returned as null here, unlike trimToEmpty, which turns it into an empty string.
		if (str == null) return null;
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			// Both quote kinds are escaped, so the result can go inside single-quoted or
			// double-quoted attributes.
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * UTF-8字节的MD5，小写十六进制
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// The & 0xff mask turns the signed byte into 0..255, so -1 prints "ff" and never
				// shows a sign. The 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both exceptions are wrapped as unchecked, because every Java platform must provide
			// MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 字节数转为可读大小，如 1.5K、2.3M
	 */
	public static String bytesTo(long size) {
		// The output has at most two decimals and drops trailing zeros: 1536 gives "1.5K" and 1024
		// gives "1K". The decimal separator follows the default locale.
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024) return size + "B";
		if (size < 1024L * 1024) return df.format(size / 1024.0) + "K";
		if (size < 1024L * 1024 * 1024) return df.format(size / (1024.0 * 1024)) + "M";
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}
}
