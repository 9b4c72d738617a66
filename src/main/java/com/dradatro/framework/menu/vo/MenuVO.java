/*
 * Holds one menu item as read from the service reply or from the local table, and turns it into
 * ContentValues for insertion. The public fields map one to one onto the columns written in
 * toContVals and read in MenuDAO.loadVO. Two values are not stored in the table: the icon id,
 * resolved lazily from iconName, and the run state, kept in shared preferences under menuCode when
 * that code is set and otherwise in a field of this object.
 */
package com.dradatro.framework.menu.vo;

import android.content.ContentValues;

import com.dradatro.framework.base.BaseVO;
import com.dradatro.framework.base.GlobalInfo;

/**
 * 菜单VO
 */
public class MenuVO extends BaseVO {
  private static final long serialVersionUID = 1L;

  /** 菜单ID */
  public String menuId;

  /** 菜单代码 */
  public String menuCode;

  /** 父菜单ID */
  public String parentId;

  /** 菜单标题 */
  public String menuName;

  /** 图标名称 */
  public String iconName;

  /** 链接地址 */
  public String linkUri;

  /** 链接方式 */
  public String linkTarget;

  /** 链接参数 */
  public String parameter;

  /** 运行模式 */
  public String onlineMode;

  /** 是否显示 */
  public String isShow;

  /** 是否外部访问 */
  public String linkOut;

  /** 排序 */
  public int sortOrder;

  /** 是否叶子节点 */
  public String isLeaf;

  /**
   * 树代码
   */
  public String treeCode;

  /**
   * 菜单主键
   */
  public String menuPK;

  /**
   * 员工ID
   */
  public String userId;

  /**
   * 菜单项是否有单据运行,大于0，如果表示有单据运行，默认0
   */
  private int runState;

  /**
   * 图标id
   */
  private int iconId;


  /**
   * 获取当前VO的ID，该ID一般以menuId作为主键
   * @return 当前对象的ID
   */
  @Override
  public String getID() {
    // Returns menuId rather than menuPK; menuPK is the random key MenuBO assigns to each stored
    // row.
    return menuId;
  }

  /**
   * 获取图标ID
   * @return 图片ID
   */
  public int getIconId() {

    // Zero means not yet resolved; the looked-up id is cached, and a zero lookup result falls back
    // to the "sys_icon_default" drawable.
    if (iconId == 0) {
      // 用于动态加载本地图片
      iconId = GlobalInfo.getResourceId(iconName, "drawable");
      if (iconId == 0) {
        iconId = GlobalInfo.getResourceId("sys_icon_default", "drawable");
      }
    }
    return iconId;
  }

  @Override
  protected ContentValues toContVals() {

    ContentValues menuContentValues = new ContentValues();

    // Keys must match the column names read in MenuDAO.loadVO; runState and iconId are not
    // written.
    menuContentValues.put("menuPK", this.menuPK);
    menuContentValues.put("menuId", this.menuId);
    menuContentValues.put("menuCode", this.menuCode);
    menuContentValues.put("menuName", this.menuName);
    menuContentValues.put("parentId", this.parentId);
    menuContentValues.put("iconName", this.iconName);
    menuContentValues.put("linkUri", this.linkUri);
    menuContentValues.put("linkTarget", this.linkTarget);
    menuContentValues.put("parameter", this.parameter);
    menuContentValues.put("onlineMode", this.onlineMode);
    menuContentValues.put("isShow", this.isShow);
    menuContentValues.put("linkOut", this.linkOut);
    menuContentValues.put("sortOrder", this.sortOrder);
    menuContentValues.put("isLeaf", this.isLeaf);
    menuContentValues.put("treeCode", this.treeCode);
    menuContentValues.put("userId", this.userId);

    return menuContentValues;
  }

  /**
   * 获取菜单项是否有单据运行 <br>
   * 大于0，如果表示有单据运行
   * @return the runState 默认0
   */
  public int getRunState() {
    // Read from a preference keyed by menuCode, so every MenuVO with the same code shares one
    // value, defaulting to 0.
    if (this.menuCode != null) {
      return GlobalInfo.getIntSharedPre(this.menuCode, 0);
    } else {
      return runState;
    }
  }

  /**
   * 设置菜单项是否有单据运行 <br>
   * 大于0，如果表示有单据运行
   * @param runState the runState to set
   */
  public void setRunState(int runState) {
    // Mirrors getRunState: with a menuCode the value goes to shared preferences, otherwise only to
    // this object.
    if (this.menuCode != null) {
      GlobalInfo.setIntSharedPre(this.menuCode, runState);
    } else {
      this.runState = runState;
    }
  }

}
