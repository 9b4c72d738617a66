/*
 * Synchronizes callback records in two steps. First, upgrade(VersionVO, UserVO) calls the
 * callbackItem web service with the last update time and keeps the parsed list and server time in
 * fields. Later, upgradeDB writes that kept list to the local database in one transaction. Records
 * marked invalid are deleted by record id; the others are updated or inserted depending on whether
 * the id already exists. find reads the stored values for one target through the DAO and closes
 * the connection afterwards.
 */
package com.dradatro.framework.callback.bo;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.IDataHandler;
import com.dradatro.framework.base.TemplateData;
import com.dradatro.framework.callback.dao.CallbackDAO;
import com.dradatro.framework.callback.vo.CallbackVO;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.WsCaller;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.version.vo.VersionVO;

import java.util.List;

public class CallbackBO extends BaseBO<CallbackVO, CallbackDAO> implements IDataHandler {

    /**
     * Set only by a successful service call that returned a list; otherwise it keeps its previous
     * value, null at first, and upgradeDB then commits with no changes.
     */
    private List<CallbackVO> callbackList;
    private String upgradeTime;

    public CallbackBO(SQLiteDatabase db) {
        super(db);
        dao = new CallbackDAO();
    }

    public CallbackBO() {
        dao = new CallbackDAO();
    }

    public String[] find(String targetId, String targetType) {
        try {
            // The DAO receives the connection on each call, and close in finally releases it even
            // when the query throws.
            dao.setDB(getDB());
            return dao.find(targetId, targetType);
        } finally {
            close();
        }
    }

	@Override
	public boolean upgrade(VersionVO versionVO,UserVO currUserVO) 
	{
		Logger.debug("CallbackBO-->upgrade方法");
		
		// Without a version record, an empty time is sent.
		String lastUpdateTime = (versionVO == null) ? "" : versionVO.updateTime;
		
		TemplateData reqData = new TemplateData();
		reqData.putString("lastUpdateTime", lastUpdateTime);
		reqData.putString("clientType", GlobalInfo.CLIENT_TYPE);
		
		// The login name is taken from Session.currUserVO, and CallbackParser turns the reply into
		// the map read below.
		WsCaller<BaseWsResponse> wsCaller = new WsCaller<BaseWsResponse>(reqData, Session.currUserVO.loginName, new CallbackParser());
        BaseWsResponse baseResponse = wsCaller.invoke("callbackItem");
        
        String faultCode = baseResponse.getFaultCode();
        // Any fault code returns before the time and list are stored, so both fields keep their
        // earlier values.
        if (!TextUtils.isEmpty(faultCode)) {
            return false;
        }
        
        upgradeTime = baseResponse.getTime();
        
        // CallbackParser fills this key only when the reply contains item elements.
        List<CallbackVO> callbackList = (List<CallbackVO>)baseResponse.getHashMap().get("callbackList");
        
        if (callbackList != null)
        {
        	Logger.debug("CallbackBO-->upgrade方法,调接口callbackItem，返回回调条数："+callbackList.size());
        	this.callbackList = callbackList;
        }
        
		return true;
	}

	@Override
	public String getUpgradeTime() 
	{
		return upgradeTime;
	}

    public boolean upgrade(List<CallbackVO> callbackList) {
        try {
            beginTransaction();
            if (callbackList != null && callbackList.size() > 0) {

                for (CallbackVO callbackVO : callbackList) {
                    // Only the exact string "0" deletes a record; any other value keeps it.
                    if ("0".equals(callbackVO.isValid)) { // 删除
                        delete(callbackVO.recordId);
                    } else {
                        if (exits(callbackVO.recordId)) {
                            update(callbackVO);
                        } else {
                            add(callbackVO);
                        }
                    }
                }
            }
            setTransactionSuccessful();

        } catch (Exception e) {
            Logger.error("data_update", e, "更新扩展回调异常！");
            return false;
        } finally {
            endTransaction();
            close();
        }

        return true;
    }

	@Override
	public boolean upgradeDB() 
	{
		return upgrade(this.callbackList);
	}
	
}
