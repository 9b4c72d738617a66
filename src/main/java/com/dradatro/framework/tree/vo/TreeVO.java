/*
 * Describes one tree configuration: the query sql and the names of the result columns that hold
 * each node's id, name, type, parent id and leaf flag, as read by TreeDAO.loadVO.
 */
package com.dradatro.framework.tree.vo;

import android.content.ContentValues;

import com.dradatro.framework.base.BaseVO;

import java.util.Map;

public class TreeVO extends BaseVO {
	public String treeId;

	public String sql;
	public Map<String, String> imageMap;
	public String[] paramterList;
	public String[] fileList;

	public String idFile;
	public String nameFile;
	public String typeFile;
	public String parentIdFile;
	public String isLeafFile;

	@Override
	public String getID() {
		return treeId;
	}

	@Override
	protected ContentValues toContVals() {
		return null;
	}

	private static final long serialVersionUID = 1L;

}
