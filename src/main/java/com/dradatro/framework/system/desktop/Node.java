package com.dradatro.framework.system.desktop;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点：显示文字、节点值、图标、父节点和子节点，以及勾选、展开状态
 */
public class Node {
	// 显示文字
	private String text;
	// 节点值
	private String value;
	// 图标资源ID，0 表示没有图标
	private int icon = 0;
	// 父节点
	private Node parent;
	// 子节点
	private List<Node> children = new ArrayList<Node>();
	// 是否勾选
	private boolean checked = false;
	// 是否展开
	private boolean expanded = false;

	/**
	 * @param text 显示文字
	 * @param value 节点值
	 */
	public Node(String text, String value) {
		this.text = text;
		this.value = value;
	}

	/**
	 * 设置父节点
	 */
	public void setParent(Node parent) {
		this.parent = parent;
	}

	/**
	 * 获取父节点
	 */
	public Node getParent() {
		return parent;
	}

	/**
	 * 添加子节点(同时把子节点的父节点设为本节点)
	 */
	public void add(Node node) {
		// The same instance added twice is ignored. A node taken from another parent stays in that
		// parent's list too.
		if (node == null || children.contains(node)) {
			return;
		}
		node.setParent(this);
		children.add(node);
	}

	/**
	 * 获取子节点
	 */
	public List<Node> getChildren() {
		// The live list: adding to it directly bypasses add and leaves the child's parent unset.
		return children;
	}

	/**
	 * 设置图标资源ID
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * 获取图标资源ID，0 表示没有图标
	 */
	public int getIcon() {
		return icon;
	}

	/**
	 * 设置是否勾选
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * 是否勾选
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * 设置是否展开
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * 是否展开
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * 获取显示文字
	 */
	public String getText() {
		return text;
	}

	/**
	 * 获取节点值
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 节点层级，根节点为 0
	 */
	public int getLevel() {
		// Recomputed on each call by walking up, e.g. a grandchild of the root gives 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * 是否叶子节点(没有子节点)
	 */
	public boolean isLeaf() {
		return children.isEmpty();
	}

	/**
	 * 是否可见：所有上级节点都已展开
	 */
	public boolean isVisible() {
		// Only ancestors count; a node's own expanded state does not affect it. The root is always
		// visible.
		for (Node p = parent; p != null; p = p.getParent()) {
			if (!p.isExpanded()) {
				return false;
			}
		}
		return true;
	}
}
