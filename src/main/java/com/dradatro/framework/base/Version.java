/*
 * Serializable release record: version number, minimum compatible version, package name and
 * description.
 */
package com.dradatro.framework.base;

import java.io.Serializable;

/**
 * 发布版本对象
 * 
 */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
	public int compatibleVersion;
	public int version;
	public String packageName;
	public String versionDesc;
}
