/*
 * Lets the user pick the menu used as the index view. Top-level menus and their
 * com.dradatro-linked children are built into a check-box tree under a root named after the app,
 * and items that match the saved INDEX_VIEW setting start checked. Tapping a row expands or
 * collapses it. The confirm cell of the toolbar saves the checked selection through SettingHelper,
 * and the back cell closes the activity.
 */
package com.dradatro.framework.system.desktop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dradatro.framework.base.BaseActivity;
import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.menu.bo.MenuBO;
import com.dradatro.framework.menu.vo.MenuVO;
import com.dradatro.framework.system.SettingHelper;

import java.util.List;

public class DesktopActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private LinearLayout toolBar;
	private ListView code_list;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(GlobalInfo.getResourceId("sys_desktop", "layout"));
		// Both views are looked up before setToolBar and initData, which fill them.
		toolBar = (LinearLayout) this.findViewById(GlobalInfo.getResourceId(
				"toolBar", "id"));
		code_list = (ListView) this.findViewById(GlobalInfo.getResourceId(
				"code_list", "id"));
		code_list.setOnItemClickListener(this);

		// The toolbar has four cells; only cell 0 (confirm) and cell 3 (back) are labelled, and
		// shownPositions gives their positions.
		String toolbarNames[] = new String[] { "确定", "", "", "返回" };
		int shownPositions[] = new int[] { 0, 3 };
		setToolBar(toolbarNames, shownPositions);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The root has the value "0" and is never compared with the saved setting, so it is not
		// marked checked here.
		Node root = new Node(GlobalInfo.getString("app_name"), "0");
		root.setIcon(GlobalInfo.getResourceId("sys_icon", "drawable"));

		MenuBO menuBO = new MenuBO();
		List<MenuVO> parentMenuList = menuBO.finTop();

		if (parentMenuList != null) {
			String settingCode = SettingHelper
					.getSetting(SettingHelper.INDEX_VIEW);

			for (MenuVO vo : parentMenuList) {
				Node node = new Node(vo.menuName, vo.menuCode);

				node.setParent(root);
				node.setIcon(vo.getIconId());
				// A node starts checked only when its menu code equals the saved setting, so the
				// earlier choice is shown ticked.
				node.setChecked(vo.menuCode.equals(settingCode));
				root.add(node);

				List<MenuVO> childMenuList = menuBO
						.findChildren(vo.menuCode);

				// A null child list just leaves the top-level node without children.
				if (childMenuList != null)
					for (MenuVO childVO : childMenuList) {

						// Only children whose linkUri points into a com.dradatro package are
						// listed; other children are left out of the tree.
						if (!TextUtils.isEmpty(childVO.linkUri)
								&& childVO.linkUri.indexOf("com.dradatro") > -1) {

							Node childNode = new Node(childVO.menuName, childVO.menuCode);
							childNode.setParent(node);
							childNode.setIcon(childVO.getIconId());
							childNode.setChecked(childVO.menuCode
									.equals(settingCode));
							node.add(childNode);
						}
					}
			}

		}

		showTree(root);

	}

	/**
	 * A row tap toggles that row between expanded and collapsed through the tree adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((TreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);
	}

	private void showTree(Node root) {

		TreeAdapter treeAdapter = new TreeAdapter(this, root);
		treeAdapter.setCheckBox(true);

		treeAdapter.setExpandedCollapsedIcon(GlobalInfo.getResourceId(
				"sys_desktop_tree_ex", "drawable"), GlobalInfo.getResourceId(
				"sys_desktop_tree_ec", "drawable"));
		treeAdapter.setExpandLevel(3);
		code_list.setAdapter(treeAdapter);

	}

	/**
	 * 设置工具栏
	 * 
	 * @param names
	 * @param positions
	 */
	private void setToolBar(String[] names, int[] positions) {
		// Old toolbar views are cleared so that a repeated call does not add a second grid; the
		// four columns match the four names.
		toolBar.removeAllViews();
		GridView toolbarGrid = new GridView(this);
		toolbarGrid.setNumColumns(4);
		toolbarGrid.setGravity(Gravity.CENTER);
		ToolbarAdapter adapter = new ToolbarAdapter(this, names, null,
				positions);
		toolbarGrid.setAdapter(adapter);
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				// 工具栏第一个按钮的的监听
				case 0: {
					// Every selected node is joined into msg, and menuCode keeps the value of the
					// last one: nodes A(101) and B(205) give msg "A(101),B(205)" and save "205".
					List<Node> nodes = ((TreeAdapter) code_list.getAdapter())
							.getSeletedNodes();

					String msg = "";
					String menuCode = "";
					for (int i = 0; i < nodes.size(); i++) {
						Node n = nodes.get(i);
						if (!msg.equals("")) {
							msg += ",";
						}
						msg += n.getText() + "(" + n.getValue() + ")";
						menuCode = n.getValue();
					}
					// An empty msg means no node was selected, so nothing is saved.
					if (msg.equals("")) {
						Toast.makeText(DesktopActivity.this, "没有选中任何项",
								Toast.LENGTH_SHORT).show();
					} else {

						SettingHelper.saveSetting(SettingHelper.INDEX_VIEW,
								menuCode);
						Toast.makeText(DesktopActivity.this, "保存成功",
								Toast.LENGTH_SHORT).show();
					}

				}
				break;
				// 工具栏最后一个按钮的的监听
				case 3:
					finish();
					break;

				// Cells 1 and 2 are blank and do nothing when tapped.
				default:
					break;
				}
			}
		});
		toolBar.addView(toolbarGrid);
	}
}
