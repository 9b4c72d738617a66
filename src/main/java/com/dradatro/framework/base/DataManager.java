/*
 * Runs data-upgrade handlers for version records on a background AsyncTask and reports progress
 * and error text through a BaseTaskHandler. initData takes the system items, and upgradeData takes
 * one user's items or a single item. Each path calls doPreExecute first and ends in doPostExecute
 * with the error buffer. In the task, each record's className is instantiated as an IDataHandler
 * and its upgrade runs in the background. upgradeDB and the version bookkeeping then run in
 * onPostExecute.
 */
package com.dradatro.framework.base;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.version.bo.VersionBO;
import com.dradatro.framework.version.vo.VersionVO;

import java.util.List;
import java.util.UUID;

/**
 * 数据处理管理器
 */
public class DataManager extends BaseBI{
	
	/**
	 * Captured when the manager is built; saveOrUpdateVersion uses it for private items, while the
	 * task passes Session.currUserVO as read at run time.
	 */
	private UserVO userVO = Session.currUserVO;
	private VersionBO versionBO;
	private BaseTaskHandler<String,String> taskHandler;
	/**
	 * Reset at the start of each initData or upgradeData call; the task appends one line per
	 * failed item, and that text is what doPostExecute receives.
	 */
	private StringBuilder errBuf;
	
	public DataManager(BaseTaskHandler<String, String> taskHandler){
		super(null);
		versionBO =new VersionBO(null);
		this.taskHandler =taskHandler;
	}

	/**
	 * 功能简述：自启升级，只限于系统类型
	 */
	public void initData(){
		taskHandler.doPreExecute();
		
		errBuf =new StringBuilder();
		List<VersionVO> list =versionBO.findSystemItemList();
		if(list == null || list.size() <= 0){
			taskHandler.doPostExecute(errBuf.toString());
			return;
		}
		
		VersionVO[] params =list.toArray(new VersionVO[list.size()]);
		if(params != null && params.length > 0) new UpgradeDataAsyTask().execute(params);
	}
	
	/**
	 * 功能简述：升级
	 * @param userId	user_id
	 * @param itemId	请传递item_id，为空时升级该用户的全部项
	 */
	public void upgradeData(String userId, String itemId){
		taskHandler.doPreExecute();
		
		errBuf =new StringBuilder();
		if(!TextUtils.isEmpty(itemId)){
			VersionVO[] params =new VersionVO[]{versionBO.find(userId, itemId)};
			if(params != null && params.length > 0) new UpgradeDataAsyTask().execute(params);
		}else{
			List<VersionVO> list =versionBO.list(userId);
			VersionVO[] params =list.toArray(new VersionVO[list.size()]);
			if(params != null && params.length > 0) new UpgradeDataAsyTask().execute(params);
			else taskHandler.doPostExecute(errBuf.toString());
		}
	}
	
	/**
	 * 功能简述：更新或者创建版本信息
	 *@param versionVO
	 *@param upgradeTime
	 */
	private void saveOrUpdateVersion(VersionVO versionVO, String upgradeTime){
		versionVO.updateTime =upgradeTime;
		// isPrivate "0" marks shared data, stored under user 01 like DBManager's package row; any
		// other value stores the row under the captured user.
		if("0".equals(versionVO.isPrivate)){
			versionVO.userId ="01";
		}else{
			versionVO.userId =userVO.userId;
		}
		// An empty recordId means no stored row yet: a random UUID is assigned and the row is
		// inserted; otherwise the existing row is updated.
		if(TextUtils.isEmpty(versionVO.recordId)){
			versionVO.recordId =UUID.randomUUID().toString();
			versionBO.add(versionVO);
		}else{
			versionBO.update(versionVO);
		}
	}
	
	/**
	 * 数据更新
	 */
	private class UpgradeDataAsyTask extends AsyncTask<VersionVO,String,Void>{
		
		VersionVO[] versionVO;
		IDataHandler[] handlers;
		
		@Override
		protected Void doInBackground(VersionVO... versionVOs) {
			// Both arrays share the input's indexes, so onPostExecute pairs handler i with record
			// i; an entry stays null only when its class could not be loaded or instantiated.
			handlers =new IDataHandler[versionVOs.length];
			versionVO =versionVOs;

			for (int i = 0; i < versionVOs.length; i++) {
				try {
					Logger.debug("DataManager-->UpgradeDataAsyTask方法");
					// 通知ui
					publishProgress(String.format(GlobalInfo.getString("sys_dataUpdate_ing"), versionVOs[i].itemName));
					// 数据更新处理
					handlers[i] =(IDataHandler) Class.forName(versionVOs[i].className).newInstance();
					// A false result only adds a failure line and the loop goes on to the next
					// record.
					if(!handlers[i].upgrade(versionVOs[i], Session.currUserVO)){
						errBuf.append(String.format(GlobalInfo.getString("sys_dataUpdate_fail"), versionVOs[i].itemName)).append("\n");
					}
				} catch (Exception e) {
					Logger.error("data_update", e, "更新["+versionVOs[i].itemName+"]出现异常！");
					errBuf.append(String.format(GlobalInfo.getString("sys_dataUpdate_exception"), versionVOs[i].itemName)).append("\n");
				}
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			taskHandler.doProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			// A handler whose upgrade returned false or threw is still non-null here, so its
			// upgradeDB runs and its version is still saved.
			for (int i = 0; i < handlers.length; i++) {
				// 未能创建的处理器跳过
				if (handlers[i] == null) continue;
				handlers[i].upgradeDB();
                saveOrUpdateVersion(versionVO[i], handlers[i].getUpgradeTime());
			}
			
			taskHandler.doPostExecute(errBuf.toString());
		}
		
	}//UpgradeDataAsyTask结束
	
}
