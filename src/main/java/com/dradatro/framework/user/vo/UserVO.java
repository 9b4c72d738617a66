package com.dradatro.framework.user.vo;

import android.content.ContentValues;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseVO;
import com.dradatro.framework.base.Version;

import java.util.Map;

/**
 * description : 类描述：用户信息基本对象
 */
public class UserVO extends BaseVO {

    /**
     * Fields are public and read straight from the cursor; each name must match a column in
     * MOP_CL_USER.
     */
    private static final long serialVersionUID = 1L;
    public String userId; // String 否 用户标识
    public String userName; // String 否 用户姓名
    public String loginName; // String 否 用户名
    public String password; // String 否 用户口令
    public String postId; // String 否 岗位ID
    public String postName; // String 否 岗位名称
    public String unitId; // String 否 区域ID
    public String unitName; // String 否 区域名称
    public String nativeNetId; // String 否 默认网络ID
    public String lastLoginTime; // String 否 上次登录时间
    public String lastLoginOutTime; // String 否 上次登出时间
    public String mobilePhone; // String 否 用户手机号码,SMS接口发送号码
    public String userRDN; // String 否

    public Map<String, Version> versionMap;
    
    @Override
    public String getID() {
        return this.userId;
    }

    /**
     * Returns null both when no version map has been set and when the package has no entry.
     */
    public Version getVersion(String packageName) {
        if (null != versionMap) {
            return versionMap.get(packageName);
        } else {
            return null;
        }
    }
    
    /**
    * desc 功能描述: 将对象中的变量值封装到contentValue中
    */
    @Override
    protected ContentValues toContVals() {
        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        cv.put("userName", userName);
        cv.put("loginName", loginName);
        // An empty password is left out of the values, so an update keeps the stored password
        // instead of blanking it.
        if (!TextUtils.isEmpty(password)) {
            cv.put("password", password);
        }
        cv.put("postId", postId);
        cv.put("postName", postName);
        cv.put("unitId", unitId);
        cv.put("unitName", unitName);
        cv.put("nativeNetId", nativeNetId);
        cv.put("lastLoginTime", lastLoginTime);
        cv.put("lastLoginOutTime", lastLoginOutTime);
        cv.put("mobilePhone", mobilePhone);
        cv.put("userRDN", userRDN);
        return cv;
    }

}
