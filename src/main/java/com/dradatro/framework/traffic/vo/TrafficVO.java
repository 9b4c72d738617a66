/*
 * One traffic record holding its key, day, cumulative byte total and type code; toContVals writes
 * the same column names that TrafficDAO.loadVO reads back.
 */
package com.dradatro.framework.traffic.vo;

import android.content.ContentValues;

import com.dradatro.framework.base.BaseVO;

public class TrafficVO extends BaseVO {

	private static final long serialVersionUID = 1L;
	
	public String recordId;

	public String recordDate;

	public long totle;
	
	public String type;

	@Override
	public String getID() {
		return recordId;
	}

	@Override
	protected ContentValues toContVals() {
		ContentValues cont = new ContentValues();
		cont.put("recordId", recordId);
		cont.put("recordDate", recordDate);
		cont.put("type", type);
		cont.put("totle", totle);
		return cont;
	}

}
