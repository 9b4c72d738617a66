/*
 * Builds a user-facing message from an exception chain by walking causes. A BaseException link
 * supplies the custom message. The root cause, when it is not a BaseException, supplies the system
 * message: its message text, or its toString when it has none.
 */
package com.dradatro.framework.base;

import android.text.TextUtils;

import com.dradatro.framework.util.StringUtils;

import java.util.HashMap;

/**
 * 异常处理
 */
public class ExceptionHandler {
	
	/**
	 * 获得异常信息
	 */
	public static String getErrorMessage(Throwable throwable) {
		if(throwable == null) return "";
		
		HashMap<String,String> message =new HashMap<String,String>();
		getMessage(throwable, message);
		// Example: BaseException("XML解析异常") wrapping an IOException with message "x" gives
		// "XML解析异常\nx"; a lone RuntimeException without a message gives
		// "java.lang.RuntimeException".
		if(TextUtils.isEmpty(message.get("customerMessage"))){
			return StringUtils.trimToEmpty(message.get("systemMessage"));
		}else{
			return message.get("customerMessage") +"\n"+StringUtils.trimToEmpty(message.get("systemMessage"));
		}
	}
	
	/**
	 * 获得异常信息
	 * @param throwable
	 * @param message
	 * @return void
	 */
	private static void getMessage(Throwable throwable, HashMap<String,String> message) {
		Throwable nestedException =null;
		if ((throwable instanceof BaseException)) {
			BaseException upperException = (BaseException) throwable;
			// Deeper BaseExceptions overwrite this entry, so the innermost one's message is kept.
			message.put("customerMessage", upperException.getMessage());
			nestedException =upperException.getCause();
			if(nestedException != null){
				getMessage(nestedException, message);
			}
		} else {
			nestedException =throwable.getCause();
			if(nestedException != null){
				getMessage(nestedException, message);
			}else{
				if(throwable.getMessage() == null){
					message.put("systemMessage", throwable.toString());
				}else{
					message.put("systemMessage", throwable.getMessage());
				}
			}
		}
	}
	
}
