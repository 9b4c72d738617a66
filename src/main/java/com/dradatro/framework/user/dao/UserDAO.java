/*
 * Reads rows of the MOP_CL_USER table through the inherited db handle and turns each one into a
 * UserVO with loadVO, which both lookups share. findByLoginName returns the first row for a login
 * name or null, and getAll returns every row ordered by lastLoginTime descending, or null when
 * there are none.
 */
package com.dradatro.framework.user.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.user.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 用户表数据访问类
 */
public class UserDAO extends BaseDAO<UserVO> {

    public UserDAO() {
        // getAll reads the table through tableName set here, but findByLoginName names the table
        // in its own SQL, so renaming the table means changing both.
        super("MOP_CL_USER", "userId");
    }

    /**
     * desc 功能描述: 根据用户名称得到用户信息
     */
    public UserVO findByLoginName(String loginName) {
        // A null or empty name returns null without running a query.
        if (TextUtils.isEmpty(loginName)) {
            return null;
        }
        String sql = "select * from mop_cl_user where loginName=?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = loginName;
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        UserVO user = null;
        // Only the first matching row is read; any further rows with the same loginName are
        // ignored.
        if (cursor.moveToNext()) {
            user = loadVO(cursor);
        }
        cursor.close();
        return user;
    }

    /**
     * desc 功能描述: 获得所有用户信息
     */
    @Override
    public List<UserVO> getAll() {
        Cursor cur = db.query(tableName, null, null, null, null, null, "lastLoginTime DESC");
        // An empty table gives null rather than an empty list, so callers must check for null.
        if (cur == null || cur.getCount() < 1) {
            if (cur != null) {
                cur.close();
            }
            return null;
        }
        List<UserVO> list = new ArrayList<UserVO>();
        UserVO vo;
        while (cur.moveToNext()) {
            vo = loadVO(cur);
            list.add(vo);
        }
        cur.close();
        return list;
    }

    /**
     * desc 功能描述: 将数据库记录封装到UserVO对象中
     *
     * @param cursor
     */
    @Override
    protected UserVO loadVO(Cursor cursor) {
        UserVO vo = new UserVO();
        // These column names match the keys UserVO.toContVals writes, so each field read here is
        // the one stored there.
        vo.userId = cursor.getString(cursor.getColumnIndex("userId"));
        vo.userName = cursor.getString(cursor.getColumnIndex("userName"));
        vo.loginName = cursor.getString(cursor.getColumnIndex("loginName"));
        vo.password = cursor.getString(cursor.getColumnIndex("password"));
        vo.postId = cursor.getString(cursor.getColumnIndex("postId"));
        vo.postName = cursor.getString(cursor.getColumnIndex("postName"));
        vo.unitId = cursor.getString(cursor.getColumnIndex("unitId"));
        vo.unitName = cursor.getString(cursor.getColumnIndex("unitName"));
        vo.nativeNetId = cursor.getString(cursor.getColumnIndex("nativeNetId"));
        vo.lastLoginTime = cursor.getString(cursor.getColumnIndex("lastLoginTime"));
        vo.lastLoginOutTime = cursor.getString(cursor.getColumnIndex("lastLoginOutTime"));
        vo.mobilePhone = cursor.getString(cursor.getColumnIndex("mobilePhone"));
        vo.userRDN = cursor.getString(cursor.getColumnIndex("userRDN"));
        return vo;
    }

}
