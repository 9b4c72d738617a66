package com.dradatro.framework.baselist;

import java.util.List;

/**
 * 分页查询的一页数据
 */
public class Page<T> {

	/**
	 * 总记录数
	 */
	private int totalCount;

	/**
	 * 本页数据
	 */
	private List<T> result;

	/**
	 * The list is stored as given, not copied; totalCount is kept apart from its size.
	 */
	public Page(int totalCount, List<T> result) {
		this.totalCount = totalCount;
		this.result = result;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<T> getResult() {
		return result;
	}
}
