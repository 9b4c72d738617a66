/*
 * Maps OutSystemVO rows to and from the MOP_CL_OUTSYSTEM table, keyed by systemCode, on top of the
 * generic BaseDAO.
 */
package com.dradatro.framework.outsystem.dao;

import android.database.Cursor;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.outsystem.vo.OutSystemVO;

public class OutSystemDAO extends BaseDAO<OutSystemVO> {

    public OutSystemDAO() {
        super("MOP_CL_OUTSYSTEM", "systemCode");
    }

    @Override
    protected OutSystemVO loadVO(Cursor c) {
        OutSystemVO vo = new OutSystemVO();
        // Columns are looked up by name, and isValid is not read back into the object.
        vo.systemCode = c.getString(c.getColumnIndex("systemCode"));
        vo.systemName = c.getString(c.getColumnIndex("systemName"));
        vo.parameter = c.getString(c.getColumnIndex("parameter"));
        vo.downloadUrl = c.getString(c.getColumnIndex("downloadUrl"));
        vo.uri = c.getString(c.getColumnIndex("uri"));
        return vo;
    }
}
