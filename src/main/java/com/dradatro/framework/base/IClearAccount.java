package com.dradatro.framework.base;

import com.dradatro.framework.user.vo.UserVO;

/**
 * 注销账户数据处理接口
 */
public interface IClearAccount {
	
	/**
	 * 功能简述：处理数据
	 * @param userVO 用户信息
	 */
	void handle(UserVO userVO);
	
}
