/*
 * Fetches interface definitions from a web service and mirrors them into a local SQLite table in
 * two steps. upgrade(VersionVO, UserVO) calls the "interfaceItem" service through WsCaller, with
 * InterfaceParser turning the reply into InterfaceVO objects, and keeps the server time and the
 * list in fields. upgradeDB() must come afterwards: it writes that stored list in one transaction
 * through the InterfaceDAO-backed add, update and delete methods. On a fault code nothing is
 * stored, so a later upgradeDB() sees only earlier state.
 */
package com.dradatro.framework.iface.bo;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.IDataHandler;
import com.dradatro.framework.base.TemplateData;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.WsCaller;
import com.dradatro.framework.iface.dao.InterfaceDAO;
import com.dradatro.framework.iface.vo.InterfaceVO;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.version.vo.VersionVO;

import java.util.List;

public class InterfaceBO extends BaseBO<InterfaceVO, InterfaceDAO> implements
		IDataHandler {

	private String upgradeTime;
	private List<InterfaceVO> interfaceList;

	public InterfaceBO(SQLiteDatabase db) {
		super(db);
		dao = new InterfaceDAO();
	}

	public InterfaceBO() {
		dao = new InterfaceDAO();
	}

	@Override
	public boolean upgrade(VersionVO vo, UserVO userVO) {

		List<InterfaceVO> interfaceList;
		// With no known version an empty lastUpdateTime is sent.
		String lastUpdateTime = vo == null ? "" : vo.updateTime;

		TemplateData templateData = new TemplateData();
		templateData.putString("lastUpdateTime", lastUpdateTime);
		templateData.putString("clientType", GlobalInfo.CLIENT_TYPE);

		WsCaller<BaseWsResponse> caller = new WsCaller<BaseWsResponse>(
				templateData, Session.currUserVO.loginName,
				new InterfaceParser());

		BaseWsResponse response = caller.invoke("interfaceItem");
		// Any non-empty fault code fails the call before upgradeTime or the list are touched.
		if (!TextUtils.isEmpty(response.getFaultCode())) {
			return false;
		}

		upgradeTime = response.getTime();

		interfaceList = (List<InterfaceVO>) response.getHashMap().get(
				"interfaceList");

		// An empty or missing list keeps whatever list an earlier call stored, so upgradeDB()
		// would write that one again.
		if (null != interfaceList && interfaceList.size() > 0) {
			this.interfaceList = interfaceList;
		}
		return true;
	}

	@Override
	public String getUpgradeTime() {
		return this.upgradeTime;
	}

	public boolean upgrade(List<InterfaceVO> interfaceList) {
		try {
			beginTransaction();
			if (null != interfaceList && interfaceList.size() > 0) {
				for (InterfaceVO itemVO : interfaceList) {
					// isValid "0" deletes the row by code; otherwise an existing code is updated
					// and a new one inserted.
					if ("0".equals(itemVO.isValid)) {
						this.delete(itemVO.code);
						continue;
					}

					if (this.exits(itemVO.code)) {
						this.update(itemVO);
						continue;
					}

					this.add(itemVO);
				}
			}

			// Reached only when every item was applied; an exception skips it and returns false,
			// and endTransaction() and close() run either way.
			setTransactionSuccessful();

		} catch (Exception e) {
			Logger.error(Logger.LOG_DATAUPDATE, e, "更新接口信息异常！");
			return false;
		} finally {
			endTransaction();
			close();
		}
		return true;
	}

	@Override
	public boolean upgradeDB() {
		return upgrade(this.interfaceList);
	}

}
