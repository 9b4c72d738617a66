/*
 * Maps rows of the MOP_CL_DIC_ITEM table, keyed by itemId, to DictionaryVO objects, and looks up
 * the items of one dictionary category in sortOrder order.
 */
package com.dradatro.framework.dictionary.dao;

import android.database.Cursor;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.dictionary.vo.DictionaryVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典DAO
 */
public class DictionaryDAO extends BaseDAO<DictionaryVO> {

    public DictionaryDAO() {
        super("MOP_CL_DIC_ITEM", "itemId");
    }

    @Override
    protected DictionaryVO loadVO(Cursor cur) {
        DictionaryVO vo = new DictionaryVO();
        vo.itemId = cur.getString(cur.getColumnIndex("itemId"));
        vo.dictionaryCode = cur.getString(cur.getColumnIndex("dictionaryCode"));
        vo.itemCode = cur.getString(cur.getColumnIndex("itemCode"));
        vo.itemValue = cur.getString(cur.getColumnIndex("itemValue"));
        vo.parentId = cur.getString(cur.getColumnIndex("parentId"));
        vo.sortOrder = cur.getString(cur.getColumnIndex("sortOrder"));
        vo.internalCode = cur.getString(cur.getColumnIndex("internalCode"));
        vo.isLeaf = cur.getString(cur.getColumnIndex("isLeaf"));
        return vo;
    }

    /**
     * Uses whatever database handle was set on db; DictionaryBO.findItemList sets it first.
     */
    public List<DictionaryVO> findItemList(String dictionaryCode) {
        String sql = "select c.* from MOP_CL_DIC_ITEM c where dictionaryCode=? order by sortOrder";
        String args[] = new String[] { dictionaryCode };
        Cursor cur = db.rawQuery(sql, args);
        // Returns null, not an empty list, when nothing matches, and closes the cursor first if
        // one was opened.
        if (cur == null || cur.getCount() < 1) {
            if (cur != null) {
                cur.close();
            }
            return null;
        }

        List<DictionaryVO> list = new ArrayList<DictionaryVO>();
        while (cur.moveToNext()) {
            // loadVO reads every column by name, so the query selects all columns with c.*.
            DictionaryVO vo = loadVO(cur);
            list.add(vo);
        }
        cur.close();
        return list;
    }
}
