/*
 * Generic single-table data access: the constructor fixes the table and key column, setDB supplies
 * the connection, and each method issues one SQLiteDatabase call, filtered by that key where an id
 * is involved. Rows are written from BaseVO.toContVals and read back through the subclass's
 * loadVO.
 */
package com.dradatro.framework.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据访问对象基类。 参见BaseVO和BaseBI和VO然后写一个XXXDAO，实现T后，使用时di一个数据库实例，然后再调用CRUD方法对数据库
 * 实现操作，或者倾向于写在BI中，不要过分地写在DAO中。
 * 
 * @param <T>
 */
public abstract class BaseDAO<T extends BaseVO> {

    protected SQLiteDatabase db = null;

    protected String tableName = null;

    protected String privateKey = null;

    /**
     * 初始化表名，私钥字段名
     * 
     * @param tableName
     * @param primaryKey
     */
    public BaseDAO(String tableName, String primaryKey) {
        this.tableName = tableName;
        this.privateKey = primaryKey;
    }

    /**
     * 设置数据库实例
     * 
     * @param db
     */
    public void setDB(SQLiteDatabase db) {
        // The DAO itself never opens or closes this connection; BaseBO sets it before each call.
        this.db = db;
    }

    /**
     * 添加数据
     * 
     * @param vo
     */
    public void add(T vo) {
        db.insert(tableName, null, vo.toContVals());
    }

    /**
     * 删除指定id的数据
     * 
     * @param id
     * @return 影响行数
     */
    public int delete(String id) {
        String[] param = { id };
        // The id is bound as a ? argument rather than spliced into the SQL; the result is the
        // number of rows deleted.
        return db.delete(tableName, privateKey + "=?", param);
    }

    /**
     * 删除该表所有数据
     */
    public void deleteAll() {
        db.delete(tableName, null, null);
    }

    /**
     * 更新数据
     * 
     * @param vo
     * @return
     */
    public int update(T vo) {
        String[] param = { vo.getID() };
        // The row is chosen by vo.getID(), so the key held in the VO must match an existing row
        // for anything to change.
        return db.update(tableName, vo.toContVals(), privateKey + "=?", param);
    }

    /**
     * 根据entityId值在表中查询出指定数据
     * 
     * @param entityId
     * @return
     */
    public T get(String entityId) {
        String[] param = { entityId };
        Cursor cur = db.query(tableName, null, privateKey + "=?", param, null, null, null);
        if (cur == null || cur.getCount() < 1) {
            if (cur != null) {
                cur.close();
            }
            // No matching row gives null, with the cursor closed first.
            return null;
        }
        T vo = null;
        // Only the first matching row is loaded.
        if (cur.moveToNext()) {
            vo = loadVO(cur);
        }
        cur.close();
        return vo;
    }

    /**
     * 获得该表所有记录
     * 
     * @return
     */
    public List<T> getAll() {
        Cursor cur = db.query(tableName, null, null, null, null, null, null);
        if (cur == null || cur.getCount() < 1) {
            if (cur != null) {
                cur.close();
            }
            // An empty table returns null, not an empty list, so callers need a null check.
            return null;
        }
        List<T> list = new ArrayList<T>();
        while (cur.moveToNext()) {
            list.add(loadVO(cur));
        }
        cur.close();
        return list;
    }

    public boolean exits(String id) {
        String[] selectionArgs = { id };
        Cursor cur = db.query(tableName, null, privateKey + "=?", selectionArgs, null, null, null);
        // True when at least one row carries the key.
        boolean flag = cur.moveToNext();
        cur.close();
        return flag;
    }

    /**
     * 给子类implements的方法，用于实例化VO，这里的VO符合javabeans。
     * 
     * @param cur
     * @return
     */
    protected abstract T loadVO(Cursor cur);

}
