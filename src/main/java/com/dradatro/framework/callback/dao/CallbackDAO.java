/*
 * Reads callback rows from the MOP_CL_CALLBACK table, keyed by recordId. loadVO maps one cursor
 * row to a CallbackVO for the inherited base operations, and find returns the class names
 * registered for a given target id and target type.
 */
package com.dradatro.framework.callback.dao;

import android.database.Cursor;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.callback.vo.CallbackVO;

public class CallbackDAO extends BaseDAO<CallbackVO> {

    public CallbackDAO() {
        super("MOP_CL_CALLBACK", "recordId");
    }

    @Override
    protected CallbackVO loadVO(Cursor cur) {
        CallbackVO vo = new CallbackVO();
        vo.recordId = cur.getString(cur.getColumnIndex("recordId"));
        vo.targetId = cur.getString(cur.getColumnIndex("targetId"));
        vo.targetType = cur.getString(cur.getColumnIndex("targetType"));
        vo.className = cur.getString(cur.getColumnIndex("className"));
        return vo;
    }

    /**
     * Returns an array sized by the cursor's row count, so it is empty, never null, when no row
     * matches both targetId and targetType.
     */
    public String[] find(String targetId, String targetType) {
        String[] columns = new String[] { "className" };
        String[] selectArgs = new String[] { targetId, targetType };
        Cursor cur = db.query(tableName, columns, "targetId=? and targetType=?", selectArgs, null, null, null);
        String[] classNames = new String[cur.getCount()];
        int i = 0;
        while (cur.moveToNext()) {
            classNames[i++] = cur.getString(0);
        }
        cur.close();
        return classNames;
    }
}
