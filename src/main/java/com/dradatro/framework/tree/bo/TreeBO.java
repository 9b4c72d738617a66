package com.dradatro.framework.tree.bo;

import com.dradatro.framework.base.BaseBO;
import com.dradatro.framework.tree.dao.TreeDAO;
import com.dradatro.framework.tree.vo.TreeNodeVO;
import com.dradatro.framework.tree.vo.TreeVO;

import java.util.List;

public class TreeBO extends BaseBO<TreeVO, TreeDAO> {
	
	private TreeVO treeVO;
	private List<String> selectAble;

	// 执行sql的参数，按顺序存放的
	private String[] parameters;

	public TreeBO(String treeId, String[] parameters, List<String> selectAble) {
		dao = new TreeDAO();
		this.selectAble = selectAble;
		this.parameters = parameters;
		// The tree definition is loaded once here, so later listChildren calls use this definition
		// even if stored data changes.
		treeVO = get(treeId);
	}

	/**
	 * 加载下级节点
	 */
	@SuppressWarnings("unchecked")
	public List<TreeNodeVO> listChildren(String parentId, List<String> defaultValues) {
		try {
			dao.setDB(getDB());
			// parameters are passed on in order as the SQL arguments; selectAble and defaultValues
			// are handed to the DAO unchanged.
			return dao.listChildren(treeVO, parameters, parentId, defaultValues, selectAble);
		} finally {
			close();
		}
	}
}
