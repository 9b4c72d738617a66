package com.dradatro.framework.base;

import com.dradatro.framework.user.vo.UserVO;

/**
 * 升级前回调接口
 * 
 */
public interface IUpgradeCallback {

	/**
	 * 业务处理
	 * 
	 * @param currUserVO
	 *            当前登录用户视图对象
	 */
	void handle(UserVO currUserVO);

	/**
	 * 获取升级过程中的提示信息
	 * 
	 * @return
	 */
	String getUpgradeRequest();

	/**
	 * 获取业务名称
	 * 
	 * @return
	 */
	String getActionName();

	/**
	 * 执行前是否需要先询问用户
	 */
	boolean request();
	
	/**
	 * 是否执行
	 * @return
	 */
	boolean run();
}
