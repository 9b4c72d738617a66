/*
 * Reads rows of the mop_cl_parameter table into ParameterVO objects, handing the table name and
 * the parameter column name to the base DAO.
 */
package com.dradatro.framework.parameter.dao;

import android.database.Cursor;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.parameter.vo.ParameterVO;

public class ParameterDAO extends BaseDAO<ParameterVO> {

    public ParameterDAO() {
        super("mop_cl_parameter", "parameter");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dradatro.framework.base.BaseDAO#loadVO(android.database.Cursor)
     */
    @Override
    protected ParameterVO loadVO(Cursor cursor) {
        ParameterVO parameterVO = new ParameterVO();
        // A column missing from the cursor gives getColumnIndex -1 and the read then fails, so
        // queries must return parameter, ownerId and value.
        parameterVO.parameter = cursor.getString(cursor.getColumnIndex("parameter"));
        parameterVO.ownerId = cursor.getString(cursor.getColumnIndex("ownerId"));
        parameterVO.value = cursor.getString(cursor.getColumnIndex("value"));
        return parameterVO;
    }

}
