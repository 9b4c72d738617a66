/*
 * Shows a selectable tree in a dialog that opens when a given view is tapped, listing one level of
 * nodes at a time and passing the chosen nodes to the subclass's onConfirm. The outer class only
 * holds settings. The inner dialog reads them in onCreate, which runs on the first show, so the
 * setters must be called before the view is first tapped. Tapping a node's title loads its
 * children through TreeBO and, if there are any, replaces the list and the heading. Selection is
 * single (radio) or multiple (checkbox) and collects in itemListSelected, which the confirm button
 * requires to be non-empty.
 */
package com.dradatro.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradatro.framework.base.GlobalInfo;
import com.dradatro.framework.tree.bo.TreeBO;
import com.dradatro.framework.tree.vo.TreeNodeVO;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeDialog {
	private TreeView treeView;
	private List<String> defaultValue;
	
	/**
	 * Nodes chosen so far. It is seeded by setSelectNodeList, or created empty in onCreate if
	 * unset. Each radio tap clears and refills it, and each checkbox tap adds or removes one node.
	 * This same list object is what onConfirm receives.
	 */
	private List<TreeNodeVO> itemListSelected;
	/**
	 * Tree code, parameters and selectable ids are only handed to TreeBO when the dialog is first
	 * created, so later changes to them have no effect.
	 */
	private String treeCode;
	private String[] parameters;
	// 可选节点
	private List<String> selectAble;
	// 树的根节点
	private String rootId;
	/**
	 * Id whose children are listed first. Afterwards setTreeItem rewrites it to the parent of the
	 * level on screen, and it is passed into the back row node.
	 */
	private String parentId;
	private String title = GlobalInfo.getString("tree_window");
	// 多选
	private boolean multiSelect;
	/**
	 * Name of the last node whose children were opened; it is only used to pick the heading.
	 */
	private String parentName;

	private class TreeView extends Dialog {
		private Context context;
		private TextView tree_title;
		private Button tree_positiveButton;
		private Button tree_negativeButton;
		private ListView tree;
		private List<TreeNodeVO> itemList = new ArrayList<TreeNodeVO>();
		private ItemListAdapter itemListAdapter;
		private String defaultTreeItemIcon = "sys_tree_icon_folder";
		private TreeBO treeBO;
		private LinearLayout tree_layout;
		/**
		 * Screen width in pixels, read once at construction. onCreate makes the content layout 20
		 * narrower, so 720 gives 700.
		 */
		private int width;

		public TreeView(Context context) {
			super(context, GlobalInfo.getResourceId("confirm_dialog", "style"));
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			width = display.getWidth();
			this.context = context;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(GlobalInfo.getResourceId("sys_tree", "layout"));
			// Built here rather than in the constructor, so it uses the tree code, parameters and
			// selectAble as they stand at the first show.
			treeBO = new TreeBO(treeCode, parameters, selectAble);
			tree = (ListView) findViewById(GlobalInfo.getResourceId("tree_id", "id"));
			tree_title = (TextView) findViewById(GlobalInfo.getResourceId("tree_title", "id"));
			tree_positiveButton = (Button) findViewById(GlobalInfo.getResourceId("tree_positiveButton", "id"));
			tree_negativeButton = (Button) findViewById(GlobalInfo.getResourceId("tree_negativeButton", "id"));
			tree_layout = (LinearLayout) findViewById(GlobalInfo.getResourceId("tree_layout", "id"));
			itemListAdapter = new ItemListAdapter(context);
			tree.setAdapter(itemListAdapter);
			tree.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			tree_title.setText(title);
			tree_layout.getLayoutParams().width = width - 20;

			// Lets the click handlers add to the selection without a null check when no preset
			// list was given.
			if(itemListSelected == null) {
				itemListSelected = new ArrayList<TreeNodeVO>();
			}

			// Fills the first level; if TreeBO returns nothing, the list stays empty and the
			// dialog shows no rows.
			setTreeItem(parentId);

			tree_positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 返回选中的节点VO
					if (itemListSelected != null && itemListSelected.size() >= 1) {
						TreeDialog.this.onConfirm(itemListSelected);
						cancel();
					} else {
						Toast.makeText(context, GlobalInfo.getString("please_selectOne"), Toast.LENGTH_LONG).show();
					}
				}
			});

			tree_negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancel();
				}
			});
		}

		private class ItemListAdapter extends BaseAdapter {
			private LayoutInflater mInflater;

			public ItemListAdapter(Context context) {
				mInflater = LayoutInflater.from(context);
			}

			public int getCount() {
				if (itemList != null) {
					return itemList.size();
				} else {
					return 0;
				}
			}

			public Object getItem(int position) {
				return itemList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			private final class ViewHolder {
				ImageView itemIcon;
				TextView itemTitle;
				RadioButton itemRadio;
				CheckBox itemCheckBox;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh holder is built on each call, but for a recycled row it is replaced by
				// the one stored in the tag, so its fields are only looked up when a row is
				// inflated.
				ViewHolder holder = new ViewHolder();
				final TreeNodeVO nodeVO = itemList.get(position);
				if (convertView == null) {
					convertView = mInflater.inflate(GlobalInfo.getResourceId("sys_tree_item", "layout"), null);
					holder.itemIcon = (ImageView) convertView.findViewById(GlobalInfo.getResourceId("TreeItemIcon",
							"id"));
					holder.itemRadio = (RadioButton) convertView.findViewById(GlobalInfo.getResourceId(
							"TreeItemRadio", "id"));
					holder.itemCheckBox = (CheckBox) convertView.findViewById(GlobalInfo.getResourceId(
							"TreeItemCheckBox", "id"));
					holder.itemTitle = (TextView) convertView.findViewById(GlobalInfo.getResourceId("TreeItemTitle",
							"id"));
					// Only one of radio or checkbox is kept in the inflated row; multiSelect must
					// therefore be fixed before the first row is inflated.
					if(multiSelect) {
						holder.itemRadio.setVisibility(View.GONE);
					} else {
						holder.itemCheckBox.setVisibility(View.GONE);
					}
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.itemTitle.setText(nodeVO.name);
				if(multiSelect) {
					// A row gets a checkbox only if it has a non-empty id and is marked
					// selectable; the back row has an empty id, so it never gets one.
					if(!TextUtils.isEmpty(nodeVO.id) && nodeVO.selectAble) {
						holder.itemCheckBox.setVisibility(View.VISIBLE);
					} else {
						holder.itemCheckBox.setVisibility(View.GONE);
					}
					// The checked state is set from the node every time, because a recycled row
					// may have shown a different node before.
					if(nodeVO.isSelected) {
						holder.itemCheckBox.setChecked(true);
					} else {
						holder.itemCheckBox.setChecked(false);
					}
				} else {
					// Same rule as the checkbox: a node with an empty id or not marked selectable
					// shows no radio.
					if(!TextUtils.isEmpty(nodeVO.id) && nodeVO.selectAble) {
						holder.itemRadio.setVisibility(View.VISIBLE);
					} else {
						holder.itemRadio.setVisibility(View.GONE);
					}
					if(nodeVO.isSelected) {
						holder.itemRadio.setChecked(true);
					} else {
						holder.itemRadio.setChecked(false);
					}
				}


				// The node's own drawable name wins if set; otherwise a leaf flagged "Y" gets the
				// record icon, and anything else, for example isLeaf "N", gets the folder icon.
				if (!TextUtils.isEmpty(nodeVO.image)) {
					holder.itemIcon.setImageResource(GlobalInfo.getResourceId(nodeVO.image, "drawable"));
				} else {
					if ("Y".equals(nodeVO.isLeaf)) {
						holder.itemIcon.setImageResource(GlobalInfo.getResourceId("sys_record", "drawable"));
	
					} else {
						holder.itemIcon.setImageResource(GlobalInfo.getResourceId(defaultTreeItemIcon, "drawable"));
					}
				}

				// Tapping a title drills into that node. setTreeItem returns false when the node
				// has no children, and then neither the list nor the heading changes.
				holder.itemTitle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (setTreeItem(nodeVO.id)) {
							parentName = nodeVO.name;
							// The heading shows the opened node's name, but falls back to the
							// configured title for an empty name or for the back row.
							if (!TextUtils.isEmpty(parentName) && !GlobalInfo.getString("back_to_top").equals(parentName)) {
								tree_title.setText(parentName);
							} else {
								tree_title.setText(title);
							}
						}
					}
				});

				if(multiSelect) {
					final CheckBox checkbox = holder.itemCheckBox;
					if (checkbox != null) {
						checkbox.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								// The selection list is changed only on click; the node keeps the
								// state, so a redrawn row shows it and the next tap unchecks it.
								nodeVO.isSelected = checkbox.isChecked();
								if(checkbox.isChecked()) {
									itemListSelected.add(nodeVO);
								} else {
									itemListSelected.remove(nodeVO);
								}
								
							}
						});
					}
				} else {
					final RadioButton radio = holder.itemRadio;
					if (radio != null) {
						radio.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								// 将其它选项设为不选
								for (int i = 0; i < tree.getChildCount(); i++) {
									RadioButton treeItem = (RadioButton) tree.getChildAt(i).findViewById(GlobalInfo.getResourceId("TreeItemRadio", "id"));
									treeItem.setChecked(false);
								}

								radio.setChecked(true);
								// Single choice: after this the selection list holds only this
								// node.
								if (itemListSelected != null && itemListSelected.size() > 0) {
									itemListSelected.clear();
								}
								itemListSelected.add(nodeVO);
							}
						});
					}
				}
				
				return convertView;
			}

		}

		/**
		 * Loads the children of id, passing the selected ids (or the defaults) to TreeBO, and
		 * returns whether any came back. On success it replaces the list, moves parentId to the
		 * first child's parent unless that child is the root, and prepends a back row when
		 * parentId is set.
		 */
		private boolean setTreeItem(String id) {
			List<TreeNodeVO> list = treeBO.listChildren(id, getSelectIdList());
			if (list != null && list.size() > 0) {
				itemList.clear();
				itemList.addAll(list);
				// The first child's parentId stands for the whole level, so parentId follows the
				// node just opened; a list that starts with the root keeps the previous value.
				if(!itemList.get(0).id.equals(rootId)) {
					parentId = itemList.get(0).parentId;
				}
				if (!TextUtils.isEmpty(parentId)) {
					// The back row has an empty id and the up icon, so it shows no radio or
					// checkbox.
					itemList.add(
						0, 
						new TreeNodeVO("", GlobalInfo.getString("back_to_top"), "", parentId, "", null, "sys_tree_icon_up", false)
					);
				}
				itemListAdapter.notifyDataSetChanged();
				return true;
			}
			return false;
		}

		/**
		 * 已选节点的id列表，没有已选节点时返回默认值
		 */
		private List<String> getSelectIdList() {
			// Ids keep the order of the selection; with nothing selected the default list is
			// returned as is, which is null if setDefaultValue was never called.
			if (itemListSelected != null && itemListSelected.size() > 0) {
				List<String> ids = new ArrayList<String>();
				for (TreeNodeVO treeNodeVO : itemListSelected) {
					ids.add(treeNodeVO.id);
				}
				return ids;
			}
			return defaultValue;
		}

	}
	
	public TreeDialog(Context context, View contentView, String treeCode, String[] parameters, List<String> selectAble) {
		this.treeCode = treeCode;
		this.parameters = parameters;
		this.selectAble = selectAble;
		
		// Every tap shows the same dialog instance, so the current level and the selection carry
		// over between openings.
		contentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				treeView.show();
			}
		});
		treeView = new TreeView(context);
	}
	
	public void setMultiable() {
		multiSelect = true;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setDefaultValue(List<String> defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setSelectNodeList(List<TreeNodeVO> nodeList) {
		this.itemListSelected = nodeList;
	}
	
	/**
	 * parentId is only taken from the root while it is still empty, so an earlier setParentId
	 * wins, while a later setParentId overrides the root.
	 */
	public void setRoot(String rootId) {
		this.rootId = rootId;
		if(TextUtils.isEmpty(parentId)) {
			parentId = rootId;
		}
	}
	
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Receives the selection list when confirm is pressed with at least one node; the dialog is
	 * cancelled right after.
	 */
	public abstract void onConfirm(List<TreeNodeVO> nodeList);

}
