/*
 * Business layer over TrafficDAO that keeps one record per day and type, overwritten with the
 * latest cumulative total, and summarizes totals per period. Every method that calls the DAO first
 * gives it a database from getDB and then closes it in finally, so each call opens and releases
 * its own connection. statistic makes three separate statisticDays calls, each with its own open
 * and close.
 */
package com.dradatro.framework.traffic.bo;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.traffic.dao.TrafficDAO;
import com.dradatro.framework.traffic.vo.TrafficVO;
import com.dradatro.framework.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class TrafficBO extends BaseBO<TrafficVO, TrafficDAO> {

	public TrafficBO() {
		dao = new TrafficDAO();
	}

	/**
	 * Looks up today's row for this type; if one exists, only its total is overwritten, otherwise
	 * a row is inserted with a random UUID as its key.
	 */
	public void saveOrUpdate(long total, String type) {
		//获取当天的记录
		TrafficVO trafficVO = getByDate(DateUtils.getCurrentDateTimeStr(),type);
		if (trafficVO != null) {
			trafficVO.totle = total;
			update(trafficVO);
		} else {
			trafficVO = new TrafficVO();
			trafficVO.recordId = UUID.randomUUID().toString();
			trafficVO.totle = total;
			trafficVO.recordDate = DateUtils.getDateString(new Date());
			trafficVO.type = type;
			
			add(trafficVO);
		}
	}
	
	/**
	 *  统计流量
	 */
	public HashMap<String, HashMap<String,String>> statistic(){
		String endDate = DateUtils.getCurrentDateTimeStr();
		
		HashMap<String, HashMap<String,String>> statisMap = new HashMap<String,HashMap<String,String>>();
		statisMap.put("today", statisticDays(endDate, endDate));
		
		// Week start is today minus dayInWeek days: if dayInWeek is 3 and today is the 10th, the
		// range runs from the 7th to the 10th.
		int dayInWeek = DateUtils.getDayInWeek(endDate);
		Calendar beginCalendar = Calendar.getInstance();
		beginCalendar.add(Calendar.DAY_OF_MONTH, -dayInWeek);
		
		statisMap.put("week", statisticDays(DateUtils.calendar2String(beginCalendar), endDate));
		
		// A fresh Calendar is used because the previous one was already moved back by the week
		// offset.
		beginCalendar = Calendar.getInstance();
		beginCalendar.set(Calendar.DAY_OF_MONTH, 1);
		statisMap.put("month", statisticDays(DateUtils.calendar2String(beginCalendar), endDate));
		
		return statisMap;
	}
	
	/**
	 *  统计时间范围内的流量
	 */
	public HashMap<String, String> statisticDays(String beginDate, String endDate){
		try {
			dao.setDB(getDB());
			return dao.statisticDays(beginDate, endDate);
		} finally {
			close();
		}
	}
	
	/**
	 * 获取指定日期的TOTLE
	 */
	public TrafficVO getByDate(String date, String type) {
		try{
			dao.setDB(getDB());
			return dao.getByDate(date,type);
		}finally{
			close();
		}
	} 
	
	/**
	 * 删除上个月及以前的流量
	 */
	public void deleteLastMonth(){
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.add(Calendar.MONTH, -1);
		// Steps back one month and then to that month's last day: on 15 March this gives 28
		// February (29 in a leap year), and deleteByDate then removes every row on or before it.
		endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		deleteByDate(DateUtils.calendar2String(endCalendar));
	}
	
	/**
	 *  删除指定日期及以前的记录
	 */
	public void deleteByDate(String endDate){
		try{
			dao.setDB(getDB());
			dao.deleteByDate(endDate);
		}finally{
			close();
		}
	}
}
