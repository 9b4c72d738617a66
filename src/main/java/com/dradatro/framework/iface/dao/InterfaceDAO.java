/*
 * Reads rows of the MOP_CL_INTERFACE table, keyed by interfaceCode, back into InterfaceVO objects.
 * loadVO fills only the four stored columns, so isValid stays null on loaded objects.
 */
package com.dradatro.framework.iface.dao;

import android.database.Cursor;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.iface.vo.InterfaceVO;

public class InterfaceDAO extends BaseDAO<InterfaceVO> {

    public InterfaceDAO() {
        super("MOP_CL_INTERFACE", "interfaceCode");
    }

    @Override
    protected InterfaceVO loadVO(Cursor cursor) {
        InterfaceVO interfaceVO = new InterfaceVO();
        interfaceVO.code = cursor.getString(cursor
                .getColumnIndex("interfaceCode"));
        interfaceVO.protocol = cursor
                .getString(cursor.getColumnIndex("protocol"));
        interfaceVO.parameterTmp = cursor.getString(cursor
                .getColumnIndex("parameterTmp"));
        // timeOut is read as an int, matching the int written by InterfaceVO.toContVals.
        interfaceVO.timeOut = cursor.getInt(cursor.getColumnIndex("timeOut"));

        return interfaceVO;
    }
}
