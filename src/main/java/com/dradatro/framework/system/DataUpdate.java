/*
 * Lists the data-update items from VersionItemBO.list() and lets the user refresh one item or all
 * of them through DataManager.upgradeData, passing the current user id and either the item id or
 * null. A single DataManager, created on first use with a DataUpdateHandler, serves every request.
 * The handler shows a blocking loading dialog with progress text; when the task finishes, it
 * reloads the list if reloadList was set and shows either a success message or the returned error.
 * reloadList is written by the click that starts a request and read when that request finishes.
 */
package com.dradatro.framework.system;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.BaseTaskHandler;
import com.dradatro.framework.base.DataManager;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.util.DialogUtil;
import com.dradatro.framework.version.bo.VersionItemBO;
import com.dradatro.framework.view.LoadingDialog;

import java.util.List;
import java.util.Map;

/**
 * 数据更新
 * 
 */
public class DataUpdate extends BaseActivity implements View.OnClickListener {

	// 数据更新项
	private ListView itemListView;
	/**
	 * The adapter reads the outer itemList field directly, so assigning a new list and calling
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	private ItemListAdapter itemListAdapter;
	private List<Map<String, String>> itemList;
	private DataManager dataManager;
	private VersionItemBO versionItemBO;
	/**
	 * True for the update-all button and for the row whose itemCode is "versionItem"; false for
	 * every other row.
	 */
	private boolean reloadList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(GlobalInfo.getResourceId("sys_list","layout"));
		setModuleTitle(GlobalInfo.getResourceId("title_sys_dataupdate","string"),false);
		
		this.versionItemBO = new VersionItemBO();
		// A null list is allowed; getCount reports it as zero rows.
		this.itemList = versionItemBO.list();
		itemListView = (ListView)findViewById(GlobalInfo.getResourceId("sys_list_view","id"));
		itemListAdapter = new ItemListAdapter(this);
		itemListView.setAdapter(itemListAdapter);

		Button dataUpdateAllButton = (Button)findViewById(GlobalInfo.getResourceId("sys_list_button","id"));
		dataUpdateAllButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == GlobalInfo.getResourceId("sys_list_button","id"))
		{
			this.reloadList = true;
			// A null item id asks for every item. The list is reloaded afterwards because it may
			// change.
			upgradeData(null);
		}
	}

	private class DataUpdateHandler extends BaseTaskHandler<String,String> {
		private LoadingDialog loadingDialog;
		
		public void doPreExecute() {
			loadingDialog = new LoadingDialog(DataUpdate.this);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}

		public void doProgressUpdate(String... values){
			// Only the first progress value is used, as the dialog's label.
			loadingDialog.setLoadingName(values[0]);
		}

		public void doPostExecute(String errorMsg) {
			loadingDialog.dismiss();
			if (reloadList) {
				itemList = versionItemBO.list();
				itemListAdapter.notifyDataSetChanged();
			}
			// A null or empty message counts as success.
			if (TextUtils.isEmpty(errorMsg))
				DialogUtil.displaySucess(DataUpdate.this, GlobalInfo.getString("sys_dataUpdate_sucess"), null);
			else
				DialogUtil.displayWarn(DataUpdate.this, errorMsg, null);
		}
	}

	private final class ViewHolder {
		TextView itemText;
		ImageButton updateBut;
	}

	private class ItemListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ItemListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			if(itemList != null){
				return itemList.size();
			}
			return 0;
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/*
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A row view is inflated only once and reused afterwards through its tag, which holds
			// the cached child views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(GlobalInfo.getResourceId("sys_dataupdate_item","layout"), null);
				holder.itemText = (TextView) convertView.findViewById(GlobalInfo.getResourceId("DataItemText","id"));
				holder.updateBut = (ImageButton) convertView.findViewById(GlobalInfo.getResourceId("DataUpdateBut","id"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> itemMap = itemList.get(position);
			holder.itemText.setText(itemMap.get("itemName"));
			
			// A new listener is set on every bind so that a recycled row updates the item now at
			// its position, not the one it showed before.
			holder.updateBut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only the version item can change the list itself, so only that row asks for
					// a reload.
					if("versionItem".equals(itemMap.get("itemCode"))){
						reloadList = true;
					}
					else{
						reloadList = false;
					}
					
					upgradeData(itemMap.get("itemId"));
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * 更新数据
	 * 
	 * @param itemId
	 *            更新项ID
	 */
	private void upgradeData(String itemId) {
		// Created once, so every later request reuses the same handler and dialog logic.
		if (this.dataManager == null) {
			dataManager = new DataManager(new DataUpdateHandler());
		}

		// Session.currUserVO must be set before this call, or reading userId throws.
		dataManager.upgradeData(Session.currUserVO.userId, itemId);
	}


}
