/*
 * Maps MOP_CL_VERSION_ITEM rows, keyed by itemId, to VersionItemVO objects. loadVO fills five
 * fields and leaves isValid and isSystem unset. list returns each item's id, code and name as
 * string maps.
 */
package com.dradatro.framework.version.dao;

import android.database.Cursor;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.version.vo.VersionItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：数据项Data Access Object<br>
 */
public class VersionItemDAO extends BaseDAO<VersionItemVO> {

	public VersionItemDAO() {
		super("MOP_CL_VERSION_ITEM", "itemId");
	}

	@Override
	protected VersionItemVO loadVO(Cursor cursor) {
		VersionItemVO vo = new VersionItemVO();
		vo.itemId = cursor.getString(cursor.getColumnIndex("itemId"));
		vo.itemCode = cursor.getString(cursor.getColumnIndex("itemCode"));
		vo.itemName = cursor.getString(cursor.getColumnIndex("itemName"));
		vo.isPrivate = cursor.getString(cursor.getColumnIndex("isPrivate"));
		vo.className = cursor.getString(cursor.getColumnIndex("className"));
		return vo;
	}

	/**
	 * 查询本地所有数据项的记录，无记录时返回null
	 */
	public List<Map<String, String>> list() {
		List<Map<String, String>> list = null;
		String sql = "select itemId,itemName,itemCode from mop_cl_version_item";
		// The query has no placeholders, so no arguments are passed.
		Cursor c = db.rawQuery(sql, null);
		// With no rows the method returns null rather than an empty list, so callers must check
		// for null.
		if(c.getCount() > 0) {
			list = new ArrayList<Map<String, String>>();
			Map<String, String> map;
			while(c.moveToNext()) {
				map = new HashMap<String, String>();
				map.put("itemId", c.getString(c.getColumnIndex("itemId")));
				map.put("itemCode", c.getString(c.getColumnIndex("itemCode")));
				map.put("itemName", c.getString(c.getColumnIndex("itemName")));
				list.add(map);
			}
		}
		c.close();

		return list;
	}

}
