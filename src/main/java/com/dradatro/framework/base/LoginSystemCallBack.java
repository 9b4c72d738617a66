/*
 * Runs every callback class registered in CallbackBO under "loginSystem" and "02", each in its own
 * AsyncTask. callBack gets the class names and starts one task per name. Each task creates its
 * class by reflection and calls doInBackgroundHand off the UI thread. It then passes the response
 * to the callback's onPostExecute on the UI thread. The tasks are independent, so they can finish
 * in any order.
 */
package com.dradatro.framework.base;

import android.content.Context;
import android.os.AsyncTask;

import com.dradatro.framework.callback.bo.CallbackBO;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.log.Logger;

import java.util.Map;

/**
 * 登录系统回调类：查找已注册的回调类并逐个异步执行
 * 
 */
public class LoginSystemCallBack {

	private Context context;

	private Map<String, Object> map;

	public LoginSystemCallBack(Context context) {
		this.context = context;
	}

	public LoginSystemCallBack(Context context, Map<String, Object> map) {
		this.context = context;
		this.map = map;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void callBack() {
		CallbackBO callbackBO = new CallbackBO();
		String[] classList = callbackBO.find("loginSystem", "02");
		if (classList != null && classList.length > 0) {
			for (int i = 0; i < classList.length; i++) {
				new CallbackAsyTask(classList[i], context).execute();
			}
		} else {
			Logger.debug("无LoginSystemCallBack回调类");
		}
	}

	private class CallbackAsyTask extends AsyncTask<ILoginCallBack, Void, BaseWsResponse> {

		private ILoginCallBack loginCallBack;

		private String callbackClassName;

		private Context context;

		public CallbackAsyTask(String callbackClassName, Context context) {
			this.callbackClassName = callbackClassName;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected BaseWsResponse doInBackground(ILoginCallBack... params) {
			BaseWsResponse response = null;
			// A failure to create the class, or an exception from the callback, becomes a response
			// with fault code "4001" and the class name as description, so one bad class does not
			// stop the others.
			try {
				loginCallBack = (ILoginCallBack) Class.forName(callbackClassName).newInstance();
				response = loginCallBack.doInBackgroundHand(context);
			} catch (Exception e) {
				// 回调类无法实例化时 loginCallBack 为空，改用类名
				String name = loginCallBack != null ? loginCallBack.getClass().getSimpleName() : callbackClassName;
				Logger.error("exitsystem_callback", e, name + "回调出现异常！");
				response = new BaseWsResponse();
				response.setFaultDesc(name);
				response.setFaultCode("4001");
			}
			return response;
		}

		@Override
		protected void onPostExecute(BaseWsResponse result) {
			// If reflection failed there is no instance, so the fault response is only logged and
			// goes to no callback.
			if (loginCallBack != null) {
				loginCallBack.onPostExecute(result, context);
			}
		}

	}
}
