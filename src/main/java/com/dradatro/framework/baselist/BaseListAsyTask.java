/*
 * Loads one page of list data in the background and applies it to the list screen's adapter on the
 * UI thread. The constructor decides once, from the adapter's next page number, whether this is a
 * first load. A first load shows a loading dialog and attaches the adapter, the scroll listener
 * and the loading footer. Later loads append rows and, on the last page, swap the loading footer
 * for the finish footer. Subclasses provide doInBackground and may override onComplete, which runs
 * after either path.
 */
package com.dradatro.framework.baselist;

import android.os.AsyncTask;
import android.widget.ListView;

import com.dradatro.framework.base.BaseVO;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.util.DialogUtil;
import com.dradatro.framework.view.LoadingDialog;

import java.util.List;

public abstract class BaseListAsyTask<T extends BaseVO,Params,Progress> extends AsyncTask<Params,Progress,Page<T>>
{
	protected BaseListActivity<T,Params,Progress> context=null;
	/**
	 * 列表条目数据的ADAPTER
	 */
	protected BaseListAdapter<T> dataAdapter=null;
	/**
	 * 首次进入时进度加载条
	 */
	protected LoadingDialog pd_firstEntry = null;
	
	/**
	 * 是否首次加载
	 */
	protected boolean isFirstCall = false;
	
	/**
	 * 构造时通过父窗口UI和列表条目ADAPTER初始化
	 * @param context 列表父窗口
	 */
	public BaseListAsyTask(BaseListActivity<T,Params,Progress> context)
	{
		this.context = context;
		// The screen's adapter must already be set: it is read here and again by isFirstPage on
		// the next line.
		this.dataAdapter = this.context.dataAdapter;
		isFirstCall = isFirstPage();
	}
	
	/**
	 * 判断是否首次加载
	 * @return boolean
	 */
	protected boolean isFirstPage()
	{
		//根据页号判断是否是第一页查询
		if(dataAdapter.getNextPageNum()==1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		//查询结果列表的首次加载动画
		if(isFirstCall)
		{
			// Shown only on first loads; later pages rely on the loading footer instead.
			pd_firstEntry = new LoadingDialog(context);
			pd_firstEntry.setCancelable(false);
			pd_firstEntry.getWindow().setLayout(0, 0);
			pd_firstEntry.show();
			pd_firstEntry.setLoadingName(context.getResources().getString(GlobalInfo.getResourceId("meg","string")));
		}
		
	}
	
	@Override
	protected void onPostExecute(Page<T> result) 
	{
		super.onPostExecute(result);
		
		if(isFirstCall)
		{
			// Dismissed before processing, so the dialog closes even when the result is null or
			// empty.
			pd_firstEntry.dismiss();
		}
		if(isFirstCall)
		{
			firstPageProcess(result);
		}
		else
		{
			nextPageProcess(result);
		}
		
		// Runs for every result, including null or empty ones.
		onComplete(result);
	}
	
	/**
	 * 线程执行结束操作
	 * @param result 执行结果
	 */
	public void onComplete(Page<T> result){};
	
	protected void firstPageProcess(Page<T> result)
	{
		List<T> contentList = (result == null) ? null : result.getResult();
		if(contentList!=null&&contentList.size()>0)
		{
			ListView listView=context.getBillListView();
			// Added before setAdapter because older ListView versions accept footers only before
			// an adapter is set. It is added with no data and is not selectable.
			listView.addFooterView(context.getLoadingFooter(), null, false);
			listView.setAdapter(dataAdapter);
			listView.setOnScrollListener(context);
			
			// Rows are added after the adapter is attached, and notifyDataSetChanged below redraws
			// the list.
			dataAdapter.addBillDatas(result);
			
			//如果该页数据取值后已经不需要继续分页查询了，则将“加载中”这个view删除
			if(!dataAdapter.hasNextPage())
			{
				listView.removeFooterView(context.getLoadingFooter());
			}
			dataAdapter.notifyDataSetChanged();
		}
		else
		{
			// An empty or null first page leaves the list without an adapter or a footer and only
			// shows a warning.
			DialogUtil.displayWarning(this.context, "系统信息", "当前工单列表为空！", false, null);
		}
	}
	
	protected void nextPageProcess(Page<T> result)
	{
		List<T> contentList = (result == null) ? null : result.getResult();
		// An empty or null page changes nothing: the page number does not advance and the loading
		// footer stays.
		if(contentList!=null&&contentList.size()>0)
		{
			dataAdapter.addBillDatas(result);
			if(!dataAdapter.hasNextPage())
			{
				ListView listView=context.getBillListView();
				listView.removeFooterView(context.getLoadingFooter());
				// This check keeps the finish footer from being added twice once the loading
				// footer is gone.
				if(listView.getFooterViewsCount()<1)
				{
					listView.addFooterView(context.getFinishFooter(), null, false);
				}
			}
			dataAdapter.notifyDataSetChanged();
		}
	}
}
