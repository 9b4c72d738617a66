/*
 * Holds one version record of a module item, keyed by recordId, and converts it to ContentValues
 * through BaseVO.
 */
package com.dradatro.framework.version.vo;

import android.content.ContentValues;

import com.dradatro.framework.base.BaseVO;

/**
 * <p>
 * 记录版本号的VO
 * </p>
 * 
 */
public class VersionVO extends BaseVO {

    private static final long serialVersionUID = 1L;

    public String recordId;
    public String itemId;
    public int version;
    public String updateTime;
    public String userId;
    public String isSystem;
    public String isPrivate;
    public String className;
    public String itemName;

    @Override
    protected ContentValues toContVals() {
        // Only recordId, itemId, version, updateTime and userId are put. isSystem, isPrivate,
        // className and itemName stay on the object and are not in the returned values.
        ContentValues versionContent = new ContentValues();

        versionContent.put("recordId", recordId);
        versionContent.put("itemId", itemId);
        versionContent.put("version", version);
        versionContent.put("updateTime", updateTime);
        versionContent.put("userId", userId);

        return versionContent;
    }

    @Override
    public String getID() {
        return recordId;
    }

}
