/*
 * SQLite access to MOP_CL_NETTRAFFIC, keyed by recordId: it maps rows to TrafficVO, fetches one
 * day's row for a type, takes a per-type maximum over a date range and deletes by date. The db
 * field is set by TrafficBO through setDB before each call.
 */
package com.dradatro.framework.traffic.dao;

import android.database.Cursor;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.traffic.vo.TrafficVO;
import com.dradatro.framework.util.StringUtils;

import java.util.HashMap;

public class TrafficDAO extends BaseDAO<TrafficVO> {

	public TrafficDAO() {
		super("MOP_CL_NETTRAFFIC", "recordId");
	}

	@Override
	protected TrafficVO loadVO(Cursor cursor) {
		TrafficVO trafficVO = new TrafficVO();
		
		trafficVO.recordId = cursor.getString(cursor.getColumnIndex("recordId"));
		trafficVO.recordDate = cursor.getString(cursor.getColumnIndex("recordDate"));
		trafficVO.totle = cursor.getLong(cursor.getColumnIndex("totle"));
		trafficVO.type = cursor.getString(cursor.getColumnIndex("type"));
		
		return trafficVO;
	}
	
	/**
	 * 统计流量
	 */
	public HashMap<String, String> statisticDays(String beginDate, String endDate){
		HashMap<String, String> result = null;

		// Both bounds are inclusive, so a one-day range returns that day's rows. Each day's row holds
		// the counter's running total, so a range takes its largest total per type, not a sum.
		String sql = "select type,max(totle) as totle from MOP_CL_NETTRAFFIC where recordDate between date(?) and date(?) group by type";
		String[] selectionArgs = new String[2];
		selectionArgs[0] = beginDate;
		selectionArgs[1] = endDate;

		Cursor cursor = db.rawQuery(sql, selectionArgs);
		
		// The map is created only when at least one row matched; each value is the string
		// StringUtils.bytesTo makes from the byte total, not the raw number.
		if (cursor.getCount() > 0) {
			result = new HashMap<String, String>();
			while (cursor.moveToNext()) {
				result.put(cursor.getString(cursor.getColumnIndex("type"))
						, StringUtils.bytesTo(cursor.getLong(cursor.getColumnIndex("totle"))));
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 获取指定日期的TOTLE
	 */
	public TrafficVO getByDate(String date, String type) {
		TrafficVO trafficVO = null;

		String sql = "select * from " + "MOP_CL_NETTRAFFIC where recordDate = date(?)" + " and type = ?";
		String[] selectionArgs = new String[2];
		selectionArgs[0] = date;
		selectionArgs[1] = type;

		
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		
		// Only the first matching row is loaded; null means there is no row for that day and type
		// yet.
		if (cursor.getCount() > 0 && cursor.moveToNext()) {
			trafficVO = loadVO(cursor);
		}
		cursor.close();
		return trafficVO;
	}
	
	/**
	 * 删除某天以前的记录
	 */
	public void deleteByDate(String endDate) {
		String[] param = new String[1];
		param[0] = endDate;
		// The comparison is inclusive, so rows dated exactly endDate are deleted as well.
		db.delete(tableName, "recordDate<=date(?)", param);
	}
	
}
