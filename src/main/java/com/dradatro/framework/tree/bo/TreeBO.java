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
	private String[] paramters;

	public TreeBO(String treeId, String[] paramters, List<String> selectAble) {
		dao = new TreeDAO();
		this.selectAble = selectAble;
		this.paramters = paramters;
		// The tree definition is loaded once here, so later listChildren calls use this definition
		// even if stored data changes.
		treeVO = get(treeId);
	}

	/**
	 * 加载下级节点
	 */
	@SuppressWarnings("unchecked")
	public List<TreeNodeVO> listChildren(String parentId, List<String> defaulValue) {
		try {
			dao.setDB(getDB());
			// paramters are passed on in order as the SQL arguments; selectAble and defaulValue
			// are handed to the DAO unchanged.
			return ((TreeDAO) dao).listChildren(treeVO, paramters, parentId, defaulValue, selectAble);
		} finally {
			close();
		}
	}
}
