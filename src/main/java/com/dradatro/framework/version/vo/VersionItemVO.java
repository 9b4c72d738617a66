/*
 * Holds one row that describes a functional module, keyed by itemId, and turns it into
 * ContentValues through the BaseVO contract. getID returns itemId as the row's identity.
 */
package com.dradatro.framework.version.vo;

import android.content.ContentValues;

import com.dradatro.framework.base.BaseVO;

/**
 * <p>
 * 系统功能模块表VO
 * </P>
 * 
 */
public class VersionItemVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    public String itemId;
    public String itemCode;
    public String itemName;
    public String isPrivate;
    public String className;
    /**
     * Defaults to "0" unless a caller assigns another value, so a new object is written with
     * isSystem "0".
     */
    public String isSystem = "0";

    public String isValid;

    /**
     * 将对象转化为 ContentValues
     * 
     * @return
     */
    @Override
    protected ContentValues toContVals() {

        // Each key matches its field name. Of the fields, isValid is the one not put here.
        ContentValues versionItemContent = new ContentValues();
        versionItemContent.put("itemId", itemId);
        versionItemContent.put("itemCode", itemCode);
        versionItemContent.put("itemName", itemName);
        versionItemContent.put("isPrivate", isPrivate);
        versionItemContent.put("className", className);
        versionItemContent.put("isSystem", isSystem);

        return versionItemContent;
    }

    @Override
    public String getID() {
        return itemId;
    }

}
