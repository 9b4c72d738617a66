package com.dradatro.framework.system.desktop;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表适配器：按层级缩进显示树中可见的节点(上级节点都已展开)，
 * 每行依次为展开/收起图标、勾选框(setCheckBox(true) 时)、节点图标和文字
 */
public class TreeAdapter extends BaseAdapter {

	private Context context;
	// 按先序排列的全部节点
	private List<Node> allNodes = new ArrayList<Node>();
	// 当前显示的节点
	private List<Node> visibleNodes = new ArrayList<Node>();
	// 是否显示勾选框
	private boolean hasCheckBox = false;
	// 展开、收起图标资源ID，0 表示没有
	private int expandedIcon = 0;
	private int collapsedIcon = 0;
	// 屏幕密度，用于 dp 换算
	private float density;

	/**
	 * @param context
	 * @param root 根节点
	 */
	public TreeAdapter(Context context, Node root) {
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
		if (root != null) {
			// 根节点默认展开，显示第一层
			root.setExpanded(true);
			// Preorder, so filtering keeps each child directly below its parent.
			addNode(root);
		}
		refresh();
	}

	/**
	 * 按先序把节点及其下级加入全部节点列表
	 */
	private void addNode(Node node) {
		allNodes.add(node);
		for (Node child : node.getChildren()) {
			addNode(child);
		}
	}

	/**
	 * 重新计算显示的节点并刷新列表
	 */
	private void refresh() {
		visibleNodes.clear();
		for (Node n : allNodes) {
			// isVisible walks up from every node, so the cost grows with node count times depth.
			if (n.isVisible()) {
				visibleNodes.add(n);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置是否显示勾选框
	 */
	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
		notifyDataSetChanged();
	}

	/**
	 * 设置展开和收起时的图标
	 * 
	 * @param expandedIcon 展开图标资源ID
	 * @param collapsedIcon 收起图标资源ID
	 */
	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
		notifyDataSetChanged();
	}

	/**
	 * 设置展开层级：层级小于 level 的节点展开，其余收起
	 * (根节点为第 0 层，level 为 1 时只展开根节点)
	 */
	public void setExpandLevel(int level) {
		for (Node n : allNodes) {
			// e.g. level 2 expands the root and its children; level 0 collapses the root, leaving
			// only the root shown.
			n.setExpanded(n.getLevel() < level);
		}
		refresh();
	}

	/**
	 * 展开或收起指定行的节点，叶子节点不变
	 * 
	 * @param position 行号
	 */
	public void ExpandOrCollapse(int position) {
		if (position < 0 || position >= visibleNodes.size()) {
			return;
		}
		Node n = visibleNodes.get(position);
		if (n != null && !n.isLeaf()) {
			// Children keep their own expanded flags, so reopening a node restores the subtree as
			// it was.
			n.setExpanded(!n.isExpanded());
			refresh();
		}
	}

	/**
	 * 获取勾选的节点(按树中先后顺序，包括收起未显示的节点)
	 */
	public List<Node> getSeletedNodes() {
		// Hidden nodes are included, since the scan covers allNodes rather than visibleNodes.
		List<Node> nodes = new ArrayList<Node>();
		for (Node n : allNodes) {
			if (n.isChecked()) {
				nodes.add(n);
			}
		}
		return nodes;
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final class ViewHolder {
		ImageView expandIcon;
		CheckBox checkBox;
		ImageView icon;
		TextView text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Node node = visibleNodes.get(position);

		// 按层级缩进
		convertView.setPadding(dp(6) + node.getLevel() * dp(20), dp(4), dp(6), dp(4));

		// 展开/收起图标，叶子节点留空位保持对齐
		int stateIcon = node.isExpanded() ? expandedIcon : collapsedIcon;
		if (node.isLeaf() || stateIcon == 0) {
			holder.expandIcon.setImageDrawable(null);
			// A leaf keeps the invisible 24dp slot so its text lines up with siblings; with no
			// icon set the slot is removed.
			holder.expandIcon.setVisibility(node.isLeaf() ? View.INVISIBLE : View.GONE);
		} else {
			holder.expandIcon.setImageResource(stateIcon);
			holder.expandIcon.setVisibility(View.VISIBLE);
		}

		// 勾选框
		holder.checkBox.setVisibility(hasCheckBox ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(node.isChecked());
		// Replaced on every bind because a recycled row may show another node; setChecked above
		// does not fire a click listener.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				node.setChecked(((CheckBox) v).isChecked());
			}
		});

		// 节点图标
		if (node.getIcon() != 0) {
			holder.icon.setImageResource(node.getIcon());
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setImageDrawable(null);
			holder.icon.setVisibility(View.GONE);
		}

		holder.text.setText(node.getText());
		return convertView;
	}

	/**
	 * 用代码建立一行
	 */
	private View createRow(ViewHolder holder) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp(48));
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		holder.expandIcon = new ImageView(context);
		holder.expandIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams expandLp = new LinearLayout.LayoutParams(dp(24), dp(24));
		expandLp.rightMargin = dp(4);
		row.addView(holder.expandIcon, expandLp);

		holder.checkBox = new CheckBox(context);
		// 勾选框不抢焦点，点击行的其他位置仍触发列表的行点击(展开/收起)
		holder.checkBox.setFocusable(false);
		holder.checkBox.setFocusableInTouchMode(false);
		row.addView(holder.checkBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		holder.icon = new ImageView(context);
		holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dp(32), dp(32));
		iconLp.rightMargin = dp(6);
		row.addView(holder.icon, iconLp);

		holder.text = new TextView(context);
		// 文字颜色沿用主题默认色，与列表背景相配
		holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.text.setGravity(Gravity.CENTER_VERTICAL);
		// Weight 1 with zero width lets the text take the remaining row width.
		row.addView(holder.text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		return row;
	}

	/**
	 * dp 转像素
	 */
	private int dp(int value) {
		// Rounded to the nearest pixel, e.g. 20 at density 1.5 gives 30.
		return (int) (value * density + 0.5f);
	}
}
