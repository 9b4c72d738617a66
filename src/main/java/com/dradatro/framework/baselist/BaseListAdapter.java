/*
 * Holds the rows of a paged list together with its paging counters. Each addBillDatas appends one
 * page, advances the current page number and recomputes the page count from the reported total;
 * cleanData resets these to their state before the first page. The list screen and its load task
 * read hasNextPage and getNextPageNum to decide whether to load and which page. Subclasses supply
 * getView and can use mExpanded, one flag per row, which toggle flips.
 */
package com.dradatro.framework.baselist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dradatro.framework.base.BaseVO;

import java.util.ArrayList;
import java.util.List;

public 
abstract class BaseListAdapter<T extends BaseVO> extends BaseAdapter
{
	/**
	 * 父窗口对象
	 */
	protected Activity context;
	protected View alertDialog=null;
	protected LayoutInflater mInflater;
	/**
	 * 数据集合
	 */
	protected List<T> billLists=new ArrayList<T>();
	/**
	 * Rebuilt on each addBillDatas, so every row, old or new, starts collapsed after a page
	 * arrives. It stays null until the first page is added.
	 */
	protected boolean[] mExpanded; // 伸展的组

	/**
	 * 总条目数
	 */
	protected int totalSize=0;
	/**
	 * 每页显示的条目数
	 */
	protected int pageSize=0;
	/**
	 * 分页总页数
	 */
	protected int pageCount=0;
	/**
	 * 分页当前页号
	 */
	protected int currPageNum=0;
	
	public BaseListAdapter(Activity context,int initPageSize) 
	{
		mInflater = LayoutInflater.from(context);
		pageSize=initPageSize;
		this.context=context;
	}
	/**
	 * 删除指定数据项
	 * 
	 * @param obj
	 */
	public void remove(Object obj) 
	{
		billLists.remove(obj);
		this.notifyDataSetChanged();
	}
	
	/**
	 * 判断是否还需要分页
	 * @return boolean
	 */
	public boolean hasNextPage()
	{
		// When no total has been reported there is no next page, whatever the counters hold.
		if(totalSize==0)
		{
			return false;
		}
		if(currPageNum<pageCount)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 获取下一页页号
	 * @return int
	 */
	public int getNextPageNum()
	{
		// Example: after cleanData, currPageNum is 0, so 1 is returned; after two pages it is 2,
		// so 3 is returned.
		if(currPageNum<1)
		{
			return 1;
		}
		else
		{
			return currPageNum+1;
		}
	}
	
	@Override
	public int getCount() 
	{
		return billLists.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return billLists.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	public void addBillDatas(Page<T> page) 
	{
		// Each page's total replaces the previous one, and the page number below advances even
		// when the page has no rows.
		this.totalSize = page.getTotalCount();
		List<T> pageRows=page.getResult();
		if (pageRows != null && !pageRows.isEmpty()) 
		{
			billLists.addAll(pageRows);
		}
		
		//初期化记录展开状态
		mExpanded=new boolean[billLists.size()];
		for(int i=0;i<billLists.size();i++)
		{
			mExpanded[i]=false;
		}
		
		//分页页号自增
		this.currPageNum++;
		//重新计算总页数
		this.pageCount = this.getPageCount();
	}

	/**
	 * 计算列表总分页数，余数不为0时总页数加1
	 * @return int
	 */
	private int getPageCount()
	{
		// pageSize must be above zero here. Example: a total of 23 with page size 10 gives 2 + 1 =
		// 3 pages; a total of 20 gives exactly 2.
		int pagePlus=(this.totalSize%this.pageSize)==0?0:1;
		return (this.totalSize/this.pageSize)+pagePlus;
	}
	
	/**
	 * 清除当前列表数据
	 *
	 */
	public void cleanData()
	{
		billLists.clear();
		this.totalSize=0;
		this.currPageNum=0;
		this.pageCount=0;
	}

	public long getTotalSize() 
	{
		return totalSize;
	}

	public int getPageSize() 
	{
		return pageSize;
	}

	// 点击查询结果时，点击事件
	public void toggle(int position) 
	{
		// position must fall within the rows present at the last addBillDatas.
		mExpanded[position] = !mExpanded[position]; // 改变位置属性的值
		notifyDataSetChanged(); // 更新列表
	}
}
