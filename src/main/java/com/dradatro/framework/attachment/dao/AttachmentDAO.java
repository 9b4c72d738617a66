/*
 * Maps rows of table MOP_CL_ATTACHMENT, keyed by attachId, to AttachmentVO objects and lists the
 * attachments of one business record. Queries go through the db field, which must be set first, as
 * AttachmentBO does with setDB.
 */
package com.dradatro.framework.attachment.dao;

import android.database.Cursor;

import com.dradatro.framework.attachment.vo.AttachmentVO;
import com.dradatro.framework.base.BaseDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件表数据访问类
 */
public class AttachmentDAO extends BaseDAO<AttachmentVO>{

	/**
	 * 构造方法，将表名和主键传递给父类BaseDao,提供后续dao方法使用。
	 */
	public AttachmentDAO(){
		super("MOP_CL_ATTACHMENT","attachId");
	}
	
	/**
	 * 跟据cursor结果集进行create，返回VO对象。
	 */
	@Override
	protected AttachmentVO loadVO(Cursor cursor) {
		AttachmentVO vo = new AttachmentVO();
		// Columns are looked up by name, and each one must be in the result, since getColumnIndex
		// gives -1 for a missing column.
		vo.attachId = cursor.getString(cursor.getColumnIndex("attachId"));
		vo.attachName = cursor.getString(cursor.getColumnIndex("attachName"));
		vo.businessDataId = cursor.getString(cursor.getColumnIndex("businessDataId"));
		vo.uploadTime = cursor.getString(cursor.getColumnIndex("uploadTime"));
		vo.businessType = cursor.getString(cursor.getColumnIndex("businessType"));
		vo.localPath = cursor.getString(cursor.getColumnIndex("localPath"));
		vo.isUpload = cursor.getString(cursor.getColumnIndex("isUpload"));
		return vo;
	}

	/**
	 * 根据业务数据独一标识查询附件
	 */
	public List<AttachmentVO> listByBusinessId(String businessId) {
		// A null column list selects every column; when no row matches the business id, an empty
		// list is returned, not null.
		Cursor cur = db.query(tableName, null, "businessDataId=?", new String[] { businessId }, null, null, null);
		List<AttachmentVO> list = new ArrayList<AttachmentVO>();
		while (cur.moveToNext()) {
			list.add(loadVO(cur));
		}
		cur.close();
		return list;
	}

}
