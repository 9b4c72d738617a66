/*
 * Joins attachment records, stored through AttachmentDAO, with file transfer through HttpCaller.
 * An upload sends a local file along with its business data id, then marks the record by setting
 * isUpload to "1" and saving it. A batch upload sends, in one request, every attachment of one
 * business record not yet marked. A download streams a server file into a local file. A batch
 * delete removes each record and then its local file. Queries hand the database to the DAO and
 * close it afterwards.
 */
package com.dradatro.framework.attachment.bo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dradatro.framework.attachment.dao.AttachmentDAO;
import com.dradatro.framework.attachment.vo.AttachmentVO;
import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.iface.HttpCaller;
import com.dradatro.framework.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附件管理类
 */
public class AttachmentBO extends BaseBO<AttachmentVO,AttachmentDAO>{

	/**
	 * 构造方法
	 * @param db
	 */
	public AttachmentBO(SQLiteDatabase db){
		super(db);
		dao = new AttachmentDAO();
	}
	
	public AttachmentBO(){
		dao = new AttachmentDAO();
	}
	
	/**
	 * 上传附件
	 * @param attachId 附件表主键
	 * @throws Exception
	 */
	public void upload(String attachId, Context context) throws Exception{
		AttachmentVO attachmentVO = get(attachId);
		// A record already marked "1" is skipped, so calling upload again sends nothing.
		if("1".equals(attachmentVO.isUpload)) return ;
		HttpCaller caller = new HttpCaller(null);
		Map<String,String> params = new HashMap<String, String>();
		params.put("businessDataId",attachmentVO.businessDataId);
		String[] filePathList = new String[]{attachmentVO.localPath};
		caller.upload(params,filePathList,attachmentVO.businessType);
		// The flag is set only after caller.upload returns; if that throws, the record stays
		// unmarked and can be sent again.
		attachmentVO.isUpload = "1";
		update(attachmentVO);
	}

	/**
	 * 下载附件
	 * @param attachId 附件表主键
	 * @throws Exception
	 */
	public void download(String attachId, Context context) throws Exception{
		HttpCaller caller = new HttpCaller(null);
		HttpURLConnection httpConnection = caller.download(attachId);
		int contentLength = httpConnection.getContentLength();
		InputStream is = httpConnection.getInputStream();
		// Nothing is written when the server gives no length: getContentLength returns -1 when the
		// length is unknown, and 0 for an empty body.
		if(is != null && contentLength > 0) {
			
			// The file name is read from the caller after download(), so that call must come
			// first.
			File file = FileUtils.createFileByState("attachment", caller.getFileName());
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int bytesRead = -1;
			// read returns -1 at end of stream, and each chunk of up to 1024 bytes is written with
			// its real length, so a short last chunk is not padded.
			while((bytesRead = is.read(buf)) > -1) {
				fileOutputStream.write(buf, 0, bytesRead);
			}
			fileOutputStream.flush();
			fileOutputStream.close();
		}
		
		
	}
	
	/**
	 * 批量上传附件
	 * @param businessId
	 * @throws Exception
	 */
	public void uploadBatch(String businessId, Context context) throws Exception{
		List<AttachmentVO> list = listByBusinessId(businessId);
		if(list != null && list.size() > 0) {
			HttpCaller caller = new HttpCaller(null);
			Map<String,String> params = new HashMap<String, String>();
			params.put("businessDataId", businessId);
			ArrayList<String> filePathList = new ArrayList<String>();
			for(int i = 0; i <  list.size(); i++) {
				AttachmentVO vo = list.get(i);
				if("1".equals(vo.isUpload)) continue;
				filePathList.add(vo.localPath);
				// Flags change in memory while the paths are collected; the whole list, including
				// records already marked, is saved after the upload succeeds.
				vo.isUpload = "1";
			}
			// Example: if all three attachments are already "1", no request is made and nothing is
			// saved.
			if(filePathList.size() == 0) return;
			// Unlike the single upload, the batch passes no business type.
			caller.upload(params,filePathList.toArray(new String[0]),null);
			updateBatch(list);
		}
	}
	
	/**
	 * 根据业务数据独一标识获取业务相关的附件
	 * @param businessId
	 * @return
	 */
	public List<AttachmentVO> listByBusinessId(String businessId) {
		try {
			// The DAO gets its database from getDB before each query, and the finally block closes
			// it even if the query throws.
			dao.setDB(getDB());
			return dao.listByBusinessId(businessId);
		} finally {
			close();
		}
	}
	
	/**
	 * 更新业务相关的附件
	 * @param list
	 */
	public void updateBatch(List<AttachmentVO> list) {
		if(list != null && list.size() > 0) {
			for(int i = 0; i < list.size(); i++) {
				AttachmentVO vo = list.get(i);
				update(vo);
			}
		}
	}
	
	/**
	 * 根据业务数据独一标识删除业务相关的附件
	 * @param businessId
	 */
	public void deleteBatch(String businessId) throws Exception {
		List<AttachmentVO> list = listByBusinessId(businessId);
		if(list != null && list.size() > 0) {
			for(int i = 0; i < list.size(); i++) {
				AttachmentVO vo = list.get(i);
				// The record is deleted before its local file; an exception from delete stops the
				// loop before that file is removed.
				delete(vo.attachId);
				FileUtils.deleteFile(vo.localPath);
			}
		}
	}
	
}
