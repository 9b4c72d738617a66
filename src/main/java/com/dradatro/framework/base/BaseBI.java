/*
 * Holds one SQLiteDatabase for a business-logic object and decides who owns it. A database passed
 * in through the constructor or setDB is external, so close and the transaction methods do nothing
 * and the caller manages it; one opened by getDB is owned, and these methods act on it.
 */
package com.dradatro.framework.base;

import android.database.sqlite.SQLiteDatabase;

/**
 * 业务逻辑基类，
 * 所有对数据库的操作需要继承该类,同一事务中涉及多次数据库操作时，需要重复使用同一个BaseBI类调用该类中的方法对数据库进行操作
 */
public class BaseBI {

    private SQLiteDatabase db = null;

    /**
     * True while db came from outside; getDB resets it to false when it has to open its own
     * connection.
     */
    private boolean isExt;

    /**
     * 有参构造
     * 
     * @param db
     */
    public BaseBI(SQLiteDatabase db) {
        if (db != null) {
            this.db = db;
            isExt = true;
        }
    }

    /**
     * 获取SQLiteDatabase
     * @return SQLiteDatabase
     */
    public final SQLiteDatabase getDB() {
        if (db == null || !db.isOpen()) {
            DBManager dbManager = new DBManager();
            db = dbManager.getDB();
            isExt = false;
        }
        return db;
    }

    /**
     * 设置SQLiteDatabase
     * @param db
     */
    public final void setDB(SQLiteDatabase db) {
        this.isExt = true;
        this.db = db;
    }

    /**
     * 关闭数据库连接
     */
    public final void close() {
        if (!isExt) {
            // A connection inside a transaction is not closed, so close calls made between
            // beginTransaction and endTransaction leave it open.
            if (db != null && db.isOpen() && !db.inTransaction()) {
                db.close();
            }
        }
    }

    /**
     * 开启事务
     */
    public final void beginTransaction() {
        if (!isExt) {
            getDB().beginTransaction();
        }
    }

    /**
     * 设置事务结果成功
     */
    public final void setTransactionSuccessful() {
        if (!isExt) {
            if (db != null && db.isOpen() && db.inTransaction()) {
                db.setTransactionSuccessful();
            }
        }
    }

    /**
     * 事务结束
     * endTransaction
     */
    public final void endTransaction() {
        if (!isExt) {
            if (db != null && db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public final boolean isExt() {
        return isExt;
    }

    public final boolean isLocked() {
        if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads()) {
            return false;
        }
        return true;
    }

}
