package com.dradatro.framework.base;

/**
 * 系统异常，保留原始异常
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause, so the original stack trace travels with the message.
	 */
	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
