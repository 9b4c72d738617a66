/*
 * Pairs the base business object with a fresh PersonalizedDAO over the given database, adding no
 * behaviour of its own.
 */
package com.dradatro.framework.personalized.bo;

import android.database.sqlite.SQLiteDatabase;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.personalized.dao.PersonalizedDAO;
import com.dradatro.framework.personalized.vo.PersonalizedVO;

public class PersonalizedBO extends BaseBO<PersonalizedVO, PersonalizedDAO> {

    public PersonalizedBO(SQLiteDatabase db) {
        super(db);
        dao = new PersonalizedDAO();
    }

}
