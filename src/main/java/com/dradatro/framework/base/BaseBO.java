/*
 * Business-object base that wraps a DAO supplied by the subclass: each CRUD method gives the DAO
 * the current database from getDB, runs one call, and calls close in a finally block. Ownership
 * follows the same rule as BaseBI, so with an external database or an open transaction the close
 * is skipped and several calls can share one connection and one transaction.
 */
package com.dradatro.framework.base;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 数据操作类基类,封装了简单的CRUD方法，除此之外，如果有其他添加，必须是手机端的特殊方法，例如：findChildren()查询全部的子层级关系等等，别的一律写在DAO层 。
 * 如果需要做数据库操作,请参照BaseVO,BaseBO,BaseDAO类使用
 * 
 * @param <T> 这个是VO类
 * @param <U> 这个是DAO类
 */
public abstract class BaseBO<T extends BaseVO, U extends BaseDAO<T>> {

    /**
     * 构造类
     */
    public BaseBO() {
        this(null);
    }

    /**
     * 构造类，辅助构造
     * 
     * @param db
     */
    public BaseBO(SQLiteDatabase db) {

        if (db != null) {
            this.db = db;
            // A null db leaves isExt false, so the first getDB opens an owned connection.
            this.isExt = true;
        }
    }

    private SQLiteDatabase db = null;

    /**
     * 判断是否从外部传入db
     */
    private boolean isExt;

    /**
     * 数据访问层DAO对象
     */
    protected U dao = null;

    /**
     * 获取SQLiteDatabase
     * 
     * @return SQLiteDatabase
     */
    public final SQLiteDatabase getDB() {
        if (db == null || !db.isOpen()) {
            // If an external database has been closed, the newly opened one becomes owned, so
            // later close and transaction calls act on it.
            isExt = false;
            DBManager dbManager = new DBManager();
            db = dbManager.getDB();
        }
        return db;
    }

    /**
     * 关闭数据库连接
     */
    public final void close() {
        if (!isExt) {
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
            // Typical owned sequence: beginTransaction, several add or update calls (each close is
            // skipped while the transaction is open), setTransactionSuccessful, endTransaction,
            // then close.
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
     * 事务结束 endTransaction
     */
    public final void endTransaction() {
        if (!isExt) {
            if (db != null && db.isOpen() && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 如果从外部传入db，返回ture
     * 
     * @return
     */
    public final boolean isExt() {
        return isExt;
    }

    /**
     * 查询db实例是否处于锁的状态
     * 
     * @return false，表示锁已释放
     */
    public final boolean isLocked() {
        if (!db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads()) {
            return false;
        }
        return true;
    }

    // DAO层方法继承 start
    public boolean exits(String id) {
        try {
            // dao must be assigned by the subclass before any of these wrappers runs.
            dao.setDB(getDB());
            return dao.exits(id);
        } finally {
            // Runs even when the DAO throws, releasing an owned connection unless a transaction
            // holds it.
            close();
        }
    }

    public void add(T vo) {
        try {
            dao.setDB(getDB());
            dao.add(vo);
        } finally {
            close();
        }
    }

    public int delete(String id) {
        try {
            dao.setDB(getDB());
            return dao.delete(id);
        } finally {
            close();
        }
    }

    public void deleteAll() {
        try {
            dao.setDB(getDB());
            dao.deleteAll();
        } finally {
            close();
        }
    }

    public int update(T vo) {
        try {
            dao.setDB(getDB());
            return dao.update(vo);
        } finally {
            close();
        }
    }

    public T get(String entityId) {
        try {
            dao.setDB(getDB());
            return dao.get(entityId);
        } finally {
            close();
        }
    }

    public List<T> getAll() {
        try {
            dao.setDB(getDB());
            return dao.getAll();
        } finally {
            close();
        }
    }
    // DAO层方法继承 end

}
