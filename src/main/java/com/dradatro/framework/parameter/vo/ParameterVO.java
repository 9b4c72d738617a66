/*
 * Holds one parameter row (name, owner, value) as public strings and converts it to ContentValues
 * whose keys match the columns ParameterDAO reads back.
 */
package com.dradatro.framework.parameter.vo;

import android.content.ContentValues;

import com.dradatro.framework.base.BaseVO;

public class ParameterVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    // 参数名
    public String parameter;
    // 参数所有者
    public String ownerId;
    // 参数值
    public String value;

    @Override
    protected ContentValues toContVals() {
        ContentValues parameterContent = new ContentValues();
        parameterContent.put("parameter", parameter);
        parameterContent.put("ownerId", ownerId);
        parameterContent.put("value", value);
        return parameterContent;
    }

    @Override
    public String getID() {
        // The parameter name alone is the ID, so rows for different owners that share a name
        // report the same ID.
        return this.parameter;
    }

}
