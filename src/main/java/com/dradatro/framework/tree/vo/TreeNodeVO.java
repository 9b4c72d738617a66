/*
 * Holds one node built by TreeDAO.listChildren: its key fields as strings, its image, its
 * selection flags and a fileMap of copied columns.
 */
package com.dradatro.framework.tree.vo;

import java.util.HashMap;
import java.util.Map;

public class TreeNodeVO {
	public String id;
	public String name;
	public String type;
	public String parentId;
	public String isLeaf;
	/**
	 * Keys are the fileList column names plus id, name, parentId, type and isLeaf.
	 */
	public Map<String, String> fileMap;
	public String image;
	public boolean isSelected;// 用于标识选中状态
	public boolean selectAble;// 是否可选中

	public TreeNodeVO() {
	}

	/**
	 * This constructor leaves selectAble false.
	 */
	public TreeNodeVO(String id, String name, String type, String parentId, String isLeaf, HashMap<String, String> fileMap,
			String image, boolean isSelected) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.parentId = parentId;
		this.isLeaf = isLeaf;
		this.fileMap = fileMap;
		this.image = image;
		this.isSelected = isSelected;
	}

}
