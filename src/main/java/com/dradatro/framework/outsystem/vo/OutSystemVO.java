/*
 * Holds one external-system record as public string fields, reports systemCode as its ID through
 * getID, and copies its fields into ContentValues keyed by column name for storage through the
 * base VO machinery.
 */
package com.dradatro.framework.outsystem.vo;

import android.content.ContentValues;

import com.dradatro.framework.base.BaseVO;

public class OutSystemVO extends BaseVO {

    private static final long serialVersionUID = 1L;
    // 外部系统编号
    public String systemCode;
    // 外部系统名称
    public String systemName;
    // 参数
    public String parameter;
    // 外部系统download地址
    public String downloadUrl;
    // 是否有效
    public String isValid;
    // uri
    public String uri;

    /*
     * (non-Javadoc)
     * 
     * @see com.dradatro.framework.base.BaseVO#getID()
     */
    @Override
    public String getID() {
        return this.systemCode;
    }

    @Override
    protected ContentValues toContVals() {
        // A new ContentValues is built on each call, so reassigning the fields after this returns
        // does not change the map already handed out.
        ContentValues outSystemContent = new ContentValues();
        outSystemContent.put("systemCode", systemCode);
        outSystemContent.put("systemName", systemName);
        outSystemContent.put("parameter", parameter);
        outSystemContent.put("downloadUrl", downloadUrl);
        outSystemContent.put("uri", uri);
        return outSystemContent;
    }

}
