/*
 * Runs the exit callbacks registered under exitSystem with type 02 before leaving the app, or
 * exits at once when none are found. Each class name gets its own AsyncTask. The callback is
 * created and shows its loading view in onPreExecute, its background work runs in doInBackground,
 * and its onPostExecute result decides whether DialogUtil.doExitSystem is called.
 */
package com.dradatro.framework.base;

import android.content.Context;
import android.os.AsyncTask;

import com.dradatro.framework.callback.bo.CallbackBO;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.util.DialogUtil;

/**
 * 功能名:系统退出回调
 * 功能简述:回调组织采取异步形式
 */
public class ExitSystemManager {
	
	private Context context;
	private String type;
	private String[] classList;
	
	public ExitSystemManager(Context context,String type){
		this.context =context;
		this.type =type;
	}
	
	/**
	 *功能简述：退出系统回调方法
	 *返回:void
	 */
	public void exitCallBack(){
		
		classList =new CallbackBO().find("exitSystem", "02");
		if(classList ==null || classList.length ==0){
			DialogUtil.doExitSystem(context,type);
			return;
		}
		
		for(int i =0; i < classList.length; i++){
			// Tasks run independently and each decides on exit by itself, so with several
			// callbacks doExitSystem can be called once per task.
			new CallbackAsyTask(classList[i], context).execute();
		}
	}
	
	private class CallbackAsyTask extends AsyncTask<IExitSystem, Void, BaseWsResponse>{

		private String callbackClassName;
		private IExitSystem callback;
		private Context context;
		
		public CallbackAsyTask(String callbackClassName, Context context){
			this.callbackClassName =callbackClassName;
			this.context =context;
		}
		
		@Override
		protected void onPreExecute() {
			try {
				callback =(IExitSystem)Class.forName(callbackClassName).newInstance();
				callback.loadingDialog(context);
			} catch (Exception e) {
				// A failing class load leaves callback null; the exit then goes on without it.
				Logger.error("exitsystem_callback", e, callbackClassName+"回调出现异常！");
			}
		}
		
		@Override
		protected BaseWsResponse doInBackground(IExitSystem... params) {
			if(callback ==null) return null;
			BaseWsResponse response = callback.doInBackgroundHand(context);
			// 回调的返回结果不使用，只返回带回调类名的响应
			response =new BaseWsResponse();
			response.setFaultDesc(callback.getClass().getSimpleName());
			return response;
		}

		@Override
		protected void onPostExecute(BaseWsResponse result) {
			// A callback that failed to load, or one returning null, counts as agreeing to exit;
			// only an explicit false keeps the app open.
			Boolean isExit =callback ==null ? null : callback.onPostExecute(result,context, type);
			if(isExit == null || isExit){
				DialogUtil.doExitSystem(context,type);
			}
		}
	}
}
