/*
 * Reads the kernel's per-UID TCP byte counters for Session.UID from /proc/uid_stat and stores them
 * through TrafficBO as today's record for each direction. It also removes the previous month's
 * records and everything older. The counters are running totals, so the stored value is cumulative
 * rather than a delta.
 */
package com.dradatro.framework.traffic.activity;

import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.traffic.bo.TrafficBO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TrafficUtils {
	
	/**
	 * Returns the whole file as a string; a missing file or a read error yields "0", which callers
	 * parse as zero bytes.
	 */
	private static String readFile(String path) {
		FileInputStream inStream = null;
		try {
			File file = new File(path);
			if(file.exists()){
				inStream = new FileInputStream(file);
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, length);
				}

				outStream.close();
				inStream.close();
				return outStream.toString();
			}else{ // TODO 流量记录已经消失的化，如何在新的记录中得到？？？
				return "0";
			}
			
		} catch (IOException e) {
			Logger.info("TrafficState", e.getMessage());
		}
		return "0";
	}

	/**
	 * "down" reads tcp_rcv (bytes received) and "up" reads tcp_snd (bytes sent); any other type
	 * gives 0. trim() strips the trailing newline so that parseLong accepts the text.
	 */
	public static long getUidBytes(String type) {
		String uid = String.valueOf(Session.UID);
		String down = "/proc/uid_stat/" + uid + "/tcp_rcv";
		String up = "/proc/uid_stat/" + uid + "/tcp_snd";

		if ("down".equals(type))
			return Long.parseLong(readFile(down).trim());
		else if ("up".equals(type))
			return Long.parseLong(readFile(up).trim());
		else
			return 0;
	}
	
	/**
	 * 数据库里存总的流量，不存人看的格式总流量。也不存差值(如果存差值，并且流量文件丢失，那么这一部分差值是找补不回来的)
	 */
	public static void saveTraffic(){
		long downValue = TrafficUtils.getUidBytes("down"); // 获取下载流量
		long upValue = TrafficUtils.getUidBytes("up"); // 获取上传流量
		
		TrafficBO bo = new TrafficBO();
		// Download is stored as type "1" and upload as "0".
		bo.saveOrUpdate(downValue, "1");
		bo.saveOrUpdate(upValue, "0");
	}
	
	/**
	 * 删除上个月及以前的流量
	 */
	public static void deleteLastMonthTraffic(){
		TrafficBO bo = new TrafficBO();
		bo.deleteLastMonth();
	}
	

}
