/*
 * Fetches the server's data item definitions through the "versionItem" web service and later
 * writes them into the local item table. upgrade(VersionVO, UserVO) only calls the service and
 * keeps the response time and parsed item list in fields; upgradeDB then applies that stored list,
 * so both must run in that order on the same instance. When applied, items whose isValid is "0"
 * are deleted together with their version records, and every other item is updated if its id
 * already exists or inserted if not.
 */
package com.dradatro.framework.version.bo;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.IDataHandler;
import com.dradatro.framework.base.TemplateData;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.WsCaller;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.version.dao.VersionItemDAO;
import com.dradatro.framework.version.vo.VersionItemVO;
import com.dradatro.framework.version.vo.VersionVO;

import java.util.List;
import java.util.Map;

/**
 * 功能：数据项功能业务<br>
 */
public class VersionItemBO extends BaseBO<VersionItemVO, VersionItemDAO> implements IDataHandler {

	/**
	 * Holds the list parsed by the last successful service call for upgradeDB to apply; it stays
	 * null until a call returns a non-empty list.
	 */
	private List<VersionItemVO> itemList;

	public VersionItemBO(SQLiteDatabase db) {
		super(db);
		dao = new VersionItemDAO();
	}

	public VersionItemBO() {
		dao = new VersionItemDAO();
	}

	/**
	 * 查询本地所有数据项的记录
	 */
	public List<Map<String, String>> list() {
		try {
			dao.setDB(getDB());
			return dao.list();
		} finally {
			close();
		}
	}

	/**
	 * 升级数据项的功能项
	 * @param versionVO VersionVO 数据版本VO，为空时不带上次更新时间
	 * @param userVO UserVO 用户VO
	 * @return boolean 服务调用失败返回false，否则返回true
	 * 注意不做更新动作，仅获取结果，待统一更新
	 */
	@Override
	public boolean upgrade(VersionVO versionVO, UserVO userVO) {
		// A null versionVO sends an empty lastUpdateTime, so the request carries no previous
		// update time.
		String lastUpdateTime = versionVO == null ? "" : versionVO.updateTime;
		TemplateData paramData = new TemplateData();

		paramData.putString("lastUpdateTime", lastUpdateTime);
		paramData.putString("clientType", GlobalInfo.CLIENT_TYPE);

		// The login name comes from Session.currUserVO, not from the userVO argument.
		WsCaller<BaseWsResponse> wsCaller = new WsCaller<BaseWsResponse>(paramData, Session.currUserVO.loginName, new VersionItemParser());
		BaseWsResponse wsResponse = wsCaller.invoke("versionItem");

		// A non-empty fault code means the call failed; upgradeTime and itemList keep their
		// earlier values.
		if(!TextUtils.isEmpty(wsResponse.getFaultCode())) {
			return false;
		} else {
			this.upgradeTime = wsResponse.getTime();

			// The key is filled by VersionItemParser.parseBody and is absent when the reply had no
			// item elements.
			List<VersionItemVO> itemList = (List<VersionItemVO>)wsResponse.getHashMap().get("versionItemList");
			// An empty or missing list does not clear the field, so a list fetched by an earlier
			// call is still what upgradeDB applies.
			if(itemList != null && itemList.size() > 0) {
				this.itemList = itemList;
			}

			return true;
		}
	}

	private String upgradeTime;

	@Override
	public String getUpgradeTime() {
		return upgradeTime;
	}

	/**
	 * 升级客户端数据项表
	 * @param itemList List<VersionItemVO> 数据项功能VO列表
	 * @return boolean 发生异常返回false，否则返回true
	 */
	public boolean upgrade(List<VersionItemVO> itemList) {
		try {
			if(itemList != null && itemList.size() > 0) {
				beginTransaction();
				// Given this BO's database so version record deletions go through the same
				// connection as the item changes.
				VersionBO versionBO = new VersionBO(getDB());
				for(VersionItemVO itemVO : itemList) {
					// "0" marks an item withdrawn by the server: its item row and all its version
					// rows are removed.
					if("0".equals(itemVO.isValid)) {
						delete(itemVO.itemId);
						versionBO.deleteByItemId(itemVO.itemId);
					} else {
						if(exits(itemVO.itemId)) {
							update(itemVO);
						} else {
							add(itemVO);
						}
					}
				}

				// Reached only after every item is processed; an exception skips it, so the
				// changes are not marked successful.
				setTransactionSuccessful();
			}
			return true;
		} catch(Exception e) {
			Logger.error("data_update", e, "更新数据升级条目信息异常！");
		} finally {
			endTransaction();
			close();
		}

		return false;
	}
	
	@Override
	public boolean upgradeDB() {
		// With no stored list this passes null, which does nothing and returns true.
		return upgrade(itemList);
	}

}
