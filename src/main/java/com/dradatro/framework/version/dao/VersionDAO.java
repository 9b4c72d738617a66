/*
 * Reads and deletes rows of MOP_CL_VERSION, keyed by recordId, which hold per-user version numbers
 * and update times for data items. The query methods left-join the item table to the version rows,
 * so each item appears even without a version row, in which case the version columns come back
 * null. loadVersion fills both the version fields and the joined item fields from such rows.
 */
package com.dradatro.framework.version.dao;

import android.database.Cursor;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.version.vo.VersionVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：版本Data Access Object<br>
 */
public class VersionDAO extends BaseDAO<VersionVO> {

	public VersionDAO() {
		super("MOP_CL_VERSION", "recordId");
	}

	@Override
	protected VersionVO loadVO(Cursor cursor) {
		VersionVO vo = new VersionVO();
		// In the join queries the itemId column comes from the item table, so it is set even when
		// no version row matched.
		vo.recordId = cursor.getString(cursor.getColumnIndex("recordId"));
		vo.itemId = cursor.getString(cursor.getColumnIndex("itemId"));
		vo.version = cursor.getInt(cursor.getColumnIndex("version"));
		vo.userId = cursor.getString(cursor.getColumnIndex("userId"));
		vo.updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
		return vo;
	}

	/**
	 * Only for the join queries; their cursors carry the item columns that plain table rows lack.
	 */
	private VersionVO loadVersion(Cursor cursor) {
		VersionVO vo = loadVO(cursor);
		// 数据项关联属性
		vo.isPrivate = cursor.getString(cursor.getColumnIndex("isPrivate"));
		vo.className = cursor.getString(cursor.getColumnIndex("className"));
		vo.isSystem = cursor.getString(cursor.getColumnIndex("isSystem"));
		vo.itemName = cursor.getString(cursor.getColumnIndex("itemName"));
		return vo;
	}

	/**
	 * 查询记录
	 * @param userId String 用户ID
	 * @param itemId String 数据项ID
	 * @return VersionVO 数据记录VO
	 */
	public VersionVO find(String userId, String itemId) {
		String sql = "select v.recordId,v.version,v.userId,v.updateTime,item.itemId,item.isPrivate," +
				"item.className,item.isSystem,item.itemName from mop_cl_version_item item left join mop_cl_version as v " +
				"on v.itemId=item.itemId and (v.userid=? or v.userid='01') where item.itemId=?";
		String[] args = new String[] { userId, itemId };
		Cursor c = db.rawQuery(sql, args);

		VersionVO vo = null;
		if(c.moveToNext()) {
			vo = loadVersion(c);
		}
		c.close();

		return vo;
	}

	/**
	 * 查询系统级数据
	 * @return List<VersionVO> 系统级数据记录集
	 */
	public List<VersionVO> findSystemItemList() {
		String sql = "select v.recordId,v.version,v.userId,v.updateTime,i.itemId,i.isPrivate," +
				"i.className,i.isSystem,i.itemName from mop_cl_version_item i left join mop_cl_version as v " +
				"on v.itemId=i.itemId where i.isSystem='1'";
		String[] args = new String[] {};
		Cursor c = db.rawQuery(sql, args);

		List<VersionVO> list = new ArrayList<VersionVO>();
		while(c.moveToNext()) {
			VersionVO vo = loadVersion(c);
			list.add(vo);
		}
		c.close();

		return list;
	}

	/**
	 * 查询指定用户ID的记录
	 * @param userId String 用户ID
	 * @return List<VersionVO> 记录集
	 */
	public List<VersionVO> list(String userId) {
		String sql = "select v.recordId,v.version,v.userId,v.updateTime,i.itemId,i.isPrivate," +
				"i.className,i.isSystem,i.itemName from mop_cl_version_item i left join mop_cl_version as v " +
				"on v.itemId=i.itemId and (v.userid=? or v.userid='01')";
		String[] args = new String[] { userId };
		Cursor c = db.rawQuery(sql, args);

		List<VersionVO> list = new ArrayList<VersionVO>();
		while(c.moveToNext()) {
			VersionVO vo = loadVersion(c);
			list.add(vo);
		}
		c.close();

		return list;
	}

	/**
	 * 根据数据项ID删除版本记录
	 * @param itemId String 数据项ID
	 */
	public void deleteByItemId(String itemId) {
		String[] whereArgs = new String[] { itemId };
		// Removes the version rows of every user for this item.
		db.delete(tableName, "itemId=?", whereArgs);
	}

}
