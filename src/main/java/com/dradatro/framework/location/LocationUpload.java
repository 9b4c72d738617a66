package com.dradatro.framework.location;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseTaskHandler;
import com.dradatro.framework.base.TemplateData;
import com.dradatro.framework.iface.BaseWsResponse;
import com.dradatro.framework.iface.DomWsResponseParser;
import com.dradatro.framework.iface.WsCaller;
import com.dradatro.framework.log.Logger;
import com.dradatro.framework.system.Session;
import com.dradatro.framework.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传经纬度文件
 * 
 */
public class LocationUpload {

	/**
	 * Uploads every file in the "location" folder and returns the error message of the last file
	 * that failed, or null when there are no files or nothing failed. A failed file is kept, so it
	 * is retried on the next upload.
	 */
	public String upload(Context context) {
		Logger.debug("--LocationUpload--上传经纬度文件-----");

		String msg = null;
		File[] files = FileUtils.getFileList("location");
		if (files != null && files.length != 0) {
			StringBuilder builder = new StringBuilder();
			FileReader fr = null;
			BufferedReader br = null;
			for (File file : files) {
				WsCaller wsCaller = new WsCaller(
						Session.currUserVO == null ? "System"
								: Session.currUserVO.loginName,
						new DomWsResponseParser(new BaseWsResponse()));
				Logger.debug("--LocationUpload---上传的文件： " + file.getName());
				if (file.length() > 0) {
					try {
						fr = new FileReader(file);
						br = new BufferedReader(fr);
						// 第一行为接口名称
						String interfaceCode = br.readLine();
						// The file layout is: line 1 is the interface code, line 2 is the name of
						// the parameter that carries the coordinates (empty falls back to
						// "location"), line 3 is a JSON object of extra parameters, and each later
						// line is one point.
						String locationTag = br.readLine();
						locationTag = TextUtils.isEmpty(locationTag) ? "location"
								: locationTag;
						String line = br.readLine();
						TemplateData templateData = new TemplateData();
						// If the parameter line is empty or missing, the file is neither uploaded
						// nor deleted.
						if (line != null && !"".equals(line)) {
							JSONObject jo = new JSONObject(line);
							Iterator<String> keys = jo.keys();
							String key = null;
							while (keys.hasNext()) {// 循环读取数据
								key = keys.next();
								templateData.putString(key, jo.getString(key));
								Logger.debug("上传接口名称：" + interfaceCode
										+ "  --接口入参名--：" + key + "  值：  "
										+ jo.getString(key));
							}

							builder.delete(0, builder.length());
							while ((line = br.readLine()) != null) {// 循环读取经纬度数据
								// Points are joined with a trailing "|", so two lines give "a|b|".
								// The receiving side has to accept that last separator.
								builder.append(line).append("|");
							}
							br.close();
							br = null;

							fr.close();
							fr = null;

							// This is put after the JSON keys, so it overrides any loginName taken
							// from the file.
							templateData.putString("loginName",
									Session.currUserVO == null ? "System"
											: Session.currUserVO.loginName);
							templateData.putString(locationTag,
									builder.toString());
							// 通知服务进行调用，上传经纬度文件
							BaseWsResponse wsResponse = wsCaller.invoke(
									templateData, interfaceCode);
							if ("OK".equalsIgnoreCase((String) wsResponse
									.getHashMap().get("RETURNCODE"))) {// 成功
								// While collection is still running, the file is truncated instead
								// of deleted, because the writer keeps appending to the same file
								// name. After truncation the header is written again on the next
								// point.
								if (LocationUtils.isCollecting()) {// 正在收集过程中,数据写后追加
									new FileOutputStream(file).close();
									Logger.debug("上传经纬度成功,清空文件 !");
								} else {
									file.delete();// 收集服务停止，删除记录经纬度文件
									Logger.debug("上传经纬度成功并且收集服务停止,删除文件 !");
								}
							} else {// 失败，错误信息
								// When there is no fault code, the "status" entry of the response
								// is used as the message.
								msg = TextUtils.isEmpty(wsResponse
										.getFaultCode()) ? (String) wsResponse
										.getHashMap().get("status")
										: wsResponse.getFaultDesc();
								Logger.debug("上传经纬度失败!");
							}
						}
					} catch (IOException e) {
						msg = "读取文件出现IO异常";
						Logger.error("sys_error", e, "GPS定位轨迹数据上传出错");
					} catch (JSONException e) {
						msg = "解析文件出现JSON异常";
						Logger.error("sys_error", e, "GPS定位轨迹数据上传出错");
					} catch (Exception e) {
						msg = "上传文件出现异常";
						Logger.error("sys_error", e, "GPS定位轨迹数据上传出错");
					} finally {
						try {
							// The success path has closed br already; closing br also closes fr.
							if (br != null) {
								br.close();
								br = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if (!LocationUtils.isCollecting()) {// 收集服务已停止
					// 删除记录经纬度文件
					Logger.debug("收集服务停止，删除记录经纬度文件!");
					file.delete();
				}
			}

			builder = null;
			return msg;
		}
		return null;
	}

	/**
	 * Runs upload on a background thread. The optional handler gets the pre and post callbacks on
	 * the UI thread, and the post callback receives upload's message.
	 */
	public void asyncUpload(final Context context,
			final BaseTaskHandler<Void, String> taskHandler) {

		AsyncTask<Void, Void, String> locationAsyncTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				if (taskHandler != null) {
					taskHandler.doPreExecute();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return upload(context);
			}

			@Override
			protected void onPostExecute(String result) {
				if (taskHandler != null) {
					taskHandler.doPostExecute(result);
				}
			}
		};

		locationAsyncTask.execute();
	}
}
