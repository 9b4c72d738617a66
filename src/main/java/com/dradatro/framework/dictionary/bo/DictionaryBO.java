/*
 * Keeps the local dictionary table in step with the server in two steps. upgrade(VersionVO,
 * UserVO) calls the dictionary web service with the last update time and the client type, then
 * keeps the returned server time and item list in fields. upgradeDB later replaces the table's
 * rows with that list inside one transaction. findItemList reads one dictionary category through
 * the DAO and closes the database afterwards.
 */
package com.dradatro.framework.dictionary.bo;

import android.text.TextUtils;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.base.IDataHandler;
import com.dradatro.framework.base.TemplateData;
import com.dradatro.framework.dictionary.dao.DictionaryDAO;
import com.dradatro.framework.dictionary.vo.DictionaryVO;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.WsCaller;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.user.vo.UserVO;
import com.dradatro.framework.version.vo.VersionVO;

import java.util.List;

/**
 * Dictionary业务逻辑处理类
 */
public class DictionaryBO extends BaseBO<DictionaryVO, DictionaryDAO> implements IDataHandler {

    /**
     * Server time from the header of the last successful response; it stays null until upgrade
     * succeeds.
     */
    private String upgradeTime;

    /**
     * Items parsed by the last upgrade call, held here until upgradeDB writes them.
     */
    private List<DictionaryVO> itemList;

    public DictionaryBO() {
        dao = new DictionaryDAO();
    }

    @Override
    public String getUpgradeTime() {
        return upgradeTime;
    }

    /**
     * 向后台请求更新数据
     * @param vo
     * @param userVO
     * @return
     */
    @Override
    public boolean upgrade(VersionVO vo, UserVO userVO) {
        String lastUpdateTime = "";
        if (vo == null) {
            lastUpdateTime = "";
        }
        else {
            lastUpdateTime = vo.updateTime;
        }

        TemplateData templateData = new TemplateData();
        templateData.putString("lastUpdateTime", lastUpdateTime);
        templateData.putString("clientType", GlobalInfo.CLIENT_TYPE);
        // The logged-in user's login name is sent as the operator, and DictionaryParser collects
        // the item elements into the response map.
        WsCaller<BaseWsResponse> caller = new WsCaller<BaseWsResponse>(templateData,
            Session.currUserVO.loginName, new DictionaryParser());
        BaseWsResponse response = caller.invoke("dictionary");
        // A non-empty fault code covers both a fault reported by the server and the local failures
        // WsCaller records, such as nonet or callfailt.
        if (!TextUtils.isEmpty(response.getFaultCode())) {
            close();
            return false;
        }

        upgradeTime = response.getTime();
        @SuppressWarnings("unchecked")
        List<DictionaryVO> itemList = (List<DictionaryVO>) response.getHashMap().get("itemList");
        if ((itemList != null) && (itemList.size() > 0)) {
            this.itemList = itemList;
            return true;
        }
        else {
            return true;// 返回为空时，也要记录一下版本升级时间
        }
    }

    public boolean upgrade(List<DictionaryVO> itemList) {
        try {
            beginTransaction();
            if ((itemList != null) && (itemList.size() > 0)) {
                // Existing rows are deleted only when new items arrived, so a null or empty list
                // commits an empty transaction and leaves the table as it was.
                deleteAll();
                for (DictionaryVO itemVO : itemList) {
                    add(itemVO);
                }
            }
            setTransactionSuccessful();
        }
        catch (Exception e) {
            Logger.error("data_update", e, "更新字典信息异常！");
            return false;
        }
        finally {
            // Runs after both success and failure, so the transaction is always ended and the
            // database closed before returning.
            endTransaction();
            close();
        }

        return true;
    }

    /**
     * 根据字典类别编码查询字典列表
     * <p>
     * 本方法内含关闭数据库操作
     * </p>
     */
    public List<DictionaryVO> findItemList(String dictionaryCode) {
        try {
            // The DAO gets the BO's database handle before it queries; the result is null when the
            // category has no items.
            dao.setDB(getDB());
            return dao.findItemList(dictionaryCode);
        }
        finally {
            close();
        }
    }

    /**
     * 把请求到的字典数据写入本地库
     */
    @Override
    public boolean upgradeDB() {
        return upgrade(itemList);
    }
}
