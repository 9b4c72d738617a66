/*
 * Reads tree configurations through BaseDAO, set up with MOP_CL_TREE and treeId, and uses them to
 * query one level of tree nodes at a time. loadVO turns a configuration row into a TreeVO and
 * splits its '#'-joined columns. listChildren then wraps the TreeVO's own SQL in an outer query
 * and reads the columns that the TreeVO names. It builds TreeNodeVO objects with selection flags
 * and a map of extra columns.
 */
package com.dradatro.framework.tree.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dradatro.framework.base.BaseDAO;
import com.dradatro.framework.tree.vo.TreeNodeVO;
import com.dradatro.framework.tree.vo.TreeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TreeDAO extends BaseDAO<TreeVO> {

	public TreeDAO() {
		super("MOP_CL_TREE", "treeId");
	}

	/**
	 * Maps one configuration row to a TreeVO; the *File columns hold column names of the tree's
	 * own query, not node data.
	 */
	@Override
	protected TreeVO loadVO(Cursor cursor) {
		TreeVO vo = new TreeVO();
		vo.sql = cursor.getString(cursor.getColumnIndex("sql"));
		vo.idFile = cursor.getString(cursor.getColumnIndex("idFile"));
		vo.nameFile = cursor.getString(cursor.getColumnIndex("nameFile"));
		vo.parentIdFile = cursor.getString(cursor.getColumnIndex("parentIdFile"));
		vo.isLeafFile = cursor.getString(cursor.getColumnIndex("isLeafFile"));
		vo.typeFile = cursor.getString(cursor.getColumnIndex("typeFile"));

		String image = cursor.getString(cursor.getColumnIndex("image"));
		if (!TextUtils.isEmpty(image)) {
			vo.imageMap = new HashMap<String, String>();
			// The image column holds type=image pairs joined by '#', so "dept=a.png#user=b.png"
			// gives {dept=a.png, user=b.png}; each entry needs a '=' or reading the second part
			// throws.
			String[] imageInfos = image.split("#");
			for (String imageInfo : imageInfos) {
				String[] typeAndImage = imageInfo.split("=");
				vo.imageMap.put(typeAndImage[0], typeAndImage[1]);
			}
		}

		// The column is named paramter in the row; an empty value leaves paramterList null.
		String parameter = cursor.getString(cursor.getColumnIndex("paramter"));
		if (!TextUtils.isEmpty(parameter)) {
			vo.paramterList = parameter.split("#");
		}

		// fileList names extra result columns that listChildren copies into each node's fileMap.
		String fileList = cursor.getString(cursor.getColumnIndex("fileList"));
		if (!TextUtils.isEmpty(fileList)) {
			vo.fileList = fileList.split("#");
		}

		return vo;
	}

	/**
	 * Returns the direct children of parentId, or the root nodes when parentId is null or empty;
	 * selectionArgs bind the placeholders inside treeVO.sql.
	 */
	public List<TreeNodeVO> listChildren(TreeVO treeVO, String[] selectionArgs, String parentId, List<String> defaultValues, List<String> selectAble) {
		Cursor cursor = null;
		if (TextUtils.isEmpty(parentId)) {// 根节点
			String[] args = null;// 查看起始节点对应的sql支持多参数
			// The self-join keeps rows whose parent id matches no row's id, and those rows are the
			// roots.
			String sqlStr = "select a.* from (" + treeVO.sql + ") a left join(" + treeVO.sql + ")b on a." + treeVO.parentIdFile + "=b."
					+ treeVO.idFile + " where b." + treeVO.idFile + " is null";
			// treeVO.sql appears twice, so its arguments are bound twice in order: {"x","y"}
			// becomes {"x","y","x","y"}; with no arguments args stays null.
			if (selectionArgs != null && selectionArgs.length > 0) {
				args = new String[2 * selectionArgs.length];
				System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
				System.arraycopy(selectionArgs, 0, args, selectionArgs.length, selectionArgs.length);
			}
			cursor = db.rawQuery(sqlStr, args);
		} else {
			String sqlStr = "select * from (" + treeVO.sql + ") where " + treeVO.parentIdFile + "=?";
			// 父节点id作为最后一个绑定参数
			String[] args;
			if (selectionArgs != null) {
				args = new String[selectionArgs.length + 1];
				System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
			} else {
				// With no selectionArgs the parent id is the only argument; {"x"} with parent "7"
				// gives {"x","7"}.
				args = new String[1];
			}
			args[args.length - 1] = parentId;
			cursor = db.rawQuery(sqlStr, args);
		}
		List<TreeNodeVO> childrenList = null;
		if (cursor != null) {
			childrenList = new ArrayList<TreeNodeVO>();
			while (cursor.moveToNext()) {
				TreeNodeVO node = new TreeNodeVO();
				node.fileMap = new HashMap<String, String>();

				node.id = cursor.getString(cursor.getColumnIndex(treeVO.idFile));
				node.name = cursor.getString(cursor.getColumnIndex(treeVO.nameFile));
				node.parentId = cursor.getString(cursor.getColumnIndex(treeVO.parentIdFile));
				if (!TextUtils.isEmpty(treeVO.isLeafFile)) {
					node.isLeaf = cursor.getString(cursor.getColumnIndex(treeVO.isLeafFile));
				}
				if (!TextUtils.isEmpty(treeVO.typeFile)) {
					node.type = cursor.getString(cursor.getColumnIndex(treeVO.typeFile));
				}
				// The image is chosen by node type; a type missing from the map gives null.
				if (treeVO.imageMap != null) {
					node.image = treeVO.imageMap.get(node.type);
				}
				if (treeVO.fileList != null) {
					for (String file : treeVO.fileList) {
						node.fileMap.put(file, cursor.getString(cursor.getColumnIndex(file)));
					}
				}

				// defaultValues preselects nodes by id; a null selectAble list makes every node
				// selectable, otherwise only the listed types are selectable.
				if (defaultValues != null && defaultValues.contains(node.id)) {
					node.isSelected = true;
				}

				if (selectAble == null || selectAble.contains(node.type)) {
					node.selectAble = true;
				}

				// 特殊的默认
				node.fileMap.put("id", node.id);
				// These fixed keys are written after the fileList columns, so they replace any
				// extra column of the same name.
				node.fileMap.put("name", node.name);
				node.fileMap.put("parentId", node.parentId);
				node.fileMap.put("type", node.type);
				node.fileMap.put("isLeaf", node.isLeaf);

				childrenList.add(node);
			}
		}
		cursor.close();
		return childrenList;
	}

}
