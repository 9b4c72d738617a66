package com.dradatro.framework.system.desktop;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 工具栏适配器：names 的每一项占一格(格子序号即点击时的 position)，
 * 只有 positions 中列出的格子显示文字并可点击，其余为空白格
 */
public class ToolbarAdapter extends BaseAdapter {

	private Context context;
	// 各格文字
	private String[] names;
	// 显示的格子序号
	private int[] positions;
	private float density;

	/**
	 * @param context
	 * @param names 各格文字
	 * @param icons 各格图标资源ID，不显示(调用方传 null)
	 * @param positions 显示的格子序号
	 */
	public ToolbarAdapter(Context context, String[] names, int[] icons, int[] positions) {
		this.context = context;
		// Null arrays become empty, so getCount is 0 and no cell shows.
		this.names = names == null ? new String[0] : names;
		this.positions = positions == null ? new int[0] : positions;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 该格是否显示
	 */
	private boolean isShown(int position) {
		// Linear scan per call. Duplicates are harmless, and numbers outside names never match a
		// cell.
		for (int p : positions) {
			if (p == position) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each cell.
		return false;
	}

	/**
	 * 空白格不可点击
	 */
	@Override
	public boolean isEnabled(int position) {
		return isShown(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is built on every call and convertView is not reused, so no state carries
		// over.
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		cell.setMinimumHeight(dp(48));
		cell.setPadding(dp(2), dp(4), dp(2), dp(4));
		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		if (!isShown(position)) {
			// 空白格
			return cell;
		}
		// 浅色底深色字，任何背景下都看得清
		cell.setBackgroundColor(0xFFE6E6E6);

		TextView text = new TextView(context);
		text.setText(names[position]);
		text.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		text.setGravity(Gravity.CENTER);
		cell.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return cell;
	}

	/**
	 * dp 转像素
	 */
	private int dp(int value) {
		// Rounded to the nearest pixel, e.g. 48 at density 1.5 gives 72, and 4 at 2.625 gives 11.
		return (int) (value * density + 0.5f);
	}
}
