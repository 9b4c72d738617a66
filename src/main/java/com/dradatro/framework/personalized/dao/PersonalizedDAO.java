/*
 * Reads rows of the MOP_CL_PERSONALIZED table into PersonalizedVO objects, handing the table name
 * and the personalizedId column name to the base DAO.
 */
package com.dradatro.framework.personalized.dao;

import android.database.Cursor;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.personalized.vo.PersonalizedVO;

public class PersonalizedDAO extends BaseDAO<PersonalizedVO> {

    public PersonalizedDAO() {
        super("MOP_CL_PERSONALIZED", "personalizedId");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dradatro.framework.base.BaseDAO#loadVO(android.database.Cursor)
     */
    @Override
    protected PersonalizedVO loadVO(Cursor cursor) {
        PersonalizedVO personalizedVO = new PersonalizedVO();
        // Each column is looked up by name; a column absent from the cursor gives index -1 and the
        // read fails, so the query must select all four.
        personalizedVO.personalizedId = cursor.getString(cursor.getColumnIndex("personalizedId"));
        personalizedVO.userId = cursor.getString(cursor.getColumnIndex("userId"));
        personalizedVO.configCode = cursor.getString(cursor.getColumnIndex("configCode"));
        personalizedVO.configValue = cursor.getString(cursor.getColumnIndex("configValue"));
        return personalizedVO;
    }

}
