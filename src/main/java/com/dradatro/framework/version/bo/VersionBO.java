package com.dradatro.framework.version.bo;

import android.database.sqlite.SQLiteDatabase;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.version.dao.VersionDAO;
import com.dradatro.framework.version.vo.VersionVO;

import java.util.List;

/**
 * 功能：数据版本管理业务<br>
 */
public class VersionBO extends BaseBO<VersionVO, VersionDAO> {

	public VersionBO(SQLiteDatabase db) {
		super(db);
		dao = new VersionDAO();
	}

	/**
	 * 查询记录
	 * @param userId String 用户ID
	 * @param itemId String 数据项ID
	 * @return VersionVO 数据记录VO
	 */
	public VersionVO find(String userId, String itemId) {
		// Every call closes the connection in finally, so a caller passing its own db sees it
		// closed after one query.
		try {
			// The DAO is given the current connection on each call; it holds no connection of its
			// own between calls.
			dao.setDB(getDB());
			return dao.find(userId, itemId);
		} finally {
			close();
		}
	}

	/**
	 * 查询系统级数据
	 * @return List<VersionVO> 系统级数据记录集
	 */
	public List<VersionVO> findSystemItemList() {
		try {
			dao.setDB(getDB());
			return dao.findSystemItemList();
		} finally {
			close();
		}
	}

	/**
	 * 查询指定用户ID的记录
	 * @param userId String 用户ID
	 * @return List<VersionVO> 记录集
	 */
	public List<VersionVO> list(String userId) {
		try {
			dao.setDB(getDB());
			return dao.list(userId);
		} finally {
			close();
		}
	}
	
	/**
	 * 根据数据项ID删除版本记录
	 * @param itemId String 数据项ID
	 */
	public void deleteByItemId(String itemId) {
		try {
			dao.setDB(getDB());
			dao.deleteByItemId(itemId);
		} finally {
			close();
		}
	}

}
