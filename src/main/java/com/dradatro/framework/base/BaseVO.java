/*
 * Base for serializable value objects: toContVals supplies the column values a DAO writes, and
 * getID the key that selects its row.
 */
package com.dradatro.framework.base;

import android.content.ContentValues;

import java.io.Serializable;

public abstract class BaseVO implements Serializable {

	private static final long serialVersionUID = -9054635790615808045L;

	/**
	 * 创建一个数据行，子类要做的是实现方法实现返回对应表对应属性
	 * 
	 * @return
	 */
	protected abstract ContentValues toContVals();

	/**
	 * 返回私钥类唯一id，必须给子类implements
	 * 
	 * @return
	 */
	public abstract String getID();
}
