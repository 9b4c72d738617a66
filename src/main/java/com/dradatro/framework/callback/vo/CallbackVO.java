/*
 * Holds one callback row. toContVals maps recordId, targetId, targetType and className to the
 * columns of the same names for writing, and getID gives recordId as the row key used by the base
 * classes.
 */
package com.dradatro.framework.callback.vo;

import android.content.ContentValues;

import com.dradatro.framework.base.BaseVO;

public class CallbackVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    public String recordId;

    public String targetId;

    public String targetType;

    public String className;

    public String isValid;

    @Override
    protected ContentValues toContVals() {
        ContentValues cont = new ContentValues();
        cont.put("recordId", recordId);
        cont.put("targetId", targetId);
        cont.put("targetType", targetType);
        cont.put("className", className);
        return cont;
    }

    @Override
    public String getID() {
        return recordId;
    }
}
