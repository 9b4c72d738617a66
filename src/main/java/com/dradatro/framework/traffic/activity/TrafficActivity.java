/*
 * Shows a read-only table of upload and download traffic for today, this week and this month.
 * onCreate first stores the current counter totals through TrafficUtils.saveTraffic, so that
 * today's figures include them, and then builds the table. getItemData adds a header row, an
 * upload row (type "0") and a download row (type "1"). Each cell comes from getTraffic, which
 * loads all three periods once and caches them in statistics. SpecialAdapter tints row 0 so it
 * reads as a header.
 */
package com.dradatro.framework.traffic.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.traffic.bo.TrafficBO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流量统计
 */ 
public class TrafficActivity extends BaseActivity implements View.OnClickListener {

	private ListView itemListView;
	
	/**
	 * Cache keyed by period ("today", "week", "month"), each mapping a type code to its formatted
	 * total; it stays null until the first getTraffic call fills it.
	 */
	HashMap<String, HashMap<String, String>> statistics = null;
	/**
	 * ARGB value: an alpha of 0x30 (48 of 255, about 19% opaque) over a cyan-like colour.
	 */
	int headerColor = 0x3000FFF0; // 表头行半透明背景色

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载布局文件，找到布局中的控件。
		setContentView(GlobalInfo.getResourceId("sys_list","layout"));

		//  标题名字
		setModuleTitle(GlobalInfo.getResourceId("title_sys_traffic","string"),false);
	
		itemListView = (ListView) findViewById(GlobalInfo.getResourceId("sys_list_view","id"));
		Button listButton = (Button) findViewById(GlobalInfo.getResourceId("sys_list_button","id"));
		// The shared sys_list layout has a button that this screen does not use, so it is hidden.
		listButton.setVisibility(View.GONE);
		
		//保存流量
		TrafficUtils.saveTraffic();
		// Must run after saveTraffic, or today's row would miss the totals just read from the
		// counters.
		getItemData();
	}

	private void getItemData() {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// Header row: the empty "type" leaves the first column blank above the Upload/Download
		// labels.
		HashMap<String, String> headerRow = new HashMap<String, String>();
		headerRow.put("type", "");
		headerRow.put("today", GlobalInfo.getString("sys_traffic_today"));
		headerRow.put("thisweek", GlobalInfo.getString("sys_traffic_week"));
		headerRow.put("thismonth", GlobalInfo.getString("sys_traffic_month"));
		data.add(headerRow);
		
		HashMap<String, String> upmap = new HashMap<String, String>();
		upmap.put("type", GlobalInfo.getString("upload"));
		// Period keys here must match those that TrafficBO.statistic puts in its map.
		upmap.put("today", getTraffic("today","0"));
		upmap.put("thisweek", getTraffic("week","0"));
		upmap.put("thismonth", getTraffic("month","0"));
		data.add(upmap);
		
		HashMap<String, String> downmap = new HashMap<String, String>();
		downmap.put("type", GlobalInfo.getString("download"));
		downmap.put("today", getTraffic("today","1"));
		downmap.put("thisweek", getTraffic("week","1"));
		downmap.put("thismonth", getTraffic("month","1"));
		data.add(downmap);
		
		SimpleAdapter adapter = new SpecialAdapter(
				this,
				data,
				GlobalInfo.getResourceId("sys_traffic_item","layout"),
				new String[] { "type", "today", "thisweek", "thismonth" },
				new int[] { GlobalInfo.getResourceId("null_type","id"),
						GlobalInfo.getResourceId("today","id"), 
						GlobalInfo.getResourceId("week","id"), 
						GlobalInfo.getResourceId("month","id") });
		// Disabling the list stops the rows from being selected or clicked; the table is
		// display-only.
		itemListView.setEnabled(false);
		itemListView.setAdapter(adapter);
	}
	
	//表头行变色
	public class SpecialAdapter extends SimpleAdapter{

		public SpecialAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Position 0 is always the header row, because getItemData adds it first.
			if(position == 0){
				view.setBackgroundColor(headerColor);
			}
			return view;
		}		
	}
	
	/**
	 * period must be "today", "week" or "month". statisticDays returns null when a period has no
	 * records, and a type with no records is absent from the map.
	 */
	private String getTraffic(String period, String type) {
		// Loads lazily, so the six calls from getItemData share one statistic() run instead of
		// querying six times.
		if(statistics == null){
			TrafficBO bo = new TrafficBO();
			statistics = bo.statistic();
		}
		HashMap<String, String> periodTraffic = statistics.get(period);
		// Type "0" is upload and "1" is download, the same codes saveTraffic writes.
		return periodTraffic.get(type);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
