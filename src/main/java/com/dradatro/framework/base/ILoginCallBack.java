package com.dradatro.framework.base;

import android.content.Context;

import com.dradatro.framework.iface.BaseWsResponse;

/**
 * 功能名:登录回调接口
 */
public interface ILoginCallBack {
	
	/**
	 * 
	 *功能简述：客户端登录时回调函数
	 *@param context
	 *@return
	 *返回:BaseWsResponse
	 */
	public BaseWsResponse doInBackgroundHand(Context context);
	
	/**
	 * 
	 *功能简述：返回执行的结果
	 *@param response
	 *@param context
	 *返回:void
	 */
	public void onPostExecute(BaseWsResponse response, Context context);
	
	/**
	 * 获取webservice方法名
	 * @return String 
	 */
	public String getActionName();
}
