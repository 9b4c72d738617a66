package com.dradatro.framework.base;

import android.content.Context;

import com.dradatro.framework.iface.BaseWsResponse;

/**
 * 系统退出回调接口
 */
public interface IExitSystem {
	
	/**
	 * 
	 *功能简述：客户端退出时回调函数
	 *@param context
	 *@return
	 *返回:BaseWsResponse
	 */
	public BaseWsResponse doInBackgroundHand(Context context);
	
	/**
	 * 
	 *功能简述：退出加载框
	 *返回:void
	 */
	public void loadingDialog(Context context);
	
	/**
	 * 
	 *功能简述：返回执行的结果
	 *返回true或null时退出系统，返回false时不退出
	 *@param response
	 *@param context
	 *@param type
	 *@return
	 *返回:Boolean
	 */
	public Boolean onPostExecute(BaseWsResponse response, Context context, String type);
}
