package com.dradatro.framework.base;

import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.version.vo.VersionVO;

/**
 * 数据处理接口
 */
public interface IDataHandler{

	/**
	 * 数据升级接口
	 *@param versionVO
	 *@param userVO
	 *返回:boolean
	 */
	boolean upgrade(VersionVO versionVO, UserVO userVO);
	
	/**
	 * 数据库升级
	 *返回:boolean
	 */
	boolean upgradeDB();

	/**
	 * 获得数据升级时间
	 *返回:String
	 */
	String getUpgradeTime();
	
}
