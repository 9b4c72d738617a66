package com.dradatro.framework.location;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseService;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 写上传服务
 */
public class WriteUploadService extends BaseService {

	/**
	 * The last written position is static, so it persists across service starts. It begins at 0,0,
	 * so the first fix always counts as movement.
	 */
	private static double longitude;
	private static double latitude;
	private HashMap<String, String> parameter;
	
	private LocationUpload uploadLocation;//上传定位信息

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);

		// The work runs on a new thread per start, because upload makes blocking network calls and
		// file I/O. Collect starts take turns, so two never write the same move or file at once.
		new Thread() {
			public void run() {
				if (LocationUtils.COLLECT_ACTION.equals(intent.getAction())) synchronized (WriteUploadService.class) {// 定时收集经纬度, 写入到指定文件中
					Logger.debug("WriteUploadService---收到定时器发出的收集信号---");
					if(!LocationUtils.isCollecting()){
						return;
					}

					// 判断有效移动距离
					double distance = LocationUtils.getDistance(longitude, latitude, LocationService.longitude, LocationService.latitude);

					Logger.debug("WriteUploadService----有效移动距离（米)"+distance);

					// Any movement above zero is written. A position that has not changed is
					// skipped and not recorded again.
					if (distance > 0) {
						Logger.debug("WriteUploadService-------采集成功，开始写入到文件------");
						longitude = LocationService.longitude;
						latitude = LocationService.latitude;
						
						// The parameters are kept in a field so that writeLocation can build the
						// header from them.
						parameter = (HashMap<String, String>)intent.getSerializableExtra("paramater");
						writeLocation(WriteUploadService.this, intent.getStringExtra("fileName"));//将经纬度数据写入文件
					}

				} else if (LocationUtils.UPLOAD_ACTION.equals(intent.getAction())) {//定时上传
					Logger.debug("WriteUploadService---收到定时器发出的上传信号---");
					if(uploadLocation == null){
						uploadLocation = new LocationUpload();
					}
					String msg = uploadLocation.upload(WriteUploadService.this);//上传文件
					// The upload timer stops only after an upload with no error once collection
					// has ended, so leftover files are retried until they are sent.
					if (TextUtils.isEmpty(msg)) {
						if(!LocationUtils.isCollecting()){
							LocationUtils.stopAlarmTimer(LocationUtils.UPLOAD_ACTION, WriteUploadService.this);//停止定时
							Logger.debug("WriteUploadService------上传成功后,位置信息收集任务已停止,停止stopAlarmTimer----------");
						}
					}
				}
			};
		}.start();
	}

	@Override
	public void onDestroy() {
		Logger.debug("WriteUploadService被销毁!");
		super.onDestroy();
	}

	// 写上传经纬度文件
	private void writeLocation(Context context, String fileName) {
		BufferedWriter bw = null;
		File file = null;
		try {
			// 生成记录经纬度文件
			file = FileUtils.readFileByState("location", fileName, true);
			Logger.debug("WriteUploadService--生成记录经纬度文件名--： "+file.getName());
			bw = new BufferedWriter(new FileWriter(file, true));
			//第一次写入时要写入接口名、locationTag的名字，及表头数据
			if (file.length() == 0) {
				JSONObject jo = new JSONObject();
				if(parameter!=null&&!parameter.isEmpty()){
					bw.write(parameter.get(LocationUtils.UPLOAD_INTERFACE));
					bw.newLine();
					bw.write(parameter.get(LocationUtils.LOCATION_TAG));
					bw.newLine();
					Set<Map.Entry<String,String>> entries = parameter.entrySet();
					for(Iterator<Map.Entry<String,String>> it=entries.iterator();it.hasNext();){
						Map.Entry<String,String> entry = it.next();
						 if(!LocationUtils.UPLOAD_INTERFACE.equals(entry.getKey())&&!LocationUtils.LOCATION_TAG.equals(entry.getKey())){
							 jo.put(entry.getKey(), entry.getValue());
						 }
						 
					}
				}else{
					// Without parameters, the header falls back to the "location" interface and
					// tag with an empty "location" parameter.
					bw.write("location");
					bw.newLine();
					bw.write("location");
					bw.newLine();
					jo.put("location", "");
				}
				
				bw.write(jo.toString());
				bw.newLine();
			}
			StringBuilder sb = new StringBuilder(); 
			// 写经纬度		
			sb.append(LocationService.getLongitude());
			sb.append(",");
			sb.append(LocationService.getLatitude());
			sb.append(",");
			sb.append(LocationService.getTime());
			bw.write(sb.toString());
			
			Logger.debug("WriteUploadService写入文件：longitude："+LocationService.getLongitude()+"  latitude:  "+LocationService.getLatitude()+"时间："+LocationService.getTime());
			bw.newLine();
		} catch (Exception e) {
			Logger.error("sys_error", e, "收集经纬度信息出错");
			// Any failure deletes the whole file, including points that were written earlier and
			// not yet uploaded.
			if (file != null) {
				file.delete();
			}
		} finally {
			try {
				// The bw reference stays null when the open fails, and that NPE is caught here.
				bw.close();
				bw = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
