/*
 * Holds one user's personalization setting, a config code and its value tied to a user ID, and
 * converts it to ContentValues for storage.
 */
package com.dradatro.framework.personalized.vo;

import android.content.ContentValues;

import com.dradatro.framework.base.BaseVO;

/**
 * 用户个性化信息
 */
public class PersonalizedVO extends BaseVO {

    private static final long serialVersionUID = 1L;
    // 个性化信息
    public String personalizedId;
    // 用户ID
    public String userId;
    // 配置项code
    public String configCode;
    // 参数
    public String configValue;

    /*
     * (non-Javadoc)
     * 
     * @see com.dradatro.framework.base.BaseVO#getID()
     */
    @Override
    public String getID() {
        // personalizedId alone is the ID, not the pair of user and config code.
        return this.personalizedId;
    }

    @Override
    protected ContentValues toContVals() {
        // Keys mirror the four columns PersonalizedDAO reads, so a stored row loads back into the
        // same fields.
        ContentValues personalizedContent = new ContentValues();
        personalizedContent.put("personalizedId", personalizedId);
        personalizedContent.put("userId", userId);
        personalizedContent.put("configCode", configCode);
        personalizedContent.put("configValue", configValue);
        return personalizedContent;
    }

}
