/*
 * Pairs the base business object with a fresh ParameterDAO over the given database.
 */
package com.dradatro.framework.parameter.bo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.parameter.dao.ParameterDAO;
import com.dradatro.framework.parameter.vo.ParameterVO;

public class ParameterBO extends BaseBO<ParameterVO, ParameterDAO> {

    public ParameterBO(Context context, SQLiteDatabase db) {
        super(db);
        // dao is assigned only after super(db) returns, so it is still unset while the base
        // constructor runs.
        dao = new ParameterDAO();
    }

}
