/*
 * Base screen for a paged list. It inflates the sys_list layout, wires the return and query
 * buttons, and builds two footer rows: one shown while loading and one shown at the end of the
 * data. Each onStart clears the adapter and runs a fresh task from getGetDataAsyTask, which shows
 * the first page. After that, when a scroll stops with the loading footer as the last visible row,
 * another task loads the next page. Subclasses must assign dataAdapter before onStart and return a
 * new task on each call, because a task reads the adapter's page state when it is constructed and
 * an AsyncTask runs only once.
 */
package com.dradatro.framework.baselist;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.BaseVO;
import com.dradatro.framework.base.GlobalInfo;

public abstract class BaseListActivity<T extends BaseVO,Params,Progress> 
extends BaseActivity implements OnClickListener,OnScrollListener
{
	/** 查询结果显示列表 */
	protected ListView  billListView;
	/** 底部查询按钮面板 */
	protected LinearLayout moreLinearLayout;
	/**查询列表中显示的返回按钮*/
	protected Button returnButton;
	/**查询列表中显示的查询按钮*/
	protected Button queryButton;
	protected View dialogView=null;
	/**
	 * 加载时参数的数组
	 */
	protected Params[] asyTaskParams=null;
	
	private LinearLayout.LayoutParams wrapContentParams =
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams fillParentParams = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.FILL_PARENT);
	
	/**
	 * 列表数据的适配器
	 */
	protected BaseListAdapter<T> dataAdapter=null;
	/** 加载中状态的视图 */
	protected LinearLayout loadingFooter = null;
	/** 加载完成状态的视图 */
	protected LinearLayout finishFooter  = null;
	/**
	 * Index of the last visible row, counting footer rows. onScroll writes it and
	 * onScrollStateChanged reads it.
	 */
	protected int lastItem = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(GlobalInfo.getResourceId("sys_list", "layout"));
		initViews();
		creatFooterUI();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		getBillData();
	}
	/**
	 * 清空列表数据并重新加载第一页
	 */
	protected void getBillData()
	{
		// Resetting the adapter first sets its page number back to zero. The task built two lines
		// below therefore sees next page 1 and treats this load as a first page, with the loading
		// dialog.
		dataAdapter.cleanData();
		// Footers are removed so that firstPageProcess can add the loading footer again without
		// leaving a second copy.
		cleanFooter();
		
		getGetDataAsyTask().execute(asyTaskParams);
		// The task runs asynchronously, so this refresh shows the cleared list at once; the new
		// rows arrive later in onPostExecute.
		dataAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化加载中和加载完成的视图
	 */
	protected void creatFooterUI()
	{
		// 加载中
		LinearLayout loadingLayout = new LinearLayout(this);
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar proBar = new ProgressBar(this);
		// The size is in pixels, which is the unit LinearLayout.LayoutParams takes.
		loadingLayout.addView(proBar, new LinearLayout.LayoutParams(25, 25));
		
		TextView loadingTV = new TextView(this);
		// setText with an int loads the string resource whose id getResourceId returns for this
		// name and type.
		loadingTV.setText(GlobalInfo
				.getResourceId("billlist_querymeg", "string"));
		loadingTV.setGravity(Gravity.CENTER_VERTICAL);
		loadingLayout.addView(loadingTV, fillParentParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		//加载中的视图
		loadingFooter = new LinearLayout(this);
		loadingFooter.addView(loadingLayout, wrapContentParams);
		loadingFooter.setGravity(Gravity.CENTER);
		
		// 加载完成
		LinearLayout finishLayout = new LinearLayout(this);
		finishLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView finishTV = new TextView(this);
		finishTV.setText(GlobalInfo
				.getResourceId("billlist_queryover", "string"));
		finishTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		finishTV.setGravity(Gravity.CENTER_VERTICAL);
		finishLayout.addView(finishTV, fillParentParams);
		finishLayout.setGravity(Gravity.CENTER);
		
		//加载完成的视图
		finishFooter = new LinearLayout(this);
		finishFooter.addView(finishLayout, wrapContentParams);
		finishFooter.setGravity(Gravity.CENTER);
	}
	
	public LinearLayout getLoadingFooter() 
	{
		return loadingFooter;
	}
	
	public LinearLayout getFinishFooter() 
	{
		return finishFooter;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount)
	{
		// Example: first visible index 3 with 8 visible rows gives lastItem 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	
	/**
	 * 分页查询数据
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		// The loading footer sits right after the data rows, so its index equals getCount.
		// Example: with 10 rows loaded, the footer is index 10, and a scroll that stops with it in
		// view starts the next page. Once no page remains, hasNextPage is false and no task
		// starts.
		if (lastItem == dataAdapter.getCount()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE && dataAdapter.hasNextPage()) 
		{
			// 在此方法里进行分页查询。
			getGetDataAsyTask().execute(asyTaskParams);
		}
	}
	
	/**
	 * 清除列表显示的加载完成和加载中的footer
	 */
	protected void cleanFooter()
	{
		billListView.removeFooterView(loadingFooter);
		billListView.removeFooterView(finishFooter);
	}
	
	/**
	 * Must return a new task on each call; its constructor reads the adapter's current page to
	 * choose between first-page and next-page handling.
	 */
	protected abstract BaseListAsyTask<T,Params,Progress> getGetDataAsyTask();
	
	@Override
	public void onClick(View v) 
	{
		// Only the two buttons registered in initViews reach this method with a matching id; any
		// other id is ignored.
		switch(v.getId())
		{
			case R.id.more_btn_return:
			{
				finish();
				break;
			}
			case R.id.more_btn_query:
			{
				QueryButtonOnClickFun();
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Runs when the query button is clicked.
	 */
	protected abstract void QueryButtonOnClickFun();
	

	protected void initViews()
	{
		billListView     = (ListView) findViewById(R.id.billListView);
		moreLinearLayout = (LinearLayout) findViewById(R.id.more_linear);
		returnButton=(Button) findViewById(R.id.more_btn_return);
		queryButton=(Button) findViewById(R.id.more_btn_query);
		queryButton.setVisibility(View.VISIBLE);
		queryButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		// The bottom panel and the sys_list_button view are hidden here, and the list padding is
		// cleared.
		moreLinearLayout.setVisibility(View.GONE);
		findViewById(R.id.sys_list_button).setVisibility(View.GONE);
		billListView.setPadding(0, 0, 0, 0);
	}
	
	public ListView getBillListView() 
	{
		return billListView;
	}

	public void setBillListView(ListView billListView) 
	{
		this.billListView = billListView;
	}
}
