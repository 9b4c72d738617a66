/*
 * Holds one interface definition as public fields. getID() returns code as the row key.
 * toContVals() maps four fields onto the column names that InterfaceDAO reads back. isValid is
 * only used during sync and is never written.
 */
package com.dradatro.framework.iface.vo;

import android.content.ContentValues;

import com.dradatro.framework.base.BaseVO;

public class InterfaceVO extends BaseVO {
    private static final long serialVersionUID = 1L;

    public String code;
    public String protocol;
    public String parameterTmp;
    public int timeOut;
    public String isValid;

    @Override
    public String getID() {
        return code;
    }

    @Override
    protected ContentValues toContVals() {
        ContentValues interfaceContent = new ContentValues();
        interfaceContent.put("interfaceCode", this.code);
        interfaceContent.put("protocol", this.protocol);
        interfaceContent.put("parameterTmp", this.parameterTmp);
        interfaceContent.put("timeOut", this.timeOut);

        return interfaceContent;
    }
}
